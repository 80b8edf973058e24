/*
 * Tests picking a photo for an inspiration from start to finish. It seeds DCIM, opens the
 * inspiration screen, chooses the file option and runs ExplorerActivity on the intent the app
 * started. It then browses folders and uses the back key, and checks the returned path and type.
 * Finally it hands that result back, saves, and compares the backend's stored file with the
 * photo's bytes.
 */
package com.belnolix.weathersp.explorer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivityInspirationCollect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ExplorerActivityTest extends AppTestCase {

    /**
     * Each file holds text containing its own name, so the last comparison shows which file was
     * uploaded.
     */
    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), ("data of " + name).getBytes());
        return f;
    }

    private static List<String> shown(ExplorerActivity e) {
        // Idling the main looper first applies any pending list updates before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = e.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((File) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static void tap(ExplorerActivity e, String name) {
        ListView list = e.findViewById(R.id.listview);
        // The tap goes to the name's current index; a name that is not listed gives -1.
        shadowOf(list).performItemClick(shown(e).indexOf(name));
    }

    @Test
    public void aPickedPhotoGoesBackWithItsPathAndType() throws Exception {
        // The save at the end needs a session to send the upload under.
        loggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File photo = file(new File(dcim, "Camera"), "b.jpg");
        // a.jpg is written after b.jpg yet is expected first, so the listing is expected in name
        // order, not creation order.
        file(new File(dcim, "Camera"), "a.jpg");
        file(dcim, "Zoo.jpg");
        file(dcim, "notes.txt");
        // An empty folder is still expected in the listing, while notes.txt is expected to be left
        // out.
        new File(dcim, "Screenshots").mkdirs();

        ActivityInspirationCollect insp = Robolectric.buildActivity(ActivityInspirationCollect.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        insp.findViewById(R.id.imgPhoto).performClick();
        // Option 1 of the photo dialog is the one that starts the file picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 从文件中选择
        Intent pick = shadowOf(insp).getNextStartedActivityForResult().intent;
        // Building the explorer from the very intent the app started lets the test check the
        // extras the app sent.
        ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class, pick).setup().get();

        assertEquals(List.of("Camera", "Screenshots", "Zoo.jpg"), shown(e));
        tap(e, "Camera");
        assertEquals(List.of("a.jpg", "b.jpg"), shown(e));
        assertEquals(dcim.getAbsolutePath() + "/Camera", ((TextView) e.findViewById(R.id.pathInfo)).getText().toString());
        // The back key is expected to go up one folder, not to close the picker.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("Camera", "Screenshots", "Zoo.jpg"), shown(e));
        assertEquals(dcim.getAbsolutePath(), ((TextView) e.findViewById(R.id.pathInfo)).getText().toString());
        tap(e, "Camera");
        tap(e, "b.jpg");

        Intent result = shadowOf(e).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals(photo.getPath(), result.getStringExtra("filePath"));
        assertEquals("photo", result.getStringExtra("fileType"));
        // receiveResult hands the picker's result to the inspiration screen under the same request
        // intent.
        shadowOf(insp).receiveResult(pick, Activity.RESULT_OK, result);
        ((EditText) insp.findViewById(R.id.etTitle)).setText("选的照片");
        insp.findViewById(R.id.btnSave).performClick();
        // The upload's reply arrives on another thread, so the looper is idled until the backend
        // holds one inspiration.
        waitFor(() -> server.state().inspirations().size() == 1);
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                server.state().file(server.state().inspirations().get(0).getString("file")));
    }
}
