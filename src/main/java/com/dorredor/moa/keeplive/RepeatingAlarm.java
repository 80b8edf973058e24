package com.dorredor.moa.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorredor.moa.service.LocalService;
import com.dorredor.moa.service.RemoteService;
import com.dorredor.moa.utils.AndroidUtils;

/**
 * Fired every 10 seconds by the alarm nMainsActivity sets below API 21; JobHandleService calls
 * tick on each job run from API 21 up.
 */
public class RepeatingAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		tick(context);
	}

	/**
	 * The periodic tick of the keep-alive: starts LocalService and RemoteService when they are not
	 * running. Work that must run periodically belongs here.
	 */
	public static void tick(Context context) {
		if (!AndroidUtils.getIns().isServiceWork(context, LocalService.class.getName())) {
			context.startService(new Intent(context, LocalService.class));
		}
		if (!AndroidUtils.getIns().isServiceWork(context, RemoteService.class.getName())) {
			context.startService(new Intent(context, RemoteService.class));
		}
	}
}
