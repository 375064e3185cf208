/*
 * Callback the report-abuse presenter uses to show an alert, given a message and a type code.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

public interface StoreReportAbuseView {

    void displayAlert(String alertInfo, int type);

}
