package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file on the device that may sit on a removable volume, where the app may write only into a
 * folder the user granted it (see QCL_SAFFunc).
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

    /** 1 when the file is there and writable, 0 when it is not there, -1 when it is there but not writable. */
    public int existsAndPermission() {
        if (!exists())
            return 0;
        return canWrite() || getPermissionInfo() != null ? 1 : -1;
    }

    /** True for a file on a removable volume, which the app may write only with the user's grant. */
    public boolean shouldGetPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && QCL_SAFFunc.getVolumeUUID(mContext, getAbsolutePath()) != null;
    }

    /** The grant that covers this file; null when there is none. */
    public QCL_ExternalStoragePermissionInfo getPermissionInfo() {
        return QCL_SAFFunc.getPermissionInfo(mContext, getAbsolutePath());
    }

    /**
     * A stream that writes the file from the start, or with append from byte offset on (what was
     * transferred before), dropping anything after it.
     */
    public OutputStream getOutputStream(boolean append, long offset) throws IOException {
        FileOutputStream out = new FileOutputStream(this, append);
        if (append && out.getChannel().size() > offset)
            out.getChannel().truncate(offset);
        return out;
    }
}
