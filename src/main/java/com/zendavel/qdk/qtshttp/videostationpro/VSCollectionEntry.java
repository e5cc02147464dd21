package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.videostation.VideoCollectionEntry;

public class VSCollectionEntry {
    /**
     * The rules of a smart collection, read from its JSON config; a rule that is not set reads as -1 or "".
     */
    public static class Config {
        private org.json.JSONObject mJson;

        public Config(String json) {
            try {
                mJson = new org.json.JSONObject(json == null || json.isEmpty() ? "{}" : json);
            } catch (org.json.JSONException e) {
                mJson = new org.json.JSONObject();
            }
        }

        public int getDisplayMode() {
            return mJson.optInt("displayMode", -1);
        }

        public int getVideoClassification() {
            return mJson.optInt("classification", -1);
        }

        public int getRating() {
            return mJson.optInt("rating", -1);
        }

        public int getColorLabel() {
            return mJson.optInt("ColorLevel", -1);
        }

        public String getTag() {
            org.json.JSONArray keywords = mJson.optJSONArray("keywords");
            StringBuilder tags = new StringBuilder();
            for (int i = 0; keywords != null && i < keywords.length(); i++) {
                tags.append(i > 0 ? ";" : "").append(keywords.optString(i));
            }
            return tags.toString();
        }

        public String getDateTaken() {
            return mJson.optString("dateTaken", "");
        }

        public int getWatched() {
            return mJson.optInt("watched", -1);
        }

        public String getResolution() {
            return mJson.optString("resolution", "");
        }

        public String getDuration() {
            return mJson.optString("duration", "");
        }

        @Override
        public String toString() {
            return mJson.toString();
        }
    }

    public VSCollectionEntry() {
    }

    public VSCollectionEntry(String id, String title, String dateCreated, String dateModified, int type, String cover, Config config,
            String invalidFlag, String protectionStatus, String owner, String expiration, int videoCount, String coverWidth,
            String coverHeight, String coverCode, boolean qtsWall, boolean shared, boolean opened, boolean hasEditRightByOwner) {
        mCollecionId = id;
        mCollectionTitle = title;
        mDateCreated = dateCreated;
        mDateModified = dateModified;
        mCollectionType = type;
        mCollectionCover = cover;
        mConfig = config;
        mInvalidFlag = invalidFlag;
        mProtectionStatus = protectionStatus;
        mOwner = owner;
        mExpiration = expiration;
        mVideoCount = videoCount;
        mCoverWidth = coverWidth;
        mCoverHeight = coverHeight;
        mCoverCode = coverCode;
        mQtsWall = qtsWall;
        mShared = shared;
        mOpened = opened;
        mHasEditRightByOwner = hasEditRightByOwner;
    }

    /**
     * A collection as the older video station lists it.
     */
    public VSCollectionEntry(VideoCollectionEntry entry) {
        mCollecionId = entry.getId();
        mCollectionCover = entry.getCover();
        mCollectionTitle = entry.getTitle();
        mCollectionType = Integer.parseInt("0" + entry.getType().trim());
        mConfig = new Config(entry.getCnofig());
        mCoverCode = entry.getCoverCode();
        mCoverHeight = String.valueOf(entry.getCoverHeight());
        mCoverWidth = String.valueOf(entry.getCoverWidth());
        mDateCreated = String.valueOf(entry.getCreatedDate());
        mDateModified = String.valueOf(entry.getModifiedDate());
        mExpiration = entry.getExpiration();
        mHasEditRightByOwner = entry.getEditByo() == 1;
        mInvalidFlag = String.valueOf(entry.getInvalidFlag());
        mOpened = entry.getPublic() == 1;
        mOwner = String.valueOf(entry.getOwner());
        mProtectionStatus = String.valueOf(entry.getProtectionStatus());
        mQtsWall = entry.getQts() == 1;
        mShared = entry.getShared() == 1;
        mVideoCount = entry.getVideoCount();
    }

    private String mCollecionId = "";

    public String getCollecionId() {
        return mCollecionId;
    }

    public void setCollecionId(String value) {
        mCollecionId = value;
    }
    private String mCollectionCover = "";

    public String getCollectionCover() {
        return mCollectionCover;
    }

    private String mCollectionTitle = "";

    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    private int mCollectionType;

    public int getCollectionType() {
        return mCollectionType;
    }

    private Config mConfig = new Config("");

    public Config getConfig() {
        return mConfig;
    }

    private String mCoverCode = "";

    public String getCoverCode() {
        return mCoverCode;
    }

    private String mCoverHeight = "";

    public String getCoverHeight() {
        return mCoverHeight;
    }

    private String mCoverWidth = "";

    public String getCoverWidth() {
        return mCoverWidth;
    }

    private String mDateCreated = "";

    public String getDateCreated() {
        return mDateCreated;
    }

    private String mDateModified = "";

    public String getDateModified() {
        return mDateModified;
    }

    private String mExpiration = "";

    public String getExpiration() {
        return mExpiration;
    }

    private boolean mHasEditRightByOwner;

    public boolean isHasEditRightByOwner() {
        return mHasEditRightByOwner;
    }

    private String mInvalidFlag = "";

    public String getInvalidFlag() {
        return mInvalidFlag;
    }

    private boolean mOpened;

    public boolean isOpened() {
        return mOpened;
    }

    private String mOwner = "";

    public String getOwner() {
        return mOwner;
    }

    private String mProtectionStatus = "";

    public String getProtectionStatus() {
        return mProtectionStatus;
    }

    private boolean mQtsWall;

    public boolean isQtsWall() {
        return mQtsWall;
    }

    private boolean mShared;

    public boolean isShared() {
        return mShared;
    }

    private int mVideoCount;

    public int getVideoCount() {
        return mVideoCount;
    }
}
