/*
 * Describes an application package with a position, a name and its length, a file count, an app id
 * and a list of file metadata, all behind getters and setters.
 */
package com.jalveza.android.models;

import java.util.List;

public class ApplicationPackageModel {
    /**
     * position, nameLength and numberOfFiles are signed bytes, so values above 127 read back
     * negative.
     */
    private byte position;
    /**
     * nameLength is set on its own and is neither derived from nor checked against name.
     */
    private byte nameLength;
    private byte numberOfFiles;
    private int appId;

    /**
     * Unlike the other fields, name has package-private access, so classes in this package can
     * read and write it directly.
     */
    String name;

    private List<FileMetadataModel> metadataList;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int id) {
        this.appId = id;
    }

    public byte getNameLength() {
        return nameLength;
    }

    public void setNameLength(byte length) {
        this.nameLength = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String packageName) {
        this.name = packageName;
    }

    public byte getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(byte files) {
        this.numberOfFiles = files;
    }

    public List<FileMetadataModel> getMetadataList() {
        return metadataList;
    }

    public void setMetadataList(List<FileMetadataModel> metadataList) {
        this.metadataList = metadataList;
    }

    public byte getPosition() {
        return position;
    }

    public void setPosition(byte position) {
        this.position = position;
    }
}
