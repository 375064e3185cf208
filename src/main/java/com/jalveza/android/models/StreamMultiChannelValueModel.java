/*
 * Holds v and a list of Payload entries, each carrying a type, a string d returned by getData,
 * appID, streamUUID, a list of channel labels, wID, fID, ttl and secondsToLive. It matches
 * StreamValueModel except that a payload names several channels through channelLabels instead of
 * one channelLabel.
 */
package com.jalveza.android.models;

import java.util.List;

public class StreamMultiChannelValueModel {


    private Integer v;
    private List<Payload> p;


    public Integer getV() {
        return v;
    }

    public List<Payload> getPayload() {
        return p;
    }

    /**
     * No setters exist, and every field is boxed or a reference, so unset values read as null
     * rather than 0.
     */
    public class Payload {

        private Integer type;
        private String d;
        private Integer appID;
        private String streamUUID;
        private List<String> channelLabels;
        private Integer wID;
        private Integer fID;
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

        public List<String> getChannelLabels() {
            return channelLabels;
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
