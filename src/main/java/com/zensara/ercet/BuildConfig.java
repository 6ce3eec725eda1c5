package com.zensara.ercet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
