/*
 * Classifies an MP4 video's spherical projection from XML packets stored in user boxes.
 * extractXmpMeta opens the file and walks each movie box's track boxes and their uuid user boxes.
 * It parses each box's bytes as XML and collects elements in the spherical namespace into an
 * XmpMeta. getSphericalType then asks getXmpMetaString for the ProjectionType node and maps its
 * value to a SPHERICAL_TYPE code, falling back to NONE whenever anything is missing or throws.
 */
package com.lanmetro.projectiontypechecker.mp4Xmp;

import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.UserBox;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class mp4XmpUtil {
    private static final String GOOGLE_SPHERICAL_NAMESPACE = "http://ns.google.com/videos/1.0/spherical/";
    private static final String PROJECT_TYPE = "ProjectionType";
    private static final String SPHERICAL_CYLINDRICAL = "cylindrical";
    private static final String SPHERICAL_EQUIRECTANGULAR = "equirectangular";
    public static final int SPHERICAL_TYPE_CYLINDRICAL = 2;
    public static final int SPHERICAL_TYPE_EQUIRECTANGULAR = 1;
    public static final int SPHERICAL_TYPE_NONE = 0;
    private static final String TAG = "mp4XmpUtil";
    private static final String USER_BOX_TYPE_NAME = "uuid";

    /**
     * Exceptions and OutOfMemoryError are logged and swallowed, so the result is 0, 1 or 2.
     */
    public static int getSphericalType(String filePath) {
        try {
            XmpMeta meta = extractXmpMeta(filePath);
            if (meta == null) {
                return SPHERICAL_TYPE_NONE;
            }

            String projectionType = getXmpMetaString(meta, "ProjectionType");
            // An empty value skips both comparisons and falls through to NONE.
            if (projectionType != null && projectionType.length() > 0) {
                if (projectionType.toLowerCase().equals("equirectangular")) {
                    return SPHERICAL_TYPE_EQUIRECTANGULAR;
                }

                if (projectionType.toLowerCase().equals("cylindrical")) {
                    return SPHERICAL_TYPE_CYLINDRICAL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return SPHERICAL_TYPE_NONE;
    }

    public static XmpMeta extractXmpMeta(String filePath) {
        // Only the name's extension is checked, ignoring case, so "clip.MP4" passes and other
        // names return null before any I/O. A null path throws NullPointerException here, which
        // getSphericalType catches.
        if (!filePath.toLowerCase().endsWith(".mp4")) {
            Log.d("mp4XmpUtil", "XMP parse: only mp4 file is supported");
            return null;
        } else {
            IsoFile isoFile;
            try {
                // An open failure is logged and turned into a null result.
                isoFile = new IsoFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                isoFile = null;
            }

            if (isoFile == null) {
                return null;
            } else {
                XmpMeta xmpMeta = new XmpMeta();
                // Null entries and missing or empty lists at each level are skipped, so a file
                // without uuid user boxes ends with an empty XmpMeta.
                List<MovieBox> movieBoxes = isoFile.getBoxes(MovieBox.class);
                if (movieBoxes != null && movieBoxes.size() > 0) {
                    for (MovieBox movieBox : movieBoxes) {
                        if (movieBox == null) {
                            continue;
                        }

                        List<TrackBox> trackBoxes = movieBox.getBoxes(TrackBox.class);
                        if (trackBoxes == null || trackBoxes.size() <= 0) {
                            continue;
                        }

                        for (TrackBox trackBox : trackBoxes) {
                            if (trackBox == null) {
                                continue;
                            }

                            List<UserBox> userBoxes = trackBox.getBoxes(UserBox.class);
                            if (userBoxes == null || userBoxes.size() <= 0) {
                                continue;
                            }

                            for (UserBox userBox : userBoxes) {
                                if (userBox != null && "uuid".equals(userBox.getType())) {
                                    try {
                                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                        factory.setNamespaceAware(true);
                                        XmlPullParser parser = factory.newPullParser();
                                        // Each user box gets a fresh parser, so a parse error is
                                        // logged and the walk moves to the next box, keeping nodes
                                        // already added. The bytes are decoded with the platform
                                        // default charset.
                                        parser.setInput(new StringReader(new String(userBox.getData())));
                                        XmpNode node = null;

                                        // Text is paired with the end tag that follows it. For
                                        // <p:ProjectionType>equirectangular</p:ProjectionType>,
                                        // with p bound to the spherical namespace, the TEXT event
                                        // sets mValue and the END_TAG sets mKeyName to
                                        // "ProjectionType". Start tags are only logged.
                                        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                                            if (eventType == XmlPullParser.START_TAG) {
                                                Log.d("mp4XmpUtil", "tag name: " + parser.getName());
                                            } else if (eventType == XmlPullParser.END_TAG) {
                                                // An end tag outside the namespace keeps the pending
                                                // node, so the next TEXT event, whitespace included,
                                                // overwrites its value.
                                                if (node != null) {
                                                    node.mSchemaNS = parser.getNamespace();
                                                    if ("http://ns.google.com/videos/1.0/spherical/".equals(node.mSchemaNS)) {
                                                        // Keeps the prefix of the last namespace position
                                                        // below the current depth that is bound to the
                                                        // spherical namespace.
                                                        for (int i = 0; i < parser.getDepth(); ++i) {
                                                            if ("http://ns.google.com/videos/1.0/spherical/".equals(parser.getNamespaceUri(i))) {
                                                                node.mPropName = parser.getNamespacePrefix(i);
                                                            }
                                                        }

                                                        node.mKeyName = parser.getName();
                                                        xmpMeta.addXmpMeta(node);
                                                        node = null;
                                                    }
                                                }
                                            } else if (eventType == XmlPullParser.TEXT) {
                                                if (node == null) {
                                                    node = new XmpNode();
                                                }

                                                node.mValue = parser.getText();
                                            }
                                        }
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                try {
                    // A close failure is only logged, and the collected metadata is still
                    // returned.
                    isoFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Null instead of an empty XmpMeta means no spherical element was found.
                return xmpMeta.getXmpNodeCount() > 0 ? xmpMeta : null;
            }
        }
    }

    /**
     * Uses a linear search and returns the value of the first node whose key matches ignoring
     * case. It returns null for null or empty input, when no node matches, or at the first null
     * node.
     */
    private static String getXmpMetaString(XmpMeta meta, String keyName) {
        if (meta != null && meta.getXmpNodeCount() > 0 && keyName != null && keyName.length() > 0) {
            meta.getXmpNodeCount();
            int index = 0;

            while(true) {
                if (index >= meta.getXmpNodeCount()) {
                    return null;
                }

                XmpNode node = meta.getXmpNode(index);
                if (node == null) {
                    return null;
                }

                if (keyName.equalsIgnoreCase(node.mKeyName)) {
                    return node.mValue;
                }

                ++index;
            }
        } else {
            return null;
        }
    }
}
