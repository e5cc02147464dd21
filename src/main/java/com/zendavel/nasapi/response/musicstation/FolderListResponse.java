package com.zendavel.nasapi.response.musicstation;

import android.content.Context;

import com.zendavel.apiframework.response.Response;

/**
 * A music station folder list; each Data is one entry.
 */
public class FolderListResponse extends Response<FolderListResponse.Data> {

    public static class Data {
    }

    public FolderListResponse(Context ctx) {
        super(ctx, Data.class);
    }
}
