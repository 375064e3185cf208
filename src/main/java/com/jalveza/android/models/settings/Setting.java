/*
 * Mutable model of one setting with public fields for name, value, type, refresh interval and
 * stream permissions. Its overloaded constructors fill progressively more of those fields, and any
 * field a constructor skips keeps its Java default.
 */
package com.jalveza.android.models.settings;

import com.jalveza.android.models.StreamPermission;

import java.util.List;

public class Setting {
    public String name;
    public String value;
    public String type;
    public int refreshInterval;
    public List<StreamPermission> permissions;

    public Setting(String name) {
        this.name = name;
    }

    public Setting(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.refreshInterval = 0;
    }

    public Setting(String name, String value, String type, int refreshInterval) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.refreshInterval = refreshInterval;
    }

    public Setting(String name, String value, String type, int refreshInterval, List<StreamPermission> permissions) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.refreshInterval = refreshInterval;
        this.permissions = permissions;
    }

    /**
     * Leaves refreshInterval at its int default of 0, the same result as the three-argument form,
     * but also sets permissions.
     */
    public Setting(String name, String value, String type, List<StreamPermission> permissions) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.permissions = permissions;
    }

    /**
     * The no-argument form leaves every reference null and refreshInterval at 0.
     */
    public Setting() {}
}
