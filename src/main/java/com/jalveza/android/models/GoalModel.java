/*
 * Holds one goal as an int value and a goal type.
 */
package com.jalveza.android.models;

import com.jalveza.android.utils.Constants;

public class GoalModel {

    private Constants.GoalType mType;

    /**
     * The class never assigns this itself; a goal from the no-argument constructor has value 0 and
     * a null type.
     */
    public final static int UNDEFINED = -1;

    private int mValue;

    public GoalModel() {}

    public GoalModel(int value, Constants.GoalType type)
    {
        this.mValue = value;
        this.mType = type;
    }

    public Constants.GoalType getType() {
        return mType;
    }

    public void setType(Constants.GoalType mType) {
        this.mType = mType;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }
}
