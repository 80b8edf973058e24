/*
 * Lists notices for the signed-in user, lets them filter by date range and title, and opens a
 * chosen notice. onStart loads the unfiltered list. The search icon shows or hides the query
 * panel, and the panel's start and end fields open a three-wheel year-month-day dialog that writes
 * the picked date as text. Pressing query builds a filtered URL from the encoded fields and reuses
 * sendReqNoticeList, which replaces noticeList and the adapter together. onItemClick looks up the
 * notice id by position in noticeList and starts WebActivity with it.
 */
package com.dorredor.moa.company;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.company.adapter.NoticeListAdapter;
import com.dorredor.moa.company.beans.NoticeItem;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.notice_list)
public class NoticeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.et_report_title)
	private EditText etStartDate;
	@ViewInject(R.id.et_report_zongjie)
	private EditText etEndDate;
	@ViewInject(R.id.et_report_search_title)
	private EditText etSearchTitle;
	@ViewInject(R.id.query)
	private Button btnSubmit;
	@ViewInject(R.id.ll_query)
	private LinearLayout llQuery;
	@ViewInject(R.id.noticeList)
	private ListView noticeListView;

	ImageView btnRight;
	ArrayList<NoticeItem> noticeList;

	/**
	 * Intent extra key under which onItemClick passes the notice id to WebActivity.
	 */
	public static final String TRANS_FLAG = "NOTICE_ID";
	/**
	 * Values for the date wheels, filled once in onCreate and shared by both date dialogs. Each
	 * array is ascending, which the binary search in setWheelInit needs.
	 */
	Integer[] arrYear;
	Integer[] arrMonth;
	Integer[] arrDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		setFragTitle("通知公告", "返回", "");
		noticeListView.setOnItemClickListener(this);
		btnSubmit.setOnClickListener(this);

		// 日期选择轮的年、月、日取值
		arrYear = new Integer[30];
		// Index i holds the base year plus i, giving 30 consecutive years; months hold 1 to 12 and
		// days 1 to 31, each also index plus one.
		for (int i = 0; i < arrYear.length; i++) {
			arrYear[i] = (i + 2014);
		}
		arrMonth = new Integer[12];
		for (int i = 0; i < 12; i++) {
			arrMonth[i] = (i + 1);
		}
		arrDay = new Integer[31];
		for (int i = 0; i < 31; i++) {
			arrDay[i] = (i + 1);
		}

		// 查询按钮中设置
		btnRight = (ImageView) findViewById(R.id.rightImage);
		btnRight.setBackgroundDrawable(null);
		btnRight.setImageResource(R.drawable.search);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		// 获取手机时间
		long time = System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		// The first load sends a millisecond time; the search in onClick a formatted one.
		String url = CommonData.SERVER_MYWORK_PREFIX_URL
				+ "getNoticeList.action?id=" + CommonData.userId + "&startDate="
				+ "&endDate=" + "&time=" + time;
		XJLogUtils.logd("url=" + url);
		sendReqNoticeList(http, url);
	}

	private void sendReqNoticeList(HttpUtils http, String url) {
		// The progress dialog is closed on both success and failure; an empty or "errorcode" reply
		// closes it and leaves the previous list on screen.
		startProgressDialog();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();

				if (!TextUtils.isEmpty(responseInfo.result)) {
					String ret = AnalysisUtils.removeJsonP(responseInfo.result);
					ret = AnalysisUtils.analysis(ret);
					if (!ret.contains("errorcode")) {
						try {
							ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
							JSONArray jArr = new JSONArray(ret);
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jobjC = jArr.getJSONObject(i);

								String creator = "";
								if (jobjC.has("noticeCreator")) {
									creator = jobjC.getString("noticeCreator");
								}

								String strSyn = "";
								if (jobjC.has("synchronization")) {
									strSyn = jobjC.getString("synchronization");
								}

								// The three noticeId, noticeTitle and noticeTime keys are
								// required. A missing one throws into the catch below, which shows
								// the failure toast and leaves the earlier list and adapter in
								// place.
								NoticeItem item = new NoticeItem(jobjC
										.getString("noticeId"), jobjC
										.getString("noticeTitle"), jobjC
										.getString("noticeTime"), creator, strSyn);

								items.add(item);
							}

							// Swapped in only once every item is read, so the shown list and
							// noticeList stay one list.
							noticeList = items;
							NoticeListAdapter adapter = new NoticeListAdapter(
									NoticeListActivity.this, noticeList);
							noticeListView.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtils.getIns().showToast(
									getResources().getString(R.string.get_info_fail),
									NoticeListActivity.this);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast(
						getResources().getString(R.string.get_info_fail),
						NoticeListActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightImage:
			// 搜索框的隐藏事件
			if (llQuery.getVisibility() == View.GONE) {
				llQuery.setVisibility(View.VISIBLE);
			} else if (llQuery.getVisibility() == View.VISIBLE) {
				llQuery.setVisibility(View.GONE);
			}
			break;

		case R.id.query:
			// Both dates are filled by selYMD as text like "2015-3-7".
			String startDate = etStartDate.getText().toString();
			String endDate = etEndDate.getText().toString();
			String title = etSearchTitle.getText().toString();

			// Unlike the first load, the time parameter here is a formatted string from DateUtils,
			// URL-encoded like the other values.
			String time = DateUtils.getIns().getStrDateTime();

			HttpUtils http = new HttpUtils();
			// Every filter value passes through urlEncodeMsg, and empty fields are sent as empty
			// parameters. For example, no dates and the title "x" give
			// startDate=&endDate=&title=x.
			String url = CommonData.SERVER_MYWORK_PREFIX_URL
					+ "getNoticeList.action?id=" + CommonData.userId
					+ "&startDate="
					+ AndroidUtils.getIns().urlEncodeMsg(startDate)
					+ "&endDate="
					+ AndroidUtils.getIns().urlEncodeMsg(endDate) + "&title="
					+ AndroidUtils.getIns().urlEncodeMsg(title) + "&time="
					+ AndroidUtils.getIns().urlEncodeMsg(time);
			XJLogUtils.logd("url=" + url);
			sendReqNoticeList(http, url);

			break;
		}
	}

	/**
	 * Returns the index of current in values. The month and day arrays hold every possible
	 * calendar value, so the search always finds it; for March, Calendar.MONTH is 2, plus one is
	 * 3, which sits at index 2.
	 */
	private int setWheelInit(Integer[] values, int current) {
		return Arrays.binarySearch(values, current);
	}

	@OnClick(R.id.et_report_title)
	public void onClickBegin(View v) {
		selYMD("请选择开始时间", etStartDate);
	}

	@OnClick(R.id.et_report_zongjie)
	public void onClickEnd(View v) {
		selYMD("请选择结束时间", etEndDate);
	}

	/**
	 * Shows a dialog with three wheels backed by arrYear, arrMonth and arrDay. The confirm button
	 * writes "year-month-day" into et without zero padding; for example, wheel indexes 1, 2 and 6
	 * give the base year plus one, then "-3-7". Cancel only dismisses, leaving et unchanged.
	 */
	private void selYMD(String msg, final EditText et) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.y_m_d, null);
		final WheelView wheelY = (WheelView) view.findViewById(R.id.sel_y);
		final WheelView wheelM = (WheelView) view.findViewById(R.id.sel_m);
		final WheelView wheelD = (WheelView) view.findViewById(R.id.sel_d);

		ArrayWheelAdapter<Integer> yearAdapter = new ArrayWheelAdapter<Integer>(
				this, arrYear);
		wheelY.setViewAdapter(yearAdapter);

		ArrayWheelAdapter<Integer> monthAdapter = new ArrayWheelAdapter<Integer>(
				this, arrMonth);
		wheelM.setViewAdapter(monthAdapter);

		ArrayWheelAdapter<Integer> dayAdapter = new ArrayWheelAdapter<Integer>(
				this, arrDay);
		wheelD.setViewAdapter(dayAdapter);

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, while Calendar.DATE counts from 1. Only the
		// month and day wheels start at today; the year wheel is not positioned here.
		wheelM.setCurrentItem(setWheelInit(arrMonth,
				(calendar.get(Calendar.MONTH) + 1)));
		wheelD.setCurrentItem(setWheelInit(arrDay,
				(calendar.get(Calendar.DATE))));

		ad.setView(view);
		ad.setTitle(msg);
		ad.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheel indexes read back into the same arrays the adapters were built on, so
				// each index maps to the value shown.
				String str = arrYear[wheelY.getCurrentItem()] + "-"
						+ arrMonth[wheelM.getCurrentItem()] + "-"
						+ arrDay[wheelD.getCurrentItem()];
				et.setText(str);
				XJLogUtils.logE("==" + str);
			}
		});
		ad.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position lines up with noticeList because the adapter was built on this same list
		// object.
		String noticeId = noticeList.get(position).getId();
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(TRANS_FLAG, noticeId);
		// Alongside the id, WebActivity receives FLAG_NOTICE under its FLAG key.
		intent.putExtra(WebActivity.FLAG, WebActivity.FLAG_NOTICE);
		startActivity(intent);
	}

}
