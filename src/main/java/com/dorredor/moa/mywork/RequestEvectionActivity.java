/*
 * Screen for filing a business-trip request. On creation it fetches the trip categories from the
 * server into the category spinner, and the start and end fields are filled through a wheel
 * picker. When either time field loses focus, onFocusChange checks both times against working
 * hours and holidays and writes the length in days into the duration field. onSubmit checks that
 * every field is filled and that the start comes before the end, turns the spinner position into a
 * category id, and posts the workflow request. It closes the screen when the server reports
 * success. holiTypeList and holidayKind link the category fetch to submission and stay null until
 * a fetch succeeds.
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
 * @description 申请出差
 * */
@ContentView(R.layout.req_evection)
public class RequestEvectionActivity extends AbstractRequestActivity implements View.OnFocusChangeListener{
	@ViewInject(R.id.holiday_begin)
	private EditText etBegin;
	@ViewInject(R.id.holiday_end)
	private EditText etEnd;
	@ViewInject(R.id.holiday_long)
	private EditText etLong;
	@ViewInject(R.id.holiday_reason)
	private EditText etReason;
	@ViewInject(R.id.holiday_kind)
	private Spinner  etKind;

	//用于接收服务器返回的类别信息的数组
	ArrayList<HolidayTypeItem> holiTypeList;
	/**
	 * Names shown in the spinner, filled at the same indexes as holiTypeList, so a spinner
	 * position picks the matching category id in onSubmit.
	 */
	String[] holidayKind; 
	
	@ChangeSkin(name = "btn_bg.png")//实现换肤
	@ViewInject(R.id.submit)
	public Button btnSub;
	
