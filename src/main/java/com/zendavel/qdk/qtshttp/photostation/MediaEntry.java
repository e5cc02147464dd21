/*
 * MediaEntry holds one media item's descriptive values, mostly as strings, plus selection and
 * local-file flags, five resolution flags, a position, a play URL, a quality list and a
 * quality-to-URL map. It can be passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must write and read the same values in the same order, because a
 * Parcel stores no field names. The copy constructor shares the quality array and map with its
 * source, so a change made through one entry shows in the other. The two size counters mirror the
 * array and map lengths, and the writer uses them to decide how many items follow.
 */
package com.zendavel.qdk.qtshttp.photostation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fields not set here keep Java defaults until a constructor runs, so the resolution flags start
 * false and mQualityList starts null.
 */
public class MediaEntry implements Parcelable {

	/**
	 * All three constructors begin by setting these strings to "", so getters return non-null
	 * until a setter or a parcel stores null; Parcel.readString returns null for a null that was
	 * written.
	 */
	private String mId;
	private String mFileName;
	private String mPictureTitle;
	private String mComment;
	private String mMime;
	private String mFileSize;
	private String mWidth;
	private String mHeight;
	private String mDuration;
	private String mYearMonth;
	private String mYearMonthDay;
	private String mDateTime;
	private String mDateCreated;
	private String mDateModified;
	private String mAddToDbTime;
	private String mColorLevel;
	private String mLongitude;
	private String mLatitude;
	private String mLocation;
	private String mOrientation;
	private String mProtectionStatus;
	private String mLensInfo;
	private String mAperture;
	private String mExposure;
	private String mISO;
	private String mMaker;
	private String mModel;
	private String mFocalLength;
	private String mWhiteBalance;
	private String mFlashFiring;
	private String mMeteringMode;
	private String mPrefix;
	private String mKeywords;
	private String mRating;
	private String mMediaType;
	private String mUid;
	private String mImportYearMonthDay;
	private String mNew;
	private String mAlbumCover;
	private String mFolderImage;
	private String mImageUrl;
	private String mImageloader_FileID;
	/**
	 * These two flags travel through the parcel as the ints 1 and 0.
	 */
	private boolean mIsSelect;
	private boolean mIsLocalFile;
	private String mPath;
	
	/**
	 * No constructor resets these flags, so they are false unless a setter, a parcel or a source
	 * entry sets them.
	 */
	private boolean mV1080P;
	private boolean mV720P;
	private boolean mV480P;
	private boolean mV360P;
	private boolean mV240P;
	
	/**
	 * Starts at -1 in every constructor and is parceled as a raw int, so any value, including
	 * negatives, survives a round trip.
	 */
	private int mPos;
	
	/**
	 * mQualityList is left null here, but its size stays 0, so writeToParcel never indexes the
	 * missing array.
	 */
	public MediaEntry() {
		super();
		mId = "";
		mFileName = "";
		mPictureTitle = "";
		mComment = "";
		mMime = "";
		mFileSize = "";
		mWidth = "";
		mHeight = "";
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
		mPlayUrl="";
		mQualityListSize = 0;
		mQualityUrlMapSize = 0;
		mQualityUrlMap = new HashMap<String, String>();
	}
	
