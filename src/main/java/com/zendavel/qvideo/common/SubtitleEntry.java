/*
 * Describes one subtitle choice: its display name, a source type from the SUBTITILE_TYPE
 * constants, and optional language, site, URL, file path, embedded track id and status. The
 * overloaded constructors fill the subset each source needs and leave the rest at empty strings, 0
 * or the unknown type. The class implements Parcelable so entries can pass between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zendavel.qvideo.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleEntry implements Parcelable {
    public static final int SUBTITILE_TYPE_UNKNOWN = -1;
    public static final int SUBTITILE_TYPE_SAME_FOLDER = 0;
    public static final int SUBTITILE_TYPE_DOWNLOAD = 1;
    public static final int SUBTITILE_TYPE_IMPORT = 2;
    public static final int SUBTITILE_TYPE_IMPORT_LOCAL = 3;
    public static final int SUBTITILE_TYPE_LOCAL_FILE_SYSTEM = 4;
    public static final int SUBTITILE_TYPE_ONLINE_SEARCH = 5;
    public static final int SUBTITILE_TYPE_EMBEDDED = 6;
    public static final int SUBTITILE_TYPE_EMBEDDED_ONLINE = 7;
    public static final int SUBTITILE_TYPE_SETTING_OF_DEVICE = 8;

    /**
     * The text variants sit at 50 and above, apart from the 0 to 8 source codes, and the disabled
     * value -2 is below unknown.
     */
    public static final int SUBTITILE_TYPE_SAME_FOLDER_TEXT = 51;
    public static final int SUBTITILE_TYPE_ONLINE_TEXT = 52;
    public static final int SUBTITILE_TYPE_IMPORT_TEXT = 53;
    public static final int SUBTITILE_TYPE_OTHERS = 50;
    public static final int SUBTITILE_TYPE_DISABLE = -2;

    private String subtitleName = "";
    /**
     * Stays unknown until a constructor or setter sets a type.
     */
    private int subtitleOption = SUBTITILE_TYPE_UNKNOWN;
    private String url = "";
    private String language = "";
    private String sites = "";
    /**
     * Remains 0 unless a constructor or setter sets it.
     */
    private int embeddedId;
    private String path = "";

    private String status = "";

    public SubtitleEntry() {
    }

    //--subtitle name--
    public SubtitleEntry(String name, int option) {
        subtitleName = name;
        subtitleOption = option;
    }

    public SubtitleEntry(String name, int option, String path) {
        subtitleName = name;
        subtitleOption = option;
        this.path = path;
    }

    public SubtitleEntry(String name, int option, int embedId) {
        subtitleName = name;
        embeddedId = embedId;
        subtitleOption = option;
    }

    //--subtitle detail information--
    public SubtitleEntry(String name, int option, String language, String sites, String url) {
        // Delegates to the full constructor with embedded id 0 and status "1", leaving the path
        // empty.
        this(name, option, language, sites, url, 0, "1");
    }

    public SubtitleEntry(String name, int option, String language, String sites, String url, int embedId, String status) {
        subtitleName = name;
        subtitleOption = option;
        this.language = language;
        this.sites = sites;
        this.url = url;
        embeddedId = embedId;
        this.status = status;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, option, language, sites,
     * url, path, embedded id, status. Any mismatch would shift every later value into the wrong
     * field.
     */
    public SubtitleEntry(Parcel src) {
        subtitleName = src.readString();
        subtitleOption = src.readInt();
        language = src.readString();
        sites = src.readString();
        url = src.readString();
        path = src.readString();
        embeddedId = src.readInt();
        status = src.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(subtitleName);
        parcel.writeInt(subtitleOption);
        parcel.writeString(language);
        parcel.writeString(sites);
        parcel.writeString(url);
        parcel.writeString(path);
        parcel.writeInt(embeddedId);
        parcel.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Raw Creator that Android uses to rebuild single entries and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SubtitleEntry createFromParcel(Parcel in) {
            return new SubtitleEntry(in);
        }

        public SubtitleEntry[] newArray(int size) {
            return new SubtitleEntry[size];
        }
    };

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public int getSubtitleOption() {
        return subtitleOption;
    }

    public void setSubtitleOption(int subtitleOption) {
        this.subtitleOption = subtitleOption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getEmbeddedId() {
        return embeddedId;
    }

    public void setEmbeddedId(int embeddedId) {
        this.embeddedId = embeddedId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
