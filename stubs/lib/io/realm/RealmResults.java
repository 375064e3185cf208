// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found, taken when it ran: a later change of a field does not drop an object
 * from the list. Deleting through the results removes the objects from the store and the list.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final BaseRealm realm;
    private final List<E> items;

    RealmResults(BaseRealm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfInTransaction();
        if (items.isEmpty()) {
            return false;
        }
        for (E object : items) {
            realm.store.remove(object);
        }
        items.clear();
        return true;
    }

    public void deleteFromRealm(int location) {
        realm.checkIfInTransaction();
        realm.store.remove(items.remove(location));
    }
}
