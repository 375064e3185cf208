// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import io.realm.internal.Row;

/**
 * The Realm and row a generated proxy reads and writes. Only the checked-in proxy uses it.
 */
public final class ProxyState<E extends RealmModel> {

    private final Class<? extends RealmModel> clazz;
    private final E model;
    private BaseRealm realm;
    private Row row;

    public ProxyState(Class<? extends RealmModel> clazz, E model) {
        this.clazz = clazz;
        this.model = model;
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
