/*
 * Carries an UpdateData payload, a CloudMessageModel message and an errorDiscovered flag that
 * starts false; data and message stay null until their setters run.
 */
package com.jalveza.android.models;

import com.jalveza.android.events.CloudMessageModel;

import java.io.Serializable;

public class SoftwareUpdateModel implements Serializable {

    private CloudMessageModel message;
    private UpdateData data;

    private boolean errorDiscovered;

    public SoftwareUpdateModel() {

    }

    public UpdateData getData() {
        return data;
    }

    /**
     * Returns the same message stored by setMessage.
     */
    public CloudMessageModel getErrorMessage() {return message; }

    public boolean isErrorDiscovered() {
        return errorDiscovered;
    }

    public void setErrorDiscovered(boolean errorDiscovered) {
        this.errorDiscovered = errorDiscovered;
    }

    public void setData(UpdateData data) {
        this.data = data;
    }

    public void setMessage(CloudMessageModel message) {
        this.message = message;
    }
}
