/*
 * Stops the app's notification listener service by calling stopService with an explicit intent to
 * NLService; a service that is not running is left as it is.
 */
package com.jalveza.android.service;

import android.content.Context;
import android.content.Intent;

import com.jalveza.android.service.nls.NLService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceHelpers {
    private static final Logger log = LoggerFactory.getLogger(ServiceHelpers.class);

    public static void stopNotificationListenerService(Context context) {
        Intent nlServiceIntent = new Intent(context, NLService.class);
        context.stopService(nlServiceIntent);
    }
}
