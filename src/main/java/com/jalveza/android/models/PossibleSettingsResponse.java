/*
 * Models a response with a message and a data part holding possible settings.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.PossibleSettings;

public class PossibleSettingsResponse {

    private String message;

    private StreamPossibleSettingsData data;

    public String getMessage() {
        return message;
    }

    /**
     * Returns null when data is absent instead of throwing, so callers only need to check the
     * result.
     */
    public PossibleSettings getStreamPossibleSettings()
    {
         return data!=null?data.getPossibleSettings():null;
    }

    public class StreamPossibleSettingsData {

        private PossibleSettings possibleSettings;

        public PossibleSettings getPossibleSettings() {
                    return possibleSettings;
            }
        }
}
