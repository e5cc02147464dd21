package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * The mounted volumes as paths, for the folder pickers.
 */
public class QCL_StorageHelper {
    private static String[] sPaths = null;

    /** Reads the volumes now mounted; getPaths gives them afterwards. */
    public static void determineStorageOptions(Context context) {
        List<QCL_StorageInfo> infos = QCL_SAFFunc.getStorageInfo(context);
        String[] paths = new String[infos.size()];
        for (int i = 0; i < paths.length; i++)
            paths[i] = infos.get(i).mAbsolutePath;
        sPaths = paths;
    }

    /** The volume paths read by the last determineStorageOptions; null before the first. */
    public static String[] getPaths() {
        return sPaths;
    }

    /** True when path is root or lies under it. */
    public static boolean isHasSubPath(String path, String root) {
        if (path == null || root == null)
            return false;
        String r = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        return path.equals(r) || path.startsWith(r + "/");
    }

    /** True when the app may write into path, directly or through access the user granted. */
    public static boolean canWrite(Context context, String path) {
        QCL_File file = new QCL_File(context, path);
        return file.canWrite() || file.getPermissionInfo() != null;
    }

    /** The app's cache folder, on shared storage when there is one. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
