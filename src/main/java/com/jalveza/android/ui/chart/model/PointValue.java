/*
 * Holds a chart point's x and y as floats; set overwrites both in place and returns the same
 * object, so calls can be chained.
 */
package com.jalveza.android.ui.chart.model;

/**
 * A chart point.
 */
public class PointValue {
    private float x;
    private float y;

    public PointValue(float x, float y) {
        set(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
