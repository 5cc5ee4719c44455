package com.fenlalio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
