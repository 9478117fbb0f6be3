/*
 * Drives DdayWidgetConfigActivity as the launcher does for a freshly placed widget. Its dialog's
 * item 0 starts DdayEventSelectActivity for a result and item 1 opens the calendar's event editor;
 * the picker's result, or the editor's return after an ANNIVERSARY_ADD_COMPLETED broadcast, must
 * end with RESULT_OK and the widget id, while every way of backing out must end with
 * RESULT_CANCELED.
 */
package com.almero.app.ddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.ddaywidget.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DdayWidgetConfigActivityTest {

    /**
     * Must equal the action the app's receiver listens for; the tests send it as the calendar does
     * after saving an anniversary.
     */
    private static final String ANNIVERSARY_ADD_COMPLETED = "com.almero.app.ddayWidget.ANNIVERSARY_ADD_COMPLETED";

    private Application application;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        application = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(application));
        widgetId = Host.placeWidget();
    }

    /** Opens the configuration screen as the launcher does and picks an item of its dialog. */
    private Activity configure(int item) {
        // setup() takes the activity through create, start and resume, which leaves its choice
        // dialog showing.
        Activity config = Robolectric.buildActivity(DdayWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // A negative item leaves the dialog open so the caller can cancel it or press back.
        if (item >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        return config;
    }

    private void assertConfigured(Activity config) {
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The result intent must carry the same widget id, which is how the launcher matches the
        // result to the widget.
        assertEquals(widgetId, shadowOf(config).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
    }

    @Test
    public void anExistingAnniversaryConfiguresTheWidget() throws Exception {
        long trip = Host.addEvent("Trip", System.currentTimeMillis(), "(anniv)", null);
        Activity config = configure(0);

        // Robolectric only records intents started for a result, so the test opens the picker from
        // the recorded intent and hands its result back with receiveResult.
        IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(DdayEventSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(widgetId, request.intent.getIntExtra("currentWidgetId", -1));
        assertEquals(0, request.intent.getIntExtra("mode", -1));
        Activity select = Host.openEventSelect(request.intent);
        shadowOf((ListView) select.findViewById(R.id.anniversary_list)).performItemClick(0);
        select.findViewById(R.id.action_done).performClick();
        shadowOf(config).receiveResult(request.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());

        assertConfigured(config);
        assertEquals(trip, Utils.getSharedPreferences(application).getLong("preference_eventId_" + widgetId, -1));
    }

    @Test
    public void dismissBackOrCancelInTheListGiveCanceled() throws Exception {
        Host.addEvent("Trip", System.currentTimeMillis(), "(anniv)", null);
        Activity dismissed = configure(-1);
        // Cancelling the dialog posts its cancel message, so the main looper is idled for the
        // activity's cancel handling to run.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Activity back = configure(-1);
        back.onBackPressed();
        Activity cancelledInList = configure(0);
        IntentForResult request = shadowOf(cancelledInList).getNextStartedActivityForResult();
        Activity select = Host.openEventSelect(request.intent);
        select.findViewById(R.id.action_cancel).performClick();
        // The picker's cancel gives RESULT_CANCELED with no data, which the configuration screen
        // must pass on.
        shadowOf(cancelledInList).receiveResult(request.intent, shadowOf(select).getResultCode(), null);

        for (Activity config : new Activity[] { dismissed, back, cancelledInList }) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
            assertTrue(config.isFinishing());
        }
    }

    @Test
    public void aNewAnniversaryFromTheCalendarsEditorConfiguresTheWidget() throws Exception {
        Activity config = configure(1);
        IntentForResult editor = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, editor.intent.getData());
        // The editor learns which widget asked and that the new event is an anniversary through
        // these extras.
        assertEquals(widgetId, editor.intent.getIntExtra("dDayWidgetId", -1));
        assertTrue(editor.intent.getBooleanExtra("isAnniversary", false));

        // The calendar saves the event, tells the widget and returns.
        long eventId = Host.addEvent("Graduation", System.currentTimeMillis(), "(anniv)", null);
        // Delivered on the main looper, the broadcast stores the event for the widget and starts
        // the update service, which runStartedServices then runs before the editor's result
        // arrives.
        application.sendBroadcast(new Intent(ANNIVERSARY_ADD_COMPLETED)
                .putExtra("dDayWidgetId", widgetId).putExtra("eventId", eventId));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        shadowOf(config).receiveResult(editor.intent, Activity.RESULT_OK, null);

        assertConfigured(config);
        assertEquals("Graduation", ((TextView) widgets.getViewFor(widgetId)
                .findViewById(R.id.anniversary_title)).getText().toString());
        // The event starts now, so the count is zero days and reads D-day.
        assertEquals("D-day", ((TextView) widgets.getViewFor(widgetId)
                .findViewById(R.id.dday)).getText().toString());
    }

    @Test
    public void anAddBroadcastWithoutBothExtrasChangesNothing() {
        // Each broadcast misses one extra; the check on preference_eventId_-1 shows a missing
        // widget id is not replaced by a -1 default.
        application.sendBroadcast(new Intent(ANNIVERSARY_ADD_COMPLETED).putExtra("dDayWidgetId", widgetId));
        application.sendBroadcast(new Intent(ANNIVERSARY_ADD_COMPLETED).putExtra("eventId", 5L));
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = Utils.getSharedPreferences(application);
        assertFalse(preferences.contains("preference_eventId_" + widgetId));
        assertFalse(preferences.contains("preference_eventId_-1"));
        assertNull(shadowOf(application).getNextStartedService());
    }
}
