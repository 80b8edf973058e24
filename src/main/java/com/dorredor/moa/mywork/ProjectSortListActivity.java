/*
 * Lets the user pick the project an expense belongs to and returns that project to the calling
 * screen. onCreate wires up the list and the filter box, then fetches projects from the server
 * when a connection exists, or reads the cached ones from the local database when it does not.
 * Both paths set proList and call filter, which rebuilds showList and the adapter from the typed
 * text, and each edit reruns filter. A failed request or an unparsable reply falls back to the
 * cache. A tap returns the matching showList entry as the id and name extras with RESULT_OK.
 */
package com.dorredor.moa.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.CommonItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.NetUtils;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择费用归属项目
 * 联网时从 carManage/getProList.action 取项目并缓存，断网时用缓存的项目；按输入的文字过滤，选中后以
 * id 和 name 返回。
 */
@ContentView(R.layout.activity_export_sortlistview)
public class ProjectSortListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

	@ViewInject(R.id.filter_edit)
	EditText etFilter;
	@ViewInject(R.id.listView)
	ListView listView;

	/** 全部项目 */
	List<CommonItem> proList = new ArrayList<CommonItem>();
	/** 过滤后显示的项目 */
	List<CommonItem> showList = new ArrayList<CommonItem>();
	DBDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		init();
		setFragTitle("选择项目", "返回", "");
		// dao must exist before getProList or loadCache runs, because both read or write the cache
		// through it.
		dao = new DBDao(getApplicationContext());
		listView.setOnItemClickListener(this);
		etFilter.addTextChangedListener(this);
		// The choice is made once per launch: online, the server list replaces the cache; offline,
		// the cached rows are shown as they are.
		if (NetUtils.isNetworkConnected(getApplicationContext())) {
			getProList();
		} else {
			loadCache();
		}
	}

	/**
	 * 获取项目列表
	 */
	private void getProList() {
		if (TextUtils.isEmpty(CommonData.userId)) {
			AndroidUtils.getIns().showToast("您要先登录,才能获取项目内容", this);
		}
		startProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		// matching is sent empty, and narrowing by the typed text is done locally in filter.
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "getProList.action" + "?id=" + CommonData.userId + "&matching=";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					// The body is unwrapped by removeJsonP and analysis before JSON parsing.
					// proList is then read as a string and parsed again, so it works whether it
					// arrives as an array or as a string holding one.
					String ret = AnalysisUtils.removeJsonP(responseInfo.result);
					ret = AnalysisUtils.analysis(ret);
					XJLogUtils.logE("pro list=" + ret);
					try {
						JSONObject jobj = new JSONObject(ret);
						JSONArray arr = new JSONArray(jobj.getString("proList"));
						List<CommonItem> list = new ArrayList<CommonItem>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Each project is tagged PRO_TYPE, which is the key loadCache later
							// queries by, and carries the current companyId.
							list.add(new CommonItem(obj.getString("proId"), obj.getString("proName"), CommonItem.PRO_TYPE,
									CommonData.companyId));
						}
						// 服务端的项目替换缓存
						dao.deleteWhere(CommonItem.class, "type", CommonItem.PRO_TYPE);
						// The old project rows are already deleted by this point, so an empty
						// reply also empties the cache, and a later offline visit shows no
						// projects.
						if (list.size() > 0) {
							dao.insertList(list);
						} else {
							AndroidUtils.getIns().showToast("没有匹配的项目", ProjectSortListActivity.this);
						}
						proList = list;
						filter();
					} catch (JSONException e) {
						e.printStackTrace();
						// JSON errors can only come from the parsing above, which runs before the
						// delete, so the cache is still intact here and is shown instead.
						loadCache();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgress();
				AndroidUtils.getIns().showToast("获取项目失败,请稍后再试.", ProjectSortListActivity.this);
				loadCache();
			}
		});
	}

	/**
	 * 缓存的项目
	 */
	private void loadCache() {
		// A null from selectWhere is replaced with an empty list so that filter can iterate
		// without a check.
		proList = dao.selectWhere(CommonItem.class, "type", CommonItem.PRO_TYPE);
		if (proList == null) {
			proList = new ArrayList<CommonItem>();
		}
		filter();
	}

	/**
	 * 按输入的文字过滤项目
	 */
	private void filter() {
		// Both the key and the names are lower-cased, so matching ignores case. For example, the
		// key "road" keeps "Ring Road", and an empty key keeps every item that has a name.
		String key = etFilter.getText().toString().trim().toLowerCase();
		showList = new ArrayList<CommonItem>();
		List<String> names = new ArrayList<String>();
		for (CommonItem item : proList) {
			// Items whose name is null are never shown.
			if (item.getName() != null && item.getName().toLowerCase().contains(key)) {
				// showList and names grow in step, so row i of the list is showList.get(i) in
				// onItemClick.
				showList.add(item);
				names.add(item.getName());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.sortview_item, R.id.title, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes showList directly because the adapter was built from names in the same
		// order.
		CommonItem item = showList.get(position);
		Intent data = new Intent();
		data.putExtra("id", item.getId());
		data.putExtra("name", item.getName());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit reruns the whole filter over proList, while the other two watcher callbacks
		// do nothing.
		filter();
	}
}
