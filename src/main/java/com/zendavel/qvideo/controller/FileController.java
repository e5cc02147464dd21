package com.zendavel.qvideo.controller;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps: paths under the external storage root (e.g. "Qvideo/localfolder"), the
 * temp folder and the folder that receives copies of FileProvider content.
 */
public class FileController {

    private static final String TEMP_DIRECTORY = "Qvideo/.temp";
    private static final String FILE_PROVIDER_TEMP_DIRECTORY = "fileprovider";

    /**
     * Makes the folder at path under the external storage root, with its parents; true if it
     * exists afterwards.
     */
    public static boolean mkdir(Context context, String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True if path (under the external storage root) exists. */
    public static boolean isFileExist(Context context, String path) {
        return new File(Environment.getExternalStorageDirectory(), path).exists();
    }

    public static boolean createTempDirectory(Context context) {
        return mkdir(context, TEMP_DIRECTORY);
    }

    /** The folder (ending with a separator) that copies of FileProvider content go to. */
    public static String getFileProviderTempDirectory(Context context) {
        return new File(context.getCacheDir(), FILE_PROVIDER_TEMP_DIRECTORY).getAbsolutePath() + File.separator;
    }

    public static boolean createFileProviderTempDirectory(Context context) {
        File dir = new File(getFileProviderTempDirectory(context));
        return dir.isDirectory() || dir.mkdirs();
    }
}
