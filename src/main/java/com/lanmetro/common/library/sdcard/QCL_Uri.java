package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

/**
 * URIs of the app's files for other apps (a camera writing a recording, a player): a content URI
 * of the app's FileProvider (authority: package name + ".fileprovider") with read and write
 * granted on the intent, or a file:// URI where the app declares no such provider.
 */
public class QCL_Uri {
    private static final HashMap<String, String> sPaths = new HashMap<String, String>();

    public static Uri fromFile(File file, Context context, Intent intent) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            if (intent != null)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        synchronized (sPaths) {
            sPaths.put(uri.toString(), file.getAbsolutePath());
        }
        return uri;
    }

    /** The file path of a URI made by fromFile, or of a file:// URI. */
    public static String getPath(Uri uri) {
        synchronized (sPaths) {
            String path = sPaths.get(uri.toString());
            return path != null ? path : uri.getPath();
        }
    }
}
