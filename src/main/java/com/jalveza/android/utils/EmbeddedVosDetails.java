/*
 * Holds fixed, process-wide details of an embedded update: kernel and bootloader SystemInfo.System
 * values, an update type, a summary and an id, all read through static getters. Nothing in the
 * class assigns id, so getId returns 0.
 */
package com.jalveza.android.utils;

import com.jalveza.com.android.vos.update.SystemInfo;

public final class EmbeddedVosDetails {

    public static final int TYPE_KERNEL = 0;
    public static final int TYPE_BOOTLOADER = 1;


    private static SystemInfo.System bootloaderSystemInfo = new SystemInfo.System(1, 4, 0, 0);
    private static SystemInfo.System kernelSystemInfo = new SystemInfo.System(2, 0, 0, 0);
    private static int type = TYPE_KERNEL;
    private static String summary = "This is a new update";
    private static long id;

    public static int getType() {
        return type;
    }

    public static String getSummary() {
        return summary;
    }

    public static SystemInfo.System getBootloaderSystemInfo() {
        return bootloaderSystemInfo;
    }

    public static SystemInfo.System getKernelSystemInfo() {
        return kernelSystemInfo;
    }

    public static long getId() {
        return id;
    }

    /**
     * Builds text as v followed by the major, minor, hotfix and build numbers joined by dots, such
     * as v2.0.0.0.
     */
    public static String getKernelVersion() {
        return "v" + kernelSystemInfo.getMajorVersion() + "." + kernelSystemInfo.getMinorVersion() + "." + kernelSystemInfo.getHotfixVersion() + "." + kernelSystemInfo.getBuildVersion();
    }

    public static String getBootloaderVersion() {
        return "v" + bootloaderSystemInfo.getMajorVersion() + "." + bootloaderSystemInfo.getMinorVersion() + "." + bootloaderSystemInfo.getHotfixVersion() + "." + bootloaderSystemInfo.getBuildVersion();
    }
}
