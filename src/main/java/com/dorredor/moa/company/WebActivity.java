/*
 * Hosts one WebView that shows a single server page, picked by a string flag in the launching
 * Intent. onCreate sets up the view and its clients, then maps the flag to a title and a URL. Most
 * URLs join CommonData.SERVER_WECHAT, a state value and the staff query tail from toUrlString.
 * Page loads show and dismiss a progress dialog, and file inputs in the page open a system picker
 * whose result comes back through onActivityResult to whichever upload callback is pending.
 * Downloads go to another app, and a separate path renders a notice from an HTTP reply into a
 * bundled HTML template.
 */
package com.dorredor.moa.company;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attaches the layout through the annotation and ViewUtils.inject. Each launch shows exactly one
 * page, chosen by the FLAG extra; the Back key walks that page's history before it closes the
 * activity.
 */
@ContentView(R.layout.web_layout)
public class WebActivity extends HttpActivity {
	/**
	 * Application context, used for the toast shown when a visit link is missing.
	 */
	Context context;
	/**
	 * Destroyed and set to null in onDestroy, so it holds no view from then on.
	 */
	WebView web;
	private ProgressBar pb;
	/**
	 * Intent extra key whose value selects the switch case in onCreate. A String switch compares
	 * case-sensitively, so a value must match a case label exactly.
	 */
	public static final String FLAG = "FLAG_WEB";

	/**
	 * Flag values sent under FLAG. Each handled flag sets a page title and a URL; a flag with no
	 * case in onCreate leaves the URL empty.
	 */
	public static final String FLAG_CRM_Customer_add = "FLAG_CRM_Customer_add";
	public static final String FLAG_CRM_Linkman_add = "FLAG_CRM_Linkman_add";
	public static final String FLAG_MyTask_1 = "FLAG_MyTask_1"; // 我的任务 ： 我的申请
	public static final String FLAG_MyTask_2 = "FLAG_MyTask_2"; // 我的任务 ： 办结任务
	public static final String FLAG_Approval_1 = "FLAG_Approval_1"; // 我的审批： 普通审批
	public static final String FLAG_Approval_2 = "FLAG_Approval_2"; // 我的审批 ： 普通申请
	public static final String FLAG_Approval_3 = "FLAG_Approval_3"; // 我的审批 ： 我的审批
	public static final String FLAG_Approval_4 = "FLAG_Approval_4"; // 我的审批 ： 审批通知
	public static final String FLAG_Apply_Qingjia = "FLAG_Apply_Qingjia"; // 我的任务 ： 请假申请
	public static final String FLAG_Apply_Tiaoxiu = "FLAG_Apply_Tiaoxiu"; // 我的任务
																			// ：
																			// 调休申请
	public static final String FLAG_Apply_Jiaban = "FLAG_Apply_Jiaban"; // 我的任务 ：
																		// 加班申请
	public static final String FLAG_Apply_Chuchai = "FLAG_Apply_Chuchai"; // 我的任务
																			// ：
																			// 出差申请
	public static final String FLAG_Apply_Buka = "FLAG_Apply_Buka"; // 我的任务 ： 补卡申请

	public static final String STR_TITLE = "STR_TITLE";
	public static final String STR_CONTENT = "STR_CONTENT";
	public static final String STR_BUNDLE = "STR_BUNDLE";

