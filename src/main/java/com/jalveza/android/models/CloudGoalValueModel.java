/*
 * An immutable goal and its current progress, set once by the constructor. Nothing checks that
 * current stays within goal.
 */
package com.jalveza.android.models;

/**
 * Goal and current progress as whole numbers.
 */
public class CloudGoalValueModel {
    private int goal;
    private int current;

    public CloudGoalValueModel(int goal, int current) {
        this.goal = goal;
        this.current = current;
    }

    public int getGoal() {
        return goal;
    }

    public int getCurrent() {
        return current;
    }
}
