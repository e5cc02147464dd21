package com.zendavel.nasapi.response.musicstation;

public class SongListResponse {
    public static class Data {
    }
}
