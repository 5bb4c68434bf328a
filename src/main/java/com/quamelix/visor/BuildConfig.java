package com.quamelix.visor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
