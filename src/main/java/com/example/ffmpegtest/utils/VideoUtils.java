/*
 * Reads video settings stored through AndroidUtils.getSP (resolution, file size, bit rate),
 * falling back to CommonData defaults when a stored value is empty, and formats second counts as
 * two-digit clock strings. The getters parse the text to ints and return 0 for any part that fails
 * to parse.
 */
package com.example.ffmpegtest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.utils.AndroidUtils;

public class VideoUtils {
    Context context;

    public VideoUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取设置的视频分辨率
     *
     * @return 宽和高
     */
    public int[] getVideoDistin() {
        // Both entries start at 0 and stay 0 if reading or parsing fails before they are set.
        int[] wh = new int[2];
        try {
            String distinction = AndroidUtils.getIns().getSP(
                    context, "SAVE_VIDEO_distinguishability");
            if (TextUtils.isEmpty(distinction))
                distinction = CommonData.DEFAULT_VIDEO_distin;
            // The value is expected as width*height, e.g. "1280*720" gives {1280, 720}; the
            // asterisk is escaped because split takes a regex.
            String[] ds = distinction.split("\\*");
            wh[0] = Integer.parseInt(ds[0]);
            wh[1] = Integer.parseInt(ds[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wh;
    }

    /**
     * 获取设置的视频大小
     */
    public int getVideoFilesize() {
        String filesize = AndroidUtils.getIns().getSP(context,
                "SAVE_VIDEO_filesize");
        if (TextUtils.isEmpty(filesize))
            filesize = CommonData.DEFAULT_VIDEO_filesize;
        // Stays 0 when the stored or default text is not an integer.
        int fs = 0;
        try {
            fs = Integer.parseInt(filesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fs;
    }

    /**
     * 获取设置的视频比特率
     */
    public int getVideoRate() {
        String frate = AndroidUtils.getIns().getSP(context,
                "SAVE_VIDEO_rate");
        if (TextUtils.isEmpty(frate))
            frate = CommonData.DEFAULT_VIDEO_rate;
        int fr = 0;
        try {
            fr = Integer.parseInt(frate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fr;
    }



    /**
     * 为时间加0
     *
     * @param i 时间数值
     * @return 两位字符串
     */
    public static String unitFormat(int i) {
        String retStr = null;
        // Pads 0 to 9 with a leading zero, e.g. 7 gives "07"; 10 and above and negatives are
        // returned unchanged.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 将秒数转换为 时:分:秒 格式
     *
     * @param time 秒数
     * @return 格式化后的时长
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative seconds give all zeros.
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // Example 3725 s: minute 62, hour 1, minute 2, second 3725 - 3600 - 120 = 5,
                // giving "01:02:05".
                hour = minute / 60;
                // From 360000 seconds (100 hours) on, the result is capped so each field stays two
                // digits.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }
}
