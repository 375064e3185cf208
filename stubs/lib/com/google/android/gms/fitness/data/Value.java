// Stand-in for Google Fit's Value (not served here): the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private Number mValue;

    Value() {
    }

    public void setFloat(float value) {
        mValue = value;
    }

    public void setInt(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue.intValue();
    }

    public float asFloat() {
        return mValue.floatValue();
    }
}
