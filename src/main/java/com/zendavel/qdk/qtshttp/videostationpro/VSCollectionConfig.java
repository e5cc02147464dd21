/*
 * Wraps one collection's settings: a name, a type, sharing and edit flags, an expiry, and the rule
 * text held in mConfig. Each rule getter parses that text afresh through json(), so the getters
 * always reflect the latest setConfig. Text that fails to parse reads as an empty object, and then
 * the number rules come back as -1, the text rules as empty and the display mode as 0.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The settings of a collection; the smart-collection rules travel as the JSON text of setConfig
 * (displayMode, type, rating, ColorLevel, keywords, time, w, fh, dur) and are read back from it.
 */
public class VSCollectionConfig {
    public VSCollectionConfig() {
    }

    public VSCollectionConfig(String config) {
        // A null config is stored as empty text, which json() cannot parse and so reads as an
        // empty object.
        mConfig = config == null ? "" : config;
    }

    /**
     * Builds a new JSONObject on every call instead of caching one, and any parse failure yields
     * an empty object in place of an exception.
     */
    private JSONObject json() {
        try {
            return new JSONObject(mConfig);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A number rule, or -1 where it is unset or empty. */
    private int number(String key) {
        // A number stored in the JSON also reads as text here, so 3 and "3" both give 3, " 5 "
        // gives 5 after the trim, and "abc" gives -1.
        String value = json().optString(key, "");
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getDisplayMode() {
        return "poster".equals(json().optString("displayMode")) ? 1 : 0;
    }

    public int getVideoClassification() {
        return number("type");
    }

    public int getRating() {
        return number("rating");
    }

    public int getColorLabel() {
        return number("ColorLevel");
    }

    /** The tags ";"-joined; the NAS holds them as a list. */
    public String getTag() {
        // optJSONArray gives null when keywords is missing or is not an array; then a plain string
        // is returned as it stands and a missing key gives empty text. An array ["a","b"] gives
        // "a;b".
        JSONArray keywords = json().optJSONArray("keywords");
        if (keywords == null) {
            return json().optString("keywords", "");
        }
        ArrayList<String> tags = new ArrayList<String>();
        for (int i = 0; i < keywords.length(); i++) {
            tags.add(keywords.optString(i));
        }
        return String.join(";", tags);
    }

    public String getDateTaken() {
        return json().optString("time", "");
    }

    public int getWatched() {
        return number("w");
    }

    public String getResolution() {
        return json().optString("fh", "");
    }

    public String getDuration() {
        return json().optString("dur", "");
    }

    public String getConfig() {
        return mConfig;
    }

    private String mCollectionName = "";

    public void setCollectionName(String value) {
        mCollectionName = value;
    }

    public String getCollectionName() {
        return mCollectionName;
    }

    private int mCollectionType;

    public void setCollectionType(int value) {
        mCollectionType = value;
    }

    public int getCollectionType() {
        return mCollectionType;
    }

    private String mConfig = "";

    public void setConfig(String value) {
        mConfig = value;
    }

    private String mExpire = "";

    public void setExpire(String value) {
        mExpire = value;
    }

    public String getExpire() {
        return mExpire;
    }

    private boolean mHasEditRightByOwner;

    public void setHasEditRightByOwner(boolean value) {
        mHasEditRightByOwner = value;
    }

    public boolean isHasEditRightByOwner() {
        return mHasEditRightByOwner;
    }

    private boolean mIsOpened;

    public void setIsOpened(boolean value) {
        mIsOpened = value;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    private boolean mIsShared;

    public void setIsShared(boolean value) {
        mIsShared = value;
    }

    public boolean isShared() {
        return mIsShared;
    }
}
