/*
 * Exposes the app's SQLite tables through one content-provider authority, mapping each URI path to
 * a table and to a numeric match code. Each table answers two shapes of URI: the bare table path,
 * which acts on the rows chosen by the caller's selection, and the table path plus a numeric id,
 * which narrows the action to one key. The activity table has one more shape that carries start,
 * end and optional type segments and is read as a range query. Every CRUD method resolves the
 * table first through getTableName, then switches on the same match code to build its where
 * clause. Writes notify observers of the URI that was passed in, and query cursors watch that URI.
 */
package com.jalveza.android.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.jalveza.android.ui.chart.ActivityDataContract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content Provider class for the app.
 */

public class VectorContentProvider extends ContentProvider {

    /**
     * Prefixed to every message this class logs, ahead of the logger's own class name.
     */
    private static final String TAG = VectorContentProvider.class.getName();

    private Logger log = LoggerFactory.getLogger(VectorContentProvider.class);

    // AUTHORITY
    public static final String AUTHORITY = "com.jalveza.android.database.contentprovider";

    // Table names
    private static final String CLOUD_DATA = "cloud_app";
    private static final String STREAM_DATA = "stream_data";
    /**
     * The only table name declared public; the other table names stay private to this class.
     */
    public static final String ACTIVITY_DATA = "activity_data";
    private static final String CALENDAR_DATA = "calendar_data";
    private static final String CONTEXTUAL_DATA = "contextual_data";
    private static final String SLEEP_DATA = "sleep_data";
    private static final String STEP_LOG = "step_log";
    private static final String LOG_DATA = "log_data";
    private static final String ALARM_DATA = "alarm_data";
    private static final String APPS_RESOURCES_DATA = "apps_resources";
    private static final String RESOURCES_DATA = "resources";

    // used for the UriMatcher
    public static final int CLOUD = 10;
    /**
     * Each id code sits five above its table's code, here 10 and 15. All codes must stay distinct,
     * because the CRUD methods switch on them and a repeated case label would not compile.
     */
    public static final int CLOUD_ID = 15;

    public static final int STREAM = 0;
    public static final int STREAM_ID = 5;

    public static final int ACTIVITY = 20;
    public static final int ACTIVITY_ID = 25;
    /**
     * Shares the activity table with ACTIVITY and ACTIVITY_ID, but query turns it into a timestamp
     * and type filter rather than a key lookup.
     */
    public static final int ACTIVITY_CHART_DATA = 21;

    public static final int CALENDAR = 30;
    public static final int CALENDAR_ID = 35;

    public static final int CONTEXTUAL = 40;
    public static final int CONTEXTUAL_ID = 45;

    public static final int SLEEP = 50;
    public static final int SLEEP_ID = 55;

    public static final int STEPS = 60;
    public static final int STEPS_ID = 65;

    public static final int LOGS = 90;
    public static final int LOGS_ID = 95;

    public static final int ALARM = 100;
    public static final int ALARM_ID = 105;

    public static final int APPS_RESOURCES = 110;
    public static final int APPS_RESOURCES_ID = 115;

    public static final int RESOURCES = 120;
    public static final int RESOURCES_ID = 125;

    // content URI
    public static final Uri CONTENT_URI_CLOUD = Uri.parse("content://" + AUTHORITY + "/" + CLOUD_DATA);
    public static final Uri CONTENT_URI_STREAM = Uri.parse("content://" + AUTHORITY + "/" + STREAM_DATA);
    public static final Uri CONTENT_URI_ACTIVITY = Uri.parse("content://" + AUTHORITY + "/" + ACTIVITY_DATA);
    public static final Uri CONTENT_URI_CALENDAR = Uri.parse("content://" + AUTHORITY + "/" + CALENDAR_DATA);
    public static final Uri CONTENT_URI_CONTEXTUAL = Uri.parse("content://" + AUTHORITY + "/" + CONTEXTUAL_DATA);
    public static final Uri CONTENT_URI_SLEEP = Uri.parse("content://" + AUTHORITY + "/" + SLEEP_DATA);
    public static final Uri CONTENT_URI_STEPS = Uri.parse("content://" + AUTHORITY + "/" + STEP_LOG);
    public static final Uri CONTENT_URI_LOGS = Uri.parse("content://" + AUTHORITY + "/" + LOG_DATA);
    public static final Uri CONTENT_URI_ALARM = Uri.parse("content://" + AUTHORITY + "/" + ALARM_DATA);
    public static final Uri CONTENT_URI_APPS_RESOURCES = Uri.parse("content://" + AUTHORITY + "/" + APPS_RESOURCES_DATA);
    public static final Uri CONTENT_URI_RESOURCES = Uri.parse("content://" + AUTHORITY + "/" + RESOURCES_DATA);

