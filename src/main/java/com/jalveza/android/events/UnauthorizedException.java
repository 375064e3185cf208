package com.jalveza.android.events;

/**
 * Returned by CloudErrorHandler for an HTTP 401. Unchecked, so Retrofit throws it as it is.
 */
public class UnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
