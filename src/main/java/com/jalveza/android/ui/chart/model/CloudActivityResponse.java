package com.jalveza.android.ui.chart.model;

/**
 * Activity history answer: {message, data:{sleep, activity}}.
 */
public class CloudActivityResponse {

    private String message;
    private CloudActivityData data;

    public CloudActivityData getData() {
        return data;
    }
}
