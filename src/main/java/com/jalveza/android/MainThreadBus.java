package com.jalveza.android;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's Otto bus. Events posted from any thread (BLE worker, Retrofit and sync threads,
 * scanner callbacks) are delivered to subscribers on the main thread. Registering is allowed from
 * any thread, since some managers register from the BLE worker.
 */
public class MainThreadBus extends Bus {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus() {
        super(ThreadEnforcer.ANY);
    }

    /**
     * On the main thread the event is delivered at once; from any other thread it is handed to the
     * main looper and delivered when that runs.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
