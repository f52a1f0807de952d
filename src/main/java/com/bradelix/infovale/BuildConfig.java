package com.bradelix.infovale;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
