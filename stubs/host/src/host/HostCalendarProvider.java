// Host stand-in: the phone's calendar provider, at CalendarContract's authority. Events put in through
// the ContentResolver are kept in a database of its own and served as the instances of a time window
// (an event that does not repeat is one instance, from its start to its end); each change is announced
// with PROVIDER_CHANGED on the calendar's URI, as the phone does.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostCalendarProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
                + " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, selfAttendeeStatus INTEGER DEFAULT 0,"
                + " allDay INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE VIEW instances AS SELECT *, dtstart AS begin, dtend AS \"end\" FROM events");
        return true;
    }

    /** An event, put in at events. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!CalendarContract.Events.CONTENT_URI.equals(uri)) {
            throw new UnsupportedOperationException(uri.toString());
        }
        long id = mDb.insertOrThrow("events", null, values);
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
        return ContentUris.withAppendedId(uri, id);
    }

    /** Instances of the window instances/when/begin/end: events that overlap it. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> window = uri.getPathSegments();
        if (!uri.toString().startsWith(CalendarContract.Instances.CONTENT_URI.toString()) || window.size() != 4) {
            throw new UnsupportedOperationException(uri.toString());
        }
        List<String> args = new ArrayList<>(selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs));
        args.add(window.get(3));
        args.add(window.get(2));
        return mDb.query("instances", projection, (selection == null ? "" : "(" + selection + ") AND ")
                + "begin <= CAST(? AS INTEGER) AND \"end\" >= CAST(? AS INTEGER)", args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
