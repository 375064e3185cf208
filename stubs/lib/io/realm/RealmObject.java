// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import io.realm.internal.RealmObjectProxy;

/**
 * Base class of the stored models. The in-memory store keeps the model instances themselves.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * A plain model instance is always valid; a generated proxy is valid while its Realm is open.
     */
    public static boolean isValid(RealmModel object) {
        if (!(object instanceof RealmObjectProxy)) {
            return true;
        }
        BaseRealm realm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
        return realm != null && !realm.isClosed();
    }
}
