package com.dorredor.moa.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.XcCarUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: LocalService's fixes, its control commands and the keep-alive that restarts it. */
public class LocalServiceTest extends AppTestCase {
    private Application app;
    private ServiceController<LocalService> service;

    @Before
    public void recordingTrip() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(CommonData.gFilePath, "moa.db").delete();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TravelItem trip = new TravelItem();
        trip.setId("t1");
        trip.setXc_id("x1");
        trip.setStatus("record");
        trip.setBeginTime("2026-05-04 08:00:00");
        new TravelDao(app).save(trip);
        service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void killedServiceIsRestartedByTheKeepAliveJobAndGoesOnSavingTheTrip() {
        control("start");
        tick();
        fix(23.20, 113.40);
        assertEquals(1, fixesBroadcast().size());
        assertEquals(0, savedPoints().size());
        control("record");
        tick();
        fix(23.21, 113.41);
        assertEquals(1, savedPoints().size());

        service.destroy();
        Robolectric.buildService(JobHandleService.class).create().get().onStartJob(null);
        service = Robolectric.buildService(LocalService.class, started(LocalService.class)).create().startCommand(0, 2);
        tick();
        fix(23.22, 113.42);
        assertEquals(2, savedPoints().size());
        assertEquals(23.22, savedPoints().get(1).getdLat(), 1e-9);
    }

    @Test
    public void pauseStopsSavingStopEndsTheFixesAndGetLastLocRepeatsTheLastSavedPosition() {
        control("record");
        tick();
        fix(23.20, 113.40);
        control("pause");
        tick();
        fix(23.30, 113.50);
        control("record");
        fix(23.31, 113.51);
        assertEquals(1, savedPoints().size());
        control("stop");
        fix(23.40, 113.60);
        assertEquals(2, fixesBroadcast().size());

        control("getLastLoc");
        List<Intent> sent = fixesBroadcast();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(23.20, last.getDoubleExtra("latitude", 0), 1e-4); // kept as a float
        assertEquals(113.40, last.getDoubleExtra("longitude", 0), 1e-4);
    }

    @Test
    public void bootStartsTheBackgroundLocation() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0)) // as the host delivers it
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        started(LocalService.class);
    }

    private void control(String command) {
        XcCarUtils.getInstance().sendMessage2LocalService(app, command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's 15-second timer. */
    private static void tick() {
        ((TimerTask) ReflectionHelpers.getStaticField(LocalService.class, "gpsTask")).run();
    }

    private void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LbsPointItem> savedPoints() {
        return new LbsPointDao(app).getLbsListAll("x1");
    }

    private List<Intent> fixesBroadcast() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.belnolix.collector.gpsInfo".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    private Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls + " not started");
    }
}
