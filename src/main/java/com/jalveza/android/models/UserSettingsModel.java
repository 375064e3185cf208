/*
 * Serializable bundle of profile data, time and unit preferences, daily goals and watch options,
 * plus nested notification, alarm, backlight and general settings objects. Every field uses a
 * boxed or reference type, so null can mean "not set", unlike 0 or false. Accessors store and
 * return references as given, without copying or validating them.
 */
package com.jalveza.android.models;

import java.io.Serializable;
import java.util.List;

public class UserSettingsModel implements Serializable{

    /**
     * All fields here start null; nothing in this class fills defaults.
     */
    private String gender;
    private Long birthday;
    private Integer weight;
    private Integer height;
    private Integer activityLevel;
    /**
     * The accessors for this field are named getTimeFormat and setTimeFormat, but Java
     * serialization records it under the field name tFormat.
     */
    private String tFormat;
    private String unitSystem;

    private Integer caloriesGoal;
    /**
     * Float rather than Integer, so a distance goal can hold a fractional value, for example 7.5.
     */
    private Float distanceGoal;
    private Integer stepsGoal;
    private Integer sleepGoal;

    /**
     * Standard Java serialization of this object throws NotSerializableException if a non-null
     * value here, in backLightSettings or in an alarm entry is of a type that does not implement
     * Serializable.
     */
    private NotificationSettingsItem notifiedApps;

    /**
     * getAlarmSettings returns this same list, so changes a caller makes through it change this
     * object.
     */
    private List<AlarmCloudDetailsModel> alarmSettings;

    /**
     * Unboxing getSecondsHand into a primitive boolean throws NullPointerException when this is
     * still null.
     */
    private Boolean secondsHand;

    private BackLightItem backLightSettings;

    /**
     * This stays null until setSettings runs; the defaults in UserSettings apply only once an
     * instance of it is created and assigned here.
     */
    private UserSettings settings;

    public String getTimeFormat() {
        return tFormat;
    }

    public void setTimeFormat(String tFormat) {
        this.tFormat = tFormat;
    }

    public String getUnitSystem() {
        return unitSystem;
    }

    public void setUnitSystem(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(Integer activityLevel) {
        this.activityLevel = activityLevel;
    }

    public Integer getCaloriesGoal() {
        return caloriesGoal;
    }

    public void setCaloriesGoal(Integer caloriesGoal) {
        this.caloriesGoal = caloriesGoal;
    }

    public Float getDistanceGoal() {
        return distanceGoal;
    }

    public void setDistanceGoal(Float distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public Integer getStepsGoal() {
        return stepsGoal;
    }

    public void setStepsGoal(Integer stepsGoal) {
        this.stepsGoal = stepsGoal;
    }

    public Integer getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(Integer sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public List<AlarmCloudDetailsModel> getAlarmSettings() {
        return alarmSettings;
    }

    public void setAlarmSettings(List<AlarmCloudDetailsModel> alarmSettings) {
        this.alarmSettings = alarmSettings;
    }

    /**
     * Returns the boxed value, which may be null when the option was never set.
     */
    public Boolean getSecondsHand() {
        return secondsHand;
    }

    public BackLightItem getBackLightSettings() {
        return backLightSettings;
    }

    public void setBackLightSettings(BackLightItem backLightSettings) {
        this.backLightSettings = backLightSettings;
    }

    public void setSecondsHand(Boolean secondsHand) {
        this.secondsHand = secondsHand;
    }

    public NotificationSettingsItem getNotifiedApps() {
        return notifiedApps;
    }

    public void setNotifiedApps(NotificationSettingsItem notifiedApps) {
        this.notifiedApps = notifiedApps;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public void setSettings(UserSettings settings) {
        this.settings = settings;
    }
}
