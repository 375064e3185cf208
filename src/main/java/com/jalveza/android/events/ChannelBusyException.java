/*
 * Checked exception with only the implicit no-argument constructor, so no message.
 */
package com.jalveza.android.events;

public class ChannelBusyException extends Exception {

    private static final long serialVersionUID = 1L;
}
