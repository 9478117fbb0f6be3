package com.almero.app.ddaywidget;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
