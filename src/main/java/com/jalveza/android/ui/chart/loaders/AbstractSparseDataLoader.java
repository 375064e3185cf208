/*
 * Base AsyncTaskLoader for SparseArray results. It caches the last delivered array, hands it back
 * on each start, and loads again only when a change is pending or nothing is cached. If an
 * observer URI is set before the first start, a ContentObserver on that URI and its descendants
 * marks the content as changed, and onReset unregisters it. Arrays that are replaced, cancelled or
 * reset are cleared in place through onReleaseResource, and subclasses supply loadInBackground.
 */
package com.jalveza.android.ui.chart.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.util.SparseArray;

public abstract class AbstractSparseDataLoader<D> extends AsyncTaskLoader<SparseArray<D>> {

    private SparseArray<D> data;
    private Uri observerUri;
    private CustomContentObserver mObserver;

    public AbstractSparseDataLoader(Context c) {
        super(c);
    }

    public Uri getObserverUri() {
        return observerUri;
    }

    /**
     * It is an inner class so onChange can call the loader's onContentChanged, which forces a load
     * when the loader is started and otherwise leaves a pending change.
     */
    public class CustomContentObserver extends ContentObserver {

        public CustomContentObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChanged();
        }
    }

    /**
     * Example: with A cached, delivering B caches B, passes it on if the loader is started, then
     * clears A; delivering A again clears nothing, because it is the same object.
     */
    @Override
    public void deliverResult(SparseArray<D> _data) {
        if (isReset()) {
            onReleaseResource(data);
        }

        SparseArray<D> oldData = data;
        data = _data;

        if (isStarted())
            super.deliverResult(data);

        if (oldData != null && oldData != _data) {
            onReleaseResource(oldData);
        }
    }

    public void setObserverUri(Uri observerUri) {
        this.observerUri = observerUri;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }

        if (mObserver == null && observerUri != null) {
            mObserver = new CustomContentObserver(new Handler());
            getContext().getContentResolver().registerContentObserver(
                    observerUri, true, mObserver);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    /**
     * A null result is cached as null, so the next start forces another load.
     */
    @Override
    public SparseArray<D> loadInBackground() {
        return null;
    }

    @Override
    public void onCanceled(SparseArray<D> data) {
        super.onCanceled(data);
        onReleaseResource(data);
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();

        if (isReset()) {
            onReleaseResource(data);
        }
        data = null;

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(
                    mObserver);
            mObserver = null;
        }
    }

    public void onReleaseResource(SparseArray<D> data) {
        if (data != null) {
            data.clear();
        }
    }

    public CustomContentObserver getObserver() {
        return mObserver;
    }

    public void setObserver(CustomContentObserver mObserver) {
        this.mObserver = mObserver;
    }

}
