/*
 * Lets a user fill in and send a Regular workflow request. onCreate loads the type list, an entry
 * date and a regular date from getType.action, then fills the two date fields and the spinner from
 * that reply. onSubmit validates the form and posts it to applyWorkflow.action. holiTypeList and
 * holidayKind are built in the same loop, so a spinner position indexes both and maps back to the
 * type id that is sent. The activity is also the spinner's selection listener, which turns editing
 * of the end date on or off, and a focus listener that checks the begin and end times.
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

@ContentView(R.layout.req_official)
public class RequestOfficialActivity extends AbstractRequestActivity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	@ViewInject(R.id.begin_salary)
	private EditText beginSalary;

	@ChangeSkin(name = "btn_bg.png")
	@ViewInject(R.id.submit)
	public Button btnSub;

	/**
	 * Filled from the reply's entryDate and copied into etBegin; it is not read again after that.
	 */
	private String entryDate;

	@ViewInject(R.id.official_begin)
	private EditText etBegin;

	@ViewInject(R.id.official_end)
	private EditText etEnd;

	@ViewInject(R.id.holiday_reason)
	private EditText etReason;

	/**
	 * Null until a getType.action reply parses, which is what onSubmit's null check relies on.
	 * Item i matches holidayKind[i] and spinner position i.
	 */
	ArrayList<HolidayTypeItem> holiTypeList;

	String[] holidayKind;

	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;

	/**
	 * Filled from the reply's regularDate and copied into etEnd; it is not read again after that.
	 */
	private String officialDate;

	@ViewInject(R.id.regular_salary)
	private EditText regularSalary;

	@ViewInject(R.id.holiday_kind)
	private Spinner spinnerKind;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_begin)
	public TextView tvBegin;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_end)
	public TextView tvEnd;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_kind)
	public TextView tvKind;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_reason)
	public TextView tvReason;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_salary)
	public TextView tvSalary;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.tv_official_salary_begin)
	public TextView tvSalaryBegin;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.sel_person_tit)
	public TextView tvSelPerson;

	@Override
	protected void onCreate(Bundle bund) {
		super.onCreate(bund);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The listener call below uses spinnerKind, which stays null until this injection runs.
		ViewUtils.inject(this);
		init();
		setFragTitle("转正申请", "返回", "");
		spinnerKind.setOnItemSelectedListener(this);
		// Runs last, after the selection listener is attached, so setting the adapter in the reply
		// also runs onItemSelected and sets whether etEnd can be edited.
		initData();
	}

	private void initData() {
		// The dialog stays up until onSuccess or onFailure dismisses it.
		startProgressDialog();

		HttpUtils utils = new HttpUtils();
		// The user id and type=Regular travel as query parameters even though the method is POST.
		utils.send(
				  HttpRequest.HttpMethod.POST,
				  CommonData.SERVER_MYWORK_PREFIX_URL + "getType.action"+"?id="+CommonData.userId+"&type=Regular",
				  new RequestCallBack<String>() {

					  @Override
					  public void onStart() {
				 	  }								

					  @Override
					  public void onSuccess(ResponseInfo<String> responseInfo) {
						  dismissProgress();
						  // An empty body dismisses the dialog and does nothing else, so
						  // holiTypeList stays null and onSubmit refuses to send.
						  if (!TextUtils.isEmpty(responseInfo.result)) {
							  String ret = AnalysisUtils.removeJsonP(responseInfo.result);
							  ret = AnalysisUtils.analysis(ret);

							  try {
								  JSONObject jobj = new JSONObject(ret);
								  // typeArray is read with getString and parsed again, so it may
								  // arrive either as an array or as the array's JSON text.
								  JSONArray arr = new JSONArray(jobj.getString("typeArray"));
								  // A fresh list is made for each reply. If entryDate or
								  // regularDate is missing, the types are already filled but the
								  // dates and the adapter are never set, and the spinner position
								  // check in onSubmit then blocks sending.
								  holiTypeList = new ArrayList<HolidayTypeItem>();
								  holidayKind = new String[arr.length()];
                                  for (int i = 0; i < arr.length(); i++) {
									  JSONObject obj = arr.getJSONObject(i);
									  HolidayTypeItem item = new HolidayTypeItem(obj.getString("typeId"), obj.getString("typeName"));
									  holiTypeList.add(item);
									  holidayKind[i] = obj.getString("typeName");
								  }

								  entryDate = jobj.getString("entryDate");
								  officialDate = jobj.getString("regularDate");
								  etBegin.setText(entryDate);
								  etEnd.setText(officialDate);
								  // holidayKind keeps the reply's order. For example, a typeArray
								  // of two entries gives spinner positions 0 and 1 in that order.
								  ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(RequestOfficialActivity.this, android.R.layout.simple_spinner_item, holidayKind);
								  spinnerKind.setAdapter(_Adapter);

							  } catch (JSONException e) {
								  e.printStackTrace();
								  AndroidUtils.getIns().showToast("获取类别失败", RequestOfficialActivity.this); // a reply that can't be read
							  }
						  }
					  }

					  @Override
					  public void onLoading(long total, long current, boolean isUploading) {

					  }

					  @Override
					  public void onFailure(HttpException error, String msg) {
						  dismissProgress();
						  AndroidUtils.getIns().showToast("获取类别失败", RequestOfficialActivity.this);

					  }
				  });
	}

	@OnClick(R.id.official_end)
	public void onClickEnd(View view) {
		WheelViewCol.selYMD(RequestOfficialActivity.this, "请选择请假的结束时间", etEnd);
	}

	/**
	 * Every text field, a chosen approver (selName) and a loaded type list are required. A null
	 * holiTypeList means the types never loaded; no selected type means none came.
	 */
	@OnClick(R.id.submit)
	public void onSubmit(View view) {
		String strBegin = etBegin.getText().toString();
		String strEnd = etEnd.getText().toString();
		String strBeginSalary = beginSalary.getText().toString();
		String strRegularSalary = regularSalary.getText().toString();
		String strReason = etReason.getText().toString();
		if (TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strBeginSalary) || TextUtils.isEmpty(strReason) || TextUtils.isEmpty(selName) || TextUtils.isEmpty(strRegularSalary) || holiTypeList == null || spinnerKind.getSelectedItemPosition() < 0) {
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return;
		}
		// Both lists come from the same loop, so the position indexes holiTypeList directly. For
		// example, position 1 sends the typeId of the second typeArray entry.
		String holiType = holiTypeList.get(spinnerKind.getSelectedItemPosition()).getStrId();

		startProgressDialog();

		HttpUtils utils = new HttpUtils();
		String url = CommonData.SERVER_MYWORK_PREFIX_URL + "applyWorkflow.action";
		NetCmdFactory netCmd = new NetCmdFactory();
		// The arguments are positional: the type is third, the reason sixth, the begin and end
		// dates ninth and tenth, the two salary fields eleventh and twelfth, and the approver id
		// last. Every other slot is an empty string.
		RequestParams params = netCmd.getRequestFlow(CommonData.userId, NetCmdFactory.WORKFLOW_REGULAR, holiType, "", "", strReason,  "", "", strBegin, strEnd, strBeginSalary, strRegularSalary, selId);

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				XJLogUtils.logd("ret=" + responseInfo.result);
				String ret = AnalysisUtils.removeJsonP(responseInfo.result);
				ret = AnalysisUtils.analysis(ret);
				// If the body has no "result" text, nothing is shown and the screen stays open.
				if (ret.contains("result")) {
					try {
						// The body is a JSON array whose first object carries result ("0" on
						// success) and flowId. The screen closes only after that parses.
						JSONArray arr = new JSONArray(ret);
						JSONObject jobj = arr.getJSONObject(0);
						if (jobj.getString("result").equals("0")) {
							AndroidUtils.getIns().showToast("提交成功,流程ID：" + jobj.getString("flowId"), RequestOfficialActivity.this);
							finish();
						} else {
							AndroidUtils.getIns().showToast("提交失败", RequestOfficialActivity.this);
						}
					} catch (JSONException e) {
						// A body that does not parse only prints the stack trace, with no message
						// to the user.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast("提交失败", RequestOfficialActivity.this);
			}
		});
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Runs only when etEnd loses focus. Focus changes on any other view are ignored.
		if (view == etEnd && !hasFocus) {
			String strBegin = etBegin.getText().toString();
			String strEnd = etEnd.getText().toString();
			Date dateBegin, dateEnd;
			try {
				// If either text fails to parse, a toast is shown and the method returns before
				// any hour check.
				dateBegin = DateUtils.getIns().forStr2DateTime(strBegin);
				dateEnd = DateUtils.getIns().forStr2DateTime(strEnd);
			} catch (ParseException e) {
				e.printStackTrace();
				AndroidUtils.getIns().showToast("请选择合适的请假区间", this);
				return;
			}

			Calendar calen = Calendar.getInstance();
			calen.setTime(dateBegin);
			// Only the hour of day is compared, so minutes are ignored. For example, 07:30 gives
			// hour 7 and is refused, while 18:59 gives hour 18 and passes.
			int iBeg = calen.get(Calendar.HOUR_OF_DAY);
			calen.setTime(dateEnd);
			int iEnd = calen.get(Calendar.HOUR_OF_DAY);
			if (iBeg < 8 || iBeg > 18 || iEnd < 8 || iEnd > 18) {
				AndroidUtils.getIns().showToast("请选择合适的请假时间,8点到18点", this);
			} else if (dateEnd != null && dateEnd.after(dateBegin)) {
				double holidayLong = DateUtils.getIns().getIntervalDays(dateBegin, dateEnd);
				beginSalary.setText(holidayLong + "天");
			} else {
				AndroidUtils.getIns().showToast("请选择合适的请假区间", this);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.holiday_kind:
				// Position 1, the second type in the reply's order, locks the end date. Every
				// other position unlocks it again.
				if (position == 1) {
					etEnd.setEnabled(false);
				} else {
					etEnd.setEnabled(true);
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
