/*
 * Hands out File objects on external storage for logs, the activity database, and workout and
 * watch-log progress files, and checks free space. Each file getter first calls getStorageDir,
 * which tries mkdirs, then calls createNewFile so the file exists on disk. It returns null only
 * when the path is an existing directory. An IOException is printed and the File is still
 * returned, so callers cannot assume it exists.
 */
package com.jalveza.android.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Files live under JalveZa on external storage, and files to upload go in its files subfolder.
 */
public class FileUtils {

    private static final String EXTERNAL_STORAGE_LOGGING_DIR = "JalveZa";
    private static final String FOLDER_FOR_UPLOAD = "files";
    private static final String LOGGING_FILE_NAME = "vectordata.log";
    private static final String LOGGING_FILE_NAME_BASE = "vectordata_.log";
    private static final String LOGGER_NAME = "LOGGER";
    public static final String FILE_TO_UPLOAD_BASE = "file_";
    public static final String FILE_WATCH_CRASH_LOGS_PROGRESS = "watch_logs_progress";
    public static final String FILE_DATABASE_ACTIVITY = "activity_database";
    public static final String FILE_DATABASE_ACTIVITY_BASE = "activity_database_";
    public static final String FILE_WORKOUT_PROGRESS = "workout_progress";
    /**
     * Margin that must remain after a write: isSpaceAvailable requires available bytes minus
     * needed bytes to be at least this.
     */
    public static final int MIN_SPACE_ON_PHONE = 128; // in bytes

    /**
     * Returns the folder whether or not creation worked. mkdirs returns false when the folder
     * already exists, so the failed log line also appears for a folder that is present.
     */
    private static File getStorageDir(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName);
        String dirName = file.getPath();

        if (file.mkdirs() && file.exists()) {
            Log.d(LOGGER_NAME, dirName + " succeeded");
        } else {
            Log.e(LOGGER_NAME, dirName + " failed");
        }

        return file;
    }

    public static File getUploadDir() {
        return getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR + File.separator + FOLDER_FOR_UPLOAD);
    }

    public static File getActiveLogBaseFile(){
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR);
        File file = new File(sdCard, LOGGING_FILE_NAME_BASE);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            // createNewFile returns false when anything already has that name. The else branches
            // then reuse an existing regular file unchanged, or return null for a directory.
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            // The failure is only printed, and the File is still returned even though it may not
            // exist on disk.
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Same creation rules as getActiveLogBaseFile, for the main log file name.
     */
    public static File getActiveLogFile(){
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR);
        File file = new File(sdCard, LOGGING_FILE_NAME);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static File getCurrentWatchLogFile(){
        // Unlike the log and database files, this one goes in the files subfolder.
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR + File.separator + FOLDER_FOR_UPLOAD);
        File file = new File(sdCard, FILE_WATCH_CRASH_LOGS_PROGRESS);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static File getDatabaseFile() {
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR);
        File file = new File(sdCard, FILE_DATABASE_ACTIVITY);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static File getDatabaseBaseFile() {
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR);
        File file = new File(sdCard, FILE_DATABASE_ACTIVITY_BASE);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * The name is workout_progress_ plus fileUniqueId, so id 42 gives workout_progress_42 and a
     * null id gives workout_progress_null. The same id always maps to the same file, which is
     * reused if present.
     */
    public static File getCurrentWorkoutFile(String fileUniqueId){
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR + File.separator + FOLDER_FOR_UPLOAD);
        File file = new File(sdCard, FILE_WORKOUT_PROGRESS + "_" + fileUniqueId);

        Log.d(LOGGER_NAME, file.getAbsolutePath());

        try {
            if (file.createNewFile()){
                Log.d(LOGGER_NAME, "File created");
            } else if (!file.isDirectory()){
                Log.e(LOGGER_NAME, "File exists");
            } else {
                Log.e(LOGGER_NAME, "File is a directory");
                file = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static long getAvailableSpaceInBytes(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // Free space is available blocks times block size; for example, 1000 blocks of 4096 bytes
        // give 4,096,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean isSpaceAvailable(long countNeededBytes){
        long spaceAvailable = getAvailableSpaceInBytes();

        // With 1000 bytes available, a request for 872 passes (128 left) and a request for 873
        // fails (127 left).
        return (spaceAvailable - countNeededBytes >= MIN_SPACE_ON_PHONE);
    }

    /**
     * Checks only the JalveZa folder, not its files subfolder, and creates that folder as a
     * side effect.
     */
    public static boolean isFileCreated(String fileName){
        File sdCard = getStorageDir(EXTERNAL_STORAGE_LOGGING_DIR);
        File f = new File(sdCard, fileName);

        // exists is true for a directory of that name as well as a file.
        return f.exists();
    }

    public static List<File> getFilesInFolder(File folder){
        // A missing path or a regular file gives an empty list rather than null, so callers can
        // iterate without a check.
        if (!folder.isDirectory()) {
            return new ArrayList<>();
        }

        File[] files = folder.listFiles();
        List<File> filesInFolder = new ArrayList<>();

        for(int i = 0; i < files.length; i++) {
            // Only regular files are kept, and subfolders are not descended into, so the listing
            // is not recursive.
            if( files[i].isFile() ) {
                filesInFolder.add(files[i]);
            }
        }

        return filesInFolder;
    }

}
