/*
 * Moves files between the phone and a connected watch in both directions, using a chunked protocol
 * carried by BluetoothManager, and stores workout files received from the watch. Outgoing files
 * are queued; sendDetailsForNextFile dequeues one into mFileToWatch and sends a PUT. A SUCCESS
 * status from the watch triggers the data send, whose command UUID is kept, and the matching
 * CommandStatusEvent SUCCESS posts a completion event that this same class handles to start the
 * next queued file. Incoming files start with a PUT that allocates mFileFromWatch and a package
 * count, then DATA messages fill it by package index until the last one posts the file and stores
 * it. Failures and link changes clear this shared state through transferFailedResets and
 * resetForReceivedData.
 */
package com.jalveza.android.managers.transfer_manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.squareup.otto.Subscribe;
import com.jalveza.android.MainThreadBus;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.FileManager;
import com.jalveza.android.events.CommandStatusEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.ReceivedVftpFileFromWatchEvent;
import com.jalveza.android.events.VftpFileTransferredToWatchCompletedEvent;
import com.jalveza.android.events.VftpStatusFileExistsEvent;
import com.jalveza.android.events.VftpStatusFileNotFoundStatus;
import com.jalveza.android.events.VftpStatusNoSpaceEvent;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.FileUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferManagerImpl implements TransferManager {

    private static final Logger log = LoggerFactory.getLogger(TransferManagerImpl.class);

    private Context mContext;
    private MainThreadBus mBus;

    /**
     * Non-null only between an accepted PUT from the watch and the last DATA package or a reset;
     * while it is set, further PUTs are answered with an error status.
     */
    private VftpFile mFileFromWatch = null; // file sent by watch

    /**
     * Package count for the incoming file, -1 when nothing is being received; valid DATA indexes
     * run from 0 to this value minus one.
     */
    private int mTotalPackagesToReceive = -1;
    /**
     * Index of the most recent DATA package; the incoming file is treated as complete when the
     * package at the highest index arrives, not by counting packages.
     */
    private int mLastReceivedPackage = -1;

    /**
     * Non-null while an outgoing transfer is active, from its PUT until the data send succeeds or
     * a reset; isTransferInProgress reads only this field.
     */
    private VftpFile mFileToWatch = null; // file transferred to watch

    /**
     * UUID of the Bluetooth data command for mFileToWatch; handleCommandStatusEvent ignores status
     * events whose UUID does not match it.
     */
    private UUID mVftpDataSendRequestId = null;

    /**
     * Outgoing files waiting their turn, served first-in first-out by sendDetailsForNextFile.
     */
    private Queue<VftpFile> mFileQueue = new LinkedList<>();

    /**
     * Returns this so setup calls can be chained; mContext must be set before any send, request or
     * asset read.
     */
    @Override
    public TransferManagerImpl setApplicationContext(Context context) {
        mContext = context;
        return this;
    }

    @Override
    public TransferManagerImpl setEventBus(MainThreadBus mainThreadBus) {
        mBus = mainThreadBus;
        return this;
    }

    /**
     * Reads the named asset into memory and queues it. Sending starts at once only when no
     * outgoing transfer is active; otherwise the completion handler picks the file up later. An
     * unreadable asset is dropped without being queued.
     */
    @Override
    public void sendFile(String completeUriPath, int fileId, Constants.VftpFileType fileType, short uncompressedSize, boolean isCompressed, boolean forced) {
        VftpFile vftpFile = getFileFromPath(completeUriPath, fileType, fileId, uncompressedSize, isCompressed, forced);

        if (vftpFile != null) {
            mFileQueue.add(vftpFile);
            printQueue();

            if (!isTransferInProgress()) {
                log.debug("VFTP - No transfer in progress. Triggering transfer for next file.");
                sendDetailsForNextFile();
            } else {
                log.debug("VFTP - Transfer in progress. Triggering transfer for next file.");
                // do nothing, transfer in progress
            }
        }
    }

    /**
     * Same queueing as the asset variant, but takes bytes already in memory; a null array is
     * dropped.
     */
    @Override
    public void sendFile(byte[] fileContent, int fileId, Constants.VftpFileType fileType, short uncompressedSize, boolean isCompressed, boolean forced) {
        VftpFile vftpFile = getFileFromPath(fileContent, fileType, fileId, uncompressedSize, isCompressed, forced);

        if (vftpFile != null) {
            mFileQueue.add(vftpFile);
            printQueue();

            if (!isTransferInProgress()) {
                log.debug("VFTP - No transfer in progress. Triggering transfer for next file.");
                sendDetailsForNextFile();
            } else {
                log.debug("VFTP - Transfer in progress. Triggering transfer for next file.");
                // do nothing, transfer in progress
            }
        }
    }

    /**
     * Asks the watch for a file; the reply comes back through receivedVftpMessage.
     */
    @Override
    public void requestFile(Constants.VftpFileType fileType, int fileId) {
        BluetoothManager.sendVftpRequest(mContext, fileType, fileId);
    }

    /**
     * Routes a watch message by its first byte; an unknown type byte is ignored, while a null
     * message clears all transfer state.
     */
    @Override
    public void receivedVftpMessage(DataMessage message) { // received message from watch, delegate task
        if (message == null) {
            log.error("VFTP - received null message from watch.");
            transferFailedResets();
            return;
        }

        // Each handler re-wraps the raw data and skips this first byte itself, so only the type is
        // read here; multi-byte fields are little-endian throughout.
        ByteBuffer buffer = ByteBuffer.wrap(message.getData()).order(ByteOrder.LITTLE_ENDIAN);

        byte incomigMessageType = buffer.get();


        if (incomigMessageType == Constants.VftpMessageType.VFTP_MESSAGE_TYPE_STATUS.getVal()) {
            log.debug("VFTP - Received STATUS data from watch.");
            receivedStatus(message);
        } else if (incomigMessageType == Constants.VftpMessageType.VFTP_MESSAGE_TYPE_REQ.getVal()) {
            log.debug("VFTP - Received REQ data from watch.");
            receivedRequest(message);
        } else if (incomigMessageType == Constants.VftpMessageType.VFTP_MESSAGE_TYPE_PUT.getVal()) {
            log.debug("VFTP - Received PUT data from watch.");
            receivedPut(message);
        } else if (incomigMessageType == Constants.VftpMessageType.VFTP_MESSAGE_TYPE_DATA.getVal()) {
            log.debug("VFTP - Received DATA message from watch.");
            receivedData(message);
        }
    }

    /**
     * Copies an asset byte by byte into an array. The array length, cast to short, becomes the
     * compressed size, so an asset over 32767 bytes gets a negative stored size.
     */
    private VftpFile getFileFromPath(String pathName, Constants.VftpFileType fileType, int fileId, short uncompressedSize, boolean isCompressed, boolean forced) {
        if (pathName == null) {
            log.error("VFTP - null path received.");
            return null;
        }

        AssetManager assets = mContext.getAssets();
        if (assets == null) { // Retrieving application assets
            log.error("VFTP - Trying to real localization file but can't retrieve assets manager.");
            return null;
        }

        try {
            BufferedInputStream inputStream = new BufferedInputStream(assets.open(pathName));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int result = inputStream.read();
            while (result != -1) {
                byte b = (byte) result;
                buf.write(b);
                result = inputStream.read();
            }
            inputStream.close();
            buf.close();

            byte[] byteArray = buf.toByteArray();

            // The fourth constructor parameter is compressedSize, so the content length fills it
            // and the caller's uncompressedSize goes fifth.
            return new VftpFile(fileType, fileId, byteArray, (short) byteArray.length, uncompressedSize, isCompressed, forced);
        } catch (IOException e) {
            e.printStackTrace();
            log.debug("VFTP - Error");
            return null;
        }
    }

    /**
     * Wraps in-memory bytes the same way, with the array length as the compressed size.
     */
    private VftpFile getFileFromPath(byte[] fileContent, Constants.VftpFileType fileType, int fileId, short uncompressedSize, boolean isCompressed, boolean forced) {
        if (fileContent != null) {
            return new VftpFile(fileType, fileId, fileContent, (short) fileContent.length, uncompressedSize, isCompressed, forced);
        } else {
            log.debug("VFTP - Error - null file content");
            return null;
        }
    }

    /**
     * Handles the watch's reply to a PUT; the second byte is the status code.
     */
    private void receivedStatus(DataMessage message) {
        ByteBuffer buffer  = ByteBuffer.wrap(message.getData()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.get(); // message type
        byte statusCode = buffer.get();

        log.debug("VFTP - status received: " + statusCode);

        switch (statusCode) {
            case 0: // SUCCESS

                // A success while an outgoing file is pending is the go-ahead to stream its data;
                // a success with nothing pending is ignored.
                if (mFileToWatch != null) {
                    // meaning that SEND was called and that we received the request-response from the watch
                    // and then it's time to send the data
                    boolean result = sendFileData(mFileToWatch);

                    if (!result) { transferFailedResets(); }

                }

                break;
            // Error statuses only post events; mFileToWatch stays set, so isTransferInProgress
            // keeps returning true until a reset or a link change.
            case 1: // NO_SPACE
                VectorApplication.getEventBus().post(new VftpStatusNoSpaceEvent());
                break;
            case 2: // FILE NOT FOUND
                VectorApplication.getEventBus().post(new VftpStatusFileNotFoundStatus());
                break;
            case 3: // FILE EXISTS
                VectorApplication.getEventBus().post(new VftpStatusFileExistsEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Answers a watch request for a file. The type byte is mapped to an enum and the file id is
     * read past, but every request gets the FILE_NOT_FOUND reply.
     */
    private void receivedRequest(DataMessage message) {
        byte[] incomingMessage = message.getData();

        ByteBuffer buffer = ByteBuffer.wrap(incomingMessage).order(ByteOrder.LITTLE_ENDIAN);
        buffer.get(); // message type, already know that it's "REQ"

        byte receivedFileType = buffer.get();

        Constants.VftpFileType fileType = Constants.VftpFileType.FILE_TYPE_UNKNOWN;

        switch (receivedFileType) {
            case 1:
                fileType = Constants.VftpFileType.FILE_TYPE_RESOURCE;
                break;
            case 2:
                fileType = Constants.VftpFileType.FILE_TYPE_APPLICATION;
                break;
            case 3:
                fileType = Constants.VftpFileType.FILE_TYPE_LOCALE_TMP;
                break;
            default:
                break;
        }

        buffer.getInt(); // file id

        // right now, we only support sending workouts
        BluetoothManager.sendVftpStatus(mContext, Constants.VftpStatus.VFTP_STATUS_FILE_NOT_FOUND);
    }

    /**
     * Fields are read in this order: type byte, uncompressed size (short), options byte,
     * compressed size (short), file type byte, file id (int).
     */
    private void receivedPut(DataMessage message) {
        /*
             * function :
             *  - reconstruct variables from received buffer
             *  - checks for space availability; responds accordingly
             *  - create a file_slot object
             *  - store the file details; make it visible for subsequent data received from watch
         */

        ByteBuffer buffer = ByteBuffer.wrap(message.getData()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.get(); // message type

        // The space check uses the uncompressed size even for compressed files, and a NO_SPACE
        // reply ends handling before the remaining fields are read.
        short fileSize = buffer.getShort();

        // check space availability
        if (!FileUtils.isSpaceAvailable(fileSize)) {
            BluetoothManager.sendVftpStatus(mContext, Constants.VftpStatus.VFTP_STATUS_NO_SPACE);
        } else {

            // Bit 0 is the compressed flag and bit 1 the forced flag; for options 0x03,
            // isCompressed is 1 and isForced is 2, which is why forced is later tested with != 0
            // and compressed with == 1.
            byte options = buffer.get();
            byte isCompressed = (byte) (options & 0x01);
            byte isForced = (byte) (options & 0x02);
            short fileCompressedSize = buffer.getShort();

            // Sizes are signed shorts, so a value above 32767 reads as negative and is rejected
            // here before any buffer is allocated; compressed files are sized by their compressed
            // length.
            short allocatedSize = (isCompressed == 1) ? fileCompressedSize : fileSize;
            if (allocatedSize < 0) {
                log.error("VFTP - Received PUT with invalid file size: " + allocatedSize);
                BluetoothManager.sendVftpStatus(mContext, Constants.VftpStatus.VFTP_STATUS_ERROR);
                return;
            }

            byte fileTypeUint8 = buffer.get();
            Constants.VftpFileType fileType = Constants.getVftpFileTypeFromValue(fileTypeUint8);

            int fileId = buffer.getInt();

            log.debug("VFTP - Msg received. Type = PUT | file_size = " + fileSize + " | isComp/isForced = " + isCompressed + " " + isForced + " | compressed_size = " + fileCompressedSize + " | file_type = " + fileType.name() + " | file_id = " + fileId);

            // For temporary files, an existing in-progress workout file under the same type-and-id
            // key is deleted before the new file is accepted.
            if (fileType == Constants.VftpFileType.FILE_TYPE_TMP && FileUtils.isFileCreated("workout_progress_" + getUniqueFileId(fileType, fileId))) {
                // trying to put file of this type, but a workout is in progress
                // delete workout ?
                FileManager.deleteFile(FileUtils.getCurrentWorkoutFile(getUniqueFileId(fileType, fileId)));
            }

            ByteBuffer statusCodeBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
            // for now, we can support only one file each time
            if (mFileFromWatch == null) {

                // calculate number of packages to receive
                if (isCompressed == 1) {
                    // The package count is derived from the same size that
                    // populateReceivedFileFields uses for the buffer, so the two stay consistent.
                    mTotalPackagesToReceive = VftpHelpers.getPackageCount(fileCompressedSize);
                }
                else {
                    mTotalPackagesToReceive = VftpHelpers.getPackageCount(fileSize);
                }

                // Build file object to be stored
                mFileFromWatch = populateReceivedFileFields(fileSize, (isCompressed == 1), (isForced != 0), fileCompressedSize, fileType, fileId);

                // Success is sent only after mFileFromWatch is set, so the DATA that follows finds
                // the slot ready.
                BluetoothManager.sendVftpStatus(mContext, Constants.VftpStatus.VFTP_STATUS_SUCCESS);
            } else {
                log.error("VFTP - Received PUT even though current transfer TO watch file is not null.");
                // respond with error
                BluetoothManager.sendVftpStatus(mContext, Constants.VftpStatus.VFTP_STATUS_ERROR);
            }

        }
    }

    /**
     * Each DATA message is a type byte, a package index (short), then the slice bytes. Slices are
     * written at index times FILE_PACKAGE_SIZE, and the transfer ends when the highest index
     * arrives.
     */
    private void receivedData(DataMessage message) {
        /*
         * function:
         *  - store the data received from watch
         */

        if (mFileFromWatch == null) {
            log.error("VFTP - RECEIVING DATA even though there is no record of a file being sent by the watch.");
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(message.getData()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.get(); // message type
        short receivedIndex = buffer.getShort();

        // An index outside 0 to count minus one aborts the incoming transfer and also clears any
        // outgoing one.
        if (receivedIndex < 0 || receivedIndex >= mTotalPackagesToReceive) {
            log.error("VFTP - Received DATA with invalid package index: " + receivedIndex);
            transferFailedResets();
            return;
        }

        mLastReceivedPackage = receivedIndex;

        log.debug("VFTP - Received index = " + receivedIndex + " out of " + mTotalPackagesToReceive);
        log.debug("VFTP - length = " + message.getData().length + " DATA SLICE = " + ByteManipulationUtils.byteArrayToString(message.getData()));

        int sizeOfFileSlice = VftpHelpers.FILE_PACKAGE_SIZE;

        // if this is the last slice of data, modify the slice size accordingly
        if (mLastReceivedPackage + 1 < mTotalPackagesToReceive) {
            // if this is not the last slice of data, set slice to normal
            sizeOfFileSlice = VftpHelpers.FILE_PACKAGE_SIZE;
        } else {
            // Only the highest index carries a partial slice, whose length is the stored size
            // modulo FILE_PACKAGE_SIZE. Were the package size 128 and the compressed size 300,
            // indexes 0 and 1 would carry 128 bytes and index 2 would carry 300 % 128 = 44.
            if (mFileFromWatch.getIsCompressed()) {
                // if last slice of data, set size to be effective remaining data size
                sizeOfFileSlice = mFileFromWatch.getCompressedSize() % VftpHelpers.FILE_PACKAGE_SIZE;
            } else {
                // if file is uncompressed, take the actual file size
                sizeOfFileSlice = mFileFromWatch.getUncompressedSize() % VftpHelpers.FILE_PACKAGE_SIZE;
            }
            if (sizeOfFileSlice == 0) {
                // effective size is a multiple of 128, so the last slice is full
                sizeOfFileSlice = VftpHelpers.FILE_PACKAGE_SIZE;
            }
        }

        log.debug("VFTP - size of slice = " + sizeOfFileSlice);

        // Extra trailing bytes beyond the slice are ignored; a shorter message aborts the
        // transfer.
        if (sizeOfFileSlice < 0 || buffer.remaining() < sizeOfFileSlice) {
            log.error("VFTP - Received DATA message shorter than expected slice size.");
            transferFailedResets();
            return;
        }

        byte[] fileSlice = new byte[sizeOfFileSlice];
        buffer.get(fileSlice);

        // if the slice could not be added, reset the transfer
        boolean result = populateReceivedFileContent(receivedIndex, fileSlice);

        // On the last package, the file is posted before storeReceivedData runs, and the state is
        // cleared only after storing, because storeReceivedData reads mFileFromWatch.
        if (!result) { transferFailedResets(); } else {
            log.debug("VFTP - last package = " + mLastReceivedPackage + " total = " + mTotalPackagesToReceive);
            // data slice was appended; check if it was the last package
            if (mLastReceivedPackage + 1 == mTotalPackagesToReceive) {

                VectorApplication.getEventBus().post(new ReceivedVftpFileFromWatchEvent(mFileFromWatch));

                Constants.VftpFileType fileType = mFileFromWatch.getType();

                storeReceivedData(fileType, mFileFromWatch.getFileId());

                resetForReceivedData();
            }

        }
    }

    /**
     * Returns the receiving side to idle so the next PUT is accepted.
     */
    private void resetForReceivedData() {
        mFileFromWatch = null;
        mTotalPackagesToReceive = -1;
        mLastReceivedPackage = -1;
    }

    /**
     * Only the case labelled workout data is persisted. On a failed write, the partial file is
     * closed and deleted and all transfer state is reset. On success, the file is renamed into the
     * upload directory under a generated name and an upload of every pending file is started.
     */
    private void storeReceivedData(Constants.VftpFileType fileType, int fileId) {
        switch (fileType.getVal()) {
            case 5: // workout data
                    log.debug("VFTP: Store received workout data.");
                    File workoutFile = FileUtils.getCurrentWorkoutFile(getUniqueFileId(fileType, fileId));

                    byte[] data = mFileFromWatch.getFileContent();

                    boolean writeToFileResult = FileManager.performWriteToFile(workoutFile, data);

                    if (!writeToFileResult) {
                        transferFailedResets();
                        FileManager.closeFile(workoutFile);
                        FileManager.deleteFile(workoutFile);
                    } else {
                        FileManager.closeFile(workoutFile);

                        // it time to move to the upload dir;
                        FileManager.renameFile(FileUtils.getUploadDir(), workoutFile.getName(), FileManager.generateUploadFileName());

                        FileManager.uploadAllFilesToCloud(mContext);
                    }

                break;
            default:
                break;
        }
    }

    /* ----------------------------------- UTIL methods ----------------------------------- */

    private String getUniqueFileId(Constants.VftpFileType fileType, int fileId) {
        // This key joins the type's string form and the id; the TMP check in receivedPut and the
        // workout file lookup in storeReceivedData both use it, so they address the same file.
        return fileType + "_" + fileId;
    }

    /**
     * Builds the empty receiving slot; the buffer length equals the size the package count was
     * computed from, and it bounds every slice write.
     */
    private VftpFile populateReceivedFileFields(short fileSize, boolean isCompressed, boolean isForced, short compressedSize, Constants.VftpFileType fileType, int fileId) {
        VftpFile vftpFile = new VftpFile();
        vftpFile.setUncompressedSize(fileSize);
        vftpFile.setIsCompressed(isCompressed);
        vftpFile.setIsForced(isForced);
        vftpFile.setCompressedSize(compressedSize);
        vftpFile.setType(fileType);
        vftpFile.setFileId(fileId);

        if(isCompressed)
            vftpFile.allocateDataBuffer(compressedSize);
        else
            vftpFile.allocateDataBuffer(fileSize);

        return vftpFile;
    }

    /**
     * Returns true only if the slice fits. Were FILE_PACKAGE_SIZE 128, package index 3 with a
     * 128-byte slice would write offsets 384 through 511, so the buffer would need at least 512
     * bytes.
     */
    private boolean populateReceivedFileContent(int packageIndex, byte[] content) {
        boolean finalResult = false;

        if (content == null) {
            log.error("VFTP - trying to add null data to a file content.");
        }

        if (mFileFromWatch.getFileContent() == null) {
            log.error("VFTP - Trying to add file content, but the member variable for VFTP file has not been allocated.");
        } else if (mFileFromWatch.getFileContent().length < (packageIndex * VftpHelpers.FILE_PACKAGE_SIZE) + content.length) {
            log.error("VFTP - Trying to add more data than the file_content property has been allocated for.");
        }
        else {
            boolean result = mFileFromWatch.addContent(packageIndex * VftpHelpers.FILE_PACKAGE_SIZE, content);

            if (!result) {
                log.error("VFTP - Could not add received data to file content property.");
            } else {
                // success here
                finalResult = true;
            }
        }

        return finalResult;
    }

    /**
     * Announces the file to the watch. The compressed size sent is the content length rather than
     * the stored compressedSize field, and the forced flag comes from the caller; the method fails
     * only when no context is set.
     */
    private boolean sendPutFileInfo(VftpFile file, boolean forced) {
        short uncompressedSize = file.getUncompressedSize();
        boolean isCompressed = file.getIsCompressed();
        short compressedSize = (short) file.getFileContent().length;
        Constants.VftpFileType fileType = file.getType();
        int fileId = file.getFileId();

        boolean success = false;
        if (mContext != null) {
            BluetoothManager.sendVftpPut(mContext, uncompressedSize, compressedSize, isCompressed, forced, fileType, fileId);
            success = true;
        } else {
            log.error("VFTP - Trying to PUT file, but context is null");
            success = false;
        }

        return success;
    }

    /**
     * Keeps the command UUID so progress and completion events for this send can be recognised; it
     * always reports success.
     */
    private boolean sendFileData(VftpFile vftpFile) {
        mVftpDataSendRequestId = BluetoothManager.sendVftpData(mContext, vftpFile);

        return true;
    }

    /**
     * Clears both directions of transfer but keeps the queue. If the abandoned outgoing file was a
     * localization file, flag_sync_locale goes back to true, undoing the false written when that
     * file was dequeued.
     */
    private void transferFailedResets() {
        if (mFileToWatch != null && mFileToWatch.getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
            SharedPreferencesHelper.setBooleanPreference("flag_sync_locale", true, mContext);
        }

        mFileToWatch = null;
        mVftpDataSendRequestId = null;
        resetForReceivedData();
    }

    /**
     * Lets sendDetailsForNextFile leave flag_sync_locale untouched while another localization file
     * remains queued.
     */
    private boolean isFileTypeInQueue(Constants.VftpFileType fileType) {
        for (VftpFile vftpFile : mFileQueue) {
            if (vftpFile == null) { continue; }
            if (vftpFile.getType() == fileType) { return true; }
        }

        return false;
    }

    /**
     * Each call yields a distinct name because a random UUID is appended.
     */
    private String getFileName(String baseName, Constants.VftpFileType fileType, int fileId) { return baseName + fileType.name() + "_" + fileId + "_" + UUID.randomUUID(); }

    private boolean isTransferInProgress() {
        if (mFileToWatch != null) { return true; }
        return false;
    }

    /**
     * Dequeues the next file, marks it as the active outgoing transfer and sends its PUT; the data
     * itself goes out only after the watch answers SUCCESS.
     */
    private void sendDetailsForNextFile() {
        if (mFileQueue == null || mFileQueue.size() < 1) {
            log.info("VFTP - Triggered send operation but there is no file in queue.");
            return;
        }

        VftpFile nextFileToSend = mFileQueue.remove();

        if (nextFileToSend == null) { log.error("VFTP - first element in queue is null."); }

        log.debug("VFTP - Trying to transfer a file of type " + nextFileToSend.getType());

        // The locale flag is cleared only when this is the last localization file in the queue.
        if (nextFileToSend.getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {

            if (!isFileTypeInQueue(Constants.VftpFileType.FILE_TYPE_LOCALE_TMP)) {
                log.debug("VFTP - reseting LOCALE - flag");
                SharedPreferencesHelper.setBooleanPreference("flag_sync_locale", false, mContext);
            }

        }

        log.debug("VFTP - SEND " + ByteManipulationUtils.byteArrayToString(nextFileToSend.getFileContent()));

        // first, perform checks
        if (nextFileToSend.getType() == null || nextFileToSend.getFileContent() == null || nextFileToSend.getFileId() == null ||
                nextFileToSend.getIsCompressed() == null || nextFileToSend.getIsForced() == null || nextFileToSend.getUncompressedSize() == null ||
                nextFileToSend.getCompressedSize() == null) {
            log.error("VFTP - Trying to send file with incorrect details.");
            transferFailedResets();
        }


        if (mContext == null) {
            log.error("VFTP - Trying to send file from null context.");
            transferFailedResets();
        }


        // set file to be transferred
        mFileToWatch = nextFileToSend;
        // mFileToWatch is set before the PUT goes out, so the watch's SUCCESS reply, handled in
        // receivedStatus, finds the file to stream.
        boolean result = sendPutFileInfo(nextFileToSend, nextFileToSend.getIsForced());

        if (!result) { transferFailedResets(); }
    }

    /* ----------------------------------- EVENT BUS ----------------------------------- */

    @Subscribe
    public void handleCommandStatusEvent(CommandStatusEvent event) {
        // Only status events for the current outgoing data command are considered; the UUIDs are
        // compared as strings.
        if (mVftpDataSendRequestId == null) { return; }

        if (event.getCommandUuid() == null) {
            log.error("VFTP: Received command status event for command with null uuid.");
            return;
        }

        if (event.getCommandUuid().toString().equals(mVftpDataSendRequestId.toString())) {
            CommandStatusEvent.Status status = event.getStatus();

            switch (status) {
                case PROGRESS:
                    // Packet indexes are zero-based, so index 0 of 10 is reported as 1 of 10; only
                    // localization transfers publish this progress.
                    log.debug("VFTP - Sent chunk = " + (event.getPacketIndex() + 1) + " of " + event.getTotalPackets());
                    if (mFileToWatch != null && mFileToWatch.getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
                        VectorApplication.getEventBus().post(new LanguageFileProgress(event.getPacketIndex() + 1, event.getTotalPackets()));
                    }
                    break;
                // Completion is posted while the file is still set, and this class's own
                // handleVftpFileTransferredToWatchCompletedEvent then starts the next queued file;
                // LanguageFileProgress(0, 0) follows for localization files.
                case SUCCESS:
                    // Post event to listeners that transfer is over
                    VectorApplication.getEventBus().post(new VftpFileTransferredToWatchCompletedEvent(mFileToWatch));

                    if (mFileToWatch != null && mFileToWatch.getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
                        VectorApplication.getEventBus().post(new LanguageFileProgress(0, 0));
                    }

                    mFileToWatch = null;
                    mVftpDataSendRequestId = null;
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        // Any link state change abandons both transfers and empties the queue, re-raising
        // flag_sync_locale if a localization file was in flight.
        if (mFileToWatch != null && mFileToWatch.getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
            SharedPreferencesHelper.setBooleanPreference("flag_sync_locale", true, mContext);
        }

        mFileToWatch = null;
        mVftpDataSendRequestId = null;
        resetForReceivedData();
        mFileQueue.clear();
    }

    /**
     * Drives the queue: after each completed send, the next file is started even when the event
     * carries no file. Localization files are followed by a sync_localization command carrying
     * their id.
     */
    @Subscribe
    public void handleVftpFileTransferredToWatchCompletedEvent(VftpFileTransferredToWatchCompletedEvent event) {
        if (event != null && event.getFile() != null) {
            if (event.getFile().getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
                int fileId = event.getFile().getFileId();
                log.debug("VFTP - File with id " + fileId + " successfully sent. Sending the sync_localization command.");
                BluetoothManager.sendLocalization(mContext, fileId);
            }
            sendDetailsForNextFile();
        } else {
            log.error("VFTP - Transfer competed yet the event is null or has no file details.");
            sendDetailsForNextFile();
        }
    }

    private void printQueue() {
        for (VftpFile file : mFileQueue) {
            if (file == null) { continue; }
            log.debug("VFTP - TEST - queue: " + file.getType());
        }
    }
}
