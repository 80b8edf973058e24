/*
 * Starts the app from LogoActivity and follows where it goes. Saved credentials that work lead to
 * nMainsActivity with the session set, missing or rejected ones to LoginActivity, and no network
 * straight to the main screen with the saved staff id. Other tests check the skin fallback and the
 * update offer, whose download must show on the newest LogoActivity and, given a bsdiff patch on
 * the server, end in an install intent for the patched package. The app field is the Robolectric
 * application used for preferences and system services.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.view.CustomDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartUpTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedCredentialsLogInToTheMainScreen() {
        savedLogin("123456");
        Robolectric.buildActivity(LogoActivity.class).setup();
        Intent main = waitForStarted(nMainsActivity.class);
        assertNotNull(main);
        assertEquals("2001", CommonData.staffId);
        // The main screen is built from the started intent; the work tab shows the fragment at
        // index 1 of the fragment manager, whose grid is counted.
        nMainsActivity shell = Robolectric.buildActivity(nMainsActivity.class, main).setup().get();
        shell.findViewById(R.id.rlBottomWork).performClick();
        waitFor(() -> true);
        GridView work = (GridView) shell.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.grid);
        // the company's menu from the auto-login, and the trip entry that the workstation adds
        assertEquals(server.state().seed().optJSONArray("menu").length() + 1, work.getAdapter().getCount());
    }

    @Test
    public void aLoginReplyWithoutTheUsersNameStillLogsIn() throws Exception {
        server.state().seed().getJSONArray("users").getJSONObject(0).remove("name"); // no name on the server
        savedLogin("123456");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertNotNull(waitForStarted(nMainsActivity.class));
    }

    @Test
    public void noSavedCredentialsGoToLoginInTheFirstSkin() {
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(LoginActivity.class);
        // With no saved skin the first skin applies: folder fresh/ and colour #1B5E20.
        assertEquals("fresh/", CommonData.curSkin);
        assertEquals("#1B5E20", CommonData.curCol);
    }

    @Test
    public void aSavedSkinNoLongerListedStartsInTheFirstSkin() {
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_CurSkin, "winter/"); // a skin an older version had
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(LoginActivity.class);
        // An unlisted saved skin falls back to index 0 and that skin's pop-up background.
        assertEquals(0, CommonData.curSelIndex);
        assertEquals("#E8F5E9", CommonData.curPopBg);
    }

    @Test
    public void anUpdateOfferedAgainShowsItsDownloadOnTheNewScreen() throws Exception {
        // A higher version on the server makes LogoActivity offer the update in a CustomDialog.
        server.state().setAppVersion("1.0.1");
        ActivityController<LogoActivity> first = Robolectric.buildActivity(LogoActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The first screen is torn down while its offer shows and a second screen is opened; the
        // download it starts must show its progress on that second screen, which is the dialog's
        // base context.
        first.pause().stop().destroy();
        LogoActivity second = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Waiting for a dialog other than the first offer catches the second screen's own offer.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 下载
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertSame(second, ((ContextWrapper) progress.getContext()).getBaseContext());
    }

    @Test
    public void savedCredentialsThatNoLongerWorkGoToLogin() {
        savedLogin("654321");
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void offlineGoesStraightToTheMainScreenWithTheSavedSession() {
        savedLogin("123456");
        // This saved staff id is what the offline path must restore into CommonData.
        AndroidUtils.getIns().saveSP(app, "SAVE_staffId", "2001");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(nMainsActivity.class);
        assertEquals("2001", CommonData.staffId);
    }

    @Test
    public void aNewerVersionIsOfferedAsAPatchThatIsAppliedAndOpenedForInstall() throws Exception {
        // The update is downloaded with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File installed = new File(app.getApplicationInfo().sourceDir), newer = File.createTempFile("moa-1.0.1", ".apk"),
                patch = File.createTempFile("moa", ".patch");
        if (!installed.exists()) { // the package of version 1.0.0 on this device
            installed.getParentFile().mkdirs();
            Files.write(installed.toPath(), "moa 1.0.0 classes resources".getBytes(StandardCharsets.UTF_8));
        }
        // The newer package is the installed bytes plus " 1.0.1"; ISO-8859-1 maps each byte to one
        // char and back, so the bytes survive the string round trip unchanged.
        Files.write(newer.toPath(), (new String(Files.readAllBytes(installed.toPath()), StandardCharsets.ISO_8859_1) + " 1.0.1")
                .getBytes(StandardCharsets.ISO_8859_1));
        // bsdiff must be on the path; exit code 0 means the patch from installed to newer was
        // written.
        assertEquals(0, new ProcessBuilder("bsdiff", installed.getPath(), newer.getPath(), patch.getPath()).start().waitFor());
        server.state().setAppVersion("1.0.1");
        // The patch is served under a name built from the old and new versions, 1.0.0 and 1.0.1.
        server.state().downloads().put("moa-1.0.0-1.0.1.patch", Files.readAllBytes(patch.toPath()));

        Robolectric.buildActivity(LogoActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer lists the release notes and the patch size, which rounds to 0.00MB because the
        // patch is well under 0.005MB.
        assertEquals("新版本更新:\n修复已知问题\n优化行车记录\n更新的文件大小:0.00MB",
                ((TextView) offer.findViewById(R.id.tvMsg)).getText().toString());
        assertEquals("以后再说", ((TextView) offer.findViewById(R.id.btn_cancel)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick(); // 下载

        Intent[] install = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the install intent points at must match the newer package byte for byte, so
        // applying the patch has rebuilt it exactly.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertEquals("去升级吧", ShadowToast.getTextOfLatestToast());
    }
}
