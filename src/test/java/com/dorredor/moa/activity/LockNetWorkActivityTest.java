package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;

import java.util.Arrays;

import lock.LockServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

public class LockNetWorkActivityTest extends AppTestCase {

    @Test
    public void routerSettingsAndDoorCardReachTheLockAndItsRepliesShow() throws Exception {
        // The port actually used is read back with port() and saved for the screen below.
        LockServer lock = LockServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AndroidUtils.getIns().saveSP(app, LockNetWorkActivity.SAVE_LOCK_IP, "127.0.0.1");
            AndroidUtils.getIns().saveIP(app, LockNetWorkActivity.SAVE_LOCK_PORT, lock.port());
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // Two scan results, an office WPA2 network and an open DoorLock_8266 network, both of
            // which the list must show.
            shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("office", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, 2412),
                    ShadowScanResult.newInstance("DoorLock_8266", "00:11:22:33:44:02", "[ESS]", -40, 2437)));

            AndroidUtils.getIns().jumpToActivity(app, "doorlock_network");
            ActivityController<LockNetWorkActivity> controller = Robolectric.buildActivity(LockNetWorkActivity.class, waitForStarted(LockNetWorkActivity.class)).setup();
            LockNetWorkActivity screen = controller.get();
            ListView networks = (ListView) screen.findViewById(R.id.listView);
            assertEquals(2, networks.getCount());
            // Picking position 1 adds DoorLock_8266 as a configured network, its SSID in quotes as
            // WifiConfiguration requires, and enables it with disableOthers set.
            networks.performItemClick(null, 1, 1);
            assertEquals("\"DoorLock_8266\"", wifi.getConfiguredNetworks().get(0).SSID);
            assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);

            ((EditText) screen.findViewById(R.id.et_router_name)).setText("office");
            ((EditText) screen.findViewById(R.id.et_router_passwd)).setText("12345678");
            ((EditText) screen.findViewById(R.id.et_router_boxname)).setText("大门");
            // The three buttons send #wifi# with router name, password and box name, then #get#,
            // then #dk#; the log lists all sends before the replies, and the wait ends on the last
            // reply.
            screen.findViewById(R.id.btn_send).performClick();
            screen.findViewById(R.id.btn_get).performClick();
            screen.findViewById(R.id.btn_insertLock).performClick();
            TextView shown = (TextView) screen.findViewById(R.id.textview);
            waitFor(() -> shown.getText().toString().contains("门锁: #dk#ok#"));
            assertEquals("发送: #wifi#office#12345678#大门\n发送: #get#\n发送: #dk#\n"
                    + "门锁: #wifi#ok#\n门锁: #get#office#大门#\n门锁: #dk#ok#\n", shown.getText().toString());
            // Once replies have arrived the state text reads 已连接门锁.
            assertEquals("已连接门锁", ((TextView) screen.findViewById(R.id.text_state)).getText().toString());

            // The help button must start WifiHelpActivity, which must set up without error; the
            // screen is destroyed before the server stops in finally.
            screen.findViewById(R.id.btn_help).performClick();
            Robolectric.buildActivity(WifiHelpActivity.class, waitForStarted(WifiHelpActivity.class)).setup();
            controller.destroy();
        } finally {
            lock.stop();
        }
    }
}
