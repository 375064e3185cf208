package com.jalveza.android.events;

/**
 * Install progress for setup: 0 = the default apps start installing, 1 = one app installed,
 * 2 = setup error (with a message), 3 = the current app is skipped.
 */
public class InstallAppEvent {

    private int installAppType;
    private String installErrorMessage;

    public InstallAppEvent(int installAppType, String installErrorMessage) {
        this.installAppType = installAppType;
        this.installErrorMessage = installErrorMessage;
    }

    public int getInstallAppType() {
        return installAppType;
    }

    public String getInstallErrorMessage() {
        return installErrorMessage;
    }
}
