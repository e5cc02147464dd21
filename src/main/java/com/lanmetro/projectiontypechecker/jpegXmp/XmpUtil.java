/*
 * Walks a JPEG's marker segments from the start of the file and parses the first APP1 segment
 * whose payload begins with the XMP namespace header. The walk returns null at start of scan
 * (FFDA), at end of image (FFD9), or at a byte pair that is not a marker.
 */
package com.lanmetro.projectiontypechecker.jpegXmp;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the XMP packet of a JPEG file: the APP1 segment that starts with the XMP namespace.
 */
public class XmpUtil {
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";

    /**
     * The file's XMP, or null when it is no JPEG or has none.
     */
    public static XMPMeta extractXMPMeta(String filePath) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(filePath));
        try {
            // A JPEG begins with the SOI marker FFD8; anything else is not treated as a JPEG.
            if (in.readUnsignedShort() != 0xFFD8) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return null;
                }
                // A segment's length counts its own two length bytes, so a length of 30 means 28
                // bytes of payload follow.
                byte[] segment = new byte[in.readUnsignedShort() - 2];
                in.readFully(segment);
                int headerLength = XMP_HEADER.length();
                // APP1 also carries other data such as Exif, so the namespace header, including
                // its trailing NUL, identifies XMP. The packet is whatever follows that header.
                if (marker == 0xFFE1 && segment.length > headerLength
                        && new String(segment, 0, headerLength, StandardCharsets.ISO_8859_1).equals(XMP_HEADER)) {
                    byte[] packet = new byte[segment.length - headerLength];
                    System.arraycopy(segment, headerLength, packet, 0, packet.length);
                    return XMPMetaFactory.parseFromBuffer(packet);
                }
            }
        } finally {
            // The stream is closed on every path, including the early returns and exceptions such
            // as reaching end of file.
            in.close();
        }
    }
}
