package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * Answer of starting an extract or compress: the process id.
 */
public class ProcessResponse extends FileManagerResponse<Void> {

    public interface ProcessResponseCallback {
        void success(FileStationApiManager apiManager, ProcessResponse item);

        void fail(FileStationApiManager apiManager, ProcessResponse item, Exception e);
    }

    public long pid;

}
