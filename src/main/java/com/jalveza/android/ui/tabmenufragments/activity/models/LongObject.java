/*
 * Realm wrapper for a single Long value, so numbers can be stored in a RealmList such as
 * ActivityAlert's longValues.
 */
package com.jalveza.android.ui.tabmenufragments.activity.models;

import io.realm.LongObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LongObject extends RealmObject implements LongObjectRealmProxyInterface {

    /**
     * As the primary key, two LongObjects holding the same number cannot be stored as separate
     * records.
     */
    @PrimaryKey
    private Long longValue;

    public LongObject() { }

    public LongObject(Long string) {
        this.longValue = string;
    }

    public Long getLongValue() {
        return realmGet$longValue();
    }

    public void setLongValue(Long string) {
        realmSet$longValue(string);
    }

    @Override
    public Long realmGet$longValue() {
        return longValue;
    }

    @Override
    public void realmSet$longValue(Long longValue) {
        this.longValue = longValue;
    }

}
