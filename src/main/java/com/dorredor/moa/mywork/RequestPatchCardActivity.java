/*
 * Lets a user send a Punchcard workflow request. onCreate fetches the type list and a
 * punchCardTime object from getType.action, using the user id and staff id. For each type id from
 * 0 to 3 it stores either the yesterday or the today time in timeList, in reply order. Choosing a
 * spinner entry copies the matching time into etBegin. onSubmit then posts the chosen type, the
 * typed reason, that time and the approver to applyWorkflow.action. The spinner listener is
 * attached before the data loads, so the first selection made by the adapter already fills
 * etBegin.
 */
package com.dorredor.moa.mywork;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.dorredor.moa.utils.XJLogUtils;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.req_patch_card)
public class RequestPatchCardActivity extends AbstractRequestActivity {

    @ChangeSkin(name = "btn_bg.png")
    @ViewInject(R.id.submit)
    public Button btnSub;

    @ViewInject(R.id.holiday_begin)
    private EditText etBegin;

    @ViewInject(R.id.holiday_reason)
    private EditText etReason;

    /**
     * Starts as an empty list rather than null, so onSubmit's null check never trips. An empty
     * type list is caught instead by the spinner position check, because a spinner with no adapter
     * or no items reports position -1.
     */
    ArrayList<HolidayTypeItem> holiTypeList = new ArrayList<HolidayTypeItem>();

    String[] holidayKind;

    @ChangeSkin(name = "bg_new.png")
    @ViewInject(R.id.llPanel)
    public LinearLayout llPanel;

