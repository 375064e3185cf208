package com.jalveza.android.models;

/**
 * A file of an app install: its id, its size on the watch and its MD5.
 */
public class FileMetadataModel {

    private FileIdModel fileId;
    private short size;
    private byte[] md5;

    public FileIdModel getFileId() {
        return fileId;
    }

    public void setFileId(FileIdModel fileId) {
        this.fileId = fileId;
    }

    public short getSize() {
        return size;
    }

    public void setSize(short size) {
        this.size = size;
    }

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }
}
