/*
 * Exposes a message and a list of StreamPropertyValueModel options held in a private nested Data
 * object.
 */
package com.jalveza.android.models;

import java.util.List;

public class StreamSettingOptionsResponse {

    private String message;

    private class Data {
        private List<StreamPropertyValueModel> options;

        public Data() {

        }

        public List<StreamPropertyValueModel> getOptions() {
            return options;
        }

    }

    private Data data;

    public StreamSettingOptionsResponse() {

    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null both when data is absent and when data has no options list, so callers cannot
     * tell those cases apart.
     */
    public List<StreamPropertyValueModel> getOptions() {
        return data != null ? data.getOptions() : null;
    }
}
