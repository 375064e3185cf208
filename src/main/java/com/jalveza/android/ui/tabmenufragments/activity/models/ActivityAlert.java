/*
 * Realm model for one activity alert: its message, an int type, an activity type, a uuid and lists
 * of long and string values, keyed by its timestamp. The public getters and setters do not touch
 * the fields directly; they go through the realmGet$ and realmSet$ methods of the proxy interface,
 * so each property has one access path. The notification list reads the message and timestamp and
 * passes the whole alert to the icon lookup.
 */
package com.jalveza.android.ui.tabmenufragments.activity.models;

import io.realm.ActivityAlertRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ActivityAlert extends RealmObject implements ActivityAlertRealmProxyInterface {

    /**
     * As the primary key, two alerts with the same millisecond timestamp are the same record; the
     * notification list also uses it as the shown date.
     */
    @PrimaryKey
    private long timestamp;
    private String activityType;
    private RealmList<LongObject> longValues;
    private RealmList<StringObject> stringValues;
    private String message;
    private String uuid;
    private int type;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads them.
     */
    public ActivityAlert() {
    }

    /**
     * Fields are assigned directly, not through the setters; every argument is stored as passed,
     * nulls included.
     */
    public ActivityAlert(String activityType, RealmList<StringObject> stringValues, RealmList<LongObject> longValues, String message, long timestamp, String uuid, int type) {
        this.activityType = activityType;
        this.stringValues = stringValues;
        this.longValues = longValues;
        this.message = message;
        this.timestamp = timestamp;
        this.uuid = uuid;
        this.type = type;
    }

    public String getActivityType() {
        return realmGet$activityType();
    }

    public void setActivityType(String activityType) {
        realmSet$activityType(activityType);
    }

    public RealmList<StringObject> getStringValues() {
        return realmGet$stringValues();
    }

    public void setStringValues(RealmList<StringObject> stringValues) {
        realmSet$stringValues(stringValues);
    }

    public RealmList<LongObject> getLongValues() {
        return realmGet$longValues();
    }

    public void setLongValues(RealmList<LongObject> longValues) {
        realmSet$longValues(longValues);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    /**
     * These accessors implement the proxy interface; here they read and write the fields, and the
     * typed getters and setters above delegate to them.
     */
    @Override
    public String realmGet$activityType() {
        return activityType;
    }

    @Override
    public RealmList realmGet$longValues() {
        return longValues;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public RealmList realmGet$stringValues() {
        return stringValues;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$activityType(String activityType) {
        this.activityType = activityType;
    }

    @Override
    public void realmSet$longValues(RealmList longValues) {
        this.longValues = longValues;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$stringValues(RealmList stringValues) {
        this.stringValues = stringValues;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
