package com.jalveza.android.events;

import com.jalveza.android.managers.transfer_manager.VftpFile;

/**
 * Posted when a file from the watch has been fully received.
 */
public class ReceivedVftpFileFromWatchEvent {

    private VftpFile file;

    public ReceivedVftpFileFromWatchEvent(VftpFile file) {
        this.file = file;
    }

    public VftpFile getFile() {
        return file;
    }
}
