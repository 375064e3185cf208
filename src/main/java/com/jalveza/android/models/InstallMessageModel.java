/*
 * Pairs an install message type with the application package it refers to, through plain getters
 * and setters with no checks; both fields stay null until set.
 */
package com.jalveza.android.models;

import com.jalveza.android.utils.Constants;

public class InstallMessageModel {

    private Constants.MessageInstallType type;

    private ApplicationPackageModel applicationPackage;

    public Constants.MessageInstallType getType() {
        return type;
    }

    public void setType(Constants.MessageInstallType type) {
        this.type = type;
    }

    public ApplicationPackageModel getApplicationPackage() {
        return applicationPackage;
    }

    public void setApplicationPackage(ApplicationPackageModel applicationPackage) {
        this.applicationPackage = applicationPackage;
    }
}
