/*
 * Tests of the video list screen under Robolectric, run on fresh external storage with empty files
 * made under boyu/video and the screen built fresh for each case. shown reads the rows back as
 * file names, so every check compares the names the list holds. The first test confirms the
 * delete-all dialog and checks that only earlier months are removed, while a tap made during the
 * background delete still opens the tapped file. The second sends real long presses through
 * longPress to delete single videos, first in a trip's list picked by the xc_id extra and database
 * rows, then inside a subfolder.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.utils.FileUtils;
import com.example.ffmpegtest.VideoPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VideoListActivityTest extends AppTestCase {

    /**
     * Reads the adapter in position order and casts each item to FileUtils.FileData, so any other
     * item type throws ClassCastException. In a folder view the first row is "返回上级". In a trip's
     * view there is no such row.
     */
    static List<String> shown(VideoListActivity screen) {
        List<String> names = new ArrayList<>();
        ListAdapter a = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) names.add(((FileUtils.FileData) a.getItem(i)).fileName);
        return names;
    }

    @Test
    public void deletesTheVideosOfEarlierMonthsOnly() throws Exception {
        Device.freshStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "boyu/video");
        dir.mkdirs();
        // Uses the default time zone, like Calendar.getInstance, so the three dates agree with the
        // device clock the screen reads.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        // Going to day 1 and then back one day gives the last day of the previous month. For
        // example, 2025-03-14 gives first = 2025-03-01 and lastMonth = 2025-02-28, which puts
        // files on both sides of the month boundary.
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = day.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        String lastMonth = day.format(c.getTime());
        // On the first of a month, first and today are the same day, but the 08:00:00 and 09:30:00
        // times still make four distinct names.
        for (String name : new String[]{"2020-01-05_10-00-00.mp4", lastMonth + "_23-00-00.mp4", first + "_08-00-00.mp4",
                today + "_09-30-00.mp4"}) {
            // createNewFile returns false if the name already exists, so this also proves each of
            // the four names is distinct.
            assertTrue(new File(dir, name).createNewFile());
        }
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(5, shown(screen).size()); // "返回上级" and the four files

        // The delete button only opens a confirm dialog; nothing is removed until its OK button is
        // pressed.
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // a tap on the list as shown, while the deleting thread hands on its new list
        long end = System.currentTimeMillis() + 10000;
        while (!screen.handler.hasMessages(1000) && System.currentTimeMillis() < end) Thread.sleep(10);
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 4, 4);
        // Position 4 is today's file in the five-row list shown before the delete, so the extra
        // proves the tap resolved against the rows on screen and not the shorter list being
        // delivered.
        assertTrue(waitForStarted(VideoPlayerActivity.class).getStringExtra("video").endsWith(today + "_09-30-00.mp4"));
        // Polls because the new list arrives from the deleting thread. Three rows means "返回上级"
        // plus the two files of this month.
        waitFor(() -> shown(screen).size() == 3);
        assertEquals(List.of("返回上级", first + "_08-00-00.mp4", today + "_09-30-00.mp4"), shown(screen));
        assertFalse(new File(dir, "2020-01-05_10-00-00.mp4").exists());
        assertFalse(new File(dir, lastMonth + "_23-00-00.mp4").exists());
    }

    /** A long press as a finger makes it: down on the row, held, up. */
    static void longPress(ListView list, int row) {
        // getChildAt counts visible child views, not adapter positions, so row matches the adapter
        // position only while the list is scrolled to the top.
        View v = list.getChildAt(row);
        // x and y are in the list's own coordinates, the space dispatchTouchEvent expects, aimed
        // at the centre of the row.
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock two seconds while the finger is still down lets the
        // list's long-press callback fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Keeps downTime t so the up event belongs to the same gesture as the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the long press and the up posted, such as the confirm dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressDeletesTheVideoAndKeepsTheListShown() throws Exception {
        Device.freshStorage();
        DBDao dao = new DBDao(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "boyu/video");
        // mkdirs also creates boyu/video itself, the parent of sub.
        new File(dir, "sub").mkdirs();
        for (String name : new String[]{"2025-05-01_10-00-00.mp4", "2025-05-01_11-00-00.mp4", "sub/2025-05-02_09-00-00.mp4",
                "sub/2025-05-02_10-00-00.mp4"}) {
            File f = new File(dir, name);
            assertTrue(f.createNewFile());
            XcVideo v = new XcVideo();
            // The relative name serves as the record id, so the four records stay distinct.
            v.setId(name);
            v.setXcId("xc-l");
            v.setName(f.getName());
            v.setPath(f.getPath());
            // Only the two top-level files get database records under trip xc-l, so the trip
            // screen lists exactly those two.
            if (!name.startsWith("sub")) dao.save(v);
        }
        // the videos of one trip: the deleted one stays in the list as deleted, and the press opens nothing
        VideoListActivity trip = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("xc_id", "xc-l")).setup().get();
        // Row 0 is the first video, since a trip's list has no parent row.
        longPress(trip.findViewById(R.id.listView), 0);
        // Null means the long press started no activity, so it did not also count as a tap that
        // opens the player.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The file is gone from disk even though the next check still finds its name in the list.
        assertFalse(new File(dir, "2025-05-01_10-00-00.mp4").exists());
        assertEquals(List.of("2025-05-01_10-00-00.mp4", "2025-05-01_11-00-00.mp4"), shown(trip));

        // a subfolder stays open without the deleted one
        VideoListActivity folder = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView list = folder.findViewById(R.id.listView);
        // Position 2 in the root listing is the sub folder, after "返回上级" and one top-level file.
        list.performItemClick(null, 2, 2); // sub
        // Lets the folder change finish so the sub listing is on screen before the long press.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the first file in sub, just below "返回上级".
        longPress(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of("返回上级", "2025-05-02_10-00-00.mp4"), shown(folder));
    }
}
