/*
 * An abstract support-library Fragment that gives subclasses a shared title bar, skin switching, a
 * settings popup menu, progress dialogs and an in-app update download. A subclass passes its
 * inflated layout to init, which binds the title views and routes taps on the right image to this
 * fragment's onClick. setSkin applies the current skin and registers the fragment for later skin
 * changes, and onDestroy undoes this. Popup menu taps and the skin list come back through onClick
 * and onItemClick. checkUpdate asks the server for the latest version, and downFile fetches the
 * package while isDowning blocks further update checks.
 */
package com.dorredor.moa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.activity.AboutActivity;
import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.activity.UserInfoActivity;
import com.dorredor.moa.mywork.PunchCardNotifySetActivity;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DownloadNotification;
import com.dorredor.moa.utils.LogService;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements OnClickListener, OnItemClickListener, IChangeSkinListener {

    /**
     * Filled twice: once by ViewUtils injection in init and again by the explicit findViewById
     * just after it.
     */
    @ViewInject(R.id.titlePanel)
    @ChangeSkin(name = "title.png")
    public RelativeLayout titlePanel;

    /**
     * Has no injection annotation, so it is only set in init, from the view with id title.
     */
    @ChangeSkin(name = " ")
    public TextView tvTitle;

    /**
     * init looks this up before running ViewUtils injection, and the injection then fills it
     * again.
     */
    @ViewInject(R.id.grid)
    public GridView gridView;

    /**
     * Only its visibility is managed here, through setLeftBtn; this class attaches no click
     * listener to it.
     */
    protected ImageView btnLeft;

    /**
     * init makes this fragment its click listener, and a tap on it opens the popup menu anchored
     * below it.
     */
    protected ImageView btnRight;

    View view;

    /**
     * Stays null until setSkin runs, which is why onDestroy checks it before recycling skin
     * resources.
     */
    ChangeSkinUtils skinUtils;

    /**
     * Created in init and read by initPopMenu, the skin dialog and onItemClick, so init must run
     * before any of them.
     */
    ChangeSkinConfig skinConf;

    /**
     * Set from the server reply in checkUpdate and read by downFile as the download source.
     */
    String downUrl;// 版本更新down地址

    /**
     * The SD card root with "/boyu/moa.apk" appended; it is reported to the download notification
     * when the download finishes.
     */
    String downPath;



    /**
     * onItemClick compares the clicked AdapterView against this reference, so only clicks in the
     * skin dialog are handled.
     */
    ListView listViewSelSkin;

    AlertDialog adSelSkin;

    /**
     * Display names only; onItemClick looks up the skin by the same position in getAllSkin, so
     * both lists must keep the same order.
     */
    ArrayList<String> skinList;

    /**
     * While true, a check that finds no newer version stays silent and clears the flag, so only
     * later checks show the "already latest" toast.
     */
    public boolean isTurnOnCheck = true;// 是否主动去进行Update检查


    /**
     * Rebuilt by initPopMenu on every right-image tap; the onClick cases that dismiss it rely on
     * that tap having happened first.
     */
    PopupWindow popMenu;

    TextView tvUserInfo;
    TextView tvAbout;
    TextView tvHelp;
    TextView tvUpdate;// 检测版本更新
    TextView tvLogout;
    TextView tvSetSkin;
    TextView tvNetSet;
    TextView tvTimeOnOff;
    TextView tvClearLog;
    TextView tvPunchCardNotifySet;

    /**
     * Set just before a download starts and cleared in both download callbacks; the update menu
     * entry refuses to start a check while it is true.
     */
    private boolean isDowning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Requests a garbage collection on every pause, before the superclass handles the pause.
        System.gc();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Skin resources are recycled only if setSkin ran and the fragment is still attached; the
        // listener removal below runs in every case.
        if (getActivity() != null && this != null && skinUtils != null) {
            skinUtils.recycleSkin(getActivity(), this);
        }
        // 换肤监听中不再保留已关闭的界面
        new ChangeSkinUtils().removeChangeListener(this);
        super.onDestroy();
    }

    /**
     * Configures a local ChangeSkinConfig, not the field, then applies the current skin to this
     * fragment and subscribes it to later skin changes. onItemClick calls this again after a new
     * skin is chosen.
     */
    public void setSkin() {
        ChangeSkinConfig skinConf = new ChangeSkinConfig();
        skinConf.init(getActivity());
        skinUtils = new ChangeSkinUtils();
        skinUtils.changSkin(getActivity(), this);
        skinUtils.addChangeListener(this);
    }


    /**
     * Must be called with the fragment's root view before the title setters or the popup are used.
     * The layout must contain a rightImage view, because its listener is set without a null check.
     */
    public void init(View view) {
        gridView = (GridView) view.findViewById(R.id.grid);
        ViewUtils.inject(this, view);
        titlePanel = (RelativeLayout) view.findViewById(R.id.titlePanel);
        tvTitle = (TextView) view.findViewById(R.id.title);
        btnLeft = (ImageView) view.findViewById(R.id.leftImage);
        btnRight = (ImageView) view.findViewById(R.id.rightImage);
        btnRight.setOnClickListener(this);
        skinConf = new ChangeSkinConfig();
        skinConf.init(getActivity());
    }

    public void setLeftBtn(String msg) {
        setTitleBtn(btnLeft, msg);
    }

    public void setRightBtn(String msg) {
        setTitleBtn(btnRight, msg);
    }

    /**
     * Only visibility changes and the text is never shown on the image: null or empty hides the
     * button with GONE, so it takes no space, and any other text shows it.
     */
    private void setTitleBtn(ImageView btn, String msg) {
        if (TextUtils.isEmpty(msg)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }
    }

    public void setFragTitle(String msg) {
        tvTitle.setText(msg);
    }

    /**
     * Created lazily on first use and then reused; each start call replaces the message before
     * showing it.
     */
    ProgressDialog progressDialog;

    public void startProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage("加载中，请稍后...");
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the settings popup from set_menu, taking its colours from CommonData after refreshing
     * the skin config. Color.parseColor throws IllegalArgumentException if curPopBg or curCol is
     * not a valid colour string.
     */
    private void initPopMenu() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.set_menu, null);
        skinConf.init(getActivity());
        int curCol = Color.parseColor(CommonData.curPopBg);
        LinearLayout llPop = (LinearLayout) view.findViewById(R.id.popPanel);
        llPop.setBackgroundColor(curCol);
        tvUserInfo = (TextView) view.findViewById(R.id.user_info);
        tvAbout = (TextView) view.findViewById(R.id.about);
        tvHelp = (TextView) view.findViewById(R.id.help);
        tvUpdate = (TextView) view.findViewById(R.id.update);
        tvLogout = (TextView) view.findViewById(R.id.logout);
        tvSetSkin = (TextView) view.findViewById(R.id.setSkin);
        tvClearLog = (TextView) view.findViewById(R.id.clearLog);
        tvPunchCardNotifySet = (TextView) view.findViewById(R.id.punchCardNotifySet);
        tvUserInfo.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvSetSkin.setOnClickListener(this);
        tvClearLog.setOnClickListener(this);
        tvPunchCardNotifySet.setOnClickListener(this);
        int txtCurCol = Color.parseColor(CommonData.curCol);
        tvUserInfo.setTextColor(txtCurCol);
        tvAbout.setTextColor(txtCurCol);
        tvHelp.setTextColor(txtCurCol);
        tvUpdate.setTextColor(txtCurCol);
        tvLogout.setTextColor(txtCurCol);
        tvSetSkin.setTextColor(txtCurCol);
        tvClearLog.setTextColor(txtCurCol);
        tvPunchCardNotifySet.setTextColor(txtCurCol);
        // Measuring with zero (UNSPECIFIED) specs gives the content's natural size, which becomes
        // the popup's width and height.
        view.measure(0, 0);
        popMenu = new PopupWindow(view, view.getMeasuredWidth(),
                view.getMeasuredHeight(), true);
        popMenu.setFocusable(true);
        popMenu.setOutsideTouchable(true);
        // A background drawable is needed for outside touches and the back key to dismiss a
        // PopupWindow on older Android versions.
        popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
        // A touch outside the popup dismisses it and is consumed; every other touch passes through
        // to the menu items.
        popMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popMenu.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Posts the user id and os "android". The reply has its JSONP wrapper removed and then
        // goes through AnalysisUtils.analysis, and it is parsed only if the result mentions
        // newVersion. Both callbacks dismiss the progress dialog that onClick shows before calling
        // this.
        HttpUtils utils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("id", CommonData.userId);
        param.addBodyParameter("os", "android");
        utils.send(HttpRequest.HttpMethod.POST, CommonData.SERVER_SYSTEM_PREFIX_URL + "getAppVersion.action", param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgress();
                String ret = responseInfo.result;
                ret = AnalysisUtils.removeJsonP(ret);
                ret = AnalysisUtils.analysis(ret);
                if (!TextUtils.isEmpty(ret) && ret.contains("newVersion")) {
                    try {
                        Utils utils = new Utils();
                        JSONObject jobj = new JSONObject(ret);
                        String serverVer = jobj.getString("newVersion");
                        downUrl = jobj.getString("downUrl");
                        // The server and installed version names go through the same strFlagToI
                        // conversion, so the update decision is a plain integer comparison.
                        int iSVer = utils.strFlagToI(serverVer, ".");
                        String newAbout = "";
                        if (jobj.has("newAbout")) {
                            newAbout = jobj.getString("newAbout");
                        }
                        String curVer = AndroidUtils.getIns().getVersionName(getActivity());
                        int iCVer = utils.strFlagToI(curVer, ".");
                        if (iSVer > iCVer) {
                            // Each ';'-separated note gets its own line, so "a;b" gives "新版本更新:"
                            // followed by lines a and b. An empty newAbout adds one blank line.
                            String[] strArr = newAbout.split(";");
                            StringBuffer sb = new StringBuffer("新版本更新:");
                            for (int i = 0; i < strArr.length; i++) {
                                sb.append("\n").append(strArr[i]);
                            }
                            final CustomDialog cusDialog = new CustomDialog(getActivity(), R.style.MyDialog);
                            cusDialog.setMessage(sb.toString());
                            cusDialog.setButton("升级", new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    downPath = AndroidUtils.getIns().getSDPath();
                                    // An empty SD path means there is nowhere to save the package:
                                    // a toast is shown and the dialog stays open.
                                    if (TextUtils.isEmpty(downPath)) {
                                        AndroidUtils.getIns().showToast("请安装SD卡后进行更新",
                                                getActivity());
                                    } else {
                                        // Set before the download starts, so a second tap on
                                        // update during the transfer is turned away in onClick.
                                        isDowning = true;
                                        downPath += "/boyu/moa.apk";
                                        downFile(downPath);
                                        cusDialog.dismiss();
                                    }
                                }
                            });
                            cusDialog.show();
                        } else {
                            if (!isTurnOnCheck) {
                                AndroidUtils.getIns().showToast("当前是最新版本,不需要更新.",
                                        getActivity());
                            } else {
                                isTurnOnCheck = false;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged, and the user sees neither a toast nor
                        // a dialog.
                        e.printStackTrace();
                    }
                } else {
                    // Unlike the branch above, a reply without newVersion shows this toast
                    // whatever isTurnOnCheck holds.
                    AndroidUtils.getIns().showToast("当前是最新版本,不需要更新.",
                            getActivity());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure only closes the progress dialog and shows no message.
                dismissProgress();
            }
        });
    }

    /**
     * 下载安装包
     */
    private void downFile(String target) {
        // Does nothing for an empty target. An existing file at that path is deleted first, so the
        // download writes a fresh copy, and the notification is shown before the transfer begins.
        if (!TextUtils.isEmpty(target)) {
            File file = new File(target);
            if (file != null && file.exists()) {
                file.delete();
            }
            HttpUtils utils = new HttpUtils();
            DownloadNotification.getInstance().showDownload(getActivity());
            utils.download(this.downUrl, target, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    DownloadNotification.getInstance().downOver(downPath);
                    isDowning = false;
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    DownloadNotification.getInstance().downFail();
                    isDowning = false;
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // The multiplication is done in long arithmetic before the cast, so 512 of
                    // 2048 bytes gives 512*100/2048 = 25.
                    int precent = (int) (current * 100 / total);
                    DownloadNotification.getInstance().updateNot(precent);
                    XJLogUtils.logE("total=" + total + "cur=" + current + "pre=" + precent);
                }
            });
        }
    }


    @Override
    public void onClick(View arg0) {
        // Dispatches on the clicked view's id. Cases that only choose an activity set intent and
        // fall through to the shared start-and-dismiss at the end, while the other cases finish
        // their work inline.
        int id = arg0.getId();
        Intent intent = null;
        switch (id) {
            case R.id.update:
                if (isDowning) {
                    AndroidUtils.getIns().showToast("正在下载,下载进度请在通知面板查看.", getActivity());
                    return;
                }
                startProgressDialog("正在检查最新的版本");
                checkUpdate();
                break;
            case R.id.user_info:
                intent = new Intent(getActivity(), UserInfoActivity.class);
                break;
            case R.id.about:
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            case R.id.setSkin:
                popMenu.dismiss();
                // Opens a single-choice skin list in a plain AlertDialog with the entry at
                // CommonData.curSelIndex pre-checked; picks are handled by onItemClick.
                skinList = skinConf.getAllSkinName(getActivity());
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_list_item_single_choice, skinList);
                listViewSelSkin = new ListView(getActivity());
                listViewSelSkin.setAdapter(arrayAdapter);
                listViewSelSkin.setOnItemClickListener(this);
                listViewSelSkin.setItemsCanFocus(true);
                listViewSelSkin.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listViewSelSkin.setBackgroundColor(Color.WHITE);
                listViewSelSkin.setItemChecked(CommonData.curSelIndex, true);
                adSelSkin = new AlertDialog.Builder(getActivity())
                        .create();
                adSelSkin.setView(listViewSelSkin);
                adSelSkin.show();
                break;
            case R.id.clearLog:
                // Points the log service at the app's internal files directory, deletes expired
                // logs there and on the SD card, then confirms with a dialog.
                LogService logServ = new LogService();
                logServ.initConf(getActivity().getFilesDir().getAbsolutePath());
                logServ.deleteMemoryExpiredLog();
                logServ.deleteSDcardExpiredLog();
                popMenu.dismiss();
                final CustomDialog ad1 = new CustomDialog(getActivity(), R.style.MyDialog);
                ad1.setMessage("日志已成功删除.");
                ad1.setButton("确认", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ad1.dismiss();
                    }
                });
                ad1.show();
                break;
            case R.id.logout:
                // Asks for confirmation first; confirming clears the saved login data, finishes
                // the host activity and opens the login screen.
                final CustomDialog ad = new CustomDialog(getActivity(), R.style.MyDialog);
                ad.setMessage("你确定要注销吗");
                ad.setButton("确认", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ad.dismiss();
                        Intent intent = goLogout();
                        startActivity(intent);
                    }
                });
                ad.setButton2("取消", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ad.dismiss();
                    }
                });
                ad.show();
                break;
            case R.id.punchCardNotifySet:
                intent = new Intent(getActivity(), PunchCardNotifySetActivity.class);
                break;
            case R.id.rightImage:
                // The popup is rebuilt on each tap, so it always picks up the current skin
                // colours.
                initPopMenu();
                popMenu.showAsDropDown(btnRight);
                break;
        }
        if (intent != null) {
            // The popup is dismissed after the new activity starts; every case that sets intent is
            // a popup menu entry.
            startActivity(intent);
            popMenu.dismiss();
        }
    }

    /**
     * Removes the four saved login preference entries and finishes the host activity before
     * building the intent, which the caller then starts from this fragment.
     */
    private Intent goLogout() {
        AndroidUtils.getIns().delSP(getActivity(), "SAVE_PWD_KEY");
        AndroidUtils.getIns().delSP(getActivity(), "SAVE_NAME_KEY");
        AndroidUtils.getIns().delSP(getActivity(), "SAVE_companyDesc_KEY");
        AndroidUtils.getIns().delSP(getActivity(), "SAVE_companyId_KEY");
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Handles only the skin dialog's list. The position indexes getAllSkin, an empty entry is
        // ignored, and any other entry is saved as the current skin and reapplied through setSkin.
        if (arg0 == listViewSelSkin) {
            if (adSelSkin != null) {
                adSelSkin.dismiss();
            }
            String skinSet = skinConf.getAllSkin(getActivity()).get(arg2);
            if (!TextUtils.isEmpty(skinSet)) {
                skinConf.setCurSkin(getActivity(), skinSet);
                setSkin();
            }
        }
    }


}
