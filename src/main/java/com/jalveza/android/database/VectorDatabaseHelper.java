/*
 * Creates and migrates the app's SQLite schema from SQL asset scripts, and holds the table names,
 * column names, flag values and enums that other code shares. The constructor opens the database
 * at once, so the framework's onCreate or onUpgrade runs before it returns. Both paths end in
 * onUpgrade, which filters the asset listing by version number. Both run scripts through
 * execSqlFile, which reaches the assets through the stored Context. A new database gets create.sql
 * followed by the same upgrade scripts an existing one would receive.
 */
package com.jalveza.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jalveza.android.utils.AssetUtils;
import com.jalveza.android.utils.SqlParser;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens jalveza.db and builds its schema from SQL scripts in the "db" asset folder. A new
 * database runs create.sql. Every open then runs each "upgrade-N.sql" whose N is above the stored
 * version.
 */
public class VectorDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Fully qualified class name, put in front of the onCreate and onUpgrade debug messages.
     */
    private static final String TAG = VectorDatabaseHelper.class.getName();
    /**
     * Held weakly; onUpgrade and execSqlFile dereference it to reach the AssetManager during the
     * eager open in the constructor, while the caller still holds the Context.
     */
    private WeakReference<Context> contextReference;
    private static final String DATABASE_NAME = "jalveza.db";
    /**
     * Handed to SQLiteOpenHelper; when it exceeds the version stored in the file, the framework
     * calls onUpgrade with the stored value and this one, so raising it to N makes scripts up to
     * upgrade-N run on existing installs.
     */
    private static final int DATABASE_VERSION = 22;
    private static final String SQL_DIR = "db";
    private static final String CREATEFILE = "create.sql";
    /**
     * Upgrade scripts must be named prefix + decimal version + suffix, such as upgrade-7.sql,
     * because onUpgrade recovers the number by cutting exactly these two lengths off the name.
     */
    private static final String UPGRADEFILE_PREFIX = "upgrade-";
    private static final String UPGRADEFILE_SUFFIX = ".sql";

    /**
     * Reuses the Android standard id column name, which CursorAdapter requires in any cursor it is
     * given.
     */
    public static final String _ID = BaseColumns._ID;
    public static final String TIMESTAMP = "timestamp";
    public static final String RESOURCE_GLOBAL_ID = "resource_global_id";
    public static final String RESOURCE_CONTENT = "resource_content";
    public static final String RESOURCE_SIZE = "resource_size";
    public static final String RESOURCE_COMPRESSED = "resource_compressed";
    public static final String RESOURCE_COMPRESSED_SIZE = "resource_compressed_size";
    public static final String DIRTY_FIELD = "dirty_field";
    public static final int DEFAULT_OFFSET_MINUTES = 15;

    public static final String STREAM_NAME = "stream_name";
    public static final String STREAM_UUID = "stream_uuid";
    public static final String STREAM_LABEL = "stream_label";
    public static final String STREAM_VERSION = "stream_version";
    public static final String STREAM_TYPE = "stream_type";
    public static final String STREAM_TIMESTAMP = "stream_timestamp";
    public static final String STREAM_SECONDS_TO_LIVE = "stream_seconds_to_live";
    public static final String STREAM_CONTENT_VERSION = "stream_cont_version";
    public static final String STREAM_UPDATE_VALUE = "stream_update_value";
    public static final String STREAM_ID = "stream_id";
    public static final String STREAM_POSSIBLE_SETTINGS = "stream_possible_settings";
    public static final String STREAM_SETTINGS = "stream_settings";
    public static final String STREAM_AUTH_INVALIDATED = "auth_invalidated";
    public static final String STREAM_NEEDS_AUTH = "needs_auth";
    public static final String STREAM_ACTIVE_APP = "stream_active_app";
    public static final String STREAM_ACTIVE_FACE = "stream_active_face";
    public static final String STREAM_ACTIVE_FIELD = "stream_active_field";
    public static final String STREAM_DIRTY = "stream_dirty";
    public static final String STREAM_CHANNEL_LABEL = "stream_channel_label";
    public static final String STREAM_DESCRIPTION = "stream_description";
    public static final String STREAM_IMG = "stream_img";
    public static final String STREAM_DYNAMIC = "stream_dynamic";
    public static final String STREAM_SUPPORTED_TYPE = "stream_supported_type";
    public static final String STREAM_STATE = "stream_state";

    public static final String ACTIVITY_EFFECTIVE_TIME = "active_time";
    public static final String ACTIVITY_TIMEZONE = "timezone";
    public static final String PHONE_STEP_COUNT = "phone_steps";
    public static final String ACTIVITY_AVG_AMPLITUDE = "amplitude";
    public static final String ACTIVITY_AVG_PERIOD = "avg_period";
    public static final String WATCH_STEP_COUNT = "watch_steps";
    public static final String ACTIVITY_CALORIES = "calories";
    public static final String ACTIVITY_DISTANCE = "distance";

    public static final String ACTIVITY_GOOGLE_FIT_DIRTY_STEPS = "activity_google_fit_dirty";
    public static final String ACTIVITY_GOOGLE_FIT_DIRTY_CALORIES = "activity_google_fit_dirty_cal";
    public static final String ACTIVITY_GOOGLE_FIT_DIRTY_DISTANCE = "activity_google_fit_dirty_dist";

    public static final String SLEEP_START_TIME = "start_time";
    public static final String SLEEP_STOP_TIME = "stop_time";
    public static final String START_COUNT_TIMESTAMP = "start_count_timestamp";
    public static final String STOP_COUNT_TIMESTAMP = "stop_count_timestamp";

    public static final String CONTEXT_TYPE = "type";
    public static final String CONTEXT_AREA = "area";
    public static final String CONTEXT_PERIOD_OF_DAY = "period_of_day";

    public static final String CLOUD_APP_TYPE = "app_type";
    public static final String CLOUD_APP_RATING = "app_rating";
    public static final String CLOUD_APP_UUID = "app_uuid";
    public static final String CLOUD_APP_NAME = "app_name";
    public static final String CLOUD_APP_DESCRIPTION = "app_description";
    public static final String CLOUD_APP_IMAGE = "app_image";
    public static final String CLOUD_APP_EDIT_IMAGE = "app_edit_image";
    public static final String CLOUD_APP_CONTENT = "app_watchfaces";
    public static final String CLOUD_APP_USER_SETTINGS = "user_settings";
    /**
     * Same string as STREAM_AUTH_INVALIDATED, just as CLOUD_APP_NEEDS_AUTH equals
     * STREAM_NEEDS_AUTH; these are separate literals, so changing one leaves the other unchanged.
     */
    public static final String CLOUD_APP_AUTH_INVALIDATED = "auth_invalidated";
    public static final String CLOUD_APP_NEEDS_AUTH = "needs_auth";
    public static final String CLOUD_APP_HAS_DYNAMIC_SETTINGS = "dynamic_settings";
    public static final String CLOUD_APP_GLOBAL_ID = "app_global_id";
    public static final String CLOUD_APP_MODIFIED = "cloud_app_modified";
    public static final String CLOUD_APP_ORDER_INDEX = "cloud_app_order_index";
    public static final String CLOUD_APP_NEEDS_LOCATION = "needs_location";
    public static final String CLOUD_APP_STATE = "app_state";

    public static final String LOCATION = "location";
    /**
     * EVENT_START_TIME and EVENT_STOP_TIME hold the same strings as SLEEP_START_TIME and
     * SLEEP_STOP_TIME.
     */
    public static final String EVENT_START_TIME = "start_time";
    public static final String EVENT_STOP_TIME = "stop_time";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    public static final String TIMEZONE = "timezone";
    public static final String ACTIVITY_TYPE = "type";
    /**
     * The column string is value, so raw SQL for step counts must use this constant's value rather
     * than a steps name.
     */
    public static final String ACTIVITY_STEPS = "value";
    public static final String ACTIVITY_OFFSET = "offset";

    public static final String AWAKE_COUNT = "awake_count";
    public static final String RESTLESS_COUNT = "restless_count";

    public static final String ALARM_IS_ENABLED = "alarm_status";
    public static final String ALARM_NAME = "alarm_name";
    public static final String ALARM_TIME = "alarm_time";
    public static final String ALARM_HOUR ="alarm_hour";
    public static final String ALARM_MINUTE = "alarm_minute";
    public static final String ALARM_TIME_OF_DAY = "alarm_time_of_day";
    public static final String ALARM_ANGLE = "alarm_angle";
    public static final String ALARM_ENABLED = "alarm_enabled";

    /**
     * SQLite has no boolean storage class, so flags are written as these integers.
     */
    public static final int DIRTY_FALSE = 0;
    public static final int DIRTY_TRUE = 1;

    public static final int DEFAULT_OFFSET_MINUTES_ACTIVITY_SYNC = 15;
    public static final int DEFAULT_OFFSET_MINUTES_LOGS_SYNC = 60;

    /**
     * No schema is defined in Java, so these names must match the tables that create.sql and the
     * upgrade scripts create.
     */
    public static final String TABLE_STREAM_DATA = "stream_data";
    public static final String TABLE_CALENDAR_DATA = "calendar_data";
    public static final String TABLE_CONTEXTUAL_DATA = "contextual_data";
    public static final String TABLE_ACTIVITY_DATA = "activity_data";
    public static final String TABLE_STEP_LOG = "step_log";
    public static final String TABLE_SLEEP_DATA = "sleep_data";
    public static final String TABLE_RESOURCES = "resources";
    public static final String TABLE_CLOUD_APP = "cloud_app";
    public static final String TABLE_APPS_RESOURCES = "apps_resources";
    public static final String TABLE_LOG_DATA = "log_data";
    public static final String TABLE_ALARM_DATA = "alarm_data";
    public static final String APPS_RESOURCES_APP_ID = "apps_resources_app_id";
    public static final String APPS_RESOURCES_RES_ID = "apps_resources_res_id";

    public static final String LOG_BACKLIGHT_COUNT = "log_backlight_count";
    public static final String LOG_GLANCE_COUNT = "log_glance_count";
    public static final String LOG_BUTTON_PRESS_COUNT = "log_button_presses";
    public static final String LOG_SHAKER_COUNT = "log_shaker_count";
    public static final String LOG_NOTIFICATION_COUNT = "log_notification";
    public static final String LOG_DISCONNECT_COUNT = "log_disconnects";
    public static final String LOG_CONNECT_COUNT = "log_connects";
    public static final String LOG_TX_PACKETS = "log_transmitted_packets";
    public static final String LOG_RX_PACKETS = "log_received_packets";
    public static final String LOG_BATTERY_VOLTAGE = "log_battery_voltage";
    public static final String LOG_SECS_DISCONNECTED_COUNT = "log_secs_disconnected";
    public static final String LOG_OFFSET = "log_offset";

    public enum LogType {
        BATTERY,
        BLE_COM,
        BUTTON_PRESS,
        NOTIF_COUNT;
    }

    public enum ActivityType {
        ACTIVITY,
        RUN,
        SLEEP,
        HINT,
        NO_MOVEMENT;
    }

    public enum ContextualPeriodOfDay {
        MORNING,
        EVENING,
        OFFICE;
    }

    public enum ContextualType {
        WALKING,
        RUNNING,
        TRANSPORTATION,
        GLANCE
    }

    public enum ContextualArea {
        HOME,
        WORK,
        TRAVEL;
    }

    /**
     * Assigned in the constructor before getWritableDatabase, because onCreate and onUpgrade log
     * through it during that call.
     */
    private Logger log;

    public VectorDatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursor; the version passed here is the one the
        // framework compares with the stored version.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        log = LoggerFactory.getLogger(VectorDatabaseHelper.class);

        // Must be set before the next line, because opening the database can run onCreate or
        // onUpgrade, and both read script assets through this reference.
        contextReference = new WeakReference<>(context);
        // Opens or creates the file now, so any schema creation or migration runs synchronously
        // inside this constructor and its exceptions reach the caller.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.debug(TAG + " " + "Create database");

        try {
            // Runs create.sql one statement at a time; the framework wraps onCreate in a
            // transaction, so a failure rolls back the whole creation.
            execSqlFile(CREATEFILE, db);

        } catch (IOException exception) {
            log.debug(" " + exception.getStackTrace());
            // IOException is checked and onCreate cannot declare it, so it is wrapped; the
            // unchecked exception aborts the open.
            throw new RuntimeException("Database creation failed", exception);
        } catch (SQLException sqlexception) {
            log.debug(" " + sqlexception.getStackTrace());
            // android.database.SQLException is unchecked and is rethrown unchanged after logging.
            throw sqlexception;
        }
        // After the base schema, replays upgrade scripts numbered 1 to 22, so a new install
        // reaches the same schema as a migrated one. The literal equals DATABASE_VERSION here, and
        // scripts numbered above it are not run for new databases.
        onUpgrade(db, 0, 22);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // run every upgrade script whose version lies in (oldVersion, newVersion]

        log.debug(TAG + " " + "Upgrade database");

        try {
            // Lists every asset under db, including create.sql; scripts run in the order of this
            // array, since nothing here sorts them by number.
            String[] fileList = AssetUtils.list(SQL_DIR, contextReference.get().getAssets());

            for (String file : fileList) {

                // Skips create.sql and any other file without the upgrade- prefix.
                if (file.startsWith(UPGRADEFILE_PREFIX)) {
                    // Cuts off the prefix and the last four characters: upgrade-15.sql has length
                    // 14, so substring(8, 10) yields 15. The suffix itself is not checked, and a
                    // non-numeric middle throws NumberFormatException, which this method does not
                    // catch.
                    int fileVersion = Integer.parseInt(file.substring(UPGRADEFILE_PREFIX.length(),
                            file.length() - UPGRADEFILE_SUFFIX.length()));

                    // Example: stored version 20 with target 22 runs only upgrade-21 and
                    // upgrade-22; two files that parse to the same number both run.
                    if (fileVersion > (oldVersion) && fileVersion <= (newVersion)) {
                        log.debug("SQL: " + file);
                        execSqlFile(file, db);
                    }
                }
            }

        } catch (IOException exception) {
            // Asset read failures become unchecked so the framework's transaction rolls back;
            // SQLExceptions propagate without being caught.
            throw new RuntimeException("Database upgrade failed", exception);
        }
    }

    /**
     * Reads db/sqlFile through SqlParser and executes each returned statement separately, since
     * execSQL runs a single statement. Statements run in order, and the first failure throws and
     * leaves the rest unexecuted; sqlFile must be a name relative to the db folder.
     */
    protected void execSqlFile(String sqlFile, SQLiteDatabase db) throws SQLException, IOException {
        for (String sqlInstruction: SqlParser.parseSqlFile(SQL_DIR + "/" + sqlFile, contextReference.get().getAssets())) {
            db.execSQL(sqlInstruction);
        }
    }


}
