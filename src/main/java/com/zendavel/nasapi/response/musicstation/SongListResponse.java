package com.zendavel.nasapi.response.musicstation;

import android.content.Context;

import com.zendavel.apiframework.response.Response;

/**
 * A music station song list; each Data is one song.
 */
public class SongListResponse extends Response<SongListResponse.Data> {

    public static class Data {
    }

    public SongListResponse(Context ctx) {
        super(ctx, Data.class);
    }
}
