package com.torvevo.pandapartner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
