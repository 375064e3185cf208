package com.jalveza.android.models;

/**
 * Identifies a cloud app by its id and uuid; used as a map key, so equal pairs are equal.
 */
public class AppIdentification {

    private Integer appId;
    private String appUuid;

    public AppIdentification(int appId, String appUuid) {
        this.appId = appId;
        this.appUuid = appUuid;
    }

    public Integer getAppId() {
        return appId;
    }

    public String getAppUuid() {
        return appUuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppIdentification)) {
            return false;
        }
        AppIdentification other = (AppIdentification) o;
        return appId.equals(other.appId) && (appUuid == null ? other.appUuid == null : appUuid.equals(other.appUuid));
    }

    @Override
    public int hashCode() {
        return 31 * appId.hashCode() + (appUuid == null ? 0 : appUuid.hashCode());
    }
}
