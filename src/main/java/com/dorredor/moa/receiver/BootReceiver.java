/*
 * Calls RepeatingAlarm.tick with the receiving context for any broadcast delivered here; the
 * constructor only writes a log line.
 */
package com.dorredor.moa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorredor.moa.keeplive.RepeatingAlarm;
import com.dorredor.moa.utils.XJLogUtils;

public class BootReceiver extends BroadcastReceiver {
	public BootReceiver() {
		XJLogUtils.logE("boot constructor");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		RepeatingAlarm.tick(context);
	}

}
