/*
 * Fills in the request forms as a logged-in user and checks what reaches the test server. Each
 * form fills its type spinner from the server, and its date fields through wheel pickers driven by
 * pickDate. The approver is picked in the organisation tree by pickApprover, which hands the
 * picker's result back to the form. The tests cover a full leave request and an overtime request
 * with its reward choice. They also check that a missing date, empty type lists on three forms,
 * and a type list with a broken entry are refused or reported.
 */
package com.dorredor.moa.mywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.ServerConfig;
import com.dorredor.moa.utils.DateUtils;
import com.zhy.tree_view.SelPersonActivity;
import com.zhy.tree_view.SelPersonActivityTest;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The request forms as 张三 fills them in after login. */
public class RequestFormsTest extends AppTestCase {

    @Before
    public void logIn() {
        // The work-day calendar is loaded into CommonData.dateWork before any form opens, because
        // twoWorkDays and the duration calculation read it.
        loggedIn();
        ServerConfig.getWorkDay(DateUtils.getIns().getStrDate());
        waitFor(() -> CommonData.dateWork != null);
    }

    @Test
    public void leaveRequestFromTypesToFlowId() throws Exception {
        RequestHolidyActivity form = Robolectric.buildActivity(RequestHolidyActivity.class).setup().get();
        Spinner kind = form.findViewById(R.id.holiday_kind);
        waitFor(() -> kind.getAdapter() != null);
        // The spinner's second item is chosen; the request then sends type "2" for it.
        assertEquals("病假", kind.getAdapter().getItem(1));
        kind.setSelection(1);

        // Using two consecutive calendar days marked "11" keeps the expected duration independent
        // of weekends and holidays.
        Calendar day = twoWorkDays();
        pickDate(form, R.id.holiday_begin, day, 9, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, R.id.holiday_end, day, 12, 0);
        // Moving focus off the end date is what the duration check relies on before it is read.
        form.findViewById(R.id.holiday_reason).requestFocus();
        // 9:00-17:30 less the break is 7 h, 8:30-12:00 is 3.5 h, a day is 7.5 h
        assertEquals("1.4天", ((EditText) form.findViewById(R.id.holiday_long)).getText().toString());
        ((EditText) form.findViewById(R.id.holiday_reason)).setText("看病");
        pickApprover(form, "技术部", "李四");
        assertEquals("李四", ((TextView) form.findViewById(R.id.sel_person_who)).getText().toString());

        form.findViewById(R.id.submit).performClick();
        waitFor(form::isFinishing);
        JSONObject flow = server.state().flows().get(0);
        assertEquals("提交成功,流程ID：" + flow.getString("flowId"), ShadowToast.getTextOfLatestToast());
        JSONObject sent = flow.getJSONObject("params");
        assertEquals("leave", sent.getString("workflowType"));
        assertEquals("2", sent.getString("type"));
        // The start date is sent exactly as the field displays it.
        assertEquals(((EditText) form.findViewById(R.id.holiday_begin)).getText().toString(), sent.getString("startDate"));
        assertEquals("看病", sent.getString("reason"));
        // Picking 李四 under 技术部 yields staff id 2002 as nextPerson.
        assertEquals("2002", sent.getString("nextPerson"));
    }

    @Test
    public void incompleteFormIsRefused() {
        // Only the reason is filled; no dates and no approver, so submit must be refused with
        // nothing sent.
        RequestHolidyActivity form = Robolectric.buildActivity(RequestHolidyActivity.class).setup().get();
        Spinner kind = form.findViewById(R.id.holiday_kind);
        waitFor(() -> kind.getAdapter() != null);
        ((EditText) form.findViewById(R.id.holiday_reason)).setText("看病");

        form.findViewById(R.id.submit).performClick();
        // Idles the main looper so any toast the click posts is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(server.state().flows().isEmpty());
    }

    @Test
    public void overtimeSendsTheChosenReward() throws Exception {
        RequestExtraWorkActivity form = Robolectric.buildActivity(RequestExtraWorkActivity.class).setup().get();
        TextView reward = form.findViewById(R.id.tv_overtime_reward);
        reward.performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // The reward popup offers two choices; picking index 1 shows its label and later sends
        // rewardType "1".
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertEquals("加班倒休", reward.getText().toString());

        Calendar day = Calendar.getInstance();
        pickDate(form, R.id.holiday_begin, day, 18, 0);
        pickDate(form, R.id.holiday_end, day, 20, 30);
        form.findViewById(R.id.holiday_reason).requestFocus();
        // 18:00 to 20:30 on one day is shown as 2.5 hours.
        assertEquals("2.5时", ((EditText) form.findViewById(R.id.holiday_long)).getText().toString());
        ((EditText) form.findViewById(R.id.holiday_reason)).setText("上线");
        pickApprover(form, "技术部", "王五");

        form.findViewById(R.id.submit).performClick();
        waitFor(form::isFinishing);
        JSONObject sent = server.state().flows().get(0).getJSONObject("params");
        assertEquals("overtime", sent.getString("workflowType"));
        assertEquals("1", sent.getString("rewardType"));
        // 王五 under 技术部 is staff id 2003.
        assertEquals("2003", sent.getString("nextPerson"));
    }

