/*
 * Subtitle state layered on the shared player status. Each field starts empty or zero and changes
 * only through its setter or by copying from another status of this class.
 */
package com.lanmetro.common.library.datastruct.multizone;

import com.zendavel.common.multizone.DmcPlayerStatus;

/**
 * DmcPlayerStatus with the subtitle state the renderer reports. setDmcPlayerStatus copies the
 * subtitle fields too when it is given a QCL_DmcPlayerStatus.
 */
public class QCL_DmcPlayerStatus extends DmcPlayerStatus {
    private String currentExtSubtitle = "";
    private String currentAutoSubtitle = "";
    private int subtitleSize = 0;
    private String subtitleColor = "";
    private String subtitleEncoding = "";
    private int subtitleSeek = 0;

    @Override
    public void setDmcPlayerStatus(DmcPlayerStatus one) {
        // The base copy runs for any DmcPlayerStatus, so the shared fields update even when the
        // subtitle fields below stay as they were.
        super.setDmcPlayerStatus(one);
        // instanceof is false for null and for a plain DmcPlayerStatus, so in those cases the six
        // subtitle fields keep their old values rather than being reset.
        if (one instanceof QCL_DmcPlayerStatus) {
            QCL_DmcPlayerStatus status = (QCL_DmcPlayerStatus) one;
            // The strings are shared, not copied; being immutable, they cannot change through
            // either object.
            currentExtSubtitle = status.currentExtSubtitle;
            currentAutoSubtitle = status.currentAutoSubtitle;
            subtitleSize = status.subtitleSize;
            subtitleColor = status.subtitleColor;
            subtitleEncoding = status.subtitleEncoding;
            subtitleSeek = status.subtitleSeek;
        }
    }

    public String getCurrentExtSubtitle() {
        return currentExtSubtitle;
    }

    public void setCurrentExtSubtitle(String currentExtSubtitle) {
        this.currentExtSubtitle = currentExtSubtitle;
    }

    public String getCurrentAutoSubtitle() {
        return currentAutoSubtitle;
    }

    public void setCurrentAutoSubtitle(String currentAutoSubtitle) {
        this.currentAutoSubtitle = currentAutoSubtitle;
    }

    /**
     * Size, color and seek have setters but no getters here; inside this class only the copy in
     * setDmcPlayerStatus reads them.
     */
    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public String getSubtitleEncoding() {
        return subtitleEncoding;
    }

    public void setSubtitleEncoding(String subtitleEncoding) {
        this.subtitleEncoding = subtitleEncoding;
    }

    public void setSubtitleSeek(int subtitleSeek) {
        this.subtitleSeek = subtitleSeek;
    }
}
