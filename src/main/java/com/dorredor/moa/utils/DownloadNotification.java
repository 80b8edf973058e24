/*
 * Shows download progress as a status-bar notification built from a custom RemoteViews layout,
 * then swaps the tap action when the download finishes or fails. A single shared instance keeps
 * the manager, notification, context and id between calls. showDownload must therefore run first,
 * because updateNot, downOver and downFail all use what it stored. Each showDownload raises the
 * id; later calls repost under that latest id.
 */
package com.dorredor.moa.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorredor.moa.R;

public class DownloadNotification {
    /**
     * Raised before each notify in showDownload, so the first notification uses 10001. The other
     * methods repost under the current value, replacing that same entry.
     */
    int notiId = 10000;
    private static DownloadNotification downNoti;
    NotificationManager notiManage;
    Notification note;
    Context con;
    PendingIntent p;

    private DownloadNotification() {
    }

    public static synchronized DownloadNotification getInstance() {
        if (downNoti == null) {
            downNoti = new DownloadNotification();
        }
        return downNoti;
    }

    /**
     * 展示一个下载通知
     *
     * @param con
     */
    public void showDownload(Context con) {
        this.con = con;
        notiId += 1;
        notiManage = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);
        note = new Notification();

        // AUTO_CANCEL removes the notification once the user taps it.
        note.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(con.getPackageName(),
                R.layout.not_download);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载"
                + con.getResources().getString(R.string.app_name));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        // A maximum of 100 matches the percentages passed to updateNot; the bar starts empty and
        // is not indeterminate.
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        note.contentView = contentView;
        note.tickerText = "正在下载";
        note.icon = R.drawable.ic_launcher;
        // While downloading, tapping fires a bare VIEW intent.
        p = PendingIntent.getActivity(con, 0, new Intent(Intent.ACTION_VIEW),
                0);
        note.contentIntent = p;
        notiManage.notify(notiId, note);// 绑定控制ID
    }

    /**
     * 更新状态栏
     *
     * @param progress 当前进度
     */
    public void updateNot(int progress) {
        // Edits the stored RemoteViews in place and reposts under the same id, so the system
        // redraws the existing entry instead of adding another.
        RemoteViews contentView = note.contentView;
        contentView.setTextViewText(R.id.notificationPercent, progress + "%");
        contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
        notiManage.notify(notiId, note);
    }

    /**
     * 下载完成
     */
    public void downOver(String cmd) {
        // The tap action becomes the install intent AndroidUtils builds from cmd. The notification
        // posted is still note, with its last progress view, reposted under the same id.
        p = PendingIntent.getActivity(con, 0,
                AndroidUtils.getIns().getInstallInte(con, cmd), 0);

        note.contentIntent = p;

        Notification.Builder b = new Notification.Builder(con)
                .setAutoCancel(true).setContentTitle("title")
                .setContentText(con.getResources().getString(R.string.app_name))
                .setContentIntent(p).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).setOngoing(true);
        b.getNotification();
        notiManage.notify(notiId, note);
    }

    /**
     * 下载失败
     */
    public void downFail() {
        // On failure the tap action goes back to a plain VIEW intent, and note is reposted with
        // the progress it last showed.
        p = PendingIntent.getActivity(con, 0, new Intent(Intent.ACTION_VIEW),
                0);
        note.contentIntent = p;

        Notification.Builder b = new Notification.Builder(con)
                .setAutoCancel(true).setContentTitle("title")
                .setContentText(con.getResources().getString(R.string.app_name))
                .setContentIntent(p).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).setOngoing(true);
        b.getNotification();
        notiManage.notify(notiId, note);
    }

}
