/*
 * Reads settings back: a name, a device type and a UserSettingsModel whose values are exposed
 * through flat getters. Most getters return null when preferences is absent. Nothing in this class
 * assigns any field or defines a constructor. The string constants repeat those in
 * LocalSettingsModel.
 */
package com.jalveza.android.models;

import java.util.List;

public class RemoteSettingsModel {

    public static final String TIME_FORMAT_12H = "h12";

    public static final String TIME_FORMAT_24H = "h24";

    public static final String GENDER_MALE = "M";

    public static final String GENDER_FEMALE = "F";

    public static final String UNIT_SYSTEM_METRIC = "M";

    public static final String UNIT_SYSTEM_IMPERIAL = "I";

    /**
     * No setter exists for name or deviceType in this class.
     */
    private String name;

    private String deviceType;

    private UserSettingsModel preferences;

    public String getName() {
        return name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * This getter and the ones through getBacklightSettings return null instead of throwing when
     * preferences is missing.
     */
    public String getTimeFormat(){
        return preferences == null ? null : preferences.getTimeFormat();
    }

    public String getUnitSystem(){
        return preferences == null ? null : preferences.getUnitSystem();
    }

    public String getGender(){
        return preferences == null ? null : preferences.getGender();
    }

    public Long getBirthday(){
        return preferences == null ? null : preferences.getBirthday();
    }

    public Integer getWeight(){
        return preferences == null ? null : preferences.getWeight();
    }

    public Integer getHeight(){
        return preferences == null ? null : preferences.getHeight();
    }

    public Integer getActivityLevel(){
        return preferences == null ? null : preferences.getActivityLevel();
    }

    public Integer getCaloriesGoal(){
        return preferences == null ? null : preferences.getCaloriesGoal();
    }

    public Float getDistanceGoal(){
        return preferences == null ? null : preferences.getDistanceGoal();
    }

    public Integer getStepsGoal(){
        return preferences == null ? null : preferences.getStepsGoal();
    }

    public Integer getSleepGoal(){
        return preferences == null ? null : preferences.getSleepGoal();
    }

    public List<AlarmCloudDetailsModel> getAlarmsSettings(){
        return preferences == null ? null : preferences.getAlarmSettings();
    }

    public BackLightItem getBacklightSettings(){
        return preferences == null ? null : preferences.getBackLightSettings();
    }

    /**
     * Unlike the getters above, this one and the two below read preferences without a null check,
     * so they require preferences to be set.
     */
    public boolean getSecondsHandActive(){
        return preferences.getSecondsHand();
    }

    public NotificationSettingsItem getNotifs(){
        return preferences.getNotifiedApps();
    }

    public UserSettings getUserSettings(){
        return preferences.getSettings();
    }
}
