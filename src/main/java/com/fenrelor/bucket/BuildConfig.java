package com.fenrelor.bucket;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
