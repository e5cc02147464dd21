package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSVolumeInfo {
    public ArrayList<poolItem> pool_info = new ArrayList<poolItem>();

    public ArrayList<volumeItem> volume_info = new ArrayList<volumeItem>();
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

    public static class poolItem {
        public poolDetail pool;
    }

    public static class volumeItem {
        public volumeDetail volume;
    }
}