    @Test
    public void formsWhoseTypesCameEmptyAreRefused() throws Exception {
        // Empties the server's type lists behind the three forms, so none of them can have a type
        // selected.
        for (String t : new String[]{"Leave", "Pait", "Regular"}) server.state().seed().getJSONObject("types").put(t, new JSONArray());
        // day and next are two consecutive days from twoWorkDays; next is a clone so moving it
        // leaves day unchanged.
        Calendar day = twoWorkDays(), next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);

        // leave, time off in lieu and regularisation, filled in as far as each form goes
        Activity[] forms = {Robolectric.buildActivity(RequestHolidyActivity.class).setup().get(),
                Robolectric.buildActivity(RequestDaoXiuActivity.class).setup().get(),
                Robolectric.buildActivity(RequestOfficialActivity.class).setup().get()};
        for (Activity form : forms) {
            Spinner kind = form.findViewById(R.id.holiday_kind);
            waitFor(() -> kind.getAdapter() != null);
            if (form instanceof RequestOfficialActivity) {
                // regularisation: dates from the server, the two salaries typed
                ((EditText) form.findViewById(R.id.begin_salary)).setText("5000");
                ((EditText) form.findViewById(R.id.regular_salary)).setText("6000");
            } else {
                pickDate(form, R.id.holiday_begin, day, 9, 0);
                pickDate(form, R.id.holiday_end, next, 12, 0);
                form.findViewById(R.id.holiday_reason).requestFocus();
            }
            ((EditText) form.findViewById(R.id.holiday_reason)).setText("有事");
            pickApprover(form, "技术部", "李四");
            // Clears toasts from earlier steps and forms, so the assertion only sees what this
            // submit produced.
            ShadowToast.reset();

            form.findViewById(R.id.submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The form's class name is the assertion message, which tells which of the three forms
            // failed.
            assertEquals(form.getClass().getSimpleName(), "请把信息填写完整", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // None of the three forms sent a flow.
        assertTrue(server.state().flows().isEmpty());
    }

    @Test
    public void aTypeListThatBreaksOffIsTold() throws Exception {
        // Removes typeName from the second leave type, so reading the list fails partway and the
        // form must report it.
        server.state().seed().getJSONObject("types").getJSONArray("Leave").getJSONObject(1).remove("typeName");
        Robolectric.buildActivity(RequestHolidyActivity.class).setup();
        waitFor(() -> "获取类别失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first day after today that, with the next one, is a whole working day in the calendar. */
    private static Calendar twoWorkDays() throws Exception {
        // The search starts from tomorrow; a day qualifies only when it and the day after are both
        // "11" in CommonData.dateWork.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (!"11".equals(CommonData.dateWork.get(DateUtils.getIns().forDate2Str(day.getTime())))
                || !"11".equals(CommonData.dateWork.get(DateUtils.getDayAfterDay(DateUtils.getIns().forDate2Str(day.getTime()), 1))));
        return day;
    }

    /** Taps a date field and turns the y_m_d wheels of its picker to the day and time. */
    private static void pickDate(Activity form, int field, Calendar day, int hour, int minute) {
        // The field gets focus before the click, as it would from a real tap.
        form.findViewById(field).requestFocus();
        form.findViewById(field).performClick();
        // Wheel indices: the year wheel starts at 2014, so 2026 is item 12; months are 0-based
        // like Calendar; days start at 1, so the 6th is item 5; hour and minute are used as
        // indices directly.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) picker.findViewById(R.id.sel_y)).setCurrentItem(day.get(Calendar.YEAR) - 2014);
        ((WheelView) picker.findViewById(R.id.sel_m)).setCurrentItem(day.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.sel_d)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) picker.findViewById(R.id.sel_h)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.sel_min)).setCurrentItem(minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the approver row and, in the organisation tree, the department and then the person. */
    static void pickApprover(Activity form, String... path) {
        form.findViewById(R.id.sel_person_who).performClick();
        // The form must have started the picker for a result; its intent builds the picker, and
        // the picker's result code and intent are passed back to the form.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class, asked.intent).setup().get();
        ListView tree = picker.findViewById(R.id.id_tree);
        // Waits until the tree has rows, because the organisation is loaded asynchronously.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        for (String name : path) SelPersonActivityTest.tap(tree, name);
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
