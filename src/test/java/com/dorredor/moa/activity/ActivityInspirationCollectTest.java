package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityInspirationCollectTest extends AppTestCase {

    /** The system's media provider, which a file Uri handed to the camera is scanned through (here to itself). */
    public static class FakeMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void logIn() {
        CommonData.userId = "101";
        CommonData.staffId = "2001";
        CommonData.companyId = "1001";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ActivityInspirationCollect openFromMenu() {
        AndroidUtils.getIns().jumpToActivity(RuntimeEnvironment.getApplication(), "liangganAdd");
        Intent i = waitForStarted(ActivityInspirationCollect.class);
        return Robolectric.buildActivity(ActivityInspirationCollect.class, i).setup().visible().get();
    }

    private void save(Activity a, String title) {
        ((EditText) a.findViewById(R.id.etTitle)).setText(title);
        a.findViewById(R.id.btnSave).performClick();
    }

    private List<JSONObject> saved() {
        return server.state().inspirations();
    }

    @Test
    public void aPhotoFromTheCameraReachesTheServer() throws Exception {
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        ActivityInspirationCollect a = openFromMenu();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.imgPhoto).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(0); // 拍照
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream o = new FileOutputStream(out)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        save(a, "新想法");
        waitFor(() -> saved().size() == 1);
        assertEquals("image", saved().get(0).getString("type"));
        assertEquals("新想法", saved().get(0).getString("title"));
        assertTrue(server.state().file(saved().get(0).getString("file")).length > 0);
        waitFor(() -> "灵感已保存: 新想法".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTextReachesTheServer() throws Exception {
        ActivityInspirationCollect a = openFromMenu();
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etContent)).setText("把审批做成卡片");
        save(a, "界面");
        waitFor(() -> saved().size() == 1);
        assertEquals("text", saved().get(0).getString("type"));
        assertEquals("把审批做成卡片", saved().get(0).getString("text"));
    }

    @Test
    public void noTitleIsRefused() {
        ActivityInspirationCollect a = openFromMenu();
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etContent)).setText("内容");
        save(a, "");
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request (its progress dialog) started
    }
}
