/*
 * Holds version numbers for three firmware parts (bios, bootloader, kernel) and a current-state
 * byte, parsed from a raw byte packet. Byte 0 is the current state. The layout of the remaining
 * bytes depends on the protocol version passed in. Nested System objects hold one part's four
 * version numbers and format them as dotted strings.
 */
package com.jalveza.com.android.vos.update;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo implements Serializable {

    /**
     * Marks a number the packet did not supply; it cannot clash with parsed values, which are
     * masked into 0..255.
     */
    public static final int UNSET_VALUE = -1;

    public static final byte SYSTEM_BIOS = 0;
    public static final byte SYSTEM_BOOTLOADER = 1;
    public static final byte SYSTEM_KERNEL = 2;
    public static final byte SYSTEM_NONE = -1;

    private static final Logger log = LoggerFactory.getLogger(SystemInfo.class);

    /**
     * Turns a signed byte into its unsigned value, e.g. (byte)0xC8 is -56, and -56 & 0xFF gives
     * 200.
     */
    private final static int MASK = 0xFF;

    private byte current;
    private System biosInfo;
    private System bootloaderInfo;
    private System kernelInfo;

    public SystemInfo() {
        this.current = SYSTEM_NONE;
        this.biosInfo = new System(UNSET_VALUE, UNSET_VALUE, UNSET_VALUE, UNSET_VALUE);
        this.bootloaderInfo = new System(UNSET_VALUE, UNSET_VALUE, UNSET_VALUE, UNSET_VALUE);
        this.kernelInfo = new System(UNSET_VALUE, UNSET_VALUE, UNSET_VALUE, UNSET_VALUE);
    }

    /**
     * Versions 0 and 1 need at least 10 bytes (three per part at offsets 1–9); version 2 needs 13
     * (four per part at offsets 1–12). For any other version the three System fields stay null.
     */
    public SystemInfo(byte[] rawData, short version) {
        this.current = rawData[0];
        if (version == 0 || version == 1) {
            // The older layouts have no build byte, so build stays UNSET_VALUE and prints as e.g.
            // "1.2.3.-1".
            biosInfo = new System(rawData[1]&MASK, rawData[2]&MASK, rawData[3]&MASK, UNSET_VALUE);
            bootloaderInfo = new System(rawData[4]&MASK, rawData[5]&MASK, rawData[6]&MASK, UNSET_VALUE);
            kernelInfo = new System(rawData[7]&MASK, rawData[8]&MASK, rawData[9]&MASK, UNSET_VALUE);
        }

        else if (version == 2) {
            biosInfo = new System(rawData[1]&MASK, rawData[2]&MASK, rawData[3]&MASK, rawData[4]&MASK);
            bootloaderInfo = new System(rawData[5]&MASK, rawData[6]&MASK, rawData[7]&MASK, rawData[8]&MASK);
            kernelInfo = new System(rawData[9]&MASK, rawData[10]&MASK, rawData[11]&MASK, rawData[12]&MASK);
        }
    }

    public byte getCurrent() {
        return current;
    }

    public System getBiosInfo() {
        return biosInfo;
    }

    public System getBootloaderInfo() {
        return bootloaderInfo;
    }

    public System getKernelInfo() {
        return kernelInfo;
    }

    /**
     * Copies references, so both objects then share the same System instances.
     */
    public void duplicate(SystemInfo systemInfo) {
        this.current = systemInfo.current;
        this.biosInfo = systemInfo.biosInfo;
        this.bootloaderInfo = systemInfo.bootloaderInfo;
        this.kernelInfo = systemInfo.kernelInfo;
    }

    /**
     * Inside SystemInfo, an unqualified System names this nested class, not java.lang.System.
     */
    public static class System implements Serializable {
        private int majorVersion;
        private int minorVersion;
        private int hotfixVersion;
        private int buildVersion;

        public System(int majorVersion, int minorVersion, int hotfixVersion, int buildVersion) {
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
            this.hotfixVersion = hotfixVersion;
            this.buildVersion = buildVersion;
        }

        public int getMajorVersion() {
            return majorVersion;
        }

        public int getMinorVersion() {
            return minorVersion;
        }

        public int getHotfixVersion() {
            return hotfixVersion;
        }

        public int getBuildVersion() {
            return buildVersion;
        }

        @Override
        public String toString() {
            return majorVersion + "." +
                    minorVersion + "." +
                    hotfixVersion + "." +
                    buildVersion;
        }
    }

    @Override
    public String toString() {
        // current is printed as a signed byte, so SYSTEM_NONE shows as -1.
        return "Current state: " + current +
                "; Bios: " + biosInfo.toString() +
                "; Bootloader: " + bootloaderInfo.toString() +
                "; Kernel: " + kernelInfo.toString();
    }
}
