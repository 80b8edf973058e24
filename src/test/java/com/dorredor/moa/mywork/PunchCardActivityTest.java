package com.dorredor.moa.mywork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.ServerConfig;
import com.dorredor.moa.keeplive.RepeatingAlarm;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PunchCardActivityTest extends AppTestCase {

    /** The system's media provider, which the camera intent's file output is handed to. */
    public static class FakeMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Context app;
    String today;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CommonData.userId = "101";
        CommonData.staffId = "2001";
        CommonData.companyId = "1001";
        today = DateUtils.getIns().getStrDate();
        server.state().seed().getJSONObject("specialDays").put(today, "11");
    }

    @Test
    public void punchWithPhotoIsSentAndAnswered() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AndroidUtils.getIns().jumpToActivity(app, "duty");
        PunchCardActivity a = Robolectric.buildActivity(PunchCardActivity.class, waitForStarted(PunchCardActivity.class))
                .setup().get();
        TextView time = a.findViewById(R.id.tvTime);
        waitFor(() -> { // the screen looks at the calendar again every half second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return time.getText().toString().equals("上午 08:30:00 - 12:00:00\n下午 13:30:00 - 17:30:00");
        });

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> ((EditText) a.findViewById(R.id.et_punch_addr)).getText().toString().equals("23.130000,113.260000"));

        a.findViewById(R.id.et_punch_img).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(Environment.getExternalStorageDirectory(), "boyu/pic/punch_card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());

        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        JSONObject punch = server.state().punches().get(0);
        assertEquals("2001", punch.getString("staffId"));
        assertEquals("23.130000,113.260000", punch.getString("address"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state().file(punch.getString("photo")));
        assertEquals("打卡成功,打卡时间：" + punch.getString("punchTime"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workLaterFromTheEndReminderMovesTheDelayReminder() throws Exception {
        // the end of work two hours ago (or at midnight), its reminder due now
        Calendar c = Calendar.getInstance();
        int back = Math.min(120, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        c.add(Calendar.MINUTE, -back);
        server.state().seed().getJSONObject("workTime").put("pmEnd", new SimpleDateFormat("HH:mm:ss").format(c.getTime()));
        ServerConfig.getWorkDay(today);
        waitFor(() -> CommonData.dateWork != null);
        CommonData.punchCard_EndWorkSwitch = true;
        CommonData.punchCard_EndTime = back;
        CommonData.punchCard_EndTime_delaySwitch = true;
        RepeatingAlarm.tick(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        PunchCardActivity a = Robolectric.buildActivity(PunchCardActivity.class, open).setup().get();
        assertEquals("下班打卡", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 继续工作
        // the picker starts at the current minute: the delay reminder comes a minute after it
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(back + 1, CommonData.punchCard_EndDelayTime);
        assertFalse(CommonData.currentDayHaveNotifyPunchCard_endDelaly);
    }
}
