package com.dorredor.moa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.db.MyDatabaseHelper;
import com.dorredor.moa.utils.AndroidUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: the backend replacement on loopback, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static Map<Field, Object> session;
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        server.proxyThisJvm();
        // CommonData keeps the session in statics, which outlive one test in the shared sandbox
        if (session == null) {
            session = new HashMap<>();
            for (Field f : CommonData.class.getFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) session.put(f, f.get(null));
        }
        for (Map.Entry<Field, Object> e : session.entrySet()) e.getKey().set(null, e.getValue());
        // so does the app's database helper, which would keep the last test's moa.db open
        Field db = MyDatabaseHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent waitForStarted(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The next start of the service cls among those that the app has started, or null. */
    protected static Intent startedService(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    /** zhangsan's session (seed user 101, staff 2001, company 1001) as a login leaves it. */
    protected static void loggedIn() {
        CommonData.userId = "101";
        CommonData.staffId = "2001";
        CommonData.companyId = "1001";
    }

    /** zhangsan's credentials with this password, saved as a login saves them for the next start. */
    protected static void savedLogin(String pwd) {
        Context app = RuntimeEnvironment.getApplication();
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_PWD_KEY, pwd);
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_loginName_KEY, "zhangsan");
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_companyDesc_KEY, "demo");
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_companyId_KEY, "1001");
    }

    /** Opens the login screen with intent (null: as the launcher does), types the three fields and taps 登录. */
    protected static LoginActivity logIn(Intent intent, String name, String pwd, String company) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.et_name)).setText(name);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(pwd);
        ((TextView) login.findViewById(R.id.etCompanyDesc)).setText(company);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs zhangsan in on the login screen and opens the main screen that the login starts. */
    protected static ActivityController<nMainsActivity> logInToMain() {
        logIn(null, "zhangsan", "123456", "demo");
        return Robolectric.buildActivity(nMainsActivity.class, waitForStarted(nMainsActivity.class)).setup();
    }
}
