package com.lanmetro.base.ui.activity.mmc;

/**
 * A place on the NAS where a share folder can be created: a volume (label, value, free GB) or a
 * storage pool (id, capacity and free bytes).
 */
public class QBU_UserHomeFolderVolumePoolItem {
    public static final int TYPE_VOLUME = 0;
    public static final int TYPE_POOL = 1;

    public int type = TYPE_VOLUME;
    public String volumeLabel = "";
    public int volumeValue;
    public int is_default_volume;
    public int FolderCounter;
    /** Free space of a volume, in GB. */
    public long freeSize;
    public int poolID;
    public long capacity_bytes;
    public long freesize_bytes;

    public boolean isVolume() {
        return type == TYPE_VOLUME;
    }

    public boolean isPool() {
        return type == TYPE_POOL;
    }
}
