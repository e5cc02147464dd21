package com.zendavel.common.qtshttpapi.loginmanager;

import com.lanmetro.common.library.datastruct.QCL_DomainIPList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The NAS's addresses (the common library's list) plus the DDNS name and the answer's status.
 */
public class DomainIPList extends QCL_DomainIPList {
    private String mDDNS = "";

    public void setDDNS(String value) {
        mDDNS = value;
    }

    public String getDDNS() {
        return mDDNS;
    }

    /**
     * The LAN addresses as the NAS lists them, comma separated.
     */
    public void setLanIPs(String value) {
        setLanIPs(new ArrayList<String>(value == null || value.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(value.trim().split("\\s*,\\s*"))));
    }

    private String mStatus = "";

    public void setStatus(String value) {
        mStatus = value;
    }
}
