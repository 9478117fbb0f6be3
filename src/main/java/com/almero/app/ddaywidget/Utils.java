package com.almero.app.ddaywidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * The one preferences file of the app. It holds the per-widget keys such as
     * "preference_eventId_<widgetId>" and "preference_dDayAsFirstDay_<widgetId>".
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
