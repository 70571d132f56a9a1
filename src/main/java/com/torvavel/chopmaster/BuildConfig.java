package com.torvavel.chopmaster;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
