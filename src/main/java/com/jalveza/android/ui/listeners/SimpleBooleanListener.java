/*
 * Callback with two outcomes and no payload: either success or failure.
 */
package com.jalveza.android.ui.listeners;

public interface SimpleBooleanListener {

    void onSuccess();

    void onFailure();

}
