/*
 * Collects version, build, compatibility, kernel and device type strings plus the current apps,
 * and renders all of them as one line in toString.
 */
package com.jalveza.android.models;

import java.util.List;

public class UpdateDefaultsModel {

    private String appVersion;
    private String buildNumber;
    private String compatibility;
    private String kernelVersion;
    /**
     * Defaults to "android" until setDeviceType replaces it; every other field starts null.
     */
    private String deviceType = "android";

    private List<UpdateAppDetailsModel> currentApps;

    public UpdateDefaultsModel() {
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setCurrentApps(List<UpdateAppDetailsModel> currentApps) {
        this.currentApps = currentApps;
    }

    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation.
        String generalInfo = "Build=" + buildNumber + " | compatibility=" + compatibility +
                " | appVersion=" + appVersion + " | kernelVersion=" + kernelVersion + " | deviceType=" + deviceType;

        String result = generalInfo;
        String apps = "";

        // With no apps, or a null list, the result ends in " Apps = " with nothing after it.
        if (currentApps != null && currentApps.size() > 0) {
            for (UpdateAppDetailsModel appModel : currentApps) {
                apps = apps + " [ ";
                apps = apps + appModel.getAppUuid();

                List<UpdateStreamChannelModel> streams = appModel.getStreamChannels();

                String streamString = "";
                // A null channel list yields an empty streamString, giving " [ uuid |  ]" for that
                // app.
                if (streams != null) {
                    for (UpdateStreamChannelModel streamModel : streams) {
                        streamString = streamString + " ( ";
                        streamString = streamString + streamModel.getStreamUuid();

                        StreamChannelSettings settings = streamModel.getStreamChannelSettings();
                        streamString = streamString + " / " + settings.getUniqueLabel();
                        streamString = streamString + " )";
                    }
                }

                // Example: app a1 with one channel s1 labelled L gives " [ a1 |  ( s1 / L ) ]",
                // and each further app appends another bracketed group.
                apps = apps + " | " + streamString + " ]";
            }
        }

        result = result + " Apps = " + apps;

        return result;
    }
}
