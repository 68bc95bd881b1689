package com.lorbebex.resources;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
