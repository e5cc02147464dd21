/*
 * Classifies a JPEG's panorama projection by reading its XMP metadata and mapping the
 * ProjectionType property to a PANORAMA_TYPE code, with every failure collapsing to
 * PANORAMA_TYPE_NONE.
 */
package com.lanmetro.projectiontypechecker.jpegXmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;

public class jpegXmpUtil {
    private static final String GOOGLE_PANO_NAMESPACE = "http://ns.google.com/photos/1.0/panorama/";
    private static final String PANORAMA_CYLINDRICAL = "cylindrical";
    private static final String PANORAMA_EQUIRECTANGULAR = "equirectangular";
    public static final int PANORAMA_TYPE_CYLINDRICAL = 2;
    public static final int PANORAMA_TYPE_EQUIRECTANGULAR = 1;
    public static final int PANORAMA_TYPE_NONE = 0;
    private static final String PROJECT_TYPE = "ProjectionType";

    public static int getPanoramaType(String filePath) {
        try {
            XMPMeta meta = XmpUtil.extractXMPMeta(filePath);
            if (meta == null) {
                return PANORAMA_TYPE_NONE;
            }

            try {
                String projectionType = getXMPMetaString(meta, "ProjectionType");
                if (projectionType != null) {
                    // Matching ignores case. For example, "Equirectangular" lowercases to a match
                    // and returns 1, while any other value, a missing property or absent metadata
                    // falls through to 0.
                    if (projectionType.toLowerCase().equals("equirectangular")) {
                        return PANORAMA_TYPE_EQUIRECTANGULAR;
                    }

                    if (projectionType.toLowerCase().equals("cylindrical")) {
                        return PANORAMA_TYPE_CYLINDRICAL;
                    }
                }
            } catch (XMPException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return PANORAMA_TYPE_NONE;
    }

    /**
     * Returns null when the panorama namespace lacks the property, and the caller treats that as
     * NONE.
     */
    private static String getXMPMetaString(XMPMeta meta, String propName) throws XMPException {
        return meta.doesPropertyExist("http://ns.google.com/photos/1.0/panorama/", propName) ? meta.getPropertyString("http://ns.google.com/photos/1.0/panorama/", propName) : null;
    }
}
