package com.zendavel.common.udp.protocol;

/**
 * Head of a LAN search packet: 8 preamble bytes (6 MAC bytes, then "Cl" in a query or "Se" in an
 * answer) and the command id as 2 big-endian bytes.
 */
public class FinderCmdHeader {
    public byte[] preamble = new byte[8];
    public int cmd;

    public int getLength() {
        return preamble.length + 2;
    }

    public byte[] ObjectToByte() {
        byte[] bytes = new byte[getLength()];
        System.arraycopy(preamble, 0, bytes, 0, preamble.length);
        bytes[preamble.length] = (byte) (cmd >> 8);
        bytes[preamble.length + 1] = (byte) cmd;
        return bytes;
    }
}
