/*
 * Binds one static native int call on three path strings to the bsdiff library, loaded at class
 * initialization.
 */
package com.example.upgradetest.utils;

public class BsPatch {

    static {
        System.loadLibrary("bsdiff");
    }

    public static native int bspatch(String oldapk, String newapk,
                                     String patch);
}
