/*
 * A mutable holder for one row of a file list. Every field starts as an empty string or false, so
 * a reader sees null only if a setter was given one. Time and size are plain text with no parsing
 * or unit here, so their format is whatever the code that fills the item chose. originalPath,
 * hasSubFolder and localFile can be set but have no getter here.
 */
package com.lanmetro.common.library.datastruct;

/**
 * One entry of a file list, on the NAS or on the device. Time and size are kept as the text the
 * list shows and sorts on.
 */
public class QCL_FileItem {
    private String name = "";
    private String path = "";
    private String originalPath = "";
    private String time = "";
    private String size = "";
    private String type = "";
    private String extention = "";
    private boolean hasSubFolder = false;
    private boolean localFile = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public void setHasSubFolder(boolean hasSubFolder) {
        this.hasSubFolder = hasSubFolder;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }
}