	/**
	 * Rebuilds an entry from writeToParcel's output. It first sets the same defaults as the
	 * no-argument constructor, then overwrites each one in write order; reading even one value out
	 * of order shifts every later value.
	 */
	public MediaEntry(Parcel in) {
		super();
		mId = "";
		mFileName = "";
		mPictureTitle = "";
		mComment = "";
		mMime = "";
		mFileSize = "";
		mWidth = "";
		mHeight = "";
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
		mPlayUrl="";
		mQualityListSize = 0;
		mQualityUrlMapSize = 0;
		mQualityUrlMap = new HashMap<String, String>();
		
		// Each readString consumes the next string slot, so this sequence must match writeToParcel
		// one for one.
		mId = in.readString();
		mFileName = in.readString();
		mPictureTitle = in.readString();
		mComment = in.readString();
		mMime = in.readString();
		mFileSize = in.readString();
		mWidth = in.readString();
		mHeight = in.readString();
		mDuration = in.readString();
		mYearMonth = in.readString();
		mYearMonthDay = in.readString();
		mDateTime = in.readString();
		mDateCreated = in.readString();
		mDateModified = in.readString();
		mAddToDbTime = in.readString();
		mColorLevel = in.readString();
		mLongitude = in.readString();
		mLatitude = in.readString();
		mLocation = in.readString();
		mOrientation = in.readString();
		mProtectionStatus = in.readString();
		mLensInfo = in.readString();
		mAperture = in.readString();
		mExposure = in.readString();
		mISO = in.readString();
		mMaker = in.readString();
		mModel = in.readString();
		mFocalLength = in.readString();
		mWhiteBalance = in.readString();
		mFlashFiring = in.readString();
		mMeteringMode = in.readString();
		mPrefix = in.readString();
		mKeywords = in.readString();
		mRating = in.readString();
		mMediaType = in.readString();
		mUid = in.readString();
		mImportYearMonthDay = in.readString();
		// A flag is true only when the stored int is exactly 1; any other value decodes as false.
		mV1080P = (in.readInt() == 1);
		mV720P = (in.readInt() == 1);
		mV480P = (in.readInt() == 1);
		mV360P = (in.readInt() == 1);
		mV240P = (in.readInt() == 1);
		mNew = in.readString();
		mAlbumCover = in.readString();
		mFolderImage = in.readString();
		mImageUrl = in.readString();
		mImageloader_FileID = in.readString();
		mIsSelect = (in.readInt() == 1);
		mIsLocalFile = (in.readInt() == 1);
		mPath = in.readString();
		mPos = in.readInt();
		mPlayUrl = in.readString();
		// The list is stored as a count followed by that many strings; a negative count would make
		// the array allocation throw NegativeArraySizeException.
		mQualityListSize = in.readInt();
		mQualityList = new String[mQualityListSize];
		String tempString = "";
		// Example: a stored count of 2 followed by "a" and "b" yields the array {"a","b"} with
		// mQualityListSize 2.
		for(int i=0;i<mQualityListSize;i++){
			 tempString = in.readString();
			 mQualityList[i] = tempString;
		}
		// The map is stored as a count followed by that many key and value pairs; put replaces an
		// earlier value if a key repeats.
		mQualityUrlMapSize = in.readInt();
		mQualityUrlMap.clear();
		for(int i=0;i< mQualityUrlMapSize;i++){
			String key = in.readString();
			tempString = in.readString();
			mQualityUrlMap.put(key,tempString);
		}
	}
	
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
	
	public void setLocalFile(boolean isLocal) {
		mIsLocalFile = isLocal;
	}
	public boolean isLocalFile() {
		return mIsLocalFile;
	}
	
