/*
 * Opens ActivityInspirationCollect through the app's menu jump, saves each kind of inspiration
 * (photo, text, voice) and checks what the test server stores for it. Helpers open the screen from
 * its menu key, fill in the title and tap save, and read the server's saved list. Device stands in
 * for the camera and the microphone. Other tests check that leaving the screen releases the
 * recorder and both players, that the shared AudioPlayer reports a failed download, and that an
 * empty title is refused before any request.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;
import com.renrevan.utils.AudioPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ActivityInspirationCollectTest extends AppTestCase {

    @Before
    public void logIn() {
        loggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ActivityInspirationCollect openFromMenu() {
        return screenFromMenu().get();
    }

    private ActivityController<ActivityInspirationCollect> screenFromMenu() {
        // The menu key "liangganAdd" makes the app start this screen. The started intent is then
        // built into the activity, so the screen gets the same extras as when it is opened from
        // the menu.
        AndroidUtils.getIns().jumpToActivity(RuntimeEnvironment.getApplication(), "liangganAdd");
        Intent i = waitForStarted(ActivityInspirationCollect.class);
        return Robolectric.buildActivity(ActivityInspirationCollect.class, i).setup().visible();
    }

    private static ShadowMediaPlayer.State state(AudioPlayer p) {
        // Reads the player's private "mPlayer" field so that its Robolectric shadow state can be
        // checked. Renaming that field breaks this helper.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(p, "mPlayer")).getState();
    }

    private void save(Activity a, String title) {
        ((EditText) a.findViewById(R.id.etTitle)).setText(title);
        a.findViewById(R.id.btnSave).performClick();
    }

    private List<JSONObject> saved() {
        return server.state().inspirations();
    }

    @Test
    public void aPhotoFromTheCameraReachesTheServer() throws Exception {
        // The media content provider has to be registered before the screen asks the camera for a
        // photo.
        Device.camera();
        ActivityInspirationCollect a = openFromMenu();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.imgPhoto).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Device.photo answers the capture intent that this click started: it writes a 320x240
        // JPEG at the path the intent asks for and returns RESULT_OK.
        shadowOf(d).clickOnItem(0); // 拍照
        Device.photo(a);
        save(a, "新想法");
        waitFor(() -> saved().size() == 1);
        assertEquals("image", saved().get(0).getString("type"));
        assertEquals("新想法", saved().get(0).getString("title"));
        assertTrue(server.state().file(saved().get(0).getString("file")).length > 0);
        waitFor(() -> "灵感已保存: 新想法".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTextReachesTheServer() throws Exception {
        ActivityInspirationCollect a = openFromMenu();
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        // The spinner's selection is handled through the main looper, so the looper is idled
        // before the fields of the chosen type are used.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etContent)).setText("把审批做成卡片");
        save(a, "界面");
        waitFor(() -> saved().size() == 1);
        assertEquals("text", saved().get(0).getString("type"));
        assertEquals("把审批做成卡片", saved().get(0).getString("text"));
    }

    @Test
    public void aVoiceReachesTheServerAsMp3AlsoWhenSavedBeforeItsStop() throws Exception {
        Device.microphone();
        // The loop runs twice on fresh screens: first the recording is stopped before saving, then
        // it is saved while still recording. The server's list grows to 1 and then 2 entries, so n
        // picks the entry of the current round.
        for (boolean stopFirst : new boolean[]{true, false}) {
            ActivityInspirationCollect a = openFromMenu();
            ((Spinner) a.findViewById(R.id.sp)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.btnStartRecord).performClick();
            // Device.microphone sleeps size/88 ms for each read, about 88 bytes a millisecond, so
            // 200 ms gives roughly 17,600 bytes of silence.
            Thread.sleep(200);
            if (stopFirst) a.findViewById(R.id.btnStopRecord).performClick();
            save(a, "语音");
            int n = stopFirst ? 1 : 2;
            waitFor(() -> saved().size() == n);
            assertEquals("voice", saved().get(n - 1).getString("type"));
            byte[] f = server.state().file(saved().get(n - 1).getString("file"));
            // The file counts as MP3 if it starts with an "ID3" tag, or with an MPEG frame sync:
            // first byte 0xFF and the top three bits of the second byte set.
            assertTrue(f[0] == 'I' && f[1] == 'D' && f[2] == '3' || (f[0] & 0xFF) == 0xFF && (f[1] & 0xE0) == 0xE0);
        }
    }

    @Test
    public void leavingTheScreenFreesTheMicrophoneAndThePlayers() throws Exception {
        Device.microphone();
        ActivityController<ActivityInspirationCollect> c = screenFromMenu();
        ActivityInspirationCollect a = c.get();
        ((Spinner) a.findViewById(R.id.sp)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnStartRecord).performClick();
        // A second press on play replaces the screen's AudioPlayer. The player it replaced must
        // already be at END, that is, released.
        a.findViewById(R.id.btnPlay).performClick();
        AudioPlayer first = a.audioPlayer;
        a.findViewById(R.id.btnPlay).performClick();
        assertNotSame(first, a.audioPlayer);
        assertEquals(ShadowMediaPlayer.State.END, state(first));
        Thread.sleep(100);
        // After destroy, the current player must be released too, and the recorder must have
        // stopped.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, state(a.audioPlayer));
        // The raw recording is the file at audioPath plus ".raw". Its size, taken now and again
        // 200 ms later, must not change.
        File raw = new File(a.audioPath + ".raw");
        long size = raw.length();
        Thread.sleep(200);
        assertEquals(size, raw.length()); // nothing more recorded
    }

    @Test
    public void aFailedDownloadOfTheSharedPlayerIsTold() {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        // The server has no such file, so the download fails. The shared player is expected to
        // show the network-failure toast.
        AudioPlayer.getInstance().downFile("http://www.server.example/app/upload/none.mp3", target.getPath());
        waitFor(() -> "网络故障".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noTitleIsRefused() {
        ActivityInspirationCollect a = openFromMenu();
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.etContent)).setText("内容");
        save(a, "");
        // The toast is checked at once, without waiting, because the refusal happens inside the
        // click itself.
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request (its progress dialog) started
    }
}
