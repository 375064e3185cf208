/*
 * Cloud request that sends one setting's name and new value together with the full map of user
 * settings.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.Setting;

import java.util.Map;

public class AppOptionsRequest extends BaseCloudRequestModel {
    public String settingName;
    public String value;
    public VectorLocation location = null;
    public Map<String, Setting> userSettings;

    public AppOptionsRequest(String settingName, String value, Map<String, Setting> settingsMap) {
        this.settingName = settingName;
        this.value = value;
        this.userSettings = settingsMap;
    }

    /**
     * Returns this so the call can be chained after the constructor. location stays null until
     * this is called.
     */
    public AppOptionsRequest setLocation(VectorLocation location) {
        this.location = location;
        return this;
    }
}
