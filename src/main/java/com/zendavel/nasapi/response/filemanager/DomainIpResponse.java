/*
 * File manager answer with no items of its own, plus the callback type through which
 * FileStationApiManager reports it as success or failure.
 */
package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * The addresses the NAS is reached at.
 */
public class DomainIpResponse extends FileManagerResponse<Void> {

    public interface DomainIpResponseCallback {
        void success(FileStationApiManager apiManager, DomainIpResponse item);

        void fail(FileStationApiManager apiManager, DomainIpResponse item, Exception e);
    }

}
