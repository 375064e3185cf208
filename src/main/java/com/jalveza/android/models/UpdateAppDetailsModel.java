/*
 * Pairs an app uuid with its list of UpdateStreamChannelModel entries;
 * UpdateDefaultsModel.toString reads both, printing the uuid and each channel's stream uuid and
 * label.
 */
package com.jalveza.android.models;

import java.util.List;

public class UpdateAppDetailsModel {

    private String appUuid;
    private List<UpdateStreamChannelModel> streamChannels;

    public UpdateAppDetailsModel() {
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public void setStreamChannels(List<UpdateStreamChannelModel> streamChannels) {
        this.streamChannels = streamChannels;
    }

    public List<UpdateStreamChannelModel> getStreamChannels() {
        return streamChannels;
    }

    public String getAppUuid() {
        return appUuid;
    }
}
