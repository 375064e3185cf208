-- Schema of jalveza.db at version 22, run by VectorDatabaseHelper.onCreate.
-- Each statement is split out by SqlParser and run on its own with execSQL.

-- Installed watch apps and faces (CloudAppsDatabaseHandler). app_watchfaces and user_settings
-- hold Gson JSON as bytes; app_state is an AppState name.
CREATE TABLE cloud_app (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    app_global_id INTEGER,
    app_uuid TEXT,
    app_name TEXT,
    app_description TEXT,
    app_image TEXT,
    app_edit_image TEXT,
    app_rating INTEGER,
    app_type TEXT,
    app_watchfaces BLOB,
    app_state TEXT,
    cloud_app_modified INTEGER DEFAULT 0,
    cloud_app_order_index INTEGER,
    user_settings BLOB,
    auth_invalidated INTEGER DEFAULT 0,
    needs_auth INTEGER DEFAULT 0,
    needs_location INTEGER DEFAULT 0,
    dynamic_settings INTEGER DEFAULT 0
);

-- App resources, shared between apps by resource_global_id; resource_content is Base64.
CREATE TABLE resources (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    resource_global_id INTEGER,
    resource_content TEXT,
    resource_size INTEGER,
    resource_compressed INTEGER,
    resource_compressed_size INTEGER
);

CREATE TABLE apps_resources (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    apps_resources_app_id INTEGER,
    apps_resources_res_id INTEGER
);

-- Streams (StreamsDatabaseHandler): one row per saved stream and one per placement on a face.
-- stream_possible_settings and stream_settings hold Gson JSON as bytes; -2 marks no placement.
-- stream_seconds_to_live is -1 (never expires) until a value with a time to live arrives.
CREATE TABLE stream_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    stream_id INTEGER,
    stream_uuid TEXT,
    stream_name TEXT,
    stream_label TEXT,
    stream_version INTEGER,
    stream_type TEXT,
    stream_supported_type TEXT,
    stream_description TEXT,
    stream_img TEXT,
    stream_cont_version TEXT,
    stream_possible_settings BLOB DEFAULT x'',
    stream_settings BLOB,
    stream_state TEXT,
    stream_dirty INTEGER DEFAULT 0,
    stream_active_app INTEGER DEFAULT -2,
    stream_active_face INTEGER DEFAULT -2,
    stream_active_field INTEGER DEFAULT -2,
    stream_channel_label TEXT,
    stream_dynamic INTEGER DEFAULT 0,
    needs_auth INTEGER DEFAULT 0,
    auth_invalidated INTEGER DEFAULT 0,
    stream_update_value TEXT,
    stream_seconds_to_live INTEGER DEFAULT -1,
    stream_timestamp INTEGER
);

-- Activity buckets; timestamp in seconds.
CREATE TABLE activity_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    value INTEGER,
    distance INTEGER,
    calories INTEGER,
    avg_period INTEGER,
    amplitude INTEGER,
    active_time INTEGER,
    timezone INTEGER,
    type TEXT,
    "offset" INTEGER,
    phone_steps INTEGER,
    watch_steps INTEGER,
    dirty_field INTEGER DEFAULT 0,
    activity_google_fit_dirty INTEGER DEFAULT 0,
    activity_google_fit_dirty_cal INTEGER DEFAULT 0,
    activity_google_fit_dirty_dist INTEGER DEFAULT 0
);

-- Sleep periods; start_time and stop_time in seconds. dirty_field 1 = not yet uploaded.
CREATE TABLE sleep_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    start_time INTEGER,
    stop_time INTEGER,
    timestamp INTEGER,
    dirty_field INTEGER DEFAULT 0,
    awake_count INTEGER,
    restless_count INTEGER
);

-- Watch usage logs. dirty_field 1 = not yet uploaded.
CREATE TABLE log_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    log_offset INTEGER,
    dirty_field INTEGER DEFAULT 0,
    log_notification INTEGER,
    log_glance_count INTEGER,
    log_received_packets INTEGER,
    log_transmitted_packets INTEGER,
    log_connects INTEGER,
    log_disconnects INTEGER,
    log_secs_disconnected INTEGER,
    log_button_presses INTEGER,
    log_backlight_count INTEGER,
    log_shaker_count INTEGER,
    log_battery_voltage INTEGER
);

CREATE TABLE alarm_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    alarm_name TEXT,
    alarm_hour INTEGER,
    alarm_minute INTEGER,
    alarm_time_of_day INTEGER,
    alarm_angle INTEGER,
    alarm_status INTEGER,
    alarm_time INTEGER,
    alarm_enabled INTEGER
);

CREATE TABLE step_log (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    phone_steps INTEGER,
    watch_steps INTEGER,
    start_count_timestamp INTEGER,
    stop_count_timestamp INTEGER
);

CREATE TABLE calendar_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    description TEXT,
    location TEXT,
    start_time INTEGER,
    stop_time INTEGER,
    timestamp INTEGER
);

CREATE TABLE contextual_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT,
    area TEXT,
    period_of_day TEXT,
    timestamp INTEGER
);
