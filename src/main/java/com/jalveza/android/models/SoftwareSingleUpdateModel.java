/*
 * Presents a SoftwareUpdateData through flat getters and setters, each forwarding to the data
 * object built in the constructor; message is held but has no accessor in this class.
 */
package com.jalveza.android.models;

import com.jalveza.android.events.CloudMessageModel;

public class SoftwareSingleUpdateModel {


    private CloudMessageModel message;
    private SoftwareUpdateData data;

    /**
     * Allocating data here lets every accessor below forward without a null check, and this class
     * has no way to replace it afterwards.
     */
    public SoftwareSingleUpdateModel() {
        data = new SoftwareUpdateData();
    }

    public Long getId() {
        return data.getId();
    }

    public String getSummary() {
        return data.getSummary();
    }

    public String getType() {
        return data.getType();
    }

    public String getVersion() {
        return data.getVersion();
    }

    public String getContentBase64() {
        return data.getContentBase64();
    }

    public void setId(Long id) {
        data.setId(id);
    }

    public void setSummary(String summary) {
        data.setSummary(summary);
    }

    public void setType(String type) {
        data.setType(type);
    }

    public void setVersion(String version) {
        data.setVersion(version);
    }

    public void setContentBase64(String contentBase64) {
        data.setContentBase64(contentBase64);
    }
}