	// 表头 薪酬分配
	public static final String FLAG_MyIntegral_Regime = "MyIntegral_Regime"; // 积分分配
																				// :
																				// 分配标准
	public static final String FLAG_MyIntegral_Detail = "MyIntegral_Detail"; // 我的积分
																				// :
																				// 积分明细
	public static final String FLAG_MyIntegral_Analyze = "MyIntegral_Analyze";// 我的积分
																				// :
																				// 积分分析
	public static final String FLAG_LoanApproval = "LoanApproval"; // 财务管理 ：借款审批
	public static final String FLAG_ReimbursementApproval = "ReimbursementApproval"; // 财务管理
																						// ：
																						// 报销审批
	public static final String FLAG_BudgetApproval = "BudgetApproval"; // 财务管理：
																		// 预算审批
	public static final String FLAG_MyApplyFor = "MyApplyFor"; // 我的申请
	public static final String FLAG_MyReimbursement = "MyReimbursement"; // 我的报销
	public static final String FLAG_MyLoan = "MyLoan"; // 我的借款
	public static final String FLAG_MyPay = "MyPay"; // 我的付款
	public static final String FLAG_MyBudget = "MyBudget"; // 我的预算
	public static final String FLAG_MySalary_Salary = "MySalary_Salary";
	public static final String FLAG_MySalary_Standard = "MySalary_Standard";
	public static final String FLAG_MySalary_Adjust = "MySalary_Adjust";
	public static final String FLAG_MyResume_BaseInfo = "MyResume_BaseInfo";
	public static final String FLAG_MyResume_Experience = "MyResume_Experience";
	public static final String FLAG_MyResume_Family = "MyResume_Family";
	public static final String FLAG_MyResume_Educate = "MyResume_Educate";
	public static final String FLAG_MyResume_Honor = "MyResume_Honor";
	public static final String FLAG_Schedule = "Schedule"; // 日程安排
	public static final String FLAG_CreateLog = "CreateLog"; // 创建日志
	public static final String FLAG_MyLog = "MyLog"; // 我的日志
	public static final String FLAG_MyAttendance = "MyAttendance";
	public static final String FLAG_StaffList = "StaffList";
	public static final String FLAG_Attendance = "Attendance";
	public static final String FLAG_ArticleShare = "FLAG_ArticleShare"; // 好文分享
	public static final String FLAG_ArticleShareList = "FLAG_ArticleShareList"; // 分享列表

	public static final String FLAG_CompanyNotice = "CompanyNotice"; // 企业动态-->旧版界面
																		// 通知

	public static final String FLAG_CompanyRegulations = "CompanyRegulations";// 标准规范
	public static final String FLAG_CompanyActivity = "CompanyActivity";
	public static final String FLAG_CompanyAbout = "CompanyAbout";
	public static final String FLAG_CompanyCulture = "CompanyCulture";
	public static final String FLAG_CompanyAddress = "CompanyAddress";
	public static final String FLAG_CompanyRules = "CompanyRules";
	public static final String FLAG_MeetingSystem = "MeetingSystem"; // 会议系统参数

	public static final String FLAG_MyGtasks = "MyGtasks";
	public static final String FLAG_DAIBAN = "DAIBAN";
	public static final String FLAG_MIEN = "MIEN";
	public static final String FLAG_NOTICE = "NOTICE";
	/**
	 * Differs from FLAG_NOTICE only by letter case. This one rebuilds its URL from the NOTICE_url
	 * extra, while FLAG_NOTICE uses the NOTICE_ID extra.
	 */
	public static final String FLAG_Notice = "notice";
	public static final String FLAG_HaveDoneTask = "HaveDoneTask";
	public static final String FLAG_HaventTask = "HaventTask";
	public static final String FLAG_InspirationCollect = "InspirationCollect";

	public static final String FLAG_RL_Entry = "RL_Entry";
	public static final String FLAG_RL_Dimission = "FLAG_RL_Dimission";
	public static final String FLAG_RL_Dimission_sp = "FLAG_RL_Dimission_sp";
	public static final String FLAG_RL_Hire = "RL_Hire";
	public static final String FLAG_RL_ChangeSalaryPost = "RL_ChangeSalaryPost";
	public static final String FLAG_RL_RegularWorkApply = "RL_RegularWorkApply";
	public static final String FLAG_RL_HandOver = "RL_HandOver";

	public static final String FLAG_PartyActivity = "PartyActivity";
	public static final String FLAG_InvoiceInfo = "InvoiceInfo";
	/**
	 * Takes its title and link from the extras "title" and "url" instead of fixed values.
	 */
	public static final String FLAG_WEB_VISIT = "FLAG_WEB_VISIT";
	/**
	 * The one flag whose URL starts from SERVER_XINGCHE_PREFIX_URL instead of SERVER_WECHAT.
	 */
	public static final String FLAG_XC_MAP = "FLAG_XC_MAP"; // 已上传行程的地图

	public static final String FLAG_InspirationList = "InspirationList";
	public static final String FLAG_PersonalTalent = "PersonalTalent";
	public static final String FLAG_Production_MyRizhi = "Production_MyRizhi"; // 项目日志
																				// ：
																				// 我的日志
	public static final String FLAG_Production_CreateRizhi = "Production_CreateRizhi"; // 项目日志
																						// ：
																						// 创建日志
	public static final String FLAG_Week_MyReports = "Week_MyReports";// 周报工作
	public static final String FLAG_Week_CreatReports = "Week_CreatReports";

