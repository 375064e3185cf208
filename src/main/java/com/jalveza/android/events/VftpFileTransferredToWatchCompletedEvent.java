package com.jalveza.android.events;

import com.jalveza.android.managers.transfer_manager.VftpFile;

/**
 * Posted when a file has been fully sent to the watch.
 */
public class VftpFileTransferredToWatchCompletedEvent {

    private VftpFile file;

    public VftpFileTransferredToWatchCompletedEvent(VftpFile file) {
        this.file = file;
    }

    public VftpFile getFile() {
        return file;
    }
}
