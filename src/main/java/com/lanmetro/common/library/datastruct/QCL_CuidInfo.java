package com.lanmetro.common.library.datastruct;

/**
 * The cuid a NAS reports at login, which tells one NAS from another behind the same address.
 */
public class QCL_CuidInfo {
    private String cuid = "";

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }
}