	// CRM
	public static final String FLAG_CRM_Customer_all = "CRM_Customer_all"; // 客户管理：全部客户
	public static final String FLAG_CRM_Customer_myown = "CRM_Customer_myown"; // 客户管理：我负责的客户
	public static final String FLAG_CRM_Customer_partket = "CRM_Customer_partket"; // 客户管理：我参与的客户

	public static final String FLAG_CRM_Linkman_list = "FLAG_CRM_Linkman_list"; // 联系人管理
																				// ：我的联系人
	public static final String FLAG_CRM_Linkman_contactRecord = "FLAG_CRM_Linkman_contactRecord"; // 联系人管理
																									// ：拜访记录
	public static final String FLAG_CRM_Linkman_projectVist = "FLAG_CRM_Linkman_projectVist"; // 联系人管理
																								// ：项目拜访
	public static final String FLAG_CRM_Linkman_contact = "FLAG_CRM_Linkman_contact"; // 联系人管理
																						// ：联系人拜访

	public static final String FLAG_CRM_CHANCE_list = "FLAG_CRM_CHANCE_list";// 销售机会
																	// ：全部机会
	public static final String FLAG_CRM_CHANCE_myOwn = "FLAG_CRM_CHANCE_myOwn";// 销售机会
																		// ：我负责的
	public static final String FLAG_CRM_CHANCE_partket = "FLAG_CRM_CHANCE_partket";// 销售机会
																			// ：我参与的
	public static final String FLAG_CRM_CHANCE_add = "FLAG_CRM_CHANCE_add";// 销售机会
																	// ：机会添加

	public static final String FLAG_CRM_tradeRecord_all = "FLAG_CRM_tradeRecord_all"; // 交易记录
																						// ：
																						// 全部交易记录
	public static final String FLAG_CRM_tradeRecord_mine = "FLAG_CRM_tradeRecord_mine"; // 我负责的交易
	public static final String FLAG_CRM_tradeRecord_paymentPlan = "FLAG_CRM_tradeRecord_paymentPlan"; // 交易记录
																										// ：
																										// 收款计划
	public static final String FLAG_CRM_tradeRecord_add = "FLAG_CRM_tradeRecord_add"; // 交易记录
																						// ：
																						// 添加交易记录

	public static final String FLAG_CRM_DATAQUERY_customerquery_list = "FLAG_CRM_DATAQUERY_customerquery_list"; // 数据查询
																													// ：
																													// 客户查询
	public static final String FLAG_CRM_DATAQUERY_tradequery_list = "FLAG_CRM_DATAQUERY_tradequery_list"; // 数据查询
																											// ：
																											// 交易查询
	public static final String FLAG_CRM_DATAQUERY_contactquery_list = "FLAG_CRM_DATAQUERY_contactquery_list"; // 数据查询
																												// ：
																												// 拜访查询

	public static final String FLAG_CRM_DATAQUERY_cashcollquery_list = "FLAG_CRM_DATAQUERY_cashcollquery_list"; // 数据查询
																													// ：
																													// 回款查询
	public static final String FLAG_CRM_DATAQUERY_servicequery_list = "FLAG_CRM_DATAQUERY_servicequery_list"; // 数据查询
																												// ：
																												// 客户服务

	public static final String FLAG_CRM_GOAL_list = "FLAG_CRM_GOAL_list"; // 目标管理

	public static final String FLAG_CRM_INFO_market_list = "FLAG_CRM_INFO_market_list"; // 信息研究
																						// -
																						// 我的市场
	public static final String FLAG_CRM_INFO_infomation_list = "FLAG_CRM_INFO_infomation_list"; // 信息研究
																								// -
																								// 我的情报

	public static final String FLAG_CRM_analysis_customer_list = "FLAG_CRM_analysis_customer_list";// 统计分析
													// - 客户分析
	public static final String FLAG_CRM_analysis_chance_list = "FLAG_CRM_analysis_chance_list";// 统计分析
																						// -
																						// 机会漏斗
	public static final String FLAG_CRM_analysis_trade_list = "FLAG_CRM_analysis_trade_list";// 统计分析
																					// -
																					// 销售交易统计
	public static final String FLAG_CRM_analysis_goal_list = "FLAG_CRM_analysis_goal_list";// 统计分析
																					// -
																					// 目标与完成度统计
	public static final String FLAG_CRM_analysis_lose_list = "FLAG_CRM_analysis_lose_list";// 统计分析
																					// -
																					// 丢单金额统计

