/*
 * Models one stream: identity and display texts, content version, type strings, possible settings,
 * value data, channel settings, placement and authentication state. Some fields are public and set
 * directly, others only through setters, and several getters return boxed values that may be null.
 * Two string-valued enums, StreamTypes and SettingsDefaultTypes, give constants whose getVal text
 * equals their own name, while the State enum and the STATE_ string constants are separate
 * vocabularies.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.PossibleSettings;

import java.util.Map;

public class Stream {

    public Integer id;
    public String uuid;
    public String name;
    public String labelText;
    public String description;
    public String img;
    public String contentVersion;
    public String streamType;
    public String supportedType;
    public PossibleSettings streamPossibleSettings;
    /**
     * streamData has a getter but no setter, so it is filled by assigning the public field.
     */
    public StreamValueModel streamData;
    private StreamChannelSettings channelSettings;
    private StreamPlacementModel displayAddress;
    private Boolean needsAuth;
    /**
     * Primitive, so getDynamic returns false until setDynamic(true) is called.
     */
    private boolean dynamic;

    public Integer version;

    /**
     * Starts null and stays null until setAuthMethod is called.
     */
    private AuthMethod authMethod = null;
    /**
     * getAuthCredentials returns this map itself, not a copy, so changes made through it affect
     * this stream.
     */
    private Map<String, String> authCredentials;
    private Boolean authInvalidated;

    /**
     * Only STATE_UNINSTALLED shares its text with a State constant: State.UNINSTALLED.name()
     * equals it, while DOWNLOADED, SUBSCRIBED and UNSUBSCRIBE_FROM_CHANNEL have no State
     * counterpart.
     */
    public static final String STATE_UNINSTALLED = "UNINSTALLED";

    public static final String STATE_DOWNLOADED = "DOWNLOADED";

    public static final String STATE_SUBSCRIBED = "SUBSCRIBED";

    public static final String STATE_UNSUBSCRIBE_FROM_CHANNEL = "UNSUBSCRIBE_FROM_CHANNEL";

    /**
     * Reports false when needsAuth was never set; setRequireUserAuth takes a primitive, so after
     * any call the field holds a definite value.
     */
    public Boolean getRequireUserAuth() {
        return needsAuth == null ? false : needsAuth;
    }

    public void setRequireUserAuth(boolean flag) {
        this.needsAuth = flag;
    }

    public Map<String, String> getAuthCredentials() {
        return authCredentials;
    }

    public void setDynamic(boolean value) { this.dynamic = value; }

    public boolean getDynamic() { return this.dynamic; }


    /**
     * Each getVal returns the constant's own name, e.g. StreamTypes.WATCH_SOURCE.getVal() is
     * "WATCH_SOURCE", so it can be compared with streamType strings.
     */
    public enum StreamTypes {

        APP_PRIVATE("APP_PRIVATE"),
        APP_PUBLIC("APP_PUBLIC"),
        STANDALONE("STANDALONE"),
        WATCH_SOURCE("WATCH_SOURCE"),
        MOBILE_SOURCE("MOBILE_SOURCE");

        private String val;

        StreamTypes(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    public enum SettingsDefaultTypes {
        DIGITAL_TIME("DIGITAL_TIME"),
        SYSTEM_VARS("SYSTEM_VARS"),
        TIMEZONE("TIMEZONE"),
        LIVE_STREAM("LIVE_STREAM");

        private String val;

        SettingsDefaultTypes(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    public enum State {
        LOCKER,
        INSTALLED,
        UNINSTALLED,
        MARKED_FOR_UNSUBSCRIBE,
        MARKED_FOR_DELETE,
        MARKED_FOR_SUBSCRIBE
    }

    public Integer getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public PossibleSettings getStreamPossibleSettings() {
        return streamPossibleSettings;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getSupportedType() {
        return supportedType;
    }

    public StreamValueModel getStreamData() {
        return streamData;
    }

    public StreamChannelSettings getChannelSettings() {
        return channelSettings;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    /**
     * Writes streamPossibleSettings, the field read by getStreamPossibleSettings, despite the
     * different method name.
     */
    public void setStreamSettings(PossibleSettings streamSettings) {
        this.streamPossibleSettings = streamSettings;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setSupportedType(String supportedType) {
        this.supportedType = supportedType;
    }

    public void setChannelSettings(StreamChannelSettings channelSettings) {
        this.channelSettings = channelSettings;
    }

    /**
     * Placement is stored in the displayAddress field; this getter and setStreamPlacement are its
     * only accessors.
     */
    public StreamPlacementModel getStreamPlacement() {
        return displayAddress;
    }

    public void setStreamPlacement(StreamPlacementModel displayAddress) {
        this.displayAddress = displayAddress;
    }

    public AuthMethod getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthMethod authMethod) {
        this.authMethod = authMethod;
    }


    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getVersion() {
        return version;
    }

    public void setAuthInvalidated(Boolean authInvalidated) {
        this.authInvalidated = authInvalidated;
    }

    /**
     * Returns the boxed value as stored, so null means it was never set, which is distinct from
     * false.
     */
    public Boolean getAuthInvalidated() {
        return authInvalidated;
    }
}
