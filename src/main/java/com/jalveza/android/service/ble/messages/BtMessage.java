/*
 * Common base for messages exchanged with the device: each subclass reports its MessageType
 * category and its wire bytes, and may carry an optional Runnable callback, null by default.
 */
package com.jalveza.android.service.ble.messages;

import java.io.Serializable;

public abstract class BtMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Runnable callback;

    public BtMessage() {
        callback = null;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public Runnable getCallback() {
        return callback;
    }

    public abstract BaseMessage.MessageType getMessageType();

    public abstract byte[] serialize();

}
