/*
 * Presenter for the details of a single store item. It keeps the element it was created for and
 * registers itself on the application event bus. State queries and action clicks go to an
 * interactor, whose onViewUpdated callback chooses among a progress display, a remove button or a
 * download button. App-list and stream-list reload events re-run the state query for the stored
 * element, so the screen follows changes made elsewhere. onDestroy must be called to unregister
 * from the bus.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreItemDetailsInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreItemDetailsInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsView;

public class StoreItemDetailsPresenterImpl implements StoreItemDetailsPresenter.View, StoreItemDetailsPresenter.Interactor {

    private StoreItemDetailsView mStoreItemDetailsView;
    private StoreItemDetailsInteractor mStoreItemDetailsInteractor;
    private Context mContext;
    private StoreElement mStoreElement;

    public StoreItemDetailsPresenterImpl(Context context,StoreItemDetailsView mItemView,StoreElement storeElement) {
        mStoreItemDetailsInteractor = new StoreItemDetailsInteractorImpl(context, this);
        this.mStoreItemDetailsView = mItemView;
        this.mContext = context;
        this.mStoreElement = storeElement;

        // Registration happens in the constructor, so each instance stays subscribed until
        // onDestroy unregisters it.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void updateViewState(StoreElement mStoreElement) {
        mStoreItemDetailsInteractor.updateViewState(mStoreElement);
    }

    @Override
    public void onActionClick(StoreElement mStoreElement) {
        mStoreItemDetailsInteractor.onActionClick(mStoreElement);
    }

    @Override
    public void onDestroy() {
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void onViewUpdated(boolean isSaved, boolean isInTransit) {
        // In-transit takes priority over saved. An item still moving shows progress, with isSaved
        // passed along, and only settled items get a button. For example, saved=true with
        // inTransit=false shows the remove button, while saved=false with inTransit=false shows
        // download.
        if (isInTransit) {
            mStoreItemDetailsView.showDownloadProgress(isSaved);
        } else if (isSaved) {
            mStoreItemDetailsView.showRemoveButton();
        } else {
            mStoreItemDetailsView.showDownloadButton();
        }
    }

    @Override
    public void onErrorReceived(String errorText, int duration) {
        mStoreItemDetailsView.displayAlert(errorText,duration);
    }

    @Subscribe
    public void handleAppListReloadEvent(AppListReloadEvent event){
        // This uses the element from construction, not any element passed to earlier calls.
        updateViewState(mStoreElement);
    }

    @Subscribe
    public void handleStreamListReloadEvent(StreamListReloadEvent event){
        updateViewState(mStoreElement);
    }
}
