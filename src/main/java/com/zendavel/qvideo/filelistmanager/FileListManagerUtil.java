/*
 * Static helpers for the file list manager: a process-wide file list and folder path shared
 * between screens, construction of local File and Uri objects, and download folder settings kept
 * in "filelist_manager_preferences". The download path comes from preferences with a default under
 * external storage, and is normalized to end in "/". Space checks combine three numbers: free
 * bytes on the download folder's volume from StatFs, bytes already inside the folder, and a limit
 * chosen by the stored "folder_size" index into R.array.limit_value, where a limit of 0 means no
 * limit. R.array.limit_droplist holds the display labels for that same index.
 */
package com.zendavel.qvideo.filelistmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.zendavel.qvideo.R;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.talraren.util.FileSizeConvert;

public class FileListManagerUtil {

    public static boolean SUPPORT_ACTION_HOME_KEY_TO_FINISH = true;

    /**
     * Static, so the list last set is seen by every caller in the process until it is replaced;
     * the reference is stored as given.
     */
    private static ArrayList<QCL_FileItem> fileList = null;

    public static void setFileList(ArrayList<QCL_FileItem> list) {
        fileList = list;
    }

    public static ArrayList<QCL_FileItem> getFileList() {
        return fileList;
    }

    /**
     * Segments are joined with no separator, so each must carry its own slashes, e.g. ["/sdcard/",
     * "Movies/"] gives "/sdcard/Movies/". setCurrentFolderPath must run before
     * getCurrentFolderPath.
     */
    private static LinkedList<String> currentFolderPath;

    public static void setCurrentFolderPath(LinkedList<String> path) {
        currentFolderPath = path;
    }

    public static String getCurrentFolderPath() {
        String path = "";
        for (String str : currentFolderPath) {
            path += str;
        }
        return path;
    }

    public static Uri getUri(File src) {
        if (src != null) {
            return Uri.fromFile(src);
        }
        return null;
    }

    /**
     * Adds a slash only when path lacks a trailing one, so "/sdcard" and "/sdcard/" both give
     * "/sdcard/a.mp4" for file "a.mp4".
     */
    public static File getFile(Context ct, String path, String file) {
        String dst = "";
        if (path.endsWith("/")) {
            dst = "";
        } else {
            dst = "/";
        }
        return new QCL_File(ct, path + dst + file);
    }

    public static File getFile(Context ct, File path, String file) {
        return getFile(ct, path.getAbsolutePath(), file);
    }

    public static String getDefaultDownloadPath(Context ct) {
        // Builds <external storage root>/<application label>/localfolder/, using the label
        // resource of the application.
        String appName = "/" + ct.getString(ct.getApplicationInfo().labelRes) + "/localfolder/";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + appName;
    }

    public static String getDownloadPath(Context ct) {
        String appName = "/" + ct.getString(ct.getApplicationInfo().labelRes) + "/localfolder/";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + appName;
        SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
        // A stored path overrides the default built above.
        path = sp.getString("download_folder_path", path);

        if (path != null) {
            // A non-empty path without a trailing slash gets one, and the result is written back
            // so later reads see the same form. An empty stored path is returned unchanged.
            if (path.equals("") == false && path.endsWith("/") == false) {
                path = path + "/";
                SharedPreferences.Editor editor = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).edit();
                editor.putString("download_folder_path", path);
                editor.commit();
            }
        }

