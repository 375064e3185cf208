// Host stand-in: ResultReceiver as Android runs it. Robolectric's shadow calls onReceiveResult at once
// on the sender's thread, and on whichever copy the sender holds (for a receiver that crossed a Parcel,
// a plain ResultReceiver that drops the result); with this empty shadow ResultReceiver's own code runs:
// the result goes through the receiver's binder to the receiver the app made, and to its Handler.
package host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

@Implements(ResultReceiver.class)
public class HostResultReceiver {
}
