// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import io.realm.internal.Table;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Typed access to a configuration's in-memory store. Stored objects are plain model instances:
 * queries return them, and their setters change the stored data.
 */
public class Realm extends BaseRealm {

    private static RealmConfiguration defaultConfiguration;

    Realm(RealmConfiguration configuration) {
        super(configuration);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    /**
     * Runs the migration from the store's version to the configuration's. A store nobody has
     * opened yet is a file that does not exist: FileNotFoundException.
     */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        RealmStore store = configuration.existingStore();
        if (store == null) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: " + configuration.getPath());
        }
        RealmMigration realmMigration = migration != null ? migration : configuration.migration;
        DynamicRealm realm = new DynamicRealm(configuration);
        try {
            realm.beginTransaction();
            realmMigration.migrate(realm, store.version, configuration.schemaVersion);
            store.version = configuration.schemaVersion;
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Memory holds no free space to reclaim, so compacting always succeeds.
     */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a new object made with the class's no-argument constructor.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfInTransaction();
        E object = RealmStore.newInstance(clazz);
        store.add(clazz, object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfInTransaction();
        Field primaryKey = RealmStore.primaryKey(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        }
        if (store.find(clazz, primaryKey, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(primaryKey, object, primaryKeyValue);
        store.add(clazz, object);
        return object;
    }

    /**
     * Copies the object's fields into the stored object with the same primary key, or into a new
     * stored object, and returns the stored one; the argument itself stays unmanaged. Objects in
     * RealmList fields are stored the same way.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (store.contains(object)) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = RealmStore.primaryKey(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        E stored = (E) store.find(clazz, primaryKey, RealmStore.get(primaryKey, object));
        boolean isNew = stored == null;
        if (isNew) {
            stored = RealmStore.newInstance(clazz);
        }
        for (Field field : RealmStore.fields(clazz)) {
            Object value = RealmStore.get(field, object);
            if (field.getType() == RealmList.class) {
                RealmList<RealmModel> list = new RealmList<>();
                if (value != null) {
                    for (RealmModel element : (List<RealmModel>) value) {
                        list.add(copyToRealmOrUpdate(element));
                    }
                }
                value = list;
            }
            RealmStore.set(field, stored, value);
        }
        if (isNew) {
            store.add(clazz, stored);
        }
        return stored;
    }

    /**
     * Only the generated proxy asks for tables, and nothing creates proxies: the in-memory store
     * keeps objects, not tables.
     */
    Table getTable(Class<? extends RealmModel> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm keeps objects, not tables: " + clazz.getSimpleName());
    }
}
