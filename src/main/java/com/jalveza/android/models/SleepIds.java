/*
 * Wraps a single start timestamp string.
 */
package com.jalveza.android.models;

public class SleepIds {

    private String startTs;

    /**
     * The constructor argument is stored as startTs despite its parameter name.
     */
    public SleepIds(String stepsTs) {
        this.startTs = stepsTs;
    }

    public String getStartTs() {
        return startTs;
    }

    public void setStartTs(String startTs) {
        this.startTs = startTs;
    }
}
