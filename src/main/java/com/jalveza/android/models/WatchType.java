/*
 * Two watch shapes, each storing a string identical to its constant name, which asString returns.
 */
package com.jalveza.android.models;

public enum WatchType {
    ROUND_240("ROUND_240"),
    SQUARE_144("SQUARE_144");

    private String val;

    WatchType(String type) {
        this.val = type;
    }

    public String asString() {
        return this.val;
    }
}
