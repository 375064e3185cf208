/*
 * Presenter for a paged store list. It forwards page loads and save actions to an interactor it
 * creates, and it listens on the application event bus. A page load shows progress; query success,
 * query failure and each bus event hide it again. Bus events for a download in progress, an
 * interrupted install, and app or stream list reloads become alerts or list refreshes on the view.
 * Every view call is guarded by a null check.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.events.DownloadInProgressEvent;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreView;
import com.jalveza.android.utils.asyncTasks.AppInstallInterruptedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StorePresenterImpl implements StorePresenter.View,StorePresenter.Interactor {

    private static final Logger log = LoggerFactory.getLogger(StorePresenterImpl.class);

    private StoreView mStoreAppsView;
    private StoreInteractor mStoreAppsInteractor;
    private Context mContext;

    public StorePresenterImpl(Context context, StoreView storeAppsView) {
        this.mContext = context;
        this.mStoreAppsView = storeAppsView;
        this.mStoreAppsInteractor = new StoreInteractorImpl(mContext, this);

        // The subscription lasts from construction until onDestroy, and the four @Subscribe
        // handlers receive events only in that window.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void loadFacesInList(int page, AppsOption type) {
        // Progress is shown before the interactor starts, so the hideProgress in its callback
        // comes afterward.
        if (mStoreAppsView != null) {
            mStoreAppsView.showProgress();
        }
        mStoreAppsInteractor.loadFacesInList(page,type);
    }

    @Override
    public void onSaveAction(StoreElement element, int currentListSize, AppsOption type) {
        // No progress is shown for saves, and currentListSize is passed through unchanged.
        mStoreAppsInteractor.onSaveAction(element,currentListSize,type);
    }

    @Subscribe
    public void handleDownloadInProgressEvent(DownloadInProgressEvent downloadInProgressEvent) {
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
            // Progress is hidden, and the download-in-progress string resource is shown for the
            // fixed 1500 duration that displayAlert also uses.
            mStoreAppsView.displayAlert(mContext.getResources().getText(R.string.alert_download_in_progress)+"",1500);
        }
    }

    @Subscribe
    public void handleAppInstallInterruptedEvent(AppInstallInterruptedEvent downloadInProgressEvent) {
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
            mStoreAppsView.handleAppInstallInterrupted(downloadInProgressEvent);
        }
    }

    @Subscribe
    public void handleAppListReloadEvent(AppListReloadEvent event){
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
            // The reload event itself goes to the view, which decides how to refresh the app list.
            mStoreAppsView.refreshList(event);
        }
    }

    @Subscribe
    public void handleStreamListReloadEvent(StreamListReloadEvent event){
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
            // Same handling as the app-list reload, but the event is routed to the stream list
            // instead.
            mStoreAppsView.refreshStreamList(event);
        }
    }

    @Override
    public void displayAlert(String text) {
        if (mStoreAppsView != null) {
            mStoreAppsView.displayAlert(text,1500);
        }
    }

    @Override
    public void onStoreQuerySuccess(StoreQuery storeQuery, Response response, AppsOption type) {
        // A null query leaves the list untouched; the progress indicator is hidden either way.
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
        }
        if (storeQuery != null) {
            if (mStoreAppsView != null) {
                // Each loaded page is wrapped with its type so the view can tell which list it
                // belongs to.
                mStoreAppsView.populateFacesListView(new LoadedStoreAppsEvent(type, storeQuery));
            }
        }
    }


    @Override
    public void onStoreQueryFailure(RetrofitError error) {
        // On failure, only the progress indicator is hidden; the error is not shown to the user
        // here.
        if (mStoreAppsView != null) {
            mStoreAppsView.hideProgress();
        }
    }
}
