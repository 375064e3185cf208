/*
 * Marker throwable with no state that extends Throwable directly, so callers must declare or catch
 * it.
 */
package com.jalveza.android.exceptions;

public class NullStatusBarNotificationException extends Throwable {
}
