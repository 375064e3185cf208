package com.jalveza.android.events;

import java.io.Serializable;

/**
 * The message block of a cloud answer about watch OS updates: a code from MessageCode and a text.
 */
public class CloudMessageModel implements Serializable {

    public enum MessageCode {
        WATCH_UPDATE_AVAILABLE(1),
        WATCH_ALREADY_UP_TO_DATE(2),
        APP_UPDATE_AVAILABLE(3);

        private final int val;

        MessageCode(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    private Integer code;
    private String text;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