	@ChangeSkin(name = "bg_new.png")//实现换肤
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_evection_begin)
	public TextView tvBegin;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_evection_end)
	public TextView tvEnd;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_evection_kind)
	public TextView tvKind;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_evection_long)
	public TextView tvLong;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_evection_reason)
	public TextView tvReason;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.sel_person_tit)
	public TextView tvSelPerson;
	
	@Override
	protected void onCreate(Bundle bund){
		super.onCreate(bund);
		// Must come before ViewUtils.inject, which sets the content view from @ContentView;
		// Android only accepts window features requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills every @ViewInject field and binds the @OnClick methods; the views are null before
		// this, so the focus listeners are attached only afterwards.
		ViewUtils.inject(this);
		init();
		setFragTitle("出差申请", "返回", "");
		//初始化view
		etBegin.setOnFocusChangeListener(this);
		etEnd.setOnFocusChangeListener(this);
		
		
		//初始化数据
		initData();
	}
	
	/** 通过网络获取类别*/
	private void initData() {
    	// The dialog stays up until one of the two callbacks below dismisses it.
    	startProgressDialog();
    	HttpUtils httpUtils = new HttpUtils();
		// POSTs to getType.action with the user id and type=Evection in the query string; the
		// reply must carry the categories under typeArray.
		httpUtils.send(
				HttpRequest.HttpMethod.POST,CommonData.SERVER_MYWORK_PREFIX_URL+"getType.action" + "?id="
				+ CommonData.userId+"&type=Evection",
			    new RequestCallBack<String>() {
			        @Override
			        public void onStart() {
			        }
	
			        @Override
			        public void onLoading(long total, long current, boolean isUploading) {
			        	
			        }
	
				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	dismissProgress();
				        	// An empty reply closes the dialog but shows nothing and leaves
				        	// holiTypeList null, so onSubmit later rejects the form as incomplete.
				        	if( !TextUtils.isEmpty(responseInfo.result)){
				        		String ret =AnalysisUtils.removeJsonP(responseInfo.result);
				        		ret =AnalysisUtils.analysis(ret);
				        		JSONObject jobj = null;
								try {
									jobj = new JSONObject(ret);
									JSONArray arr = new JSONArray(jobj.getString("typeArray"));
									// Both arrays are rebuilt in the server's order; e.g. a
									// typeArray of [{typeId:"3",typeName:"A"}] gives
									// holiTypeList[0] with id "3" and spinner entry "A".
									holiTypeList = new ArrayList<HolidayTypeItem>();
									holidayKind = new String[arr.length()];
									JSONObject obj =null;
									for (int i = 0; i < arr.length(); i++) {
										obj = arr.getJSONObject(i);
										HolidayTypeItem item = new HolidayTypeItem(obj.getString("typeId"), obj.getString("typeName"));
										holiTypeList.add(item);
										holidayKind[i] = obj.getString("typeName");
									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestEvectionActivity.this,  
								    android.R.layout.simple_spinner_item, holidayKind);
									etKind.setAdapter(adapter);
								} catch (JSONException e) {
									e.printStackTrace();
									AndroidUtils.getIns().showToast("获取类别失败", RequestEvectionActivity.this); // a reply that can't be read
								}
				        	}
				        }
	
				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	// A network failure shows the same toast as an unreadable reply and
				        	// likewise leaves the spinner without entries.
				        	dismissProgress();
				        	AndroidUtils.getIns().showToast("获取类别失败", RequestEvectionActivity.this);
				        }
			});
		
	}

	/**
	 * The picker writes its choice straight into etBegin; the duration is recomputed only when
	 * that field later loses focus.
	 */
	@OnClick(R.id.holiday_begin)
	public void onClickBegin(View v){
		//弹出时间控件
		WheelViewCol.selYMD(this,"请选择出差的开始时间",etBegin);
	}
	
	@OnClick(R.id.holiday_end)
	public void onClickEnd(View v){
		//弹出时间控件
		WheelViewCol.selYMD(this,"请选择出差的结束时间", etEnd);
	}
	
	@OnClick(R.id.submit)
	public void onSubmit(View v){
		String strBegin = etBegin.getText().toString();
		String strEnd = etEnd.getText().toString();
		String strLon = etLong.getText().toString();
		// Only the text before 天 is kept, so "2.5天" gives "2.5". With no 天 the index is forced to
		// 0, the substring is empty, and the check below rejects the form.
		int index = strLon.indexOf("天");
		if(index < 0)
			index = 0;
		String strLong = strLon.substring(0, index);
		String strReason = etReason.getText().toString();
		// holiTypeList is null until the category fetch succeeds, and a spinner with no entries
		// reports a negative position, so both guard the list lookup that follows.
		if(TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strLong) || TextUtils.isEmpty(strReason) ||  TextUtils.isEmpty(selName) || holiTypeList==null || etKind.getSelectedItemPosition()<0 ){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return ;
		}

		//校验时间段
		try {
			Date calB = DateUtils.getIns().forStr2DateTime(strBegin);
			Date calE = DateUtils.getIns().forStr2DateTime(strEnd);
			// Equal times are refused as well as reversed ones, and the stale duration is cleared,
			// so a new submit fails the completeness check until focus changes recompute it.
			if(calB.after(calE)|| calB.equals(calE)){
				AndroidUtils.getIns().showToast("请选择正确的时间段", this);
				etLong.setText("");
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		
		//从下拉框中得到类别
		String holiType = holiTypeList.get(etKind.getSelectedItemPosition()).getStrId();
				
		startProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		String url = CommonData.SERVER_MYWORK_PREFIX_URL+"applyWorkflow.action";
		
		NetCmdFactory netCmd = new NetCmdFactory();
		RequestParams params = netCmd.getRequestFlow(CommonData.userId,  NetCmdFactory.WORKFLOW_EVECTION, holiType,strBegin, strEnd, strReason, "","","","","","",selId);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				params,
			    		new RequestCallBack<String>() {
					        @Override
					        public void onStart() {
					        }
	
					        @Override
					        public void onLoading(long total, long current, boolean isUploading) {}
					        @Override
					        public void onSuccess(ResponseInfo<String> responseInfo) {
					        	dismissProgress();
					        	XJLogUtils.logd("ret="+responseInfo.result);
					        	String ret =AnalysisUtils.removeJsonP(responseInfo.result);
					        	ret =AnalysisUtils.analysis(ret);
					        	// Text containing "result" is parsed as a JSON array whose first
					        	// object holds result and flowId. A result other than "0" counts as
					        	// a failure, and without "result" nothing is shown.
					        	if(ret.contains("result")){
					        		JSONObject jobj = null;
									try {
										jobj = new JSONArray(ret).getJSONObject(0);
										if(jobj.getString("result").equals("0")){
											AndroidUtils.getIns().showToast("提交成功,流程ID："+jobj.getString("flowId"), RequestEvectionActivity.this);
											// The screen closes only on result "0"; any other
											// outcome leaves the filled form open for another try.
											RequestEvectionActivity.this.finish();
										}else{
											AndroidUtils.getIns().showToast("提交失败", RequestEvectionActivity.this);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
					        	}
					        }
					        @Override
					        public void onFailure(HttpException error, String msg) {
					        	dismissProgress();
					        	AndroidUtils.getIns().showToast("提交失败", RequestEvectionActivity.this);
					  }
			});
	    	
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Date dateBegin,dateEnd;
		String strBegin ,strEnd;
		Calendar calen;
		// Acts only when one of the two time fields loses focus, and only once both hold text;
		// before that it returns silently.
		if(view == etBegin || view == etEnd){
			if( !hasFocus ){
				//计算时间差
				 strBegin = etBegin.getText().toString();
				 strEnd = etEnd.getText().toString();
				if(TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd)){
					return;
				}
				try {
					dateBegin = DateUtils.getIns().forStr2DateTime(strBegin);
					dateEnd = DateUtils.getIns().forStr2DateTime(strEnd);
				} catch (ParseException e) {
					e.printStackTrace();
					AndroidUtils.getIns().showToast("请选择合适的出差区间", this);
					return ;
				}
				//不能出差在午休时间
				
				calen = Calendar.getInstance();
				// Hours and minutes of both ends are read from one Calendar in the device's
				// default time zone.
				calen.setTime(dateBegin);
				int iHBeg= calen.get(Calendar.HOUR_OF_DAY);
				int iMBeg = calen.get(Calendar.MINUTE);
				calen.setTime(dateEnd);
				int iHEnd = calen.get(Calendar.HOUR_OF_DAY);
				int iMEnd = calen.get(Calendar.MINUTE);
				// A time is refused if isInWuxiu holds for it, or its hour falls outside
				// hBegin..hEnd, or it sits on a boundary hour past the minute limit. E.g. with
				// hBegin 9 and mBegin 30, a start at 9:15 fails while 9:45 passes. Only the start
				// is held to mBegin and only the end to mEnd.
				if(DateUtils.getIns().isInWuxiu(dateBegin) || 
						DateUtils.getIns().isInWuxiu(dateEnd) ||
						(iHBeg < CommonData.hBegin || iHBeg > CommonData.hEnd)||
						(iHEnd < CommonData.hBegin || iHEnd > CommonData.hEnd)
						|| (iHBeg == CommonData.hBegin && iMBeg < CommonData.mBegin)
						|| (iHEnd == CommonData.hEnd && iMEnd > CommonData.mEnd)){
					AndroidUtils.getIns().showToast("请选择合适的出差时间,"+CommonData.amBegin+"到"+CommonData.amEnd+CommonData.pmBegin+"到"+CommonData.pmEnd, this);
					return ;
				}
				//不能出差在节假日
				if(DateUtils.getIns().isInHoliday(dateBegin) || DateUtils.getIns().isInHoliday(dateEnd))
				{
					AndroidUtils.getIns().showToast("请选择正确的工作时间.", this);
					return;
				}
				//开始时间必须在结束时间之前
				if(dateEnd != null && dateEnd.after(dateBegin)){
					double holidayLong = 0.0;
					// getSubHoliday gives the span in days, written with a 天 suffix: 1.5 becomes
					// "1.5天", which onSubmit later cuts back to "1.5".
					holidayLong = DateUtils.getIns().getSubHoliday(dateBegin, dateEnd);
					// A result of zero or less is reported as a span with unconfigured attendance
					// and leaves the duration field unchanged.
					if(holidayLong > 0.0){
						etLong.setText(holidayLong+"天");
					}else{
						AndroidUtils.getIns().showToast("该时间段有未配置的考勤", this);
					}
				}else{
					AndroidUtils.getIns().showToast("请选择合适的出差区间", this);
				}
			}
	    }
	}
	
	

}
