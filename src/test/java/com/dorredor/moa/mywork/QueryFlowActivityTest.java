/*
 * Tests the screen that lists approval flows in three tabs, and the detail screen one of them
 * opens. Before each test, three flows are posted straight to the test server over HTTP and one of
 * them is approved. The user then logs in, so the lists are loaded from that state. The tests
 * compare each tab's flow ids in order, follow a tap into FlowDetailActivity and its approval
 * lines, and make the query fail to check the error toast.
 */
package com.dorredor.moa.mywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.FlowItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The approval records of 张三 and a flow's detail. */
public class QueryFlowActivityTest extends AppTestCase {
    /**
     * Flow ids from setup: mine is a leave by user 101 to approver 2002, approved is a trip by 101
     * that 2002 approved, and toMe is a leave by 103 sent to 2001.
     */
    private String mine, approved, toMe;

    /** A leave / trip request sent to applyWorkflow.action as user id, to the approver staffId; its flow id. */
    private String apply(String id, String kind, String type, String next) throws Exception {
        // Posts as a plain form body; setDoOutput makes the connection a POST, and the reason is
        // URL-encoded because it is not ASCII.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/app/mywork/applyWorkflow.action").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("id=" + id + "&workflowType=" + kind + "&type=" + type + "&nextPerson=" + next + "&reason="
                    + URLEncoder.encode("拜访客户", "UTF-8") + "&startDate=2026-5-6+9:00:00&endDate=2026-5-7+12:00:00")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The response wraps the JSON in five leading characters and one trailing one, which are
        // cut off before parsing; the flowId is read from the first entry of the "date" array.
        return new JSONObject(body.substring(5, body.length() - 1)).getJSONArray("date").getJSONObject(0).getString("flowId");
    }

    @Before
    public void flows() throws Exception {
        mine = apply("101", "leave", "1", "2002");
        approved = apply("101", "evection", "2", "2002");
        server.state().approve(approved, true, "路上注意安全");
        toMe = apply("103", "leave", "3", "2001");
        // Logging in after the flows exist means the first query the screen makes already sees all
        // three.
        loggedIn();
    }

    /**
     * Reads each adapter row as a FlowItem and collects its flow id in list order, so tests can
     * compare whole lists.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((FlowItem) list.getAdapter().getItem(i)).getFlowId());
        return ids;
    }

    @Test
    public void eachTabShowsItsOwnFlowsAndDoingOpensTheDetail() {
        QueryFlowActivity screen = Robolectric.buildActivity(QueryFlowActivity.class).setup().get();
        waitFor(() -> screen.doingListView.getAdapter().getCount() > 0);
        // The doing tab holds the flow sent to this user and this user's own pending one, the
        // later-created first.
        assertEquals(Arrays.asList(toMe, mine), ids(screen.doingListView));

        screen.findViewById(R.id.tv_im_discover).performClick();
        waitFor(() -> screen.doneListView.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList(approved), ids(screen.doneListView));

        screen.findViewById(R.id.tv_im_contact).performClick();
        waitFor(() -> screen.recordListView.getAdapter().getCount() > 0);
        // Records hold this user's own flows, approved and pending, again the later-created first.
        assertEquals(Arrays.asList(approved, mine), ids(screen.recordListView));
        // Loading another tab must not overwrite the doing list's adapter.
        assertEquals("the doing tab keeps its own flows", Arrays.asList(toMe, mine), ids(screen.doingListView));

        // Position 1 of the doing list is mine, so the detail intent must carry its id and the
        // kind "leave".
        screen.doingListView.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine, detail.getStringExtra(FlowDetailActivity.FLOW_ID));
        assertEquals("leave", detail.getStringExtra(FlowDetailActivity.FLOW_KIND));
    }

    @Test
    public void detailShowsTheFlowAndItsApprovals() {
        Intent open = new Intent().putExtra(FlowDetailActivity.FLOW_ID, approved).putExtra(FlowDetailActivity.FLOW_KIND, "evection");
        FlowDetailActivity detail = Robolectric.buildActivity(FlowDetailActivity.class, open).setup().get();
        ListView approvals = detail.findViewById(R.id.approveList);
        waitFor(() -> approvals.getAdapter() != null);

        // For a trip flow the begin field shows the trip type label instead of a date.
        assertEquals("外地出差", ((EditText) detail.findViewById(R.id.holiday_begin)).getText().toString());
        assertEquals("拜访客户", ((EditText) detail.findViewById(R.id.holiday_reason)).getText().toString());
        // Two approval lines: the submission and the approver's decision with the comment given in
        // setup.
        assertEquals(2, approvals.getAdapter().getCount());
        assertEquals("张三：提交申请,待李四审批", approvals.getAdapter().getItem(0));
        assertEquals("李四：同意:路上注意安全", approvals.getAdapter().getItem(1));
    }

    @Test
    public void aFailedQueryIsToldAndEndsTheProgress() {
        // Sets a proxy port at which no server listens, so the screen's query fails.
        System.setProperty("https.proxyPort", "1"); // nothing answers there
        QueryFlowActivity screen = Robolectric.buildActivity(QueryFlowActivity.class).setup().get();
        waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed even on failure, and the doing list stays empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, screen.doingListView.getAdapter().getCount());
    }
}
