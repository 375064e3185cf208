/*
 * Mutable account and device record: credentials, display name, device type, update-registration
 * flag, an endpoint string, phone details and optional preferences. The constructors differ in
 * which fields they fill, and the longer ones read manufacturer, model and SDK level from
 * android.os.Build at construction time. A field a constructor leaves out stays null, false or 0
 * until its setter runs.
 */
package com.jalveza.android.models;

import android.os.Build;

public class UserModel {
    private String username;
    private String password;
    private String name;
    private String deviceType;
    private boolean registerForUpdates;
    private String phoneManufacturer;
    private String phoneModel;
    private int phoneOsVersion;
    private String endpointArn;

    /**
     * No constructor sets preferences; only setPreferences does, so it is null on every new
     * instance.
     */
    private UserSettingsModel preferences;

    public UserModel(){

    }

    /**
     * Fills only username and password; the device fields stay null, phoneOsVersion stays 0 and
     * registerForUpdates stays false.
     */
    public UserModel(String username, String password, String installationId) {

        this.username = username;
        this.password = password;

    }

    /**
     * The only constructor that sets name and registerForUpdates; the phone fields are copied from
     * Build when it runs, so they describe the device that executes this code.
     */
    public UserModel(String username, String password, String name, String deviceType, boolean registerForUpdates, String endpointArn) {

        this.username = username;
        this.password = password;
        this.name = name;
        this.endpointArn = endpointArn;
        this.deviceType = deviceType;
        this.registerForUpdates = registerForUpdates;
        this.phoneManufacturer = Build.MANUFACTURER;
        this.phoneModel = Build.MODEL;
        this.phoneOsVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Same Build capture as the constructor above, but name stays null and registerForUpdates
     * stays false.
     */
    public UserModel(String username, String password, String endpointArn, String deviceType) {

        this.username = username;
        this.password = password;
        this.endpointArn = endpointArn;
        this.deviceType = deviceType;
        this.phoneManufacturer = Build.MANUFACTURER;
        this.phoneModel = Build.MODEL;
        this.phoneOsVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Sets no credentials, so username and password are null; deviceType is fixed to "android"
     * rather than taken from the caller.
     */
    public UserModel(String endpointArn) {

        this.endpointArn = endpointArn;
        this.deviceType = "android";
        this.phoneManufacturer = Build.MANUFACTURER;
        this.phoneModel = Build.MODEL;
        this.phoneOsVersion = Build.VERSION.SDK_INT;
    }

    public String getUsername() {
        return username;
    }

    public UserSettingsModel getPreferences() {
        return preferences;
    }

    public void setPreferences(UserSettingsModel preferences) {
        this.preferences = preferences;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setRegisterForUpdates(boolean registerForUpdates) {
        this.registerForUpdates = registerForUpdates;
    }

    public void setPhoneManufacturer(String phoneManufacturer) {
        this.phoneManufacturer = phoneManufacturer;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    /**
     * phoneOsVersion holds Build.VERSION.SDK_INT when a Build-reading constructor ran; this setter
     * can overwrite it with any int.
     */
    public void setPhoneOsVersion(int phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isRegisterForUpdates() {
        return registerForUpdates;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public int getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public String getEndpointArn() {
        return endpointArn;
    }
}
