/*
 * Files a 离职 request. At start it loads the user's types and entry date from the server, fills the
 * spinner and etEntry, and pre-fills the request field with today's date. The user picks the
 * expected leave date with a picker. Submit requires every field, a loaded and selected type and
 * selName, then posts the workflow. holiTypeList and the spinner share indices, and strEntryDate
 * holds the entry date from the reply for use in the post.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离职
 */
@ContentView(R.layout.req_dismission)
public class RequestDismissionActivity extends AbstractRequestActivity {

	@ViewInject(R.id.et_dimission_entry)
	private EditText etEntry;
	@ViewInject(R.id.et_dimission_request)
	private EditText etRequest;
	@ViewInject(R.id.et_dimission_allow)
	private EditText etAllow;
	@ViewInject(R.id.spinner_dimission_kind)
	private Spinner spinnerKind;
	@ViewInject(R.id.et_dimission_reason)
	private EditText etReason;
	
	@ViewInject(R.id.sel_person_tit)
	@ChangeSkin(name = " ")
	public TextView tvSelPerson;
	
	@ViewInject(R.id.llPanel)
	@ChangeSkin(name = "bg_new.png")
	public LinearLayout llPanel;
	
	@ViewInject(R.id.tv_holiday_begin)
	@ChangeSkin(name = " ")
	public TextView tvBegin;
	
	@ViewInject(R.id.tv_holiday_end)
	@ChangeSkin(name = " ")
	public TextView tvEnd;
	
	@ViewInject(R.id.tv_holiday_kind)
	@ChangeSkin(name = " ")
	public TextView tvKind;
	
	@ViewInject(R.id.tv_holiday_long)
	@ChangeSkin(name = " ")
	public TextView tvLong;
	
	@ViewInject(R.id.tv_holiday_reason)
	@ChangeSkin(name = " ")
	public TextView tvReason;
	
	@ViewInject(R.id.submit)
	@ChangeSkin(name = "btn_bg.png")
	public Button btnSub;
	/**
	 * Spinner position i maps to holiTypeList[i] for the type id sent and to holidayKind[i] for
	 * the label.
	 */
	ArrayList<HolidayTypeItem> holiTypeList;
	String[] holidayKind;
	/**
	 * This is set only from the initData reply and stays null until then. Submission sends this
	 * value rather than etEntry's text.
	 */
	private String strEntryDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		ViewUtils.inject(this); // 注入view和事件
		init();
		setFragTitle("离职申请","返回","");
		initData();
		// The request date is set right after initData is started, without waiting for its reply,
		// so the reply cannot overwrite it.
		etRequest.setText(DateUtils.getIns().getStrDate());
	}
	
	private void initData(){
		startProgressDialog();
		HttpUtils utils = new HttpUtils();
		// This uses the same endpoint as the other request screens, with type=Dimission selecting
		// this screen's types and the entry date.
		utils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action" + "?id=" + CommonData.userId + "&type=Dimission",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							String ret = AnalysisUtils.removeJsonP(responseInfo.result);
							ret = AnalysisUtils.analysis(ret);
							try {
								JSONObject jobj = new JSONObject(ret);
								// getString returns the array's text whether typeArray is a JSON
								// array or a string holding one, and the text is then parsed
								// again.
								JSONArray arr = new JSONArray(jobj.getString("typeArray"));
								holiTypeList = new ArrayList<HolidayTypeItem>();
								holidayKind = new String[arr.length()];
								for(int i=0;i<arr.length();i++){
									JSONObject obj = arr.getJSONObject(i);
									HolidayTypeItem item = new HolidayTypeItem(obj.getString("typeId"), obj.getString("typeName"));
									holiTypeList.add(item);
									holidayKind[i] = obj.getString("typeName");
								}
								// If entryDate is missing, getString throws before setAdapter.
								// holiTypeList is then already set, but the spinner has no items,
								// so onSubmit's position check still refuses submission.
								strEntryDate = jobj.getString("entryDate");
								etEntry.setText(strEntryDate);
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestDismissionActivity.this, android.R.layout.simple_spinner_item,
										holidayKind);
								spinnerKind.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
								AndroidUtils.getIns().showToast("获取类别失败", RequestDismissionActivity.this); // a reply that can't be read
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						AndroidUtils.getIns().showToast("获取类别失败", RequestDismissionActivity.this);
					}
				});
	}

	@OnClick(R.id.et_dimission_allow)
	public void onClickBegin(View v){
		// The picker writes the chosen expected leave date into etAllow, which onSubmit reads as
		// strLon.
		WheelViewCol.selYMDNoTime(this, "请选择期望离职时间", etAllow);
	}
	
	@OnClick(R.id.submit)
	public void onSubmit(View v){
		// The local names come from the other request screens. strBegin holds the entry date,
		// strEnd the request date and strLon the expected leave date.
		String strBegin = etEntry.getText().toString();
		String strEnd = etRequest.getText().toString();
		String strLon = etAllow.getText().toString();
		String strReason = etReason.getText().toString();
		// Every field and selName must be filled. A null holiTypeList means the type list never
		// loaded; no selected type means none came.
		if(TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strLon) ||
				TextUtils.isEmpty(strReason)|| holiTypeList==null || spinnerKind.getSelectedItemPosition()<0 || TextUtils.isEmpty(selName)){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return;
		}
		// The spinner position is used directly as the index into holiTypeList, which relies on
		// the order set up in initData.
		String holiType = holiTypeList.get(spinnerKind.getSelectedItemPosition()).getStrId();
		startProgressDialog();
		HttpUtils utils = new HttpUtils();
		String url = CommonData.SERVER_MYWORK_PREFIX_URL +"applyWorkflow.action";
		NetCmdFactory netCmd = new NetCmdFactory();
		// The request date and the expected leave date fill the two date slots, and strEntryDate
		// is sent separately, with empty strings in the unused slots.
		RequestParams params = netCmd.getRequestFlow(CommonData.userId, NetCmdFactory.WORKFLOW_DIMISSION, 
				holiType, strEnd,
				strLon, strReason, "", "", strEntryDate, "", "", "",selId);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				String ret = AnalysisUtils.removeJsonP(responseInfo.result);
				ret = AnalysisUtils.analysis(ret);
				// A reply without "result" leaves the screen open with no toast. The progress
				// dialog has already been closed.
				if(ret.contains("result")){
					try {
						// The body is a JSON array whose first object carries result ("0" on
						// success) and flowId. The screen closes right after the toast.
						JSONObject jobj = new JSONArray(ret).getJSONObject(0);
						if(jobj.getString("result").equals("0")){
							AndroidUtils.getIns().showToast("提交成功,流程ID："+ jobj.getString("flowId"), RequestDismissionActivity.this);
							RequestDismissionActivity.this.finish();
						}else{
							AndroidUtils.getIns().showToast("提交失败", RequestDismissionActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure keeps the screen open with the fields intact, so the user
				// can submit again.
				dismissProgress();
				AndroidUtils.getIns().showToast("提交失败", RequestDismissionActivity.this);
			}
			
		});
	}
}
