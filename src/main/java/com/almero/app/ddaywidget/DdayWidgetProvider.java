/*
 * Handles the d-day widget's broadcasts, either handing a full redraw to DdayWidgetUpdateService
 * or restyling widgets in place. Option changes, onUpdate and every unmatched action start the
 * service. The anniversary-added broadcast first stores the chosen event id under a per-widget key
 * in shared preferences, the same key the service reads when it redraws. A MyWidgetManager style
 * broadcast is applied here through partiallyUpdateAppWidget, to one widget or to all the others,
 * using colors from MyWidgetManager.getWidgetValues and a settings icon tinted by
 * getColoredBitmap.
 */
package com.almero.app.ddaywidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class DdayWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "DdayWidgetProvider";
    private static final boolean DEBUG = false;

    /**
     * Extra keys for incoming intents; the anniversary-added branch reads the first two, with -1
     * as the missing-value default.
     */
    private static final String EXTRA_DDAY_WIDGET_ID = "dDayWidgetId";
    private static final String EXTRA_EVENT_ID = "eventId";
    private static final String EXTRA_CURRENT_WIDGET_ID = "currentWidgetId";

    /**
     * Holds the context of the broadcast now being handled; it is assigned at the top of onReceive
     * and read only by the anniversary-added branch.
     */
    private Context mContext;

    @Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        String action = intent.getAction();
        // A resize of one widget still starts the service, which redraws every widget of this
        // provider.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
        {
            Intent updateServiceIntent = new Intent(context, DdayWidgetUpdateService.class);
            context.startService(updateServiceIntent);
        }

        else if (action.equals("com.almero.app.ddayWidget.ANNIVERSARY_ADD_COMPLETED"))
        {
            final int dDayWidgetId = intent.getIntExtra(EXTRA_DDAY_WIDGET_ID, -1);
            final long eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);

            // Both extras are required; if either is missing, nothing is stored and no redraw is
            // started.
            if (dDayWidgetId != -1 && eventId != -1) {
                final SharedPreferences sharedPreferences = Utils.getSharedPreferences(mContext);
                // The key is "preference_eventId_" plus the widget id, for example
                // preference_eventId_12; DdayWidgetUpdateService reads this exact key, so the two
                // must change together.
                sharedPreferences.edit().putLong("preference_eventId_" + dDayWidgetId, eventId).apply();

                Intent updateServiceIntent = new Intent(context, DdayWidgetUpdateService.class);
                context.startService(updateServiceIntent);
            }
        }
        else if (action.equals(MyWidgetManager.ACTION_MYWIDGET_UPDATE))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The list is used only to learn whether widget_id belongs to this provider.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName("com.almero.app.ddaywidget", "com.almero.app.ddaywidget.DdayWidgetProvider"));
            int widget_id = intent.getIntExtra(MyWidgetManager.extra_id, -1);
            boolean applyall = intent.getBooleanExtra(MyWidgetManager.extra_applyall, false);
            boolean thisWidget = false;

            for ( int i = 0; i < appWidgetIds.length ; i++ ) {
                if ( appWidgetIds[i] == widget_id) {
                    thisWidget = true;
                    break;
                }
            }

            // The broadcast is dropped when it carries no id, or when the id belongs to another
            // provider and apply-all is off. For example, id 57 not in the list with applyall true
            // still goes on and restyles all of this provider's widgets.
            if ( widget_id == -1 || (thisWidget == false && applyall == false))
                return;

            final int update_target = intent.getIntExtra(MyWidgetManager.extra_update_target, -1);
            updateWidgetStyle(context, widget_id, thisWidget, applyall, update_target, intent);

        }
        else
        {
            // Every other action, the standard widget update included, starts a full redraw.
            Intent updateIntent = new Intent(context, DdayWidgetUpdateService.class);
            context.startService(updateIntent);
        }

        // The base class still dispatches the standard widget actions to onUpdate and the other
        // callbacks, so an update broadcast starts the service once here and once more from
        // onUpdate.
        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The ids passed in are ignored, because the service always redraws every widget of this
        // provider.
        final Intent intent = new Intent(context, DdayWidgetUpdateService.class);
        context.startService(intent);

    }

    /**
     * Partial updates change only the view properties set here and keep the text and click targets
     * set by the service. With applyall it applies every color to each of this provider's widgets
     * except widget_id when that widget is one of them, whatever update_target says, and returns.
     * Otherwise it applies only the part named by update_target to widget_id.
     */
    private void updateWidgetStyle(Context context, int widget_id, boolean thisWidget, boolean applyall, final int update_target, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // One RemoteViews is reused for every widget in the loop; each send carries the same full
        // set of properties, so values from an earlier widget are overwritten before the next
        // send.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dday_widget_main);

        if ( applyall ) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, DdayWidgetProvider.class));
            for ( int i = 0; i < ids.length ; i++ ) {

                if ( thisWidget && ids[i] == widget_id)
                    continue;

                // A null result skips the widget entirely, leaving its current look.
                MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(context, ids[i], intent);

                if ( widgetColor != null ) {

                    remoteViews.setInt(R.id.background_layout, "setBackgroundColor", widgetColor.getBg1());
                    remoteViews.setImageViewBitmap(R.id.setting_button, getColoredBitmap(context, R.drawable.ic_setting_nor_w, widgetColor.getText1()));

                    remoteViews.setTextColor(R.id.loading_text, widgetColor.getText1());
                    remoteViews.setTextColor(R.id.no_dday_text, widgetColor.getText1());
                    remoteViews.setTextColor(R.id.dday, widgetColor.getText1());
                    // The sticker's alpha follows the text color's alpha on a 0–255 scale; text
                    // color 0x80FFFFFF gives 128.
                    remoteViews.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(widgetColor.getText1()));
                    remoteViews.setTextColor(R.id.anniversary_title, widgetColor.getText1());
                    remoteViews.setTextColor(R.id.anniversary_date, widgetColor.getText1());

                    remoteViews.setInt(R.id.outline_top, "setBackgroundColor", widgetColor.getOutline1());
                    remoteViews.setInt(R.id.outline_bottom, "setBackgroundColor", widgetColor.getOutline1());
                    remoteViews.setInt(R.id.outline_left, "setBackgroundColor", widgetColor.getOutline1());
                    remoteViews.setInt(R.id.outline_right, "setBackgroundColor", widgetColor.getOutline1());

                    // A wider outline leaves less padding on the cover views: width 1 gives 2, and
                    // width 5 gives -2, which is clamped to 0.
                    int padding_value = 3 - widgetColor.getOutlineWidth();
                    if ( padding_value < 0 )
                        padding_value = 0;
                    remoteViews.setViewPadding(R.id.outline_top_cover, 0, 0, 0, padding_value);
                    remoteViews.setViewPadding(R.id.outline_bottom_cover, 0, padding_value, 0, 0);
                    remoteViews.setViewPadding(R.id.outline_left_cover, 0, 0, padding_value ,0);
                    remoteViews.setViewPadding(R.id.outline_right_cover, padding_value, 0, 0, 0);

                    appWidgetManager.partiallyUpdateAppWidget(ids[i], remoteViews);

                }

            }

            return;
        }
        MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(context, widget_id, intent);

        // With no color values, nothing is sent to the widget.
        if ( widgetColor != null ) {

            // 0: background, 1: text, 2: outline, 3: all
            if ( update_target == MyWidgetManager.CHANGE_BG ) {
                remoteViews.setInt(R.id.background_layout, "setBackgroundColor", widgetColor.getBg1());
            }
            else if ( update_target == MyWidgetManager.CHANGE_TEXT ) {
                remoteViews.setImageViewBitmap(R.id.setting_button, getColoredBitmap(context, R.drawable.ic_setting_nor_w, widgetColor.getText1()));

                remoteViews.setTextColor(R.id.loading_text, widgetColor.getText1());
                remoteViews.setTextColor(R.id.no_dday_text, widgetColor.getText1());
                remoteViews.setTextColor(R.id.dday, widgetColor.getText1());
                remoteViews.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(widgetColor.getText1()));
                remoteViews.setTextColor(R.id.anniversary_title, widgetColor.getText1());
                remoteViews.setTextColor(R.id.anniversary_date, widgetColor.getText1());
            }
            else if ( update_target == MyWidgetManager.CHANGE_OUTLINE ) {
                remoteViews.setInt(R.id.outline_top, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_bottom, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_left, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_right, "setBackgroundColor", widgetColor.getOutline1());
            }
            else if ( update_target == MyWidgetManager.CHANGE_ALL ) {
                remoteViews.setInt(R.id.background_layout, "setBackgroundColor", widgetColor.getBg1());
                remoteViews.setImageViewBitmap(R.id.setting_button, getColoredBitmap(context, R.drawable.ic_setting_nor_w, widgetColor.getText1()));

                remoteViews.setTextColor(R.id.loading_text, widgetColor.getText1());
                remoteViews.setTextColor(R.id.no_dday_text, widgetColor.getText1());
                remoteViews.setTextColor(R.id.dday, widgetColor.getText1());
                remoteViews.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(widgetColor.getText1()));
                remoteViews.setTextColor(R.id.anniversary_title, widgetColor.getText1());
                remoteViews.setTextColor(R.id.anniversary_date, widgetColor.getText1());

                remoteViews.setInt(R.id.outline_top, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_bottom, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_left, "setBackgroundColor", widgetColor.getOutline1());
                remoteViews.setInt(R.id.outline_right, "setBackgroundColor", widgetColor.getOutline1());

                int padding_value = 3 - widgetColor.getOutlineWidth();
                if ( padding_value < 0 )
                    padding_value = 0;
                remoteViews.setViewPadding(R.id.outline_top_cover, 0, 0, 0, padding_value);
                remoteViews.setViewPadding(R.id.outline_bottom_cover, 0, padding_value, 0, 0);
                remoteViews.setViewPadding(R.id.outline_left_cover, 0, 0, padding_value ,0);
                remoteViews.setViewPadding(R.id.outline_right_cover, padding_value, 0, 0, 0);
            }

            // A target that matches no branch still sends an empty partial update, which changes
            // nothing.
            appWidgetManager.partiallyUpdateAppWidget(widget_id, remoteViews);
        }
    }

    /**
     * Returns a copy of the drawable resource in which every pixel is multiplied by color, or null
     * when the resource has no usable bitmap or any step throws.
     */
    private Bitmap getColoredBitmap(Context context, int resId, int color) {
        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException here, which the
            // catch below turns into a null result.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return null;
            }
            Bitmap workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // MULTIPLY scales each channel by the color's channel, alpha included, so an opaque
            // white pixel takes exactly the given color, and a color with alpha 128 halves the
            // icon's opacity.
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
