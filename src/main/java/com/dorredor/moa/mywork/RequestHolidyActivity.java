/*
 * Presents a leave-request form: on creation it fetches the leave types from the server into a
 * spinner, lets the user pick start and end times with a wheel picker, and computes the leave
 * length whenever either time field loses focus. The computed length is written into the length
 * field with a 天 suffix, and submission depends on that suffix, so the focus handler must succeed
 * before a request can go out. Submitting checks every input, checks that start is before end, and
 * posts a workflow request whose type ID comes from the list kept parallel to the spinner entries.
 * Toasts report success with the returned flow ID, or failure.
 */
package com.dorredor.moa.mywork;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.HolidayTypeItem;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.WheelViewCol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is applied by the ViewUtils.inject call in onCreate, which also binds the fields and
 * click handlers below.
 */
@ContentView(R.layout.req_holiday)
public class RequestHolidyActivity extends AbstractRequestActivity implements View.OnFocusChangeListener {

    @ViewInject(R.id.holiday_begin)
    private EditText etBegin;
    @ViewInject(R.id.holiday_end)
    private EditText etEnd;
    @ViewInject(R.id.holiday_long)
    private EditText etLong;
    @ViewInject(R.id.holiday_reason)
    private EditText etReason;

    @ViewInject(R.id.holiday_kind)
    private Spinner spinnerKind;

    @ViewInject(R.id.tv_holiday_begin)
    @ChangeSkin(name = " ")
    public TextView tvBegin;

    @ViewInject(R.id.tv_holiday_end)
    @ChangeSkin(name = " ")
    public TextView tvEnd;

    @ViewInject(R.id.tv_holiday_long)
    @ChangeSkin(name = " ")
    public TextView tvLong;

    @ViewInject(R.id.tv_holiday_kind)
    @ChangeSkin(name = " ")
    public TextView tvKind;

    @ViewInject(R.id.tv_holiday_reason)
    @ChangeSkin(name = " ")
    public TextView tvReason;

    @ViewInject(R.id.submit)
    @ChangeSkin(name = "btn_bg.png")
    public Button btnSub;

    @ViewInject(R.id.llPanel)
    @ChangeSkin(name = "bg_new.png")
    public LinearLayout llPanel;

    @ViewInject(R.id.sel_person_tit)
    @ChangeSkin(name = " ")
    public TextView tvSelPerson;

