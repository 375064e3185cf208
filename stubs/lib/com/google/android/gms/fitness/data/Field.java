// Stand-in for Google Fit's Field (not served here): the fields of the data the app writes.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_HEIGHT = new Field("height");
    public static final Field FIELD_WEIGHT = new Field("weight");
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_CALORIES = new Field("calories");

    private final String mName;

    private Field(String name) {
        mName = name;
    }
}
