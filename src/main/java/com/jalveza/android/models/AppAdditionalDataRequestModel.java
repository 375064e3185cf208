/*
 * Cloud request body carrying a remote method, user settings, location, event details and integer
 * arguments, on top of the device fields inherited from BaseCloudRequestModel.
 */
package com.jalveza.android.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppAdditionalDataRequestModel extends BaseCloudRequestModel {
    public Element.RemoteMethod remoteMethod;
    public Map<String, String> userSettings;
    public VectorLocation location;
    public EventData appEventData;
    public List<Integer> args;

    /**
     * Replaces any previous args with a new one-element list.
     */
    public void setSingleValueInArgs(Integer singleValue){
        args = new ArrayList<>();
        args.add(singleValue);
    }

    /**
     * Replaces args with a new two-element list, keeping the given order.
     */
    public void setValuePairsInArgs(Integer firstValue, Integer secondValue){
        args = new ArrayList<>();
        args.add(firstValue);
        args.add(secondValue);
    }

    public static class EventData {
        public int watchfaceId;
        public int elementId;
        public String elementType;
        public String button;
        public String buttonAction;
        public int appId;
    }
}
