/*
 * Holds the metadata of one media item: text fields for file, date, location and camera details,
 * selection and locality flags, list position, resolution flags, a play URL and streaming-quality
 * data. The object can travel between Android components as a Parcelable. writeToParcel writes
 * every field in one fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR connects the framework to that constructor. The default and Parcel constructors start
 * nearly every text field as an empty string. The copy constructor copies field values, which
 * means the quality array and URL map end up shared between the two objects rather than
 * duplicated.
 */
package com.zendavel.common.structobject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The field order here is not the wire format; the order of the calls in writeToParcel and in the
 * Parcel constructor is, and those two must stay in step with each other.
 */
public class MediaEntry implements Parcelable{
    /**
     * The default and Parcel constructors start nearly every text field as an empty string, so
     * callers of those constructors see empty text rather than null until a value is set. The
     * Parcel constructor can still store null for any string that was written as null.
     */
    private String  mId;
    private String  mFileName;
    private String  mPictureTitle;
    private String  mComment;
    private String  mMime;
    private String  mFileSize;
    /**
     * Width and height are stored as text, and both constructors that set defaults start them as
     * "0" rather than the empty string.
     */
    private String  mWidth;
    private String  mHeight;
    private String  mDuration;
    private String  mYearMonth;
    private String  mYearMonthDay;
    private String  mDateTime;
    private String  mDateCreated;
    private String  mDateModified;
    private String  mAddToDbTime;
    private String  mColorLevel;
    private String  mLongitude;
    private String  mLatitude;
    private String  mLocation;
    private String  mOrientation;
    private String  mProtectionStatus;

    private String  mLensInfo;
    private String  mAperture;
    private String  mExposure;
    private String  mISO;
    private String  mMaker;
    private String  mModel;
    private String  mFocalLength;
    private String  mWhiteBalance;
    private String  mFlashFiring;
    private String  mMeteringMode;
    private String  mPrefix;
    private String  mKeywords;
    private String  mRating;
    private String  mMediaType;
    private String  mUid;
    private String  mImportYearMonthDay;
    private String  mNew;
    private String  mAlbumCover;
    private String  mFolderImage;
    private String  mImageUrl;
    private String  mImageloader_FileID;
    /**
     * Both flags travel through the Parcel as ints, with 1 for true and 0 for false, and neither
     * has any effect inside this class.
     */
    private boolean mIsSelect;
    private boolean mIsLocalFile;
    private String  mPath;
    /**
     * Starts as -1 in the default and Parcel constructors; the Parcel value then replaces it.
     */
    private int     mPos;

    /**
     * No constructor sets these five resolution flags explicitly, so they start as Java's default
     * of false until a setter or the Parcel sets them.
     */
    private boolean mV1080P;
    private boolean mV720P;
    private boolean mV480P;
    private boolean mV360P;
    private boolean mV240P;
    //for streaming
    private String mPlayUrl;
    /**
     * The number of quality names that writeToParcel writes and the Parcel constructor reads.
     * setQualityList keeps this in step with the array length, and writeToParcel relies on that:
     * it loops up to this count, not up to the array's own length.
     */
    private int mQualityListSize;
    /**
     * Pair count for the quality URL map; writeToParcel sets it again from the map's current size
     * just before writing it.
     */
    private int mQualityUrlMapSize;
    /**
     * The default constructor leaves this null with a count of 0, so writeToParcel writes only the
     * 0 and no names. The Parcel constructor always creates an array, which is empty when the
     * count read back is 0.
     */
    private String[] mQualityList;
    /**
     * Maps a quality key to its play URL. The default and Parcel constructors each create a new
     * empty map.
     */
    private HashMap<String,String> mQualityUrlMap;
    

    public int getPos() {
        return mPos;
    }

    public void setPos(int mPos) {
        this.mPos = mPos;
    }
    
    public String getPath() {
        return mPath;
    }
    
    public void setPath(String mPath) {
        this.mPath = mPath;
    }
    
    public void setLocalFile(boolean mIsLocalFile) {
        this.mIsLocalFile = mIsLocalFile;
    }
    
