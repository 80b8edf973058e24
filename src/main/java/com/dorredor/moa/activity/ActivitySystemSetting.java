/*
 * Shows the settings screen: its rows open profile, about, message-list and XC-setting screens,
 * check for and download an app update, switch the skin, delete expired logs, and log in or out.
 * Clicks on the rows all go to onClick, which starts another activity or runs one action inline.
 * The update path runs from checkUpdate to a confirm dialog, then downFile and
 * isSignedLikeThisApp, and it shares the downUrl, downPath and isDowning fields across those
 * asynchronous callbacks. Skin changes either restart the app from nMainsActivity through
 * onItemClick or reload the row icons through atferChange.
 */
package com.dorredor.moa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.BoyuApplication;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.service.MessageListActivity;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DownloadNotification;
import com.dorredor.moa.utils.LogService;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ActivitySystemSetting extends BaseActivity implements AdapterView.OnItemClickListener, IChangeSkinListener {

    /**
     * Stored once so anonymous listeners and HTTP callbacks can reach the activity as a Context
     * without qualifying this.
     */
    Context context = this;

    TextView tvLogout;
    ImageView imgMyInfo, imgOnlineUpdate, imgAbout, imgChangeSkin, imgClear, imgLogout, imgPunchCardSetting,
            imgXCSetting;
    /**
     * The skin chooser dialog and its list are kept in fields so onItemClick can tell the list
     * apart from other sources and dismiss the dialog.
     */
    AlertDialog adSelSkin;
    ListView listViewSelSkin;
    ArrayList<String> skinList;
    ProgressDialog progressDialog;

    /**
     * Set from the server reply in checkUpdate and read later by downFile, so it is only
     * meaningful after a check has found a newer version.
     */
    String downUrl;

    /**
     * True from the moment the user accepts an upgrade until the download succeeds or fails; while
     * set, tapping the update row shows a toast instead of starting a second check and download.
     */
    private boolean isDowning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_system_setting);
        initView();
    }

    private void initView() {
        init();
        setFragTitle("系统设置", "返回", "");
        skinConf = new ChangeSkinConfig();
        skinConf.init(this);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        // The logout row doubles as a login row: an empty userId, which goLogout produces, shows
        // the login label, and onClick branches on the same test.
        if (TextUtils.isEmpty(CommonData.userId))
            tvLogout.setText("登录");
        else
            tvLogout.setText("注销");

        ChangeSkinUtils skinUtils = new ChangeSkinUtils();
        // Applies the stored skin and registers this screen as a skin-change listener; atferChange
        // repeats the icon loading below so the rows follow a later switch.
        skinUtils.changSkin(getApplicationContext(), getApplicationContext());
        skinUtils.addChangeListener(this);

        RelativeLayout rlMyInfo = (RelativeLayout) findViewById(R.id.rlMyInfo);
        RelativeLayout rlOnlineUpdate = (RelativeLayout) findViewById(R.id.rlOnlineUpdate);
        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        RelativeLayout rlChangeSkin = (RelativeLayout) findViewById(R.id.rlChangeSkin);
        RelativeLayout rlClear = (RelativeLayout) findViewById(R.id.rlClear);
        RelativeLayout rlLogout = (RelativeLayout) findViewById(R.id.rlLogout);
        RelativeLayout rlPunchCardSetting = (RelativeLayout) findViewById(R.id.rlPunchCardSetting);
        RelativeLayout rlXCSetting = (RelativeLayout) findViewById(R.id.rlXCSetting);

        // Every row routes to this activity's onClick, which dispatches on the view id.
        rlMyInfo.setOnClickListener(this);
        rlOnlineUpdate.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlChangeSkin.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        rlPunchCardSetting.setOnClickListener(this);
        rlXCSetting.setOnClickListener(this);

        imgMyInfo = (ImageView) findViewById(R.id.imgMyInfo);
        imgOnlineUpdate = (ImageView) findViewById(R.id.imgOnlineUpdate);
        imgAbout = (ImageView) findViewById(R.id.imgAbout);
        imgPunchCardSetting = (ImageView) findViewById(R.id.imgPunchCardSetting);
        imgChangeSkin = (ImageView) findViewById(R.id.imgChangeSkin);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        imgLogout = (ImageView) findViewById(R.id.imgLogout);
        imgXCSetting = (ImageView) findViewById(R.id.imgXCSetting);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz1.png"),
                imgMyInfo);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz2.png"),
                imgOnlineUpdate);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz3.png"),
                imgAbout);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz7.png"),
                imgPunchCardSetting);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz4.png"),
                imgChangeSkin);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz5.png"),
                imgClear);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz6.png"),
                imgLogout);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(),
                        "xc_setting.png"), imgXCSetting);
    }

    public void onClick(View v) {
        // The base handler runs first, then only the ids listed below are handled here; any other
        // id falls through the switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlMyInfo:
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rlOnlineUpdate:
                if (isDowning) {
                    AndroidUtils.getIns().showToast("正在下载,下载进度请在通知面板查看.", context);
                } else {
                    // The progress dialog opened here is closed by dismissProgress in both
                    // checkUpdate callbacks.
                    startProgressDialog("正在检查最新的版本");
                    checkUpdate();
                }
                break;
            case R.id.rlAbout:
                intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rlPunchCardSetting:
                intent = new Intent(context, MessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlXCSetting:
                intent = new Intent(context, ActivityXCSetting.class);
                startActivity(intent);
                break;
            case R.id.rlChangeSkin:
                // Builds the skin chooser anew on each tap, in single-choice mode, with the row at
                // CommonData.curSelIndex already checked so the current skin shows as selected.
                skinList = skinConf.getAllSkinName(context);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, skinList);
                listViewSelSkin = new ListView(context);
                listViewSelSkin.setAdapter(arrayAdapter);
                listViewSelSkin.setOnItemClickListener(this);
                listViewSelSkin.setItemsCanFocus(true);
                listViewSelSkin.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listViewSelSkin.setBackgroundColor(Color.WHITE);
                listViewSelSkin.setItemChecked(CommonData.curSelIndex, true);
                adSelSkin = new AlertDialog.Builder(context).create();
                adSelSkin.setView(listViewSelSkin);
                adSelSkin.show();
                break;
            case R.id.rlClear:
                // Log cleanup points LogService at the app's internal files directory, then
                // deletes expired logs in memory and on the SD card before showing a confirmation
                // dialog.
                LogService logServ = new LogService();
                logServ.initConf(context.getFilesDir().getAbsolutePath());
                logServ.deleteMemoryExpiredLog();
                logServ.deleteSDcardExpiredLog();
                final CustomDialog ad1 = new CustomDialog(context, R.style.MyDialog);
                ad1.setMessage("日志已成功删除.");
                ad1.setButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ad1.dismiss();
                    }
                });
                ad1.show();
                break;
            case R.id.rlLogout:
                // With no logged-in user this row opens the login screen directly; otherwise it
                // asks for confirmation first, and only the confirm button calls goLogout.
                if (TextUtils.isEmpty(CommonData.userId)) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    final CustomDialog ad = new CustomDialog(context, R.style.MyDialog);
                    ad.setMessage("你确定要注销吗");
                    ad.setButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ad.dismiss();
                            // goLogout finishes every open activity before the login screen is
                            // started, so the login screen becomes the only screen left.
                            Intent intent = goLogout();
                            startActivity(intent);
                        }
                    });
                    ad.setButton2("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ad.dismiss();
                        }
                    });
                    ad.show();
                }
                break;
        }
    }

    /**
     * Controls the toast for an up-to-date result: while true, a check that finds no newer version
     * stays silent and clears the flag, so only later checks show the toast.
     */
    public boolean isTurnOnCheck = true;

    /**
     * Posts the user id and the os value to getAppVersion.action, then compares the server's
     * version with the installed version name and offers an upgrade dialog when the server's is
     * higher.
     */
    public void checkUpdate() {
        HttpUtils utils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("id", CommonData.userId);
        param.addBodyParameter("os", "android");

        utils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_SYSTEM_PREFIX_URL
                        + "getAppVersion.action",
                param, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog is closed first, so every outcome below, including a
                        // JSON error, leaves no spinner behind.
                        dismissProgress();
                        String ret = responseInfo.result;

                        // The reply is unwrapped by removeJsonP and analysis; an empty result, or
                        // one without a newVersion key, is treated as up to date without parsing.
                        ret = AnalysisUtils.removeJsonP(ret);
                        ret = AnalysisUtils.analysis(ret);
                        if (TextUtils.isEmpty(ret) || !ret.contains("newVersion")) {
                            AndroidUtils.getIns().showToast("当前是最新版本,不需要更新.", context);
                            return;
                        }

                        try {
                            Utils utils = new Utils();
                            JSONObject jobj = new JSONObject(ret);
                            String serverVer = jobj.getString("newVersion");
                            downUrl = jobj.getString("downUrl");
                            // Both version strings go through the same strFlagToI call with a dot
                            // separator, and the resulting integers are compared; newVersion and
                            // downUrl are required keys, so a missing one throws and is only
                            // printed.
                            int iSVer = utils.strFlagToI(serverVer, ".");
                            String newAbout = "";
                            if (jobj.has("newAbout"))
                                newAbout = jobj.getString("newAbout");
                            String curVer = AndroidUtils.getIns().getVersionName(context);
                            int iCVer = utils.strFlagToI(curVer, ".");
                            if (iSVer > iCVer) {
                                // Release notes come as one string separated by semicolons; for
                                // example newAbout "Fix login;New icons" is shown as the heading
                                // followed by "Fix login" and "New icons" on separate lines.
                                // Without newAbout the empty string gives one empty line.
                                String[] strArr = newAbout.split(";");
                                StringBuffer sb = new StringBuffer("新版本更新:");
                                for (int i = 0; i < strArr.length; i++) {
                                    sb.append("\n").append(strArr[i]);
                                }
                                final CustomDialog cusDialog = new CustomDialog(context, R.style.MyDialog);
                                cusDialog.setMessage(sb.toString());
                                cusDialog.setButton("升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // The APK is saved under the SD card path; when getSDPath
                                        // returns empty the user is told to insert a card and the
                                        // dialog stays open.
                                        downPath = AndroidUtils.getIns().getSDPath();
                                        if (TextUtils.isEmpty(downPath)) {
                                            AndroidUtils.getIns().showToast("请安装SD卡后进行更新", context);
                                            return;
                                        }
                                        // isDowning is set before the download starts so a tap on
                                        // the update row during the transfer cannot start another.
                                        isDowning = true;
                                        downPath += "/boyu/moa.apk";
                                        downFile(downPath);
                                        cusDialog.dismiss();
                                    }
                                });
                                cusDialog.show();
                            } else if (!isTurnOnCheck) {
                                AndroidUtils.getIns().showToast("当前是最新版本,不需要更新.", context);
                            } else
                                isTurnOnCheck = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgress();
                        AndroidUtils.getIns().showToast(getResources().getString(R.string.connect_server_fail),
                                context);
                    }
                });
    }

    String downPath;

    /**
     * Downloads downUrl to target, replacing any earlier file there, and reports progress and the
     * result through DownloadNotification. An empty target does nothing, and isDowning then stays
     * set.
     */
    private void downFile(String target) {
        if (!TextUtils.isEmpty(target)) {
            File file = new File(target);
            // An existing file is removed first so the download does not start with a leftover APK
            // at the same path.
            if (file != null && file.exists()) {
                file.delete();
            }
            HttpUtils utils = new HttpUtils();
            DownloadNotification.getInstance().showDownload(context);
            utils.download(downUrl, target, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The callbacks read the downPath field, which the upgrade button set to the
                    // same path it passed as target. A finished download is handed to downOver
                    // only if it is this app's package signed with the same signatures, otherwise
                    // the file is deleted and the download is reported as failed.
                    if (isSignedLikeThisApp(downPath)) {
                        DownloadNotification.getInstance().downOver(downPath);
                    } else {
                        File apk = new File(downPath);
                        if (apk.exists()) {
                            apk.delete();
                        }
                        DownloadNotification.getInstance().downFail();
                    }
                    // Cleared on both success and failure so the update row becomes usable again.
                    isDowning = false;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DownloadNotification.getInstance().downFail();
                    isDowning = false;
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // The product is formed in long arithmetic before dividing, so large byte
                    // counts cannot overflow; for example current 500,000 of total 2,000,000 gives
                    // 25.
                    int precent = (int) (current * 100 / total);
                    DownloadNotification.getInstance().updateNot(precent);
                    XJLogUtils.logE("total=" + total + "cur=" + current + "pre=" + precent);
                }
            });
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, has at least
     * one signature, and its signature array equals the installed package's array in the same
     * order. Any exception, including a failed lookup, yields false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the session fields in CommonData and their stored preferences, then finishes every
     * open screen. The caller must start the returned login intent.
     */
    private Intent goLogout() {
        // Emptying userId is what makes initView and onClick treat the user as logged out from now
        // on.
        CommonData.staffId = "";
        CommonData.userId = "";
        CommonData.userName = "";
        CommonData.userRole = "";
        CommonData.companyDesc = "";
        CommonData.companyId = "";
        CommonData.loginName = "";
        CommonData.roles = "";
        CommonData.departmentId = "";
        CommonData.departmentName = "";
        CommonData.companyName = "";

        // These keys remove the saved credentials and profile values from preferences, so the next
        // start cannot restore the session from them.
        AndroidUtils.getIns().delSP(context, "SAVE_PWD_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_NAME_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_companyDesc_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_companyId_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_departmentId_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_roles_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_loginName_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_departmentName_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_companyName_KEY");
        AndroidUtils.getIns().delSP(context, "SAVE_USERID");
        AndroidUtils.getIns().delSP(context, "SAVE_staffId");
        BoyuApplication.getInstance().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    /**
     * Re-reads the skin configuration, reapplies it across the application context, and then calls
     * the base onResume directly so the base activity can refresh with the new skin.
     */
    public void setSkin() {
        skinConf.init(context);
        ChangeSkinUtils skinUtils = new ChangeSkinUtils();
        skinUtils.changSkin(context.getApplicationContext(), context.getApplicationContext());
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only clicks from the skin chooser list are handled; the dialog is dismissed before the
        // choice is applied.
        if (arg0 == listViewSelSkin) {
            if (adSelSkin != null) {
                adSelSkin.dismiss();
            }
            // The clicked position indexes getAllSkin, while the list shows getAllSkinName, so the
            // two lists must stay in the same order and length for a row to map to its skin.
            String skinSet = skinConf.getAllSkin(context).get(arg2);
            XJLogUtils.logd("skinSet:" + skinSet);
            // A non-empty choice is stored as the current skin, every activity is finished, and
            // the app restarts at nMainsActivity so every screen is rebuilt with the new
            // resources. An empty value leaves everything as it was.
            if (!TextUtils.isEmpty(skinSet)) {
                skinConf.setCurSkin(context, skinSet);
                skinConf.init(context);
                BoyuApplication.getInstance().finishAllActivity();
                Intent intent=new Intent(this,nMainsActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void atferChange() {
        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz1.png"),
                imgMyInfo);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz2.png"),
                imgOnlineUpdate);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz3.png"),
                imgAbout);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz7.png"),
                imgPunchCardSetting);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz4.png"),
                imgChangeSkin);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz5.png"),
                imgClear);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(), "sz6.png"),
                imgLogout);

        ImageLoader.getInstance().displayImage(
                "assets://"
                        + ChangeSkinUtils.getAssetBitName(getApplicationContext(),
                        "xc_setting.png"), imgXCSetting);
    }
}
