/*
 * Holder for watch software details, write-only through setters except currentSystemType. The
 * fields are package-private, so classes in this package can still read them directly.
 */
package com.jalveza.android.models;

public class WatchOsDetailsModel {

    /**
     * Always starts as "android" and has no setter; only code in this package can change it.
     */
    String deviceType = "android";
    String cpuId;
    String newCpuId;
    String appVersion;
    String kernelVersion;
    String bootloaderVersion;
    String btName;
    String currentSystemType;

    public WatchOsDetailsModel() {

    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    public void setNewCpuId(String newCpuId) {
        this.newCpuId = newCpuId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setBootloaderVersion(String bootloaderVersion) {
        this.bootloaderVersion = bootloaderVersion;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setCurrentSystemType(String currentSystemType) {
        this.currentSystemType = currentSystemType;
    }

    /**
     * The only getter, so outside this package currentSystemType is the one value readable back.
     */
    public String getCurrentSystemType() {
        return currentSystemType;
    }
}
