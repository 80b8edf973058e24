/*
 * Startup screen: applies the saved, or first available, skin and text colour into CommonData,
 * starts LogService, then decides the next screen. Offline, it calls
 * AndroidUtils.getCommonSaveValue and opens nMainsActivity at once; online, it calls
 * AndroidUtils.checkUpdate with myHandler. Myhandler relays message codes 1 to 4 to handler1
 * through handler4 on the activity it weakly references. handler3 reads the stored login name,
 * password, company code and company id and calls toLgoin, whose callback repeats LoginActivity's
 * response handling and then opens nMainsActivity or LoginActivity. It relies on the shared
 * preference keys and CommonData fields that both login paths write.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.BoyuApplication;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.Menu;
import com.dorredor.moa.db.DBManagerMenu;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.BuildProperties;
import com.dorredor.moa.utils.ChannelSetting2;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.LogService;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
    /**
     * The activity itself as a Context, used inside the anonymous callbacks as
     * LogoActivity.this.con.
     */
    Context con = this;
    int menuVersion;


    /**
     * requestWindowFeature has to come before setContentView, as Android requires.
     */
    protected void onCreate(Bundle bund) {
        super.onCreate(bund);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 配置换肤
        ChangeSkinConfig skinConf = new ChangeSkinConfig();
        skinConf.init(this);
        setContentView(R.layout.logo);
        Intent logItent = new Intent(this, LogService.class);
        startService(logItent);
        //先查本地
        ChangeSkinConfig skinConfig = new ChangeSkinConfig();
        // Uses the stored skin if there is one, otherwise the first entry of getAllSkin; if that
        // list is null or empty, curSkin stays empty.
        CommonData.curSkin = skinConfig.getCurSkin(con);
        if (TextUtils.isEmpty(CommonData.curSkin)) {
            ChangeSkinConfig config = new ChangeSkinConfig();
            ArrayList<String> list = config.getAllSkin(con);
            if (list != null && list.size() > 0) {
                CommonData.curSkin = list.get(0);
            }
        }
        // Same fallback for the text colour: the stored value first, then the first entry of
        // getAllTxtCol.
        CommonData.curCol = skinConfig.getCurCol(con);
        //在查配置
        if (TextUtils.isEmpty(CommonData.curCol)) {
            ChangeSkinConfig config = new ChangeSkinConfig();
            String[] txtColStrs = config.getAllTxtCol(con);
            if (txtColStrs != null && txtColStrs.length > 0) {
                CommonData.curCol = txtColStrs[0];
            }
        }


        // Offline, checkUpdate is never called, so no message reaches myHandler and handler3 never
        // tries the automatic login.
        if (!NetUtils.isNetworkConnected(this.getApplicationContext())) {
            AndroidUtils.getIns().getCommonSaveValue(con);

            Intent intent = new Intent();
            intent.setClass(this.getApplicationContext(), nMainsActivity.class);
            startActivity(intent);
            finish();

        } else {
            // myHandler is built by a field initializer, so it already exists here; whatever
            // checkUpdate posts to it is handled by the handler1 to handler4 methods below.
            AndroidUtils.getIns().checkUpdate(con, myHandler);

        }


    }


    /**
     * Drops every pending message and callback so no handler method runs on a destroyed activity.
     */
    protected void onDestroy() {
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the same fields as LoginActivity plus the current time and sysType. strName is sent
     * untrimmed, as read from SAVE_loginName_KEY. The system type is also saved to preferences
     * before the request goes out.
     */
    private void toLgoin(final String strName, String strPwd, String strCompanyDesc) {
        long time = DateUtils.getIns().getCurTime();
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        AndroidUtils.getIns().saveSP(this.con, "SAVE_SYS_TYPE_KEY", BuildProperties.getSystem());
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
        String url = CommonData.SERVER_USER_PREFIX_URL + "login.do";
        params.addBodyParameter("name", strName);
        params.addBodyParameter("pwd", strPwd);
        params.addBodyParameter("time", time + "");
        params.addBodyParameter("companyDesc", strCompanyDesc);

        params.addBodyParameter("sysType", BuildProperties.getSystem());
        params.addBodyParameter("menuVersion", menuVersion + "");
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String ret = AnalysisUtils.removeJsonP(responseInfo.result);
                        ret = AnalysisUtils.analysis(ret);
                        if (responseInfo.result != null && responseInfo.result.contains("0")) {
                            try {
                                if (!TextUtils.isEmpty(ret)) {
                                    if (ret.contains("result")) {
                                        JSONObject jobj = new JSONObject(ret);
                                        String result = jobj.getString("result");
                                        // "0" logs in and "1" sends the user to the login form.
                                        // Any other result value starts no activity, so the logo
                                        // screen stays open.
                                        if (result.equals("0")) {

                                            CommonData.userId = jobj.getString("id");
                                            // Uses the stored login name, whereas LoginActivity
                                            // sets userName from the typed field.
                                            CommonData.userName = strName;
                                            CommonData.userRole = jobj.getString("role");
                                            CommonData.staffId = jobj.getString("staffId");

                                            AndroidUtils.getIns().saveSP(LogoActivity.this.getApplicationContext(), "SAVE_USERID", CommonData.userId);
                                            if (ret.contains("companyDesc")) {
                                                CommonData.companyDesc = jobj.getString("companyDesc");
                                            }

                                            AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_companyDesc_KEY", CommonData.companyDesc);//公司标识
                                            if (ret.contains("companyId")) {
                                                CommonData.companyId = jobj.getString("companyId");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_companyId_KEY", CommonData.companyId);//公司Id
                                            }
                                            if (ret.contains("departmentId")) {
                                                CommonData.departmentId = jobj.getString("departmentId");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_departmentId_KEY", CommonData.departmentId);
                                            }
                                            if (ret.contains("roles")) {
                                                CommonData.roles = jobj.getString("roles");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_roles_KEY", CommonData.roles);
                                            }
                                            if (ret.contains("loginName")) {
                                                CommonData.loginName = jobj.getString("loginName");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_loginName_KEY", CommonData.loginName);
                                            }


                                            if (jobj.has("name")) {
                                                CommonData.name = jobj.getString("name");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_NAME_KEY", CommonData.name);
                                            }
                                            if (ret.contains("departmentName")) {
                                                CommonData.departmentName = jobj.getString("departmentName");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_departmentName_KEY", CommonData.departmentName);
                                            }
                                            if (ret.contains("companyName")) {
                                                CommonData.companyName = jobj.getString("companyName");
                                                AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_companyName_KEY", CommonData.companyName);
                                            }
                                            // 获取菜单
                                            if (ret.contains("menu")) {
                                                // Menu handling matches LoginActivity.onSucc: insert
                                                // when the server version is above menuVersion,
                                                // otherwise update, and then refresh ChannelSetting2
                                                // in both cases.
                                                JSONObject menuObj = new JSONObject(jobj.getString("menu"));
                                                if (menuObj.has("error")) {
                                                    String error = menuObj.getString("error");
                                                    if (!TextUtils.isEmpty(error)) {
                                                        if (error.equals("0")) {
                                                            JSONObject menu = menuObj.getJSONObject("menu");
                                                            int version = Integer.parseInt(menu.getString("version"));
                                                            DBManagerMenu manager = new DBManagerMenu(LogoActivity.this.getApplicationContext());
                                                            // 如果版本号大于自己的
                                                            if (version > menuVersion) {
                                                                // 插入数据库
                                                                manager.insertMenuItem(manager.jsonToBean(menu));
                                                            } else {

                                                                // 更新数据库
                                                                manager.updateMenuContentByCompanyId(manager.jsonToBean(menu));
                                                            }
                                                            // 更新保存的menu(首次登录即新版本时也生成频道)
                                                            ChannelSetting2 setting = new ChannelSetting2(LogoActivity.this.getApplicationContext());
                                                            setting.updateMenuByCompanyId(manager.jsonToBean(menu));
                                                        } else if (error.equals("1")) {// 提示信息
                                                            AndroidUtils.getIns().showToast(menuObj.getString("error_result"), LogoActivity.this.getApplicationContext());
                                                        } else if (error.equals("2")) {
                                                            AndroidUtils.getIns().showToast(menuObj.getString("error_result"), LogoActivity.this.getApplicationContext());
                                                        }
                                                    }

                                                }
                                            }


                                            // Unlike LoginActivity, this path does not save the
                                            // password or user name again, does not call
                                            // Utils.loadLoginData and sets no task flags before
                                            // opening the main screen.
                                            AndroidUtils.getIns().saveSP(LogoActivity.this.con, "SAVE_staffId", CommonData.staffId);
                                            Intent inte = new Intent(LogoActivity.this, nMainsActivity.class);
                                            LogoActivity.this.startActivity(inte);
                                            LogoActivity.this.finish();
                                        } else if (result.equals("1")) {
                                            Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
                                            LogoActivity.this.startActivity(intent);
                                            LogoActivity.this.finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
                                        LogoActivity.this.startActivity(intent);
                                        LogoActivity.this.finish();
                                    }
                                } else {
                                    // An empty body after unwrapping and analysis counts as an
                                    // account problem: a toast is shown and the login form opens.
                                    Toast.makeText(LogoActivity.this.con, "账号异常，请重新登录", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
                                    LogoActivity.this.startActivity(intent);
                                    LogoActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                // A malformed reply finishes this screen without opening another
                                // one.
                                e.printStackTrace();
                                LogoActivity.this.finish();
                            }
                        } else {
                            Intent inte = new Intent(LogoActivity.this, LoginActivity.class);
                            LogoActivity.this.startActivity(inte);
                            LogoActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Any transport failure shows a dialog whose only button finishes this
                        // screen, so no login form or main screen is opened.
                        XJLogUtils.logE(msg);
                        final CustomDialog ad = new CustomDialog(LogoActivity.this, R.style.MyDialog);
                        ad.setMessage("与服务器连接异常");
                        ad.setButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                LogoActivity.this.finish();
                                ad.dismiss();
                            }
                        });
                        ad.show();

                    }
                }

        );

    }


    /**
     * Created when the activity is constructed, which is before onCreate passes it to checkUpdate.
     */
    final Handler myHandler = new Myhandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive. Messages that arrive after the activity is collected, and any code outside 1 to 4,
     * are ignored.
     */
    private static class Myhandler extends Handler {
        private final WeakReference<LogoActivity> mActivity;

        public Myhandler(LogoActivity activity) {
            mActivity = new WeakReference<LogoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                if (msg.what == 1) {
                    mActivity.get().handler1();
                } else if (msg.what == 2) {
                    mActivity.get().handler2();
                } else if (msg.what == 3) {
                    mActivity.get().handler3();
                } else if (msg.what == 4) {
                    mActivity.get().handler4();
                }
            }
        }
    }

    /**
     * Marks SAVE_firstIN_APP as true, then calls checkUpdate again with the same handler, so the
     * next step arrives as another message instead of being chosen here.
     */
    private void handler1() {
        boolean firstInAPP = AndroidUtils.getIns().getBP(con, "SAVE_firstIN_APP");
        if (!firstInAPP) {
            AndroidUtils.getIns().saveBP(con, "SAVE_firstIN_APP", true);
        }

        AndroidUtils.getIns().checkUpdate(con, myHandler);


    }

    /**
     * Only logs and shows a toast; it starts no activity, so the logo screen stays open.
     */
    private void handler2() {
        XJLogUtils.logd("------ffffff------");
        Toast.makeText(getApplicationContext(), "去升级吧", Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs in automatically only when all four stored values are non-empty; otherwise it opens the
     * login form. Offline, a dialog exits the app when confirmed. The second network check below
     * runs after either branch, even after startActivity and finish. Offline, this shows a second
     * dialog, so two dialogs can be open at once.
     */
    private void handler3() {
        final String strPwd = AndroidUtils.getIns().getSP(this, "SAVE_PWD_KEY");
        String strName = AndroidUtils.getIns().getSP(this, "SAVE_loginName_KEY");//登陆用户名
        String strCompanyDesc = AndroidUtils.getIns().getSP(this, "SAVE_companyDesc_KEY");//公司标识
        String strCompanyId = AndroidUtils.getIns().getSP(this, "SAVE_companyId_KEY");

        if (!TextUtils.isEmpty(strPwd) && !TextUtils.isEmpty(strName) && !TextUtils.isEmpty(strCompanyDesc) && !TextUtils.isEmpty(strCompanyId)) {
            // Setting companyId first lets toLgoin look up this company's stored menu version.
            CommonData.userName = strName;
            CommonData.companyId = strCompanyId;
            if (AndroidUtils.getIns().isNetworkConnected(this)) {
                toLgoin(CommonData.userName, strPwd, strCompanyDesc);
            } else {
                final CustomDialog ad = new CustomDialog(this, R.style.MyDialog);
                ad.setMessage("网络连接异常.");
                ad.setButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ad.dismiss();

                        BoyuApplication.getInstance().appExit();
                    }
                });
                ad.show();
            }

        } else {
            Intent inte = new Intent(this, LoginActivity.class);
            this.startActivity(inte);
            this.finish();
        }

        if (!AndroidUtils.getIns().isNetworkConnected(this)) {
            final CustomDialog ad = new CustomDialog(this, R.style.MyDialog);
            ad.setMessage("网络连接异常.");
            ad.setButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ad.dismiss();
                    LogoActivity.this.finish();
                }
            });
            ad.show();
        } else {
            AndroidUtils utils = AndroidUtils.getIns();
            // Set only when online and after toLgoin has already built its request, so neither
            // value is part of that login request.
            CommonData.MOBILE_DEVICE_ID = utils.getImei(con);
            try {
                // If getVersionName throws, the exception is printed and appVer keeps its previous
                // value.
                CommonData.appVer = utils.getVersionName(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirming exits the application and then ends the process with status 1.
     */
    private void handler4() {
        final CustomDialog ad = new CustomDialog(this, R.style.MyDialog);
        ad.setMessage("网络连接异常.");
        ad.setButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ad.dismiss();
                BoyuApplication.getInstance().appExit();
                System.exit(1);
            }
        });
        ad.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BoyuApplication.getInstance().appExit();
            System.exit(1);
        }
        return false;
    }
}
