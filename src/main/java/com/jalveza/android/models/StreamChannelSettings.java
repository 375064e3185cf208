/*
 * Groups a channel's placements, its uniqueLabel and a map of user Setting objects keyed by
 * string; every setter stores the given reference and every getter returns it, so nothing is
 * copied and unset fields are null.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.Setting;

import java.util.List;
import java.util.Map;

public class StreamChannelSettings {

    private List<StreamPlacementModel> subscriptions;

    /**
     * UpdateDefaultsModel.toString prints this label for each stream channel.
     */
    private String uniqueLabel;

    private Map<String, Setting> userSettings;

    public StreamChannelSettings() {
    }

    public void setSubscriptions(List<StreamPlacementModel> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<StreamPlacementModel> getSubscriptions() {
        return subscriptions;
    }

    public String getUniqueLabel() {
        return uniqueLabel;
    }

    public void setUniqueLabel(String uniqueLabel) {
        this.uniqueLabel = uniqueLabel;
    }

    public Map<String, Setting> getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(Map<String, Setting> userSettings) {
        this.userSettings = userSettings;
    }
}
