package com.jalveza.android.models;

import java.io.Serializable;

/**
 * One firmware image: its id, type ("kernel" or "bootloader"), version, summary and, when asked
 * for in full, its content in Base64.
 */
public class SoftwareUpdateData implements Serializable {

    private Long id;
    private String type;
    private String version;
    private String summary;
    private String contentBase64;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContentBase64() {
        return contentBase64;
    }

    public void setContentBase64(String contentBase64) {
        this.contentBase64 = contentBase64;
    }
}
