/*
 * File manager answer that carries only a size. The size is a long, so totals above 2 GiB still
 * fit. The answer is reported through its callback.
 */
package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * Total size of the files asked about.
 */
public class FileSizeResponse extends FileManagerResponse<Void> {

    public interface FileSizeResponseCallback {
        void success(FileStationApiManager apiManager, FileSizeResponse item);

        void fail(FileStationApiManager apiManager, FileSizeResponse item, Exception e);
    }

    public long size;

}
