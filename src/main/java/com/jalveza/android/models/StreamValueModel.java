/*
 * Holds v and a list of Payload entries, each with a type, a string d returned by getData, appID,
 * streamUUID, one channelLabel, wID, fID, ttl and secondsToLive. Only getters exist, and every
 * field is boxed or a reference, so values stay null until the fields are filled.
 */
package com.jalveza.android.models;

import java.util.List;

public class StreamValueModel {

    private Integer v;
    private List<Payload> p;


    public Integer getV() {
        return v;
    }

    public List<Payload> getPayload() {
        return p;
    }

    public class Payload {

        private Integer type;
        private String d;
        private Integer appID;
        private String streamUUID;
        /**
         * A single label, where the payload in StreamMultiChannelValueModel holds a list.
         */
        private String channelLabel;
        private Integer wID;
        private Integer fID;
        /**
         * ttl and secondsToLive are separate fields, and no link between them is enforced.
         */
        private Integer ttl;
        private Integer secondsToLive;

        public Integer getType() {
            return type;
        }

        public String getData() {
            return d;
        }

        public Integer getAppID() {
            return appID;
        }

        public String getStreamUUID() {
            return streamUUID;
        }

        public String getChannelLabel() {
            return channelLabel;
        }

        public Integer getwID() {
            return wID;
        }

        public Integer getfID() {
            return fID;
        }

        public Integer getTtl() {
            return ttl;
        }

        public Integer getSecondsToLive() {
            return secondsToLive;
        }
    }
}
