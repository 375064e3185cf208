/*
 * Data part of a cloud response: the sleep list, which ChartInteractorImpl stores and passes to
 * the chart loader, and the activity section with day points and summaries.
 */
package com.jalveza.android.ui.chart.model;

import java.util.List;

public class CloudActivityData {

    private List<CloudSleep> sleep;
    private CloudActivity activity;

    public CloudActivityData(List<CloudSleep> sleep, CloudActivity activity) {
        this.sleep = sleep;
        this.activity = activity;
    }

    public List<CloudSleep> getSleep() {
        return sleep;
    }

    public void setSleep(List<CloudSleep> sleep) {
        this.sleep = sleep;
    }

    public CloudActivity getActivity() {
        return activity;
    }

    public void setActivity(CloudActivity activity) {
        this.activity = activity;
    }
}
