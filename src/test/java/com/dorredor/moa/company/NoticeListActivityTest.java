/*
 * Tests the notice, news and staff list screens, each opened the way the menu opens it. A func key
 * goes to AndroidUtils.jumpToActivity, the captured Intent is turned into a real activity, and the
 * test waits for the list's adapter. Each test starts from a session made by loggedIn. The list's
 * rows are rendered through its adapter to read titles. The query panel's date wheel and title
 * field narrow the notices, and tapping a notice leads to a WebActivity URL.
 */
package com.dorredor.moa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NoticeListActivityTest extends AppTestCase {

    /**
     * Runs before each test so the list requests go out with a logged-in session.
     */
    @Before
    public void logIn() {
        loggedIn();
    }

    /**
     * jumpToActivity only records a started Intent under Robolectric, so the activity is built
     * from that Intent. The adapter is set later, after loading, so this polls until it is
     * non-null.
     */
    private NoticeListActivity openFromMenu() {
        AndroidUtils.getIns().jumpToActivity(RuntimeEnvironment.getApplication(), "notice");
        Intent i = waitForStarted(NoticeListActivity.class);
        NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.noticeList);
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row, so any position can be
     * read, not just those on screen.
     */
    private static String titleAt(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void listsTheNoticesAndTheSearchNarrowsThem() {
        NoticeListActivity a = openFromMenu();
        ListView list = a.findViewById(R.id.noticeList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("技术分享会", titleAt(list, 0));

        // The right-hand title image reveals the hidden query panel ll_query.
        a.findViewById(R.id.rightImage).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_query).getVisibility());
        // Tapping the date field opens an AlertDialog holding three WheelViews for year, month and
        // day.
        a.findViewById(R.id.et_report_title).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.sel_y)).setCurrentItem(12); // 2026
        ((WheelView) d.findViewById(R.id.sel_m)).setCurrentItem(2);
        ((WheelView) d.findViewById(R.id.sel_d)).setCurrentItem(0);
        // The positive button writes the chosen date into the field. The idle call that follows
        // runs anything it posted.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Wheel indexes 12, 2 and 0 become 2026, 3 and 1, written without zero padding as
        // "2026-3-1".
        assertEquals("2026-3-1", ((EditText) a.findViewById(R.id.et_report_title)).getText().toString());
        ((EditText) a.findViewById(R.id.et_report_search_title)).setText("体检");
        // The query installs a new adapter, so waiting on object identity shows the search result
        // has arrived.
        Object before = list.getAdapter();
        a.findViewById(R.id.query).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("年度体检安排", titleAt(list, 0));
    }

    @Test
    public void aNoticeOpensItsPage() {
        NoticeListActivity a = openFromMenu();
        ListView list = a.findViewById(R.id.noticeList);
        // Row 1 is the second notice, whose page is the one asserted below.
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(a).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(CommonData.SERVER_WECHAT + "state=15&operId=n2&")); // n2: 年度体检安排
    }

    @Test
    public void newsAndStaffListsOpenFromTheMenu() {
        // Both screens share the noticeList view id, so one loop covers them.
        for (String func : new String[]{"news", "staffmien"}) {
            AndroidUtils.getIns().jumpToActivity(RuntimeEnvironment.getApplication(), func);
            Class<? extends Activity> cls = func.equals("news") ? NewsListActivity.class : StaffMienActivity.class;
            Activity a = Robolectric.buildActivity(cls, waitForStarted(cls)).setup().get();
            ListView list = a.findViewById(R.id.noticeList);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
        }
    }
}
