/*
 * Drives DdayEventSelectActivity for one widget id: each test seeds calendar events through Host,
 * opens the picker with a mode (0 as the configuration screen starts it, 1 as the widget's setting
 * button does), acts on the list, the first-day checkbox and the action buttons, and checks the
 * per-widget preferences, the activity result and whether DdayWidgetUpdateService was started.
 */
package com.almero.app.ddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.ddaywidget.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DdayEventSelectActivityTest {

    /**
     * Keys read below are built from this id, e.g. preference_eventId_7.
     */
    private static final int WIDGET_ID = 7;

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.setUp();
        preferences = Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static long date(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2020, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * The intent carries the two extras the picker reads; the InterruptedException comes from
     * Host.openEventSelect.
     */
    private static DdayEventSelectActivity open(int mode) throws InterruptedException {
        return Host.openEventSelect(new Intent().putExtra("currentWidgetId", WIDGET_ID).putExtra("mode", mode));
    }

    @Test
    public void listsOnlyAnniversariesInMonthOrderAndDoneStoresThePick() throws Exception {
        Host.addEvent("Wedding", date(10, 3), "(anniv)(sticker:event_02)", "FREQ=YEARLY");
        Host.addEvent("Dentist", date(1, 5), "Check-up", null);
        // Dentist lacks the (anniv) marker and must be left out; Trip's id is kept to compare with
        // the list and the stored pick.
        long trip = Host.addEvent("Trip", date(3, 20), "(anniv)", null);

        DdayEventSelectActivity activity = open(0);
        ListView list = activity.findViewById(R.id.anniversary_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds Trip because March sorts before October, whatever the insertion order.
        assertEquals(trip, ((Anniversary) list.getAdapter().getItem(0)).getId());
        View done = activity.findViewById(R.id.action_done);
        // In mode 0 nothing is preselected, so Done stays disabled until a row is clicked.
        assertFalse(done.isEnabled());

        shadowOf(list).performItemClick(0);
        assertTrue(done.isEnabled());
        ((CheckBox) activity.findViewById(R.id.dday_as_first_day_checkbox)).setChecked(true);
        done.performClick();

        // Mode 0 stores the pick and the checkbox, returns RESULT_OK and starts no service.
        assertEquals(trip, preferences.getLong("preference_eventId_" + WIDGET_ID, -1));
        assertTrue(preferences.getBoolean("preference_dDayAsFirstDay_" + WIDGET_ID, false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void westOfUtcAnAllDayEventIsListedUnderItsOwnDate() throws Exception {
        TimeZone original = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Added as an all-day event at 00:00 UTC on March 1, which is 19:00 of the evening
            // before in this zone five hours behind UTC; the row must still say March 1.
            Host.addEvent("Trip", LocalDate.of(2020, 3, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                    "(anniv)", null, true);
            View row = ((ListView) open(0).findViewById(R.id.anniversary_list)).getAdapter().getView(0, null, null);
            assertEquals("March", ((TextView) row.findViewById(R.id.month)).getText().toString());
            assertEquals("March 1", ((TextView) row.findViewById(R.id.date)).getText().toString());
        } finally {
            // Restored in finally so the changed default zone does not leak into other tests.
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void withoutAnniversariesTheMessageShows() throws Exception {
        Host.addEvent("Dentist", date(1, 5), "Check-up", null);

        DdayEventSelectActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_anniversary_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anniversary_list).getVisibility());
        // With no anniversary the loading layout is hidden too, so the message replaces both the
        // list and the loading state.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_message_layout).getVisibility());
        assertEquals(activity.getString(R.string.no_anniversary_text),
                ((TextView) activity.findViewById(R.id.no_anniversary_text)).getText().toString());
    }

    @Test
    public void modeOneOpensWithTheStoredChoiceAndDoneStartsTheUpdateService() throws Exception {
        long wedding = Host.addEvent("Wedding", date(10, 3), "(anniv)", null);
        long trip = Host.addEvent("Trip", date(3, 20), "(anniv)", null);
        preferences.edit().putLong("preference_eventId_" + WIDGET_ID, trip)
                .putBoolean("preference_dDayAsFirstDay_" + WIDGET_ID, true).apply();

        DdayEventSelectActivity activity = open(1);
        ListView list = activity.findViewById(R.id.anniversary_list);
        // Mode 1 preselects the stored event: Trip sorts to position 0, and the stored first-day
        // flag ticks the checkbox, so Done is enabled at once.
        assertEquals(0, list.getCheckedItemPosition());
        assertTrue(((CheckBox) activity.findViewById(R.id.dday_as_first_day_checkbox)).isChecked());
        assertTrue(activity.findViewById(R.id.action_done).isEnabled());

        // Switching to position 1, Wedding, and pressing Done in mode 1 both overwrites the stored
        // id and starts DdayWidgetUpdateService.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.action_done).performClick();
        assertEquals(DdayWidgetUpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertEquals(wedding, preferences.getLong("preference_eventId_" + WIDGET_ID, -1));
    }

    @Test
    public void cancelBackAndUpInModeZeroReturnCanceled() throws Exception {
        Host.addEvent("Trip", date(3, 20), "(anniv)", null);

        // Each way out needs its own instance because each one finishes the activity.
        DdayEventSelectActivity cancelled = open(0);
        cancelled.findViewById(R.id.action_cancel).performClick();
        DdayEventSelectActivity back = open(0);
        back.onBackPressed();
        DdayEventSelectActivity up = open(0);
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        for (Activity activity : new Activity[] { cancelled, back, up }) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }
}
