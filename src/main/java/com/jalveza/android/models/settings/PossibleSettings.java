/*
 * Holder of three string-keyed maps: arrays of setting choices, one default setting per key, and
 * render options. It has no setters and its constructor assigns nothing, so each getter returns
 * null unless something outside these methods fills the fields.
 */
package com.jalveza.android.models.settings;

import java.util.Map;

public class PossibleSettings {

    private Map<String, Setting[]> settings;
    private Map<String, Setting> defaults;
    private Map<String, RenderOption> renderOptions;

    public PossibleSettings() { }


    public Map<String, Setting[]> getSettings() {
        return settings;
    }

    public Map<String, Setting> getDefaults() {
        return defaults;
    }

    public Map<String, RenderOption> getRenderOptions() {
        return renderOptions;
    }

}
