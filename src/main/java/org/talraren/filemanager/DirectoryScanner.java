/*
 * Scans one folder on its own thread. run lists the directory once and splits its entries into the
 * storage-volume, folder and file lists of a DirectoryContents. It then sorts the folder and file
 * lists and posts the result to the handler as message 500. Setting the public cancel flag stops
 * the loop at the next entry and stops the message. A null or unlistable folder still posts an
 * empty result.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.zendavel.qvideo.R;

import org.talraren.filemanager.util.MimeTypes;

import java.io.File;
import java.util.Collections;
import java.util.Date;

/**
 * Lists one folder on a worker thread and hands the result (a DirectoryContents) to the handler
 * as message 500. Hidden entries are left
 * out; files are the videos of the mime table, or, for a subtitle scan, its other types that are
 * not images.
 */
public class DirectoryScanner extends Thread {
    private File currentDirectory;
    private Context context;
    private Handler handler;
    private MimeTypes mimetypes;
    private String sdCardPath;
    private boolean writeableOnly;
    private boolean directoriesOnly;
    private boolean subtitleOnly;
    /**
     * Checked before each entry and again before posting; once it is set, run sends nothing.
     */
    public boolean cancel;
    private static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;

    public DirectoryScanner(File directory, Context context, Handler handler, MimeTypes mimetypes, String sdCardPath, boolean writeableOnly, boolean directoriesOnly) {
        this(directory, context, handler, mimetypes, sdCardPath, writeableOnly, directoriesOnly, false);
    }

    public DirectoryScanner(File directory, Context context, Handler handler, MimeTypes mimetypes, String sdCardPath, boolean writeableOnly, boolean directoriesOnly, boolean subtitleOnly) {
        super("Directory Scanner");
        this.currentDirectory = directory;
        this.context = context;
        this.handler = handler;
        this.mimetypes = mimetypes;
        this.sdCardPath = sdCardPath;
        this.writeableOnly = writeableOnly;
        this.directoriesOnly = directoriesOnly;
        this.subtitleOnly = subtitleOnly;
    }

    @Override
    public void run() {
        DirectoryContents contents = new DirectoryContents();
        // listFiles gives null for a non-folder or an I/O error; the lists then stay empty, but
        // the message is still sent.
        File[] files = currentDirectory == null ? null : currentDirectory.listFiles();
        if (files != null) {
            // Each icon is loaded once and shared by every item of its kind.
            Drawable folderIcon = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
            Drawable fileIcon = context.getResources().getDrawable(subtitleOnly ? R.drawable.qbu_ic_filetype_text : R.drawable.qbu_ic_filetype_video);
            String parent = currentDirectory.getAbsolutePath();
            for (File file : files) {
                if (cancel)
                    return;
                String name = file.getName();
                // Marks the folder even though the .nomedia file itself is dropped as hidden by
                // the next check.
                if (name.equals(".nomedia"))
                    contents.noMedia = true;
                // writeableOnly drops folders the app cannot write to, not just files.
                if (name.startsWith(".") || (writeableOnly && !file.canWrite()))
                    continue;
                Date date = new Date(file.lastModified());
                if (file.isDirectory()) {
                    IconifiedText item = new IconifiedText(name, "", folderIcon, date, true, parent);
                    // A folder whose absolute path equals sdCardPath goes to the storage list
                    // instead of the folder list.
                    if (file.getAbsolutePath().equals(sdCardPath))
                        contents.listSdCard.add(item);
                    else
                        contents.listDir.add(item);
                } else if (!directoriesOnly && isListed(mimetypes.getMimeType(name))) {
                    // Files are kept only outside directory-only mode and when isListed accepts
                    // their mime type; the size is stored as a decimal string of bytes.
                    contents.listFile.add(new IconifiedText(name, String.valueOf(file.length()), fileIcon, date, false, parent));
                }
            }
            // Uses IconifiedText's natural order; the storage list is left in listing order.
            Collections.sort(contents.listDir);
            Collections.sort(contents.listFile);
        }
        if (!cancel)
            Message.obtain(handler, MESSAGE_SHOW_DIRECTORY_CONTENTS, contents).sendToTarget();
    }

    private boolean isListed(String mimeType) {
        // Subtitle mode keeps any non-empty type that is neither video nor image, such as
        // "text/plain".
        if (subtitleOnly)
            return mimeType.length() > 0 && !mimeType.startsWith("video/") && !mimeType.startsWith("image/");
        // Normal mode keeps only "video/" types.
        return mimeType.startsWith("video/");
    }
}
