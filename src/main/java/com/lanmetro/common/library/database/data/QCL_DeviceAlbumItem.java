/*
 * Holds one entry of a device media listing, which may be an album, a photo or a video, together
 * with its names, ids, paths, count, dimensions, orientation and selection and transfer flags.
 * Callers fill it through setters and read it back through getters. Only the size setters change
 * the value they are given, turning null or empty into "0". reset() puts most fields back to their
 * starting values so one instance can be reused for another entry.
 */
package com.lanmetro.common.library.database.data;

public class QCL_DeviceAlbumItem{
    /**
     * Storage kinds for folderType; they reuse the numbers of the item kinds, so 0 means internal
     * here but album in itemType, and the two groups must not be mixed.
     */
    public static final int FOLDER_TYPE_INTERNAL = 0;
    public static final int FOLDER_TYPE_SDCARD = 1;
    /**
     * Kinds for itemType; a new or reset item counts as an album until setItemType says otherwise.
     */
    public static final int ITEM_TYPE_ALBUM = 0;
    public static final int ITEM_TYPE_PHOTO = 1;
    public static final int ITEM_TYPE_VIDEO = 2;

    /**
     * String fields start as "" so getters return non-null until a setter stores null; only
     * setHeight and setWidth refuse null.
     */
    private String albumName = "";
    private String bucketId = "";
    private String albumId = "";
    private String dbId = "";
    private boolean select = false;
    private String fullPath = "";
    private String prefix = "";
    private int mTransferStatus = 0;
    private int count = 0;
    private String thumbnailPath = "";
    private String date = "";
    private String mimeType = "";
    private String height = "";
    private String width = "";
    private int orientation =0;
    private int itemType = ITEM_TYPE_ALBUM;
    private int folderType = FOLDER_TYPE_INTERNAL;
    private String rootPath = "";
    /**
     * Clears the entry for reuse; selection is cleared through setSelect rather than by direct
     * assignment.
     */
    public void reset(){
        albumName = "";
        bucketId = "";
        albumId = "";
        dbId = "";
        fullPath = "";
        count = 0;
        thumbnailPath = "";
        itemType = ITEM_TYPE_ALBUM;
        date = "";
        mimeType = "";
        height = "";
        width = "";
        folderType = FOLDER_TYPE_INTERNAL;
        setSelect(false);
        rootPath = "";
    }
    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String name) {
        albumName = name;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketid) {
        bucketId = bucketid;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String id) {
        albumId = id;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String path) {
        fullPath = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTransferStatus(int status){
        mTransferStatus = status;
    }

    public int getTransferStatus() {
        return mTransferStatus;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Null or empty becomes "0", so setHeight("") stores "0" while setHeight("1080") stores
     * "1080"; before any call, and after reset, the field is still "".
     */
    public void setHeight(String height) {
        this.height = (height == null || height.isEmpty())?"0":height;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Same rule as setHeight: null or empty is stored as "0", any other text unchanged.
     */
    public void setWidth(String width) {
        this.width = (width == null || width.isEmpty())?"0":width;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
