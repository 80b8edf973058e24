/*
 * Checks that reminder settings changed on PunchCardNotifySetActivity, opened from the punch
 * screen's header button, are stored and read back after the app starts again. The test toggles
 * three switches and enters 20 minutes in the end-time popup. It then clears the matching
 * CommonData fields, reruns the application's onCreate, and expects a fresh settings screen to
 * show the saved values. The untouched start and alarm switches must stay off, and the start time
 * must stay at 0.
 */
package com.dorredor.moa.mywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PunchCardNotifySetActivityTest extends AppTestCase {

    @Test
    public void settingsMadeFromThePunchScreenSurviveARestart() {
        PunchCardActivity punch = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
        // The right header image on the punch screen is expected to start the settings screen;
        // waitForStarted returns that intent to build it.
        punch.findViewById(R.id.rightImage).performClick();
        Activity set = Robolectric.buildActivity(PunchCardNotifySetActivity.class,
                waitForStarted(PunchCardNotifySetActivity.class)).setup().get();
        set.findViewById(R.id.cbEndTimeSwitch).performClick();
        set.findViewById(R.id.cbEndWorkDelay).performClick();
        set.findViewById(R.id.cbVibration).performClick();
        // The end-time row opens a PopupWindow with a number field; confirming with 20 sets the
        // minutes after the end of work.
        set.findViewById(R.id.rlEndWorkTime).performClick();
        PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) input.getContentView().findViewById(R.id.etInputData)).setText("20");
        input.getContentView().findViewById(R.id.btnOk).performClick();

        // the app starts again: the settings are read back from what was saved
        CommonData.punchCard_EndWorkSwitch = false;
        CommonData.punchCard_EndTime_delaySwitch = false;
        CommonData.punchCard_VibrationSwitch = false;
        CommonData.punchCard_EndTime = 0;
        RuntimeEnvironment.getApplication().onCreate();
        Activity again = Robolectric.buildActivity(PunchCardNotifySetActivity.class).setup().get();
        // The start and alarm switches were never tapped, so staying unchecked shows the reload
        // did not turn them on.
        assertFalse(((CheckBox) again.findViewById(R.id.cbStartWorkSwitch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbEndTimeSwitch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbEndWorkDelay)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbVibration)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbAlarm)).isChecked());
        assertEquals("下班后 20分钟提醒", ((TextView) again.findViewById(R.id.tvEndWorkTime)).getText().toString());
        assertEquals("上班前 0分钟提醒", ((TextView) again.findViewById(R.id.tvStartTime)).getText().toString());
    }
}
