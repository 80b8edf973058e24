/*
 * Tests ActivitySystemSetting as reached from the main shell nMainsActivity: the online update's
 * download and install notice, the skin change and its listener cleanup, logout and a new login,
 * and where the rows lead without a session. settingsOfALoggedInUser logs in, builds the shell
 * from its started intent, switches to the mine tab and opens the settings from that tab's title
 * button. It keeps both controllers in fields so that tests can check or destroy them later.
 * messageBox finds the app's own CustomDialog among the shown dialogs, so confirmations can be
 * read and accepted.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.service.MessageListActivity;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.view.CustomDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ActivitySystemSettingTest extends AppTestCase {

    /**
     * JUnit creates a new instance for each test, so each test gets its own shell and controller
     * fields.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private nMainsActivity shell;
    private ActivityController<nMainsActivity> shellScreen;
    private ActivityController<ActivitySystemSetting> settingsScreen;

    /** Logs in, then opens the settings from the mine tab's title button as a user does. */
    private ActivitySystemSetting settingsOfALoggedInUser(String name) {
        logIn(null, name, "123456", "demo");
        // The shell is built from the intent the login started, so it runs with the extras the
        // login passed on.
        shellScreen = Robolectric.buildActivity(nMainsActivity.class, waitForStarted(nMainsActivity.class)).setup();
        shell = shellScreen.get();
        shell.findViewById(R.id.rlBottomMine).performClick();
        // The condition holds at once. The call is there to let queued main-thread work run, so
        // that the mine tab's fragment has its view before that view is read.
        waitFor(() -> true);
        // Fragment index 2 is the mine tab that the click above showed. The right image in its
        // title bar starts the settings screen.
        shell.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rightImage).performClick();
        settingsScreen = Robolectric.buildActivity(ActivitySystemSetting.class, waitForStarted(ActivitySystemSetting.class)).setup();
        return settingsScreen.get();
    }

    /** The app's last message box (CustomDialog) still open, or null. */
    private static Dialog messageBox() {
        Dialog last = null;
        // Keeps the last CustomDialog that is still showing, since the shown list also holds
        // dialogs that have closed. It returns null when none is open, and dialogText needs one
        // open.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomDialog && d.isShowing()) last = d;
        return last;
    }

    private static String dialogText() {
        return ((TextView) messageBox().findViewById(R.id.tvMsg)).getText().toString();
    }

    @Test
    public void onlineUpdateDownloadsTheNewVersionWithItsProgressAndEndsInTheInstallNotice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File target = new File(Environment.getExternalStorageDirectory(), "boyu/moa.apk");
        // this device: the app installed with a signature, and the downloaded archive signed alike
        Signature key = new Signature("0102030405");
        // The installed package and the archive at the download path both carry the same
        // signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{key};
        // Robolectric returns this PackageInfo for the path the download is written to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);
        byte[] apk = new byte[200000];
        // Seeded bytes give a fixed 200,000-byte body. The final byte-for-byte comparison catches
        // any byte that is lost, added or changed.
        new Random(6).nextBytes(apk);
        ActivitySystemSetting settings = settingsOfALoggedInUser("zhangsan");
        // The newer version and its archive are set after login, so only the update check sees
        // them.
        server.state().setAppVersion("1.0.1");
        server.state().downloads().put("moa-1.0.1.apk", apk);

        settings.findViewById(R.id.rlOnlineUpdate).performClick();
        // The message box appears only after the server answers, so the test waits for its text
        // rather than checking at once.
        waitFor(() -> messageBox() != null && dialogText().startsWith("新版本更新"));
        assertEquals("新版本更新:\n修复已知问题\n优化行车记录", dialogText());
        messageBox().findViewById(R.id.btn_ok).performClick();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download is recognised by a notification whose content intent carries a
        // data uri, which here is the downloaded file.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null
                && shadowOf(n.contentIntent).getSavedIntent().getData() != null));
        // The first notification with a custom content view is inflated, so the percentage it
        // shows can be read; it must read 100%.
        Notification done = shadowOf(nm).getAllNotifications().stream().filter(n -> n.contentView != null).findFirst().get();
        View shown = done.contentView.apply(app, null);
        assertEquals("100%", ((TextView) shown.findViewById(R.id.notificationPercent)).getText().toString());
        // The install intent must carry the APK MIME type and point at the file the download
        // wrote.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void changingTheSkinReappliesItToTheScreens() {
        ActivitySystemSetting settings = settingsOfALoggedInUser("zhangsan");
        settings.findViewById(R.id.rlChangeSkin).performClick();
        ListView skins = settings.listViewSelSkin;
        assertEquals(4, skins.getCount());
        // The second skin is saved as the "dark/" prefix, and both the settings screen and the
        // shell finish. The shell is rebuilt from the intent that was started, and its bottom tab
        // text must then use the skin's color.
        shadowOf(skins).performItemClick(1); // 深邃
        assertEquals("dark/", AndroidUtils.getIns().getSP(app, CommonData.SAVE_CurSkin));
        assertTrue(settings.isFinishing());
        assertTrue(shell.isFinishing());
        shell = Robolectric.buildActivity(nMainsActivity.class, waitForStarted(nMainsActivity.class)).setup().get();
        assertEquals("dark/", CommonData.curSkin);
        assertEquals(Color.parseColor("#102027"), ((TextView) shell.findViewById(R.id.tvBottomMine)).getCurrentTextColor());
    }

    @Test
    public void closedScreensAreNoLongerToldOfSkinChanges() {
        ActivitySystemSetting settings = settingsOfALoggedInUser("zhangsan");
        // ChangeSkinUtils keeps its listeners in a static list. The settings screen and every
        // shell fragment are in it while open, and destroying both controllers must remove them
        // all.
        List<?> listeners = ReflectionHelpers.getStaticField(ChangeSkinUtils.class, "changeListenerList");
        List<Fragment> tabs = shell.getSupportFragmentManager().getFragments();
        assertTrue(listeners.contains(settings) && listeners.containsAll(tabs));
        settingsScreen.pause().stop().destroy();
        shellScreen.pause().stop().destroy();
        assertFalse(listeners.contains(settings));
        for (Fragment tab : tabs) assertFalse(listeners.contains(tab));
    }

    @Test
    public void logoutReturnsToTheLoginWithTheSessionClearedAndANewLoginWorks() {
        ActivitySystemSetting settings = settingsOfALoggedInUser("zhangsan");
        assertEquals("注销", ((TextView) settings.findViewById(R.id.tvLogout)).getText().toString());
        settings.findViewById(R.id.rlLogout).performClick();
        // The confirmation opens within the click, so its text is read without waiting.
        assertEquals("你确定要注销吗", dialogText());
        messageBox().findViewById(R.id.btn_ok).performClick();

        Intent login = waitForStarted(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertTrue(shell.isFinishing()); // back from the login screen leaves the app
        // Logout must empty the staff id, the saved password and the saved company id.
        assertEquals("", CommonData.staffId);
        assertEquals("", AndroidUtils.getIns().getSP(app, CommonData.SAVE_PWD_KEY));
        assertEquals("", AndroidUtils.getIns().getSP(app, CommonData.SAVE_companyId_KEY));

        // The login intent that logout started is reused, so the second user logs in from that
        // screen. "2002" is the staff id the server gives this user.
        logIn(login, "lisi", "123456", "demo");
        waitForStarted(nMainsActivity.class);
        assertEquals("2002", CommonData.staffId);
    }

    @Test
    public void theRowsOpenTheirScreensAndWithoutASessionTheLastOneLogsIn() {
        // The screen is built directly with no login, so the logout row reads as a login and leads
        // to the login screen.
        ActivitySystemSetting settings = Robolectric.buildActivity(ActivitySystemSetting.class).setup().get();
        assertEquals("登录", ((TextView) settings.findViewById(R.id.tvLogout)).getText().toString());
        // my info and about: AboutAndUserInfoTest
        int[] rows = {R.id.rlPunchCardSetting, R.id.rlXCSetting, R.id.rlLogout};
        Class<?>[] screens = {MessageListActivity.class, ActivityXCSetting.class, LoginActivity.class};
        // Each click's started activity is taken in order from the application's queue and
        // compared with screens[i].
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
