/*
 * Drives LocalService through the command strings that XcCarUtils sends it, feeding simulated GPS
 * positions through Device. Two outputs are checked: the gpsInfo broadcasts recorded on the
 * application shadow, and the points that LbsPointDao holds for trip x1. Before each test, a
 * recording trip is stored and the service is created and started. Every command is followed by
 * idling the main looper so it is handled before the next step. After each test, whichever
 * controller is current is destroyed, including the one rebuilt after a restart.
 */
package com.dorredor.moa.service;

import static com.dorredor.moa.Device.fix;
import static com.dorredor.moa.Device.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.Device;
import com.dorredor.moa.mywork.CarTripTest;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.utils.XcCarUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** LocalService's fixes, its control commands and the keep-alive that restarts it. */
public class LocalServiceTest extends AppTestCase {
    private Application app;
    private ServiceController<LocalService> service;

    @Before
    public void recordingTrip() {
        app = RuntimeEnvironment.getApplication();
        Device.freshStorage();
        Device.gpsOn();
        CarTripTest.recordingTrip("x1");
        service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void killedServiceIsRestartedByTheKeepAliveJobAndGoesOnSavingTheTrip() {
        // After start alone, a position is broadcast but not stored. Only after record does a
        // position land in the trip, as the next three assertions show.
        control("start");
        tick();
        fix(23.20, 113.40);
        assertEquals(1, fixesBroadcast().size());
        assertEquals(0, savedPoints().size());
        control("record");
        tick();
        fix(23.21, 113.41);
        assertEquals(1, savedPoints().size());

        // Keep-alive path: the service is destroyed, JobHandleService is created and onStartJob is
        // called with null parameters. The service intent it started is then used to build and
        // start a new LocalService with start id 2.
        service.destroy();
        Robolectric.buildService(JobHandleService.class).create().get().onStartJob(null);
        Intent restart = startedService(LocalService.class);
        assertNotNull("started again by the keep-alive job", restart);
        service = Robolectric.buildService(LocalService.class, restart).create().startCommand(0, 2);
        tick();
        fix(23.22, 113.42);
        // The restarted service keeps writing into the same trip x1: the count goes from 1 to 2,
        // and the new latitude is the second stored point.
        assertEquals(2, savedPoints().size());
        assertEquals(23.22, savedPoints().get(1).getdLat(), 1e-9);
    }

    @Test
    public void pauseStopsSavingStopEndsTheFixesAndGetLastLocRepeatsTheLastSavedPosition() {
        // Four positions are given. Only the first is stored. The second arrives while paused. The
        // third comes right after record with no tick() before it, and is not stored either. The
        // one after stop leaves the broadcast count at 2.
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

        // getLastLoc answers with one more gpsInfo broadcast. It carries the first, stored
        // position (23.20, 113.40), not the later paused or post-stop ones.
        control("getLastLoc");
        List<Intent> sent = fixesBroadcast();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(23.20, last.getDoubleExtra("latitude", 0), 1e-4); // kept as a float
        assertEquals(113.40, last.getDoubleExtra("longitude", 0), 1e-4);
    }

    @Test
    public void aSecondStartAndAResetLeaveOneReceiverAndOneClientThatStopEnds() {
        // A repeated startCommand followed by resetLocOption must not double the listeners. One
        // position gives exactly one broadcast, getLastLoc gives one more, and after stop a
        // position adds nothing.
        control("record");
        service.startCommand(0, 2); // the main screen created again starts the service again
        control("resetLocOption");
        fix(23.20, 113.40);
        assertEquals(1, fixesBroadcast().size());
        control("getLastLoc");
        assertEquals(2, fixesBroadcast().size());
        control("stop");
        fix(23.30, 113.50);
        assertEquals(2, fixesBroadcast().size());
    }

    @Test
    public void bootStartsTheBackgroundLocation() throws Exception {
        // Every receiver the package manager lists for BOOT_COMPLETED is created reflectively with
        // its no-argument constructor and called directly. At least one of them must start
        // LocalService.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0)) // as the host delivers it
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        assertNotNull(startedService(LocalService.class));
    }

    private void control(String command) {
        // Idling the main looper runs the command's handling now, so the next position or
        // assertion sees its effect.
        XcCarUtils.getInstance().sendMessage2LocalService(app, command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LbsPointItem> savedPoints() {
        // All points stored for x1, the trip id set up before each test.
        return new LbsPointDao(app).getLbsListAll("x1");
    }

    private List<Intent> fixesBroadcast() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only intents with the gpsInfo action count. Any other broadcast the app made is
            // ignored.
            if ("com.belnolix.collector.gpsInfo".equals(i.getAction())) out.add(i);
        }
        return out;
    }
}
