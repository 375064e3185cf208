/*
 * Checked exception declaring nothing beyond its serialVersionUID, so it carries no message.
 */
package com.jalveza.android.events;

public class FrameOverflowException extends Exception {

    private static final long serialVersionUID = 1L;
}
