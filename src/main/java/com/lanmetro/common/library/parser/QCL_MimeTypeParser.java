/*
 * Each check takes the text after the last dot in lower case and asks MimeTypeMap for its MIME
 * type. It accepts the path on a matching type prefix, else on the extension being a key of the
 * given list. A null path is never a match.
 */
package com.lanmetro.common.library.parser;

import android.webkit.MimeTypeMap;

import com.lanmetro.common.library.datastruct.QCL_FileListDefineValue;

import java.util.Locale;

/**
 * The kind of a file from its name: by the MIME type Android knows for the extension, else by the
 * extension lists of QCL_FileListDefineValue.
 */
public class QCL_MimeTypeParser {

    private static String extension(String path) {
        // Without a dot the extension is ""; "Clip.MP4" gives "mp4", so case does not matter.
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean isKind(String path, String mimePrefix, java.util.Map<String, String> list) {
        if (path == null)
            return false;
        String ext = extension(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Either source is enough: an extension in the list counts even when MimeTypeMap has no
        // type for it, or a different one.
        return (mime != null && mime.startsWith(mimePrefix)) || list.containsKey(ext);
    }

    public static boolean isImageFile(String path) {
        return isKind(path, "image/", QCL_FileListDefineValue.PHOTO_TYPE_LIST);
    }

    public static boolean isVideoFile(String path) {
        return isKind(path, "video/", QCL_FileListDefineValue.VIDEO_TYPE_LIST);
    }

    public static boolean isAudioFile(String path) {
        return isKind(path, "audio/", QCL_FileListDefineValue.AUDIO_TYPE_LIST);
    }
}
