/*
 * Carries one setting name and its value together with the full user settings map, extending
 * BaseCloudRequestModel.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.Setting;

import java.util.Map;

public class StreamOptionsRequest extends BaseCloudRequestModel {

    public String settingName;

    public String value;

    public Map<String,Setting> userSettings;

    /**
     * Stores the map reference without copying it.
     */
    public StreamOptionsRequest(String settingName, String value, Map<String,Setting> userSettings) {
        this.settingName = settingName;
        this.value = value;
        this.userSettings = userSettings;
    }
}
