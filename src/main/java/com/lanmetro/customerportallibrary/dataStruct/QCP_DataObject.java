package com.lanmetro.customerportallibrary.dataStruct;

/**
 * One choice of a support-form list (country, time zone): the key sent to the server and the text shown.
 */
public class QCP_DataObject {
    private String apiKey = null;
    private String value = null;

    public String getAPI_KEY() {
        return apiKey;
    }

    public void setAPI_KEY(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getVALUE() {
        return value;
    }

    public void setVALUE(String value) {
        this.value = value;
    }
}
