/*
 * Copies the user's height, weight and unsynced step, distance and calorie entries into Google Fit
 * history. Each start runs triggerInteractionWithGoogleFit on the IntentService worker thread.
 * With no shared client it posts GoogleFitClientIsNullEvent. With a disconnected client it only
 * starts connecting and returns, leaving the data for a later start. With a connected client it
 * inserts one height point and one weight point spanning the window from the stored start time to
 * now, then each activity type, and then disconnects. sendActivityData reads dirty entries through
 * Realm, inserts them in batches of up to 1000 points with blocking calls and clears the dirty
 * flag only for batches that were accepted.
 */
package com.jalveza.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.events.GoogleFitClientIsNullEvent;
import com.jalveza.android.models.ActivityValueModel;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.SharedPreferencesHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FitnessClientService extends IntentService {

    private static final Logger log = LoggerFactory.getLogger(FitnessClientService.class);

    /**
     * A batch is sent once it holds this many points. For example, 2,500 positive entries go as
     * 1000, 1000 and then 500.
     */
    private static final int MAX_DATA_POINTS_PER_DATA_SET = 1000;

    public FitnessClientService() {
        super("FitnessClientService");
    }

    public FitnessClientService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's contents are ignored; every start does the same work.
        triggerInteractionWithGoogleFit();
    }

    private void triggerInteractionWithGoogleFit() {
        if (VectorApplication.sFitnessClient == null) {
            log.error("FITNESS_API: Need to sync activity to Fit, but the client is null.");
            VectorApplication.getEventBus().post(new GoogleFitClientIsNullEvent());
            return;
        }

        // connect does not block, so this run syncs nothing; the data waits for another start made
        // after the connection is up.
        if (!VectorApplication.sFitnessClient.isConnected()) {
            connectClient();
            return;
        }

        // Both bounds must be in seconds, because every data point below sets its interval with
        // TimeUnit.SECONDS; the end is milliseconds divided by 1000.
        long startTimestamp = DatabaseManager.getStartTimeForGoogleFitChanges(this);
        long endTimestamp = System.currentTimeMillis() / 1000L;

        log.debug("FITNESS_API: user info for start = " + startTimestamp  + " end = " + endTimestamp);
        sendUserInfo(startTimestamp, endTimestamp);
        sendActivityData(Constants.GoogleFitData.STEPS);
        sendActivityData(Constants.GoogleFitData.DISTANCE);
        sendActivityData(Constants.GoogleFitData.CALORIES);

        // After this, a later start finds the client disconnected and takes the connect branch,
        // unless something else has connected it by then.
        disconnectClient();
    }

    private void sendUserInfo(long startTimestamp, long endTimestamp) {
        // Divided by 100, so a stored 175 becomes 1.75, the metres that Fit's height field takes;
        // weight is passed with no conversion.
        float height = SharedPreferencesHelper.getActivityInfoHeight(this) / 100f;
        syncHeight(startTimestamp, endTimestamp, height);

        float weight = SharedPreferencesHelper.getActivityInfoWeight(this);
        syncWeight(startTimestamp, endTimestamp, weight);
    }

    private void syncHeight(long startTimestamp, long endTimestamp, float height) {

        // A zero or negative value, such as an unset preference, only logs and inserts nothing.
        if (height <= 0) {
            log.error("syncHeight: Sync height in Google fit failed.");
        } else {
            log.debug("FITNESS_API: Syncing height.");
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(getApplicationContext())
                    .setDataType(DataType.TYPE_HEIGHT)
                    .setStreamName("VECTOR - height")
                    .setType(DataSource.TYPE_RAW).build();

            if (dataSource == null) {
                log.error("FITNESS_API: Null data source (first).");
            } else {
                DataSet dataSet = DataSet.create(dataSource);
                // One point covers the whole sync window, from start to end.
                DataPoint dataPoint = dataSet.createDataPoint()
                        .setTimeInterval(startTimestamp, endTimestamp, TimeUnit.SECONDS);
                if (dataPoint == null) {
                    log.error("FITNESS_API: Null data point (height).");
                } else {
                    dataPoint.getValue(Field.FIELD_HEIGHT).setFloat(height);
                    dataSet.add(dataPoint);
                    // The insert result is ignored, so a rejected height is not retried here.
                    insertDataSetInGoogleFit(dataSet);
                }
            }
        }
    }

    private void syncWeight(long startTimestamp, long endTimestamp, float weight) {

        if (weight <= 0) {
            log.error("syncHeight: Sync weight in Google fit failed.");
        } else {
            log.debug("FITNESS_API: Syncing weight.");
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(getApplicationContext())
                    .setDataType(DataType.TYPE_WEIGHT)
                    .setStreamName("VECTOR - weight")
                    .setType(DataSource.TYPE_RAW).build();

            if (dataSource == null) {
                log.error("FITNESS_API: Null data source (weight).");
            } else {
                DataSet dataSet = DataSet.create(dataSource);
                DataPoint dataPoint = dataSet.createDataPoint()
                        .setTimeInterval(startTimestamp, endTimestamp, TimeUnit.SECONDS);
                if (dataPoint == null) {
                    log.error("FITNESS_API: Null data point (weight).");
                } else {
                    // Mirrors syncHeight but writes the weight field of a TYPE_WEIGHT source.
                    dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(weight);
                    dataSet.add(dataPoint);
                    insertDataSetInGoogleFit(dataSet);
                }
            }
        }
    }

    private void sendActivityData(Constants.GoogleFitData dataType) {
        log.debug("FITNESS_API: Triggered sendActivityData.");
        // The Realm instance must be closed on every exit; each branch below closes it before
        // leaving.
        Realm realm = Realm.getDefaultInstance();

        /*
            Get a list of activities which are not synced with Google Fit yet
         */
        List<ActivityValueModel> activities = DatabaseManager.getInstance().getEntriesForGoogleFit(realm, dataType);

        if (activities == null || activities.size() == 0) {
            log.info("FITNESS_API: Null/No activities for " + dataType.name());

            realm.close();
        } else {

            // A fresh data source is built here and again after every batch is flushed.
            DataSource dataSource = createCorrespondingDataSource(dataType);

            if (dataSource == null) {
                log.error("FITNESS_API: Null data source (first).");
                realm.close();
            } else {
                DataSet dataSet = DataSet.create(dataSource);
                List<Long> syncedActivityStartTimestamps = new ArrayList<>();

                for (int i = 0; i < activities.size(); i++) {
                    ActivityValueModel activityValue = activities.get(i);
                    /*
                        If the current data set is full, insert it into Google Fit
                        and clear the dirty field for its entries,
                        then create a new data set to be filled in
                     */
                    if (dataSet.getDataPoints().size() >= MAX_DATA_POINTS_PER_DATA_SET) {
                        log.debug("FITNESS_API: Over 1000 data points.");

                        // The insert blocks for up to one minute.
                        boolean isSuccess = insertDataSetInGoogleFit(dataSet);

                        // On failure, this batch's entries stay dirty for a later run, and the
                        // loop continues with a new batch.
                        if (isSuccess) {
                            clearDirtyStatusForActivityStartTimestamps(syncedActivityStartTimestamps, dataType);
                        }

                        dataSource = createCorrespondingDataSource(dataType);

                        if (dataSource == null) {
                            log.error("FITNESS_API: Null data source (after first).");
                            realm.close();
                            return;
                        }

                        dataSet = DataSet.create(dataSource);
                        // Reset so that each batch clears only its own entries.
                        syncedActivityStartTimestamps.clear();
                    }
                    // Recorded even when the value is zero or less, so such an entry is marked
                    // synced with its batch although it sends no point; a batch can therefore span
                    // more than 1000 entries.
                    syncedActivityStartTimestamps.add(activityValue.getStartTime());

                    if (activityValue.getValue() > 0) {

                        DataPoint dataPoint = dataSet
                                .createDataPoint()
                                .setTimeInterval(activityValue.getStartTime(), activityValue.getEndTime(), TimeUnit.SECONDS);

                        switch (dataType) {
                            case STEPS:
                                // Steps are sent as an integer count.
                                dataPoint.getValue(Field.FIELD_STEPS).setInt(activityValue.getValue());
                                break;
                            case DISTANCE:
                                // Divided by 100: a stored 12345 is sent as 123.45.
                                dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(activityValue.getValue() / 100f);
                                break;
                            case CALORIES:
                                // Divided by 100000: a stored 250000 is sent as 2.5.
                                dataPoint.getValue(Field.FIELD_CALORIES).setFloat(activityValue.getValue() / 100000f);
                                break;
                            default:
                                log.error("FITNESS_API: Send activity data with unknown type.");
                                break;
                        }

                        dataSet.add(dataPoint);
                    }
                }

                // Inserts the last, partly filled batch. If it holds no points the insert returns
                // false, and those entries, having nothing to send, are still marked synced.
                boolean isSuccess = insertDataSetInGoogleFit(dataSet);

                if (isSuccess || dataSet.isEmpty()) {
                    clearDirtyStatusForActivityStartTimestamps(syncedActivityStartTimestamps, dataType);
                }

                syncedActivityStartTimestamps.clear();
                realm.close();
            }
        }
    }

    /**
     * Each of the three known types gets its own delta or expended data type and stream name. Any
     * other type yields null, which sendActivityData treats as a reason to stop.
     */
    private DataSource createCorrespondingDataSource(Constants.GoogleFitData dataType) {

        DataSource dataSource = null;

        switch (dataType) {
            case STEPS:
                dataSource = new DataSource.Builder()
                        .setAppPackageName(getApplicationContext())
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setStreamName("VECTOR - step count")
                        .setType(DataSource.TYPE_RAW).build();
                break;
            case DISTANCE:
                dataSource = new DataSource.Builder()
                        .setAppPackageName(getApplicationContext())
                        .setDataType(DataType.TYPE_DISTANCE_DELTA)
                        .setStreamName("VECTOR - distance")
                        .setType(DataSource.TYPE_RAW).build();
                break;
            case CALORIES:
                dataSource = new DataSource.Builder()
                        .setAppPackageName(getApplicationContext())
                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                        .setStreamName("VECTOR - calories")
                        .setType(DataSource.TYPE_RAW).build();
                break;
            default:
                log.error("FITNESS_API: Create corresponding data source with unknown type.");
                break;
        }
        return dataSource;
    }

    /**
     * Entries are passed to the database only as start timestamps plus the data type.
     */
    private void clearDirtyStatusForActivityStartTimestamps(List<Long> syncedTimestamps, Constants.GoogleFitData type) {
        log.debug("FITNESS_API: Update dirty field in DB.");

        DatabaseManager.getInstance().updateDirtyFieldForActivityInDb(syncedTimestamps, type);
    }

    /**
     * Returns true only when a non-empty set is accepted.
     */
    private boolean insertDataSetInGoogleFit(DataSet dataSet) {
        boolean success = false;

        if (dataSet.isEmpty()) {
            log.info("FTNESS_API: No points in dataset.");
        } else {
            // The timed await keeps the worker thread blocked. A timeout returns a non-success
            // status, so it counts as a failed insert.
            Status insertStatus =
                    Fitness.HistoryApi.insertData(VectorApplication.sFitnessClient, dataSet).await(1, TimeUnit.MINUTES);

            if (!insertStatus.isSuccess()) {
                log.info("FITNESS_API: There was a problem inserting the dataset. Status = " + insertStatus.getStatusCode());
            } else {
                log.info("FITNESS_API: Dataset inserted successfully. Status = " + insertStatus.getStatusCode());
                success = true;
            }
        }
        return success;
    }

    private List<Long> getActivityValuesFromDataSet(DataSet dataSet) {
        List<Long> timestamps = new ArrayList<>();

        List<DataPoint> checkList = dataSet.getDataPoints();
        for (DataPoint dp : checkList) {
            timestamps.add(dp.getStartTime(TimeUnit.SECONDS));
        }

        return timestamps;
    }

    /**
     * Disconnects only when the client exists and is connected; otherwise it logs which of the two
     * conditions failed.
     */
    private void disconnectClient() {
        if (VectorApplication.sFitnessClient != null && VectorApplication.sFitnessClient.isConnected()) {
            log.info("FTNESS_API: Disconnecting from client");
            VectorApplication.sFitnessClient.disconnect();
        } else {
            log.error("FITNESS_API: Client null or already disconnected! " + ((VectorApplication.sFitnessClient == null) ? "null" : VectorApplication.sFitnessClient.isConnected()));
        }
    }

    /**
     * Only a client that exists and is disconnected is told to connect.
     */
    private void connectClient() {
        if (VectorApplication.sFitnessClient != null && !VectorApplication.sFitnessClient.isConnected()) {
            log.info("FITNESS_API: Connecting to client");
            VectorApplication.sFitnessClient.connect();
        } else {
            log.error("FITNESS_API: Client null or already connected!");
        }
    }
}
