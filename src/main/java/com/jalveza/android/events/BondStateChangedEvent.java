/*
 * Bundles a bond state code with a device name and address. The constructor takes the name before
 * the address, although the fields declare the address first. The fields are package-private, so
 * code in this package can read them directly.
 */
package com.jalveza.android.events;

public class BondStateChangedEvent {

   int bondState;

   String deviceAddress;

   String deviceName;

   public BondStateChangedEvent(int bondState, String deviceName, String deviceAddress) {
       this.bondState = bondState;
       this.deviceAddress = deviceAddress;
       this.deviceName = deviceName;
   }

    public int getBondState() {
        return bondState;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
