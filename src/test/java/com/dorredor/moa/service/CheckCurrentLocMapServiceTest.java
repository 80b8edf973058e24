/*
 * Checks when the offline city map gets downloaded. nMainsActivity is built first and a connected
 * Wi-Fi network is set on its ConnectivityManager shadow. A battery broadcast is then sent through
 * the application. At 31 the activity must start CheckCurrentLocMapService, and running that
 * service must finish the download of the saved city and show a toast with the city name and 100%.
 * At exactly 30, no service start may be recorded.
 */
package com.dorredor.moa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.Device;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AndroidUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class CheckCurrentLocMapServiceTest extends AppTestCase {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifiInACity() {
        Device.freshStorage();
        // City id 45000 is also the id whose update info the first test polls, so the two values
        // must match.
        AndroidUtils.getIns().saveSP(app, CommonData.SAVE_xc_current_cityId, "45000");
    }

    /** The main screen, on Wi-Fi. */
    static nMainsActivity mainScreenOnWifi() {
        nMainsActivity main = Robolectric.buildActivity(nMainsActivity.class).setup().get();
        // The network is marked as a connected, available TYPE_WIFI network with subtype 0. This
        // happens on the shadow of this activity's ConnectivityManager, after setup() and before
        // any battery broadcast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return main;
    }

    static Intent battery(int level) {
        // Level and scale give the charge as a fraction. battery(31) is 31/100 and battery(30) is
        // 30/100, one on each side of the threshold the two tests probe.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100);
    }

    @Test
    public void theMainScreenStartsTheCitysMapDownloadOnWifiWithBatteryAbove30() throws Exception {
        mainScreenOnWifi();
        app.sendBroadcast(battery(31));
        Intent[] started = new Intent[1];
        // The intent is captured in a one-slot array because the lambda can only assign through an
        // effectively final reference. A null result means no start has been recorded yet.
        waitFor(() -> (started[0] = startedService(CheckCurrentLocMapService.class)) != null);

        // Robolectric only records a startService call and does not run the service. The test
        // therefore builds the service from the captured intent and calls onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(CheckCurrentLocMapService.class, started[0]).create().startCommand(0, 1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the map stand-in adds 10% every 100 ms
            MKOLUpdateElement e = new MKOfflineMap().getUpdateInfo(45000);
            return e != null && e.status == MKOLUpdateElement.FINISHED;
        });
        // Read again outside the lambda so its cityName can build the expected toast text.
        MKOLUpdateElement e = new MKOfflineMap().getUpdateInfo(45000);
        assertEquals(e.cityName + " : 100%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsDownloadedAt30Percent() {
        mainScreenOnWifi();
        app.sendBroadcast(battery(30));
        // The condition is already true, so this call only gives the broadcast's handling a turn
        // before the assertion that no start was recorded.
        waitFor(() -> true);
        assertNull(startedService(CheckCurrentLocMapService.class));
    }
}
