/*
 * Collects a user name, password and company code and posts them, with the locally stored menu
 * version, to the server's login.do endpoint. onSubLogin builds the request, and the xUtils
 * callback hands the body to the onSucc or onFail hooks inherited from HttpActivity. On result
 * "0", onSucc copies user, company and department fields into the static CommonData fields and
 * shared preferences, stores or refreshes the company menu through DBManagerMenu and
 * ChannelSetting2, then opens nMainsActivity. onSucc compares the server's menu version with the
 * menuVersion field that onSubLogin set before sending, so that field must not change while a
 * request is pending.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.Menu;
import com.dorredor.moa.db.DBManagerMenu;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.ChannelSetting2;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContentView names the layout and ViewUtils.inject in onCreate fills every ViewInject field, so
 * these fields are null until onCreate has run.
 */
@ContentView(R.layout.login)
public class LoginActivity extends HttpActivity {
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.et_pwd)
    private EditText etPwd;
    @ViewInject(R.id.btn_login)
    private Button btnSub;
    @ChangeSkin(name = "bg.png")
    @ViewInject(R.id.rl_panel)
    public LinearLayout rlPanel;//根背景
    Context context = this;
    /**
     * Menu version for CommonData.companyId, read at click time; 0 when no company is known or no
     * menu row exists. onSucc uses it to choose between inserting and updating the menu.
     */
    int menuVersion;
    @ViewInject(R.id.etCompanyDesc)
    private EditText etCompanyDesc;


    protected void onCreate(Bundle bund) {
        super.onCreate(bund);
        // Must come before ViewUtils.inject, which applies the ContentView layout; Android rejects
        // window features requested after the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.btn_login)
    public void onSubLogin(View view) {
        String strName = etName.getText().toString();
        String strPwd = etPwd.getText().toString();
        String strCompanyDesc = etCompanyDesc.getText().toString();
        // 读本地库的菜单版本
        if (CommonData.companyId == null) {
            menuVersion = 0;
        } else {
            DBManagerMenu manager = new DBManagerMenu(this.getApplicationContext());
            Menu m = manager.getItem(CommonData.companyId);
            if (m == null) {

                menuVersion = 0;
            } else {
                menuVersion = m.getVersion();
            }
        }


        // Checks run in order: name, then password, then company code. The first empty one shows a
        // toast and no request is sent, although the menu version above has already been read.
        if (TextUtils.isEmpty(strName)) {
            AndroidUtils.getIns().showToast("请输入用户名", this);
        } else if (TextUtils.isEmpty(strPwd)) {
            AndroidUtils.getIns().showToast("请输入密码", this);
        } else {
            if (TextUtils.isEmpty(strCompanyDesc)) {
                AndroidUtils.getIns().showToast("请输入公司标识码", this);
                return;
            }

            String url = CommonData.SERVER_USER_PREFIX_URL + "login.do";
            RequestParams params = new RequestParams();
            // Only the name is trimmed, and onSucc stores the trimmed name too; the password and
            // company code go out exactly as typed.
            params.addBodyParameter("name", strName.trim());
            params.addBodyParameter("pwd", strPwd);
            params.addBodyParameter("companyDesc", strCompanyDesc);
            params.addBodyParameter("menuVersion", menuVersion + "");
            HttpUtils http = new HttpUtils();
            // Returns at once; the reply comes back through this callback, which only forwards to
            // onSucc or onFail so the parsing stays in the overridable hooks.
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            onSucc(responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            onFail(msg);
                        }
                    });
        }
    }

    @Override
    public void onSucc(String msg) {
        String ret = AnalysisUtils.removeJsonP(msg);
        ret = AnalysisUtils.analysis(ret);
        dismissProgress();

        if (ret.contains("result")) {
            try {
                JSONObject jobj = new JSONObject(ret);
                String strRet = jobj.getString("result");
                if (strRet.equals("0")) {
                    // id, role and staffId are required: if any is missing, getString throws, and
                    // the catch below skips the rest, including navigation.
                    CommonData.userId = jobj.getString("id");
                    CommonData.userName = etName.getText().toString().trim();
                    CommonData.userRole = jobj.getString("role");
                    CommonData.staffId = jobj.getString("staffId");
                    AndroidUtils.getIns().saveSP(this.getApplicationContext(), "SAVE_USERID", CommonData.userId);
                    if (ret.contains("companyDesc")) {
                        CommonData.companyDesc = jobj.getString("companyDesc");
                    }

                    // Saved even when the reply has no companyDesc, so whatever
                    // CommonData.companyDesc already held is written.
                    AndroidUtils.getIns().saveSP(this, "SAVE_companyDesc_KEY", CommonData.companyDesc);//公司标识
                    if (ret.contains("companyId")) {
                        CommonData.companyId = jobj.getString("companyId");
                        AndroidUtils.getIns().saveSP(this, "SAVE_companyId_KEY", CommonData.companyId);//公司Id
                    }
                    if (ret.contains("departmentId")) {
                        CommonData.departmentId = jobj.getString("departmentId");
                        AndroidUtils.getIns().saveSP(this, "SAVE_departmentId_KEY", CommonData.departmentId);
                    }
                    if (ret.contains("roles")) {
                        CommonData.roles = jobj.getString("roles");
                        AndroidUtils.getIns().saveSP(this, "SAVE_roles_KEY", CommonData.roles);
                    }
                    if (ret.contains("loginName")) {
                        CommonData.loginName = jobj.getString("loginName");
                        AndroidUtils.getIns().saveSP(this, "SAVE_loginName_KEY", CommonData.loginName);
                    }


                    if (jobj.has("name")) {
                        CommonData.name = jobj.getString("name");
                        AndroidUtils.getIns().saveSP(this, "SAVE_NAME_KEY", CommonData.name);
                    }
                    if (ret.contains("departmentName")) {
                        CommonData.departmentName = jobj.getString("departmentName");
                        AndroidUtils.getIns().saveSP(this, "SAVE_departmentName_KEY", CommonData.departmentName);
                    }
                    if (ret.contains("companyName")) {
                        CommonData.companyName = jobj.getString("companyName");
                        AndroidUtils.getIns().saveSP(this, "SAVE_companyName_KEY", CommonData.companyName);
                    }

                    // 获取菜单
                    if (ret.contains("menu")) {
                        // Android's org.json getString turns a nested object into its JSON text,
                        // so this parses whether the server sends the menu as an object or as a
                        // string.
                        JSONObject menuObj = new JSONObject(jobj.getString("menu"));
                        if (menuObj.has("error")) {
                            String error = menuObj.getString("error");
                            if (!TextUtils.isEmpty(error)) {
                                if (error.equals("0")) {
                                    JSONObject menu = menuObj.getJSONObject("menu");
                                    // A non-numeric version throws NumberFormatException, which
                                    // the JSONException catch below does not handle.
                                    int version = Integer.parseInt(menu.getString("version"));
                                    // Example: a local version of 3 and a server version of 5
                                    // inserts a new row; 5 and 5, or 7 locally and 5 from the
                                    // server, updates the existing row by company id.
                                    DBManagerMenu manager = new DBManagerMenu(this.getApplicationContext());
                                    // 如果版本号大于自己的
                                    if (version > menuVersion) {
                                        // 插入数据库
                                        manager.insertMenuItem(manager.jsonToBean(menu));
                                    } else {

                                        // 更新数据库
                                        manager.updateMenuContentByCompanyId(manager.jsonToBean(menu));
                                    }
                                    // 更新保存的menu(首次登录即新版本时也生成频道)
                                    ChannelSetting2 setting = new ChannelSetting2(this.getApplicationContext());
                                    // Channel settings are refreshed in both branches, so a first
                                    // login also gets its channels built.
                                    setting.updateMenuByCompanyId(manager.jsonToBean(menu));
                                } else if (error.equals("1")) {// 提示信息
                                    // Codes "1" and "2" both show error_result and any other code
                                    // is ignored; in every case login still continues to the main
                                    // screen.
                                    AndroidUtils.getIns().showToast(menuObj.getString("error_result"), this.getApplicationContext());
                                } else if (error.equals("2")) {
                                    AndroidUtils.getIns().showToast(menuObj.getString("error_result"), this.getApplicationContext());
                                }
                            }

                        }
                    }
                    // Persists the user id, name, password and staff id; LogoActivity.handler3
                    // reads the password back to log in again at startup without this form.
                    AndroidUtils.getIns().saveSP(this, "SAVE_USERID", CommonData.userId);
                    AndroidUtils.getIns().saveSP(this, "SAVE_NAME_KEY", CommonData.userName);
                    AndroidUtils.getIns().saveSP(this, "SAVE_PWD_KEY", etPwd.getText().toString());

                    AndroidUtils.getIns().saveSP(this, "SAVE_staffId", CommonData.staffId);
                    Utils.loadLoginData(context);
                    // Forwards only the intent_data values XC_SHOW (with its xc_id), XC_SETTING
                    // and XC_BEGIN; absent extras or any other value leave the bundle empty.
                    Bundle bundle = getIntent().getExtras();
                    Bundle b = new Bundle();
                    if (bundle != null) {
                        String intent_data = bundle.getString("intent_data");

                        if (!TextUtils.isEmpty(intent_data)) {
                            if (intent_data.equals("XC_SHOW")) {
                                String xc_id = bundle.getString("xc_id");
                                b.putString("xc_id", xc_id);
                                b.putString("intent_data", "XC_SHOW");
                            } else if (intent_data.equals("XC_SETTING")) {
                                b.putString("intent_data", "XC_SETTING");
                            } else if (intent_data.equals("XC_BEGIN")) {
                                b.putString("intent_data", "XC_BEGIN");
                            }

                        }
                    }


                    Intent inte = new Intent(this, nMainsActivity.class);
                    // b is never null, so a bundle, possibly empty, is always attached.
                    if (b != null) {
                        inte.putExtras(b);
                    }
                    // Clearing the task removes this screen from the back stack, so Back on the
                    // main screen cannot return to the login form.
                    inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(inte);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, ret, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFail(String msg) {
        // Only logs: the user sees no message, and dismissProgress is not called on this path.
        XJLogUtils.logd(msg);
    }


}
