package com.zendavel.qvideo.common;

import java.io.Serializable;

/**
 * A subtitle track inside the video file, as the player reports it: track id and name.
 */
public class VideoEmbeddedSubtitleEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;

    public VideoEmbeddedSubtitleEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
