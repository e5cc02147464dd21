package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;

/**
 * A file on the device that may sit on a removable SD card, where writing needs the storage
 * access the user granted (see QCL_SAFFunc).
 */
public class QCL_File extends File {
    private final Context mContext;

    public QCL_File(Context context, String path) {
        super(path);
        mContext = context;
    }

    public QCL_File(Context context, String parent, String name) {
        super(parent, name);
        mContext = context;
    }
}
