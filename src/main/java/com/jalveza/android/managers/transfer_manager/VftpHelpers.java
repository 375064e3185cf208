/*
 * Splits a byte buffer into 128-byte packages for transfer. getPackageCount rounds the content
 * length up to whole packages, and getDataPackageSize gives the length of one package by index.
 * getFileSection uses getDataPackageSize to copy that package's bytes out of the buffer.
 * getDataPackageSize calls getPackageCount only when the length is not an exact multiple of 128.
 */
package com.jalveza.android.managers.transfer_manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VftpHelpers {

    public static final int FILE_PACKAGE_SIZE = 128;

    private static final Logger log = LoggerFactory.getLogger(VftpHelpers.class);

    /**
     * Ceiling division by 128. For 300 bytes, 300 / 128 = 2 with remainder 44, so the result is 3.
     * For 256 bytes it is exactly 2, and for 0 bytes it is 0.
     */
    public static int getPackageCount(int contentSize) {
        int package_count = (contentSize) / FILE_PACKAGE_SIZE;

        if (contentSize % FILE_PACKAGE_SIZE != 0) {
            log.debug("VFTP - Current file ( " + contentSize + " ) package count " + (package_count + 1));
            return package_count + 1;
        }

        log.debug("VFTP - Current file ( " + contentSize + " ) package count " + package_count);
        return package_count;
    }

    public static byte[] getFileSection(int package_index, byte[] contentBuffer) {
        int size = getDataPackageSize(package_index, contentBuffer.length);
        byte[] buffer = new byte[size];
        log.debug("VFTP - get_file_section: chunk index = " + package_index + " content size = " + contentBuffer.length + " allocated = " + buffer.length);

        // The copy starts at package_index * 128, so package_index must be below the package
        // count; otherwise the source range runs past contentBuffer and arraycopy throws.
        System.arraycopy(contentBuffer, package_index * FILE_PACKAGE_SIZE, buffer, 0, size);

        return buffer;
    }

    public static int getDataPackageSize(int package_index, int data_size) {
        int package_count;

        // When the size is an exact multiple of 128, every package is full, so the index is not
        // checked.
        if (data_size % FILE_PACKAGE_SIZE == 0) {
            log.debug("VFTP - package size 128");
            return FILE_PACKAGE_SIZE;
        }

        package_count = VftpHelpers.getPackageCount(data_size);
        // Only the last package can be short. For 300 bytes (3 packages), indices 0 and 1 get 128
        // and index 2 gets 300 - 2 * 128 = 44.
        if (package_index + 1 < package_count) {
            log.debug("VFTP - package size 128");
            return FILE_PACKAGE_SIZE;
        } else {
            log.debug("VFTP - package size " + (data_size - (package_count - 1) * FILE_PACKAGE_SIZE));
            return data_size - (package_count - 1) * FILE_PACKAGE_SIZE;
        }
    }
}
