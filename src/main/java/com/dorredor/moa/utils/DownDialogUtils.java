/*
 * Drives an in-app upgrade. A confirm dialog offers to download a patch file, and a progress
 * dialog tracks the download. When the patch arrives, BsPatch merges it with the package path
 * returned by AndroidUtils, and the merged package is passed to the system installer. One cached
 * instance per context owns the progress dialog, and download callbacks reach it through
 * getInstance. The caller's Handler gets message 2 just before the installer opens and message 4
 * when the download fails. Declining the update closes the app and ends the process.
 */
package com.dorredor.moa.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dorredor.moa.BoyuApplication;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.view.CustomDialog;
import com.example.upgradetest.utils.BsPatch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownDialogUtils {

    /**
     * Cached instance, replaced whenever getInstance is called with a different context, so its
     * progress dialog belongs to the most recently requested context.
     */
    static DownDialogUtils instance = null;

    ProgressDialog progressDialog;
    Context context;

    /**
     * 实例（进度框属于传入的界面，换了界面就重新创建）
     */
    public static DownDialogUtils getInstance(Context context) {
        // Contexts are compared by reference. onLoading reaches the dialog opened by
        // showDownloadDialog only while downFile gets the same context that built the current
        // instance; otherwise a fresh instance with an unshown dialog is made.
        if (instance == null || instance.context != context) {
            instance = new DownDialogUtils(context);
        }
        return instance;
    }

    public DownDialogUtils(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * 确认升级
     */
    public void showNoticeDialog(final Context context, final String update_describe, final String downUrl, final Handler handler) {
        final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
        dialog.setMessage(update_describe);
        dialog.setTitle("更新");
        dialog.setButton("下载", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is opened before the download starts, so the first onLoading
                // call already has a dialog to update.
                showDownloadDialog();
                dialog.dismiss();
                // The patch always uses this fixed name under CommonData.newApkPath, and downFile
                // deletes any earlier copy before downloading.
                String patchFilePath = CommonData.newApkPath + "/old-to-new.patch";
                downFile(context, downUrl, patchFilePath, handler);
            }

        });
        dialog.setButton2("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing later does not keep the app running: it exits through the application
                // and then ends the process with status 1.
                BoyuApplication.getInstance().appExit();
                System.exit(1);
            }
        });
        dialog.show();
    }

    /**
     * 下载进度
     */
    public void showDownloadDialog() {
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Showing only when not already visible keeps repeated calls from opening a second dialog.
        if (!progressDialog.isShowing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog.show();
        }
    }

    /**
     * 下载进度
     */
    public void updateDialog(int i) {
        // Expects a percentage from onLoading; the horizontal style's default maximum of 100 makes
        // it fill the bar proportionally.
        progressDialog.setProgress(i);
    }

    /**
     * 下载补丁文件，合成新安装包后打开安装
     */
    public void downFile(final Context context, String urlpath,
                         final String saveFilePath, final Handler handler) {
        // An empty or null save path skips everything: no download starts and the handler gets no
        // message.
        if (!TextUtils.isEmpty(saveFilePath)) {
            File outputFile = new File(saveFilePath);
            if (outputFile != null && outputFile.exists()) {
                // A stale patch left from an earlier attempt is removed, so the download writes a
                // fresh file.
                outputFile.delete();
            }
            HttpUtils util = new HttpUtils();
            util.download(urlpath, saveFilePath, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    String oldApkPath = AndroidUtils.getIns().extract(context);
                    String newApkPath = CommonData.newApkPath + "/newApk.apk";
                    // The code treats a result of 0 as a successful merge. Any other result ends
                    // here with no handler message, and the progress dialog stays as it is.
                    int result = BsPatch.bspatch(oldApkPath, newApkPath, saveFilePath);
                    if (result == 0) {
                        openFile(context, new File(CommonData.newApkPath + "/newApk.apk"), handler);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    if (handler != null) {
                        // Message 4 reports failure to the caller; the progress dialog is not
                        // dismissed here.
                        handler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Multiplies before dividing, in long arithmetic, so the percentage is not
                    // truncated to zero early: 512 of 2048 bytes gives 512*100/2048 = 25.
                    int res = (int) (current * 100 / total);
                    DownDialogUtils.getInstance(context).updateDialog(res);
                }

            });
        }

    }

    /**
     * 打开文件
     */
    public void openFile(Context context, File file, Handler handler) {
        // Message 2 tells the caller the install step is starting, before the installer activity
        // is launched.
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
        Intent intent = new Intent();
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type asks the system to open the merged file in
        // the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }
}
