/*
 * Realm wrapper for a single String value, so strings can be stored in a RealmList such as
 * ActivityAlert's stringValues.
 */
package com.jalveza.android.ui.tabmenufragments.activity.models;

import io.realm.RealmObject;
import io.realm.StringObjectRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class StringObject extends RealmObject implements StringObjectRealmProxyInterface {

    /**
     * As the primary key, two StringObjects holding equal text cannot be stored as separate
     * records.
     */
    @PrimaryKey
    private String string;

    public StringObject() { }

    public StringObject(String string) {
        this.string = string;
    }

    public String getString() {
        return realmGet$string();
    }

    public void setString(String string) {
        realmSet$string(string);
    }

    @Override
    public String realmGet$string() {
        return string;
    }

    @Override
    public void realmSet$string(String string) {
        this.string = string;
    }

}