    @ViewInject(R.id.holiday_kind)
    private Spinner spinnerKind;

    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_patch_kind)
    public TextView tvKind;

    @ChangeSkin(name = " ")
    @ViewInject(R.id.sel_person_tit)
    public TextView tvSelPerson;

    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_patch_time)
    public TextView tvTime;
    /**
     * Gets one time per type whose id is 0 to 3, appended in reply order. It is never cleared
     * here, and initData runs only once, from onCreate. timeList.get(position) lines up with the
     * spinner only while every type id is one of 0 to 3.
     */
    ArrayList<String> timeList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle bund) {
        super.onCreate(bund);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        init();
        setFragTitle("补打卡申请", "返回", "");
        // Must come before initData, so that the listener is in place when the reply sets the
        // adapter and the spinner makes its first selection.
        initView();
        initData();
    }

    private void initView() {
        spinnerKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Before a reply fills the lists, holiTypeList is empty and no time is looked up.
                if (holiTypeList.size() > 0) {
                    // For example, types with ids 0 and 1 give timeList [yesterday, today].
                    // Choosing position 1 puts the today value into etBegin.
                    etBegin.setText(timeList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initData() {
        startProgressDialog();

        HttpUtils utils = new HttpUtils();
        // The user id, the staff id and type=Punchcard all travel in the query string of this
        // POST.
        utils.send(
                HttpRequest.HttpMethod.POST,
                CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action" + "?id="
                        + CommonData.userId + "&staffId=" + CommonData.staffId
                        + "&type=Punchcard",
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgress();
                        // An empty body dismisses the dialog and leaves the spinner without an
                        // adapter, so onSubmit refuses to send.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            String ret = AnalysisUtils
                                    .removeJsonP(responseInfo.result);
                            ret = AnalysisUtils.analysis(ret);

                            try {
                                JSONObject jobj = new JSONObject(ret);
                                // punchCardTime is read as a string and parsed again. Its
                                // yesterday or today key is looked up only when a type with id 0
                                // to 3 needs it, and a missing key throws into the catch below.
                                JSONObject punchCardTimeObj = new JSONObject(
                                        jobj.getString("punchCardTime"));
                                JSONArray arr = new JSONArray(
                                        jobj.getString("typeArray"));
                                // Replaces the initial empty list, so only this reply's types are
                                // kept.
                                holiTypeList = new ArrayList<HolidayTypeItem>();
                                holidayKind = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    HolidayTypeItem item = new HolidayTypeItem(
                                            obj.getString("typeId"),
                                            obj.getString("typeName"));
                                    holiTypeList.add(item);
                                    // Ids 0 and 2 take yesterday's time and ids 1 and 3 take
                                    // today's. Any other id gets a spinner entry but no time.
                                    if (obj.getString("typeId").equals("0")
                                            || obj.getString("typeId").equals(
                                            "2")) {
                                        timeList.add(punchCardTimeObj
                                                .getString("yesterday"));
                                    } else if (obj.getString("typeId").equals(
                                            "1")
                                            || obj.getString("typeId").equals(
                                            "3")) {
                                        timeList.add(punchCardTimeObj
                                                .getString("today"));
                                    }
                                    holidayKind[i] = obj.getString("typeName");
                                }
                                timeList.toString();
                                ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(
                                        RequestPatchCardActivity.this,
                                        R.layout.spinner_item, holidayKind);
                                // Setting the adapter makes the spinner select position 0, which
                                // runs the listener from initView and fills etBegin with the first
                                // type's time.
                                spinnerKind.setAdapter(_Adapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AndroidUtils.getIns().showToast("获取类别失败", RequestPatchCardActivity.this); // a reply that can't be read
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgress();
                        AndroidUtils.getIns().showToast("获取类别失败",
                                RequestPatchCardActivity.this);

                    }
                });
    }

    @OnClick(R.id.holiday_begin)
    public void onClickBegin(View view) {
    }

    /**
     * Requires a punch time, a chosen type and a chosen approver (selName). A reason is not
     * required; the one typed is sent.
     */
    @OnClick(R.id.submit)
    public void onSubmit(View view) {
        String strBegin = etBegin.getText().toString();
        // A missing type list shows up here as position -1, because holiTypeList is never null.
        if (TextUtils.isEmpty(strBegin) || holiTypeList == null || spinnerKind.getSelectedItemPosition() < 0
                || TextUtils.isEmpty(selName)) {
            AndroidUtils.getIns().showToast(
                    getResources().getString(R.string.input_all_msg), this);
            return;
        }
        // Spinner position i maps to holiTypeList item i, since the adapter was built from
        // holidayKind in the same loop. For example, position 0 sends the first typeArray entry's
        // typeId.
        String holiType = holiTypeList.get(spinnerKind.getSelectedItemPosition())
                .getStrId();

        // The dialog stays up until onSuccess or onFailure dismisses it.
        startProgressDialog();

        HttpUtils utils = new HttpUtils();
        String url = CommonData.SERVER_MYWORK_PREFIX_URL + "applyWorkflow.action";
        NetCmdFactory netCmd = new NetCmdFactory();
        // The arguments are positional. The reason goes in as the sixth argument, the punch time
        // as the eighth and the approver id last, and every other optional slot is an empty string.
        RequestParams params = netCmd.getRequestFlow(CommonData.userId,
                NetCmdFactory.WORKFLOW_PUNCHCARD, holiType, "", "", etReason.getText().toString(), "",
                strBegin, "", "", "", "", selId);

        utils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgress();
                        XJLogUtils.logd("ret=" + responseInfo.result);
                        String ret = AnalysisUtils
                                .removeJsonP(responseInfo.result);
                        ret = AnalysisUtils.analysis(ret);
                        // If the body has no "result" text, nothing is shown and the screen stays
                        // open for another try.
                        if (ret.contains("result")) {
                            try {
                                // The body is a JSON array whose first object carries result
                                // ("0" on success) and flowId. The screen finishes only after
                                // the id is read and shown.
                                JSONArray arr = new JSONArray(ret);
                                JSONObject jobj = arr.getJSONObject(0);
                                if (jobj.getString("result").equals("0")) {
                                    AndroidUtils
                                            .getIns()
                                            .showToast(
                                                    "提交成功,流程ID："
                                                            + jobj.getString("flowId"),
                                                    RequestPatchCardActivity.this);
                                    finish();
                                } else {
                                    AndroidUtils.getIns().showToast("提交失败",
                                            RequestPatchCardActivity.this);
                                }
                            } catch (JSONException e) {
                                // A body that does not parse only prints the stack trace. No toast
                                // appears and the screen stays open.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure dismisses the dialog and shows the same failure
                        // toast as a non-zero result.
                        dismissProgress();
                        AndroidUtils.getIns().showToast("提交失败",
                                RequestPatchCardActivity.this);
                    }
                });
    }
}
