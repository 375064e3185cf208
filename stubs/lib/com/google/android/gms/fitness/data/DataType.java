// Stand-in for Google Fit's DataType (not served here): the kinds of data the app writes.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_HEIGHT = new DataType("com.google.height");
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight");
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended");

    private final String mName;

    private DataType(String name) {
        mName = name;
    }
}
