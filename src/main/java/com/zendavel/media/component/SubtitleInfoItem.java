package com.zendavel.media.component;

import java.io.Serializable;

/**
 * A subtitle file for the player: the path of the file and the name shown for it.
 */
public class SubtitleInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String subtitleFilePath = "";
    private String subtitleDisplayName = "";
    private String subtitlePathName = "";

    public String getSubtitleFilePath() {
        return subtitleFilePath;
    }

    public void setSubtitleFilePath(String subtitleFilePath) {
        this.subtitleFilePath = subtitleFilePath;
    }

    public String getSubtitleDisplayName() {
        return subtitleDisplayName;
    }

    public void setSubtitleDisplayName(String subtitleDisplayName) {
        this.subtitleDisplayName = subtitleDisplayName;
    }

    public void setSubtitlePathName(String subtitlePathName) {
        this.subtitlePathName = subtitlePathName;
    }
}
