/*
 * Models a VFTP message as a one-byte type code followed by extra bytes. A message is built either
 * from those two parts or by parsing a received payload, and serialize writes it back in the same
 * layout.
 */
package com.jalveza.android.managers.transfer_manager;

import com.jalveza.android.utils.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VftpMessage {

    private Constants.VftpMessageType vftpMessageType = null;
    private byte[] extra = null;

    public VftpMessage(Constants.VftpMessageType vftpMessageType, byte[] extra) {
        this.vftpMessageType = vftpMessageType;
        this.extra = extra;
    }

    /**
     * A null or one-byte payload leaves both fields null, so serialize then returns an empty
     * array. For a longer payload, byte 0 is the type and the remaining bytes are copied into
     * extra.
     */
    public VftpMessage(byte[] payload) {
        if (payload != null && payload.length > 1) {
            this.vftpMessageType = Constants.VftpMessageType.getType(payload[0]);

            this.extra = new byte[payload.length - 1];
            System.arraycopy(payload, 1, extra, 0, payload.length - 1);
        }
    }

    public byte[] getExtra() {
        return extra;
    }

    public Constants.VftpMessageType getVftpMessageType() {
        return vftpMessageType;
    }

    public byte[] serialize() {
        byte[] output = new byte[0];

        // Both fields must be set; otherwise an empty array is returned, not null.
        if (extra != null && vftpMessageType != null) {
            ByteBuffer buffer = ByteBuffer.allocate(1 + extra.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The type value is cast to a byte, so only its low 8 bits are written.
            buffer.put((byte) vftpMessageType.getVal());
            buffer.put(extra);

            output = buffer.array();
        }
        return output;
    }
}
