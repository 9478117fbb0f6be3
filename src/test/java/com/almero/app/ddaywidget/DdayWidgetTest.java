/*
 * End-to-end tests of the D-day widget: DdayWidgetProvider receives system and launcher broadcasts
 * and starts DdayWidgetUpdateService, which reads the widget's stored event from preferences and
 * the calendar provider and draws the count, title, date and sticker. Colours come from a row in
 * the MyWidgetManager provider, from preview extras of an ACTION_MYWIDGET_UPDATE broadcast, or
 * from MyWidgetManager's defaults. Each step sends a broadcast, idles the main looper so receivers
 * run, runs queued services through Host, then reads the rendered view from
 * ShadowAppWidgetManager.
 */
package com.almero.app.ddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.ddaywidget.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DdayWidgetTest {

    /**
     * Milliseconds in a 24-hour day, 86,400,000; used only to round a gap between midnights to
     * whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Three colours distinct from each other so a swapped or missed colour fails; TEXT's alpha
     * byte 0x80 is also the alpha expected on the sticker image.
     */
    private static final int BG = 0xFF102030;
    private static final int TEXT = 0x80FF0000;
    private static final int OUTLINE = 0xFF00FF00;

    private Application application;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences preferences;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        application = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(application));
        preferences = Utils.getSharedPreferences(application);
        widgetId = Host.placeWidget();
    }

    /** Local midnight, days from today. */
    private static Calendar today(int days) {
        // set() keeps today's date with the time at 00:00:00, milliseconds are cleared separately,
        // and add rolls over months and years, e.g. -2 on the 1st lands on the second-to-last day
        // of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static long event(String title, Calendar date, String rrule) {
        // Every test event carries both markers, so it counts as an anniversary and shows the
        // food_02 sticker.
        return Host.addEvent(title, date.getTimeInMillis(), "(anniv)(sticker:food_02)", rrule);
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // test reads any view.
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the widget's event and redraws it as the system's update broadcast does. */
    private View show(long eventId, boolean firstDay) throws Exception {
        // The preferences go in before the update broadcast because the service reads the event id
        // and first-day flag from them when it draws.
        preferences.edit().putLong("preference_eventId_" + widgetId, eventId)
                .putBoolean("preference_dDayAsFirstDay_" + widgetId, firstDay).apply();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
        // The broadcast only starts the service; runStartedServices runs it so the widget's view
        // is drawn before it is read.
        Host.runStartedServices();
        return widgets.getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void assertVisible(View widget, int... ids) {
        // Exactly the given ids must be visible and the rest of these four GONE; the setting
        // button is checked visible in every state.
        int[] all = { R.id.loading_message_layout, R.id.no_dday_layout, R.id.dday, R.id.dday_detail };
        for (int id : all) {
            boolean visible = false;
            for (int shown : ids) {
                visible |= shown == id;
            }
            assertEquals(visible ? View.VISIBLE : View.GONE, widget.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.setting_button).getVisibility());
    }

    private static void assertStyle(View widget, int background, int text, int outline) {
        assertEquals(background, ((ColorDrawable) widget.findViewById(R.id.background_layout).getBackground()).getColor());
        // All four text views share the one text colour.
        for (int id : new int[] { R.id.dday, R.id.no_dday_text, R.id.anniversary_title, R.id.anniversary_date }) {
            assertEquals(text, ((TextView) widget.findViewById(id)).getCurrentTextColor());
        }
        // The white setting icon is tinted with the text colour.
        Bitmap icon = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.setting_button)).getDrawable()).getBitmap();
        // The centre pixel of the icon must equal the text colour exactly, alpha included.
        assertEquals(text, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        for (int id : new int[] { R.id.outline_top, R.id.outline_bottom, R.id.outline_left, R.id.outline_right }) {
            assertEquals(outline, ((ColorDrawable) widget.findViewById(id).getBackground()).getColor());
        }
    }

    /**
     * Each cover's padding is read on the side facing its outline strip.
     */
    private static void assertOutlinePadding(View widget, int padding) {
        assertEquals(padding, widget.findViewById(R.id.outline_top_cover).getPaddingBottom());
        assertEquals(padding, widget.findViewById(R.id.outline_bottom_cover).getPaddingTop());
        assertEquals(padding, widget.findViewById(R.id.outline_left_cover).getPaddingRight());
        assertEquals(padding, widget.findViewById(R.id.outline_right_cover).getPaddingLeft());
    }

    /**
     * A launcher theme broadcast for one widget; target picks what is restyled, and preview is on
     * so the colours in the extras are used.
     */
    private Intent theme(int widget, int target, int background, int text, int outline, int width) {
        return new Intent(MyWidgetManager.ACTION_MYWIDGET_UPDATE)
                .putExtra(MyWidgetManager.extra_id, widget)
                .putExtra(MyWidgetManager.extra_update_target, target)
                .putExtra(MyWidgetManager.extra_ispreview, true)
                .putExtra(MyWidgetManager.extra_bg1, background)
                .putExtra(MyWidgetManager.extra_text1, text)
                .putExtra(MyWidgetManager.extra_outline_color, outline)
                .putExtra(MyWidgetManager.extra_outline_width, width);
    }

    private void addThemeRow(int widget, int background, int text, int outline, int width) {
        // A row in the MyWidgetManager provider for one widget, with the one text colour in all
        // three text columns and the outline width as given.
        ContentValues row = new ContentValues();
        row.put(MyWidgetManager.ID, widget);
        row.put(MyWidgetManager.BG1_COLOR, background);
        row.put(MyWidgetManager.TEXT1_COLOR, text);
        row.put(MyWidgetManager.TEXT2_COLOR, text);
        row.put(MyWidgetManager.TEXT3_COLOR, text);
        row.put(MyWidgetManager.OUTLINE1_COLOR, outline);
        row.put(MyWidgetManager.OUTLINE_WIDTH, width);
        row.put(MyWidgetManager.THEME, "white");
        application.getContentResolver().insert(MyWidgetManager.CONTENT_URI, row);
    }

    @Test
    public void theWidgetShowsTheDdayOfItsEvent() throws Exception {
        Calendar date = today(3);
        long eventId = event("Trip", date, null);
        View widget = show(eventId, false);

        assertVisible(widget, R.id.dday, R.id.dday_detail);
        // Three days ahead reads D-3; the date below is the 1-based month and the day in
        // parentheses after a leading space.
        assertEquals("D-3", text(widget, R.id.dday));
        assertEquals("Trip", text(widget, R.id.anniversary_title));
        assertEquals(" (" + (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.DAY_OF_MONTH) + ")",
                text(widget, R.id.anniversary_date));
        assertEquals(R.drawable.icon_sticker_food_02, shadowOf(((ImageView) widget
                .findViewById(R.id.anniversary_sticker)).getDrawable()).getCreatedFromResId());

        // The setting button reopens the picker in mode 1 for this widget, and a click on the body
        // opens the event in the calendar by its content URI.
        widget.findViewById(R.id.setting_button).performClick();
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(DdayEventSelectActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("mode", -1));
        assertEquals(widgetId, settings.getIntExtra("currentWidgetId", -1));
        widget.findViewById(R.id.background_layout).performClick();
        Intent open = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(eventId)), open.getData());
    }

    @Test
    public void dDayWordsWithAndWithoutFirstDayCounting() throws Exception {
        // First-day counting counts the event day itself as day 1: today goes from D-day to D+1
        // and three days ago from D+3 to D+4, while future counts are unchanged.
        int[] days = { 0, 3, -3 };
        String[] plain = { "D-day", "D-3", "D+3" };
        String[] firstDay = { "D+1", "D-3", "D+4" };
        for (int i = 0; i < days.length; i++) {
            long eventId = event("Day", today(days[i]), null);
            assertEquals(plain[i], text(show(eventId, false), R.id.dday));
            assertEquals(firstDay[i], text(show(eventId, true), R.id.dday));
        }
    }

    @Test
    public void aRecurringEventCountsToItsNextYearlyDate() throws Exception {
        Calendar passed = today(-2);
        Calendar first = (Calendar) passed.clone();
        // The first occurrence lies five years back, two days before today's date in that year, so
        // the next yearly date is two days short of a year ahead.
        first.add(Calendar.YEAR, -5);
        View widget = show(event("Birthday", first, "FREQ=YEARLY"), false);

        passed.add(Calendar.YEAR, 1);
        // Rounding absorbs a daylight-saving hour between the two midnights, which would otherwise
        // leave the division a fraction off a whole day.
        long days = Math.round((passed.getTimeInMillis() - today(0).getTimeInMillis()) / (double) DAY);
        assertEquals("D-" + days, text(widget, R.id.dday));
        assertEquals(" (" + (passed.get(Calendar.MONTH) + 1) + "." + passed.get(Calendar.DAY_OF_MONTH) + ")",
                text(widget, R.id.anniversary_date));
    }

    @Test
    public void westOfUtcAllDayEventsKeepTheirDateAndCountsStayWholeAcrossSpringForward() throws Exception {
        TimeZone original = TimeZone.getDefault();
        ZoneId zone = ZoneId.of("America/New_York");
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            LocalDate today = LocalDate.now(zone);
            LocalDate date = today.plusDays(3);
            // An all-day event three days ahead, stored at 00:00 UTC of its date, which is the
            // previous evening in this zone; the count and the date must still use its own date.
            long allDay = Host.addEvent("Trip", date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                    "(anniv)", null, true);
            View widget = show(allDay, false);
            assertEquals("D-3", text(widget, R.id.dday));
            assertEquals(" (" + date.getMonthValue() + "." + date.getDayOfMonth() + ")", text(widget, R.id.anniversary_date));

            // The day after the next spring change, or the day before the last one.
            ZoneRules rules = zone.getRules();
            ZoneOffsetTransition next = rules.nextTransition(Instant.now());
            // If the next transition is a gap, the day after it lies past the spring change;
            // otherwise the previous transition was the spring one and the day before it lies
            // behind it. Either way the span between today's and that date's local midnights is an
            // hour off a whole number of days.
            date = next.isGap() ? next.getDateTimeBefore().toLocalDate().plusDays(1)
                    : rules.previousTransition(Instant.now()).getDateTimeBefore().toLocalDate().minusDays(1);
            long days = ChronoUnit.DAYS.between(today, date);
            long eventId = Host.addEvent("Spring", date.atStartOfDay(zone).toInstant().toEpochMilli(), "(anniv)", null);
            // A future date reads D-N and a past one D+N, with N the whole days.
            assertEquals(days > 0 ? "D-" + days : "D+" + -days, text(show(eventId, false), R.id.dday));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void fiveDigitCountsGetTheSmallerTextSize() throws Exception {
        // dip is pixels per dp on this display, so 26 * dip is 26dp in pixels as getTextSize
        // returns it.
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, application.getResources().getDisplayMetrics());
        View widget = show(event("Long ago", today(-12345), null), false);
        // Five digits, 12345, get 26dp; four digits, 1234, keep 31dp.
        assertEquals("D+12345", text(widget, R.id.dday));
        assertEquals(26 * dip, ((TextView) widget.findViewById(R.id.dday)).getTextSize(), 0.01);
        widget = show(event("Not so long ago", today(-1234), null), false);
        assertEquals(31 * dip, ((TextView) widget.findViewById(R.id.dday)).getTextSize(), 0.01);
    }

    @Test
    public void withoutAStoredOrAnExistingEventTheNoDdayMessageShows() throws Exception {
        // A freshly placed widget has no stored event and already shows the no-D-day layout.
        assertVisible(widgets.getViewFor(widgetId), R.id.no_dday_layout);

        long eventId = event("Trip", today(3), null);
        assertVisible(show(eventId, false), R.id.dday, R.id.dday_detail);
        // Deleting the event leaves the stored id pointing at nothing, which must fall back to the
        // same message, with the body no longer opening anything.
        application.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "_id=?",
                new String[] { String.valueOf(eventId) });
        View widget = show(eventId, false);
        assertVisible(widget, R.id.no_dday_layout);
        assertEquals(application.getString(R.string.no_dday_text), text(widget, R.id.no_dday_text));
        widget.findViewById(R.id.background_layout).performClick();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void coloursComeFromTheLaunchersProviderRowOrTheDefaults() throws Exception {
        long eventId = event("Trip", today(3), null);
        assertStyle(show(eventId, false), MyWidgetManager.DEFAULT_BG1_COLOR, MyWidgetManager.DEFAULT_TEXT1_COLOR,
                MyWidgetManager.DEFAULT_OUTLINE1_COLOR);

        addThemeRow(widgetId, BG, TEXT, OUTLINE, 1);
        View widget = show(eventId, false);
        assertStyle(widget, BG, TEXT, OUTLINE);
        // The sticker's image alpha follows the text colour's alpha byte, 0x80.
        assertEquals(0x80, ((ImageView) widget.findViewById(R.id.anniversary_sticker)).getImageAlpha());
    }

    @Test
    public void eachUpdateTargetRestylesItsPart() {
        // Fetched once; later updates must show on this same view.
        View widget = widgets.getViewFor(widgetId);
        int bg = MyWidgetManager.DEFAULT_BG1_COLOR;
        int text = MyWidgetManager.DEFAULT_TEXT1_COLOR;
        int outline = MyWidgetManager.DEFAULT_OUTLINE1_COLOR;

        // Updates add up: target 0 sets only the background, 1 the text and sticker alpha, 2 the
        // outline colour with padding 0, and 3 all colours at once, after which the width-1
        // outline gives padding 2.
        broadcast(theme(widgetId, 0, BG, TEXT, OUTLINE, 1));
        assertStyle(widget, BG, text, outline);
        broadcast(theme(widgetId, 1, bg, TEXT, OUTLINE, 1));
        assertStyle(widget, BG, TEXT, outline);
        assertEquals(0x80, ((ImageView) widget.findViewById(R.id.anniversary_sticker)).getImageAlpha());
        broadcast(theme(widgetId, 2, bg, text, OUTLINE, 1));
        assertStyle(widget, BG, TEXT, OUTLINE);
        assertOutlinePadding(widget, 0);
        broadcast(theme(widgetId, 3, bg, TEXT, outline, 1));
        assertStyle(widget, bg, TEXT, outline);
        assertOutlinePadding(widget, 2);
    }

    @Test
    public void applyAllRestylesTheProvidersOtherWidgets() throws Exception {
        int other = Host.placeWidget();

        // With apply-all, the widget named in the broadcast keeps its defaults while the
        // provider's other widget takes the style and padding.
        broadcast(theme(widgetId, 0, BG, TEXT, OUTLINE, 1).putExtra(MyWidgetManager.extra_applyall, true));
        assertStyle(widgets.getViewFor(other), BG, TEXT, OUTLINE);
        assertOutlinePadding(widgets.getViewFor(other), 2);
        assertStyle(widgets.getViewFor(widgetId), MyWidgetManager.DEFAULT_BG1_COLOR,
                MyWidgetManager.DEFAULT_TEXT1_COLOR, MyWidgetManager.DEFAULT_OUTLINE1_COLOR);

        // An id that is none of the provider's widgets still restyles all of them when apply-all
        // is set; the colours are swapped to show the new values land.
        broadcast(theme(999, 0, OUTLINE, TEXT, BG, 3).putExtra(MyWidgetManager.extra_applyall, true));
        for (int widget : new int[] { widgetId, other }) {
            assertStyle(widgets.getViewFor(widget), OUTLINE, TEXT, BG);
        }
    }

    @Test
    public void withoutPreviewColoursTheProviderRowOrTheDefaultsStand() throws Exception {
        int other = Host.placeWidget();
        addThemeRow(widgetId, BG, TEXT, OUTLINE, 1);

        // With preview off the zeros in the extras are not used: the widget with a provider row
        // keeps the row's colours, and a widget without one returns to the defaults and padding 0,
        // dropping its earlier preview.
        broadcast(theme(widgetId, 3, 0, 0, 0, 3).putExtra(MyWidgetManager.extra_ispreview, false));
        assertStyle(widgets.getViewFor(widgetId), BG, TEXT, OUTLINE);
        broadcast(theme(other, 3, BG, TEXT, OUTLINE, 1));
        broadcast(theme(other, 3, 0, 0, 0, 1).putExtra(MyWidgetManager.extra_ispreview, false));
        assertStyle(widgets.getViewFor(other), MyWidgetManager.DEFAULT_BG1_COLOR,
                MyWidgetManager.DEFAULT_TEXT1_COLOR, MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
        assertOutlinePadding(widgets.getViewFor(other), 0);
    }

    @Test
    public void themeBroadcastsWithoutOrForAForeignWidgetAreIgnored() {
        Intent withoutWidget = theme(widgetId, 3, BG, TEXT, OUTLINE, 1);
        // Without an id, or for an id the provider does not hold, a theme broadcast without
        // apply-all changes no colour and starts no service.
        withoutWidget.removeExtra(MyWidgetManager.extra_id);
        broadcast(withoutWidget);
        broadcast(theme(999, 3, BG, TEXT, OUTLINE, 1));
        assertStyle(widgets.getViewFor(widgetId), MyWidgetManager.DEFAULT_BG1_COLOR,
                MyWidgetManager.DEFAULT_TEXT1_COLOR, MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void systemBroadcastsStartTheUpdateService() throws Exception {
        preferences.edit().putLong("preference_eventId_" + widgetId, event("Trip", today(3), null)).apply();

        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
        // The provider starts the service itself, and again from the framework's onUpdate.
        assertEquals(2, Host.runStartedServices());
        assertEquals("D-3", text(widgets.getViewFor(widgetId), R.id.dday));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // Options changes and enabling each start the service once; enabling is sent to the
        // provider class explicitly.
        assertEquals(1, Host.runStartedServices());
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(application, DdayWidgetProvider.class));
        assertEquals(1, Host.runStartedServices());

        // Started directly with no widget extras, the service stops itself.
        DdayWidgetUpdateService service = Robolectric.buildService(DdayWidgetUpdateService.class).create()
                .startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
