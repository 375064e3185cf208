/*
 * An alert fixed at construction: there are no setters, and each getter returns the stored value.
 * The constructor accepts any value, including null for flags or callbacks, without checking it.
 */
package com.jalveza.android.models;

import java.util.List;

/**
 * An alert shown on the watch; also the cloud's "appPopup". The flags must be set, because packing
 * the alert reads them.
 */
public class AlertMessage {

    private int appId;
    private String title;
    private String content;
    private String label;
    private int displayTime;
    private AlertWatchFlags flags;
    private List<AlertCallbacks> callbacks;

    public AlertMessage(int appId, String title, String content, String label, int displayTime, AlertWatchFlags flags, List<AlertCallbacks> callbacks) {
        this.appId = appId;
        this.title = title;
        this.content = content;
        this.label = label;
        this.displayTime = displayTime;
        this.flags = flags;
        // The caller's list is kept rather than copied, so later changes to that list show through
        // getCallbacks().
        this.callbacks = callbacks;
    }

    public int getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public AlertWatchFlags getFlags() {
        return flags;
    }

    public List<AlertCallbacks> getCallbacks() {
        return callbacks;
    }
}
