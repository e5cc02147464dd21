package com.lanmetro.customerportallibrary.dataStruct;

/**
 * One product of the support form's model list: its model name and the name shown.
 */
public class QCP_ProductInfoObject {
    private String productModelName = null;
    private String displayName = null;

    public String getPRODUCTMODELNAME() {
        return productModelName;
    }

    public void setPRODUCTMODELNAME(String productModelName) {
        this.productModelName = productModelName;
    }

    public String getDISPLAYNAME() {
        return displayName;
    }

    public void setDISPLAYNAME(String displayName) {
        this.displayName = displayName;
    }
}
