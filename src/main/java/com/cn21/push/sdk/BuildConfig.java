package com.cn21.push.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
