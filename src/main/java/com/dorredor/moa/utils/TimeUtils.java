/*
 * Formats a count of seconds as a zero-padded hours:minutes:seconds string.
 */
package com.dorredor.moa.utils;

public class TimeUtils {
    /**
     * 把秒转成 61:45:23的形式
     */
    public String formatSecond(int second) {
        String timeStr = "00:00:00";
        // Zero keeps the default. Otherwise 3725 gives hour 1, minute 62-60=2 and sec
        // 3725-120-3600=5, so 01:02:05.
        if (second != 0) {
            int hour = 0;
            int minute = 0;
            int sec = 0;
            hour = second / 3600;
            minute = second / 60 - hour * 60;
            sec = second - minute * 60 - hour * 60 * 60;
            String hourStr = null;
            String minuteStr = null;
            String secondStr = null;
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = "" + hour;
            }
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = "" + minute;
            }
            if (sec < 10) {
                secondStr = "0" + sec;
            } else {
                secondStr = "" + sec;
            }
            StringBuffer sb = new StringBuffer();
            // Hours are not capped at 24: 223523 seconds gives 62:05:23, and 100 or more hours
            // print with three digits.
            if (hour > 0) {
                sb.append(hourStr).append(":").append(minuteStr).append(":")
                        .append(secondStr);
            } else {
                if (minute > 0) {
                    sb.append("00:").append(minuteStr).append(":").append(secondStr);

                } else {
                    sb.append("00:").append("00:").append(secondStr);
                }
            }
            timeStr = sb.toString();
        }
        return timeStr;
    }
}
