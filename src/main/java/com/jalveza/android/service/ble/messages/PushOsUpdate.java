/*
 * Reads an OS update push from a JSON object into an integer type and a URL string, and exposes
 * them through getters and a one-line description for logging.
 */
package com.jalveza.android.service.ble.messages;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used as a message wrapper
 */
public class PushOsUpdate {

    public final static String TYPE = "type";
    public final static String URL = "url";

    private Logger log = LoggerFactory.getLogger(PushOsUpdate.class);

    private Integer mType;
    private String mUrl;

    /**
     * Each key is parsed in its own try block, so a missing or malformed type leaves mType null
     * while the URL is still read, and the other way round; no JSONException leaves the
     * constructor.
     */
    public PushOsUpdate(JSONObject jsonObject) {
        try {
            this.mType = jsonObject.getInt(TYPE);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        try {
            this.mUrl = jsonObject.getString(URL);
        } catch (JSONException e) {
            log.error("Could not parse malformed JSON: " + e.toString());
            e.printStackTrace();
        }
    }

    public Integer getType() {
        return mType;
    }

    public String getDetails() {
        // Unset fields print as null, e.g. type 2 with no url gives "[type=2] [url=null]".
        return "[type=" + mType + "] [url=" + mUrl + "]";
    }

    public String getUrl() {
        return mUrl;
    }
}
