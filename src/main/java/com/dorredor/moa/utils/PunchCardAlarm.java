/*
 * Raises clock-in and clock-out reminders: a notification, then an optional vibration and sound,
 * each governed by a CommonData switch. Per-day flags in CommonData let each of the start, end and
 * endDelay actions fire once until something resets them; any other action string does nothing.
 * The constructor's context serves the notification and vibrator, while the context passed to
 * action loads the sound.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.service.NoticeUtils;

public class PunchCardAlarm {
    Context context;

    private Vibrator vibrator;

    public void action(Context con, String action) {
        NoticeUtils notice = new NoticeUtils();
        // The flag is set right after sending, so a second start call on the same day is ignored.
        if (action.equals("start") && !CommonData.currentDayHaveNotifyPunchCard_start) {
            notice.sendPunchCardNotice(context, "打卡提醒", "打卡提醒", "快上班了，赶紧打卡吧", "start");
            CommonData.currentDayHaveNotifyPunchCard_start = true;
            vibrator(CommonData.punchCard_VibrationSwitch);
            alarm(con, CommonData.punchCard_AlarmSwitch);
        } else if (action.equals("end") && !CommonData.currentDayHaveNotifyPunchCard_end) {
            notice.sendPunchCardNotice(context, "打卡提醒", "打卡提醒", "下班了，别忘了打卡哟", "end");
            CommonData.currentDayHaveNotifyPunchCard_end = true;
            vibrator(CommonData.punchCard_VibrationSwitch);
            alarm(con, CommonData.punchCard_AlarmSwitch);
        } else if (action.equals("endDelay") && !CommonData.currentDayHaveNotifyPunchCard_endDelaly) {
            // endDelay sends the same message and tag as end, but has its own flag, so it can
            // still fire after end has.
            notice.sendPunchCardNotice(context, "打卡提醒", "打卡提醒", "下班了，别忘了打卡哟", "end");
            CommonData.currentDayHaveNotifyPunchCard_endDelaly = true;
            vibrator(CommonData.punchCard_VibrationSwitch);
            alarm(con, CommonData.punchCard_AlarmSwitch);
        }
    }

    /**
     * 震动
     */
    private void vibrator(boolean flag) {
        // The vibrator service is looked up on every call, even when the switch is off.
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (flag) {
            vibrator.vibrate(new long[]{1000, 500}, -1); // 后面参数为重复起点，-1不循环
        }
    }

    /**
     * 声音
     *
     * @param flag 声音开关
     */
    private void alarm(final Context con, boolean flag) {
        if (flag) {
            try {
                // Each call builds a new SoundPool allowing 3 streams. Playback waits for the load
                // callback, because a sample can only be played once loading completes; any
                // exception is printed and the reminder continues silently.
                SoundPool sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                final int soundId = sp.load(con, R.raw.puchcardnotify, 1);
                sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        //第一个参数id为所播放的声音的ID。
                        //第二个参数leftVolumn为左声道音量。
                        // 第三个参数为右声道音量。
                        //第四个参数为优先级。第五个参数为是否循环播放：0不循环
                        // ，-1循环。
                        //第六个参数为播放比率，范围0.5到2，通常为1表示正常播放。
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PunchCardAlarm(Context context) {
        this.context = context;
    }
}
