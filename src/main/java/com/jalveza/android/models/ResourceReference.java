/*
 * Read-only pair of a resource id and its type; no setter or constructor assigns them.
 */
package com.jalveza.android.models;

public class ResourceReference {

    private Long resourceId;

    private String type;

    public Long getResourceId() {
        return resourceId;
    }

    public String getType() {
        return type;
    }
}
