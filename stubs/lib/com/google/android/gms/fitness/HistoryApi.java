// Stand-in for Google Fit's HistoryApi (not served here): there is no Fit store on the host, so
// inserting a data set succeeds at once.
package com.google.android.gms.fitness;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public class HistoryApi {

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }
}
