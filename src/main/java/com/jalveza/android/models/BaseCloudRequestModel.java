/*
 * Base class for cloud request bodies. It holds device and app identification strings that every
 * subclass inherits: device type, app version, kernel version, endpointArn, compatibility and CPU
 * id.
 */
package com.jalveza.android.models;

public class BaseCloudRequestModel {
    /**
     * All fields start null and are public as well as having accessors, so they can be read or
     * written either way. No setter checks its input.
     */
    public String deviceType = null;
    public String appVersion = null;
    public String kernelVersion = null;
    public String endpointArn = null;
    public String deviceCompatibility = null;
    public String cpuId = null;

    public String getCpuId() {
        return cpuId;
    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setDeviceCompatibility(String deviceCompatibility) {
        this.deviceCompatibility = deviceCompatibility;
    }

    public String getDeviceCompatibility() {
        return deviceCompatibility;
    }
}
