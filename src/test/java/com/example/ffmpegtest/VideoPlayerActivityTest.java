/*
 * Plays recorded trip videos in VideoPlayerActivity. video() writes a small file in the recorder's
 * container layout under boyu/video and saves its XcVideo row through DBDao. The tests then give
 * the activity a Surface, press play and watch the effects. The first test checks that a trip's
 * playback moves on to its other video and wraps back to the first, saving the last one's position
 * as 0. The second checks that a file without a row plays to its end with no uncaught exception on
 * any thread, and that back plus destroy leave the file closed, as seen through /proc/self/fd.
 */
package com.example.ffmpegtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.dao.DBDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class VideoPlayerActivityTest extends AppTestCase {

    /** A recorded file of the encoder's container: two frames 500 ms apart, 1 s long; and its row of trip xcId. */
    static XcVideo video(String name, String xcId, int processTime) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "boyu/video/" + name);
        f.getParentFile().mkdirs();
        // A 32-byte header plus two 16-byte frame records (an 8-byte pts, then two 4-byte ints),
        // 64 bytes in all. Native order is used because ByteBuffer defaults to big-endian.
        ByteBuffer b = ByteBuffer.allocate(32 + 2 * (12 + 4)).order(ByteOrder.nativeOrder());
        // Header: the 4-byte magic, five ints and a long. The 2 matches the two frame records
        // below and 1000 matches the 1 s length in the doc comment.
        b.put("MOAV".getBytes()).putInt(1).putInt(4).putInt(1).putInt(800000).putInt(2).putLong(1000);
        // Timestamps 0 and 500 give the 500 ms spacing between the two frames.
        for (long pts : new long[]{0, 500}) b.putLong(pts).putInt(4).putInt(7);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        XcVideo v = new XcVideo();
        v.setId(name);
        v.setXcId(xcId);
        v.setName(name);
        v.setPath(f.getPath());
        // processTime is the position the first test watches. The second video is saved with 1 and
        // must read 0 once it has played to its end.
        v.setProcessTime(processTime);
        new DBDao(RuntimeEnvironment.getApplication()).save(v);
        return v;
    }

    @Test
    public void afterTheLastVideoOfTheTripPlaysTheFirstAgain() throws Exception {
        Device.freshStorage();
        // Both rows share xcId xc-v, the trip passed to the activity as xc_id.
        XcVideo first = video("2025-05-01_10-00-00.mp4", "xc-v", 0);
        XcVideo last = video("2025-05-01_10-10-00.mp4", "xc-v", 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video", first.getPath()).putExtra("xc_id", "xc-v");
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup();
        TextView name = c.get().findViewById(R.id.tvVideoName);
        DBDao dao = new DBDao(c.get());

        c.get().surface = new Surface(new SurfaceTexture(false)); // Robolectric's SurfaceView holder has none
        c.get().findViewById(R.id.play_button).performClick();
        // the first one plays, then the last one, which ends with its position saved as 0; then the first again
        waitFor(() -> dao.selectFirstWhere(XcVideo.class, "id", last.getId()).getProcessTime() == 0);
        waitFor(() -> first.getName().equals(name.getText().toString()));
        // The Surface was made by the test, so the test releases it after the activity is
        // destroyed.
        c.pause().stop().destroy();
        c.get().surface.release();
    }

    /** Whether this process holds the file open. */
    static boolean isOpen(File f) throws Exception {
        // Canonical path, because the links under /proc/self/fd point at resolved paths; a
        // relative or symlinked path would never compare equal. /proc/self/fd exists only on
        // Linux.
        Path p = f.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                // Entries that vanish or can't be read while listing count as not matching.
                try { return Files.readSymbolicLink(fd).equals(p); } catch (Exception e) { return false; }
            });
        }
    }

    @Test
    public void aVideoWithoutARecordPlaysToItsEndAndBackClosesIt() throws Exception {
        Device.freshStorage();
        XcVideo v = video("2025-05-02_10-00-00.mp4", "xc-w", 0);
        // Deleting every XcVideo row leaves the written file on disk with no row.
        new DBDao(RuntimeEnvironment.getApplication()).deleteAll(XcVideo.class); // a file in the folder without its row
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the player's own thread would not fail the test by itself. The collecting
        // handler catches it for the assertion below and is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video", v.getPath())).setup();
            c.get().surface = new Surface(new SurfaceTexture(false));
            c.get().findViewById(R.id.play_button).performClick();
            // The player thread is read right after the click. The wait below polls until that
            // thread has ended.
            Thread first = c.get().thread;
            waitFor(() -> !first.isAlive()); // played to its end
            assertEquals(List.of(), crashes);

            // Back is delivered straight to onKeyDown. The file must be closed once that and the
            // full destroy are done.
            c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            c.pause().stop().destroy();
            assertFalse(isOpen(new File(v.getPath())));
            c.get().surface.release();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
