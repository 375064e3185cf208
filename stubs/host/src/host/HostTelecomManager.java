// Host stand-in: the phone's calls, as TelecomManager ends them. A call rings (the phone's call state
// becomes ringing and the phone announces it with PHONE_STATE); ending a ringing call leaves the phone
// idle, which it announces too. Robolectric's TelecomManager ends no call.
package host;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import static org.robolectric.Shadows.shadowOf;

@Implements(TelecomManager.class)
public class HostTelecomManager extends ShadowTelecomManager {

    /** A call from this number rings on the phone. */
    public static void ring(String number) {
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    @Implementation
    @Override
    public boolean endCall() {
        Context app = RuntimeEnvironment.getApplication();
        if (app.getSystemService(TelephonyManager.class).getCallState() != TelephonyManager.CALL_STATE_RINGING) {
            return false;
        }
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        return true;
    }

    private static void callState(int state, String extraState, String number) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }
}
