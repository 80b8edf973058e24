/*
 * Shows one workflow form. onCreate takes the flow id and kind from the intent and sends a GET
 * through HttpActivity. onSucc parses the JSON reply into the text fields and a list of approval
 * rows, and onFail shows a toast.
 */
package com.dorredor.moa.mywork;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.beans.ApproveItem;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.flow_detail)
public class FlowDetailActivity extends HttpActivity {

	/**
	 * Intent extra keys that the caller must set; a missing extra is concatenated into the URL as
	 * the text "null".
	 */
	public static final String FLOW_ID = "FLOW_ID";
	public static final String FLOW_KIND = "FLOW_KIND";

	@ViewInject(R.id.tv_time_begin)
	TextView tvTimeBegin;

	@ViewInject(R.id.tv_time_end)
	TextView tvTimeEnd;

	@ViewInject(R.id.tv_reason)
	TextView tvReason;

	@ViewInject(R.id.tv_hr)
	TextView tvHr;

	@ViewInject(R.id.tv_manager)
	TextView tvManager;

	@ViewInject(R.id.tv_president)
	TextView tvPresident;

	@ViewInject(R.id.holiday_begin)
	EditText etBegin;

	@ViewInject(R.id.holiday_end)
	EditText etEnd;

	@ViewInject(R.id.holiday_reason)
	EditText etReason;

	@ViewInject(R.id.holiday_hr)
	EditText etHr;

	@ViewInject(R.id.holiday_manager)
	EditText etManager;

	@ViewInject(R.id.holiday_president)
	EditText etPresident;

	/** The approvals, one row each: who and what they said. */
	@ViewInject(R.id.approveList)
	ListView lvApprove;

	public String flowId;

	public String flowKind;

	ArrayList<ApproveItem> approveList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		init();

		setFragTitle("流程表单", "返回", "");
		flowId = getIntent().getStringExtra(FLOW_ID);
		flowKind = getIntent().getStringExtra(FLOW_KIND);

		String url = CommonData.SERVER_MYWORK_PREFIX_URL + "flowList.action?id="
				+ CommonData.userId + "&flowId=" + flowId + "&flowKind="
				+ flowKind;
		sendGetMethod(url);
	}

	@Override
	public void onSucc(String msg) {
		String ret = AnalysisUtils.removeJsonP(msg);
		ret = AnalysisUtils.analysis(ret);
		dismissProgress();

		// A plain substring test: any reply containing the text "result" is parsed.
		if (ret.contains("result")) {
			try {
				// 解析 json
				JSONObject jobj = new JSONObject(ret);
				// The value is discarded, but getString throws when the key is missing, so the
				// form then stays empty.
				jobj.getString("flowKind");
				// etBegin shows the matter kind and etEnd shows the matter time; fields set before
				// a JSON error keep their text.
				etBegin.setText(jobj.getString("flowMatterKind"));
				etReason.setText(jobj.getString("flowMatterReason"));
				etEnd.setText(jobj.getString("flowMatterTime"));

				approveList = new ArrayList<ApproveItem>();

				// Each flowInfo entry gives one row "person：content"; for example,
				// {"approvePerson":"A","approveContent":"ok"} becomes "A：ok". approveList is
				// filled alongside, but only the rows reach the adapter.
				JSONArray jArr = jobj.getJSONArray("flowInfo");
				ArrayList<String> rows = new ArrayList<String>();
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jobjI = jArr.getJSONObject(i);
					approveList.add(new ApproveItem(flowId, jobj
							.getString("flowMatterKind"), "",
							"", jobjI.getString("approvePerson"), jobjI
									.getString("approveContent")));
					rows.add(jobjI.getString("approvePerson") + "：" + jobjI.getString("approveContent"));
				}
				lvApprove.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dorredor.moa.HttpActivity#onFail(java.lang.String)
	 */
	@Override
	public void onFail(String msg) {
		// The progress dialog is not dismissed on this path.
		AndroidUtils.getIns().showToast("获取信息失败", this);
	}

}
