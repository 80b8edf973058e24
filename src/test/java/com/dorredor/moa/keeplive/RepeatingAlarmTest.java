/*
 * Drives RepeatingAlarm.tick directly, with CommonData set to today's schedule and the punch-card
 * reminder switches, then inspects the shadow NotificationManager and Vibrator. A rest day sends
 * no reminder. A working day sends one reminder at the set minute, opening PunchCardActivity with
 * punch_flag_on and vibrating. A later tick on the same day sends nothing after the notifications
 * are cleared, and moving notifyDay to another date allows a new reminder.
 */
package com.dorredor.moa.keeplive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.mywork.PunchCardActivity;
import com.dorredor.moa.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class RepeatingAlarmTest extends AppTestCase {

    @Test
    public void startReminderFiresAtItsMinuteOnWorkingDaysOnceADay() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        // today's calendar: work starts in 10 minutes (or at the day's last minute); remind 10 minutes before
        Calendar c = Calendar.getInstance();
        // Minutes from now to 23:59, capped at 10, keep the start time on today. For example,
        // 09:00 gives 10 (start at 09:10), and 23:55 gives 1439 − 1380 − 55 = 4 (start at 23:59).
        int ahead = Math.min(10, 24 * 60 - 1 - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE));
        c.add(Calendar.MINUTE, ahead);
        String today = DateUtils.getIns().getStrDate();
        // The morning start is written as HH:mm:ss, the same form as the fixed 23:59:00 values.
        CommonData.amBegin = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
        CommonData.amEnd = CommonData.pmBegin = CommonData.pmEnd = "23:59:00";
        CommonData.dateWork = new HashMap<>();
        CommonData.punchCard_StartWorkSwitch = true;
        // A lead time equal to ahead puts the reminder minute at the current minute, so the tick
        // below is due now.
        CommonData.punchCard_StartTime = ahead;
        CommonData.punchCard_VibrationSwitch = true;

        // A rest day must send nothing even though the minute matches.
        CommonData.dateWork.put(today, CommonData.ALL_DAY_REST);
        RepeatingAlarm.tick(app);
        assertTrue(nm.getAllNotifications().isEmpty());

        CommonData.dateWork.put(today, CommonData.ALL_DAY_WORK);
        RepeatingAlarm.tick(app);
        List<Notification> sent = nm.getAllNotifications();
        assertEquals(1, sent.size());
        assertEquals("打卡提醒", sent.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快上班了，赶紧打卡吧", sent.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(sent.get(0).contentIntent).getSavedIntent();
        assertEquals(PunchCardActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("punch_flag_on", false));
        // Vibrates for 1000 ms after a 500 ms pause, sent because the vibration switch is on.
        assertArrayEquals(new long[]{1000, 500}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        manager.cancelAll();
        // The earlier send recorded today, so with all notifications cancelled a second tick the
        // same day adds none.
        RepeatingAlarm.tick(app);
        assertTrue(nm.getAllNotifications().isEmpty());

        // Moving the recorded day into the past makes today count as a new day.
        RepeatingAlarm.notifyDay = "2000-01-01"; // the next day: reminded again
        RepeatingAlarm.tick(app);
        assertFalse(nm.getAllNotifications().isEmpty());
    }
}
