package com.jalveza.android.ui.chart.model;

/**
 * A value on the chart's x axis with its label.
 */
public class AxisValue {
    private float value;
    private char[] label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(String label) {
        this.label = label.toCharArray();
        return this;
    }

    public char[] getLabelAsChars() {
        return label;
    }
}
