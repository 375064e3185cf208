// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The in-memory data of one RealmConfiguration: the stored model instances per class, held by
 * reference, so a setter called on a stored instance changes the stored data. Fields are read and
 * written by reflection. Write transactions of all instances are serialized by writeLock.
 */
final class RealmStore {

    final ReentrantLock writeLock = new ReentrantLock();
    final RealmSchema schema = new RealmSchema();
    long version;
    private final Map<Class<?>, List<RealmModel>> objects = new HashMap<>();

    RealmStore(long version) {
        this.version = version;
    }

    synchronized List<RealmModel> all(Class<?> clazz) {
        List<RealmModel> list = objects.get(clazz);
        // Hands back a copy taken now, so later adds and removes never show in it, unlike Realm's
        // results, which update themselves; a class with nothing stored gives an empty list.
        return list == null ? new ArrayList<RealmModel>() : new ArrayList<>(list);
    }

    synchronized void add(Class<?> clazz, RealmModel object) {
        objects.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
    }

    /**
     * Only drops the reference from every class list, so the instance stays readable and writable
     * afterwards, unlike Realm, where a deleted object becomes invalid and its accessors throw.
     */
    synchronized void remove(RealmModel object) {
        for (List<RealmModel> list : objects.values()) {
            list.removeIf(stored -> stored == object);
        }
    }

    synchronized boolean contains(RealmModel object) {
        return all(object.getClass()).stream().anyMatch(stored -> stored == object);
    }

    synchronized RealmModel find(Class<?> clazz, Field field, Object value) {
        for (RealmModel stored : all(clazz)) {
            if (compare(get(field, stored), value) == 0) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Copies the class lists and every stored object's field values, for cancelTransaction.
     */
    synchronized Snapshot snapshot() {
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
            snapshot.lists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmModel object : entry.getValue()) {
                List<Object> values = new ArrayList<>();
                for (Field field : fields(object.getClass())) {
                    values.add(get(field, object));
                }
                snapshot.values.put(object, values);
            }
        }
        return snapshot;
    }

    synchronized void restore(Snapshot snapshot) {
        objects.clear();
        objects.putAll(snapshot.lists);
        for (Map.Entry<RealmModel, List<Object>> entry : snapshot.values.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                set(fields.get(i), entry.getKey(), entry.getValue().get(i));
            }
        }
    }

    static final class Snapshot {
        final Map<Class<?>, List<RealmModel>> lists = new HashMap<>();
        final Map<RealmModel, List<Object>> values = new IdentityHashMap<>();
    }

    /**
     * The instance fields of a model class and its superclasses below RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return Collections.unmodifiableList(fields);
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist on " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    /**
     * Orders field values: null first, numbers by value whatever their boxed type, else natural order.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
