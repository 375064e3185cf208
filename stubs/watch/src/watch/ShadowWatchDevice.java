// Stand-in for the phone's Bluetooth stack around bonding with the watch (part of the watch stand-in).
// Robolectric's ShadowBluetoothDevice bonds and unbonds at once but tells no one; a phone keeps the
// bonded list and sends ACTION_BOND_STATE_CHANGED. Tests that pair the watch run with this shadow
// (@Config(shadows = ShadowWatchDevice.class), or shadows=watch.ShadowWatchDevice in robolectric.properties).
package watch;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowWatchDevice extends ShadowBluetoothDevice {

    @Implementation
    @Override
    protected boolean createBond() {
        int previous = getBondState();
        boolean started = super.createBond();
        if (started && isTheWatch()) {
            Watch.current().bondChanged(previous, BluetoothDevice.BOND_BONDED);
        }
        return started;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        int previous = getBondState();
        boolean removed = super.removeBond();
        if (removed && isTheWatch()) {
            Watch.current().bondChanged(previous, BluetoothDevice.BOND_NONE);
        }
        return removed;
    }

    private boolean isTheWatch() {
        return Watch.current() != null && Shadow.extract(Watch.current().device()) == this;
    }
}
