/*
 * Holds a backlight intensity and timeout as two mutable ints. The class implements Serializable,
 * so instances can go through Java serialization.
 */
package com.jalveza.android.models;

import java.io.Serializable;

public class BackLightItem implements Serializable {
    private int intensity;
    private int timeout;

    public BackLightItem(int intensity, int timeout) {
        this.intensity = intensity;
        this.timeout = timeout;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
