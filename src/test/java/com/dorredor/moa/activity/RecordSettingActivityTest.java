/*
 * Checks that the recording settings screen starts from its defaults and that what it saves is
 * what VideoUtils reads back: bit rate, resolution and file size, plus two flags in preferences
 * read through AndroidUtils. The screen must finish after saving.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;
import com.example.ffmpegtest.utils.VideoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordSettingActivityTest extends AppTestCase {

    @Test
    public void savedSettingsAreWhatTheRecorderReads() {
        RecordSettingActivity screen = Robolectric.buildActivity(RecordSettingActivity.class).setup().get();
        Spinner rates = screen.findViewById(R.id.rate_spinner), sizes = screen.findViewById(R.id.distinguishability_spinner);
        assertEquals("800000", rates.getSelectedItem());
        assertEquals("640*480", sizes.getSelectedItem());
        assertEquals("15", ((EditText) screen.findViewById(R.id.filesize_edittext)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.checkbox)).performClick();
        ((CheckBox) screen.findViewById(R.id.cbEnableRecordVideo)).performClick();
        // Position 2 of each spinner holds rate 1200000 and the size read back as the pair 1280,
        // 720.
        rates.setSelection(2);
        sizes.setSelection(2);
        // Gives the spinner selections a pass to take effect before the values are edited and
        // saved.
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.filesize_edittext)).setText("20");
        screen.findViewById(R.id.save_button).performClick();

        assertTrue(screen.isFinishing());
        AndroidUtils u = AndroidUtils.getIns();
        // The first checkbox turns upload of video files on; the second turns video recording off
        // from its default of true.
        assertTrue(u.getBP(screen, "SAVE_xc_UPLOAD_VIDEO_FILE"));
        assertFalse(u.getBPDefaultTrue(screen, "SAVE_xc_ENABEL_RECORD_VODIO"));
        VideoUtils video = new VideoUtils(screen);
        assertEquals(1200000, video.getVideoRate());
        assertArrayEquals(new int[]{1280, 720}, video.getVideoDistin());
        assertEquals(20, video.getVideoFilesize());
    }
}
