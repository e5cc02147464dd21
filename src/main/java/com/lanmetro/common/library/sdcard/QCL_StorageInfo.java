package com.lanmetro.common.library.sdcard;

/**
 * One storage volume of the device: what it is, where it is mounted and its volume id.
 */
public class QCL_StorageInfo {
    public enum StorageType {InternalSD, ExternalSD, USB}

    public StorageType mStorageType;
    public String mAbsolutePath;
    public String mUUID;

    public QCL_StorageInfo(StorageType storageType, String absolutePath, String uuid) {
        mStorageType = storageType;
        mAbsolutePath = absolutePath;
        mUUID = uuid;
    }
}
