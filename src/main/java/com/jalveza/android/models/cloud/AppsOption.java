/*
 * Plain enum of five constants, with no fields or behaviour of its own.
 */
package com.jalveza.android.models.cloud;

public enum AppsOption {
    APP,
    WATCHFACE,
    STREAM,
    ALL,
    PLACEHOLDER
}
