package com.ic.bzbs.aisprivilege;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
