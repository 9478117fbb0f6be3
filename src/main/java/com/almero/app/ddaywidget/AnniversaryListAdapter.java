/*
 * Backs the anniversary list, grouped by month. setItemList sorts the incoming list by month,
 * takes its items and returns the index of the checked one. getView draws each row and shows a
 * month header only where the month differs from the row above. That header logic depends on the
 * month sort keeping equal months next to each other. Rows are recycled through a ViewHolder kept
 * in each row's tag.
 */
package com.almero.app.ddaywidget;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnniversaryListAdapter extends BaseAdapter {
    private static final String TAG = "AnniversaryListAdapter";
    private static final boolean DEBUG = false;

    private Context mContext;

    /**
     * Holds the same Anniversary objects the caller passed to setItemList, so checked flags set on
     * them elsewhere appear here after notifyDataSetChanged.
     */
    private ArrayList<Anniversary> mItems  = new ArrayList<Anniversary>();

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public final View headerLayout;
        public final TextView monthText;
        public final ImageView sticker;
        public final TextView titleText;
        public final TextView dateText;
        public final RadioButton radioButton;
        
        public ViewHolder(View headerLayoutParam, TextView monthTextParam, ImageView stickerParam
                , TextView titleTextParam, TextView dateTextParam, RadioButton radioButtonParam) {
            headerLayout = headerLayoutParam;
            monthText = monthTextParam;
            sticker = stickerParam;
            titleText = titleTextParam;
            dateText = dateTextParam;
            radioButton = radioButtonParam;
        }
    }
    
    public AnniversaryListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position makes get throw; the exception is swallowed and null is
        // returned instead.
        Object item = null;
        try {
            item = mItems.get(position);
        } catch(Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup layout;
        View headerLayout;
        TextView monthText;
        ImageView sticker;
        TextView titleText;
        TextView dateText;
        RadioButton radioButton;
        
        // A new row is inflated and gets its holder here; a recycled row reads back the holder it
        // got when it was inflated.
        if (convertView == null) {
            layout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.anniversary_list_item,
                    parent, false);
            
            headerLayout = layout.findViewById(R.id.header_layout);
            monthText = layout.findViewById(R.id.month);
            sticker = layout.findViewById(R.id.sticker);
            titleText = layout.findViewById(R.id.title);
            dateText = layout.findViewById(R.id.date);
            radioButton = layout.findViewById(R.id.radio_button);
            layout.setTag(new ViewHolder(headerLayout, monthText, sticker, titleText, dateText, radioButton));
        } else {
            layout = (ViewGroup)convertView;
            ViewHolder holders = (ViewHolder)layout.getTag();
            headerLayout = holders.headerLayout;
            monthText = holders.monthText;
            sticker = holders.sticker;
            titleText = holders.titleText;
            dateText = holders.dateText;
            radioButton = holders.radioButton;
        }

        // Starts at -1, which no month from 1 to 12 equals, so the first row always gets a header.
        // Example: rows with months 3, 3, 5 show headers at positions 0 and 2 only.
        int previousMonth = -1;

        if (position - 1 >= 0) {
            previousMonth = mItems.get(position - 1).getMonth();
        }

        int anniversaryMonth = mItems.get(position).getMonth();

        // set monthText
        if (anniversaryMonth != previousMonth) {
            // Dropping the day and the year leaves only the month name for the header.
            int flags = DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_NO_YEAR;
            
            monthText.setText(DateUtils.formatDateRange(mContext, mItems.get(position).getStartMillis(),
                    mItems.get(position).getStartMillis(), flags));
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        
        // set sticker
        String description = mItems.get(position).getDescription();
        DescriptionInfo descriptionInfo = new DescriptionInfo();
        // StickerInfo fills descriptionInfo from the description text, and the sticker id read
        // back from it picks the background resource.
        StickerInfo.getInstance().getDescriptionInfo(description, descriptionInfo);
        String stickerId = descriptionInfo.getSticker();
        if (stickerId != null) {
            sticker.setBackgroundResource(StickerInfo.getInstance().getResID(stickerId, false));
        } else {
            // A recycled row may still hold the previous row's sticker.
            sticker.setBackgroundResource(0);
        }        
        
        //set titleText
        String title = mItems.get(position).getTitle();
        if (title == null || title.length() == 0) {
            title = mContext.getString(R.string.anniversary_no_title);
        }
        titleText.setText(title);
        
        // set dateText
        long startTime = mItems.get(position).getStartMillis();
        // FORMAT_NO_YEAR keeps the month and day, so the row shows when the date falls in any
        // year.
        int flags = DateUtils.FORMAT_NO_YEAR;
        dateText.setText(DateUtils.formatDateRange(mContext, startTime, startTime, flags));
        
        // set radio button if checked
        boolean isCheckedItem = mItems.get(position).isChecked();
        // The state is set in both branches because a recycled row keeps whatever state it last
        // showed.
        if (isCheckedItem) {
            radioButton.setChecked(isCheckedItem);
        } else {
            radioButton.setChecked(false);
        }        
        return layout;
    }

    /**
     * Sorts the given list in place, so the caller's list and mItems end up in the same order and
     * positions match between them. Collections.sort is stable, so items within one month keep the
     * order they arrived in. Returns the index of the checked item, the last one if several are
     * checked, or -1 if none is checked or the list is empty.
     */
    public int setItemList(ArrayList<Anniversary> anniversaryList){
        int currentSelectedPosition = -1;

        Comparator<Anniversary> comparatorMonth = new Comparator<Anniversary>() {
            public int compare(Anniversary dto1, Anniversary dto2) {
                return ((dto1.month > dto2.month) ? 1:(dto1.month < dto2.month) ? -1:0);
            }
        };
                
        Collections.sort(anniversaryList, comparatorMonth);

        mItems.clear();
        mItems.addAll(anniversaryList);
        
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isChecked) {
                currentSelectedPosition = i;
            }
        }
        
        notifyDataSetChanged();
        
        return currentSelectedPosition;
    }

}
