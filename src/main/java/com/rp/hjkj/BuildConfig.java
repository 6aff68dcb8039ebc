package com.rp.hjkj;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
