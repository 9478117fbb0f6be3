/*
 * Drives AnniversaryListAdapter the way a list does: setItemList sorts three out-of-order
 * anniversaries and reports a checked position, then getView renders each row, reusing the
 * previous row as the recycled view, and the row's title, date, month header, radio button and
 * sticker are read back.
 */
package com.almero.app.ddaywidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AnniversaryListAdapterTest {

    /**
     * calendar.clear() zeroes the time fields, so startMillis is local midnight of the day in a
     * fixed year; month stays 1-based in the object but is shifted for Calendar's 0-based months.
     */
    private static Anniversary anniversary(String title, int month, int day, String description,
            boolean checked) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2020, month - 1, day);
        Anniversary anniversary = new Anniversary();
        anniversary.title = title;
        anniversary.startMillis = calendar.getTimeInMillis();
        anniversary.month = month;
        anniversary.description = description;
        anniversary.setChecked(checked);
        return anniversary;
    }

    @Test
    public void rowsAreSortedByMonthWithAHeaderAboveEachMonthsFirstRow() {
        AnniversaryListAdapter adapter = new AnniversaryListAdapter(RuntimeEnvironment.getApplication());
        ArrayList<Anniversary> list = new ArrayList<>(Arrays.asList(
                anniversary("Wedding", 10, 3, "(anniv)(sticker:event_02)", true),
                anniversary("Trip", 3, 20, "(anniv)", false),
                anniversary("", 3, 14, "(anniv)(sticker:food_01)", true)));

        // The caller's list is sorted in place, months keep their order, the last checked row wins.
        assertEquals(2, adapter.setItemList(list));
        // After a stable sort by month the order is Trip (March 20), the untitled row (March 14),
        // Wedding (October 3); of the two checked rows, Wedding at index 2 comes last.
        assertEquals("Trip", list.get(0).getTitle());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] titles = { "Trip", "(No title)", "Wedding" };
        String[] dates = { "March 20", "March 14", "October 3" };
        boolean[] headers = { true, false, true };
        // Feeding each row back as the convertView checks that header visibility and the radio
        // state are rewritten, not carried over from the previous row.
        View recycled = null;
        for (int i = 0; i < titles.length; i++) {
            View row = adapter.getView(i, recycled, parent);
            recycled = row;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(dates[i], ((TextView) row.findViewById(R.id.date)).getText().toString());
            assertEquals(headers[i] ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.header_layout).getVisibility());
            assertEquals(i != 0, ((RadioButton) row.findViewById(R.id.radio_button)).isChecked());
            if (i == 2) {
                assertEquals("October", ((TextView) row.findViewById(R.id.month)).getText().toString());
                assertEquals(R.drawable.icon_sticker_event_02,
                        shadowOf(row.findViewById(R.id.sticker).getBackground()).getCreatedFromResId());
            }
        }
    }
}
