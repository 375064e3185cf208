package com.jalveza.android.utils;

/**
 * Byte helpers for log lines.
 */
public class ByteManipulationUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Hex dump with a space after each byte, e.g. {0x0A, (byte) 0xFF} gives "0A FF ". A null array
     * gives "null".
     */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]).append(' ');
        }
        return sb.toString();
    }
}
