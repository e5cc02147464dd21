package com.lanmetro.common.library.datastruct;

/**
 * A volume, or a storage pool, of a NAS that files can be put on: its label and number.
 */
public class QCL_VolumeInfo {
    private final boolean isStoragePool;
    private String volumeLabel = "";
    private int volumeNumber = 0;

    public QCL_VolumeInfo() {
        this(false);
    }

    public QCL_VolumeInfo(boolean isStoragePool) {
        this.isStoragePool = isStoragePool;
    }

    public boolean isStoragePool() {
        return isStoragePool;
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public void setVolumeLabel(String volumeLabel) {
        this.volumeLabel = volumeLabel;
    }

    public int getVolumeNumber() {
        return volumeNumber;
    }

    public void setVolumeNumber(int volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
}
