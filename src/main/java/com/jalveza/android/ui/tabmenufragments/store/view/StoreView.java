/*
 * Contract for a store listing screen. It covers progress hooks, list refreshes driven by app and
 * stream reload events, filling a faces list from loaded store apps, handling an interrupted app
 * install, and showing alerts.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.utils.asyncTasks.AppInstallInterruptedEvent;

public interface StoreView {

    void showProgress();

    void hideProgress();

    void refreshList(AppListReloadEvent response);

    void refreshStreamList(StreamListReloadEvent response);

    void populateFacesListView(LoadedStoreAppsEvent response);

    void handleAppInstallInterrupted(AppInstallInterruptedEvent event);

    void displayAlert(String alertInfo, int type);
}
