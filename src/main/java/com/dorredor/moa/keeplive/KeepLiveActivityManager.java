package com.dorredor.moa.keeplive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Starts the one-pixel KeepLiveActivity while the screen is off (a process with a visible activity
 * is less likely to be killed) and finishes it when the screen comes on.
 */
public class KeepLiveActivityManager {

	private static KeepLiveActivityManager instance;
	private Context context;
	private WeakReference<Activity> activityRef;

	private KeepLiveActivityManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized KeepLiveActivityManager getInstance(Context context) {
		if (instance == null) {
			instance = new KeepLiveActivityManager(context);
		}
		return instance;
	}

	/** Called by KeepLiveActivity when it is created. */
	void setKeepLiveActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public void startKeepLiveActivity() {
		Activity activity = activityRef != null ? activityRef.get() : null;
		if (activity != null && !activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(context, KeepLiveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void finishKeepLiveActivity() {
		Activity activity = activityRef != null ? activityRef.get() : null;
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		activityRef = null;
	}
}
