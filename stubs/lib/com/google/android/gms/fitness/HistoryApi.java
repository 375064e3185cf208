// Stand-in for Google Fit's HistoryApi (not served here): the Fit store is a history kept in memory;
// inserting a data set adds its points and succeeds at once.
package com.google.android.gms.fitness;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class HistoryApi {

    private final List<DataSet> mHistory = new ArrayList<>();

    HistoryApi() {
    }

    public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        mHistory.add(dataSet);
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    /** The points of the given type held in the history, in the order they were inserted. */
    public synchronized List<DataPoint> readData(DataType dataType) {
        List<DataPoint> points = new ArrayList<>();
        for (DataSet dataSet : mHistory) {
            if (dataSet.getDataType() == dataType) {
                points.addAll(dataSet.getDataPoints());
            }
        }
        return points;
    }
}
