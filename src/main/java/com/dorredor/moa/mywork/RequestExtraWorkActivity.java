/*
 * Screen for filing an overtime request with a chosen reward type. onCreate seeds typeList with
 * two reward options. A tap on the reward label opens AddPopWindow, whose row clicks store the
 * chosen code in rewardType and show its description. When either time field loses focus,
 * onFocusChange writes the span in hours into the duration field. onSubmit requires every field, a
 * selected person and a reward type, and refuses a start not before the end. It then posts the
 * workflow request with rewardType added as a query parameter and closes the screen when the
 * server reports success.
 */
package com.dorredor.moa.mywork;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.PopWindowAdapter;
import com.dorredor.moa.beans.TypeBean;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 申请加班
 * */
@ContentView(R.layout.req_extra_work)
public class RequestExtraWorkActivity extends AbstractRequestActivity implements View.OnFocusChangeListener{
	@ViewInject(R.id.holiday_begin)
	private EditText etBegin;
	@ViewInject(R.id.holiday_end)
	private EditText etEnd;
	@ViewInject(R.id.holiday_long)
	private EditText etLong;
	@ViewInject(R.id.holiday_reason)
	private EditText etReason;
	@ViewInject(R.id.tv_overtime_reward)
	private TextView tv_overtime_reward;
	/**
	 * Stays empty until a reward is picked from the popup, which blocks onSubmit; afterwards it
	 * holds "0" or "1" from typeList.
	 */
	private String rewardType="";
	/**
	 * Filled once in onCreate; its indexes match the popup rows because the popup adapter is built
	 * from this same list.
	 */
	private ArrayList<TypeBean> typeList = new ArrayList<TypeBean>();
	//用于接收服务器返回的类别信息的数组
	ArrayList<HolidayTypeItem> holiTypeList;
	String[] holidayKind; 
 
	
	@ChangeSkin(name = "btn_bg.png")//实现换肤
	@ViewInject(R.id.submit)
	public Button btnSub;
	
