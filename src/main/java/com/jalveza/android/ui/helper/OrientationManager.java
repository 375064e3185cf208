package com.jalveza.android.ui.helper;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the way the device is held, from the orientation sensor, whenever it moves into another
 * quarter. Each enable starts afresh, so the first reading after it is always reported.
 */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        PORTRAIT, REVERSED_PORTRAIT, LANDSCAPE, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    private final OrientationListener mListener;
    private ScreenOrientation mScreenOrientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        mListener = listener;
    }

    @Override
    public void enable() {
        mScreenOrientation = null;
        super.enable();
    }

    /**
     * The angle is the device's clockwise rotation from its natural position: 90 means it is
     * held with its top to the right (reversed landscape), 270 with its top to the left.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        ScreenOrientation screenOrientation;
        if (orientation >= 315 || orientation < 45) {
            screenOrientation = ScreenOrientation.PORTRAIT;
        } else if (orientation < 135) {
            screenOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation < 225) {
            screenOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else {
            screenOrientation = ScreenOrientation.LANDSCAPE;
        }

        if (screenOrientation != mScreenOrientation) {
            mScreenOrientation = screenOrientation;
            mListener.onOrientationChange(screenOrientation);
        }
    }
}
