package com.jalveza.android.ui.chart.model;

/**
 * Id of an activity record from the cloud: its type and its timestamp.
 */
public class CloudActivityDayIdCloud {

    private String type;
    private long ts;

    public long getTs() {
        return ts;
    }
}
