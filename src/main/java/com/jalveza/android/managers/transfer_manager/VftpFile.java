/*
 * Holds one file moving in either direction: its type, id, bytes, both sizes and the compressed
 * and forced flags. Fields use wrapper types so an unset value stays null, which
 * sendDetailsForNextFile checks before sending. Received files start empty, get a buffer from
 * allocateDataBuffer and are filled slice by slice through addContent.
 */
package com.jalveza.android.managers.transfer_manager;

import com.jalveza.android.utils.Constants;

public class VftpFile {

    private Constants.VftpFileType type = null;
    private Integer fileId = null;
    private byte[] fileContent = null;
    /**
     * Signed short, so stored sizes go up to 32767.
     */
    private Short uncompressedSize = null;
    private Short compressedSize = null;
    private Boolean isCompressed = null;
    private Boolean isForced = null;

    public VftpFile() {

    }

    /**
     * compressedSize comes before uncompressedSize in the parameter list.
     */
    public VftpFile(Constants.VftpFileType type, int fileId, byte[] fileContent, short compressedSize, short uncompressedSize, boolean compressed, boolean forced) {
        this.type = type;
        this.fileId = fileId;

        this.fileContent = fileContent;

        this.compressedSize = compressedSize;
        this.uncompressedSize = uncompressedSize;

        this.isCompressed = compressed;
        this.isForced = forced;
    }

    public Short getCompressedSize() {
        return compressedSize;
    }

    public Constants.VftpFileType getType() {
        return type;
    }

    public Integer getFileId() {
        return fileId;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public Short getUncompressedSize() {
        return uncompressedSize;
    }

    public Boolean getIsCompressed() {
        return isCompressed;
    }

    public Boolean getIsForced() {
        return isForced;
    }

    public void setType(Constants.VftpFileType type) {
        this.type = type;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public void setUncompressedSize(Short uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
    }

    public void setCompressedSize(Short compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setIsCompressed(Boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    public void setIsForced(Boolean isForced) {
        this.isForced = isForced;
    }

    /**
     * Replaces any existing content with a zeroed buffer of the given size.
     */
    public void allocateDataBuffer(int size) { fileContent = new byte[size]; }

    /**
     * Copies data into the buffer at the given offset. It returns false instead of throwing when
     * the buffer is null, the offset is negative or the data would run past the buffer's end.
     */
    public boolean addContent(int position, byte[] data) {
        boolean result = false;

        if (data == null) { return result; }

        try {
            System.arraycopy(data, 0, fileContent, position, data.length);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
