/*
 * Summarizes one store element for display and local state. It holds identity, images, texts,
 * rating, requirement flags, user settings, auth method, possible settings, a database app state
 * and stream and auth-invalidated flags. fromStoreElement builds a partial instance from a
 * StoreElement, and callers set the remaining fields through setters.
 */
package com.jalveza.android.models;

import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.models.settings.PossibleSettings;

import java.util.Map;

public class CloudElementSummary {

    /**
     * These three type strings are defined next to appType, but setType does not check that its
     * value is one of them.
     */
    public final static String APP_TYPE_WATCHFACE = "WATCHFACE";

    public final static String APP_TYPE_SYSTEM = "SYSTEM";

    public final static String APP_TYPE_CLOUD = "CLOUD";

    private String uuid;

    private String appType;

    private String img;

    private String editImg;

    private int id;

    private String name;

    private String description;

    private float rating;

    /**
     * dynamicSettings, needsAuth and needsLocation are boxed so that an unset value stays null.
     * Their getters map null to false, so callers never see null from them.
     */
    private Boolean dynamicSettings;

    private Boolean needsAuth;

    private Boolean needsLocation;

    /**
     * The map is stored by reference, so later changes to the map passed in show through
     * getUserSettings.
     */
    private Map<String, String> userSettings;

    private AuthMethod authMethod = null;

    private PossibleSettings appSettings;

    /**
     * state has a setter but no getter in this class.
     */
    private CloudAppsDatabaseHandler.AppState state;

    private boolean isStream = false;

    /**
     * Unlike the three requirement flags, authInvalidated is returned as stored, so
     * getAuthInvalidated can return null.
     */
    private Boolean authInvalidated;

    public void setAppState(CloudAppsDatabaseHandler.AppState state) {
        this.state = state;
    }

    public Boolean hasDynamicSettings() {
        return dynamicSettings == null ? false : dynamicSettings;
    }

    public void setHasDynamicSettings(boolean dynamicSettings) {
        this.dynamicSettings = dynamicSettings;
    }

    public Boolean getRequireUserAuth() {
        return needsAuth == null ? false : needsAuth;
    }

    public void setRequireUserAuth(boolean needsAuth) {
        this.needsAuth = needsAuth;
    }

    public Boolean getRequireLocation() {
        return needsLocation == null ? false : needsLocation;
    }

    public void setRequireLocation(boolean needsLocation) {
        this.needsLocation = needsLocation;
    }

    public Map<String, String> getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(Map<String, String> map) {
        this.userSettings = map;
    }

    public AuthMethod getAuthMethod() {
        return this.authMethod;
    }

    public void setAuthMethod(AuthMethod method) {
        this.authMethod = method;
    }

    public void setAppPossibleSettings(PossibleSettings possibleSettings) {
        this.appSettings = possibleSettings;
    }

    public PossibleSettings getAppPossibleSettings() {
        return appSettings;
    }

    public void setIsStream(boolean isStream) {
        this.isStream = isStream;
    }

    public boolean isStream() {
        return isStream;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String mUuid) {
        this.uuid = mUuid;
    }

    public String getEditImg() {
        return editImg;
    }

    public void setEditImg(String mEditImg) {
        this.editImg = mEditImg;
    }

    public String getType() {
        return appType;
    }

    public void setType(String mAppType) {
        this.appType = mAppType;
    }

    public String getImage() {
        return img;
    }

    public void setImage(String mImage) {
        this.img = mImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return rating;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public void setRating(float mRating) {
        this.rating = mRating;
    }

    /**
     * element must not be null. Only id, uuid, the three requirement flags, name, description and
     * type are copied. Images, rating, user settings, possible settings, auth method, state,
     * isStream and authInvalidated stay at their defaults.
     */
    public static CloudElementSummary fromStoreElement(StoreElement element) {
        CloudElementSummary appModel = new CloudElementSummary();
        appModel.setId(element.getId());
        appModel.setUuid(element.getUuid());
        appModel.setRequireLocation(element.getRequireLocation());
        appModel.setRequireUserAuth(element.getRequireUserAuth());
        appModel.setHasDynamicSettings(element.hasDynamicSettings());
        appModel.setName(element.getName());
        appModel.setDescription(element.getDescription());
        appModel.setType(element.getType());
        return appModel;
    }

    public void setAuthInvalidated(Boolean authInvalidated) {
        this.authInvalidated = authInvalidated;
    }

    public Boolean getAuthInvalidated() {
        return this.authInvalidated;
    }

    @Override
    public String toString() {
        // Prints only id, type and name, under the label CloudApp with m-prefixed field names.
        return "CloudApp{" +
                "mId=" + id +
                ", mAppType='" + appType + '\'' +
                ", mName='" + name + '\'' +
                '}';
    }

}
