/*
 * Pairs a UUID with a data byte array. Both references are final, but the array is stored as
 * given, so its contents can still change.
 */
package com.jalveza.android.models;

import java.util.UUID;

public class BtResponse {
    public final UUID uuid;
    public final byte[] data;

    public BtResponse(UUID aUuid, byte[] aData) {
        uuid = aUuid;
        data = aData;
    }
}
