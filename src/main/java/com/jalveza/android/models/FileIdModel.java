package com.jalveza.android.models;

import com.jalveza.android.utils.Constants;

/**
 * Identifies a file on the watch by its id and type.
 */
public class FileIdModel {

    private int id;
    private Constants.VftpFileType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Constants.VftpFileType getType() {
        return type;
    }

    public void setType(Constants.VftpFileType type) {
        this.type = type;
    }
}
