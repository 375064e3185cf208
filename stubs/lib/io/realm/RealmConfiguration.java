// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Describes one Realm. Each configuration owns its own in-memory store, made when the first
 * instance is opened with it; every instance opened with it, on any thread, shares that store.
 */
public class RealmConfiguration {

    private final String path;
    final long schemaVersion;
    final RealmMigration migration;
    private RealmStore store;

    private RealmConfiguration(Builder builder) {
        this.path = builder.path;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        return path;
    }

    /**
     * A new store starts at this configuration's schema version, as a newly created file would.
     */
    synchronized RealmStore openStore() {
        if (store == null) {
            store = new RealmStore(schemaVersion);
        }
        return store;
    }

    /**
     * The store, or null while no instance has been opened (the file does not exist yet).
     */
    synchronized RealmStore existingStore() {
        return store;
    }

    public static class Builder {

        private final String path;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(Context context) {
            this.path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
