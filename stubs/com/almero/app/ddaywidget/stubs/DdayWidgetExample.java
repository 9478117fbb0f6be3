/*
 * The start: plays the launcher's and the calendar's part around the app under Robolectric.
 * It loads events into the calendar stand-in from -Devents=FILE (default stubs/events.txt, one
 * event a line: title|yyyy-MM-dd|description|rrule), places one widget, configures it from an
 * existing anniversary (-Dpick=TITLE, else the first row; -DfirstDay=true ticks the first-day box),
 * and prints the list and what the widget then shows.
 */
package com.almero.app.ddaywidget.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.ddaywidget.DdayWidgetConfigActivity;
import com.almero.app.ddaywidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class DdayWidgetExample {

    @Test
    public void run() throws Exception {
        Host.setUp();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events", "stubs/events.txt")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            String rrule = fields.length > 3 && !fields[3].isEmpty() ? fields[3] : null;
            Host.addEvent(fields[0], dateFormat.parse(fields[1]).getTime(), fields[2], rrule);
        }

        // The launcher places the widget and opens its configuration screen.
        Application application = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
        int widgetId = Host.placeWidget();
        Activity config = Robolectric.buildActivity(DdayWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);

        ShadowActivity.IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        Activity select = Host.openEventSelect(request.intent);

        ListView list = select.findViewById(R.id.anniversary_list);
        if (list.getVisibility() != View.VISIBLE) {
            System.out.println(text(select.getWindow().getDecorView(), R.id.no_anniversary_text));
            return;
        }
        String pick = System.getProperty("pick");
        int picked = 0;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.header_layout).getVisibility() == View.VISIBLE) {
                System.out.println("[" + text(row, R.id.month) + "]");
            }
            System.out.println("  " + text(row, R.id.title) + "  " + text(row, R.id.date));
            if (text(row, R.id.title).equals(pick)) {
                picked = i;
            }
        }
        shadowOf(list).performItemClick(picked);
        if (Boolean.getBoolean("firstDay")) {
            ((CheckBox) select.findViewById(R.id.dday_as_first_day_checkbox)).setChecked(true);
        }
        select.findViewById(R.id.action_done).performClick();
        // On a device the result reaches config by itself when select finishes; here it has to be
        // handed over by hand.
        shadowOf(config).receiveResult(request.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        System.out.println("Configuration result: "
                + (shadowOf(config).getResultCode() == Activity.RESULT_OK ? "OK" : "canceled"));

        // Android runs the started services; the launcher then reports the placed widget's size.
        Host.runStartedServices();
        // On a device the system sends this after the launcher calls updateAppWidgetOptions, with
        // the new sizes in EXTRA_APPWIDGET_OPTIONS; here it is sent directly and carries only the
        // widget id.
        application.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();

        View widget = widgets.getViewFor(widgetId);
        if (widget.findViewById(R.id.dday).getVisibility() == View.VISIBLE) {
            System.out.println("Widget: " + text(widget, R.id.dday) + "  "
                    + text(widget, R.id.anniversary_title) + text(widget, R.id.anniversary_date));
        } else if (widget.findViewById(R.id.no_dday_layout).getVisibility() == View.VISIBLE) {
            System.out.println("Widget: " + text(widget, R.id.no_dday_text));
        } else {
            System.out.println("Widget: " + text(widget, R.id.loading_text));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