    /**
     * Built in onCreate and closed in shutdown; every CRUD method asks it for the database on each
     * call.
     */
    private VectorDatabaseHelper dbHelper;

    /**
     * The NO_MATCH root makes match return -1 for any path that is not registered below, so those
     * URIs reach the default branches.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each table is registered twice: the bare path gives the table code, and "/#" (digits
        // only) gives the id code.
        sUriMatcher.addURI(AUTHORITY, CLOUD_DATA, CLOUD);
        sUriMatcher.addURI(AUTHORITY, CLOUD_DATA + "/#", CLOUD_ID);

        sUriMatcher.addURI(AUTHORITY, STREAM_DATA, STREAM);
        sUriMatcher.addURI(AUTHORITY, STREAM_DATA + "/#", STREAM_ID);

        sUriMatcher.addURI(AUTHORITY, ACTIVITY_DATA, ACTIVITY);
        sUriMatcher.addURI(AUTHORITY, ACTIVITY_DATA + "/#", ACTIVITY_ID);

        sUriMatcher.addURI(AUTHORITY, CALENDAR_DATA, CALENDAR);
        sUriMatcher.addURI(AUTHORITY, CALENDAR_DATA + "/#", CALENDAR_ID);

        sUriMatcher.addURI(AUTHORITY, CONTEXTUAL_DATA, CONTEXTUAL);
        sUriMatcher.addURI(AUTHORITY, CONTEXTUAL_DATA + "/#", CONTEXTUAL_ID);

        sUriMatcher.addURI(AUTHORITY, SLEEP_DATA, SLEEP);
        sUriMatcher.addURI(AUTHORITY, SLEEP_DATA + "/#", SLEEP_ID);

        sUriMatcher.addURI(AUTHORITY, STEP_LOG, STEPS);
        sUriMatcher.addURI(AUTHORITY, STEP_LOG + "/#", STEPS_ID);

        sUriMatcher.addURI(AUTHORITY, LOG_DATA, LOGS);
        sUriMatcher.addURI(AUTHORITY, LOG_DATA + "/#", LOGS_ID);

        sUriMatcher.addURI(AUTHORITY, ALARM_DATA, ALARM);
        sUriMatcher.addURI(AUTHORITY, ALARM_DATA + "/#", ALARM_ID);

        sUriMatcher.addURI(AUTHORITY, APPS_RESOURCES_DATA, APPS_RESOURCES);
        sUriMatcher.addURI(AUTHORITY, APPS_RESOURCES_DATA + "/#", APPS_RESOURCES_ID);

        sUriMatcher.addURI(AUTHORITY, RESOURCES_DATA, RESOURCES);
        sUriMatcher.addURI(AUTHORITY, RESOURCES_DATA + "/#", RESOURCES_ID);

        // special case that doesn't fall into the parent child
        sUriMatcher
                .addURI(AUTHORITY, ACTIVITY_DATA +
                        "/start/*/end/*/type/*", ACTIVITY_CHART_DATA);
        // The same code is registered without the type segment, so callers may omit the type. Each
        // "*" accepts any single segment, and ActivityDataContract reads the values back out of
        // the URI.
        sUriMatcher
                .addURI(AUTHORITY, ACTIVITY_DATA +
                        "/start/*/end/*", ACTIVITY_CHART_DATA);
    }

    /**
     * Maps any registered code, including both chart patterns, to its table name. Every CRUD
     * method calls this before its own switch, so an unregistered URI is logged and rejected here
     * before any database work.
     */
    private String getTableName(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CLOUD:
            case CLOUD_ID:
                return CLOUD_DATA;

            case STREAM:
            case STREAM_ID:
                return STREAM_DATA;

            case ACTIVITY:
            case ACTIVITY_ID:
            case ACTIVITY_CHART_DATA:
                return ACTIVITY_DATA;

            case CALENDAR:
            case CALENDAR_ID:
                return CALENDAR_DATA;

            case CONTEXTUAL:
            case CONTEXTUAL_ID:
                return CONTEXTUAL_DATA;

            case SLEEP:
            case SLEEP_ID:
                return SLEEP_DATA;

            case STEPS:
            case STEPS_ID:
                return STEP_LOG;

            case LOGS:
            case LOGS_ID:
                return LOG_DATA;

            case ALARM:
            case ALARM_ID:
                return ALARM_DATA;

            case APPS_RESOURCES:
            case APPS_RESOURCES_ID:
                return APPS_RESOURCES_DATA;

            case RESOURCES:
            case RESOURCES_ID:
                return RESOURCES_DATA;

            default:
                // Thrown rather than returning null, so callers never build a statement against an
                // unknown table.
                log.error(TAG + " Unknown uri - " + uri);
                throw new IllegalArgumentException("Not known uri " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        log.debug(TAG + " onCreate()");
        // Only constructs the helper; the database itself is fetched later through
        // getWritableDatabase inside each operation.
        dbHelper = new VectorDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        // Opened before the URI is checked, so an unknown URI still obtains the database before
        // getTableName throws.
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        String tableName = getTableName(uri);

        String id;
        // Matched a second time, because the table name alone does not say whether the URI carried
        // an id.
        switch (sUriMatcher.match(uri)) {
            case CLOUD:
            case ACTIVITY:
            case CALENDAR:
            case CONTEXTUAL:
            case SLEEP:
            case STREAM:
            case STEPS:
            case LOGS:
            case ALARM:
                // Bare table paths pass the caller's selection and args straight through; a null
                // selection deletes every row of the table.
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                break;
            case CLOUD_ID:
            case STREAM_ID:
            case ACTIVITY_ID:
            case CALENDAR_ID:
            case CONTEXTUAL_ID:
            case SLEEP_ID:
            case STEPS_ID:
            case LOGS_ID:
            case ALARM_ID:
                // The id is the digits that the "#" pattern accepted, for example "42" from
                // .../sleep_data/42.
                id = uri.getLastPathSegment();

                // The "#" pattern lets only digits through, so the id can be pasted in unquoted.
                // For example, alarm_data/42 with selection "enabled = ?" becomes "_id = 42 and
                // (enabled = ?)", and the caller's args still bind to the caller's placeholders.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName, "_id = " + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(tableName, "_id = " + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            // The apps_resources table has its own branches because its id URI matches a different
            // key column.
            case APPS_RESOURCES:
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                break;

            case APPS_RESOURCES_ID:
                // Here the numeric segment is matched against apps_resources_app_id, not _id. So
                // .../apps_resources/3 deletes every row whose app id is 3, which can be more than
                // one row.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "apps_resources_app_id = " + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(tableName,
                            "apps_resources_app_id = " + id
                                    + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            case RESOURCES:
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                break;

            // Resources rows are keyed by _id, the same way as the common id branch above.
            case RESOURCES_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id = " + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id = " + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            // Reached by codes that getTableName accepted but delete does not list, such as
            // ACTIVITY_CHART_DATA.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent even when no rows were removed, and only for the URI given, so observers of a row
        // URI under it rely on descendant notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        Uri resultUri = null;
        if (dbHelper == null) {
            log.error("DBHelper is null");
        }
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        String tableName = getTableName(uri);

        // Only bare table paths accept inserts; an id or chart URI passes getTableName and then
        // throws in the default branch.
        switch (sUriMatcher.match(uri)) {
            case CLOUD:
                id = sqlDB.insert(tableName, null, values);
                if (id != -1L) {
                    resultUri = Uri.parse(CONTENT_URI_CLOUD + "/" + id);
                } else {
                    // insert failed: no change to notify
                    return resultUri;
                }
                break;
            case STREAM:
                id = sqlDB.insert(tableName, null, values);
                // For example, an insert that returns id 12 produces .../stream_data/12.
                resultUri = Uri.parse(CONTENT_URI_STREAM + "/" + id);
                break;
            case ACTIVITY:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_ACTIVITY + "/" + id);
                break;
            case CALENDAR:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_CALENDAR + "/" + id);
                break;
            case CONTEXTUAL:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_CONTEXTUAL + "/" + id);
                break;
            case SLEEP:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_SLEEP + "/" + id);
                break;

