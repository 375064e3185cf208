/*
 * Manages files queued for upload: it appends raw bytes to files, renames and deletes them,
 * generates random upload names, and pushes the files in FileUtils' upload folder to the cloud.
 * uploadAllFilesToCloud lists that folder and hands each file to uploadFileToCloud, which passes
 * the file to CloudManagerHandler.uploadWatchFile with a callback. A file is deleted only in the
 * success callback, so a failed upload leaves it in the folder for a later pass. Both upload
 * methods lock the FileManager class, and because Java monitors are reentrant, the inner call does
 * not block the outer one.
 */
package com.jalveza.android.cloud_communication;

import android.content.Context;

import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.utils.CloudStatusCodes;
import com.jalveza.android.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileManager {

    private static final Logger log = LoggerFactory.getLogger(FileManager.class);

    /**
     * Holds the FileManager class lock for the whole loop, so a second caller waits until every
     * file in the current listing has been handed over.
     */
    public static synchronized void uploadAllFilesToCloud(Context context) {
        // The folder is listed once at the start, so files added during the loop wait for a later
        // call, and an empty folder makes the loop do nothing.
        List<File> filesToUpdate = FileUtils.getFilesInFolder(FileUtils.getUploadDir());
        log.debug("FILE MANAGER: Upload all files - count = " + filesToUpdate.size() + " from " + FileUtils.getUploadDir().getAbsolutePath());
        for (File file : filesToUpdate) {
            log.debug("FILE MANAGER: Starting sync for " + file.getAbsolutePath());
            uploadFileToCloud(context, file);
        }
    }

    /**
     * Appends data at the file's current end and returns false only when the stream cannot be
     * opened, written or closed; a null file is logged and reported as success without writing
     * anything.
     */
    public static boolean performWriteToFile(File file, byte[] data) {
        if (file != null) {
            log.debug("FILE MANAGER: Writing to file " + file.getName());
            try {
                // The true flag opens the file in append mode, so two calls writing 3 and then 5
                // bytes add 8 bytes in total; without it, each call would truncate the file.
                FileOutputStream fos = new FileOutputStream(file.getPath(), true);
                try {
                    fos.write(data);
                } finally {
                    // Closing in finally releases the descriptor even when write throws; an
                    // exception from close itself lands in the IOException branch below.
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                log.error("FILE MANAGER: Resource file was not found.");
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                log.error("FILE MANAGER: I/O exception for resource file.");
                e.printStackTrace();
                return false;
            }
        } else {
            log.debug("FILE MANAGER: null file at write.");
        }
        return true;
    }

    /**
     * Opens the path in append mode and closes it at once without writing, so existing content is
     * untouched; a missing file in an existing folder is created empty, and false means the path
     * could not be opened.
     */
    public static boolean closeFile(File file) {
        boolean success = true;
        try {
            FileOutputStream fos = new FileOutputStream(file.getPath(), true);
            fos.close();
        } catch (FileNotFoundException e) {
            log.error("FILE MANAGER: Watch log file was not found (at close).");
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            log.error("FILE MANAGER: I/O exception for watch log file (at close).");
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static boolean renameFile(File parentFolder, String oldName, String newName) {
        // A null argument or a failed rename makes this return false.
        if (parentFolder == null || oldName == null || newName == null) {
            return false;
        }

        // Both names are resolved against parentFolder, so the old and new paths share that
        // parent.
        File currentFile = new File(parentFolder, oldName);
        File newFile = new File(parentFolder, newName);

        // File.renameTo signals failure by returning false rather than by throwing, and that value
        // is returned unchanged.
        return currentFile.renameTo(newFile);
    }

    /**
     * The result is "file_" followed by the 36-character text of a random UUID, 41 characters in
     * all, so repeated calls practically never produce the same name.
     */
    public static String generateUploadFileName() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("file_");
        stringBuilder.append(UUID.randomUUID().toString());
        return stringBuilder.toString();
    }

    /**
     * Delete file from sys.
     *
     * @param log file to delete
     * @return true if the file was deleted
     */
    public static boolean deleteFile(File log) {
        // Here log is the File parameter, which hides the class logger; a null argument throws
        // NullPointerException instead of returning false.
        boolean deleted = log.delete();
        return deleted;
    }

    /**
     * Upload a file to the Cloud and delete it on success.
     *
     * @param context
     * @param file
     */
    private static synchronized void uploadFileToCloud(final Context context,
                                                            final File file) {
        log.debug("FILE MANAGER: upload file to cloud " + file.getName());

        // file and context are final so the anonymous callback can still read them when the upload
        // finishes.
        CloudManagerHandler.uploadWatchFile(context, file, new Callback<ServerResponseModel>() {
            @Override
            public void success(ServerResponseModel s, Response response) {
                log.debug("FILE MANAGER: File uploaded successfully. Will delete file  " + file.getName());
                // A false result is only logged; the file then stays in the upload folder and is
                // sent again on the next uploadAllFilesToCloud.
                boolean deleted = deleteFile(file);
                if (deleted) {
                    log.debug("FILE MANAGER: File deleted.");
                } else {
                    log.debug("FILE MANAGER: File not deleted.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // -1 means no message string; it stays -1 when the failure carries no HTTP
                // response, for example when the connection itself failed.
                int errStringId = -1;
                if (error.getResponse() != null) {
                    int statusCode = error.getResponse().getStatus();
                    errStringId = CloudStatusCodes.getDefaultStringIdForStatus(statusCode);
                }

                // Logs -1 when there is no string id, no context or no resources; otherwise the id
                // derived from the status code is resolved to text, so a 500 response logs the
                // string that CloudStatusCodes maps 500 to.
                log.error("FILE MANAGER: Failure at sync logs to cloud (with error code): " + (errStringId == -1 ? -1 :
                        (context == null || context.getResources() == null ? -1 : context.getResources().getString(errStringId))));
            }
        });
    }
}
