package com.jalveza.android.managers.transfer_manager;

import android.content.Context;

import com.jalveza.android.MainThreadBus;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.Constants;

/**
 * Implemented by all classes that implement the functionality of inner vectorFTP protocol to send messages to watch.
 */
public interface TransferManager {


    /**
     * Inject the application context
     */
    public TransferManager setApplicationContext(Context context);

    /**
     * Injects the event bus
     */
    public TransferManager setEventBus(MainThreadBus bus);

    /**
     * Send the file at the provided path.
     * @param filePath filepath;
     * @param fileId the id of the file.
     * @param fileType type of the file.
     * @param uncompressedSize size of the file before compressing it.
     * @param isCompressed the file is compressed or not.
     * @param forced the transfer is forced or not.
     */
    public void sendFile(String filePath, int fileId, Constants.VftpFileType fileType, short uncompressedSize, boolean isCompressed, boolean forced);

    /**
     * Send the bytes in the file
     * @param fileBytes byte array that represent the content of the file.
     * @param fileId the id of the file.
     * @param fileType type of the file.
     * @param uncompressedSize size of the file before compressing it.
     * @param isCompressed the file is compressed or not.
     * @param forced the transfer is forced or not.
     */
    public void sendFile(byte[] fileBytes, int fileId, Constants.VftpFileType fileType, short uncompressedSize, boolean isCompressed, boolean forced);

     /**
      * Request file from watch
      * @param transferType type of the file to be retrieved.
      * @param fileId the id of the file to be retrieved.
      */
    public void requestFile(Constants.VftpFileType transferType, int fileId);

    /**
     * Process bytes sent by watch
     * @param vftpDataMessage DataMessage received from watch
     */
    public void receivedVftpMessage(DataMessage vftpDataMessage);
}
