/*
 * Android bound service that creates one Authenticator in onCreate and returns that object's
 * binder to every client in onBind. Because the system runs onCreate before onBind, the
 * authenticator field is always set when a binder is requested.
 */
package com.jalveza.android.cloud_communication.phone_account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticatorService extends Service {

    private Authenticator authenticator;
    private Logger log = LoggerFactory.getLogger(AuthenticatorService.class);

    @Override
    public void onCreate() {
        log.info("SampleSyncAdapter Authentication Service started.");
        authenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        log.info("SampleSyncAdapter Authentication Service stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.info("getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
        return authenticator.getIBinder();
    }

}
