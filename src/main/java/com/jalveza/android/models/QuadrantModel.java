/*
 * Holds an angle, a maximum and a current value, and two rotation counts, set through either
 * constructor or the setters.
 */
package com.jalveza.android.models;

public class QuadrantModel {

    private float angle;

    private float maxValue;

    private float curentValue;

    private int maxRotation;

    private int fullRotation;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Takes an int although the field is a float; the value widens, so 7 is stored as 7.0. Ints
     * above 16,777,216 can lose precision; for example 16,777,217 reads back as 16,777,216.0.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public float getCurentValue() {
        return curentValue;
    }

    public void setCurentValue(float curentValue) {
        this.curentValue = curentValue;
    }

    public int getMaxRotation() {
        return maxRotation;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public int getFullRotation() {
        return fullRotation;
    }

    public void setFullRotation(int fullRotation) {
        this.fullRotation = fullRotation;
    }

    /**
     * Differs from the next constructor only in taking maxValue as an int, which widens to float
     * the same way as in setMaxValue.
     */
    public QuadrantModel(float angle, int maxValue, float curentValue, int maxRotation, int fullRotation) {
        this.angle = angle;
        this.maxValue = maxValue;
        this.curentValue = curentValue;
        this.maxRotation = maxRotation;
        this.fullRotation = fullRotation;
    }

    public QuadrantModel(float angle, float maxValue, float curentValue, int maxRotation, int fullRotation) {
        this.angle = angle;
        this.maxValue = maxValue;
        this.curentValue = curentValue;
        this.maxRotation = maxRotation;
        this.fullRotation = fullRotation;
    }
}
