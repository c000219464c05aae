package com.valranix.ems.activities;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
