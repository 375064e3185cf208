/*
 * Immutable event that pairs the uuid of the element whose install stopped with a fail reason. The
 * full-element download task posts it on the application event bus.
 */
package com.jalveza.android.utils.asyncTasks;

import com.jalveza.android.utils.Constants;

public class AppInstallInterruptedEvent {

    private String crtInstalling;
    private Constants.AppInstallFailReasons type;

    public AppInstallInterruptedEvent(String crtInstallingElementUuid, Constants.AppInstallFailReasons t) {
        crtInstalling = crtInstallingElementUuid;
        type = t;
    }

    public String getCrtInstalling() {
        return crtInstalling;
    }

    public Constants.AppInstallFailReasons getType() {
        return type;
    }
}
