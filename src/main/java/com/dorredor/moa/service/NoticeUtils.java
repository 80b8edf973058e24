/*
 * Posts status-bar notifications for the app. sendNotice posts only when the SAVE_NOTIFICATION_ON
 * preference is true, and its notice opens MessageListActivity on tap. sendPunchCardNotice posts
 * whatever that preference holds and opens PunchCardActivity with a start or end flag. Both use
 * notification id 1, so each new notice replaces the one shown before.
 */
package com.dorredor.moa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorredor.moa.R;
import com.dorredor.moa.mywork.PunchCardActivity;
import com.dorredor.moa.utils.AndroidUtils;

public class NoticeUtils {
	public static final String SEND_KEY = "SEND_NOTICE";
	private NotificationCompat.Builder builder;

	/**
	 * Creates the compat builder on the first call only. Later calls return it unchanged, so their
	 * context and PendingIntent are not applied unless setBuilder has replaced it first.
	 */
	public NotificationCompat.Builder getBuilder(Context context, PendingIntent i) {
		if (builder == null) {
			builder = new NotificationCompat.Builder(context);
			builder.setTicker("示例").setContentIntent(i).setContentTitle("示例公司").setAutoCancel(true).setContentText("新消息").setWhen(System.currentTimeMillis());
			return builder;
		} else {
			return builder;
		}
	}

	public void setBuilder(NotificationCompat.Builder builder) {
		this.builder = builder;
	}

	public static void sendNotice(Context con, String notice, String title, String text) {
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		// 检查用户的设置
		boolean notification_on = AndroidUtils.getIns().getBP(con.getApplicationContext(), "SAVE_NOTIFICATION_ON");
		if (notification_on) {
			// NEW_TASK lets a non-activity context start this screen; CLEAR_TOP closes any screens
			// stacked above an existing MessageListActivity.
			Intent notificationIntent = new Intent(con, MessageListActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(con, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The notice argument is shown as the title and the title argument as the body text.
			mNotificationManager.notify(1,
					new Notification.Builder(con).setAutoCancel(true).setContentTitle(notice).setContentText(title).setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).build());
		}
	}

	public void sendPunchCardNotice(Context con, String notice, String title, String text, String type) {
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(con, PunchCardActivity.class);
		// type must be non-null; values other than "start" and "end" send no punch_flag_on extra.
		if (type.equals("start")) {
			notificationIntent.putExtra("punch_flag_on", true);
		} else if (type.equals("end")) {
			notificationIntent.putExtra("punch_flag_on", false);
		}
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With FLAG_ONE_SHOT the tap intent can be sent only once; FLAG_UPDATE_CURRENT gives it this
		// reminder's extra, as the start and end intents differ only there. setOngoing(true) keeps the
		// notice from being swiped away, and setAutoCancel removes it on tap.
		PendingIntent contentIntent = PendingIntent.getActivity(con, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(con).setAutoCancel(true).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setOngoing(true);
		Notification notification = builder.getNotification();
		mNotificationManager.notify(1, notification);
	}
}