        return path;
    }

    /**
     * A missing preference counts as the default. The comparison is exact, so a stored path that
     * differs only in form is not treated as the default.
     */
    public static boolean isSetToDefaultDownloadPath(Context ct) {
        String path = getDefaultDownloadPath(ct);
        SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
        path = sp.getString("download_folder_path", path);

        if (path.compareTo(getDefaultDownloadPath(ct)) == 0) {
            return true;
        }

        return false;
    }

    public static boolean checkDownloadFolderHasAvailableSize(final Context ct, final String fileName, long fileSize) {
        // Shows a toast when the check fails, so ct must then be an Activity.
        return checkDownloadFolderHasAvailableSize(ct, fileName, fileSize, true);
    }

    public static boolean checkDownloadFolderHasAvailableSize(final Context ct, String fileName, long fileSize, boolean displayMsg) {
        try {
            QCL_File downloadFolder = new QCL_File(ct, getDownloadPath(ct));
            SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            int index = sp.getInt("folder_size", 0);
            // The stored index selects the limit; an index outside the array throws and lands in
            // the outer catch, which lets the check pass.
            long configavailable = Long.parseLong(ct.getResources().getStringArray(R.array.limit_value)[index]);

            // A missing download folder fails the check.
            if (downloadFolder.exists() == false) {
                if (displayMsg) {
                    ((Activity) ct).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ct, ct.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                return false;
            }

            StatFs sf = new StatFs(downloadFolder.getPath());
            long blockSize = sf.getBlockSize();
            long availableBlocks = sf.getAvailableBlocks();
            // Free bytes on the volume that holds the download folder.
            long available = availableBlocks * blockSize;

            // With a limit set, available becomes the smaller of the limit and the free space.
            if (configavailable != 0) {
                if (configavailable < available) {
                    available = configavailable;
                }
            }

            long pathSize = 0;
            try {
                // If sizing the folder fails, pathSize stays 0 and the folder's current contents
                // are not counted.
                pathSize = FileSizeConvert.getFileSize(downloadFolder);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (fileName == null) {
                fileName = "";
            }
            final String itemName = fileName;

            // No limit: only the new file against free space matters, e.g. a 3,000-byte file on a
            // volume with 2,000 free bytes fails.
            if (configavailable == 0) {
                if (fileSize > available) {
                    if (displayMsg) {
                        ((Activity) ct).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ct, itemName + " " + ct.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return false;
                } else {
                    return true;
                }
            }

            // Limit above free space: available already equals the free space, so only the new
            // file's size is tested and the folder's contents are not added.
            if (configavailable > blockSize * availableBlocks) {
                if (fileSize > available) {
                    if (displayMsg) {
                        ((Activity) ct).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ct, itemName + " " + ct.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                // Limit within free space: folder contents plus the new file must fit under the
                // limit, e.g. limit 1,000, folder 800 and file 300 give 1,100 and fail.
                if ((pathSize + fileSize) > available) {
                    if (displayMsg) {
                        ((Activity) ct).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ct, itemName + " " + ct.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a bad index or an unparsable limit, lets the caller proceed.
            DebugLog.log(e);
        }

        return true;
    }


    /**
     * Uses the caller's index instead of the stored one and tests only folder contents plus
     * fileSize against that limit; free space is not checked. A missing folder, a zero limit or
     * any exception returns true.
     */
    public static boolean downloadFolderUsedSizeLessThanLimitedValue(Context ct, long fileSize, int index) {
        try {
            QCL_File downloadFolder = new QCL_File(ct, getDownloadPath(ct));

            if (downloadFolder.exists() == true) {
                long configavailable = Long.parseLong(ct.getResources().getStringArray(R.array.limit_value)[index]);

                StatFs sf = new StatFs(downloadFolder.getPath());
                long blockSize = sf.getBlockSize();
                long availableBlocks = sf.getAvailableBlocks();
                long pathSize = QCL_FileSizeConvert.getFileListSize(downloadFolder);

                if ((pathSize + fileSize) > configavailable && configavailable != 0) {
                    DebugLog.log("adjustSize: " + fileSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return true;
    }

    /**
     * Same limit test as downloadFolderUsedSizeLessThanLimitedValue, but for any folder and with
     * the stored index. A null or missing folder passes, and a failed size count is treated as an
     * empty folder.
     */
    public static boolean checkFolderUsedSizeLessThanLimitedValue(Context ct, long filesize, File folder) {
        try {
            if (folder != null && folder.exists() == true) {
                SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
                int index = sp.getInt("folder_size", 0);
                long configavailable = Long.parseLong(ct.getResources().getStringArray(R.array.limit_value)[index]);
                long pathSize = 0;
                try {
                    pathSize = QCL_FileSizeConvert.getFileListSize(folder);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

                if (filesize + pathSize > configavailable && configavailable != 0) {
                    DebugLog.log("adjustSize: " + filesize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return true;
    }

    /**
     * Returns a status code checked in this order: 3 when the volume has no free bytes, 2 when a
     * non-zero limit exceeds the free bytes, 1 when folder contents plus adjustSize would exceed a
     * non-zero limit, else 0. For example, limit 1,000 with 500 free bytes returns 2 even if the
     * file fits. A missing folder returns 0. Exceptions from reading the limit are not caught
     * here.
     */
    public static int checkDownloadFolderAvailableSize(Context ct, long adjustSize) {
        QCL_File downloadFolder = new QCL_File(ct, getDownloadPath(ct));
        if (downloadFolder.exists()) {
            SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            int index = sp.getInt("folder_size", 0);
            // configavailable, changed by droplist
            long configavailable = Long.parseLong(ct.getResources().getStringArray(R.array.limit_value)[index]);

            StatFs sf = new StatFs(downloadFolder.getPath());
            long blockSize = sf.getBlockSize();
            long availableBlocks = sf.getAvailableBlocks();
            long deviceAvailableBlocks = blockSize * availableBlocks;
            long pathSize = 0;
            try {
                pathSize = QCL_FileSizeConvert.getFileListSize(downloadFolder);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            if (deviceAvailableBlocks == 0) {
                // out of device space
                return 3;
            } else if (deviceAvailableBlocks < configavailable && configavailable != 0) {
                // device space is less than the configured limit
                return 2;
            } else if ((pathSize + adjustSize) > configavailable && configavailable != 0) {
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
                // configured limit would be exceeded
                return 1;
            }

            return 0;
        }

        return 0;
    }

    /**
     * Maps the stored index to its display label; any failure gives an empty string.
     */
    public static String getDownloadFolderLimitedValueString(Context ct) {
        try {
            int index = getDownloadFolderLimitedValue(ct, 0);
            String value = ct.getResources().getStringArray(R.array.limit_droplist)[index];

            return value;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * Only caller id 0 reads the stored index; any other id, or a failure, yields 0, the first
     * entry.
     */
    public static int getDownloadFolderLimitedValue(Context ct, int fromActivityOfCallMethodID) {
        try {
            SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            if (fromActivityOfCallMethodID == 0) {
                return sp.getInt("folder_size", 0);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return 0;
    }

    /**
     * An index outside the label array is clamped to its last entry, e.g. index 9 with four labels
     * stores 3. Only caller id 0 saves the value.
     */
    public static void setDownloadFolderLimitedValue(Context ct, int index, int fromActivityOfCallMethodID) {
        try {
            String[] itemList = ct.getResources().getStringArray(R.array.limit_droplist);
            if (index < 0 || index >= itemList.length) {
                index = itemList.length - 1;
            }

            SharedPreferences sp = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            if (fromActivityOfCallMethodID == 0) {
                sp.edit().putInt("folder_size", index).commit();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Appends a missing trailing slash to non-empty paths. A null path reaches putString, which
     * SharedPreferences treats as removing the key, so getDownloadPath falls back to the default.
     */
    public static void setAsDownloadFolderPath(Context ct, String path) {
        try {
            if (path != null) {
                if (path.equals("") == false && path.endsWith("/") == false) {
                    path = path + "/";
                }
            }
            SharedPreferences.Editor editor = ct.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("download_folder_path", path);
            editor.commit();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Appends unit suffixes in place: index 0 gets the MB string, indexes 1 to 3 get the GB
     * string, and any later entries are left as they are. Nothing changes when ct is null.
     */
    public static void appendLimitSizeString(Context ct, String[] downloadFolderMemoryDropValue) {
        if (ct != null) {
            for (int i = 0; i < downloadFolderMemoryDropValue.length; i++) {
                switch (i) {
                    case 0:
                        downloadFolderMemoryDropValue[i] += ct.getResources().getString(R.string.qcl_str_size_mb);
                        break;
                    case 1:
                        downloadFolderMemoryDropValue[i] += ct.getResources().getString(R.string.qcl_str_size_gb);
                        break;
                    case 2:
                        downloadFolderMemoryDropValue[i] += ct.getResources().getString(R.string.qcl_str_size_gb);
                        break;
                    case 3:
                        downloadFolderMemoryDropValue[i] += ct.getResources().getString(R.string.qcl_str_size_gb);
                        break;
                }
            }
        }
    }
}
