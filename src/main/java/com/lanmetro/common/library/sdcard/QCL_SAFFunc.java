package com.lanmetro.common.library.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.fragment.app.Fragment;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage Access Framework helpers: the device's volumes, asking the user for write access to a
 * folder of a removable volume, and turning the folder the user picked back into a path.
 */
public class QCL_SAFFunc {
    private static final String PRIMARY = "primary";

    public static String getInternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The mounted volumes, internal storage first. */
    public static List<QCL_StorageInfo> getStorageInfo(Context context) {
        List<QCL_StorageInfo> list = new ArrayList<QCL_StorageInfo>();
        list.add(new QCL_StorageInfo(QCL_StorageInfo.StorageType.InternalSD, getInternalStorageRoot(), PRIMARY));
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isPrimary() || volume.getDirectory() == null || !Environment.MEDIA_MOUNTED.equals(volume.getState()))
                    continue;
                String description = volume.getDescription(context);
                boolean usb = description != null && description.toLowerCase().contains("usb");
                list.add(new QCL_StorageInfo(usb ? QCL_StorageInfo.StorageType.USB : QCL_StorageInfo.StorageType.ExternalSD,
                        volume.getDirectory().getAbsolutePath(), volume.getUuid()));
            }
        }
        return list;
    }

    private static Intent openTreeIntent(String initialPath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (initialPath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri initial = getTreeUriOfPath(initialPath);
            if (initial != null)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
        }
        return intent;
    }

    public static void chooseDocumentFolderForPermission(Activity activity, int requestCode) {
        chooseDocumentFolderForPermission(activity, requestCode, null);
    }

    /** Opens the system folder picker, at initialPath when it can; the answer comes as requestCode. */
    public static void chooseDocumentFolderForPermission(Activity activity, int requestCode, String initialPath) {
        activity.startActivityForResult(openTreeIntent(initialPath), requestCode);
    }

    public static void chooseDocumentFolderForPermission(Fragment fragment, int requestCode) {
        chooseDocumentFolderForPermission(fragment, requestCode, null);
    }

    public static void chooseDocumentFolderForPermission(Fragment fragment, int requestCode, String initialPath) {
        fragment.startActivityForResult(openTreeIntent(initialPath), requestCode);
    }

    /** Keeps the access the user gave to treeUri across restarts; false when it cannot be kept. */
    public static boolean setDocumentFolderPermission(Activity activity, Uri treeUri) {
        try {
            activity.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /** The write access the user granted that covers path; null when there is none. */
    static QCL_ExternalStoragePermissionInfo getPermissionInfo(Context context, String path) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission())
                continue;
            String granted = getAbsolutePath(context, permission.getUri(), true);
            if (granted != null && QCL_StorageHelper.isHasSubPath(path, granted)) {
                String docId = DocumentsContract.getTreeDocumentId(permission.getUri());
                return new QCL_ExternalStoragePermissionInfo(docId.split(":")[0], permission.getUri());
            }
        }
        return null;
    }

    /**
     * The path of a folder (isTree) or file the picker returned: "primary:Movies" is the Movies
     * folder of internal storage, "1234-ABCD:Movies" that of the volume 1234-ABCD. A file:// URI
     * gives its path. null when the URI names no such place.
     */
    public static String getAbsolutePath(Context context, Uri uri, boolean isTree) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try {
            String docId = isTree ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
            String[] parts = docId.split(":", 2);
            String root = PRIMARY.equalsIgnoreCase(parts[0]) ? getInternalStorageRoot() : "/storage/" + parts[0];
            if (!PRIMARY.equalsIgnoreCase(parts[0])) {
                for (QCL_StorageInfo info : getStorageInfo(context)) {
                    if (parts[0].equalsIgnoreCase(info.mUUID))
                        root = info.mAbsolutePath;
                }
            }
            return parts.length > 1 && !parts[1].isEmpty() ? root + "/" + parts[1] : root;
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    private static Uri getTreeUriOfPath(String path) {
        String internal = getInternalStorageRoot();
        if (!QCL_StorageHelper.isHasSubPath(path, internal))
            return null;
        String relative = path.length() > internal.length() ? path.substring(internal.length() + 1) : "";
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", PRIMARY + ":" + relative);
    }

    /** The volume of path as its volume id; null for internal storage. */
    static String getVolumeUUID(Context context, String path) {
        for (QCL_StorageInfo info : getStorageInfo(context)) {
            if (info.mStorageType != QCL_StorageInfo.StorageType.InternalSD && QCL_StorageHelper.isHasSubPath(path, info.mAbsolutePath))
                return info.mUUID;
        }
        return null;
    }
}
