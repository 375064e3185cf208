/*
 * Upgrades the Realm schema one version step at a time. Each block handles a single version and
 * then increments oldVersion, so a database at version 0 runs all four steps in order, and one at
 * version 2 runs only the last two. The steps create CloudActivityDay, StringObject, LongObject
 * and ActivityAlert in turn. ActivityAlert links to the classes created by the two steps before
 * it, and newVersion is never read.
 */
package com.jalveza.android.models;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseMigration implements RealmMigration {
    private static final Logger log = LoggerFactory.getLogger(DatabaseMigration.class);

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // 0 -> 1
        if (oldVersion == 0) {
            try {
                schema.create("CloudActivityDay")
                        .addField("timestamp", long.class)
                        .addField("effTime", int.class)
                        .addField("avgAmpl", int.class)
                        .addField("avgPeriod", int.class)
                        .addField("cal", int.class)
                        .addField("dist", int.class)
                        .addField("timezone", int.class)
                        .addField("val", int.class)
                        .addField("offset", int.class)
                        .addField("activityType", String.class)
                        .addField("dirtySteps", boolean.class)
                        .addField("dirtyCalories", boolean.class)
                        .addField("dirtyDistance", boolean.class)
                        .addField("dirtyCloud", boolean.class)
                        .addPrimaryKey("timestamp")
                        .addIndex("timestamp");
            } catch (Exception e) {
                // A failure is only logged. The version still advances, so later steps run even if
                // this class was not created.
                log.error("Error while performing migration. " + e.getMessage());
            }

            ++oldVersion;
        }

        // 1 -> 2
        if (oldVersion == 1) {
            try {
                schema.create("StringObject")
                        .addField("string", String.class)
                        .addPrimaryKey("string");
            } catch (Exception e) {
                log.error("Error while performing migration. " + e.getMessage());
            }

            ++oldVersion;
        }

        // 2 -> 3
        if (oldVersion == 2) {
            try {
                schema.create("LongObject")
                        .addField("longValue", Long.class)
                        .addPrimaryKey("longValue");
            } catch (Exception e) {
                log.error("Error while performing migration. " + e.getMessage());
            }

            ++oldVersion;
        }

        // 3 -> 4
        if (oldVersion == 3) {
            try {
                // The two list fields link to StringObject and LongObject, so this step relies on
                // the 1 -> 2 and 2 -> 3 steps having created them.
                schema.create("ActivityAlert")
                        .addRealmListField("stringValues", schema.get("StringObject"))
                        .addRealmListField("longValues", schema.get("LongObject"))
                        .addField("message", String.class)
                        .addField("timestamp", long.class)
                        .addPrimaryKey("timestamp")
                        .addField("uuid", String.class)
                        .addField("type", int.class)
                        .addField("activityType", String.class);
            } catch (Exception e) {
                log.error("Error while performing migration. " + e.getMessage());
            }

            // This leaves oldVersion at 4. A further step would be added below as another if block
            // checking 4.
            ++oldVersion;
        }

    }
}
