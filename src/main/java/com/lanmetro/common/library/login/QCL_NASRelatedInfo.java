/*
 * Plain holder of NAS identity values with no checks: each field starts as "" and each setter
 * stores exactly what it is given, null included.
 */
package com.lanmetro.common.library.login;

/**
 * What a NAS tells about itself at login: cuid, firmware and model names. "" until known.
 */
public class QCL_NASRelatedInfo {
    private String cuid = "";
    private String fwVersion = "";
    private String modelname = "";
    private String displayModelname = "";

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    /**
     * The version text is stored as given; nothing here parses or compares it.
     */
    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getDisplayModelname() {
        return displayModelname;
    }

    /**
     * Kept apart from modelname, so the name shown and the raw model string can differ.
     */
    public void setDisplayModelname(String displayModelname) {
        this.displayModelname = displayModelname;
    }
}
