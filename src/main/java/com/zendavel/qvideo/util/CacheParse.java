package com.zendavel.qvideo.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folders (internal and external), the ones whose size the settings show.
 */
public class CacheParse {
    public static void deleteCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
