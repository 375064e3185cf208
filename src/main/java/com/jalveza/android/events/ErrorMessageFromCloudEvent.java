/*
 * Holds the error body as an untyped Object, which receivers must cast, plus a string naming the
 * update type.
 */
package com.jalveza.android.events;

/**
 * Event sent when a cloud request fails.
 */
public class ErrorMessageFromCloudEvent {
    private Object errorBody;
    private String updateType;

    public ErrorMessageFromCloudEvent(Object body, String updateType) {
        this.errorBody = body;
        this.updateType = updateType;
    }

    public Object getErrorBody() {
        return errorBody;
    }

    public String getUpdateType() {
        return updateType;
    }
}