    public boolean isLocalFile() {
        return this.mIsLocalFile;
    }
    
    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }

    /**
     * Builds an empty entry: empty strings, "0" for width and height, -1 for position, false for
     * the flags, no quality list, and an empty quality URL map.
     */
    public MediaEntry(){
        mId = "";
        mFileName = "";
        mPictureTitle ="";
        mComment = "";
        mMime = "";
        mFileSize = "";
        mWidth = "0";
        mHeight = "0";
        mDuration = "";
        mYearMonth = "";
        mYearMonthDay = "";
        mDateTime = "";
        mDateCreated = "";
        mDateModified = "";
        mAddToDbTime = "";
        mColorLevel = "";
        mLongitude = "";
        mLatitude = "";
        mLocation = "";
        mOrientation = "";
        mProtectionStatus = "";

        mLensInfo = "";
        mAperture = "";
        mExposure = "";
        mISO = "";
        mMaker = "";
        mModel = "";
        mFocalLength = "";
        mWhiteBalance = "";
        mFlashFiring = "";
        mMeteringMode = "";
        mPrefix = "";
        mKeywords = "";
        mRating = "";
        mMediaType = "";
        mUid = "";
        mImportYearMonthDay = "";
        mNew = "";
        mAlbumCover = "";
        mFolderImage = "";
        mImageUrl = "";
        mImageloader_FileID = "";
        mIsSelect = false;
        mIsLocalFile = false;
        mPath = "";
        mPos = -1;
        
        mPlayUrl ="";
        mQualityListSize = 0;
        mQualityUrlMapSize = 0;
        mQualityUrlMap = new HashMap<String,String>();
    }
    
    /**
     * Copies each field by assignment. The String values are immutable, so sharing them has no
     * visible effect. The quality array and URL map, however, are the same objects in both
     * entries, so putting a URL into one entry's map also shows up in the other. aEntry must not
     * be null, because its fields are read right away.
     */
    public MediaEntry(MediaEntry aEntry) {
        this.mId = aEntry.mId;
        this.mFileName = aEntry.mFileName;
        this.mPictureTitle = aEntry.mPictureTitle;
        this.mComment = aEntry.mComment;
        this.mMime = aEntry.mMime;
        this.mFileSize = aEntry.mFileSize;
        this.mWidth = aEntry.mWidth;
        this.mHeight = aEntry.mHeight;
        this.mDuration = aEntry.mDuration;
        this.mYearMonth = aEntry.mYearMonth;
        this.mYearMonthDay = aEntry.mYearMonthDay;
        this.mDateTime = aEntry.mDateTime;
        this.mDateCreated = aEntry.mDateCreated;
        this.mDateModified = aEntry.mDateModified;
        this.mAddToDbTime = aEntry.mAddToDbTime;
        this.mColorLevel = aEntry.mColorLevel;
        this.mLongitude = aEntry.mLongitude;
        this.mLatitude = aEntry.mLatitude;
        this.mLocation = aEntry.mLocation;
        this.mOrientation = aEntry.mOrientation;
        this.mProtectionStatus = aEntry.mProtectionStatus;
        this.mLensInfo = aEntry.mLensInfo;
        this.mAperture = aEntry.mAperture;
        this.mExposure = aEntry.mExposure;
        this.mISO = aEntry.mISO;
        this.mMaker = aEntry.mMaker;
        this.mModel = aEntry.mModel;
        this.mFocalLength = aEntry.mFocalLength;
        this.mWhiteBalance = aEntry.mWhiteBalance;
        this.mFlashFiring = aEntry.mFlashFiring;
        this.mMeteringMode = aEntry.mMeteringMode;
        this.mPrefix = aEntry.mPrefix;
        this.mKeywords = aEntry.mKeywords;
        this.mRating = aEntry.mRating;
        this.mMediaType = aEntry.mMediaType;
        this.mUid = aEntry.mUid;
        this.mImportYearMonthDay = aEntry.mImportYearMonthDay;
        this.mV1080P = aEntry.mV1080P;
        this.mV720P = aEntry.mV720P;
        this.mV480P = aEntry.mV480P;
        this.mV360P = aEntry.mV360P;
        this.mV240P = aEntry.mV240P;
        this.mNew = aEntry.mNew;
        this.mImageUrl = aEntry.mImageUrl;
        this.mImageloader_FileID = aEntry.mImageloader_FileID;
        this.mAlbumCover = aEntry.mAlbumCover;
        this.mFolderImage = aEntry.mFolderImage;
        this.mIsSelect = aEntry.mIsSelect;
        this.mIsLocalFile = aEntry.mIsLocalFile;
        this.mPath = aEntry.mPath;
        this.mPos = aEntry.mPos;
        this.mPlayUrl = aEntry.mPlayUrl;
        this.mQualityListSize = aEntry.mQualityListSize;
        this.mQualityList = aEntry.mQualityList;
        this.mQualityUrlMapSize = aEntry.mQualityUrlMapSize;
        this.mQualityUrlMap = aEntry.mQualityUrlMap;
      }
    
    
    /**
     * Rebuilds an entry written by writeToParcel, and is reached through CREATOR. The defaults
     * assigned first are all overwritten by the reads below, except the new map, which the reads
     * fill.
     */
    public MediaEntry(Parcel aParcel){
        mId = "";
        mFileName = "";
        mPictureTitle ="";
        mComment = "";
        mMime = "";
        mFileSize = "";
        mWidth = "0";
        mHeight = "0";
        mDuration = "";
        mYearMonth = "";
        mYearMonthDay = "";
        mDateTime = "";
        mDateCreated = "";
        mDateModified = "";
        mAddToDbTime = "";
        mColorLevel = "";
        mLongitude = "";
        mLatitude = "";
        mLocation = "";
        mOrientation = "";
        mProtectionStatus = "";

        mLensInfo = "";
        mAperture = "";
        mExposure = "";
        mISO = "";
        mMaker = "";
        mModel = "";
        mFocalLength = "";
        mWhiteBalance = "";
        mFlashFiring = "";
        mMeteringMode = "";
        mPrefix = "";
        mKeywords = "";
        mRating = "";
        mMediaType = "";
        mUid = "";
        mImportYearMonthDay = "";
        mNew = "";
        mAlbumCover = "";
        mFolderImage = "";
        mImageUrl = "";
        mImageloader_FileID = "";
        mIsSelect = false;
        mIsLocalFile = false;
        mPath = "";
        mPos = -1;
        mPlayUrl ="";
        mQualityListSize = 0;
        mQualityUrlMapSize = 0;
        mQualityUrlMap = new HashMap<String,String>();
        // Every read below must appear in exactly the order of the matching write in
        // writeToParcel. Moving one read shifts every later value into the wrong field. A string
        // written as null reads back as null, which replaces the empty default.
        mId = aParcel.readString();
        mFileName = aParcel.readString();
        mPictureTitle = aParcel.readString();
        mComment = aParcel.readString();
        mMime = aParcel.readString();
        mFileSize = aParcel.readString();
        mWidth = aParcel.readString();
        mHeight = aParcel.readString();
        mDuration = aParcel.readString();
        mYearMonth = aParcel.readString();
        mYearMonthDay = aParcel.readString();
        mDateTime = aParcel.readString();
        mDateCreated = aParcel.readString();
        mDateModified = aParcel.readString();
        mAddToDbTime = aParcel.readString();
        mColorLevel = aParcel.readString();
        mLongitude = aParcel.readString();
        mLatitude = aParcel.readString();
        mLocation = aParcel.readString();
        mOrientation = aParcel.readString();
        mProtectionStatus = aParcel.readString();

        mLensInfo = aParcel.readString();
        mAperture = aParcel.readString();
        mExposure = aParcel.readString();
        mISO = aParcel.readString();
        mMaker = aParcel.readString();
        mModel = aParcel.readString();
        mFocalLength = aParcel.readString();
        mWhiteBalance = aParcel.readString();
        mFlashFiring = aParcel.readString();
        mMeteringMode = aParcel.readString();
        mPrefix = aParcel.readString();
        mKeywords = aParcel.readString();
        mRating = aParcel.readString();
        mMediaType = aParcel.readString();
        mUid = aParcel.readString();
        mImportYearMonthDay = aParcel.readString();
        // Only an int equal to 1 becomes true; 0 or any other value becomes false.
        mV1080P = (aParcel.readInt() == 1) ? true : false;
        mV720P = (aParcel.readInt() == 1) ? true : false;
        mV480P = (aParcel.readInt() == 1) ? true : false;
        mV360P = (aParcel.readInt() == 1) ? true : false;
        mV240P = (aParcel.readInt() == 1) ? true : false;
        mNew = aParcel.readString();
        mAlbumCover = aParcel.readString();
        mFolderImage = aParcel.readString();
        mImageUrl = aParcel.readString();
        mImageloader_FileID = aParcel.readString();
        mIsSelect = (aParcel.readInt() == 1) ? true : false;
        mIsLocalFile = (aParcel.readInt() == 1) ? true : false;
        mPath = aParcel.readString();
        // Read as a plain int, so the -1 default survives the round trip unchanged.
        mPos = aParcel.readInt();
        
        // From here on the quality data follows the layout writeToParcel produces: the play URL, a
        // name count followed by that many names, then a pair count followed by key-value string
        // pairs.
        mPlayUrl = aParcel.readString();
        mQualityListSize = aParcel.readInt();
        // The array length comes straight from the count just read. A count of 0 gives an empty
        // array, not null. A negative count makes the array creation throw
        // NegativeArraySizeException.
        mQualityList = new String[mQualityListSize];
        for(int i=0;i<mQualityListSize;i++)
        {
            String s = aParcel.readString();
            mQualityList[i] =s;
        }
        
        mQualityUrlMapSize = aParcel.readInt();
        // The map was created a few lines above, so it is already empty when it is cleared here.
        mQualityUrlMap.clear();
        // Each pass reads a key and then its value. For example, a pair count of 2 consumes four
        // strings: key, value, key, value. A key seen twice keeps the later value, because put
        // replaces it.
        for(int i=0;i<mQualityUrlMapSize;i++)
        {
            String key = aParcel.readString();
            String value = aParcel.readString();
            mQualityUrlMap.put(key, value);
        }
    }

    public String getAlbumCover() {
        return mAlbumCover;
    }
    public void setAlbumCover(String aAlbumCover){
        mAlbumCover = aAlbumCover;
    }
    
    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getId() {
        return mId;
    }
    public void setId(String id) {
        this.mId = id;
    }

    public String getFileName() {
        return mFileName;
    }
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
    
    public String getPictureTitle() {
        return mPictureTitle;
    }
    public void setPictureTitle(String pictureTitle) {
        this.mPictureTitle = pictureTitle;
    }

    public String getComment() {
        return mComment;
    }
    public void setComment(String comment) {
        this.mComment = comment;
    }

    public String getMime() {
        return mMime;
    }
    public void setMime(String mime) {
        this.mMime = mime;
    }
    
    public String getFileSize() {
        return mFileSize;
    }
    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    public String getWidth() {
        return mWidth;
    }
    public void setWidth(String width) {
        this.mWidth = width;
    }

    public String getHeight() {
        return mHeight;
    }
    public void setHeight(String height) {
        this.mHeight = height;
    }

    public String getYearMonth() {
        return mYearMonth;
    }
    public void setYearMonth(String yearMonth) {
        this.mYearMonth = yearMonth;
    }

    public String getYearMonthDay() {
        return mYearMonthDay;
    }
    public void setYearMonthDay(String yearMonDay) {
        this.mYearMonthDay = yearMonDay;
    }

    public String getDateTime() {
        return mDateTime;
    }
    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    public String getDateCreated() {
        return mDateCreated;
    }
    public void setDateCreated(String dateCreated) {
        this.mDateCreated = dateCreated;
    }
    
    public String getDateModified() {
        return mDateModified;
    }
    public void setDateModified(String dateModified) {
        this.mDateModified = dateModified;
    }
    
    public String getAddToDbTime() {
        return mAddToDbTime;
    }
    public void setAddToDbTime(String addToDbTime) {
        this.mAddToDbTime = addToDbTime;
    }

    public String getColorLevel() {
        return mColorLevel;
    }
    public void setColorLevel(String colorLevel) {
        this.mColorLevel = colorLevel;
    }
    
    public String getLongitude() {
        return mLongitude;
    }
    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }
    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLocation() {
        return mLocation;
    }
    public void setLocation(String location) {
        this.mLocation = location;
    }
    
    public String getOrientation() {
        return mOrientation;
    }
    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    public String getProtectionStatus() {
        return mProtectionStatus;
    }
    public void setProtectionStatus(String protectionStatus) {
        this.mProtectionStatus = protectionStatus;
    }

    public String getLensInfo() {
        return mLensInfo;
    }
    public void setLensInfo(String lensInfo) {
        this.mLensInfo = lensInfo;
    }
    
    public String getAperture() {
        return mAperture;
    }
    public void setAperture(String aperture) {
        this.mAperture = aperture;
    }

    public String getExposure() {
        return mExposure;
    }
    public void setExposure(String exposure) {
        this.mExposure = exposure;
    }
    
    public String getISO() {
        return mISO;
    }
    public void setISO(String iSO) {
        mISO = iSO;
    }
    
    public String getMaker() {
        return mMaker;
    }
    public void setMaker(String maker) {
        this.mMaker = maker;
    }

    public String getModel() {
        return mModel;
    }
    public void setModel(String model) {
        this.mModel = model;
    }
    
    public String getFocalLength() {
        return mFocalLength;
    }
    public void setFocalLength(String focalLength) {
        this.mFocalLength = focalLength;
    }

    public String getWhiteBalance() {
        return mWhiteBalance;
    }
    public void setWhiteBalance(String whiteBalance) {
        this.mWhiteBalance = whiteBalance;
    }

    public String getFlashFiring() {
        return mFlashFiring;
    }
    public void setFlashFiring(String flashFiring) {
        this.mFlashFiring = flashFiring;
    }

    public String getMeteringMode() {
        return mMeteringMode;
    }
    public void setMeteringMode(String meteringMode) {
        this.mMeteringMode = meteringMode;
    }
    
    public String getPrefix() {
        return mPrefix;
    }
    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    public String getKeywords() {
        return mKeywords;
    }
    public void setKeywords(String keywords) {
        this.mKeywords = keywords;
    }

    public String getRating() {
        return mRating;
    }
    public void setRating(String rating) {
        this.mRating = rating;
    }

    public String getMediaType() {
        return mMediaType;
    }
    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }
    
    public String getUid() {
        return mUid;
    }
    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getImportYearMonthDay() {
        return mImportYearMonthDay;
    }
    public void setImportYearMonthDay(String importYearMonthDay) {
        this.mImportYearMonthDay = importYearMonthDay;
    }

    public boolean hasV1080P() {
        return mV1080P;
    }
    public void setV1080P(boolean is_v1080P) {
        this.mV1080P = is_v1080P;
    }

    public boolean hasV720P() {
        return mV720P;
    }
    public void setV720P(boolean is_v720P) {
        this.mV720P = is_v720P;
    }
    
    public boolean hasV480P() {
        return mV480P;
    }
    public void setV480P(boolean is_v480P) {
        this.mV480P = is_v480P;
    }
    
    public boolean hasV360P() {
        return mV360P;
    }
    public void setV360P(boolean is_v360P) {
        this.mV360P = is_v360P;
    }
    
    public boolean hasV240P() {
        return mV240P;
    }
    public void setV240P(boolean is_v240P) {
        this.mV240P = is_v240P;
    }

    public String getNew() {
        return mNew;
    }
    public void setNew(String aNew) {
        mNew = aNew;
    }
    
    public String getFolderImage(){
        return this.mFolderImage;
    }
    
    public void setFolderImage(String FolderImage){
        this.mFolderImage= FolderImage;
    }
    
    public String getImageUrl(){
        return this.mImageUrl;
    }
    
    public void setImageUrl(String ThumbnailUrl){
        this.mImageUrl= ThumbnailUrl;
    }
    
    public String getImageloader_FileID(){
        return this.mImageloader_FileID;
    }

    public void setImageloader_FileID(String ThumbnailUrl){
        this.mImageloader_FileID= ThumbnailUrl;
    }
    
    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
    }
    
    /**
     * Returns the stored map itself, not a copy. The count sent by writeToParcel is this map's
     * size at the time of writing.
     */
    public HashMap<String,String> getQualityPlayUrlMap() {
        // Callers that change this map also change what writeToParcel will write.
        return this.mQualityUrlMap;
    }
    
    /**
     * qualityUrlList must not be null, because its size is taken right away.
     */
    public void setQualityPlayUrlMap(HashMap<String,String> qualityUrlList) {
        // A later change to the passed map also changes this entry's map, because the reference
        // itself is stored.
        this.mQualityUrlMap= qualityUrlList;
        this.mQualityUrlMapSize = this.mQualityUrlMap.size();
    }
    
    public String[] getQualityList() {
        // Returns the stored array itself, not a copy, so writing to one of its slots also changes
        // what gets parcelled.
        return mQualityList;
    }
    
    public void setQualityList(String[] qualityList) {
        // The count follows the array length at the moment of this call. For example, passing
        // {"720p", "480p"} sets the count to 2. Passing null throws NullPointerException when the
        // length is read.
        this.mQualityList= qualityList;
        this.mQualityListSize = this.mQualityList.length;
    }
    
    @Override
    public int describeContents() {
        // Returns 0, meaning that under the Parcelable contract the parcelled content carries no
        // special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcel, int flags) {
        // The write order below is the wire format read by the Parcel constructor. A new field has
        // to be written and read at the same position in both places.
        aParcel.writeString(mId);
        aParcel.writeString(mFileName);
        aParcel.writeString(mPictureTitle);
        aParcel.writeString(mComment);
        aParcel.writeString(mMime);
        aParcel.writeString(mFileSize);
        aParcel.writeString(mWidth);
        aParcel.writeString(mHeight);
        aParcel.writeString(mDuration);
        aParcel.writeString(mYearMonth);
        aParcel.writeString(mYearMonthDay);
        aParcel.writeString(mDateTime);
        aParcel.writeString(mDateCreated);
        aParcel.writeString(mDateModified);
        aParcel.writeString(mAddToDbTime);
        aParcel.writeString(mColorLevel);
        aParcel.writeString(mLongitude);
        aParcel.writeString(mLatitude);
        aParcel.writeString(mLocation);
        aParcel.writeString(mOrientation);
        aParcel.writeString(mProtectionStatus);
        aParcel.writeString(mLensInfo);
        aParcel.writeString(mAperture);
        aParcel.writeString(mExposure);
        aParcel.writeString(mISO);
        aParcel.writeString(mMaker);
        aParcel.writeString(mModel);
        aParcel.writeString(mFocalLength);
        aParcel.writeString(mWhiteBalance);
        aParcel.writeString(mFlashFiring);
        aParcel.writeString(mMeteringMode);
        aParcel.writeString(mPrefix);
        aParcel.writeString(mKeywords);
        aParcel.writeString(mRating);
        aParcel.writeString(mMediaType);
        aParcel.writeString(mUid);
        aParcel.writeString(mImportYearMonthDay);
        // Each flag becomes one int: 1 for true, 0 for false.
        aParcel.writeInt( (mV1080P) ? 1 : 0 );
        aParcel.writeInt( (mV720P) ? 1 : 0 );
        aParcel.writeInt( (mV480P) ? 1 : 0 );
        aParcel.writeInt( (mV360P) ? 1 : 0 );
        aParcel.writeInt( (mV240P) ? 1 : 0 );
        aParcel.writeString(mNew);
        aParcel.writeString(mAlbumCover);
        aParcel.writeString(mFolderImage);
        aParcel.writeString(mImageUrl);
        aParcel.writeString(mImageloader_FileID);
        aParcel.writeInt( (mIsSelect) ? 1 : 0 );
        aParcel.writeInt( (mIsLocalFile) ? 1 : 0 );
        aParcel.writeString(mPath);
        // Position goes out as an int, between the path string and the play URL string.
        aParcel.writeInt(mPos);
        aParcel.writeString(mPlayUrl);
        // The count comes from the tracked size, not from mQualityList.length, and then that many
        // names follow. For example, after setQualityList with two names this writes 2 and then
        // both strings.
        aParcel.writeInt(mQualityListSize);
        // With a count of 0 nothing more is written, so a null list from the default constructor
        // is never indexed.
        if(mQualityListSize>0)
        {
            for(int i=0;i<mQualityListSize;i++)
            {
                aParcel.writeString(mQualityList[i]);
            }
        }
        
        // The reader loops exactly this many times and reads two strings each time, so this count
        // must match the number of pairs the loop below writes. For example, a map of 3 entries
        // writes the int 3 followed by 6 strings. This count is the map size at the time of
        // writing.
        mQualityUrlMapSize = mQualityUrlMap.size();
        aParcel.writeInt(mQualityUrlMapSize);
        if(mQualityUrlMapSize>0)
        {
            // HashMap iteration order is not specified. The order of pairs in the Parcel therefore
            // can vary, but the reader puts them back into a HashMap, so the order does not
            // matter.
            for (Map.Entry<String, String> entry : mQualityUrlMap.entrySet()) {
                aParcel.writeString(entry.getKey());
                aParcel.writeString(entry.getValue());
            }
        }
    }
    
    /**
     * Android looks up this static field named CREATOR to rebuild entries from a Parcel.
     */
    public static final Creator<MediaEntry> CREATOR = new Creator<MediaEntry>() {
        @Override
        public MediaEntry createFromParcel(Parcel aParcel) {
            // Delegates to the Parcel constructor, which expects the Parcel to be positioned at
            // the first string written by writeToParcel.
            return new MediaEntry(aParcel);
        }

        @Override
        public MediaEntry[] newArray(int aSize) {
            // Returns an array of the requested size with every slot null; the framework fills the
            // slots itself.
            return new MediaEntry[aSize];
        }

    };
}
