/*
 * Models an app callback proxy response as nested classes with public fields, where data.response
 * holds a command list and an optional popup. Push responses arrive in a separate shape:
 * PushResponseRoot, then AppPushData, then PushResponse. fromPushResponse maps that shape onto the
 * same data.response structure, and fromResponse wraps a plain Response the same way, so callers
 * get one type either way.
 */
package com.jalveza.android.models;

import java.util.List;
import java.util.Map;

public class AppCallbackProxyResponse {

    public BaseData data;
    public String message;

    public static class BaseData {
        public Response response;
    }

    public static class Response {
        public List<Command> commands;
        public AlertMessage appPopup;
    }

    public static class Command {
        public String command;
        public String messageType;
        public Data data;
        public Integer ttl;
        public Integer secondsToLive;

        public String elementType;
        public int watchfaceId;
        public int elementId;
        public Map<String, String> parameters;
        public String appUuid;

        /**
         * Prefers secondsToLive when it is set. Otherwise it subtracts the current epoch seconds
         * from ttl; for example, ttl 1000 with the time at 940 gives 60. If both are null,
         * unboxing ttl throws NullPointerException.
         */
        public int getTTLForWatch() {
            return secondsToLive != null ? secondsToLive : (int) (ttl - System.currentTimeMillis() / 1000);
        }
    }

    public static class Data {
        public String type;
        public int flags;
        public List<Item> items;
        public int currentItem;
    }

    public static class Item {
        public Callback callback;
        public int id;
        public String label;
        public String type;
    }

    public static class Callback {
        public int callbackParameter;
        public int callbackIndex;
    }

    /* Push resource Response */
    public static class PushResponseRoot {
        public AppPushData data;
        public String message;
    }

    public static class AppPushData {
        public PushResponse appPushData;
    }

    public static class PushResponse {
        public List<Command> data;
        public AlertMessage appPopup;
    }

    /* Transform a resource generic response into an app response object*/
    public static AppCallbackProxyResponse fromResponse(Response response) {
        AppCallbackProxyResponse appResponse = new  AppCallbackProxyResponse();

        appResponse.data = new BaseData();
        appResponse.data.response = response;

        return appResponse;
    }

    /**
     * response must not be null, since its fields are read directly.
     */
    public static AppCallbackProxyResponse fromPushResponse(PushResponse response) {
        AppCallbackProxyResponse appResponse = new  AppCallbackProxyResponse();

        appResponse.data = new BaseData();
        appResponse.data.response = new Response();
        // Only the popup and the command list carry over, by reference; the message of the result
        // stays null.
        appResponse.data.response.appPopup = response.appPopup;
        appResponse.data.response.commands = response.data;

        return appResponse;
    }
}
