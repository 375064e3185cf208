package com.jalveza.android.models;

import java.io.Serializable;
import java.util.List;

/**
 * Which apps' notifications reach the watch and how they show (pref_notification_display).
 */
public class NotificationSettingsItem implements Serializable {

    private List<String> apps;
    private Integer display;

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public Integer getDisplay() {
        return display;
    }

    public void setDisplay(Integer display) {
        this.display = display;
    }
}
