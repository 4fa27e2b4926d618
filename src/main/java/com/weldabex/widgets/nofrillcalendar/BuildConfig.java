package com.weldabex.widgets.nofrillcalendar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
