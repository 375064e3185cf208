package com.jalveza.android.ui.chart.model;

/**
 * Totals for one day (week and month views) or one month (year view). ts is in milliseconds, or
 * in seconds for the year view; dist is in cm.
 */
public class CloudActivitySummary {

    private long ts;
    private long steps;
    private long dist;
    private long cal;

    public long getTs() {
        return ts;
    }

    public long getSteps() {
        return steps;
    }

    public long getDist() {
        return dist;
    }

    public long getCal() {
        return cal;
    }
}
