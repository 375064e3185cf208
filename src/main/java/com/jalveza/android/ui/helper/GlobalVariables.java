/*
 * Holds one process-wide shape name and percentage, defaulting to "square" and 50. Every caller of
 * `getInstance()` reads and writes the same values.
 */
package com.jalveza.android.ui.helper;

public class GlobalVariables {
    /**
     * Created eagerly when the class loads. The private constructor means no other instance can
     * exist.
     */
    private static GlobalVariables instance = new GlobalVariables();

    private String shape;
    private int percentage;

    private GlobalVariables() {
        shape = "square";
        percentage = 50;
    }

    public static GlobalVariables getInstance() {
        return instance;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
