/*
 * Builds a settings object for writing: each setter forwards to the UserSettingsModel that the
 * constructor creates, so setters can be called in any order without a null check. The string
 * constants give the codes used for time format, gender and unit system; gender and unit system
 * both use "M" with different meanings.
 */
package com.jalveza.android.models;

import java.util.List;

public class LocalSettingsModel {

    public static final String TIME_FORMAT_12H = "h12";

    public static final String TIME_FORMAT_24H = "h24";

    public static final String GENDER_MALE = "M";

    public static final String GENDER_FEMALE = "F";

    public static final String UNIT_SYSTEM_METRIC = "M";

    public static final String UNIT_SYSTEM_IMPERIAL = "I";

    /**
     * Write-only here: there is a setter but no getter.
     */
    private String name;

    private UserSettingsModel preferences;

    /**
     * Creating preferences up front is what lets every setter below dereference it directly.
     */
    public LocalSettingsModel() {
        preferences = new UserSettingsModel();
    }

    public UserSettingsModel getPreferences() {
        return preferences;
    }

    public void setName(String userName){
        this.name = userName;
    }

    public void setTimeFormat(String timeFormat){
        this.preferences.setTimeFormat(timeFormat);
    }

    public void setUnitSystem(String unitSystem){
        this.preferences.setUnitSystem(unitSystem);
    }

    public void setGender(String gender){
        this.preferences.setGender(gender);
    }

    public void setBirthday(Long birthday){
        this.preferences.setBirthday(birthday);
    }

    public void setWeight(Integer weight){
        this.preferences.setWeight(weight);
    }

    public void setHeight(Integer height){
        this.preferences.setHeight(height);
    }

    public void setActivityLevel(Integer activityLevel){
        this.preferences.setActivityLevel(activityLevel);
    }

    public void setCaloriesGoal(Integer caloriesGoal){
        this.preferences.setCaloriesGoal(caloriesGoal);
    }

    public void setDistanceGoal(Float distanceGoal){
        this.preferences.setDistanceGoal(distanceGoal);
    }

    public void setStepsGoal(Integer stepsGoal){
        this.preferences.setStepsGoal(stepsGoal);
    }

    public void setSleepGoal(Integer sleepGoal){
        this.preferences.setSleepGoal(sleepGoal);
    }

    public void setAlarmsSettings(List<AlarmCloudDetailsModel> alarmsSettings){
        preferences.setAlarmSettings(alarmsSettings);
    }

    /**
     * Starts from the stored backlight item, or from a new BackLightItem(1, 2) when none is
     * stored, changes only the intensity, and stores the item back; the store is needed for the
     * new-item case, or the change would be lost.
     */
    public void setIntensity(int intensity) {
        BackLightItem backLightItem = preferences.getBackLightSettings();
        if (backLightItem == null) {
            backLightItem = new BackLightItem(1, 2);
        }
        backLightItem.setIntensity(intensity);
        preferences.setBackLightSettings(backLightItem);
    }

    /**
     * Same pattern as setIntensity but for the timeout; calling both on a fresh model makes the
     * second reuse the item the first one stored.
     */
    public void setTimeout(int timeout) {
        BackLightItem backLightItem = preferences.getBackLightSettings();
        if (backLightItem == null) {
            backLightItem = new BackLightItem(1, 2);
        }
        backLightItem.setTimeout(timeout);
        preferences.setBackLightSettings(backLightItem);
    }

    public void setSecondsHand(boolean secondsHandActive){
        preferences.setSecondsHand(secondsHandActive);
    }

    public void setNotifList(NotificationSettingsItem notifList){
        preferences.setNotifiedApps(notifList);
    }

    public void setUserSettings(UserSettings userSettings){
        preferences.setSettings(userSettings);
    }
}
