package com.jalveza.android.ui.chart.model;

/**
 * Id of a sleep entry: its start in milliseconds.
 */
public class CloudSleepId {

    private long startTs;

    public long getStartTs() {
        return startTs;
    }
}
