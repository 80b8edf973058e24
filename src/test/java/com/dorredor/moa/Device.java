package com.dorredor.moa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.dorredor.moa.service.LocalService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the device and its host do in the tests: storage card, camera app and media store, GPS, LocalService's timer. */
public final class Device {

    /** External storage mounted, the app's folder on it (database, photos, videos) empty: the folder outlives a test. */
    public static void freshStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(new File(CommonData.gFilePath));
    }

    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) delete(in[i]);
        f.delete();
    }

    /** The system's media store: scanning a file (as a camera intent's file output is) gives a content uri whose path is the file. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(arg).build());
            return b;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The media store in place, before a screen asks the camera for a photo. */
    public static void camera() {
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** The host's camera app answers the capture intent that the screen has just started: a JPEG where it asks. */
    public static File photo(Activity screen) throws Exception {
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return out;
    }

    /** The microphone: silence at a real one's pace (Robolectric's own hands out buffers at once, without end). */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                try { Thread.sleep(size / 88); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } // 44.1 kHz, 2 bytes a sample
                return size;
            }
        });
    }

    /** The GPS provider switched on, before the app asks it for fixes. */
    public static void gpsOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix a few seconds after the last one. */
    public static void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LocalService's 15-second timer. */
    public static void tick() {
        ((TimerTask) ReflectionHelpers.getStaticField(LocalService.class, "gpsTask")).run();
    }
}
