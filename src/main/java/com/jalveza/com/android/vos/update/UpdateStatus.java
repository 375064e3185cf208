/*
 * Holds one update status from the watch as a progress value and an error code, converted to and
 * from a 2-byte array with progress in byte 0 and the code in byte 1.
 */
package com.jalveza.com.android.vos.update;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class UpdateStatus implements Serializable {
    private int progress;
    private UpdateStatusErrors status;

    public UpdateStatus() {
        this.status = UpdateStatusErrors.UPDATE_STATUS_NOT_INIT;
        this.progress = 0;
    }

    /**
     * Reads only the first two bytes, so a shorter array throws; bytes are signed, so 0xC8 reads
     * as progress -56, and an unknown code becomes UPDATE_STATUS_UNDEFINED.
     */
    public UpdateStatus(byte[] data) {
        this.progress = data[0];
        this.status = UpdateStatusErrors.fromInt(data[1]);
    }

    public int getProgress() {
        return progress;
    }

    public UpdateStatusErrors getStatus() {
        return status;
    }

    /**
     * Inverse of the byte constructor; the casts keep the low 8 bits, so progress 300 is stored as
     * 44.
     */
    public byte[] serialize() {
        ByteBuffer messageBuffer = ByteBuffer.allocate(2);
        messageBuffer.put((byte) this.progress);
        messageBuffer.put((byte) this.status.getValue());
        return messageBuffer.array();
    }

    @Override
    public String toString() {
        return "progress: " + this.progress + "; status: " + this.status;
    }

    public enum UpdateStatusErrors {
        UPDATE_STATUS_UNDEFINED(-1),
        UPDATE_STATUS_OK(0),
        UPDATE_STATUS_INITIALIZED(1),
        UPDATE_STATUS_INDEX_DIF(2),
        UPDATE_STATUS_NOT_INIT(3),
        UPDATE_STATUS_TYPE_DIF(4),
        UPDATE_STATUS_SOURCE_DIF(5),
        UPDATE_STATUS_SAME_DEST(6),
        UPDATE_STATUS_CRC_DIF(7),
        UPDATE_STATUS_HEX_TYPE_DIF(8);

        private int value;

        UpdateStatusErrors(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Returns UPDATE_STATUS_UNDEFINED for any value with no matching constant, e.g. 9.
         */
        public static UpdateStatusErrors fromInt(int value) {
            for (UpdateStatusErrors error : values()) {
                if (error.getValue() == value) {
                    return error;
                }
            }
            return UPDATE_STATUS_UNDEFINED;
        }
    }
}
