package com.zendavel.common.udp.protocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads LAN search answers: after the 10-byte head come tags, each a 2-byte tag number, a 2-byte
 * length and the value (numbers as 4 big-endian bytes). Tag 2 is the firmware version, tag 3 the
 * MAC addresses, 6 bytes each.
 */
public class Protocols {
    private static final int HEADER_LENGTH = 10;

    /**
     * Copies the value of tag into tagBuf (as much as fits); returns its length, -1 when absent.
     */
    public static int getTagData(byte[] buf, int bufLength, int tag, byte[] tagBuf, int tagBufLength) {
        int offset = find(buf, bufLength, tag);
        if (offset < 0) {
            return -1;
        }
        int length = u16(buf, offset + 2);
        System.arraycopy(buf, offset + 4, tagBuf, 0, Math.min(length, tagBufLength));
        return length;
    }

    /**
     * The 4-byte number of tag, -1 when absent.
     */
    public static int getTagDataInt(byte[] buf, int bufLength, int tag) {
        int offset = find(buf, bufLength, tag);
        if (offset < 0 || u16(buf, offset + 2) < 4) {
            return -1;
        }
        int p = offset + 4;
        return (buf[p] & 0xff) << 24 | (buf[p + 1] & 0xff) << 16 | (buf[p + 2] & 0xff) << 8 | (buf[p + 3] & 0xff);
    }

    /**
     * The sender's MAC from the head, e.g. "00-08-9B-01-02-03".
     */
    public static String getCmdHeaderMacAddress(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(i > 0 ? "-" : "").append(String.format("%02X", buf[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * The command id of the head (bytes 8-9); 1 is a search.
     */
    public static short getCmdHeaderCommandId(byte[] buf) {
        return (short) u16(buf, 8);
    }

    public static String getVersionNumber(byte[] buf, int bufLength) {
        int offset = find(buf, bufLength, 2);
        return offset < 0 ? "" : new String(buf, offset + 4, u16(buf, offset + 2), StandardCharsets.UTF_8).trim();
    }

    public static ArrayList<byte[]> getMacAddressListInBytes(byte[] buf) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        int offset = find(buf, buf.length, 3);
        if (offset >= 0) {
            int length = u16(buf, offset + 2);
            for (int i = 0; i + 6 <= length; i += 6) {
                byte[] mac = new byte[6];
                System.arraycopy(buf, offset + 4 + i, mac, 0, 6);
                list.add(mac);
            }
        }
        return list;
    }

    /**
     * Offset of tag's entry, -1 when the answer has none.
     */
    private static int find(byte[] buf, int bufLength, int tag) {
        int offset = HEADER_LENGTH;
        while (offset + 4 <= bufLength) {
            int t = u16(buf, offset);
            int length = u16(buf, offset + 2);
            if (t == 0 && length == 0) {
                break;
            }
            if (offset + 4 + length > bufLength) {
                break;
            }
            if (t == tag) {
                return offset;
            }
            offset += 4 + length;
        }
        return -1;
    }

    private static int u16(byte[] buf, int offset) {
        return (buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff);
    }
}
