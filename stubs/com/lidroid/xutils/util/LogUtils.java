// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

/** Log switches used by the other stand-in classes (SQL in debug mode, requests, failures). */
public class LogUtils {

    public static String customTagPrefix = "";
    public static boolean allowI = true;

    private static String tag() {
        return TextUtils.isEmpty(customTagPrefix) ? "xUtils" : customTagPrefix + ":xUtils";
    }

    public static void d(String msg) {
        Log.d(tag(), msg);
    }

    public static void i(String msg) {
        if (allowI) Log.i(tag(), msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), msg, tr);
    }
}
