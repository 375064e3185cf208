package com.jalveza.android.service.nls;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.jalveza.android.VectorApplication;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts on the phone's calls for the watch. The watch's call alert comes from CallReceiver.
 */
public class PhoneCallHandler {

    private static final Logger log = LoggerFactory.getLogger(PhoneCallHandler.class);

    /**
     * Ends the ringing call when the watch rejects its call alert. CallReceiver keeps
     * sIsIncomingCallActive true from ringing until the call is answered, missed or ended, so a late
     * reject never hangs up an answered call. API 28+ uses TelecomManager.endCall (needs
     * ANSWER_PHONE_CALLS); older releases go through the hidden ITelephony.endCall.
     */
    public static void rejectCall(Context context) {
        if (!VectorApplication.sIsIncomingCallActive) {
            log.debug("CALLS: reject requested but no incoming call is ringing.");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                log.debug("CALLS: reject call, ended = " + telecomManager.endCall());
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephony = telephonyManager.getClass().getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephonyManager);
                telephony.getClass().getMethod("endCall").invoke(telephony);
                log.debug("CALLS: reject call through ITelephony");
            }
        } catch (Exception e) {
            log.error("CALLS: could not reject the call: " + e.getMessage());
        }
    }
}
