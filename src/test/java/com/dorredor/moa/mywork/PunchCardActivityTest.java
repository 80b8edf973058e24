/*
 * Drives the punch-card screen end to end under Robolectric against the test server that
 * AppTestCase provides. The first test opens the screen through AndroidUtils and waits for the
 * work-time label. It then feeds a GPS fix and a camera photo, submits, and checks both the punch
 * the server stored and the toast. The second test makes the start and end reminders due now and
 * ticks RepeatingAlarm twice. It opens the screen from the first notification and checks that
 * choosing to keep working moves the delay reminder one minute past the end reminder.
 */
package com.dorredor.moa.mywork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.ServerConfig;
import com.dorredor.moa.keeplive.RepeatingAlarm;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;

import java.io.File;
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

    /**
     * The application context, reused for starting screens, ticking the alarm and reaching the
     * notification service.
     */
    Context app;
    /**
     * Today's date in DateUtils' string form, the key under which the server calendar is seeded.
     */
    String today;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loggedIn();
        today = DateUtils.getIns().getStrDate();
        // Seeds today's entry in the server's specialDays with "11", so the calendar the app
        // fetches covers today.
        server.state().seed().getJSONObject("specialDays").put(today, "11");
    }

    @Test
    public void punchWithPhotoIsSentAndAnswered() throws Exception {
        // Mounted storage, a camera and GPS are all put in place before the screen starts, because
        // the photo and address steps depend on them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device.camera();
        Device.gpsOn();

        AndroidUtils.getIns().jumpToActivity(app, "duty");
        // The screen is built from the intent that jumpToActivity("duty") started, so it gets the
        // same extras a real launch would.
        PunchCardActivity a = Robolectric.buildActivity(PunchCardActivity.class, waitForStarted(PunchCardActivity.class))
                .setup().get();
        TextView time = a.findViewById(R.id.tvTime);
        waitFor(() -> { // the screen looks at the calendar again every half second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return time.getText().toString().equals("上午 08:30:00 - 12:00:00\n下午 13:30:00 - 17:30:00");
        });

        // The address field is expected to show latitude and longitude with six decimals,
        // comma-separated.
        Device.fix(23.13, 113.26);
        waitFor(() -> ((EditText) a.findViewById(R.id.et_punch_addr)).getText().toString().equals("23.130000,113.260000"));

        a.findViewById(R.id.et_punch_img).performClick();
        // Device.photo returns the file the screen receives as its photo; its bytes are compared
        // later with what the server stored.
        File photo = Device.photo(a);

        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        // The first punch on the server is the one just submitted, because the seeded state starts
        // with none from this test.
        JSONObject punch = server.state().punches().get(0);
        assertEquals("2001", punch.getString("staffId"));
        assertEquals("23.130000,113.260000", punch.getString("address"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state().file(punch.getString("photo")));
        assertEquals("打卡成功,打卡时间：" + punch.getString("punchTime"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workLaterFromTheEndReminderAfterTheStartReminderMovesTheDelayReminder() throws Exception {
        // the start of work now and its end two hours ago (or at midnight), both reminders due now
        Calendar c = Calendar.getInstance();
        // Minutes since midnight, capped at 120, so the end time never falls before midnight: at
        // 01:30 back is 90 and the end is 00:00, at 15:00 back is 120 and the end is 13:00.
        int back = Math.min(120, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        server.state().seed().getJSONObject("workTime").put("amBegin", hms.format(c.getTime()));
        // Moves the same Calendar back, so pmEnd lies exactly back minutes before amBegin.
        c.add(Calendar.MINUTE, -back);
        server.state().seed().getJSONObject("workTime").put("pmEnd", hms.format(c.getTime()));
        // Fetches the work day again so CommonData.dateWork holds the times seeded above before
        // any reminder is checked.
        ServerConfig.getWorkDay(today);
        waitFor(() -> CommonData.dateWork != null);
        CommonData.punchCard_StartWorkSwitch = true;
        RepeatingAlarm.tick(app); // the start reminder, left untapped
        CommonData.punchCard_EndWorkSwitch = true;
        // An end reminder back minutes after pmEnd falls on the current minute, which makes it due
        // on the next tick.
        CommonData.punchCard_EndTime = back;
        CommonData.punchCard_EndTime_delaySwitch = true;
        RepeatingAlarm.tick(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent is expected to open the punch screen for the end
        // of work.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        PunchCardActivity a = Robolectric.buildActivity(PunchCardActivity.class, open).setup().get();
        assertEquals("下班打卡", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 继续工作
        // the picker starts at the current minute: the delay reminder comes a minute after it
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the picker's confirm button posted, before the delay time
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker starts at the current minute, which is back minutes after pmEnd, so the delay
        // lands at back + 1.
        assertEquals(back + 1, CommonData.punchCard_EndDelayTime);
        assertFalse(CommonData.currentDayHaveNotifyPunchCard_endDelaly);
    }
}
