/*
 * Tests the "mine" tab, reached through a typed login. Each grid cell opens a PopupWindow whose
 * items start a WebActivity, show a toast, or do nothing. popupView fetches the latest popup and
 * asserts it is showing. The salary page's URL is built from the session's staff, department, role
 * and company values. Without a session, a cell is refused with a toast and no popup appears.
 */
package com.dorredor.moa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivitySystemSetting;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.nMainsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyFragmentTest extends MainTabsTestCase {

    /**
     * Asserts the latest popup is showing, so a popup closed before the check fails here and not
     * later.
     */
    private static View popupView() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void salaryEntryOpensItsPage() {
        MyFragment mine = tab(logInToMain().get(), R.id.rlBottomMine, MyFragment.class);
        assertEquals(List.of("个人工资", "个人简历", "个人积分"), titles(mine.gridView));
        tap(mine.gridView, 0);
        // Drains the Intents from login and the tap, so the next started() holds only what the
        // popup item starts.
        started();
        // The salary item starts WebActivity with the MySalary_Salary flag, which the page builds
        // its URL from.
        popupView().findViewById(R.id.tvPersonalSalary).performClick();
        Intent page = started().get(0);
        assertEquals("MySalary_Salary", page.getStringExtra(WebActivity.FLAG));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("https://www.server.example/wechatlink.action?state=30&wechat=&staffId=2001&departmentId=d11&roles=1"
                + "&companyName=示例科技有限公司&fromWhere=phone", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void entriesUnderConstructionAndTheRows() {
        MyFragment mine = tab(logInToMain().get(), R.id.rlBottomMine, MyFragment.class);
        tap(mine.gridView, 2);
        started();
        popupView().findViewById(R.id.tvIntegralDetail).performClick();
        // The honour item below starts nothing and shows no such toast, so the empty started() is
        // its only check.
        assertEquals("正在建设中。。。", ShadowToast.getTextOfLatestToast());
        tap(mine.gridView, 1);
        popupView().findViewById(R.id.tvPersonalHonor).performClick();
        assertTrue(started().isEmpty());

        // The settings row, whose trip use CarTripTest covers, opens ActivitySystemSetting.
        mine.getView().findViewById(R.id.rlSetting).performClick(); // the trip row: CarTripTest
        assertEquals(ActivitySystemSetting.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void withoutLoginTheCellsAreRefused() {
        // an offline start reaches the main screen with no session
        nMainsActivity main = Robolectric.buildActivity(nMainsActivity.class).setup().get();
        MyFragment mine = tab(main, R.id.rlBottomMine, MyFragment.class);
        tap(mine.gridView, 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Null means no popup was created at all, not just one left hidden.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
