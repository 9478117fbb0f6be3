/*
 * Configures a newly placed widget by offering a dialog with two event types. The first opens
 * DdayEventSelectActivity in mode 0 to pick an existing event. The second opens the calendar
 * editor to create one. An OK result from either pushes the main layout to the widget and returns
 * RESULT_OK with the widget id. A cancel, or closing the dialog without a choice, returns
 * RESULT_CANCELED.
 */
package com.almero.app.ddaywidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.RemoteViews;

public class DdayWidgetConfigActivity extends Activity {
    private static final String TAG = "DdayWidgetConfigActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_CURRENT_WIDGET_ID = "currentWidgetId";
    private static final String EXTRA_DDAY_WIDGET_ID = "dDayWidgetId";
    private static final String EXTRA_MODE = "mode";

    private AlertDialog mDdayEventTypeSelectDialog;

    private int mCurrentAppWidgetId;
    /**
     * Set before the chosen item closes the dialog, so onDismiss can tell a choice apart from a
     * cancel.
     */
    private boolean mIsEventTypeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentAppWidgetId = 0;

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (extras!= null) {
            // Stays 0 when no widget id extra is given.
            mCurrentAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        mDdayEventTypeSelectDialog = new AlertDialog.Builder(this).setTitle(R.string.dday_event_select_dialog_title).
                setItems(R.array.dday_event_select_types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 picks an existing event and index 1 creates a new one. Any other index
                // leaves the flag false, so closing the dialog cancels.
                if (which == 0) {
                    mIsEventTypeSelected = true;
                    Intent intent = new Intent(DdayWidgetConfigActivity.this, DdayEventSelectActivity.class);
                    intent.putExtra(EXTRA_CURRENT_WIDGET_ID, mCurrentAppWidgetId);
                    intent.putExtra(EXTRA_MODE, 0);
                    // Request codes 0x17 and 0x18 tell the two launches apart in onActivityResult.
                    startActivityForResult(intent, 0x17);
                } else if (which == 1) {
                    mIsEventTypeSelected = true;
                    Intent intent = new Intent(Intent.ACTION_EDIT, CalendarContract.Events.CONTENT_URI);
                    intent.putExtra(EXTRA_DDAY_WIDGET_ID, mCurrentAppWidgetId);
                    intent.putExtra("isAnniversary", true);
                    startActivityForResult(intent, 0x18);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mIsEventTypeSelected == false) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }).create();
        mDdayEventTypeSelectDialog.show();
    }

    /**
     * On OK, both request codes end the same way. Result codes other than OK and canceled leave
     * this activity open.
     */
    protected void onActivityResult(int request, int result, Intent data) {
        if (request == 0x17) {
            if (result == Activity.RESULT_OK) {
                // short pause before updating the widget
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Update the widget with its main layout
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                RemoteViews views = new RemoteViews(getPackageName(),R.layout.dday_widget_main);
                appWidgetManager.updateAppWidget(mCurrentAppWidgetId, views);

                Intent resultValue = new Intent();
                // The widget host reads EXTRA_APPWIDGET_ID from the OK result to accept the
                // configured widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mCurrentAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            } else if (result == Activity.RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (request == 0x18) {
            if (result == Activity.RESULT_OK) {
                // Update the widget with its main layout
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                RemoteViews views = new RemoteViews(getPackageName(),R.layout.dday_widget_main);
                appWidgetManager.updateAppWidget(mCurrentAppWidgetId, views);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mCurrentAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            } else if (result == Activity.RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissing the dialog fires onDismiss, which also sets canceled and finishes when no
        // type was chosen.
        if (mDdayEventTypeSelectDialog != null) {
            mDdayEventTypeSelectDialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }
}
