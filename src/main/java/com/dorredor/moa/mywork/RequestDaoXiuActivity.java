/*
 * Files a 调休 request. At start it loads the user's types and matching balances from the server,
 * fills the spinner and shows the first balance. When either date field loses focus, it checks
 * both times against working hours, DateUtils.isInWuxiu and holidays, then writes the computed
 * length with a "天" suffix into etXiuLong. Submit strips that suffix, checks the length against
 * the shown balance and posts the workflow. holiTypeList, holidayKind and holidayNumArr are linked
 * by spinner position, so submitting depends on the type reply having arrived and on the length
 * having been computed first.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 倒休
 */
@ContentView(R.layout.req_tiaoxiu)
public class RequestDaoXiuActivity extends AbstractRequestActivity implements
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

	@ViewInject(R.id.holiday_begin)
	private EditText etBegin;
	@ViewInject(R.id.holiday_end)
	private EditText etEnd;
	@ViewInject(R.id.holiday_reason)
	private EditText etReason;
	@ViewInject(R.id.holiday_long)
	private EditText etLeave;
	@ViewInject(R.id.et_xiu_long)
	private EditText etXiuLong;
	@ViewInject(R.id.holiday_kind)
	private Spinner spinnerKind;
	@ViewInject(R.id.sel_person_tit)
	@ChangeSkin(name = " ")
	public TextView tvSelPerson;
	
	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_kind)
	public TextView tvKind;
	
	@ChangeSkin(name = "btn_bg.png")
	@ViewInject(R.id.submit)
	public Button btnSub;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_begin)
	public TextView tvBegin;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_end)
	public TextView tvEnd;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_long)
	public TextView tvLong;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_leave)
	public TextView tvLeave;
	
	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_xiu_reason)
	public TextView tvReason;
	
	/**
	 * initData fills these three from one reply. Spinner position i picks holiTypeList[i] for the
	 * id sent on submit, holidayKind[i] for the label and holidayNumArr[i] for the balance. The
	 * server's ";"-separated holidayNum list is therefore read in the same order as typeArray.
	 */
	ArrayList<HolidayTypeItem> holiTypeList;
	String[] holidayKind;
	String[] holidayNumArr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before ViewUtils.inject, which sets the @ContentView layout. Android refuses
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		ViewUtils.inject(this); // 注入view和事件
		init();
		setFragTitle("调休申请","返回","");
		// The listeners are attached after inject, because the injected fields are null before it.
		// They are also attached before initData, so the spinner's first selection after
		// setAdapter reaches onItemSelected.
		etBegin.setOnFocusChangeListener(this);
		etEnd.setOnFocusChangeListener(this);
		spinnerKind.setOnItemSelectedListener(this);
		initData();
	}
	
	/**
	 * The request is asynchronous: onCreate returns at once, and the spinner, type list and
	 * balances stay unset until onSuccess runs.
	 */
	private void initData(){
		startProgressDialog();
		HttpUtils utils = new HttpUtils();
		// The user id and the type key go in the query string even though the method is POST.
		utils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action" + "?id=" + CommonData.userId + "&type=Pait",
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
						// An empty body just closes the progress dialog. No toast is shown, and
						// holiTypeList stays null, so onSubmit will refuse to submit.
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
								// The value is one string split on ";". For example, "3;5.5" gives
								// ["3","5.5"], and the first entry is shown because the spinner
								// starts at position 0.
								holidayNumArr = jobj.getString("holidayNum").split(";");
								if(holidayNumArr!=null&&holidayNumArr.length>0)
									etLeave.setText(holidayNumArr[0]);
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestDaoXiuActivity.this, android.R.layout.simple_spinner_item,
										holidayKind);
								// Setting the adapter selects position 0 and calls onItemSelected,
								// which writes the same first balance again.
								spinnerKind.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
								AndroidUtils.getIns().showToast("获取类别失败", RequestDaoXiuActivity.this); // a reply that can't be read
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						AndroidUtils.getIns().showToast("获取类别失败", RequestDaoXiuActivity.this);
					}
				});
	}
	
	@OnClick(R.id.holiday_begin)
	public void onClickBegin(View v){
		// The picker writes the chosen date and time into etBegin. onFocusChange later reads it
		// back to compute the length.
		WheelViewCol.selYMD(this, "请选择请假的开始时间", etBegin);
	}
	
	@OnClick(R.id.holiday_end)
	public void onClickEnd(View v){
		WheelViewCol.selYMD(this, "请选择请假的结束时间", etEnd);
	}
	
	@OnClick(R.id.submit)
	public void onSubmit(View v){
		String strBegin = etBegin.getText().toString();
		String strEnd = etEnd.getText().toString();
		String strLon = etXiuLong.getText().toString();
		// This check must come before the unit is stripped: with an empty string, substring(0, -1)
		// would throw. So must the blank balance's (types not loaded), which parseDouble rejects.
		if(TextUtils.isEmpty(strLon) || TextUtils.isEmpty(etLeave.getText())){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return;
		}
		// 去掉末尾的单位“天”
		int dayNum = strLon.length()-1;
		// Only the last character is removed. For example, "1.5天" has length 3, so substring(0, 2)
		// gives "1.5".
		String holidayLong = strLon.substring(0, dayNum);
		String leave = etLeave.getText().toString();
		// The balance must cover the length. A balance of 2 with a length of 2.5 gives -0.5 and is
		// rejected, while equal values pass.
		if(Double.parseDouble(leave)-Double.parseDouble(holidayLong) < 0){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_msg_holiday), this);
			return;
		}
		String strReason = etReason.getText().toString();
		// This second check covers the dates, the reason, selName, a loaded type list and a
		// selected type. A position of -1 means the spinner has no items.
		if(TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strLon) ||
				TextUtils.isEmpty(strReason)|| TextUtils.isEmpty(selName) || holiTypeList==null || spinnerKind.getSelectedItemPosition()<0){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return;
		}
		try {
			Date calB = DateUtils.getIns().forStr2DateTime(strBegin);
			Date calE = DateUtils.getIns().forStr2DateTime(strEnd);
			// An end equal to or before the begin is rejected. The length is cleared so it must be
			// computed again through a focus change.
			if(calB.after(calE) || calB.equals(calE)){
				AndroidUtils.getIns().showToast("请选择正确的时间段", this);
				etXiuLong.setText("");
				return;
			}
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The spinner position is used directly as the index into holiTypeList, which relies on
		// the order set up in initData.
		String holiType = holiTypeList.get(spinnerKind.getSelectedItemPosition()).getStrId();
		startProgressDialog();
		HttpUtils utils = new HttpUtils();
		String url = CommonData.SERVER_MYWORK_PREFIX_URL +"applyWorkflow.action";
		NetCmdFactory netCmd = new NetCmdFactory();
		// The begin and end strings, the reason, the balance text from etLeave and selId are sent,
		// with empty strings in the other slots.
		RequestParams params = netCmd.getRequestFlow(CommonData.userId, NetCmdFactory.WORKFLOW_PAIT, 
				holiType, strBegin,
				strEnd, strReason, etLeave.getText().toString(), "", "", "", "", "",selId);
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
						// success) and flowId. The screen closes only after the toast is shown.
						JSONObject jobj = new JSONArray(ret).getJSONObject(0);
						if(jobj.getString("result").equals("0")){
							AndroidUtils.getIns().showToast("提交成功,流程ID："+ jobj.getString("flowId"), RequestDaoXiuActivity.this);
							RequestDaoXiuActivity.this.finish();
						}else{
							AndroidUtils.getIns().showToast("提交失败", RequestDaoXiuActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast("提交失败", RequestDaoXiuActivity.this);
			}
			
		});
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The check runs only when a date field loses focus and both fields hold text, so the
		// first field filled triggers nothing.
		if(view==etBegin||view==etEnd){
			if(!hasFocus){
				String strBegin = etBegin.getText().toString();
				String strEnd = etEnd.getText().toString();
				if(TextUtils.isEmpty(strBegin)||TextUtils.isEmpty(strEnd)) 
					return;
				Date dateBegin,dateEnd;
				try {
					dateBegin = DateUtils.getIns().forStr2DateTime(strBegin);
					dateEnd = DateUtils.getIns().forStr2DateTime(strEnd);
				} catch (ParseException e) {
					e.printStackTrace();
					AndroidUtils.getIns().showToast("请选择合适的调休区间", this);
					return;
				}
				int iHBeg,iHEnd;
				int iMBeg,iMEnd;
				Calendar calen = Calendar.getInstance();
				calen.setTime(dateBegin);
				// The hour and minute of each endpoint are taken so the next check can compare
				// them with the CommonData working-hour bounds.
				iHBeg = calen.get(Calendar.HOUR_OF_DAY);
				iMBeg = calen.get(Calendar.MINUTE);
				calen.setTime(dateEnd);
				iHEnd = calen.get(Calendar.HOUR_OF_DAY);
				iMEnd = calen.get(Calendar.MINUTE);
				// Either endpoint fails if it falls in a DateUtils.isInWuxiu period or its hour is
				// outside hBegin..hEnd. At the edge hours the minutes are checked too. For
				// example, with hBegin 9 and mBegin 30, 9:15 fails and 9:30 passes.
				if(DateUtils.getIns().isInWuxiu(dateBegin)||DateUtils.getIns().isInWuxiu(dateEnd)
						||iHBeg<CommonData.hBegin||iHBeg>CommonData.hEnd
						||iHEnd<CommonData.hBegin||iHEnd>CommonData.hEnd
						||(iHBeg==CommonData.hBegin&&iMBeg<CommonData.mBegin)
						||(iHEnd==CommonData.hEnd&&iMEnd>CommonData.mEnd)){
					AndroidUtils.getIns().showToast("请选择合适的调休时间,"+
							CommonData.amBegin+"到"+CommonData.amEnd+
							CommonData.pmBegin+"到"+CommonData.pmEnd, this);
					return;
				}
				if(DateUtils.getIns().isInHoliday(dateBegin)||
						DateUtils.getIns().isInHoliday(dateEnd)){
					AndroidUtils.getIns().showToast("请选择正确的工作时间.", this);
					return;
				}
				
				// The end must be strictly after the begin. Equal times fall to the else branch.
				if(dateEnd!=null && dateEnd.after(dateBegin)){
					
					// When the result is above zero it is written with the "天" suffix that
					// onSubmit strips. A result of 1.5 becomes "1.5天". A result of zero or less is
					// reported as unconfigured attendance.
					double holidayLong = DateUtils.getSubHoliday(dateBegin, dateEnd);
					if(holidayLong>0){
						etXiuLong.setText(holidayLong + "天");
					}else{
						AndroidUtils.getIns().showToast("该时间段有未配置的考勤", this);
					}
				}else{
					AndroidUtils.getIns().showToast("请选择合适的调休区间", this);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The balance for the chosen type replaces the field that onSubmit compares the length
		// against.
		etLeave.setText(holidayNumArr[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
