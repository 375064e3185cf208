package com.jalveza.android.ui.chart.model;

/**
 * Implementations must drop prior state before the object is reused.
 */
public interface IPoolObject {
    /**
     * Invalidates the object from the perspective of reuser
     */
    void invalidateState();
}
