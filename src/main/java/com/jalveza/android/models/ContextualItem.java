package com.jalveza.android.models;

/**
 * One contextual setting as synced with the cloud: its key and its value as text.
 */
public class ContextualItem {

    private String key;
    private String value;

    public ContextualItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
