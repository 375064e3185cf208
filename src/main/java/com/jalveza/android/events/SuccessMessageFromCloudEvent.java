package com.jalveza.android.events;

/**
 * Carries the message of a successful cloud answer.
 */
public class SuccessMessageFromCloudEvent {

    private CloudMessageModel cloudMessageModel;

    public SuccessMessageFromCloudEvent(CloudMessageModel cloudMessageModel) {
        this.cloudMessageModel = cloudMessageModel;
    }

    public CloudMessageModel getCloudMessageModel() {
        return cloudMessageModel;
    }
}
