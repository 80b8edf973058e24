/*
 * Checks nMainsActivity, the main screen after login: the three services it starts, its bottom
 * tabs and their colours and titles, the confirmation shown on back, and how trip extras passed
 * into the login lead to the matching trip screen. Each test builds the activity fresh. The last
 * test first saves one ended trip that was not uploaded, and finally expects a notification
 * counting it.
 */
package com.dorredor.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorredor.moa.activity.ActivityXCSetting;
import com.dorredor.moa.activity.ChangeCarParamsActivity;
import com.dorredor.moa.mywork.NewCarRecordBeginActivity;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.service.JobHandleService;
import com.dorredor.moa.service.LocalService;
import com.dorredor.moa.service.RemoteService;
import com.dorredor.moa.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class nMainsActivityTest extends AppTestCase {

    @Test
    public void theBottomBarSwitchesTheThreeTabs() {
        nMainsActivity shell = Robolectric.buildActivity(nMainsActivity.class).setup().get();
        List<String> services = new ArrayList<>();
        // Drains every service start recorded so far; the check only needs the three services to
        // be among them, whatever else started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            services.add(i.getComponent().getClassName());
        assertTrue(services.containsAll(Arrays.asList(LocalService.class.getName(), RemoteService.class.getName(),
                JobHandleService.class.getName())));
        ViewPager pager = (ViewPager) shell.findViewById(R.id.pager);
        int[] tabs = {R.id.rlBottomDiy, R.id.rlBottomWork, R.id.rlBottomMine};
        int[] labels = {R.id.tvBottomDiy, R.id.tvBottomWork, R.id.tvBottomMine};
        String[] titles = {"个性化", "工作台", "我的"};
        // Tabs are visited from last to first, so each click is a real change of page rather than
        // a click on the page already shown.
        for (int i : new int[]{2, 1, 0}) {
            shell.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, CommonData.currentPage);
            // Only the chosen tab's label takes CommonData.curCol; the other two must be white.
            for (int j = 0; j < 3; j++) // the chosen tab in the skin's colour, the others white
                assertEquals(j == i ? Color.parseColor(CommonData.curCol) : Color.WHITE,
                        ((TextView) shell.findViewById(labels[j])).getCurrentTextColor());
            // Fragment index i in the fragment manager is expected to match pager page i, with
            // that page's title.
            TextView title = (TextView) shell.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        nMainsActivity shell = Robolectric.buildActivity(nMainsActivity.class).setup().get();
        shell.onBackPressed();
        assertEquals("你确定要退出吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        // Cancel closes the dialog and keeps the screen; only OK on a second back finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void tripExtrasFromTheLoginOpenTheirTripScreensAndTripsNotUploadedAreNotified() {
        TravelItem trip = new TravelItem(); // a trip that ended without being uploaded
        trip.setId("XC_1");
        trip.setXc_id("XC_1");
        trip.setStatus("end");
        trip.setBeginTime(DateUtils.getIns().getStrDateTime());
        trip.setCompanyId("1001");
        trip.setIsUpload(TravelItem.notUpload);
        // The saved trip has status "end" and notUpload, which is what the final notification
        // counts.
        new DBDao(RuntimeEnvironment.getApplication()).save(trip);
        // Each route pairs the intent_data value given to the login with the xc_id that must reach
        // the trip screen; two of the routes carry none.
        String[][] routes = {{"XC_SETTING", null}, {"XC_BEGIN", null}, {"XC_SHOW", "XC_1"}};
        Class<?>[] screens = {ActivityXCSetting.class, NewCarRecordBeginActivity.class, ChangeCarParamsActivity.class};
        for (int i = 0; i < routes.length; i++) {
            // as AndroidUtils.toLogin sends a trip screen's user to the login screen
            Intent toLogin = new Intent().putExtra("intent_data", routes[i][0]).putExtra("xc_id", routes[i][1]);
            logIn(toLogin, "zhangsan", "123456", "demo");
            // The login starts the main screen with the route extras, and building it must then
            // start the matching trip screen.
            Intent main = waitForStarted(nMainsActivity.class);
            Robolectric.buildActivity(nMainsActivity.class, main).setup();
            Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
            Intent started = waitForStarted(screen);
            // The xc_id is passed through unchanged, null included.
            assertEquals(routes[i][1], started.getStringExtra("xc_id"));
            Robolectric.buildActivity(screen, started).setup(); // the trip screen starts
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 3 must report one trip not uploaded.
        assertEquals("还有1条行车记录没有上传", shadowOf(shadowOf(nm).getNotification(3)).getContentTitle().toString());
    }
}
