package com.jalveza.android.models;

import java.util.List;

/**
 * One option of a setting: the name shown, the value sent, its type and the permissions it needs.
 */
public class StreamPropertyValueModel {

    private String name;
    private String value;
    private String type;
    private List<StreamPermission> permissions;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public List<StreamPermission> getPermissions() {
        return permissions;
    }

    /**
     * The option lists show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
