/*
 * Lets the user pick one calendar event marked as an anniversary for a widget, and stores that
 * choice in shared preferences under keys that include the widget id. onCreate reads the widget id
 * and mode, shows a loading message and starts a cursor loader. onLoadFinished turns the rows into
 * Anniversary objects and hands them to the adapter, which sorts them and reports any checked row.
 * A tap checks one row and enables done. Done saves the event id and the first-day flag, then
 * either returns RESULT_OK in mode 0 or starts DdayWidgetUpdateService.
 */
package com.almero.app.ddaywidget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DdayEventSelectActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = "DdayEventSelectActivity";
    private static final boolean DEBUG = false;
    
    /**
     * These keys match the extras that DdayWidgetConfigActivity puts on its launch intent.
     */
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_CURRENT_WIDGET_ID = "currentWidgetId";
    
    private CursorLoader mLoader = null;
    private ListView mList;
    private AnniversaryListAdapter mAdapter;
    
    private int mCurrentAppWidgetId = 0;
    /**
     * 0 means a caller waits for a result. 1 restores the stored choice on the first load. Any
     * non-zero mode starts the update service on done.
     */
    private int mMode;
    /**
     * Cleared after the first load in mode 1, so later loads do not re-apply the stored choice.
     */
    private boolean mIsNeedCheckPrevSetting = true;
    private ArrayList<Anniversary> mAnniversaryList;

    private CheckBox mDdayAsFirstDayCheckBox;
    private View doneButton;
    private TextView doneButtonText;
    
    /* whether D-day is counted as first day; read from preference, default false */
    private boolean mIsDdayAsFirstDay;
 
    /* if user click item, mItemIsSelected is set true */ 
    protected boolean mItemIsSelected = false;
    protected int mClickedItemPosition = -1;

    /**
     * The adapter's index for the checked row after a load, or -1.
     */
    private int mCurrentSelectedPosition = -1;
    
    /**
     * The column order must match the INDEX_ constants below, because the cursor is read by
     * position.
     */
    private static final String[] PROJECTION = new String[] {
        CalendarContract.Events._ID,                  //0
        CalendarContract.Events.TITLE,                //1
        CalendarContract.Events.DTSTART,              //2
        CalendarContract.Events.DESCRIPTION,          //3
        CalendarContract.Events.ALL_DAY,              //4
    };

    private static final int INDEX_ID               = 0;
    private static final int INDEX_TITLE            = 1;
    private static final int INDEX_START_MILLIS     = 2;
    private static final int INDEX_DESCRIPTION      = 3;
    private static final int INDEX_ALL_DAY          = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mCurrentAppWidgetId = intent.getIntExtra(EXTRA_CURRENT_WIDGET_ID, 0);
        mMode = intent.getIntExtra(EXTRA_MODE, 0);

        setContentView(R.layout.dday_event_select_list);
        
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                                    ActionBar.DISPLAY_HOME_AS_UP);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setIcon(R.drawable.shortcut_icon_new_icon_06);
        actionbar.setTitle(R.string.dday_event_select_dialog_title);
        
        mList = findViewById(R.id.anniversary_list);
        mAdapter = new AnniversaryListAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setDivider(new ColorDrawable(Color.parseColor("#d2d2d2")));
        mList.setDividerHeight(1);
        // Single choice mode lets getCheckedItemPosition report the tapped row when done is
        // pressed.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final View loadingMessageLayout = findViewById(R.id.loading_message_layout);
        final View noAnniversaryLayout = findViewById(R.id.no_anniversary_layout);
        // Only the loading message shows until onLoadFinished swaps in either the list or the
        // empty message.
        loadingMessageLayout.setVisibility(View.VISIBLE);
        noAnniversaryLayout.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);

        // The loader calls back into onCreateLoader and onLoadFinished on this activity; id 0 is
        // its only loader.
        mLoader = (CursorLoader)getLoaderManager().initLoader(0, null, this);
        
        doneButton = findViewById(R.id.action_done);
        doneButtonText = findViewById(R.id.action_done_text);
        
        // Done stays disabled until a row is tapped or a stored choice is restored, so done has a
        // checked row to read.
        doneButton.setEnabled(false);
        doneButtonText.setEnabled(false);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
               // Exactly one item ends up checked. The adapter holds these same objects and sorted
               // this same list, so position picks the same row in both.
               for (int i = 0; i < mAnniversaryList.size(); i++) {
                   if (i == position) {
                       mAnniversaryList.get(i).setChecked(true);
                   } else {
                       mAnniversaryList.get(i).setChecked(false);
                   }
               }
               mItemIsSelected = true;
               mClickedItemPosition = position;
               // ListView's checked state is what done reads, while the item flags drive the radio
               // buttons that the adapter draws.
               mList.setItemChecked(position, true);
               mAdapter.notifyDataSetChanged();
               doneButton.setEnabled(true);
               doneButtonText.setEnabled(true);
           }
        });
                
        mDdayAsFirstDayCheckBox= findViewById(R.id.dday_as_first_day_checkbox);
        // The box state is read only when done is pressed.
        mDdayAsFirstDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        
        View cancelButton = findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in mode 0 does a caller wait for a result.
                if (mMode == 0) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                
                // Done is enabled only once a row is checked, so position points into
                // mAnniversaryList, which shares the adapter's order.
                position = mList.getCheckedItemPosition();
                SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext());
                // Saved per widget id; onLoadFinished reads the same key back, with -1 meaning
                // nothing is stored yet.
                sp.edit().putLong("preference_eventId_" + mCurrentAppWidgetId,
                        mAnniversaryList.get(position).getId()).apply();
                
                mDdayAsFirstDayCheckBox = findViewById(R.id.dday_as_first_day_checkbox);
                if (mDdayAsFirstDayCheckBox.isChecked()) {
                    sp.edit().putBoolean("preference_dDayAsFirstDay_" + mCurrentAppWidgetId, true).apply();
                } else {
                    sp.edit().putBoolean("preference_dDayAsFirstDay_" + mCurrentAppWidgetId, false).apply();
                }
                
                // Mode 0 leaves the widget update to DdayWidgetConfigActivity; other modes ask the
                // update service to redraw.
                if (mMode == 0) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(getApplicationContext(), DdayWidgetUpdateService.class);
                    startService(intent);
                }
                finish();
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mMode == 0) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches events whose description contains (anniv) anywhere. No sort order is requested
        // because the adapter sorts by month.
        String WHERE_CALENDARS_TOBE_ANNIVERSARY = "description like '%" + "(anniv)" +"%'";
        return new CursorLoader(getApplicationContext()
                , CalendarContract.Events.CONTENT_URI
                , PROJECTION
                , WHERE_CALENDARS_TOBE_ANNIVERSARY
                , null
                , null);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A fresh list for each load. On an empty result it stays empty and the adapter keeps
        // whatever rows it held before.
        mAnniversaryList = new ArrayList<Anniversary> ();
        mAnniversaryList.clear();
        final View loadingMessageLayout = findViewById(R.id.loading_message_layout);
        final View noAnniversaryLayout = findViewById(R.id.no_anniversary_layout);
        if (cursor == null || (cursor.getCount() == 0)) {
            loadingMessageLayout.setVisibility(View.GONE);
            noAnniversaryLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            return;
        }
        
        if (cursor != null) {
            try{
                // get current selected event ID from preference
                SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext());
                long currentSelectedEventId
                    = sp.getLong("preference_eventId_" + mCurrentAppWidgetId, -1L);
                
                mIsDdayAsFirstDay = sp.getBoolean("preference_dDayAsFirstDay_"
                        + mCurrentAppWidgetId, false);

                // The loader owns the cursor and may hand it in again, so it is read from the start
                // and left open.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(INDEX_ID);
                    String title = cursor.getString(INDEX_TITLE);
                    long startMillis = cursor.getLong(INDEX_START_MILLIS);
                    String description = cursor.getString(INDEX_DESCRIPTION);
                    // The calendar provider keeps all-day starts in UTC, so they go through
                    // Utils.allDayStartToLocal before the month is read in local time.
                    if (cursor.getInt(INDEX_ALL_DAY) != 0) {
                        startMillis = Utils.allDayStartToLocal(startMillis);
                    }

                    Anniversary anniversary = new Anniversary();
                    anniversary.id = eventId;
                    anniversary.title = title;
                    anniversary.startMillis = startMillis;
                    anniversary.description = description;

                    // Time with no zone given uses the device's default zone, so the month is the
                    // local one.
                    Time anniversaryTime = new Time();
                    anniversaryTime.set(startMillis);
                    
                    // Time library defines month values from 0 to 11 (0 for Jan, 11 for Dec)
                    anniversary.month = anniversaryTime.month + 1;

                    // only when launch this activity for 1st time
                    if (mIsNeedCheckPrevSetting && mMode == 1) {
                        // Checks the event saved for this widget and ticks the first-day box if
                        // that was saved. Both happen only on the first load in mode 1.
                        if (eventId == currentSelectedEventId) {
                            anniversary.setChecked(true);
                        }
                        if (mIsDdayAsFirstDay) {
                            mDdayAsFirstDayCheckBox.setChecked(true);
                        }
                    }
                    mAnniversaryList.add(anniversary);
                }
            } finally {
                // Cleared inside finally, so a failed read still stops later loads from restoring.
                if (mMode == 1){
                    mIsNeedCheckPrevSetting = false;
                }
            }
            loadingMessageLayout.setVisibility(View.GONE);
            noAnniversaryLayout.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
        
        // The adapter sorts mAnniversaryList in place and returns the checked index. For example,
        // it returns 2 when the saved event sorts to the third row.
        mCurrentSelectedPosition  = mAdapter.setItemList(mAnniversaryList);
        if (mCurrentSelectedPosition != -1) {
            mList.setItemChecked(mCurrentSelectedPosition, true);
            // Scrolls the list to the restored row.
            mList.setSelection(mCurrentSelectedPosition);
            mItemIsSelected = true;
            doneButton.setEnabled(true);
            doneButtonText.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
            doneButtonText.setEnabled(false);
        }
        mList.invalidateViews();
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturnValueTrue = false;

        if (item.getItemId() == android.R.id.home) {
            if (mMode == 0) {
                setResult(RESULT_CANCELED);
            }
            finish();
            isReturnValueTrue = true;
        } else {
            isReturnValueTrue = super.onOptionsItemSelected(item);
        }

        return isReturnValueTrue;
    }
    /**
     * Enables done only when position is not -1, the list has a checked row and mItemIsSelected is
     * set; isChecked is not consulted.
     */
    public void setDoneButton(int position, boolean isChecked) {
        if (position != -1 && mList.getCheckedItemCount() != 0 && mItemIsSelected) {
            doneButton.setEnabled(true);
            doneButtonText.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
            doneButtonText.setEnabled(false);
        }        
    }
    
    @Override
    protected void onStop() {
        // The activity finishes whenever it stops, so it is never resumed from the background; in
        // mode 0 the result is set to canceled first.
        if (mMode == 0) {
            setResult(RESULT_CANCELED);
        }
        finish();
        super.onStop();
    }

}
