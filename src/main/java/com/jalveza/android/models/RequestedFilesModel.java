/*
 * Holds a count of requested files and the list of their ids.
 */
package com.jalveza.android.models;

import java.util.List;

public class RequestedFilesModel {

    /**
     * A byte, so it holds -128 to 127, and nothing here keeps it equal to the list size.
     */
    private byte numberOfFiles;

    private List<FileIdModel> files;

    public RequestedFilesModel() {

    }

    public byte getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(byte numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    public List<FileIdModel> getFiles() {
        return files;
    }

    public void setFiles(List<FileIdModel> files) {
        this.files = files;
    }
}
