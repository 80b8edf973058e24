package com.dorredor.moa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
