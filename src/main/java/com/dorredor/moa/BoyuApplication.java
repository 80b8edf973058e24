/*
 * Stores the single Application object in a static field during onCreate, so getInstance returns
 * null before that runs. At startup it initialises the shared ImageLoader and copies the saved
 * punch-card reminder switches and minute offsets into CommonData. It also keeps a duplicate-free
 * list of activities added with addActivity, and a lifecycle callback drops each one when it is
 * destroyed. As a result, finishAllActivity and appExit reach only activities that were added and
 * are not yet destroyed.
 */
package com.dorredor.moa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorredor.moa.utils.AndroidUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存已打开的界面，统一关闭或退出；启动时初始化图片加载器，读回打卡提醒设置。
 */
public class BoyuApplication extends Application {

	private static BoyuApplication instance;

	/** 通过 addActivity 加入的界面，按打开顺序排列 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static BoyuApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// displayImage 在未初始化时会抛出异常，界面和碎片都直接使用 ImageLoader.getInstance()
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 打卡提醒设置(PunchCardNotifySetActivity 保存的)读回 CommonData, 提醒(RepeatingAlarm)按它们发出
		AndroidUtils u = AndroidUtils.getIns();
		// Boolean switches are read with getBP and minute values with getIP. What each returns for
		// a key that was never saved is decided in AndroidUtils.
		CommonData.punchCard_StartWorkSwitch = u.getBP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Switch);
		CommonData.punchCard_StartTime = u.getIP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Time);
		CommonData.punchCard_EndWorkSwitch = u.getBP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Switch);
		CommonData.punchCard_EndTime = u.getIP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Time);
		CommonData.punchCard_EndTime_delaySwitch = u.getBP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_EndWorkDelay_Switch);
		CommonData.punchCard_VibrationSwitch = u.getBP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_Vibration_Switch);
		CommonData.punchCard_AlarmSwitch = u.getBP(this, CommonData.SAVE_PUNCHCARD_NOTIFY_SET_Alarm_Switch);
		// 界面销毁后从列表中移除，避免一直持有已关闭的界面
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	/**
	 * 添加界面
	 */
	public void addActivity(Activity activity) {
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭并移除指定界面
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed before finishing, so the list drops it even when finish is
			// skipped because the activity is already finishing.
			activityList.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭全部已添加的界面
	 */
	public void finishAllActivity() {
		// The loop runs over a copy, so any change to activityList during it, such as a removal by
		// the lifecycle callback, cannot break the iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 退出应用：关闭全部界面（进程是否结束由调用者决定）
	 */
	public void appExit() {
		finishAllActivity();
	}
}
