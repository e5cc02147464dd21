package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds a single text value, readable through getAuthPassed and "" until set.
 */
public class XMLGettersSettersAPPRequest {
    private String mAuthPassed = "";

    public String getAuthPassed() {
        return mAuthPassed;
    }
}
