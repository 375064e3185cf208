/*
 * Re-registers with the push system whenever Firebase refreshes the instance token, using the
 * shared initializer that the application's onCreate also calls.
 */
package com.jalveza.android;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final Logger log = LoggerFactory.getLogger(VectorInstanceIDListenerService.class);

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        log.debug("VectorInstanceIDListenerService: onTokenRefresh");
        // Uses the application's lazily created initializer, so this works whether or not onCreate
        // has already built it.
        VectorApplication.getRemotePushNotificationsInitializer().registerToRemotePushNotificationSystem(getApplicationContext());
    }
}