	public static final String NOTICE_url = "NOTICE_url";
	/**
	 * Set only in the notice case, from the text between &state= and CompanyId= in the notice
	 * link.
	 */
	String state;
	/**
	 * Read from the NOTICE_ID extra. The NOTICE case appends it after operId=, so an absent extra
	 * puts the text null into the URL.
	 */
	String noticeId;
	/**
	 * Flag read from the launching Intent. If the extra is absent the value is null, and the
	 * String switch in onCreate throws NullPointerException.
	 */
	private String webType;
	private static final int FCR = 1;
	/**
	 * Request code for every picker launch, both old and new style; onActivityResult ignores all
	 * other codes.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1200;
	/**
	 * Pending single-file callback from the openFileChooser overloads; set to null once a result
	 * is delivered.
	 */
	ValueCallback<Uri> mUploadMessage;
	private String mCM;
	private ValueCallback<Uri> mUM;
	/**
	 * Pending multi-file callback from onShowFileChooser. onActivityResult checks it before
	 * mUploadMessage, and it is set to null after delivery.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content view is attached, so this call
		// comes before ViewUtils.inject.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = getApplicationContext();
		ViewUtils.inject(this);
		init();

		// The lookups for pb and web need the injected layout, so they come after
		// ViewUtils.inject.
		pb = (ProgressBar) findViewById(R.id.pb);

		web = (WebView) findViewById(R.id.web);
		WebSettings setting = web.getSettings();
		// UTF-8 applies to pages that declare no encoding. The chrome, page and download handlers
		// below are all installed before the single loadUrl at the end, so they see that first
		// load.
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100. At 100 the bar is hidden, and nothing here makes it
				// visible again for later loads.
				pb.setProgress(newProgress);
				if (newProgress == 100)
					pb.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
			// These openFileChooser overloads carry no @Override; older WebView versions find and
			// call them by signature. This one-argument form limits the picker to images. The
			// other two accept any type and ignore acceptType and capture.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"),FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),FILECHOOSER_RESULTCODE);
			}

			// For Lollipop 5.0+ Devices
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning true tells WebView that the app now owns the request, so
				// filePathCallback must later get a value; onActivityResultAboveL does that.
				// fileChooserParams is never read, so the picker accepts any type even when the
				// page asks for fewer.
				mUploadCallbackAboveL = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				WebActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"),FILECHOOSER_RESULTCODE);
				return true;
			}
		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown on each page start and dismissed in onPageFinished, so the dialog pairs
				// with each load.
				WebActivity.this.startProgressDialog("正在加载。。。");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				WebActivity.this.dismissProgress();
				// tel 链接交给系统拨号并关闭页面
				try {
					if (url.contains("tel://")) {
						web.loadUrl("about:blank");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						finish();
						return;
					}
				} catch (Exception e) {
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default result lets the WebView follow every link inside itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		web.setDownloadListener(new MyWebViewDownloadListener());
		String url = "";
		noticeId = getIntent().getStringExtra("NOTICE_ID");
		webType = getIntent().getStringExtra(FLAG);
		// Each case sets the title text with a back label and builds url from SERVER_WECHAT, a
		// state value and toUrlString. Several flags share one state and differ only in an extra
		// parameter such as pid, viewType or State. The default case leaves url as set above and
		// goes straight to the load.
		switch (webType) {
		case FLAG_MyTask_1:
			setFragTitle("我的申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=12" + toUrlString();
			break;
		case FLAG_MyTask_2:
			setFragTitle("办结任务", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=14" + toUrlString();
			break;
		case FLAG_Approval_1:
			setFragTitle("普通审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=62" + toUrlString();
			break;
		case FLAG_Approval_2:
			setFragTitle("普通申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=63" + toUrlString();
			break;
		case FLAG_Approval_3:
			setFragTitle("我的审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=64" + toUrlString();
			break;
		case FLAG_Approval_4:
			setFragTitle("审批通知", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=65" + toUrlString();
			break;
		case FLAG_Apply_Qingjia:
			setFragTitle("请假申请", "返回", "");
			// The five leave-type cases all use state=501 and are told apart only by their pid
			// value.
			url = CommonData.SERVER_WECHAT + "state=501" + "&pid=1429319618149"
					+ toUrlString();
			break;
		case FLAG_Apply_Jiaban:
			setFragTitle("加班申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=501" + "&pid=1429328074865"
					+ toUrlString();
			break;
		case FLAG_Apply_Chuchai:
			setFragTitle("出差申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=501" + "&pid=1429327926102"
					+ toUrlString();
			break;
		case FLAG_Apply_Buka:
			setFragTitle("补卡申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=501" + "&pid=1429327872685"
					+ toUrlString();
			break;
		case FLAG_Apply_Tiaoxiu:
			setFragTitle("调休申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=501" + "&pid=1429327990593"
					+ toUrlString();
			break;
		case FLAG_Schedule:
			setFragTitle("日程安排", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=47" + toUrlString();
			break;
		case FLAG_CreateLog:
			setFragTitle("创建日志", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=46" + toUrlString();
			break;
		case FLAG_Week_CreatReports:
			setFragTitle("创建周报", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=105" + toUrlString();
			break;
		case FLAG_MyLog:
			setFragTitle("我的日志", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=45" + toUrlString();
			break;
		case FLAG_MyAttendance:
			setFragTitle("我的出勤", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=11" + toUrlString();
			break;
		case FLAG_StaffList:
			setFragTitle("员工名册", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=2" + toUrlString();
			break;
		case FLAG_Attendance:
			setFragTitle("出勤记录", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=10" + toUrlString();
			break;
		// Builds the same URL and title as FLAG_MyTask_1.
		case FLAG_MyApplyFor:
			setFragTitle("我的申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=12" + toUrlString();
			break;
		case FLAG_MyReimbursement:
			setFragTitle("我的报销", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=23" + toUrlString();
			break;
		case FLAG_MyLoan:
			setFragTitle("我的借款", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=20" + toUrlString();
			break;
		case FLAG_MyPay:
			setFragTitle("我的付款", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=21" + toUrlString();
			break;
		case FLAG_MyBudget:
			setFragTitle("我的预算", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=18" + toUrlString();
			break;
		case FLAG_ReimbursementApproval:
			setFragTitle("报销审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=24" + toUrlString();
			break;
		case FLAG_LoanApproval:
			setFragTitle("借款审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=22" + toUrlString();
			break;
		case FLAG_BudgetApproval:
			setFragTitle("预算审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=19" + toUrlString();
			break;
		case FLAG_MySalary_Salary:
			setFragTitle("个人工资", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=30" + toUrlString();
			break;
		case FLAG_MySalary_Standard:
			setFragTitle("工资标准", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=29" + toUrlString();
			break;
		case FLAG_MySalary_Adjust:
			setFragTitle("调整记录", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=31" + toUrlString();
			break;
		case FLAG_MyResume_BaseInfo:
			setFragTitle("基本信息", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=32" + toUrlString();
			break;
		case FLAG_MyResume_Experience:
			setFragTitle("工作经历", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=35" + toUrlString();
			break;
		case FLAG_MyResume_Family:
			setFragTitle("家庭情况", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=34" + toUrlString();
			break;
		case FLAG_MyResume_Educate:
			setFragTitle("教育培训", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=33" + toUrlString();
			break;
		case FLAG_ArticleShare:
			setFragTitle("好文分享", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=17" + toUrlString();
			break;
		case FLAG_ArticleShareList:
			setFragTitle("分享列表", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=171" + toUrlString();
			break;
		case FLAG_CompanyNotice:
			setFragTitle("公司通知", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=15" + toUrlString();
			break;
		case FLAG_MeetingSystem:
			setFragTitle("会议系统参数", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=50" + toUrlString();
			break;
		case FLAG_CompanyActivity:
			setFragTitle("公司活动", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=42" + toUrlString();
			break;
		case FLAG_CompanyRegulations:
			setFragTitle("标准规范", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=401" + toUrlString();
			break;
		case FLAG_CompanyAbout:
			setFragTitle("企业简介", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=36" + toUrlString();
			break;
		case FLAG_CompanyCulture:
			setFragTitle("企业文化", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=41" + toUrlString();
			break;
		case FLAG_CompanyAddress:
			setFragTitle("公司地址", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=39" + toUrlString();
			break;
		case FLAG_CompanyRules:
			setFragTitle("基本制度", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=40" + toUrlString();
			break;
		case FLAG_PartyActivity:
			setFragTitle("党团活动", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=43" + toUrlString();
			break;
		case FLAG_InvoiceInfo:
			setFragTitle("开票信息", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=38" + toUrlString();
			break;
		case FLAG_PersonalTalent:
			setFragTitle("个人才艺", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=44" + toUrlString();
			break;
		case FLAG_RL_Entry:
			setFragTitle("入职登记", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=821" + toUrlString();
			break;
		case FLAG_RL_Dimission:
			setFragTitle("离职申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=700" + toUrlString();
			break;
		case FLAG_RL_Dimission_sp:
			setFragTitle("离职审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=702" + toUrlString();
			break;
		case FLAG_RL_Hire:
			setFragTitle("录用审批", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=741" + toUrlString();
			break;
		case FLAG_RL_ChangeSalaryPost:
			setFragTitle("调薪调岗", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=781" + toUrlString();
			break;
		case FLAG_RL_RegularWorkApply:
			setFragTitle("转正申请", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=761" + toUrlString();
			break;
		case FLAG_RL_HandOver:
			setFragTitle("工作交接", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=801" + toUrlString();
			break;
		case FLAG_WEB_VISIT:
			// Both values come from the caller's extras; title may be null here.
			String title = getIntent().getStringExtra("title");
			setFragTitle(title, "返回", "");
			url = getIntent().getStringExtra("url");
			// The url must contain login, #wechat_redirect, a question mark and CompanyId, or
			// substring or result[1] throws. Example: .../login?a=1&CompanyId=5#wechat_redirect is
			// first cut to ?a=1&CompanyId=5, then to a=1&CompanyId=5. It is split into a=1& and
			// =5, rejoined as a=1&&CompanyId=5, and then the staff parameters and the server
			// prefix are added.
			if (!TextUtils.isEmpty(url)) {
				url = url.substring(
						url.indexOf("login") + "login".length(),
						url.indexOf("#wechat_redirect"));
				url = url.substring(url.indexOf("?") + "?".length(),
						url.length());
				String[] result = url.split("CompanyId");
				url = result[0] + "&CompanyId" + result[1] + toUrlString();
				url = CommonData.SERVER_WECHAT + url;
			} else {
				url = "";
				// With no link, a toast is shown and finish is called. The loadUrl at the end of
				// onCreate still runs before the activity goes away.
				AndroidUtils.getIns().showToast("正在建设中...", context);
				finish();

			}
			break;
		case FLAG_InspirationList:
			setFragTitle("灵感列表", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=48" + toUrlString();
			break;
		case FLAG_MyGtasks:
			setFragTitle("待办任务", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=13" + toUrlString();
			break;
		// Same URL as FLAG_MyTask_2; FLAG_HaventTask below shares FLAG_MyGtasks's URL in the same
		// way.
		case FLAG_HaveDoneTask:
			setFragTitle("办结任务", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=14" + toUrlString();
			break;
		case FLAG_HaventTask:
			setFragTitle("待办任务", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=13" + toUrlString();
			break;

		case FLAG_InspirationCollect:
			setFragTitle("灵感采集", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=481" + toUrlString();
			break;
		case FLAG_Production_MyRizhi:
			setFragTitle("我的项目日志", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=86" + toUrlString();
			break;
		case FLAG_Production_CreateRizhi:
			setFragTitle("创建项目日志", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=87" + toUrlString();
			break;
		case FLAG_Week_MyReports:
			setFragTitle("我的周报", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=104" + toUrlString();
			break;
		// The three customer views share state=1001 and differ only in viewType: all, myOwn or
		// myPartake.
		case FLAG_CRM_Customer_all:
			setFragTitle("客户管理-全部客户", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1001" + "&viewType=all"
					+ toUrlString();
			break;
		case FLAG_CRM_Customer_myown:
			setFragTitle("客户管理-我负责的客户", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1001" + "&viewType=myOwn"
					+ toUrlString();
			break;
		case FLAG_CRM_Customer_partket:
			setFragTitle("客户管理-我参与的客户", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1001" + "&viewType=myPartake"
					+ toUrlString();
			break;
		case FLAG_CRM_Customer_add:
			setFragTitle("客户管理：客户添加", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1000" + toUrlString();
			break;
		case FLAG_CRM_Linkman_add:
			setFragTitle("联系人管理-联系人添加", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1010" + toUrlString();
			break;

		case FLAG_CRM_Linkman_contactRecord:
			setFragTitle("联系人管理-拜访记录", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1012" + toUrlString();
			break;
		case FLAG_CRM_Linkman_projectVist:
			setFragTitle("联系人管理-项目拜访", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1014" + toUrlString();
			break;
		case FLAG_CRM_Linkman_contact:
			setFragTitle("联系人管理-联系人拜访", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1013" + "&selectType=1"
					+ toUrlString();
			break;
		case FLAG_CRM_Linkman_list:
			setFragTitle("联系人管理-我的联系人", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1011" + toUrlString();
			break;

		// Sales-chance lists share state=1021 and pass State as all, mytake or mine. Adding a
		// chance uses 1020 with type=add.
		case FLAG_CRM_CHANCE_list:
			setFragTitle("销售机会-销售机会", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1021" + "&State=all"
					+ toUrlString();
			break;
		case FLAG_CRM_CHANCE_partket:
			setFragTitle("销售机会-我参与的", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1021" + "&State=mytake"
					+ toUrlString();
			break;
		case FLAG_CRM_CHANCE_myOwn:
			setFragTitle("销售机会-我负责的", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1021" + "&State=mine"
					+ toUrlString();
			break;
		case FLAG_CRM_CHANCE_add:
			setFragTitle("销售机会-机会添加", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1020" + "&type=add"
					+ toUrlString();
			break;

		// Trade lists follow the same pattern with state=1031. Adding a trade uses 1030 with
		// type=add.
		case FLAG_CRM_tradeRecord_all:
			setFragTitle("交易记录-全部交易记录", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1031" + "&State=all"
					+ toUrlString();
			break;
		case FLAG_CRM_tradeRecord_mine:
			setFragTitle("交易记录-我负责的交易", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1031" + "&State=mine"
					+ toUrlString();
			break;
		case FLAG_CRM_tradeRecord_add:
			setFragTitle("交易记录-添加交易记录", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1030" + "&type=add"
					+ toUrlString();
			break;

		case FLAG_CRM_DATAQUERY_customerquery_list:
			setFragTitle("数据查询-客户查询", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1050" + toUrlString();
			break;
		case FLAG_CRM_DATAQUERY_tradequery_list:
			setFragTitle("数据查询-交易查询", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1051" + toUrlString();
			break;
		case FLAG_CRM_DATAQUERY_contactquery_list:
			setFragTitle("数据查询-拜访查询", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1052" + toUrlString();
			break;
		case FLAG_CRM_DATAQUERY_servicequery_list:
			setFragTitle("数据查询-客户服务", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1053" + toUrlString();
			break;
		case FLAG_CRM_DATAQUERY_cashcollquery_list:
			setFragTitle("数据查询-回款查询", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1054" + toUrlString();
			break;

		case FLAG_CRM_analysis_customer_list:
			setFragTitle("统计分析-客户分析", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1040" + toUrlString();
			break;
		case FLAG_CRM_analysis_chance_list:
			setFragTitle("统计分析-机会漏斗", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1041" + toUrlString();
			break;
		case FLAG_CRM_analysis_trade_list:
			setFragTitle("统计分析-销售交易统计", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1042" + toUrlString();
			break;
		case FLAG_CRM_analysis_goal_list:
			setFragTitle("统计分析-目标与完成度统计", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1043" + toUrlString();
			break;
		case FLAG_CRM_analysis_lose_list:
			setFragTitle("统计分析-丢单金额统计", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=1044" + toUrlString();
			break;

		case FLAG_NOTICE:
			setFragTitle("通知公告", "返回", "");
			url = CommonData.SERVER_WECHAT + "state=15&operId=" + noticeId + toUrlString();
			break;

		case FLAG_Notice:
			setFragTitle("通知消息", "返回", "");
			// 从通知链接中取出 operId 与 state 重新拼接地址
			url = getIntent().getStringExtra(NOTICE_url);
			// The link must contain operId=, &response_type, &state= and CompanyId=, and a missing
			// NOTICE_url extra makes this line throw. Example:
			// ...operId=77&response_type=code&state=15&CompanyId=3 gives operId 77 and state 15&,
			// because state runs right up to CompanyId=. An empty operId drops the operId
			// parameter from the rebuilt URL.
			String operId = url.substring(url.indexOf("operId=")
					+ "operId=".length(), url.indexOf("&response_type"));
			state = url.substring(url.indexOf("&state=")
					+ "&state=".length(), url.indexOf("CompanyId="));
			if (!TextUtils.isEmpty(operId)) {
				url = CommonData.SERVER_WECHAT + "state=" + state + "&operId="
						+ operId + toUrlString();
			} else {
				url = CommonData.SERVER_WECHAT + "state=" + state
						+ toUrlString();
			}
			break;

		case FLAG_XC_MAP:
			setFragTitle("行车轨迹", "返回", "");
			// xc_id is read from the extras bundle, so a launch with no extras at all throws here.
			url = CommonData.SERVER_XINGCHE_PREFIX_URL + "showMap.action?xc_id="
					+ getIntent().getExtras().getString("xc_id");
			break;
		default:
			break;
		}
		// Logs the final URL at error level just before loading it.
		XJLogUtils.logE("--------url-------->>" + url);
		web.loadUrl(url);

	}

	/**
	 * Removes child views and destroys the WebView to free its resources once the activity is
	 * gone. The field is set to null afterwards, so it no longer points at the destroyed view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		web.removeAllViews();
		web.destroy();
		web = null;
	}

	/**
	 * Query tail added to every SERVER_WECHAT URL: an empty wechat value, staff, department, roles
	 * and company name from CommonData, and fromWhere=phone. Each value is concatenated as it
	 * stands. The leading & means the caller's text must already end in a parameter, as every
	 * state=... prefix does.
	 */
	private String toUrlString() {
		return "&wechat=&staffId=" + CommonData.staffId + "&departmentId="
				+ CommonData.departmentId + "&roles=" + CommonData.roles
				+ "&companyName=" + CommonData.companyName + "&fromWhere=phone";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the picker request code is handled here. A cancel or a missing intent still
		// delivers null, which completes the page's pending request. The Lollipop callback takes
		// priority and gets its own handling so that it can accept several selections.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			super.onActivityResult(requestCode, resultCode, intent);
			if (requestCode == FILECHOOSER_RESULTCODE) {
				Uri result = null;
				// When neither callback is pending, for instance because an earlier result already
				// cleared them, there is nothing to deliver.
				if (null == mUploadMessage && null == mUploadCallbackAboveL) {
					return;
				}
				if (intent == null || resultCode != Activity.RESULT_OK) {
					result = null;
				} else {
					result = intent.getData();
				}
				if (mUploadCallbackAboveL != null) {
					onActivityResultAboveL(requestCode, resultCode, intent);
				} else if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
		}
	}

