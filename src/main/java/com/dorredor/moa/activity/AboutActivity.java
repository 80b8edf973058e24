/*
 * Shows an about screen with the app version and, when a company id is known, the company's name,
 * phone and address. onCreate binds the views, shows the version read from the package, and then
 * initData sends a POST to about.action whose callback fills three text views. The skin is set up
 * and applied again on every onResume.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

@ContentView(R.layout.about)
public class AboutActivity extends BaseActivity {
	@ChangeSkin(name = " ")
	@ViewInject(R.id.about_title_ch)
	
	public TextView tvAppNameCh;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.app_ver)
	
	public TextView tvVersion;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.company_name)
	public TextView company_name;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.company_phone)
	public TextView company_phone;

	@ChangeSkin(name = " ")
	@ViewInject(R.id.company_addr)
	public TextView company_addr;

	
	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.llPanel)
	public LinearLayout llPanel;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before the layout is set. Here the layout is set inside
		// ViewUtils.inject, which reads @ContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Binds the @ViewInject fields. This must come before anything that reads tvVersion or the
		// company views.
		ViewUtils.inject(this);
		init();
		setFragTitle("关于", "返回", "");
		try {
			// The version is also stored in the shared CommonData.appVer. If the lookup throws,
			// the label keeps its layout text and the request below still runs.
			CommonData.appVer = AndroidUtils.getIns().getVersionName(context);
			tvVersion.setText("版本：" + CommonData.appVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initData();
	}

	private void initData() {
		// A null or empty company id skips the request, so the company views keep their layout
		// text.
		if (!TextUtils.isEmpty(CommonData.companyId)) {
			HttpUtils httpUtils = new HttpUtils();
			String url = CommonData.SERVER_MYWORK_PREFIX_URL
					+ "about.action";
			RequestParams params = new RequestParams();
			// The id goes in the query string even though the method is POST.
			params.addQueryStringParameter("companyId", CommonData.companyId);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String s) {
							Toast.makeText(AboutActivity.this, "获取信息失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String s = responseInfo.result;
							// The raw body goes through removeJsonP and then analysis, and the
							// result must be JSON text for the parse below.
							s = AnalysisUtils.removeJsonP(s);
							s = AnalysisUtils.analysis(s);

							try {
								// This only checks for the substring "company". A missing key
								// throws at its getString, so fields set before it stay filled.
								// For example, with no companyPhone the name is shown but the
								// phone and address are left as they were.
								if (s.contains("company")) {
									JSONObject jobj = new JSONObject(s);
									company_name.setText("公司名称: "
											+ jobj.getString("companyName"));
									company_phone.setText("公司电话: "
											+ jobj.getString("companyPhone"));
									company_addr.setText("公司地址: "
											+ jobj.getString("companyAddress"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new config and utils are built on every resume, so the skin is applied again each time
		// the screen returns.
		ChangeSkinConfig skinConf = new ChangeSkinConfig();
		skinConf.init(this);

		/* change the skin */
		ChangeSkinUtils skinUtils = new ChangeSkinUtils();
		skinUtils.changSkin(this, this);
	}
}
