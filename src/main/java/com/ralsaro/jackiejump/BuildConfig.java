package com.ralsaro.jackiejump;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