	/**
	 * Builds the URI array for the onShowFileChooser callback. A multi-select result fills one
	 * entry per ClipData item, and a single result from getDataString becomes a one-element array;
	 * a cancel or absent data sends null. When both are present, the data-string array replaces
	 * the clip list. Example: two picked files with no data string give an array of length 2.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent data) {
		// Repeats the request-code check so the method stands alone; onActivityResult already
		// ensures both conditions before calling it.
		if (requestCode != FILECHOOSER_RESULTCODE
				|| mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;

		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		// Clearing the field after delivery means a later result finds no callback and returns
		// early in onActivityResult.
		mUploadCallbackAboveL = null;
		return;
	}

	/** 监听返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing is saved by the app itself: the download URL goes to whatever activity views it. If
	 * no activity can, startActivity throws ActivityNotFoundException.
	 */
	private class MyWebViewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Fills the bundled test.html template. $1 and $2 receive the HTML-escaped title and time,
	 * while $3 receives the content as is, so its markup renders. String.replace swaps every
	 * occurrence of each marker. An IOException is printed and leaves the current page as it was.
	 */
	private void loadNoticeDetail(String strTitle, CharSequence strTime,
			CharSequence strCont) {
		AssetManager as = this.getAssets();
		try {
			InputStream in = as.open("test.html");
			String html = readTextFile(in);
			html = html.replace("$1", TextUtils.htmlEncode(strTitle));
			html = html.replace("$2", TextUtils.htmlEncode(strTime.toString()));
			html = html.replace("$3", strCont);
			web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset. On an IOException it returns whatever was read up to that point.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;

		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();

	}

	/**
	 * Handles the HTTP reply. The text passes through AnalysisUtils.removeJsonP and then analysis,
	 * the progress dialog is dismissed, and only a reply whose text contains result is parsed as
	 * JSON and shown through loadNoticeDetail. A missing noticeTitle, noticeTime or noticeContent
	 * key raises JSONException, which is printed, and then no notice is shown.
	 */
	@Override
	public void onSucc(String msg) {
		String ret;
		try {
			ret = AnalysisUtils.removeJsonP(msg);
			ret = AnalysisUtils.analysis(ret);
			this.dismissProgress();
			if (ret.contains("result")) {
				JSONObject jobj = new JSONObject(ret);
				loadNoticeDetail(jobj.getString("noticeTitle"),
						jobj.getString("noticeTime"),
						jobj.getString("noticeContent"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(String msg) {

	}

}
