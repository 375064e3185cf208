/*
 * Holds one resource record as public boxed fields, each null until set.
 */
package com.jalveza.android.models;

public class LocalResource {

    public Integer id;

    public String content;

    public Boolean compressed;

    public Short decompressedSize;

    public String type;

    public String md5;

    /**
     * Prints every field, with null ones shown as "null" by string concatenation.
     */
    @Override
    public String toString()
    {
        return "Resource| id = " + id + " | content = " + content + " | compressed = " + compressed +
                " | decompressedSize = " + decompressedSize + " | type = " + type + " | md5 = " + md5;
    }
}
