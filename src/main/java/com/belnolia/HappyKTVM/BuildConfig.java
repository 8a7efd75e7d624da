package com.belnolia.HappyKTVM;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
