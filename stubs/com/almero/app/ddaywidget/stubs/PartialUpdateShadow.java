/*
 * Stand-in for the launcher's side of AppWidgetManager.partiallyUpdateAppWidget, which Robolectric
 * drops: the partial update is applied onto the widget's current view, as a launcher's host does.
 * src/test/resources/robolectric.properties installs it for the tests and the start.
 */
package com.almero.app.ddaywidget.stubs;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class PartialUpdateShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        // The update is applied at once here; on a device the launcher's process applies it later.
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
