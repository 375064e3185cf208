/*
 * Wraps two stores behind one stateless singleton. Realm holds alarms, activity alerts and
 * activity records, each record carrying a cloud flag and three Google Fit dirty flags; a content
 * provider holds sleep rows. Most methods use a Realm the caller passes in and leave it open,
 * while insertActivityData, updateCloudDirty, setGoogleFitDirtyFlagToFalse and
 * updateDirtyFieldForActivityInDb open and close the default Realm themselves. Activity records go
 * in through the insert methods and come out through the dirty-flag queries. Callers then clear
 * those flags by record timestamp.
 */
package com.jalveza.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalveza.android.models.ActivityValueModel;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.ui.chart.model.CloudSleep;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.utils.Constants;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManager {

    private static final Logger log = LoggerFactory.getLogger(DatabaseManager.class);

    /**
     * Created lazily by getInstance and never reset; the object holds no data, so every call works
     * only on the Realm, Context or lists it is given.
     */
    private static DatabaseManager instance = null;


    private DatabaseManager() {
    }

    /**
     * Being synchronized, concurrent first calls cannot create two instances.
     */
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }

        return instance;
    }


    /*
        *
        *
        * Alarm specific methods
        *
        *
     */
    public void deleteAlarm(Realm realm, long id) {
        // Matches every Alarm with this id and deletes them all in one write transaction.
        RealmResults<Alarm> results = realm.where(Alarm.class).equalTo("id", id).findAll();
        if (results != null) {
            realm.beginTransaction();
            // A false return is only logged; the transaction is still committed.
            boolean ret = results.deleteAllFromRealm();
            if (!ret) {
                log.error("Delete all alarms failed.");
            }
            realm.commitTransaction();
        }
    }

    public void deleteAllAlarms(Realm realm) {
        // Deletes every Alarm row, with no filter, in a single transaction.
        RealmResults<Alarm> results = realm.where(Alarm.class).findAll();

        realm.beginTransaction();
        boolean ret = results.deleteAllFromRealm();
        if (!ret) {
            log.error("Error while removing alarms!");
        }
        realm.commitTransaction();
    }

    public List<Alarm> getAllAlarms(Realm realm) {
        // The returned list is the live RealmResults, usable only while the caller's Realm stays
        // open.
        RealmResults<Alarm> alarms = realm.where(Alarm.class).findAll();

        return alarms;
    }

    private long getAlarmNextKey(Realm realm) {
        // The next key is the largest stored id plus one, or 1 when there are no alarms; with ids
        // 3 and 7 stored, the next key is 8.
        Number idInRealm = realm.where(Alarm.class).max("id");
        long id = idInRealm != null ? idInRealm.longValue() + 1 : 1;

        return id;
    }

    /*
        *
        *
        * Activity Alert specific methods
        *
        *
     */
    public void createActivityAlert(Realm realm, ActivityAlert activityAlert) {

        realm.beginTransaction();
        try {
            // Inserts the alert, or overwrites the stored object that has the same primary key.
            realm.copyToRealmOrUpdate(activityAlert);
            log.debug("Create activity alert: " + activityAlert.getUuid() + " - " + activityAlert.getActivityType());
            realm.commitTransaction();
        } catch (Exception e) {
            log.error("Realm - " +e.getMessage());
            // On any failure the open transaction is cancelled, so the Realm is not left mid-write
            // for later callers.
            realm.cancelTransaction();
        }
    }

    public RealmResults<ActivityAlert> getAllActivityAlerts(Realm realm) {
        // Newest alerts come first, ordered by timestamp.
        RealmResults<ActivityAlert> result = realm.where(ActivityAlert.class).findAllSorted("timestamp", Sort.DESCENDING);
        return result;
    }

    public void createAlarm(Realm realm, String name, int hour, int min, byte enabledStatus) {

        // create alarm
        long id = getAlarmNextKey(realm);
        realm.beginTransaction();
        // The new object exists only inside the transaction, and all fields, id included, are set
        // before the commit.
        Alarm alarmToAdd = realm.createObject(Alarm.class);

        alarmToAdd.setIsEnabled(enabledStatus);
        alarmToAdd.setNumberOfHours(hour);
        alarmToAdd.setNumberOfMinutes(min);
        alarmToAdd.setName(name);
        alarmToAdd.setId(id);

        log.debug("ALARMS - saving alarm: ALARM_ID = " + alarmToAdd.getId() +
                " | ALARM_NAME = " + alarmToAdd.getName() + " | ALARM_TIME = " +
                alarmToAdd.getNumberOfHours() + ":" + alarmToAdd.getNumberOfMinutes() +
                " | ALARM_ENABLED = " + alarmToAdd.getIsEnabled());
        realm.commitTransaction();
    }

    public void updateAlarm(Realm realm, String name, int hour, int min, byte enabledStatus, long id) {


        log.debug("ALARMS - Updating alarm name = " + name + " hour = " + hour + ":" + min + " status = " + enabledStatus);

        //update alarm
        Alarm alarmToEdit = realm.where(Alarm.class).equalTo("id", id).findFirst();
        // An unknown id does nothing: no transaction is opened and nothing is logged beyond the
        // message above; the stored id is never changed.
        if (alarmToEdit != null) {
            realm.beginTransaction();

            alarmToEdit.setName(name);
            alarmToEdit.setNumberOfHours(hour);
            alarmToEdit.setNumberOfMinutes(min);

            alarmToEdit.setIsEnabled(enabledStatus);
            realm.commitTransaction();
        }
    }

    public void updateAlarmStatus(Realm realm, long id, byte enabledValue) {
        log.debug("ALARMS - Updating alarm id = " + id + " status = " + enabledValue);

        Alarm alarmToEdit = realm.where(Alarm.class).equalTo("id", id).findFirst();
        // A missing alarm returns before any transaction is begun.
        if (alarmToEdit == null) {
            return;
        }

        realm.beginTransaction();
        alarmToEdit.setIsEnabled(enabledValue);
        realm.commitTransaction();
    }

    public Alarm getAlarmWithId(Realm realm, long id) {
        // Yields null when no alarm has this id.
        Alarm alarm = realm.where(Alarm.class).equalTo("id", id)
                .findFirst();
        return alarm;
    }

    /*
         *
         *
         * Activity specific methods
         *
         *
         */
    public void insertActivityDataList(Realm realm, List<CloudActivityDay> data) {
        // A null list is ignored; otherwise every element is written in one transaction.
        if (data != null) {
            log.debug("Activity - Insert activity data " + data.size() + " elements");

            realm.beginTransaction();

            for (int i = 0; i < data.size(); i++) {

                CloudActivityDay dataItem = data.get(i);
                // Divides the caller's own object's timestamp by 1000 before copying, so
                // 1700000000000 is stored as 1700000000 and the passed list keeps the divided
                // value.
                dataItem.setTimestamp(dataItem.getTimestamp()/1000);
                // Upserts by primary key, so a record already stored under the same key is
                // replaced rather than duplicated.
                CloudActivityDay activityDay = realm.copyToRealmOrUpdate(data.get(i));
                log.debug("Activity - Insert after: " + activityDay.getTimestamp());
            }

            realm.commitTransaction();
        }
    }

    public void insertActivityData(CloudActivityDay activityDay) {
        // Opens its own default Realm, which is closed at the end even when the argument is null.
        Realm realm = Realm.getDefaultInstance();
        if (activityDay != null) {
            log.debug("Activity - Insert activity data " +activityDay.getTimestamp());
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(activityDay);
            realm.commitTransaction();
        }

        realm.close();
    }

    public long getActivitySyncLastTimestamp(Realm realm) {

        // Stays -1 when no activity record exists.
        long timestamp = -1;

        // Sorting descending puts the largest timestamp at index 0.
        RealmResults<CloudActivityDay> result = realm.where(CloudActivityDay.class).findAllSorted("timestamp", Sort.DESCENDING);

        if (result != null && result.size() > 0) {
            CloudActivityDay lastReceivedActivity = result.get(0);
            if (lastReceivedActivity != null) {
                timestamp = lastReceivedActivity.getTimestamp();
            }

        }

        return timestamp;
    }

    public List<CloudActivityDay> getAllActivityForCloudSync(Realm realm) {
        // Selects only records whose dirtyCloud flag is set.
        RealmResults<CloudActivityDay> result = realm.where(CloudActivityDay.class).equalTo("dirtyCloud", true).findAll();
        return result;
    }

    public void updateCloudDirty(List<Long> timestampsToClear) {
        Realm realm = Realm.getDefaultInstance();
        // All flags are cleared in one transaction, each record found by an exact match on its
        // timestamp.
        realm.beginTransaction();
        for (Long start : timestampsToClear) {
            CloudActivityDay activity = realm.where(CloudActivityDay.class)
                    .equalTo("timestamp", start)
                    .findFirst();

            activity.setDirtyCloud(false);

        }

        realm.commitTransaction();
        realm.close();
    }

    public List<CloudActivityDay> getActivity(Realm realm, long currentStart, long currentEnd) {
        // Both bounds are inclusive: with start 100 and end 200, records stamped 100 and 200 are
        // returned.
        RealmResults<CloudActivityDay> result = realm.where(CloudActivityDay.class).lessThanOrEqualTo("timestamp", currentEnd).greaterThanOrEqualTo("timestamp", currentStart).findAll();
        return result;
    }

    public List<CloudActivityDay> getActivity(Realm realm) {
        // Returns every activity record, unfiltered, as live results.
        RealmResults<CloudActivityDay> result = realm.where(CloudActivityDay.class).findAll();
        return result;
    }

    public void setGoogleFitDirtyFlagToFalse(Constants.GoogleFitData type) {

        Realm realm = Realm.getDefaultInstance();


        RealmResults<CloudActivityDay> result = null;

        // The dirty flag queried matches the type; result stays null only for a type none of the
        // three cases names.
        switch(type) {
            case STEPS:
                result = realm
                        .where(CloudActivityDay.class)
                        .equalTo("dirtySteps", true)
                        .findAll();

                break;
            case DISTANCE:
                result = realm
                        .where(CloudActivityDay.class)
                        .equalTo("dirtyDistance", true)
                        .findAll();

                break;
            case CALORIES:
                result = realm
                        .where(CloudActivityDay.class)
                        .equalTo("dirtyCalories", true)
                        .findAll();
                break;
        }

        if (result == null){
            log.debug("FITNESS_API: Didn't find any dirty fields at set google fit dirty flag to false.");
            realm.close();
            return;
        }

        realm.beginTransaction();
        // Walks from the end because clearing the very flag the query filters on can drop the
        // entry from the live results; a forward index could then skip entries.
        for (int i = result.size() - 1; i >= 0; i--) {
            CloudActivityDay activity = result.get(i);

            switch(type) {
                case STEPS:
                    activity.setDirtySteps(false);
                    break;
                case DISTANCE:
                    activity.setDirtyDistance(false);
                    break;
                case CALORIES:
                    activity.setDirtyCalories(false);
                    break;
            }
        }

        // Every flag change in the loop is applied together at this commit.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Builds one ActivityValueModel for each record whose dirty flag for the given type is set,
     * leaving the flags unchanged.
     */
    public List<ActivityValueModel> getEntriesForGoogleFit(Realm realm, Constants.GoogleFitData activityType) {
        RealmResults<CloudActivityDay> result;
        switch (activityType){
            case STEPS:
                result = realm.where(CloudActivityDay.class).equalTo("dirtySteps", true).findAll();
                break;
            case DISTANCE:
                result = realm.where(CloudActivityDay.class).equalTo("dirtyDistance", true).findAll();
                break;
            case CALORIES:
                result = realm.where(CloudActivityDay.class).equalTo("dirtyCalories", true).findAll();
                break;
            default:
                log.error("FITNESS_API: Unknown activity type. (get entries for google fit).");
                return new ArrayList<>();
        }

        List<ActivityValueModel> activities = new ArrayList<>();

        // No matching record yields an empty list, not null.
        if (result == null || result.size() <= 0)
            return activities;
        // The loop covers every matching entry in the result.
        for (int i = 0; i < result.size(); ++i) {
            CloudActivityDay entry = result.get(i);

            // Each entry covers a 900 second interval
            final long startTime = (long) entry.getTimestamp();
            // A record stamped 3600 gives the interval 3600 to 4500.
            final long endTime = (long) entry.getTimestamp() + 900L;

            ActivityValueModel activityValueModel = new ActivityValueModel();
            activityValueModel.setStartTime(startTime);
            activityValueModel.setEndTime(endTime);

            // The value copied follows the type: val for steps, dist for distance and cal for
            // calories.
            switch(activityType){
                case STEPS:
                    int val = entry.getVal();

                    activityValueModel.setActivityType(Constants.GoogleFitData.STEPS);
                    activityValueModel.setValue(val);

                    break;

                case DISTANCE:
                    int dist = entry.getDist();

                    activityValueModel.setActivityType(Constants.GoogleFitData.DISTANCE);
                    activityValueModel.setValue(dist);

                    break;
                case CALORIES:
                    int cal = entry.getCal();

                    activityValueModel.setActivityType(Constants.GoogleFitData.CALORIES);
                    activityValueModel.setValue(cal);

                    break;
                default:
                    realm.close();
                    log.error("FITNESS_API: Unknown activity type. (get entries for google fit).");
                    return new ArrayList<>();
            }
            activities.add(activityValueModel);
        }

        return activities;
    }

    public void updateDirtyFieldForActivityInDb(List<Long> startTimes, Constants.GoogleFitData type) {

        // Works like updateCloudDirty but clears the Google Fit flag chosen by type on each record
        // matched by timestamp.
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        for (Long start : startTimes) {
            CloudActivityDay activity = realm.where(CloudActivityDay.class)
                    .equalTo("timestamp", start)
                    .findFirst();
            switch (type) {
                case STEPS:
                    activity.setDirtySteps(false);
                    break;
                case DISTANCE:
                    activity.setDirtyDistance(false);
                    break;
                case CALORIES:
                    activity.setDirtyCalories(false);
                    break;
            }
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Reports whether the provider has a row whose column equals the integer value, built into the
     * selection as text, e.g. start_time=1700000000.
     */
    private static boolean previousEntryInDatabase(int columnValue, String column, Uri table, Context context) {
        boolean found;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(table, new String[]{column}, column + "=" + columnValue, null, null);
        // The cursor is closed on both branches, whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            found = true; // row found
            cursor.close();
        } else {
            found = false;  // row not found
            if (cursor != null) {
                cursor.close();
            }
        }

        return found;
    }

    public static long getStartTimeForGoogleFitChanges(Context context) {
        // Asks for activity rows with any of the three Google Fit dirty columns set to 1.
        Cursor cursor = context.getContentResolver().query(VectorContentProvider.CONTENT_URI_ACTIVITY,
                new String[]{"timestamp", "activity_google_fit_dirty_cal", "activity_google_fit_dirty_dist", "activity_google_fit_dirty"},
                "activity_google_fit_dirty = 1 or activity_google_fit_dirty_dist = 1 or activity_google_fit_dirty_cal = 1"
                ,
                null,
                null);

        // Stays 0 when no row matches or the query returns null.
        long timestamp = 0;

        if (cursor != null && cursor.moveToFirst()) {
            // Reads the timestamp of the first row the provider returns; no sort order is passed,
            // so the provider decides which row that is.
            timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        } else {
            log.error("FITNESS_API: Can't get first timestamp for syncing user info.");
            // No dirty field found.
        }

        if (cursor != null) {
            cursor.close();
        }

        return timestamp;
    }

    /*
    *
    *
    * Insert sleep list into db
    *
    *
     */
    public void insertSleepList(Context context, List<CloudSleep> sleep) {

        // A null list is skipped; each sleep entry is upserted into the provider by its start time
        // in seconds.
        if (sleep != null) {

            ContentResolver resolver = context.getContentResolver();

            for (int i = 0; i < sleep.size(); i++) {

                ContentValues valuesSleepData = new ContentValues();
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance uses the device's default time zone, so the hour test below
                // depends on it.
                calendar.setTime(new Date(sleep.get(i).getId().getStartTs()));
                if (calendar.get(Calendar.HOUR_OF_DAY) < 20) { // Sleep belongs to the previous evening's 20:00
                    // A start at 02:30 on the 10th files under 20:00 on the 9th, while a start at
                    // 21:15 on the 10th stays on the 10th.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                }
                // The hour, minute, second and millisecond are all reset.
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // If sleep duration is zero, do not save it to database.
                if ((sleep.get(i).getEndTs() / 1000 - sleep.get(i).getId().getStartTs() / 1000) <= 0) {
                    continue;
                }

                log.debug("SyncActivity: Sleep: " + calendar.getTimeInMillis()+" "+(sleep.get(i).getId().getStartTs() / 1000)+" "+
                        (sleep.get(i).getEndTs() / 1000));

                // Store information
                valuesSleepData.put("start_time", (sleep.get(i).getId().getStartTs()) / 1000);
                valuesSleepData.put("stop_time", (sleep.get(i).getEndTs()) / 1000);
                // The 20:00 day key is stored as int seconds.
                valuesSleepData.put("timestamp", (int) (calendar.getTimeInMillis() / 1000));
                valuesSleepData.put("dirty_field", 1);

                // check to see if an entry with this start time already exists in database
                if (previousEntryInDatabase((int) (sleep.get(i).getId().getStartTs() / 1000),
                        "start_time",
                        VectorContentProvider.CONTENT_URI_SLEEP, context)) {

                    resolver.update(VectorContentProvider.CONTENT_URI_SLEEP, valuesSleepData,
                            "start_time=" + (int) (sleep.get(i).getId().getStartTs() / 1000), null);
                } else {
                    resolver.insert(VectorContentProvider.CONTENT_URI_SLEEP, valuesSleepData);
                }
            }
        }
    }
}
