/*
 * Holds a goal value and a current value as mutable floats. Nothing keeps current at or below
 * goal.
 */
package com.jalveza.android.models;

public class CloudGoalValueFloatModel {
    private float goal;
    private float current;

    public CloudGoalValueFloatModel(float goal, float current) {
        this.goal = goal;
        this.current = current;
    }

    public float getGoal() {
        return goal;
    }

    public void setGoal(float mGoal) {
        this.goal = mGoal;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float mCurrent) {
        this.current = mCurrent;
    }
}
