/*
 * Holds the details of a downloaded app, mostly as public fields, with getter and setter pairs for
 * its three optional flags, its user settings and its content. The flag getters turn an unset
 * (null) flag into false, so callers get false rather than null until the matching setter runs.
 */
package com.jalveza.android.models;

import java.util.List;
import java.util.Map;

public class DownloadedAppDetails {

    public Integer id;

    public String uuid;

    public String name;

    public String description;

    public String img;

    public float rating;

    public String appType;

    private Boolean dynamicSettings;

    public String editImg;

    public String contentPVersion;

    public StreamValueModel streamData;

    public AppContent content;

    private Boolean needsAuth;

    private Boolean needsLocation;

    /**
     * The getter returns this same map reference and the setter stores the one passed in, so
     * changes made through either show up in this object.
     */
    private Map<String, String> userSettings;

    public Boolean getRequireLocation()
    {
        return needsLocation==null?Boolean.valueOf(false):needsLocation;
    }



    /**
     * Takes a primitive boolean, so once any of these setters runs, its flag can no longer be
     * null.
     */
    public void setHasDynamicSettings(boolean param)
    {
        this.dynamicSettings = param;
    }



    public Boolean hasDynamicSettings()
    {
        return dynamicSettings==null?Boolean.valueOf(false):dynamicSettings;
    }



        public void setRequireLocation(boolean param)
    {
        this.needsLocation = param;
    }



    public List<Stream> streams;

    public Boolean getRequireUserAuth()
    {
        return needsAuth==null?Boolean.valueOf(false):needsAuth;
    }



        public void setRequireUserAuth(boolean param)
    {
        this.needsAuth = param;
    }



    public Map<String, String> getUserSettings() {
        return userSettings;
    }







    public void setUserSettings(Map<String, String> userSettings) {
        this.userSettings = userSettings;
    }







    public AppContent getContent() {
        return content;
    }







    public void setContent(AppContent content) {
        this.content = content;
    }

}
