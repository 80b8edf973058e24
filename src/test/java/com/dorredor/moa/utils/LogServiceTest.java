/*
 * Checks log-file housekeeping. LogoActivity starts LogService, which deletes day logs older than
 * seven days from both the app's files/log folder and CommonData.FilePath_root/log, leaves a
 * non-empty log for today in each, and receives lines written through XJLogUtils. The settings
 * screen's clear row also deletes expired logs and shows a confirmation dialog. Each test marks
 * external storage mounted and creates empty files named after past dates as its input.
 */
package com.dorredor.moa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivitySystemSetting;
import com.dorredor.moa.activity.LogoActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class LogServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Name pattern yyyy-MM-dd.log in the default time zone. day(0) is today and day(8) is
        // eight calendar days back.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + ".log";
    }

    /** Log files of past days in the app's files and on the storage card. */
    private File[] oldLogs(int daysAgo) throws IOException {
        // Each past day gets two empty files, one per log folder, so deletion and survival are
        // checked in both places.
        File[] logs = {new File(app.getFilesDir(), "log/" + day(daysAgo)), new File(CommonData.FilePath_root, "log/" + day(daysAgo))};
        for (File f : logs) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        return logs;
    }

    @Test
    public void theServiceStartedWithTheAppKeepsTodaysLogAndDropsExpiredOnes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Eight and seven days back lie on either side of the retention limit: the 8-day files
        // must be gone and the 7-day files must remain.
        File[] expired = oldLogs(8), kept = oldLogs(7);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());

        // Robolectric records the started service but does not run it, so it is built from that
        // intent and given onStartCommand here.
        Robolectric.buildService(LogService.class, started).create().startCommand(0, 1);
        for (File f : expired) assertFalse(f.exists());
        for (File f : kept) assertTrue(f.exists());
        assertTrue(new File(app.getFilesDir(), "log/" + day(0)).length() > 0);
        assertTrue(new File(CommonData.FilePath_root, "log/" + day(0)).length() > 0);

        XJLogUtils.logI("punch reminder set");
        File today = new File(app.getFilesDir(), "log/" + day(0));
        // Today's log in the app's files is reread until the line appears in level/tag: message
        // form. A read failure simply counts as not yet.
        waitFor(() -> { try { return Files.readString(today.toPath()).contains("I/com.belnolix.moa: punch reminder set"); } catch (IOException e) { return false; } });
    }

    @Test
    public void clearingTheLogsInTheSettingsRemovesTheExpiredOnes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Thirty days back must be removed and yesterday kept, both by the single click on the
        // clear row.
        File[] expired = oldLogs(30), kept = oldLogs(1);
        ActivitySystemSetting settings = Robolectric.buildActivity(ActivitySystemSetting.class).setup().get();
        settings.findViewById(R.id.rlClear).performClick();
        assertEquals("日志已成功删除.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        for (File f : expired) assertFalse(f.exists());
        for (File f : kept) assertTrue(f.exists());
    }
}
