/*
 * Draws each d-day widget in full: colors from MyWidgetManager or the built-in defaults, then the
 * chosen calendar event's title, date and day count. For every widget, the event id and the
 * first-day flag come from shared preferences keyed by widget id, the keys DdayWidgetProvider
 * writes. updateWidget queries CalendarContract.Events for that one id and sets click targets and
 * labels. It falls back to a no-event layout when the row is missing or any step throws. Each
 * widget gets a new RemoteViews and a full updateAppWidget, which replaces any partial styling
 * pushed earlier.
 */
package com.almero.app.ddaywidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Rebuilds every widget of DdayWidgetProvider with full updateAppWidget calls, then stops itself.
 * The start intent is never read.
 */
public class DdayWidgetUpdateService extends Service {

    private static final String TAG = "DdayWidgetUpdateService";
    private static final boolean DEBUG = false;

    private static final String EXTRA_CURRENT_WIDGET_ID = "currentWidgetId";
    private static final String EXTRA_MODE = "mode";

    /**
     * Columns read from the calendar provider; the INDEX_ constants below are positions in this
     * array and must follow its order.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "title",
        "dtstart",
        "eventTimezone",
        "description",
        "rrule",
        "allDay",
    };
    /**
     * Selects a single event by its id, bound from selectionArgs in updateWidget.
     */
    private static final String SELECTION = "_id=?";

    private static final int INDEX_ID = 0;
    private static final int INDEX_TITLE = 1;
    private static final int INDEX_DTSTART = 2;
    private static final int INDEX_EVENT_TIMEZONE = 3;
    private static final int INDEX_DESCRIPTION = 4;
    private static final int INDEX_RRULE = 5;
    private static final int INDEX_ALL_DAY = 6;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ComponentName cn = new ComponentName(this, DdayWidgetProvider.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

        final SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());

        for (int appWidgetId : appWidgetIds) {

            // When no event has been chosen for this widget, -1 is stored as the default and
            // queried as-is.
            long eventId = sharedPreferences.getLong("preference_eventId_" + appWidgetId, -1);
            // With the default false, the event day itself is shown as D-day rather than D+1.
            boolean isDdayAsFirstDay = sharedPreferences.getBoolean("preference_dDayAsFirstDay_" + appWidgetId, false);

            /* 위젯 Display Text Color Set */
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.dday_widget_main);

            // No intent is passed, unlike the provider's style path.
            MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(getApplicationContext(), appWidgetId, null);
            if ( widgetColor != null ) {
                views.setInt(R.id.background_layout, "setBackgroundColor", widgetColor.getBg1());
                views.setImageViewBitmap(R.id.setting_button, getColoredBitmap(R.drawable.ic_setting_nor_w, widgetColor.getText1()));

                views.setTextColor(R.id.loading_text, widgetColor.getText1());
                views.setTextColor(R.id.no_dday_text, widgetColor.getText1());
                views.setTextColor(R.id.dday, widgetColor.getText1());
                views.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(widgetColor.getText1()));
                views.setTextColor(R.id.anniversary_title, widgetColor.getText1());
                views.setTextColor(R.id.anniversary_date, widgetColor.getText1());

