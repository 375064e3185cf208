/*
 * Groups four goal values behind plain getters and setters: steps and calories as
 * CloudGoalValueModel, sleep and distance as CloudGoalValueFloatModel.
 */
package com.jalveza.android.models;

public class ShareValuesItem {

    private CloudGoalValueModel steps;
    private CloudGoalValueModel calories;
    private CloudGoalValueFloatModel sleep;
    private CloudGoalValueFloatModel distance;

    /**
     * Arguments run steps, calories, distance, sleep, which is not field order: new
     * ShareValuesItem(a, b, c, d) gives getDistance() == c and getSleep() == d. Swapping the last
     * two still compiles, since both have the same type.
     */
    public ShareValuesItem(CloudGoalValueModel steps, CloudGoalValueModel calories, CloudGoalValueFloatModel distance, CloudGoalValueFloatModel sleep) {
        this.steps = steps;
        this.calories = calories;
        this.sleep = sleep;
        this.distance = distance;
    }

    public CloudGoalValueModel getSteps() {
        return steps;
    }

    public void setSteps(CloudGoalValueModel steps) {
        this.steps = steps;
    }

    public CloudGoalValueModel getCalories() {
        return calories;
    }

    public void setCalories(CloudGoalValueModel calories) {
        this.calories = calories;
    }

    public CloudGoalValueFloatModel getSleep() {
        return sleep;
    }

    public void setSleep(CloudGoalValueFloatModel sleep) {
        this.sleep = sleep;
    }

    public CloudGoalValueFloatModel getDistance() {
        return distance;
    }

    public void setDistance(CloudGoalValueFloatModel distance) {
        this.distance = distance;
    }
}
