package com.utility.autoapporganizer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
