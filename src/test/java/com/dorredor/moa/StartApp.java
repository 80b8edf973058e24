package com.dorredor.moa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.moa.activity.LockNetWorkActivity;
import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.mqtt.LocalBroker;
import com.dorredor.moa.mqtt.MqttService;
import com.dorredor.moa.utils.AndroidUtils;

import backend.BackendServer;
import lock.LockServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the backend replacement on this machine, the proxy setting pointing
 * www.server.example at it, the manifest's launcher activity, then every screen that the app starts by
 * itself; with -Dlogin=name/password/company the login screen is filled in and sent. Prints each screen and the
 * texts it shows. Run: see README ("Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        server.proxyThisJvm();
        // the MQTT broker and the door lock's stand-in on this machine, and the settings that point the app at them
        Application app = RuntimeEnvironment.getApplication();
        AndroidUtils.getIns().saveSP(app, MqttService.SAVE_MQTT_HOST, LocalBroker.url());
        LockServer lock = LockServer.start(0);
        AndroidUtils.getIns().saveSP(app, LockNetWorkActivity.SAVE_LOCK_IP, "127.0.0.1");
        AndroidUtils.getIns().saveIP(app, LockNetWorkActivity.SAVE_LOCK_PORT, lock.port());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Intent next = launch;
        Set<String> running = new HashSet<>();
        while (next != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            next = null;
            String login = System.getProperty("login", "");
            if (screen instanceof LoginActivity && login.contains("/")) {
                // typed as a user would: name/password/company code
                String[] typed = login.split("/", 3);
                ((TextView) screen.findViewById(R.id.et_name)).setText(typed[0]);
                ((TextView) screen.findViewById(R.id.et_pwd)).setText(typed[1]);
                ((TextView) screen.findViewById(R.id.etCompanyDesc)).setText(typed.length > 2 ? typed[2] : "");
                screen.findViewById(R.id.btn_login).performClick();
            }
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // the host runs the services that the app starts, one instance each
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (!running.add(service.getComponent().getClassName())) continue;
                System.out.println("== Service: " + service.getComponent().getClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            System.out.println("== Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView(), "  ");
        }
        lock.stop();
        server.stop();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + ": " + shown);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
