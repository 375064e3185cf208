/*
 * A mutable bean of three version strings. Each stays null until its setter runs, and nothing here
 * checks their format.
 */
package com.jalveza.android.models;

/**
 * Version info sent with store queries.
 */
public class VInfo {

    private String deviceType;
    private String appVersion;
    /**
     * A caller that never calls setKernelVersion leaves this null, and getKernelVersion then
     * returns null.
     */
    private String kernelVersion;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }
}