    /**
     * Display names for the spinner; index i matches holiTypeList index i, because both are filled
     * in the same loop in initData.
     */
    String[] holidayKind;
    /**
     * Stays null until the type list arrives; onSubmit refuses to go on while it is null.
     */
    ArrayList<HolidayTypeItem> holiTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before the content view is set, which happens
        // inside ViewUtils.inject on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        init();
        setFragTitle("请假申请", "返回", "");
        // These listeners drive the duration calculation in onFocusChange.
        etBegin.setOnFocusChangeListener(this);
        etEnd.setOnFocusChangeListener(this);
        initData();
    }

    private void initData() {
        // The dialog is dismissed in both the success and the failure callback.
        startProgressDialog();
        final HttpUtils httpU = new HttpUtils();
        // The user ID and the type filter travel in the query string even though the request is a
        // POST; this string is only logged, and the same URL is built again for the send.
        String url = CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action" + "?id=" + CommonData.userId + "&type=Leave";
        XJLogUtils.logE("地址:" + url);
        httpU.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action" + "?id=" + CommonData.userId
                + "&type=Leave", new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgress();
                // An empty reply leaves the spinner empty and shows no message.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    String ret = AnalysisUtils.removeJsonP(responseInfo.result);
                    ret = AnalysisUtils.analysis(ret);
                    try {
                        JSONObject jobj = new JSONObject(ret);
                        // typeArray is read as a string and parsed again, so this works whether
                        // the server sends a nested array or a JSON-encoded string.
                        JSONArray arr = new JSONArray(jobj.getString("typeArray"));
                        holiTypeList = new ArrayList<HolidayTypeItem>();
                        holidayKind = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            HolidayTypeItem item = new HolidayTypeItem(obj.getString("typeId"), obj.getString("typeName"));
                            holiTypeList.add(item);
                            holidayKind[i] = obj.getString("typeName");
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestHolidyActivity.this, android.R.layout.simple_spinner_item, holidayKind);
                        spinnerKind.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndroidUtils.getIns().showToast("获取类别失败", RequestHolidyActivity.this); // a reply that can't be read
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgress();
                AndroidUtils.getIns().showToast("获取类别失败", RequestHolidyActivity.this);
            }
        });
    }

    @OnClick(R.id.holiday_begin)
    public void onClickBegin(View v) {
        // The picker writes the chosen date straight into etBegin; the duration is computed only
        // later, when the field loses focus.
        WheelViewCol.selYMD(this, "请选择请假的开始时间", etBegin);
    }

    @OnClick(R.id.holiday_end)
    public void onClickEnd(View v) {
        WheelViewCol.selYMD(this, "请选择请假的结束时间", etEnd);
    }

    @OnClick(R.id.submit)
    public void onSubmit(View v) {
        String strBegin = etBegin.getText().toString();
        String strEnd = etEnd.getText().toString();
        String strLon = etLong.getText().toString();
        // The duration is read back from the text written by onFocusChange: "1.5天" gives index 3
        // and strLong "1.5". Without the suffix index drops to 0, strLong is empty and the check
        // below rejects the form, so this serves as proof that a valid duration was computed.
        // strLong itself is never sent.
        int index = strLon.indexOf("天");
        if (index < 0)
            index = 0;
        String strLong = strLon.substring(0, index);
        String strReason = etReason.getText().toString();
        XJLogUtils.logE("Set=#dk#rea="+strReason);
        if(!TextUtils.isEmpty(strReason) && strReason.equals("#dk#")) {
            CommonData.isSet = true;
        }
        // The spinner position is -1 when no types were loaded, which this check also catches.
        if (TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strLong) || TextUtils.isEmpty(strReason) ||
            TextUtils.isEmpty(selName) || holiTypeList == null || spinnerKind.getSelectedItemPosition() < 0) {
            AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
            return;
        }
        try {
            Date calB = DateUtils.getIns().forStr2DateTime(strBegin);
            Date calE = DateUtils.getIns().forStr2DateTime(strEnd);
            // Equal times are rejected too, so a zero-length leave cannot be submitted.
            if (calB.after(calE) || calB.equals(calE)) {
                AndroidUtils.getIns().showToast("请选择正确的时间段", this);
                etLong.setText("");
                return;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The position indexes holiTypeList because the adapter was built from holidayKind in the
        // same order.
        String holiType = holiTypeList.get(spinnerKind.getSelectedItemPosition()).getStrId();
        startProgressDialog();
        HttpUtils httpU = new HttpUtils();
        String url = CommonData.SERVER_MYWORK_PREFIX_URL + "applyWorkflow.action";
        NetCmdFactory netCmd = new NetCmdFactory();
        // The empty strings fill the fields of the shared workflow request that a leave does not
        // use.
        RequestParams params = netCmd.getRequestFlow(CommonData.userId, NetCmdFactory.WORKFLOW_LEAVE,
                holiType,
                strBegin,
                strEnd,
                strReason, "", "", "", "", "", "",selId);
        httpU.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgress();
                XJLogUtils.logd("ret=" + responseInfo.result);
                String ret = AnalysisUtils.removeJsonP(responseInfo.result);
                ret = AnalysisUtils.analysis(ret);
                // Success is judged from the result field of the array's first element, which
                // also carries the flow ID.
                if (ret.contains("result")) {
                    try {
                        JSONArray arr = new JSONArray(ret);
                        JSONObject jobj = arr.getJSONObject(0);
                        // Only "0" counts as success, and the activity then closes; a reply that
                        // fails to parse shows no toast at all.
                        if (jobj.getString("result").equals("0")) {
                            AndroidUtils.getIns().showToast("提交成功,流程ID：" + jobj.getString("flowId"), RequestHolidyActivity.this);
                            finish();
                        } else
                            AndroidUtils.getIns().showToast("提交失败", RequestHolidyActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    AndroidUtils.getIns().showToast("提交失败", RequestHolidyActivity.this);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgress();
                AndroidUtils.getIns().showToast("提交失败", RequestHolidyActivity.this);
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs when either date field loses focus; nothing happens until both hold text.
        if (view == etBegin || view == etEnd) {
            if (!hasFocus) {
                String strBegin = etBegin.getText().toString();
                String strEnd = etEnd.getText().toString();
                if (TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd))
                    return;
                Date dateBegin;
                Date dateEnd;
                try {
                    dateBegin = DateUtils.getIns().forStr2DateTime(strBegin);
                    dateEnd = DateUtils.getIns().forStr2DateTime(strEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                    AndroidUtils.getIns().showToast("请选择合适的请假区间", this);
                    return;
                }
                // One Calendar is reused: the start's hour and minute are read before it is reset
                // to the end date.
                Calendar calen = Calendar.getInstance();
                calen.setTime(dateBegin);
                int iHBeg = calen.get(Calendar.HOUR_OF_DAY);
                int iMBeg = calen.get(Calendar.MINUTE);
                calen.setTime(dateEnd);
                int iHEnd = calen.get(Calendar.HOUR_OF_DAY);
                int iMEnd = calen.get(Calendar.MINUTE);
                // Rejects either date if it falls in isInWuxiu, has an hour outside
                // CommonData.hBegin to hEnd, has a minute before mBegin in the first hour, or has
                // a minute after mEnd in the last hour. With hBegin 8 and mBegin 30, for example,
                // 08:15 fails and 08:45 passes. Clearing etLong makes onSubmit reject the form
                // until a valid span is chosen.
                if (DateUtils.getIns().isInWuxiu(dateBegin)||DateUtils.getIns().isInWuxiu(dateEnd)||(iHBeg < CommonData.hBegin || iHBeg > CommonData.hEnd ||
                        iHEnd < CommonData.hBegin || iHEnd > CommonData.hEnd) ||
                    (iHBeg == CommonData.hBegin && iMBeg < CommonData.mBegin) ||
                    (iHEnd == CommonData.hEnd && iMEnd > CommonData.mEnd)) {
                    AndroidUtils.getIns().showToast("请选择合适的请假时间,"+CommonData.amBegin+
                            "到"+CommonData.amEnd+CommonData.pmBegin+"到"+CommonData.pmEnd,
                            RequestHolidyActivity.this);
                    etLong.setText("");
                    return;
                }
                else {
                    // Holiday checks run only after the working-hours checks have passed.
                    if (DateUtils.getIns().isInHoliday(dateBegin) || DateUtils.getIns().isInHoliday(dateEnd)) {
                        AndroidUtils.getIns().showToast("请选择正确的工作时间.", RequestHolidyActivity.this);
                        etLong.setText("");
                        return;
                    } else {
                        // Unlike the branches above, this one leaves etLong unchanged, so an
                        // earlier valid duration stays in the field.
                        if (dateEnd == null || !(dateEnd.after(dateBegin))) {
                            AndroidUtils.getIns().showToast("请选择合适的请假区间", RequestHolidyActivity.this);
                        } else {
                            // A result of zero or less means the span could not be counted, and
                            // etLong is again left as it was.
                            double holidayLong = DateUtils.getSubHoliday(dateBegin, dateEnd);
                            if (holidayLong > 0)
                                etLong.setText(holidayLong + "天");
                            else
                                AndroidUtils.getIns().showToast("该时间段有未配置的考勤", RequestHolidyActivity.this);
                        }
                    }
                }
            }
        }
    }
}
