/*
 * Holds a message string and a data string, both public fields.
 */
package com.jalveza.android.models;

public class SyncResponse {

    public String message;
    public String data;
}
