/*
 * Callback through which received raw data bytes are handed on as an array.
 */
package com.jalveza.com.android.vos.update;

public interface BluetoothCallBack {
    void onDataReceived(byte[] data);
}
