/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which is part of
 * the phone and not present under Robolectric. It keeps calendars, events and reminders in an
 * in-memory SQLite database and answers insert/query/update/delete on
 * content://com.android.calendar/{calendars,events,reminders}[/id], returning the new row's URI on
 * insert as the real provider does. One primary calendar (id 3) is present from the start.
 * Install in a test with Robolectric.setupContentProvider(CalendarProviderStandIn.class,
 * CalendarContract.AUTHORITY).
 */
package standin.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps three tables in a SQLite database made in memory, so rows last only as long as this
 * provider object, while the device's calendar provider stores them on disk; URIs for its other
 * tables, such as instances or attendees, throw IllegalArgumentException here.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, isPrimary INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, customAppPackage TEXT,"
                + " customAppUri TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        db.execSQL("INSERT INTO calendars (_id, name, isPrimary) VALUES (1, 'Holidays', 0), (3, 'Me', 1)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = path.isEmpty() ? "" : path.get(0);
        if (!table.equals("calendars") && !table.equals("events") && !table.equals("reminders"))
            throw new IllegalArgumentException("Unknown calendar URI " + uri);
        return table;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2)
            return selectionArgs;
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        args.add(String.valueOf(ContentUris.parseId(uri)));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
