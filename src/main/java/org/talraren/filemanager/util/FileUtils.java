package org.talraren.filemanager.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;

/**
 * File name and path helpers of the local folder screens.
 */
public class FileUtils {

    /** The extension with its dot (".mp4"), or "" when the name has none. */
    public static String getExtension(String name) {
        if (name == null)
            return "";
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /** The name without its extension: "clip.mp4" gives "clip". */
    public static String getFileNameFilterExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file of a file: or plain path uri, or null. */
    public static QCL_File getFile(Context context, Uri uri) {
        if (uri == null || uri.getPath() == null)
            return null;
        if (uri.getScheme() != null && !"file".equals(uri.getScheme()))
            return null;
        return new QCL_File(context, uri.getPath());
    }

    public static QCL_File getFile(Context context, String curdir, String file) {
        return new QCL_File(context, curdir, file);
    }

    public static QCL_File getFile(Context context, File curdir, String file) {
        return getFile(context, curdir.getAbsolutePath(), file);
    }

    /** The folder of a file; a folder is returned as it is. */
    public static QCL_File getPathWithoutFilename(Context context, File file) {
        if (file.isDirectory())
            return new QCL_File(context, file.getAbsolutePath());
        String parent = file.getParent();
        return new QCL_File(context, parent == null ? "/" : parent);
    }

    /** The length of a local video in seconds, 0 when it can't be read. */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }
}
