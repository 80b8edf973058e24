package com.dorredor.moa.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.ServerConfig;
import com.dorredor.moa.service.LocalService;
import com.dorredor.moa.service.RemoteService;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.PunchCardAlarm;

import java.util.Calendar;
import java.util.Date;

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
	 * running, and sends the punch-card reminders that are due. Work that must run periodically belongs here.
	 */
	public static void tick(Context context) {
		if (!AndroidUtils.getIns().isServiceWork(context, LocalService.class.getName())) {
			context.startService(new Intent(context, LocalService.class));
		}
		if (!AndroidUtils.getIns().isServiceWork(context, RemoteService.class.getName())) {
			context.startService(new Intent(context, RemoteService.class));
		}
		punchCardNotify(context);
	}

	/** 两次 tick 之间最长的间隔(分钟; API 24 起 JobScheduler 的最短周期): 提醒在目标分钟起的这段时间内发出 */
	private static final int WINDOW = 15;
	/** 上次 tick 的日期: 换了一天就清除"今天已提醒"的标记和继续工作的延时 */
	static String notifyDay;
	/** 今天已向服务器要过工作日历 */
	private static String workDayAsked;

	/**
	 * 打卡提醒: 工作日(CommonData.dateWork 的标记)上班前 punchCard_StartTime 分钟、下班后 punchCard_EndTime
	 * 分钟、继续工作时下班后 punchCard_EndDelayTime 分钟各一次(PunchCardAlarm), 开关见 PunchCardNotifySetActivity.
	 */
	private static void punchCardNotify(Context context) {
		String today = DateUtils.getIns().getStrDate();
		if (notifyDay != null && !today.equals(notifyDay)) {
			CommonData.currentDayHaveNotifyPunchCard_start = false;
			CommonData.currentDayHaveNotifyPunchCard_end = false;
			CommonData.currentDayHaveNotifyPunchCard_endDelaly = false;
			CommonData.punchCard_EndDelayTime = 0;
		}
		notifyDay = today;
		String mark = CommonData.dateWork == null ? null : CommonData.dateWork.get(today);
		if (mark == null) {
			if (!TextUtils.isEmpty(CommonData.userId) && !today.equals(workDayAsked)) {
				workDayAsked = today;
				ServerConfig.getWorkDay(today);
			}
			return;
		}
		if (CommonData.ALL_DAY_REST.equals(mark)) {
			return;
		}
		int begin = minutes(CommonData.PM_WORK.equals(mark) ? CommonData.pmBegin : CommonData.amBegin);
		int end = minutes(CommonData.AM_WORK.equals(mark) ? CommonData.amEnd : CommonData.pmEnd);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		PunchCardAlarm alarm = new PunchCardAlarm(context);
		if (CommonData.punchCard_StartWorkSwitch && due(now, begin - CommonData.punchCard_StartTime)) {
			alarm.action(context, "start");
		}
		if (CommonData.punchCard_EndWorkSwitch && due(now, end + CommonData.punchCard_EndTime)) {
			alarm.action(context, "end");
		}
		if (CommonData.punchCard_EndTime_delaySwitch && CommonData.punchCard_EndDelayTime > 0
				&& due(now, end + CommonData.punchCard_EndDelayTime)) {
			alarm.action(context, "endDelay");
		}
	}

	private static boolean due(int now, int at) {
		return now >= at && now < at + WINDOW;
	}

	/** "HH:mm:ss" -> 当天的分钟数 */
	@SuppressWarnings("deprecation")
	private static int minutes(String time) {
		Date d = DateUtils.forStr2Time(time);
		return d.getHours() * 60 + d.getMinutes();
	}
}
