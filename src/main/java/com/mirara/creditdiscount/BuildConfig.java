package com.mirara.creditdiscount;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
