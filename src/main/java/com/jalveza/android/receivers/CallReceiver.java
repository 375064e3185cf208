/*
 * Turns phone-state broadcasts into a small call state machine and forwards call events to
 * BleService as notification messages. An outgoing-call broadcast only records the dialled number.
 * A state broadcast has its string extra mapped to a TelephonyManager constant and passed to
 * onCallStateChanged. Static fields carry the last state, start time, direction and number across
 * calls to onReceive, whichever receiver instance handles them. Ringing sends a PHONE_CALL
 * message; answer, miss and end each send REMOVE_PHONE_CALL, and every handler also updates
 * VectorApplication.sIsIncomingCallActive.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.service.ble.BleService;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(CallReceiver.class);

    /**
     * Starts at IDLE, so an IDLE broadcast arriving first is treated as no change and ignored.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    /**
     * Set to true on ringing and on an answered call, and to false on an outgoing off-hook. It
     * decides whether an IDLE that follows OFFHOOK counts as the end of an incoming call.
     */
    private static boolean isIncoming;
    /**
     * Filled by the outgoing-call broadcast or on ringing, then passed to the answer, miss and end
     * handlers in place of the number on later broadcasts.
     */
    private static String savedNumber;

    /**
     * Every message in this class uses this one container id, so the ringing and removal messages
     * share a single key.
     */
    private static final String CALL_NOTIFICATION_CONTAINER_ID = "phone_call_container_it";

    @Override
    public void onReceive(Context context, Intent intent) {

        // need to get the outgoing number like this
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Only the number is stored here; this broadcast causes no state transition.
            savedNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        }
        else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // The default of 0 equals CALL_STATE_IDLE, so a state string that matches none of the
            // three constants is treated as idle.
            int state = 0;

            if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            // number comes from the incoming-number extra and may be null when that extra is
            // absent; only the ringing branch reads it.
            onCallStateChanged(context, state, number);
        }
    }

    //Incoming call-  goes from IDLE to RINGING when it rings, to OFFHOOK when it's answered, to IDLE when its hung up
    //Outgoing call-  goes from IDLE to OFFHOOK when it dials out, to IDLE when hung up
    public void onCallStateChanged(Context context, int state, String number) {

        // Repeated broadcasts of the same state return before any handler runs or any static field
        // changes.
        if(lastState == state) {
            //No change, debounce extras
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                log.debug("CALL RECEIVER: Call state ringing");

                isIncoming = true;
                // callStartTime is set at ring time and later passed to the miss handler; the
                // off-hook branches overwrite it.
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                //Transition of ringing->offhook is the pickup of an incoming call
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Reaching OFFHOOK from anything other than RINGING, normally IDLE, counts as
                    // a dialled-out call: the direction becomes outgoing and no message is sent.
                    isIncoming = false;
                    callStartTime = new Date();
                    log.debug("CALL RECEIVER: onOutgoingCallStarted");
                }
                else {
                    // RINGING followed by OFFHOOK is an answered incoming call, so the removal
                    // message uses the number saved at ring time.
                    isIncoming = true;
                    callStartTime = new Date();
                    log.debug("CALL RECEIVER: Call state offhook: isIncoming == true");
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    log.debug("CALL RECEIVER: Call state idle - miss");
                    // Sends the same REMOVE_PHONE_CALL message as a normal end; the only
                    // difference is the log line and handler name.
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming){
                    // Reached for the sequence RINGING, OFFHOOK, IDLE: lastState is OFFHOOK, and
                    // isIncoming is still true from the answered-call branch.
                    log.debug("CALL RECEIVER: Call state idle - incoming call ended");
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                else {
                    // Sequence IDLE, OFFHOOK, IDLE leaves isIncoming false, so an outgoing call is
                    // only logged.
                    log.debug("CALL RECEIVER: onOutgoingCallEnded");
                }
                break;
        }
        // Updated after the switch so each branch compares against the previous state; a value
        // that matches no case is still recorded.
        lastState = state;
    }


    /**
     * Builds a PHONE_CALL message with the caller number in the title position and hands it to
     * BleService through the service_send and notification_payload extras.
     */
    protected void onIncomingCallReceived(Context ctx, String number, Date start){

        log.debug("NOTIFICATIONS: CALL RECEIVER: started ringing");

        NotificationInfoMessage notification = new NotificationInfoMessage(
                CALL_NOTIFICATION_CONTAINER_ID,
                NotificationInfoMessage.PHONE_CALL,
                number,
                "",
                "phone_call",
                -1,
                "",
                ""
        );

        // Raised here and cleared by each of the three removal handlers, so the flag is true from
        // ringing until the call is answered, missed or ended.
        VectorApplication.sIsIncomingCallActive = true;

        Intent intentService = new Intent(ctx, BleService.class);
        intentService.putExtra("service_send", "service_notification");
        intentService.putExtra("notification_payload", notification);
        ctx.startService(intentService);
    }

    /**
     * REMOVE_PHONE_CALL counterpart of the ringing message, sent when a ringing call is picked up.
     */
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {

        log.debug("NOTIFICATIONS: CALL RECEIVER: call answered");
        NotificationInfoMessage notification = new NotificationInfoMessage(
                CALL_NOTIFICATION_CONTAINER_ID,
                NotificationInfoMessage.REMOVE_PHONE_CALL,
                number,
                "",
                "phone_call",
                -1,
                "",
                ""
        );

        VectorApplication.sIsIncomingCallActive = false;

        Intent intentService = new Intent(ctx, BleService.class);
        intentService.putExtra("service_send", "service_notification");
        intentService.putExtra("notification_payload", notification);
        ctx.startService(intentService);
    }

    /**
     * Sent when an answered incoming call returns to idle; end is accepted but not placed in the
     * message.
     */
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {

        log.debug("NOTIFICATIONS: CALL RECEIVER: call ended");
        NotificationInfoMessage notification = new NotificationInfoMessage(
                CALL_NOTIFICATION_CONTAINER_ID,
                NotificationInfoMessage.REMOVE_PHONE_CALL,
                number,
                "",
                "phone_call",
                -1,
                "",
                ""
        );

        VectorApplication.sIsIncomingCallActive = false;

        Intent intentService = new Intent(ctx, BleService.class);
        intentService.putExtra("service_send", "service_notification");
        intentService.putExtra("notification_payload", notification);
        ctx.startService(intentService);
    }

    /**
     * Sent when a call goes from ringing straight to idle.
     */
    protected void onMissedCall(Context ctx, String number, Date start) {

        log.debug("NOTIFICATIONS: CALL RECEIVER: call ended missed");
        NotificationInfoMessage notification = new NotificationInfoMessage(
                CALL_NOTIFICATION_CONTAINER_ID,
                NotificationInfoMessage.REMOVE_PHONE_CALL,
                number,
                "",
                "phone_call",
                -1,
                "",
                ""
        );

        VectorApplication.sIsIncomingCallActive = false;

        Intent intentService = new Intent(ctx, BleService.class);
        intentService.putExtra("service_send", "service_notification");
        intentService.putExtra("notification_payload", notification);
        ctx.startService(intentService);
    }
}
