package com.jalveza.android.cloud_communication.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the SyncAdapter that uploads activity, sleep and logs for the
 * com.jalveza.android account on authority com.jalveza.android.database.contentprovider.
 */
public class SyncService extends Service {

    /**
     * One adapter per process, shared by every bind.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
