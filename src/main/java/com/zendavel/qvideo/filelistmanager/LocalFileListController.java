/*
 * Builds QCL_FileItem entries for the direct contents of one local folder. Hidden entries are
 * skipped unless the "show_hidden_files" preference is 1. Each entry gets its name, modification
 * time and size, and a type: the folder type for directories, otherwise one derived from the
 * extension by ListController.filterType. Null is returned for a non-directory, an empty folder or
 * a failed listing.
 */
package com.zendavel.qvideo.filelistmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocalFileListController {

    public static ArrayList<QCL_FileItem> getFileListInFolder(String target, Context context,  Handler handler) {
        QCL_File file = new QCL_File(context, target);
        if (!file.isDirectory()) return null;

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Hidden files are shown when the preference is 1, and also when no context or
            // preferences are available.
            int showHiddenFiles = 0;
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("qvideo_preferences", android.app.Activity.MODE_PRIVATE);
                if (preferences != null) {
                    int value = preferences.getInt("show_hidden_files", 0);
                    if (value == 1) {
                        showHiddenFiles = 1;
                    }
                } else {
                    showHiddenFiles = 1;
                }
            } else {
                showHiddenFiles = 1;
            }

            // A folder holding only skipped hidden entries yields an empty list, not null.
            ArrayList<QCL_FileItem> defaultItemClassArrayList = new ArrayList<QCL_FileItem>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            for (File f : files) {
                // check if we need to hide file
                if (showHiddenFiles != 1 && f.isHidden()) continue;

                QCL_FileItem defaultItemClass = new QCL_FileItem();
                defaultItemClass.setLocalFile(true);
                // Path and original path are the listed folder, not the entry's own full path.
                defaultItemClass.setPath(target);
                defaultItemClass.setOriginalPath(target);
                String fname = f.getName();
                defaultItemClass.setName(fname);
                // A fixed-width timestamp, which lets BaseFileListFragment order times by string
                // comparison.
                defaultItemClass.setTime(simpleDateFormat.format(new Date(f.lastModified())).toString());
                defaultItemClass.setSize(String.valueOf(f.length()));
                defaultItemClass.setHasSubFolder(f.isDirectory());
                if (f.isDirectory()) {
                    defaultItemClass.setType(CommonResource.FOLDER_TYPE);
                } else {
                    // Text after the last dot; a name without a dot gives the whole name, e.g.
                    // "README" gives "README" and "a.b.mp4" gives "mp4".
                    String extension = fname.substring(fname.lastIndexOf(".") + 1);
                    defaultItemClass.setExtention(extension);
                    defaultItemClass.setType(ListController.filterType(extension));
                }
                defaultItemClassArrayList.add(defaultItemClass);
            }
            return defaultItemClassArrayList;
        }
        return null;
    }
}
