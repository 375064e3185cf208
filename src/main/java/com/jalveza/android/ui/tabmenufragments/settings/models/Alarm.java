/*
 * Stores one alarm in Realm as an hour count, a minute count, a display name, an enabled flag held
 * as a byte, and a long primary key; each field has a plain getter and setter.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Alarm extends RealmObject{

    private int numberOfHours;

    private int numberOfMinutes;

    private String name;

    /**
     * This is a byte rather than a boolean, and the accessors pass it through unchanged, so
     * callers decide which values mean enabled.
     */
    private byte isEnabled;

    /**
     * Starts at -1 until a caller sets it; because it is the Realm primary key, no two stored
     * alarms can share a value.
     */
    @PrimaryKey
    private long id = -1;

    /**
     * Realm needs a public no-argument constructor so it can create instances when reading
     * results.
     */
    public Alarm() {}

    public int getNumberOfHours() {
        return numberOfHours;
    }

    public void setNumberOfHours(int numberOfHours) {
        this.numberOfHours = numberOfHours;
    }

    public int getNumberOfMinutes() {
        return numberOfMinutes;
    }

    public void setNumberOfMinutes(int numberOfMinutes) {
        this.numberOfMinutes = numberOfMinutes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(byte isEnabled) {
        this.isEnabled = isEnabled;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
