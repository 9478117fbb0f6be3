/*
 * Stand-in for two other programs' content providers, registered by the tests and the start with
 * Robolectric.setupContentProvider: the calendar's events provider (authority com.android.calendar,
 * content://com.android.calendar/events) and the launcher's widget theme provider (authority
 * com.almero.app.provider.mywidget, content://com.almero.app.provider.mywidget/mywidget). Each
 * instance keeps both tables in its own in-memory SQLite database; the first path segment of a URI
 * names the table.
 */
package com.almero.app.ddaywidget.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.almero.app.ddaywidget.MyWidgetManager;

public class StubProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " dtstart INTEGER, eventTimezone TEXT, description TEXT, rrule TEXT, allDay INTEGER)");
        mDatabase.execSQL("CREATE TABLE mywidget (" + MyWidgetManager.ID + " INTEGER PRIMARY KEY, "
                + MyWidgetManager.BG1_COLOR + " INTEGER, " + MyWidgetManager.TEXT1_COLOR + " INTEGER, "
                + MyWidgetManager.TEXT2_COLOR + " INTEGER, " + MyWidgetManager.TEXT3_COLOR + " INTEGER, "
                + MyWidgetManager.OUTLINE1_COLOR + " INTEGER, " + MyWidgetManager.OUTLINE_WIDTH + " INTEGER, "
                + MyWidgetManager.THEME + " TEXT)");
        return true;
    }

    @Override
    public void shutdown() {
        mDatabase.close();
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, where the real providers give one.
        return null;
    }
}
