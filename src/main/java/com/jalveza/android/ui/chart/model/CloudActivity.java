/*
 * Activity part of a cloud response, holding per-day data points and summaries.
 * ChartInteractorImpl stores the day points for the TODAY interval and hands the summaries to the
 * chart loader for other intervals.
 */
package com.jalveza.android.ui.chart.model;

import java.util.List;

public class CloudActivity {

    private List<CloudActivityDayCloud> dataPointsForDays;
    private List<CloudActivitySummary> dataSummary;

    public CloudActivity(List<CloudActivityDayCloud> dataPointsForDays, List<CloudActivitySummary> dataSummary) {
        this.dataPointsForDays = dataPointsForDays;
        this.dataSummary = dataSummary;
    }

    public List<CloudActivityDayCloud> getDataPointsForDays() {
        return dataPointsForDays;
    }

    public void setDataPointsForDays(List<CloudActivityDayCloud> dataPointsForDays) {
        this.dataPointsForDays = dataPointsForDays;
    }

    public List<CloudActivitySummary> getDataSummary() {
        return dataSummary;
    }

    public void setDataSummary(List<CloudActivitySummary> dataSummary) {
        this.dataSummary = dataSummary;
    }
}
