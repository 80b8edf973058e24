/*
 * Loads the video_split native library when the class initializes and declares two static native
 * calls on two paths and a size.
 */
package com.example.video_split.utils;

public class FileSplitUtils {
    static {
        System.loadLibrary("video_split");
    }

    public static native void diff(String movie1, String movie2, int oginalsize);

    public static native void patch(String movie1, int originalsize, String movie2);

}
