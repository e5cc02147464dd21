/*
 * Builds three extension lookup maps once, in a static initializer that runs when the class is
 * first loaded. A caller looks up a bare extension and gets the kind string, or null when the
 * extension is not listed.
 */
package com.lanmetro.common.library.datastruct;

import java.util.HashMap;

/**
 * File kinds by extension. Keys are lowercase extensions without the dot; the value is the kind.
 */
public class QCL_FileListDefineValue {
    public static final String PHOTO_TYPE = "photo";
    public static final String AUDIO_TYPE = "audio";
    public static final String VIDEO_TYPE = "video";

    /**
     * The fields are final, but the maps still accept put and remove. Any change made elsewhere is
     * seen by every later lookup.
     */
    public static final HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static final HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static final HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();

    static {
        // Lookups are exact string matches. For example, PHOTO_TYPE_LIST.get("jpg") gives "photo",
        // while "JPG" or ".jpg" give null, so callers must lowercase the extension and drop the
        // dot first.
        for (String item : new String[]{"arw", "bmp", "cr2", "crw", "dcr", "dng", "gif", "heic", "heif", "jpe", "jpeg",
                "jpg", "k25", "kdc", "mrw", "nef", "orf", "pef", "png", "raf", "raw", "sr2", "srf", "tif", "tiff", "webp", "x3f"})
            PHOTO_TYPE_LIST.put(item, PHOTO_TYPE);
        for (String item : new String[]{"aac", "aif", "aifc", "aiff", "ape", "au", "flac", "m4a", "mp3", "mpga", "oga",
                "ogg", "ra", "wav", "wma"})
            AUDIO_TYPE_LIST.put(item, AUDIO_TYPE);
        // No extension appears in more than one of the three lists. The order in which a caller
        // checks them therefore never changes the kind it gets.
        for (String item : new String[]{"3g2", "3gp", "3gp2", "3gpp", "amv", "asf", "avi", "divx", "drc", "dv", "f4v",
                "flv", "gvi", "gxf", "ismv", "iso", "m1v", "m2v", "m2t", "m2ts", "m4v", "mkv", "mov", "mp2", "mp2v", "mp4",
                "mp4v", "mpe", "mpeg", "mpeg1", "mpeg2", "mpeg4", "mpg", "mpv2", "mts", "mtv", "mxf", "mxg", "nsv", "nut",
                "nuv", "ogm", "ogv", "ogx", "ps", "rec", "rm", "rmvb", "tod", "ts", "tts", "vob", "vro", "webm", "wm",
                "wmv", "wtv", "xesc"})
            VIDEO_TYPE_LIST.put(item, VIDEO_TYPE);
    }
}