	@ChangeSkin(name = "bg_new.png")//实现换肤
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_extra_begin)
	public TextView tvBegin;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_extra_end)
	public TextView tvEnd;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_extra_long)
	public TextView tvLong;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.tv_extra_reason)
	public TextView tvReason;
	@ChangeSkin(name = " ")//实现换肤
	@ViewInject(R.id.sel_person_tit)
	public TextView tvSelPerson;
	@Override
	protected void onCreate(Bundle bund){
		super.onCreate(bund);
		// Requested before ViewUtils.inject sets the content view, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		//添加类型
		setRewardType("0", "加班费");
		// Call order fixes positions: typeList index 0 is code "0" and index 1 is code "1", and
		// popup clicks read entries back by index.
		setRewardType("1", "加班倒休");
		
		setFragTitle("加班申请", "返回", "");
		//初始化view
		etBegin.setOnFocusChangeListener(this);
		etEnd.setOnFocusChangeListener(this);
	}
	
	@OnClick(R.id.holiday_begin)
	public void onClickBegin(View v){
		//弹出时间控件
		WheelViewCol.selYMD(this,"请选择加班的开始时间",etBegin);
	}
	
	@OnClick(R.id.holiday_end)
	public void onClickEnd(View v){
		//弹出时间控件
		WheelViewCol.selYMD(this,"请选择加班的结束时间", etEnd);
	}
	
	@OnClick(R.id.tv_overtime_reward)
	public void onClickReward(View v){
		XJLogUtils.logE("加班奖励");
		// A new popup is built on every tap, anchored below the reward label.
		AddPopWindow popWindow = new AddPopWindow(this, typeList);
		popWindow.showPopupWindow(tv_overtime_reward);
	}
	
	@OnClick(R.id.submit)
	public void onSubmit(View v){
		String strBegin = etBegin.getText().toString();
		String strEnd = etEnd.getText().toString();
		String strReason = etReason.getText().toString();
		String strLong = etLong.getText().toString();
		// Unlike the trip form, the duration is checked as shown, suffix included, and no category
		// list has to be loaded first.
		if(TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd) || TextUtils.isEmpty(strReason) || TextUtils.isEmpty(strLong) ||  TextUtils.isEmpty(selName)||TextUtils.isEmpty(rewardType)){
			AndroidUtils.getIns().showToast(getResources().getString(R.string.input_all_msg), this);
			return ;
		}
		//校验时间段
		try {
			Date calB = DateUtils.getIns().forStr2DateTime(strBegin);
			Date calE = DateUtils.getIns().forStr2DateTime(strEnd);
			// Equal or reversed times are refused and the duration cleared, so the next submit
			// fails until focus changes recompute it.
			if(calB.after(calE)|| calB.equals(calE)){
				AndroidUtils.getIns().showToast("请选择正确的时间段", this);
				etLong.setText("");
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		strLong.substring(0, Math.max(strLong.indexOf("时"), 0)); // a duration typed without 时 is kept whole
		
		startProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		String url = CommonData.SERVER_MYWORK_PREFIX_URL+"applyWorkflow.action";
		
		NetCmdFactory netCmd = new NetCmdFactory();
		// The category slot is left empty for overtime; the reward choice is sent separately
		// below.
		RequestParams params = netCmd.getRequestFlow(CommonData.userId,  NetCmdFactory.WORKFLOW_OVERTIME, "", strBegin, strEnd, strReason, "","","","","","",selId);
		// rewardType is appended to the URL query string rather than passed to getRequestFlow.
		params.addQueryStringParameter("rewardType", rewardType);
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
			        	// Same outcome rules as the trip form. A result of "0" in the first array
			        	// object means success, with flowId beside it. Another result is a
			        	// failure, and without "result" nothing is shown.
			        	if(ret.contains("result")){
			        		JSONObject jobj = null;
							try {
								jobj = new JSONArray(ret).getJSONObject(0);
								// The screen closes only on result "0"; other outcomes keep the
								// form open.
								if(jobj.getString("result").equals("0")){
									AndroidUtils.getIns().showToast("提交成功,流程ID："+jobj.getString("flowId"), RequestExtraWorkActivity.this);
									RequestExtraWorkActivity.this.finish();
								}else{
									AndroidUtils.getIns().showToast("提交失败", RequestExtraWorkActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			        	}
			        }
			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	dismissProgress();
			        	AndroidUtils.getIns().showToast("提交失败", RequestExtraWorkActivity.this);
			  }
	});
    	
    }

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Date dateBegin,dateEnd;
		String strBegin ,strEnd;
		if(view == etBegin || view == etEnd){
			// Waits, like the trip form, until focus leaves a time field and both fields are
			// filled, but applies no working-hour or holiday checks.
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
					AndroidUtils.getIns().showToast("请选择合适的加班区间", this);
					return ;
				}
				//开始时间必须在结束时间之前
				if(dateBegin.before(dateEnd)){
					double holidayLong = DateUtils.getIns().getIntervalHourWithFloat(dateBegin,dateEnd);
					etLong.setText(holidayLong+"时");
				}else{
					AndroidUtils.getIns().showToast("请选择合适的加班区间", this);
				}
			}
	    }
	}
	
	/**
	 * Appends one reward option; the order of calls sets its row in the popup.
	 */
	private void setRewardType(String type,String typeDescription){
		TypeBean typeBean = new TypeBean();
		typeBean.setType(type);
		typeBean.setDesciption(typeDescription);
		typeList.add(typeBean);
	}
	
	/**
	 * Drop-down list of options shown under an anchor view; a row tap writes the outer activity's
	 * rewardType and label text, then closes the popup.
	 */
	class AddPopWindow extends PopupWindow {
		Context context = null;
		ArrayList<?> list = null;
		private View conentView;

		PopWindowAdapter adapter;
		ListView listView;

		

		public AddPopWindow(final Context context, ArrayList<?> list) {
			super(context);

			this.context = context;
			this.list = list;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.popwindow, null);
			adapter = new PopWindowAdapter(context, list);
			listView = (ListView) conentView.findViewById(R.id.listView);

			listView.setAdapter(adapter);
			// 设置弹出窗体的View
			this.setContentView(conentView);
			// 设置弹出窗体的宽
			this.setWidth(600);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// Together with setFocusable, lets the popup take touches, including those outside its
			// bounds.
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();
			// 实例化一个ColorDrawable颜色为半透明

			ColorDrawable dw = new ColorDrawable(0x80000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// Clicks are read through the outer typeList, not the list passed in, so the two must
			// be the same list, as onClickReward ensures.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any exception while reading the row is swallowed, and the popup closes
					// either way.
					try {
						rewardType = typeList.get(position).getType();
						tv_overtime_reward.setText(typeList.get(position)
								.getDesciption());
					} catch (Exception e) {
					}

					AddPopWindow.this.dismiss();
				}
			});
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		/**
		 * 显示popupWindow
		 */
		public void showPopupWindow(View parent) {
			// Toggles: when hidden it shows below the anchor with no offset, otherwise it
			// dismisses.
			if (!this.isShowing()) {
				showAsDropDown(parent, 0, 0);
			} else {
				this.dismiss();
			}
		}
	}

}