            case STEPS:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_STEPS + "/" + id);
                break;

            case LOGS:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_LOGS + "/" + id);
                break;

            case ALARM:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_ALARM + "/" + id);
                break;

            case APPS_RESOURCES:
                id = sqlDB.insert(tableName, null, values);
                // The returned URI ends in the row id that insert produced. Query and delete,
                // though, read that segment as apps_resources_app_id.
                resultUri = Uri.parse(CONTENT_URI_APPS_RESOURCES + "/" + id);
                break;

            case RESOURCES:
                id = sqlDB.insert(tableName, null, values);
                resultUri = Uri.parse(CONTENT_URI_RESOURCES + "/" + id);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers of the table URI are notified, not the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String tableName = getTableName(uri);
        // The table is set before the switch, so every branch below only adds where terms.
        builder.setTables(tableName);

        // Filters added with appendWhere are joined by SQLiteQueryBuilder with the caller's
        // selection, so both apply.
        switch (sUriMatcher.match(uri)) {
            case CLOUD_ID:
                // The id comes from the "#" segment, so it holds only digits and can be
                // concatenated without quoting.
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case STREAM_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case ACTIVITY_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case CALENDAR_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case CONTEXTUAL_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case SLEEP_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case STEPS_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case LOGS_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case ALARM_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case APPS_RESOURCES_ID:
                // As in delete, the number selects by apps_resources_app_id, so this may return
                // several rows.
                builder.appendWhere("apps_resources_app_id=" + uri.getLastPathSegment());
                break;
            case RESOURCES_ID:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case ALARM:
            case CALENDAR:
            case CLOUD:
            case ACTIVITY:
            case CONTEXTUAL:
            case STREAM:
            case SLEEP:
            case STEPS:
            case LOGS:
            case APPS_RESOURCES:
            // Bare table paths add no filter, and the caller's selection alone decides the rows.
            case RESOURCES:
                //no filter
                break;
            case ACTIVITY_CHART_DATA:
                // Very special case!
                // The query is actually a range of dates
                long startTimeStamp = ActivityDataContract.Activities.getStartTime(uri);
                long endTimeStamp = ActivityDataContract.Activities.getEndTime(uri);
                String activityType = ActivityDataContract.Activities.getActivityType(uri);

                StringBuilder expression = new StringBuilder();
                // A start of zero or below adds no lower bound. For example, start 1000 and end
                // 2000 give "timestamp>=1000 AND timestamp<=2000".
                if (startTimeStamp > 0) {
                    expression.append("timestamp").append(">=").append(startTimeStamp);
                }
                // The AND is added only when an earlier term exists, so a lone end bound has no
                // leading connector.
                if (endTimeStamp > 0) {
                    if (expression.length() > 0) {
                        expression.append(" AND ");
                    }
                    expression.append("timestamp").append("<=").append(endTimeStamp);
                }
                // A null type leaves the type out, which is what the pattern without a type
                // segment relies on.
                if (activityType != null) {
                    if (expression.length() > 0) {
                        expression.append(" AND ");
                    }
                    // sqlEscapeString wraps the type in single quotes and doubles any quote inside
                    // it, so "walk" becomes type='walk' and cannot end the string early.
                    expression.append("type")
                            .append("=").append(DatabaseUtils.sqlEscapeString(activityType));
                }
                // The whole range expression is added as a single where term, ahead of any caller
                // selection.
                builder.appendWhere(expression.toString());

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // No grouping or having clause is used; projection, selection, args and sort order all
        // come from the caller.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Register the contexts ContentResolver to be notified if
        // the cursor result set changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        String tableName = getTableName(uri);

        String id;
        // As in delete, the code is matched again to choose between selection-only updates and
        // id-narrowed updates.
        switch (sUriMatcher.match(uri)) {
            case CLOUD:
            case ACTIVITY:
            case CALENDAR:
            case CONTEXTUAL:
            case SLEEP:
            case STREAM:
            case STEPS:
            case LOGS:
            case ALARM:
                // Without an id the caller's selection decides the rows; a null selection updates
                // every row of the table.
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case CLOUD_ID:
            case STREAM_ID:
            case ACTIVITY_ID:
            case CALENDAR_ID:
            case CONTEXTUAL_ID:
            case SLEEP_ID:
            case STEPS_ID:
            case LOGS_ID:
            case ALARM_ID:
                // The id is combined with any caller selection as "_id = 42 and (selection)", so
                // the caller's args still bind only to the caller's placeholders.
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id = " + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id = " + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            // Resources updates go through their own branch but follow the same rules as the
            // common cases above.
            case RESOURCES:
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;

            case RESOURCES_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id = " + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id = " + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            // Reached by codes that getTableName accepts but this switch does not list, for
            // example the chart code and both apps_resources codes.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when rowsUpdated is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        dbHelper.close();
    }
}
