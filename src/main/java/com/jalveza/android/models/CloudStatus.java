package com.jalveza.android.models;

/**
 * Stored when the cloud could not be reached: the time of the failure in milliseconds.
 */
public class CloudStatus {

    private long timestamp;

    public CloudStatus(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
