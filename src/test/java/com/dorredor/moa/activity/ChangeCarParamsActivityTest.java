/*
 * Drives the screen that changes a saved trip's car and project through Robolectric, against the
 * backend and local database the tests reach. Each test seeds a trip with
 * ActivityXCSettingTest.trip, often clears its car id and writes it back with TravelDao.updateXC,
 * then opens the screen through open with that id. Car lists reload after a kind is chosen, so
 * every spinner change is followed by a waitFor before the list is read. Results are checked
 * through TravelDao, the latest toast and the shown dialogs.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.mywork.beans.CarItem;
import com.dorredor.moa.mywork.beans.CommonItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.view.CustomDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangeCarParamsActivityTest extends AppTestCase {

    /**
     * Runs before every test: resets device storage with Device.freshStorage, then logs in; the
     * test that needs no login clears CommonData.userId and staffId itself afterwards.
     */
    @Before
    public void login() {
        Device.freshStorage();
        loggedIn();
    }

    /**
     * Passes xcId in the "xc_id" extra and runs the activity through create, start and resume with
     * setup, returning the live instance.
     */
    static ChangeCarParamsActivity open(String xcId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChangeCarParamsActivity.class).putExtra("xc_id", xcId);
        return Robolectric.buildActivity(ChangeCarParamsActivity.class, i).setup().get();
    }

    /**
     * After setSelection, calls waitFor with a condition already met, so control passes through
     * the helper once before the caller inspects the screen.
     */
    static void select(Spinner s, int position) {
        s.setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void savesTheChangedCarAndProjectOfATripNotUploaded() throws Exception {
        TravelItem t = ActivityXCSettingTest.trip("xc-a", 1, TravelItem.notUpload);
        // With its car id cleared, the trip has no chosen car, so the screen starts on the first
        // kind and its two cars; updateXC stores the change under the same id.
        t.setCar_id("");
        new TravelDao(RuntimeEnvironment.getApplication()).updateXC(t, "xc-a");
        ChangeCarParamsActivity screen = open("xc-a");
        Spinner kinds = screen.findViewById(R.id.car_kind), cars = screen.findViewById(R.id.car_sel);
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 2); // 轿车: c01, c02
        // The start position comes from the seeded trip, whose start text is 起点 followed by its
        // id.
        assertEquals("起点xc-a", ((TextView) screen.findViewById(R.id.start_pos)).getText().toString());

        select(kinds, 1); // 商务车
        // Choosing the second kind reloads the list down to the one car 粤B11111, and the standard
        // field follows that car's value 11.5.
        waitFor(() -> cars.getAdapter().getCount() == 1 && "粤B11111".equals(cars.getAdapter().getItem(0)));
        waitFor(() -> "11.5".equals(((TextView) screen.findViewById(R.id.standard)).getText().toString()));
        // The search first shows a progress dialog for its request, then an AlertDialog of
        // projects; the wait excludes ProgressDialog because it is itself an AlertDialog subclass.
        screen.findViewById(R.id.iv_search_pro).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // the projects, after the request's progress
        // The shadow returns the item list of the dialog as its view, so performItemClick can pick
        // a project without a rendered row.
        ListView projects = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        projects.performItemClick(null, 1, 1); // 数据中心
        // Submitting saves the trip: c03 is the car of the second kind and p02 the id of the
        // chosen project.
        screen.findViewById(R.id.submit).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        TravelItem saved = new TravelDao(screen).findXC("xc-a");
        assertEquals("c03", saved.getCar_id());
        assertEquals("p02", saved.getProductId());
        assertEquals("数据中心", saved.getProductName());
    }

    @Test
    public void offlineTheCachedCarTypesAndCarsAreOffered() throws Exception {
        // Offline, the screen falls back to car types and cars cached in DBDao, so the cache is
        // filled here: two types under company 1001 and one car each, whose last field matches a
        // type id.
        DBDao dao = new DBDao(RuntimeEnvironment.getApplication());
        dao.insertList(List.of(new CommonItem("1", "轿车", CommonItem.CAR_TYPE, "1001"),
                new CommonItem("2", "商务车", CommonItem.CAR_TYPE, "1001")));
        dao.insertList(List.of(new CarItem("k1", "c01", "粤A12345", 8.5, "1"), new CarItem("k3", "c03", "粤B11111", 11.5, "2")));
        TravelItem t = ActivityXCSettingTest.trip("xc-a", 1, TravelItem.notUpload);
        t.setCar_id("");
        new TravelDao(RuntimeEnvironment.getApplication()).updateXC(t, "xc-a");
        // With no active network the screen takes its offline path, which shows the tv_showMsg
        // notice checked below.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ChangeCarParamsActivity screen = open("xc-a");
        Spinner kinds = screen.findViewById(R.id.car_kind), cars = screen.findViewById(R.id.car_sel);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_showMsg).getVisibility());
        waitFor(() -> cars.getAdapter() != null && "粤A12345".equals(cars.getAdapter().getItem(0)));

        select(kinds, 1);
        waitFor(() -> "粤B11111".equals(cars.getAdapter().getItem(0)));
        // No project is chosen here; the save still stores the car of the second kind.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("c03", new TravelDao(screen).findXC("xc-a").getCar_id());
    }

    @Test
    public void withoutLoginTheProjectSearchOffersTheLoginForThisTrip() throws Exception {
        // Clearing both ids undoes the login from the @Before method, so the project search shows
        // the login prompt instead of a request.
        CommonData.userId = null;
        CommonData.staffId = null;
        ActivityXCSettingTest.trip("xc-a", 1, TravelItem.notUpload);
        ChangeCarParamsActivity screen = open("xc-a");
        screen.findViewById(R.id.iv_search_pro).performClick();
        Dialog prompt = null;
        // The last CustomDialog among the shown dialogs is taken as the prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomDialog) prompt = d;
        assertEquals("您要先登录,才能获取项目内容", ((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        // Confirming the prompt starts LoginActivity; its extras carry XC_SHOW and the trip id.
        Intent login = waitForStarted(LoginActivity.class);
        assertEquals("XC_SHOW", login.getStringExtra("intent_data"));
        assertEquals("xc-a", login.getStringExtra("xc_id"));
    }

    @Test
    public void opensWithoutItsTripAndClosesTheProgressOfRequestsThatFail() throws Exception {
        // Opening with no intent extra must not crash; the built activity is not used further.
        Robolectric.buildActivity(ChangeCarParamsActivity.class).setup(); // no trip id
        TravelItem t = ActivityXCSettingTest.trip("xc-a", 1, TravelItem.notUpload);
        t.setCar_id("");
        new TravelDao(RuntimeEnvironment.getApplication()).updateXC(t, "xc-a");
        ChangeCarParamsActivity screen = open("xc-a");
        Spinner cars = screen.findViewById(R.id.car_sel);
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 2);
        System.setProperty("https.proxyPort", "1"); // the server out of reach
        // The car request of the second kind now fails; the wait passes only once its progress
        // dialog has been dismissed.
        select(screen.findViewById(R.id.car_kind), 1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.iv_search_pro).performClick();
        // The project search shows its progress at once, and the next wait checks the failure
        // closes it too.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUploadedTripShowsItsMapPage() throws Exception {
        // An uploaded trip turns the submit button into 查看地图, which opens WebActivity on the map
        // page for the trip id.
        ActivityXCSettingTest.trip("xc-a", 1, TravelItem.IsUpload);
        ChangeCarParamsActivity screen = open("xc-a");
        Button map = screen.findViewById(R.id.submit);
        assertEquals("查看地图", map.getText().toString());
        map.performClick();
        // The started intent is built into a real WebActivity so the last URL loaded in its
        // WebView can be checked.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, waitForStarted(WebActivity.class)).setup().get();
        assertEquals(CommonData.SERVER_XINGCHE_PREFIX_URL + "showMap.action?xc_id=xc-a",
                shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }
}

