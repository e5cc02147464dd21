package org.talraren.util;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Sizes of files and folders on the device.
 */
public class FileSizeConvert extends QCL_FileSizeConvert {

    /** The bytes of file, or of every file under it when it is a folder; a missing file throws. */
    public static long getFileSize(File file) throws Exception {
        if (file == null || !file.exists())
            throw new FileNotFoundException(String.valueOf(file));
        return getFileListSize(file);
    }
}
