/*
 * Tests the DIY tab's channel grid and the channel storage behind it. A login through logInToMain
 * builds the channels from the server seed's menu. menuLeaves derives the expected names the same
 * way from the seed. The editor test runs the full cycle: open ChannelActivity2, move a channel,
 * hand RESULT_OK back to the paused main screen, and see the grid reload. Other tests check an
 * app-only menu entry, cursors left open, an upgrade from a version-2 database, and that
 * DBManager.add keeps every channel field.
 */
package com.dorredor.moa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.db.DBManager;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.ChannelSetting2;
import com.example.slidingmenuwangyi.addmenu.ChannelActivity2;
import com.example.slidingmenuwangyi.bean.ChannelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

public class MyDiyFragment2Test extends MainTabsTestCase {

    /** The leaf buttons of the seed menu: the channels that a login builds. */
    private List<String> menuLeaves() throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray menu = server.state().seed().getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            if (!menu.getJSONObject(i).has("menu")) continue;
            JSONArray buttons = menu.getJSONObject(i).getJSONObject("menu").getJSONArray("button");
            for (int j = 0; j < buttons.length(); j++) {
                JSONArray subs = buttons.getJSONObject(j).optJSONArray("sub_button");
                if (subs == null) out.add(buttons.getJSONObject(j).getString("name"));
                else for (int k = 0; k < subs.length(); k++) out.add(subs.getJSONObject(k).getString("name"));
            }
        }
        return out;
    }

    @Test
    public void afterFirstLoginTheEditorMovesAChannelIntoTheGrid() throws Exception {
        ActivityController<nMainsActivity> ctl = logInToMain();
        MyDiyFragment2 diy = tab(ctl.get(), R.id.rlBottomDiy, MyDiyFragment2.class);
        // After a first login no channel is selected yet, so the grid is empty and the prompt is
        // shown.
        assertEquals(0, diy.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, diy.getView().findViewById(R.id.rlPrompt).getVisibility());

        // Drains earlier Intents so the first one after the tap is the editor.
        started();
        diy.getView().findViewById(R.id.rightImage).performClick();
        Intent edit = started().get(0);
        // Pauses and stops the main screen, as it would be while the editor covers it.
        ctl.pause().stop();
        ChannelActivity2 editor = Robolectric.buildActivity(ChannelActivity2.class, edit).setup().get();
        GridView mine = editor.findViewById(R.id.userGridView), more = editor.findViewById(R.id.otherGridView);
        assertEquals(0, mine.getAdapter().getCount());
        // With nothing selected, every leaf is offered in the other grid in seed order.
        assertEquals(menuLeaves(), names(more));
        tap(more, names(more).indexOf("公司简介"));
        assertEquals(Arrays.asList("公司简介"), names(mine));
        // Leaving the editor with back sets RESULT_OK, which the main screen needs in order to
        // reload.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Hands the editor's result to the main screen using the same Intent, then restarts and
        // resumes it so the tab reads the stored selection.
        shadowOf(ctl.get()).receiveResult(edit, Activity.RESULT_OK, null);
        ctl.restart().resume();
        assertEquals(Arrays.asList("公司简介"), titles(diy.gridView));
        assertEquals(View.GONE, diy.getView().findViewById(R.id.rlPrompt).getVisibility());
        tap(diy.gridView, 0);
        Intent page = started().get(0);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The cell opens WebActivity with the channel's stored url, not the session-built link.
        assertEquals("http://www.server.example/login.action?state=36&CompanyId=1001#wechat_redirect", page.getStringExtra("url"));
    }

    @Test
    public void anAppOnlyEntryDoesNotStopTheChannels() throws Exception {
        // The seed is changed before logInToMain, so the login reads the altered menu.
        JSONObject seed = server.state().seed();
        // The new entry has no "menu" object, so menuLeaves skips it. The built channels must
        // match the other entries' leaves, proving the entry does not end the walk early.
        JSONArray menu = new JSONArray().put(new JSONObject().put("apponly", "1").put("func", "duty").put("appName", "考勤打卡"));
        // Appends the original entries after the new one, putting the app-only entry first.
        for (int i = 0; i < seed.getJSONArray("menu").length(); i++) menu.put(seed.getJSONArray("menu").get(i));
        seed.put("menu", menu);
        logInToMain();
        List<String> built = new ArrayList<>();
        for (ChannelItem c : new ChannelSetting2(RuntimeEnvironment.getApplication()).getChannelAllByCompanyId()) built.add(c.getName());
        assertEquals(menuLeaves(), built);
        // Guards against both sides being equal only because both came out short.
        assertTrue(built.size() > 20);
    }

    @Test
    public void theLoginAndTabsLeaveNoMenuOrChannelCursorOpen() {
        tab(logInToMain().get(), R.id.rlBottomWork, WorkStationFragment2.class);
        // Any recorded open-resource stack that passes through an app-package method with one of
        // these names fails the test, with that frame as the message.
        List<String> reads = Arrays.asList("getItem", "getChannelSelected", "getChannelAllByCompanyId");
        for (Throwable open : ShadowCloseGuard.getErrors())
            for (StackTraceElement e : open.getStackTrace())
                assertFalse(e.toString(), e.getClassName().startsWith("com.dorredor.moa.") && reads.contains(e.getMethodName()));
    }

    @Test
    public void aVersion2DatabaseTakesEveryUpgradeStep() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates moa.db at the app's database path before DBManager opens it.
        File f = app.getDatabasePath("moa.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        // Builds the version-2 table by hand with three rows, each with orderId 1 and selected 1.
        // The null id lets AUTOINCREMENT assign ids.
        old.execSQL("CREATE TABLE table_diyicon (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, orderId integer, selected integer)");
        for (String n : new String[]{"员工名册", "上班签到", "下班签退"}) old.execSQL("insert into table_diyicon values(null,?,1,1)", new Object[]{n});
        old.setVersion(2);
        // Closing writes version 2 and frees the file, so DBManager's open sees an old database.
        old.close();
        List<String> names = new ArrayList<>();
        for (ChannelItem c : new DBManager(app).query()) names.add(c.getName());
        // The old 上班签到 and 下班签退 rows must come back as the single 签到签退, followed by eight more
        // names, ten in all.
        assertEquals(Arrays.asList("员工名册", "签到签退", "入职登记", "录用审批", "调薪调岗", "工作交接",
                "我的项目日志", "创建项目日志", "我的周报", "新建周报"), names);
    }

    @Test
    public void addStoresWholeChannels() {
        loggedIn();
        ChannelItem c = new ChannelItem(0, "公司简介", 0, 1);
        c.setUrl("http://www.server.example/login.action?state=36");
        c.setKey("k1");
        c.setCompanyId("1001");
        // Passes a fresh mutable ArrayList rather than the fixed-size Arrays.asList view.
        new DBManager(RuntimeEnvironment.getApplication()).add(new ArrayList<>(Arrays.asList(c)));
        List<ChannelItem> mine = new ChannelSetting2(RuntimeEnvironment.getApplication()).getChannelSelected(CommonData.MenuSelected);
        assertEquals(1, mine.size());
        assertEquals("公司简介", mine.get(0).getName());
        // The key coming back shows add stored more than the name.
        assertEquals("k1", mine.get(0).getKey());
    }

    /**
     * Reads the ChannelItem objects behind the cells, unlike titles, which reads the rendered
     * text.
     */
    private static List<String> names(GridView g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) out.add(((ChannelItem) g.getAdapter().getItem(i)).getName());
        return out;
    }
}
