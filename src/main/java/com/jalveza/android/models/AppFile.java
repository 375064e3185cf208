/*
 * Describes an app file payload with its real and compressed sizes, a compression flag and an MD5
 * string. toString prints every field.
 */
package com.jalveza.android.models;

public class AppFile {

    public String data;

    public long realSize;

    public long compressedSize;

    public boolean compressed;

    public String md5;

    @Override
    public String toString() {
        return "Data = " + data + " | realSize = " + realSize + " | compressedSize = " + compressedSize +
                " | is compressed = " + compressed + " | md5 = " + md5;
    }
}
