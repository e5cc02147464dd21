/*
 * Read-only holder of a file's name, path and type. Name and type start as "", and the path as
 * null.
 */
package com.zendavel.common.structobject;

import java.io.File;

public class FileItem {
    private String mName = "";

    public String getName() {
        return mName;
    }

    private File mPath;

    public File getPath() {
        return mPath;
    }

    private String mType = "";

    public String getType() {
        return mType;
    }
}
