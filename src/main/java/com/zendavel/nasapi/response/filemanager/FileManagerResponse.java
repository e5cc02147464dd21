/*
 * Base of the file manager answers. It holds status and success, and creates the item table for T
 * in nasapi.db when built with a context.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.apiframework.db.ApiDbHelper;
import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.FileStationApiManager;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;

/**
 * A file manager answer: status 1 is success; items of T when it lists.
 */
public class FileManagerResponse<T> extends Response<T> {

    public interface FileManagerResponseCallback {
        void success(FileStationApiManager apiManager, FileManagerResponse<Void> item);

        void fail(FileStationApiManager apiManager, FileManagerResponse<Void> item, Exception e);
    }

    public int status;

    public boolean success;

    public FileManagerResponse() {
    }

    /**
     * A null context skips table creation, as does the no-argument constructor. Otherwise the
     * table exists before any item of this answer is stored.
     */
    public FileManagerResponse(Context ctx, Class<T> itemCls) {
        super(ctx, itemCls);
        if (ctx != null) {
            ApiDbHelper.createTable(NasApiDbHelper.getDatabase(ctx), itemCls);
        }
    }
}
