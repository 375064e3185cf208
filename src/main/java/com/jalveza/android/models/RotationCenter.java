/*
 * Holds an integer x and y position, both 0 until assigned.
 */
package com.jalveza.android.models;

public class RotationCenter {

    public int posX;
    public int posY;

    public RotationCenter() {
    }
}
