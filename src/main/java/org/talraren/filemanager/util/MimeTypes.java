package org.talraren.filemanager.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File name extension (".mp4") to mime type, as read from res/xml/mimetypes.xml.
 */
public class MimeTypes {
    private final Map<String, String> mMimeTypes = new HashMap<String, String>();

    public void put(String extension, String mimeType) {
        mMimeTypes.put(extension.toLowerCase(Locale.US), mimeType);
    }

    /** The mime type of the file name's extension, or "" when the table has none. */
    public String getMimeType(String filename) {
        String mimeType = mMimeTypes.get(FileUtils.getExtension(filename).toLowerCase(Locale.US));
        return mimeType == null ? "" : mimeType;
    }
}
