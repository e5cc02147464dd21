package com.lanmetro.common.library.sdcard;

import android.net.Uri;

/**
 * Write access the user granted to a folder of a removable volume: the volume and the granted tree.
 */
public class QCL_ExternalStoragePermissionInfo {
    public final String mUUID;
    public final Uri mTreeUri;

    public QCL_ExternalStoragePermissionInfo(String uuid, Uri treeUri) {
        mUUID = uuid;
        mTreeUri = treeUri;
    }
}
