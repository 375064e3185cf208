// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on the stored objects of one class, all of which must hold. Field values are read by
 * reflection; numbers compare by value whatever their boxed type.
 */
public class RealmQuery<E extends RealmModel> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, v -> RealmStore.compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        return equalTo(fieldName, Long.valueOf(value));
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        return addCondition(fieldName, v -> Boolean.valueOf(value).equals(v));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return addCondition(fieldName, v -> v != null && RealmStore.compare(v, value) <= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return addCondition(fieldName, v -> v != null && RealmStore.compare(v, value) >= 0);
    }

    /**
     * The matching objects in the order they were stored.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches());
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = RealmStore.field(clazz, fieldName);
        Comparator<E> order = (a, b) -> RealmStore.compare(RealmStore.get(field, a), RealmStore.get(field, b));
        List<E> items = matches();
        items.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(realm, items);
    }

    /**
     * The first match in stored order, or null.
     */
    public E findFirst() {
        List<E> items = matches();
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The largest value of a numeric field among the matches, or null when nothing matches.
     */
    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Number max = null;
        for (E object : matches()) {
            Object value = RealmStore.get(field, object);
            if (value != null && (max == null || RealmStore.compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        return max;
    }

    private RealmQuery<E> addCondition(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(clazz, fieldName);
        conditions.add(object -> test.test(RealmStore.get(field, object)));
        return this;
    }

    private List<E> matches() {
        realm.checkIfValid();
        List<E> items = new ArrayList<>();
        for (RealmModel object : realm.store.all(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                items.add(clazz.cast(object));
            }
        }
        return items;
    }
}
