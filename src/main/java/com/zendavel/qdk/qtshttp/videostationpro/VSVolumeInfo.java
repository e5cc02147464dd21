/*
 * Volumes and pools parsed from the volume list answer. The public fields are named like the
 * answer's tags, so VideoStation's fill matches them without the m prefix.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.List;

/**
 * The volumes and storage pools of the NAS, one item per volume or pool.
 */
public class VSVolumeInfo {
    /**
     * Set by getVolumeList from every pool_info element of the answer.
     */
    public List<poolItem> pool_info;

    public List<volumeItem> volume_info;

    public static class poolItem {
        public poolDetail pool;
    }

    public static class volumeItem {
        public volumeDetail volume;
    }

    public static class poolDetail {
        public int poolID;
        public long capacity_bytes;
        public long freesize_bytes;
    }

    public static class volumeDetail {
        public String volumeLabel = "";
        public int volumeValue;
        public int is_default_volume;
        public int FolderCounter;
        public long freeSize;
    }
}
