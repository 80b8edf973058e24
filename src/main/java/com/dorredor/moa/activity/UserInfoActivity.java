/*
 * Fetches the current user's profile with an HTTP GET keyed by CommonData.userId and shows it in
 * five value labels. onCreate injects the views and starts the request while a progress dialog is
 * shown. The response text is unwrapped from JSONP, passed through AnalysisUtils.analysis, then
 * parsed as JSON. onResume reapplies the skin, so the screen picks up a skin change made elsewhere
 * when it comes back to the front.
 */
package com.dorredor.moa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.user_info)
public class UserInfoActivity extends BaseActivity {

	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.company)
	public TextView tvcompany;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.role)
	public TextView tvrole;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.name)
	public TextView tvname;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.staffNo)
	public TextView tvstaffNo;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.certId)
	public TextView tvcertId;

	/**
	 * These labels receive the server values; the header labels above keep their layout text.
	 */
	@ChangeSkin(name = " ")
	@ViewInject(R.id.staffNoValue)
	public TextView tvStaffNo;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.nameValue)
	public TextView tvName;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.companyValue)
	public TextView tvCompany;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.roleValue)
	public TextView tvPos;
	@ChangeSkin(name = " ")
	@ViewInject(R.id.certIdValue)
	public TextView tvCertId;

	EditText originPwd, newPwd, confirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewUtils.inject(this);
		init();
		setFragTitle(R.string.user_info_title,
				0, 0);
		initData();
	}

	// 当前Activity动态换肤需要 -----------------------Start----------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh config and utils pair is created on every resume instead of being kept in a
		// field.
		ChangeSkinConfig skinConf = new ChangeSkinConfig();
		skinConf.init(this);
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(getApplicationContext(), getApplicationContext());
	}

	// 当前Activity动态换肤需要 -----------------------END----------------------------

	private void initData() {
		startProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		// userId is concatenated into the query without encoding.
		final String url = CommonData.SERVER_USER_PREFIX_URL + "getUserInfo.action?id=" + CommonData.userId;
		XJLogUtils.logd("url=" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The progress dialog is dismissed first on both the failure and the success path,
				// so it never stays up after the response.
				dismissProgress();
				AndroidUtils.getIns().showToast(getResources().getString(R.string.get_info_fail), UserInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				String result = responseInfo.result;
				// The JSONP wrapper is removed before analysis runs, and only the result of
				// analysis is parsed.
				result = AnalysisUtils.removeJsonP(result);
				result = AnalysisUtils.analysis(result);

				// An empty result or one without the text staffNo returns quietly, leaving the
				// labels unchanged and showing no toast.
				if (TextUtils.isEmpty(result) || !result.contains("staffNo")) {
					return;
				}
				try {
					// getString throws JSONException for a missing key, so labels set before the
					// failing key keep their new text and the later ones stay unchanged. The
					// department value goes into the certId label.
					JSONObject jobj = new JSONObject(result);
					tvStaffNo.setText(jobj.getString("staffNo"));
					tvName.setText(jobj.getString("name"));
					tvCompany.setText(jobj.getString("companyName"));
					tvPos.setText(jobj.getString("pos"));
					tvCertId.setText(jobj.getString("department"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

}
