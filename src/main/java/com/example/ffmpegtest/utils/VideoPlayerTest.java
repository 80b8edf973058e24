/*
 * Declares native instance methods taking a path, Surface or int; this class loads no native
 * library itself.
 */
package com.example.ffmpegtest.utils;

import android.view.Surface;

public class VideoPlayerTest {

    public native int init(String path, Surface surface);

    public native int render(Surface surface);

    public native int gettime(int duration);

    public native void seekframe(int skip);

    public native void close();
}
