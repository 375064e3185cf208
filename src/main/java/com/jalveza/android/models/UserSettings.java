/*
 * Serializable set of eight boolean notification and alert preferences with plain getters and
 * setters. Each field starts from a field initializer, so a new instance already holds defaults
 * before any setter runs.
 */
package com.jalveza.android.models;

import java.io.Serializable;

public class UserSettings implements Serializable {

    /**
     * Defaults on a new instance: both icon flags, both goal alerts, the activity reminder and the
     * newsletter start true; both notification flags start false.
     */
    private boolean linkLostIcon = true;
    /**
     * A fresh instance shows the link-lost icon but sends no link-lost notification until this is
     * set to true.
     */
    private boolean linkLostNotification = false;
    private boolean lowBatteryIcon = true;
    /**
     * Same pattern as the link-lost pair: icon on and notification off by default.
     */
    private boolean lowBatteryNotification = false;
    private boolean goalAchievementAlert = true;
    private boolean goalAlmostAlert = true;
    private boolean activityReminder = true;
    /**
     * Java deserialization of an instance restores the stored value here, not this initializer,
     * because the initializers run only through the constructor.
     */
    private boolean activityNewsletter = true;

    public boolean isLinkLostIcon() {
        return linkLostIcon;
    }

    public void setLinkLostIcon(boolean linkLostIcon) {
        this.linkLostIcon = linkLostIcon;
    }

    public boolean isLinkLostNotification() {
        return linkLostNotification;
    }

    public void setLinkLostNotification(boolean linkLostNotification) {
        this.linkLostNotification = linkLostNotification;
    }

    public boolean isLowBatteryIcon() {
        return lowBatteryIcon;
    }

    public void setLowBatteryIcon(boolean lowBatteryIcon) {
        this.lowBatteryIcon = lowBatteryIcon;
    }

    public boolean isLowBatteryNotification() {
        return lowBatteryNotification;
    }

    public void setLowBatteryNotification(boolean lowBatteryNotification) {
        this.lowBatteryNotification = lowBatteryNotification;
    }

    public boolean isGoalAchievementAlert() {
        return goalAchievementAlert;
    }

    public void setGoalAchievementAlert(boolean goalAchievementAlert) {
        this.goalAchievementAlert = goalAchievementAlert;
    }

    public boolean isGoalAlmostAlert() {
        return goalAlmostAlert;
    }

    public void setGoalAlmostAlert(boolean goalAlmostAlert) {
        this.goalAlmostAlert = goalAlmostAlert;
    }

    public boolean isActivityReminder() {
        return activityReminder;
    }

    public void setActivityReminder(boolean activityReminder) {
        this.activityReminder = activityReminder;
    }

    public boolean isActivityNewsletter() {
        return activityNewsletter;
    }

    /**
     * Setters apply no checks, so any combination of flags is accepted, for example every icon
     * flag false while every notification flag stays true.
     */
    public void setActivityNewsletter(boolean activityNewsletter) {
        this.activityNewsletter = activityNewsletter;
    }
}