                views.setInt(R.id.outline_top, "setBackgroundColor", widgetColor.getOutline1());
                views.setInt(R.id.outline_bottom, "setBackgroundColor", widgetColor.getOutline1());
                views.setInt(R.id.outline_left, "setBackgroundColor", widgetColor.getOutline1());
                views.setInt(R.id.outline_right, "setBackgroundColor", widgetColor.getOutline1());
            }
            else {
                // Default Skin
                views.setInt(R.id.background_layout, "setBackgroundColor", MyWidgetManager.DEFAULT_BG1_COLOR);
                views.setImageViewBitmap(R.id.setting_button, getColoredBitmap(R.drawable.ic_setting_nor_w, MyWidgetManager.DEFAULT_TEXT1_COLOR));

                views.setTextColor(R.id.loading_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
                views.setTextColor(R.id.no_dday_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
                views.setTextColor(R.id.dday, MyWidgetManager.DEFAULT_TEXT1_COLOR);
                views.setTextColor(R.id.anniversary_title, MyWidgetManager.DEFAULT_TEXT1_COLOR);
                views.setTextColor(R.id.anniversary_date, MyWidgetManager.DEFAULT_TEXT1_COLOR);

                views.setInt(R.id.outline_top, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
                views.setInt(R.id.outline_bottom, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
                views.setInt(R.id.outline_left, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
                views.setInt(R.id.outline_right, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
            }

            // The content is written into the same RemoteViews first, so one full update carries
            // colors, text and click targets together.
            updateWidget(appWidgetId, eventId, isDdayAsFirstDay, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // stopSelf with startId stops the service only if no later start has arrived, so
        // overlapping starts each finish their pass.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fills views with the event's day count, title, date and sticker, and sets both click
     * targets. It shows the no-event layout on an empty result or any exception, and closes the
     * cursor on every exit.
     */
    private void updateWidget(int appWidgetId, long eventId, boolean isDdayAsFirstDay, RemoteViews views) {
        Cursor cur = null;
        String[] selectionArgs = new String[] { Long.toString(eventId) };

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        try {
            cur = getContentResolver().query(CalendarContract.Events.CONTENT_URI, PROJECTION, SELECTION, selectionArgs, null);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DdayEventSelectActivity.class);
            intent.putExtra(EXTRA_CURRENT_WIDGET_ID, appWidgetId);
            intent.putExtra(EXTRA_MODE, 1);
            // The widget id is the request code, so each widget keeps its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The settings button is wired before the empty check, so it works in both the event
            // and no-event layouts.
            views.setOnClickPendingIntent(R.id.setting_button, pendingIntent);

            if (cur == null || cur.getCount() == 0) {
                setViewsVisible(views, false);
                return;
            }

            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(eventId)));
            // This shares the request code used above, but the intent differs in action, data and
            // component, so it gets a separate PendingIntent.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.background_layout, pendingIntent);

            // Only the first row is read; the id selection gives at most that one event.
            cur.moveToFirst();
            String title = cur.getString(INDEX_TITLE);
            String timezone = cur.getString(INDEX_EVENT_TIMEZONE);
            long start = cur.getLong(INDEX_DTSTART);
            String description = cur.getString(INDEX_DESCRIPTION);
            String rrule = cur.getString(INDEX_RRULE);
            // All-day starts pass through Utils.allDayStartToLocal before they are split into
            // local time fields.
            if (cur.getInt(INDEX_ALL_DAY) != 0) {
                start = Utils.allDayStartToLocal(start);
            }

                Time targetTime = new Time();
                targetTime.set(start);

                Time currentTime = new Time();
                currentTime.setToNow();

                // Both times are set to local midnight, so the difference counts whole calendar
                // days rather than hours.
                targetTime.hour = 0;
                targetTime.minute = 0;
                targetTime.second = 0;
                currentTime.hour = 0;
                currentTime.minute = 0;
                currentTime.second = 0;

                // Recurring events are treated as yearly: use the next occurrence from today
                if (rrule != null) {
                    targetTime.year = currentTime.year;
                    long targetTimeInMillis = targetTime.toMillis(true);
                    long currentTimeInMillis = currentTime.toMillis(true);
                    // If this year's occurrence has already passed, the next year's is used; an
                    // event whose month comes before today's month moves one year ahead. On the
                    // event day itself, the values are equal and the year stays, giving a count of
                    // 0.
                    if (targetTimeInMillis < currentTimeInMillis) {
                        targetTime.year=targetTime.year+1;
                    }
                }

                // Rounded, as a daylight saving change leaves the gap an hour off whole days. Three
                // days ahead is 259200000 / 86400000 = 3, and past events give negative values.
                int dDay = (int) Math.round((targetTime.toMillis(true) - currentTime.toMillis(true)) / (24.0 * 60 * 60 * 1000));

                setTextSize(views, dDay);

                String dDayValue;
                // With this flag, the event day counts as day one: a count of 0 shows D+1 and -3
                // shows D+4. Without it, 0 shows D-day and -3 shows D+3. Future days show D-3 in
                // both modes.
                if (isDdayAsFirstDay) {
                    if (dDay == 0) {
                        dDayValue = "D+1";
                    }
                    else if (dDay > 0) {
                        dDayValue = "D-" + Integer.toString(dDay);
                    }
                    else {
                        dDayValue = "D+" + Integer.toString(Math.abs(dDay) + 1);
                    }
                }
                else {
                    if (dDay == 0) {
                        dDayValue = "D-day";
                    }
                    else if (dDay > 0) {
                        dDayValue = "D-" + Integer.toString(dDay);
                    }
                    else {
                        dDayValue = "D+" + Integer.toString(Math.abs(dDay));
                    }
                }

                views.setTextViewText(R.id.dday, dDayValue);

                DescriptionInfo descInfo = new DescriptionInfo();
                // Only the sticker id from the parsed description is used here.
                StickerInfo.getInstance().getDescriptionInfo(description, descInfo);

                String strStickerId = descInfo.getSticker();
                // With no sticker id, the image view keeps whatever the layout gives it.
                if ( strStickerId != null ) {
                    views.setImageViewResource(R.id.anniversary_sticker, StickerInfo.getInstance().getResID(strStickerId, false));
                }

                // Time months run from 0, so month 0 with day 7 gives " (1.7)". For recurring
                // events this is the upcoming occurrence.
                int month = targetTime.month+1;
                int day = targetTime.monthDay;
                String strDate = " (" + month + "." + day  + ")";

                views.setTextViewText(R.id.anniversary_title, title);
                views.setTextViewText(R.id.anniversary_date, strDate);

                setViewsVisible(views, true);
        }
        catch (Exception e) {
            // Any exception, including one from a missing column or the sticker lookup, leaves the
            // no-event layout in place.
            setViewsVisible(views, false);
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Chooses the d-day text size from the digit count of the absolute day count. Exactly five
     * digits, as in -12345, gives 26dip; every other length gives 31dip.
     */
    private void setTextSize(RemoteViews views, int dDay) {
        String dDayString = String.valueOf(Math.abs(dDay));
        final int length = dDayString.length();

        switch (length) {
            case 5:
                views.setTextViewTextSize(R.id.dday, TypedValue.COMPLEX_UNIT_DIP, 26);
                break;
            case 4:
            case 3:
                views.setTextViewTextSize(R.id.dday, TypedValue.COMPLEX_UNIT_DIP, 31);
                break;
            default:
                views.setTextViewTextSize(R.id.dday, TypedValue.COMPLEX_UNIT_DIP, 31);
                break;
        }
    }

    /**
     * Switches between the event layout and the no-event layout; the settings button stays visible
     * in both.
     */
    private void setViewsVisible(RemoteViews views, boolean isEvent) {
        if (isEvent) {
            views.setViewVisibility(R.id.loading_message_layout, View.GONE);
            views.setViewVisibility(R.id.no_dday_layout, View.GONE);
            views.setViewVisibility(R.id.setting_button, View.VISIBLE);
            views.setViewVisibility(R.id.dday, View.VISIBLE);
            views.setViewVisibility(R.id.dday_detail, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.loading_message_layout, View.GONE);
            views.setViewVisibility(R.id.dday, View.GONE);
            views.setViewVisibility(R.id.dday_detail, View.GONE);

            views.setViewVisibility(R.id.no_dday_layout, View.VISIBLE);
            views.setViewVisibility(R.id.setting_button, View.VISIBLE);

            // Clears the event click target set earlier, so tapping the empty widget opens
            // nothing.
            views.setOnClickPendingIntent(R.id.background_layout, null);
        }
    }

    /**
     * Same tinting as the provider's getColoredBitmap, using this service's resources; returns
     * null on an unusable bitmap or any exception.
     */
    private Bitmap getColoredBitmap(int resId, int color) {
        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        try {
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return null;
            }
            Bitmap workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            paint.setColorFilter(new PorterDuffColorFilter(color,
                    PorterDuff.Mode.MULTIPLY));
            canvas.setBitmap(workBitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return workBitmap;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }
}