	public boolean isSelect() {
		return mIsSelect;
	}

	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}

	public String getAlbumCover() {
		return mAlbumCover;
	}

	public void setAlbumCover(String mAlbumCover) {
		this.mAlbumCover = mAlbumCover;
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

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getPictureTitle() {
		return mPictureTitle;
	}

	public void setPictureTitle(String mPictureTitle) {
		this.mPictureTitle = mPictureTitle;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String mComment) {
		this.mComment = mComment;
	}

	public String getMime() {
		return mMime;
	}

	public void setMime(String mMime) {
		this.mMime = mMime;
	}

	public String getFileSize() {
		return mFileSize;
	}

	public void setFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public String getWidth() {
		return mWidth;
	}

	public void setWidth(String mWidth) {
		this.mWidth = mWidth;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setHeight(String mHeight) {
		this.mHeight = mHeight;
	}

	public String getYearMonth() {
		return mYearMonth;
	}

	public void setYearMonth(String mYearMonth) {
		this.mYearMonth = mYearMonth;
	}

	public String getYearMonthDay() {
		return mYearMonthDay;
	}

	public void setYearMonthDay(String mYearMonthDay) {
		this.mYearMonthDay = mYearMonthDay;
	}

	public String getDateTime() {
		return mDateTime;
	}

	public void setDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	public String getDateCreated() {
		return mDateCreated;
	}

	public void setDateCreated(String mDateCreated) {
		this.mDateCreated = mDateCreated;
	}

	public String getDateModified() {
		return mDateModified;
	}

	public void setDateModified(String mDateModified) {
		this.mDateModified = mDateModified;
	}

	public String getAddToDbTime() {
		return mAddToDbTime;
	}

	public void setAddToDbTime(String mAddToDbTime) {
		this.mAddToDbTime = mAddToDbTime;
	}

	public String getColorLevel() {
		return mColorLevel;
	}

	public void setColorLevel(String mColorLevel) {
		this.mColorLevel = mColorLevel;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public String getOrientation() {
		return mOrientation;
	}

	public void setOrientation(String mOrientation) {
		this.mOrientation = mOrientation;
	}

	public String getProtectionStatus() {
		return mProtectionStatus;
	}

	public void setProtectionStatus(String mProtectionStatus) {
		this.mProtectionStatus = mProtectionStatus;
	}

	public String getLensInfo() {
		return mLensInfo;
	}

	public void setLensInfo(String mLensInfo) {
		this.mLensInfo = mLensInfo;
	}

	public String getAperture() {
		return mAperture;
	}

	public void setAperture(String mAperture) {
		this.mAperture = mAperture;
	}

	public String getExposure() {
		return mExposure;
	}

	public void setExposure(String mExposure) {
		this.mExposure = mExposure;
	}

	public String getISO() {
		return mISO;
	}

	public void setISO(String mISO) {
		this.mISO = mISO;
	}

	public String getMaker() {
		return mMaker;
	}

	public void setMaker(String mMaker) {
		this.mMaker = mMaker;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String mModel) {
		this.mModel = mModel;
	}

	public String getFocalLength() {
		return mFocalLength;
	}

	public void setFocalLength(String mFocalLength) {
		this.mFocalLength = mFocalLength;
	}

	public String getWhiteBalance() {
		return mWhiteBalance;
	}

	public void setWhiteBalance(String mWhiteBalance) {
		this.mWhiteBalance = mWhiteBalance;
	}

	public String getFlashFiring() {
		return mFlashFiring;
	}

	public void setFlashFiring(String mFlashFiring) {
		this.mFlashFiring = mFlashFiring;
	}

	public String getMeteringMode() {
		return mMeteringMode;
	}

	public void setMeteringMode(String mMeteringMode) {
		this.mMeteringMode = mMeteringMode;
	}

	public String getPrefix() {
		return mPrefix;
	}

	public void setPrefix(String mPrefix) {
		this.mPrefix = mPrefix;
	}

	public String getKeywords() {
		return mKeywords;
	}

	public void setKeywords(String mKeywords) {
		this.mKeywords = mKeywords;
	}

	public String getRating() {
		return mRating;
	}

	public void setRating(String mRating) {
		this.mRating = mRating;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public void setMediaType(String mMediaType) {
		this.mMediaType = mMediaType;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public String getImportYearMonthDay() {
		return mImportYearMonthDay;
	}

	public void setImportYearMonthDay(String mImportYearMonthDay) {
		this.mImportYearMonthDay = mImportYearMonthDay;
	}

	/**
	 * These flag accessors only read or write their own field; nothing here derives them from the
	 * quality list or the map.
	 */
	public boolean hasV1080P() {
		return mV1080P;
	}

	public void setV1080P(boolean mV1080p) {
		mV1080P = mV1080p;
	}

	public boolean hasV720P() {
		return mV720P;
	}

	public void setV720P(boolean mV720p) {
		mV720P = mV720p;
	}

	public boolean hasV480P() {
		return mV480P;
	}

	public void setV480P(boolean mV480p) {
		mV480P = mV480p;
	}

	public boolean hasV360P() {
		return mV360P;
	}

	public void setV360P(boolean mV360p) {
		mV360P = mV360p;
	}

	public boolean hasV240P() {
		return mV240P;
	}

	public void setV240P(boolean mV240p) {
		mV240P = mV240p;
	}

	public String getNew() {
		return mNew;
	}

	public void setNew(String mNew) {
		this.mNew = mNew;
	}

	public String getFolderImage() {
		return mFolderImage;
	}

	public void setFolderImage(String mFolderImage) {
		this.mFolderImage = mFolderImage;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getImageloader_FileID() {
		return mImageloader_FileID;
	}

	public void setImageloader_FileID(String mImageloader_FileID) {
		this.mImageloader_FileID = mImageloader_FileID;
	}
	
	/**
	 * Copy constructor: it first applies the defaults, then copies every field from other. Strings
	 * are immutable, so sharing them is harmless.
	 */
	public MediaEntry(MediaEntry other) {
		super();
		mId = "";
		mFileName = "";
		mPictureTitle = "";
		mComment = "";
		mMime = "";
		mFileSize = "";
		mWidth = "";
		mHeight = "";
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
		mPlayUrl="";
		mQualityListSize = 0;
		mQualityUrlMapSize = 0;
		mQualityUrlMap = new HashMap<String, String>();
		mId = other.mId;
		mFileName = other.mFileName;
		mPictureTitle = other.mPictureTitle;
		mComment = other.mComment;
		mMime = other.mMime;
		mFileSize = other.mFileSize;
		mWidth = other.mWidth;
		mHeight = other.mHeight;
		mDuration = other.mDuration;
		mYearMonth = other.mYearMonth;
		mYearMonthDay = other.mYearMonthDay;
		mDateTime = other.mDateTime;
		mDateCreated = other.mDateCreated;
		mDateModified = other.mDateModified;
		mAddToDbTime = other.mAddToDbTime;
		mColorLevel = other.mColorLevel;
		mLongitude = other.mLongitude;
		mLatitude = other.mLatitude;
		mLocation = other.mLocation;
		mOrientation = other.mOrientation;
		mProtectionStatus = other.mProtectionStatus;
		mLensInfo = other.mLensInfo;
		mAperture = other.mAperture;
		mExposure = other.mExposure;
		mISO = other.mISO;
		mMaker = other.mMaker;
		mModel = other.mModel;
		mFocalLength = other.mFocalLength;
		mWhiteBalance = other.mWhiteBalance;
		mFlashFiring = other.mFlashFiring;
		mMeteringMode = other.mMeteringMode;
		mPrefix = other.mPrefix;
		mKeywords = other.mKeywords;
		mRating = other.mRating;
		mMediaType = other.mMediaType;
		mUid = other.mUid;
		mImportYearMonthDay = other.mImportYearMonthDay;
		mV1080P = other.mV1080P;
		mV720P = other.mV720P;
		mV480P = other.mV480P;
		mV360P = other.mV360P;
		mV240P = other.mV240P;
		mNew = other.mNew;
		mFolderImage = other.mFolderImage;
		mImageUrl = other.mImageUrl;
		mImageloader_FileID = other.mImageloader_FileID;
		mAlbumCover = other.mAlbumCover;
		mIsSelect = other.mIsSelect;
		mIsLocalFile = other.mIsLocalFile;
		mPath = other.mPath;
		mPos = other.mPos;
		mPlayUrl = other.mPlayUrl;
		// The array and the map are assigned by reference, not copied, so both entries point at
		// the same objects afterward.
		mQualityListSize = other.mQualityListSize;
		// Assigning a new array through setQualityList on one entry later does not affect the
		// other, but changing elements of the shared array does.
		mQualityList = other.mQualityList;
		mQualityUrlMapSize = other.mQualityUrlMapSize;
		// A put on either entry's map is seen by both, and each entry recounts that map when it
		// writes itself to a parcel.
		mQualityUrlMap = other.mQualityUrlMap;
	}
	
	public String getPlayUrl() {
		return mPlayUrl;
	}

	public void setPlayUrl(String mPlayUrl) {
		this.mPlayUrl = mPlayUrl;
	}
	
	/**
	 * Returns the live map, not a copy. writeToParcel writes the map's size at the time of
	 * writing.
	 */
	public HashMap<String, String> getQualityPlayUrlMap(){
		return mQualityUrlMap;
	}
	
	/**
	 * Stores the caller's map as is and records its size at this moment.
	 */
	public void setQualityPlayUrlMap(HashMap<String, String> mQualityUrlMap){
		this.mQualityUrlMap = mQualityUrlMap;
		// A null argument throws NullPointerException here, because size() is called at once.
		mQualityUrlMapSize = this.mQualityUrlMap.size();
	}
	
	public String[] getQualityList() {
		return mQualityList;
	}

	/**
	 * Stores the caller's array as is; a null argument throws NullPointerException when its length
	 * is read.
	 */
	public void setQualityList(String[] qualityList) {
		this.mQualityList = qualityList;
		// writeToParcel writes mQualityListSize strings and does not recheck the array, so the
		// size recorded here must keep matching the array's length.
		mQualityListSize = this.mQualityList.length;
	}
	
	/**
	 * Returns 0, so no special contents such as file descriptors are declared in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field in the fixed order that the Parcel constructor reads. The flags argument
	 * is ignored, and nothing is written conditionally except the list and map contents, whose
	 * counts come first.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(mId);
		parcel.writeString(mFileName);
		parcel.writeString(mPictureTitle);
		parcel.writeString(mComment);
		parcel.writeString(mMime);
		parcel.writeString(mFileSize);
		parcel.writeString(mWidth);
		parcel.writeString(mHeight);
		parcel.writeString(mDuration);
		parcel.writeString(mYearMonth);
		parcel.writeString(mYearMonthDay);
		parcel.writeString(mDateTime);
		parcel.writeString(mDateCreated);
		parcel.writeString(mDateModified);
		parcel.writeString(mAddToDbTime);
		parcel.writeString(mColorLevel);
		parcel.writeString(mLongitude);
		parcel.writeString(mLatitude);
		parcel.writeString(mLocation);
		parcel.writeString(mOrientation);
		parcel.writeString(mProtectionStatus);
		parcel.writeString(mLensInfo);
		parcel.writeString(mAperture);
		parcel.writeString(mExposure);
		parcel.writeString(mISO);
		parcel.writeString(mMaker);
		parcel.writeString(mModel);
		parcel.writeString(mFocalLength);
		parcel.writeString(mWhiteBalance);
		parcel.writeString(mFlashFiring);
		parcel.writeString(mMeteringMode);
		parcel.writeString(mPrefix);
		parcel.writeString(mKeywords);
		parcel.writeString(mRating);
		parcel.writeString(mMediaType);
		parcel.writeString(mUid);
		parcel.writeString(mImportYearMonthDay);
		// The booleans are written as 1 or 0 to match the ==1 test on the read side.
		parcel.writeInt(mV1080P ? 1:0);
		parcel.writeInt(mV720P ? 1:0);
		parcel.writeInt(mV480P ? 1:0);
		parcel.writeInt(mV360P ? 1:0);
		parcel.writeInt(mV240P ? 1:0);
		parcel.writeString(mNew);
		parcel.writeString(mAlbumCover);
		parcel.writeString(mFolderImage);
		parcel.writeString(mImageUrl);
		parcel.writeString(mImageloader_FileID);
		parcel.writeInt(mIsSelect ? 1:0);
		parcel.writeInt(mIsLocalFile ? 1:0);
		parcel.writeString(mPath);
		parcel.writeInt(mPos);
		parcel.writeString(mPlayUrl);
		// The count is written even when it is 0, so the reader always finds an int here before
		// any list strings.
		parcel.writeInt(mQualityListSize);
		// With size 0 the loop is skipped, which keeps a null mQualityList from being touched.
		if(mQualityListSize > 0){
			for(int i=0;i<mQualityListSize;i++){
				parcel.writeString(mQualityList[i]);
			}
		}
		// The map is recounted because getQualityPlayUrlMap exposes it for direct changes.
		// Example: after setQualityPlayUrlMap with 2 entries, a caller adds a third through the
		// getter; the stored size is still 2, and this recount makes it 3, so three pairs are
		// written and the reader loops three times. Without the recount the reader would get a
		// wrong count.
		mQualityUrlMapSize = mQualityUrlMap.size();
		parcel.writeInt(mQualityUrlMapSize);
		if(mQualityUrlMapSize > 0){
			// HashMap iteration order is unspecified, but the reader only puts pairs into a new
			// map, so order does not matter.
			Iterator<Map.Entry<String, String>> entries = mQualityUrlMap.entrySet().iterator();
			while (entries.hasNext()) {
			    Map.Entry<String, String> entry = entries.next();
			    // Key is written before value, matching the read order of key then value.
			    parcel.writeString(entry.getKey());
			    parcel.writeString(entry.getValue());
			}
		}
	}
	
	/**
	 * Android rebuilds parceled objects through this public static CREATOR field; a single entry
	 * is rebuilt through the Parcel constructor.
	 */
	public static final Parcelable.Creator<MediaEntry> CREATOR = new Parcelable.Creator<MediaEntry>(){  

        @Override  
        public MediaEntry createFromParcel(Parcel source) {  
            // The parcel must already be positioned at the start of this entry's data, since the
            // constructor reads from the current position.
            return new MediaEntry(source);
        }  

        @Override  
        public MediaEntry[] newArray(int size) {  
            // The array returned here holds only nulls; the framework fills it.
            return new MediaEntry[size];  
        }  
          
    }; 
	/**
	 * Set to "" by every constructor and parceled right after mPos.
	 */
	private String mPlayUrl;
	/**
	 * Null until setQualityList or the Parcel constructor assigns it; a parcel with count 0 gives
	 * an empty array rather than null.
	 */
	private String[] mQualityList;
	/**
	 * Every constructor starts this as an empty HashMap; the copy constructor then replaces it
	 * with the source's own map.
	 */
	private HashMap<String, String> mQualityUrlMap;
	
	/**
	 * Used by writeToParcel as the number of list strings to write; it is updated only when the
	 * array is set, read from a parcel or copied.
	 */
	private int mQualityListSize;
	/**
	 * Recomputed in writeToParcel from the live map, so between writes it may be out of date.
	 */
	private int mQualityUrlMapSize;
}
