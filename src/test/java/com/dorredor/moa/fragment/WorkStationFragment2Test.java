/*
 * Tests the work tab, whose grid holds one cell per seed menu entry plus an appended "行车记录" trip
 * cell. App-only entries open native screens directly. The others open a popup listing their
 * sub-items in MyGridViewNoTouch grids, whose items open WebActivity pages or answer with toasts.
 * popup taps a cell by title and returns the popup's grids. The tests also check that a company id
 * cleared from CommonData is read back on resume, and that the login and network checks run before
 * any page is opened.
 */
package com.dorredor.moa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.mywork.QueryFlowActivity;
import com.dorredor.moa.view.MyGridViewNoTouch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WorkStationFragment2Test extends MainTabsTestCase {

    private WorkStationFragment2 workstation() {
        return tab(logInToMain().get(), R.id.rlBottomWork, WorkStationFragment2.class);
    }

    /** Taps the cell named title and returns the grids of the popup that it opens. */
    private static List<MyGridViewNoTouch> popup(WorkStationFragment2 ws, String title) {
        tap(ws.gridView, titles(ws.gridView).indexOf(title));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewGroup content = (ViewGroup) pop.getContentView();
        assertEquals(title, ((TextView) content.findViewById(R.id.tvPopTitle)).getText().toString());
        List<MyGridViewNoTouch> grids = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof MyGridViewNoTouch) grids.add((MyGridViewNoTouch) content.getChildAt(i));
        return grids;
    }

    @Test
    public void loginMenuIsTheGridAndAPopupItemOpensItsPage() throws Exception {
        WorkStationFragment2 ws = workstation();
        List<String> expected = new ArrayList<>();
        JSONArray menu = server.state().seed().getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) expected.add(menu.getJSONObject(i).getString("appName"));
        // The app appends the trip cell after all seed entries.
        expected.add("行车记录");
        assertEquals(expected, titles(ws.gridView));

        List<MyGridViewNoTouch> grids = popup(ws, "企业");
        assertEquals(Arrays.asList("公司简介", "企业文化", "规章制度"), titles(grids.get(1)));
        // Grid 0 is not checked here; grids 1 and 2 hold the entry's sub-items.
        assertEquals(Arrays.asList("消息"), titles(grids.get(2)));
        // Drains Intents from login and the taps, so get(0) below is the page.
        started();
        tap(grids.get(1), 0);
        Intent page = started().get(0);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The double "&&" after state=36 is part of the URL the page builds and must match
        // exactly.
        assertEquals("https://www.server.example/wechatlink.action?state=36&&CompanyId=1001&wechat=&staffId=2001"
                        + "&departmentId=d11&roles=1&companyName=示例科技有限公司&fromWhere=phone",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void nativeFuncsOpenTheirScreens() throws Exception {
        // Flat pairs of func key and class name below com.dorredor.moa, turned into a map by the
        // loop below.
        String[] funcs = {"holiday", "mywork.RequestHolidyActivity", "evection", "mywork.RequestEvectionActivity",
                "extrawork", "mywork.RequestExtraWorkActivity", "daoxiu", "mywork.RequestDaoXiuActivity",
                "official", "mywork.RequestOfficialActivity", "patchcard", "mywork.RequestPatchCardActivity",
                "dismission", "mywork.RequestDismissionActivity", "queryflow", "mywork.QueryFlowActivity",
                "notice", "company.NoticeListActivity", "news", "company.NewsListActivity", "staffmien", "company.StaffMienActivity",
                "duty", "mywork.PunchCardActivity", "liangganAdd", "activity.ActivityInspirationCollect",
                "doorlock_network", "activity.LockNetWorkActivity", "car", "mywork.NewCarRecordBeginActivity"};
        Map<String, String> screens = new HashMap<>();
        for (int i = 0; i < funcs.length; i += 2) screens.put(funcs[i], "com.dorredor.moa." + funcs[i + 1]);
        WorkStationFragment2 ws = workstation();
        JSONArray menu = server.state().seed().getJSONArray("menu");
        started();
        // The loop runs one past the seed so index menu.length() covers the appended trip cell,
        // given a made-up app-only "car" entry.
        for (int i = 0; i <= menu.length(); i++) { // the last cell is the trip entry that the app adds
            JSONObject m = i < menu.length() ? menu.getJSONObject(i) : new JSONObject().put("apponly", "1").put("func", "car");
            // Entries without "apponly" open popups instead of screens, so they are skipped.
            if (!m.has("apponly")) continue;
            tap(ws.gridView, i);
            List<Intent> opened = started();
            // Exactly one activity must start per tap, with the func key as the failure message.
            assertEquals(m.getString("func"), 1, opened.size());
            assertEquals(screens.get(m.getString("func")), opened.get(0).getComponent().getClassName());
        }
        // a popup item with an "app" key
        tap(popup(ws, "审批").get(2), 0);
        Intent flows = started().get(0);
        assertEquals(QueryFlowActivity.class.getName(), flows.getComponent().getClassName());
        // Building QueryFlowActivity from the Intent checks that the screen starts with the extras
        // the popup item gave.
        assertNotNull(Robolectric.buildActivity(QueryFlowActivity.class, flows).setup().get());
    }

    @Test
    public void aCompanyIdLostFromMemoryIsReadBackFromTheLogin() {
        ActivityController<nMainsActivity> ctl = logInToMain();
        WorkStationFragment2 ws = tab(ctl.get(), R.id.rlBottomWork, WorkStationFragment2.class);
        List<String> menu = titles(ws.gridView);
        ctl.pause().stop();
        // Clearing the in-memory id while the screen is stopped means only the resume can restore
        // it.
        CommonData.companyId = ""; // as after the process was restarted
        ctl.restart().resume();
        assertEquals("1001", CommonData.companyId);
        // The same titles after resume show the menu was rebuilt with the restored id "1001".
        assertEquals(menu, titles(ws.gridView));
    }

    @Test
    public void popupItemsAnswerAsTheCodeSays() {
        WorkStationFragment2 ws = workstation();
        List<MyGridViewNoTouch> grids = popup(ws, "日常办公");
        started();
        tap(grids.get(2), 0); // 会议: meeting_phone:none
        assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());
        // Both toasts have the same text, so the reset makes the second check see a new toast.
        ShadowToast.reset();
        tap(grids.get(0), 2); // 日程安排: no url
        assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());

        // An empty userId means logged out; the cell is refused before its page is opened.
        CommonData.userId = ""; // logged out
        tap(grids.get(0), 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        CommonData.userId = "101";
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the same cell is refused with a network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(grids.get(0), 0);
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        // None of the four refused taps started an activity.
        assertTrue(started().isEmpty());
    }
}
