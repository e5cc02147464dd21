package org.talraren.filemanager;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of a local folder list: a file or folder name with its icon, info text, date and the
 * folder it lies in (getAbsolutePath).
 */
public class IconifiedText implements Comparable<IconifiedText> {
    private String mText;
    private String mInfo;
    private Drawable mIcon;
    private Date mDate;
    private boolean mIsDirectory;
    private String mAbsolutePath;
    private boolean mSelected = false;

    public IconifiedText(String text, String info, Drawable icon, Date date, boolean isDirectory, String absolutePath) {
        mText = text;
        mInfo = info;
        mIcon = icon;
        mDate = date;
        mIsDirectory = isDirectory;
        mAbsolutePath = absolutePath;
    }

    public String getText() {
        return mText;
    }

    public String getInfo() {
        return mInfo;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }

    /** The folder that holds this entry. */
    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    /** The entry's own path: its folder and its name. */
    public String getPath() {
        return new File(mAbsolutePath, mText).getPath();
    }

    /** The last-modified date as "yyyy/MM/dd HH:mm:ss". */
    public String getTime() {
        return mDate == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(mDate);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /** Names compare without case, for sorting the lists. */
    public int compareTo(IconifiedText other) {
        return mText.compareToIgnoreCase(other.getText());
    }
}
