/*
 * Callbacks that switch the item detail screen's action area between progress, remove and download
 * states, or show an alert.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

public interface StoreItemDetailsView {

    void showDownloadProgress(boolean isInstalled);

    void showRemoveButton();

    void showDownloadButton();

    void displayAlert(String message, int type);
}
