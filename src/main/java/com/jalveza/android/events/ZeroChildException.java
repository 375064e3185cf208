package com.jalveza.android.events;

/**
 * Thrown when a scroll view that needs one child container has none.
 */
public class ZeroChildException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZeroChildException(String message) {
        super(message);
    }
}
