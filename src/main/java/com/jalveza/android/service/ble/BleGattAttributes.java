/*
 * Maps the shield's GATT service and characteristic UUID strings to readable names, falling back
 * to a caller-supplied default. Keys are matched as exact strings, so the upper-case shield UUIDs
 * and the lower-case data UUIDs only match in the same case they are written here.
 */
package com.jalveza.android.service.ble;

import java.util.HashMap;

public class BleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap<>();

    public static String BLE_SHIELD_SERVICE  = "81A50000-9EBD-0436-3358-BB370C7DA4C5";
    /**
     * This descriptor UUID is not put into the map, so lookup returns the caller's default for it.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String BLE_SHIELD_TX       = "81A50002-9EBD-0436-3358-BB370C7DA4C5";
    public static String BLE_SHIELD_TX_NOT_INFO = "81A50003-9EBD-0436-3358-BB370C7DA4C5";
    public static String BLE_SHIELD_RX       = "81A50001-9EBD-0436-3358-BB370C7DA4C5";

    public static String BLE_SHIELD_DATA_SERVICE  = "9e3b0000-d7ab-adf3-f683-baa2a0e81612";
    public static String BLE_SHIELD_DATA_TX       = "9e3b0001-d7ab-adf3-f683-baa2a0e81612";
    public static String BLE_SHIELD_DATA_RX       = "9e3b0002-d7ab-adf3-f683-baa2a0e81612";


    static {
        attributes.put(BLE_SHIELD_SERVICE, "BLE Shield Service");
        attributes.put(BLE_SHIELD_DATA_SERVICE, "BLE Shield Data Service");
        attributes.put(BLE_SHIELD_TX, "BLE Shield TX");
        attributes.put(BLE_SHIELD_RX, "BLE Shield RX");
        attributes.put(BLE_SHIELD_DATA_RX, "BLE Shield RX Data");
        attributes.put(BLE_SHIELD_DATA_TX, "BLE Shield TX Data ");
        attributes.put(BLE_SHIELD_TX_NOT_INFO, "BLE Shield TX for notifications");
    }

    /**
     * Example: lookup(BLE_SHIELD_RX, "?") gives "BLE Shield RX", while the same UUID in lower case
     * gives "?".
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
