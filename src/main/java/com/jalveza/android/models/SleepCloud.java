/*
 * Pairs a SleepIds value, which carries the start timestamp string, with an end timestamp string;
 * both are stored as given and may be null.
 */
package com.jalveza.android.models;

public class SleepCloud {

    private SleepIds id;
    private String endTs;

    public SleepCloud(SleepIds id, String endTs) {
        this.id = id;
        this.endTs = endTs;
    }

    public SleepIds getId() {
        return id;
    }

    public void setId(SleepIds id) {
        this.id = id;
    }

    public String getEndTs() {
        return endTs;
    }

    public void setEndTs(String endTs) {
        this.endTs = endTs;
    }
}
