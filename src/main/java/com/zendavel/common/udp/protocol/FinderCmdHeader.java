package com.zendavel.common.udp.protocol;

public class FinderCmdHeader {
    public String cmd = "";

    public String preamble = "";

    private String mLength = "";

    public String getLength() {
        return mLength;
    }
}
