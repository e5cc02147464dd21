/*
 * Walks an XML pull parser from its current event to the end of the document and puts each type
 * tag's extension and mimetype pair into a new MimeTypes table. The parser is consumed up to
 * END_DOCUMENT, and other tags are passed over.
 */
package org.talraren.filemanager.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads {@code <MimeTypes><type extension=".mp4" mimetype="video/mp4"/></MimeTypes>}.
 */
public class MimeTypeParser {
    public static final String TAG_TYPE = "type";
    public static final String ATTR_EXTENSION = "extension";
    public static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlPullParser xpp) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(xpp.getName())) {
                String extension = xpp.getAttributeValue(null, ATTR_EXTENSION);
                String mimeType = xpp.getAttributeValue(null, ATTR_MIMETYPE);
                // A tag missing either attribute is skipped; a repeated extension overwrites the
                // earlier one because MimeTypes stores pairs in a map.
                if (extension != null && mimeType != null)
                    mimeTypes.put(extension, mimeType);
            }
            eventType = xpp.next();
        }
        return mimeTypes;
    }
}
