/*
 * Loads the signed-in user's notice list from the server on each start and shows it in a list
 * view. It uses the notice_list layout, but no query panel or date dialog is wired up. onCreate
 * injects the views and sets the title and search icon. onStart calls initView, which builds a GET
 * URL with empty date filters. sendReqNoticeList then parses the JSON array into NoticeItem
 * objects and, only after every entry is read, swaps them into noticeList and a new
 * NoticeListAdapter.
 */
package com.dorredor.moa.company;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.company.adapter.NoticeListAdapter;
import com.dorredor.moa.company.beans.NoticeItem;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.notice_list)
public class StaffMienActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ImageView btnRight;

	@ViewInject(R.id.noticeList)
	private ListView noticeListView;

	ArrayList<NoticeItem> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede the layout being set, and ViewUtils.inject applies the
		// @ContentView layout and fills the injected fields, so the order of these two lines
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		setFragTitle("公司新闻", "返回", "");
		noticeListView.setOnItemClickListener(this);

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
		// initView runs on every start, so the list is fetched again each time the screen returns
		// to view.
		initView();
	}

	private void initView() {
		// 获取手机时间
		long time = System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		// Date filters are sent empty, and time is the current time in milliseconds.
		String url = CommonData.SERVER_MYWORK_PREFIX_URL
				+ "getNoticeList.action?id=" + CommonData.userId + "&startDate="
				+ "&endDate=" + "&time=" + time;
		XJLogUtils.logd("url=" + url);
		sendReqNoticeList(http, url);
	}

	private void sendReqNoticeList(HttpUtils http, String url) {
		// The dialog is closed in both callbacks, including when the reply is empty or is skipped
		// because it contains "errorcode".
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
					// The raw body is passed through removeJsonP and then analysis before the
					// "errorcode" check and the JSON parse.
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

								// A missing noticeId, noticeTitle or noticeTime makes getString
								// throw. The catch then shows the failure toast, and the earlier
								// list stays on screen.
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
									StaffMienActivity.this, noticeList);
							noticeListView.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtils.getIns().showToast(
									getResources().getString(R.string.get_info_fail),
									StaffMienActivity.this);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast(
						getResources().getString(R.string.get_info_fail),
						StaffMienActivity.this);
			}
		});
	}

	/**
	 * Returns the index of current in the ascending values array through a binary search.
	 */
	private int setWheelInit(Integer[] values, int current) {
		return Arrays.binarySearch(values, current);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes noticeList, the same list object the adapter was built on.
		noticeList.get(position).getId();
	}

}
