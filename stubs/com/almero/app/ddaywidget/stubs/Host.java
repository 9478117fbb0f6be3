/*
 * Plays the parts of the Android host that Robolectric only records or leaves out, for the tests
 * and the start: it sets the device clock to the real time, installs the calendar's and the
 * launcher's provider stand-ins, places widgets, runs the services the app started, and lets the
 * main looper run while a loader works in the background.
 */
package com.almero.app.ddaywidget.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;

import com.almero.app.ddaywidget.DdayEventSelectActivity;
import com.almero.app.ddaywidget.DdayWidgetProvider;
import com.almero.app.ddaywidget.MyWidgetManager;
import com.almero.app.ddaywidget.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class Host {

    private Host() {
    }

    /** The stand-ins of the previous setUp, shut down by the next one so their databases close. */
    private static final List<ContentProvider> sProviders = new ArrayList<>();

    public static void setUp() {
        for (ContentProvider provider : sProviders) {
            provider.shutdown();
        }
        sProviders.clear();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        sProviders.add(Robolectric.setupContentProvider(StubProvider.class, CalendarContract.AUTHORITY));
        sProviders.add(Robolectric.setupContentProvider(StubProvider.class, MyWidgetManager.CONTENT_URI.getAuthority()));
    }

    /** Adds an event to the calendar stand-in, as the calendar's editor would; rrule may be null. */
    public static long addEvent(String title, long dtstart, String description, String rrule) {
        return addEvent(title, dtstart, description, rrule, false);
    }

    /** As above; an all-day event is kept as the calendar keeps one: from midnight UTC, in UTC. */
    public static long addEvent(String title, long dtstart, String description, String rrule, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, dtstart);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.RRULE, rrule);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Events.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Runs each service start that Robolectric recorded, in order, as Android would; returns how many. */
    public static int runStartedServices() throws ClassNotFoundException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        int count = 0;
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            // Android keeps a started service running until it is stopped and numbers start ids
            // upward; here each one is created, given start id 1 and destroyed at once.
            Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
            count++;
        }
        return count;
    }

    /** Places a DdayWidgetProvider widget as the launcher does and runs the services that starts. */
    public static int placeWidget() throws ClassNotFoundException {
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(DdayWidgetProvider.class, R.layout.dday_widget_main);
        runStartedServices();
        return widgetId;
    }

    /**
     * Starts DdayEventSelectActivity with intent and lets the main looper run while its loader
     * works in the background, until the loading message is hidden.
     */
    public static DdayEventSelectActivity openEventSelect(Intent intent) throws InterruptedException {
        DdayEventSelectActivity activity = Robolectric.buildActivity(DdayEventSelectActivity.class, intent)
                .setup().get();
        View loading = activity.findViewById(R.id.loading_message_layout);
        long deadline = System.currentTimeMillis() + 10000;
        while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return activity;
    }
}
