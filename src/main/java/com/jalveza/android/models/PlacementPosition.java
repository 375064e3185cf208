package com.jalveza.android.models;

/**
 * Position of an element on the face, in the face's reference coordinates; -1 centres it on that
 * axis.
 */
public class PlacementPosition {

    private int posX;
    private int posY;

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }
}
