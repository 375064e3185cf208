/*
 * Sleep record with an id and an end timestamp; ChartInteractorImpl saves lists of these through
 * DatabaseManager and passes them to the chart loader.
 */
package com.jalveza.android.ui.chart.model;

public class CloudSleep {

    private CloudSleepId id;
    private long endTs;

    public CloudSleep(CloudSleepId id, long endTs) {
        this.id = id;
        this.endTs = endTs;
    }

    public CloudSleepId getId() {
        return id;
    }

    public void setId(CloudSleepId id) {
        this.id = id;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }
}
