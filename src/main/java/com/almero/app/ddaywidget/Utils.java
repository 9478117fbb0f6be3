/*
 * Static helpers: the app's shared preferences and the conversion of an all-day start into local
 * midnight.
 */
package com.almero.app.ddaywidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

public class Utils {

    /**
     * The one preferences file of the app. It holds the per-widget keys such as
     * "preference_eventId_<widgetId>" and "preference_dDayAsFirstDay_<widgetId>".
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An all-day event starts at midnight UTC of its date; this returns local midnight of that same
     * date, so the date does not fall on the day before west of UTC.
     */
    public static long allDayStartToLocal(long startMillis) {
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(startMillis);
        // Keeps the wall-clock fields read in UTC, e.g. 00:00 on March 1, and relabels them with
        // the device zone, so toMillis gives 00:00 on March 1 there; true makes it work out
        // daylight saving itself.
        time.timezone = Time.getCurrentTimezone();
        return time.toMillis(true);
    }
}
