/*
 * Describes one entry in a transfer list: a local or remote media file plus the state an upload or
 * download needs, such as its status code, destination paths, timestamps, collection and upload
 * policy. Two static factories build items from local files. valueOf(File) keeps any existing file
 * and tags it with a coarse category word. convertToMediaFileItem(String) keeps only non-directory
 * photo and video files and stores the type string from the matching extension list. The list-type
 * constants let the same class stand for task rows or section headers, and the status constants
 * give the values of mTransferStatus.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.CommonResource;

import java.io.File;

public class TransferVideoItem extends VideoEntry
{

	private static final long serialVersionUID = -5266834558011123710L;
	/**
	 * Row kinds stored in listType: a real transfer task or one of the two section headers.
	 */
	public static final int LIST_TYPE_TASK = 0;
	public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
	public static final int LIST_TYPE_COMPLETED_HEADER = 2;
	/**
	 * Values for mTransferStatus; WAITING, the default, is 0.
	 */
	public static final int WAITING = 0;
    public static final int UPLOADING = 1;
    public static final int DONE_SUCCESS = 2;
    public static final int DONE_FAILED = 3;
    public static final int DOWNLOADING = 4;
    public static final int STOPPED = 5;
    public static final int SKIPPED = 6;
    public static final int DONE_FAILED_WIFI_ONLY = 7;
    public static final int DONE_FAILED_PERMISSION_DENIED = 8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE = 9;

    private String extention = "";
    private String mDownloadDestPath = "";
    /**
     * Public, so other code can read or change the status without an accessor.
     */
    public int mTransferStatus = WAITING;
    private String insertTime = "";
    private String completeTime = "";
    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    private String originalPath = "";
    private String fileId = "";
    private String time = "";
    private String path = "";
    private String destName = "";
    private String mTargetPath = "";

    private boolean convertFileExist = false;
    /**
     * True only for items made by the five-argument constructor, which both factories use.
     */
    private boolean isLocalFile = false;
    private boolean hasSubFolder = false;
    private String collectionName ="";
    private String collectionId ="";
    private int listType = LIST_TYPE_TASK;

    /**
     * Defaults to the string "0" rather than "".
     */
    private String mUserPolicy="0";
    private String mUploadPolicy = "";
    private String mNewFileName = "";
    private String mDisplayUploadTargetPath = "";
    public TransferVideoItem()
    {
        super();
    }

    /**
     * name, extName and type go to the file name, extension and media type; path is the file's
     * full path and parent is kept as originalPath.
     */
    public TransferVideoItem(String name, String extName, String type, String path, String parent)
    {
        super();
        setFileName(name);
        extention = extName;
        setMediaType(type);
        this.path = path;
        originalPath = parent;
        isLocalFile = true;
    }

    public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public void setDownloadDestPath(String path)
    {
        mDownloadDestPath = path;
    }

    public String getDownloadDestPath()
    {
        // A null stored by setDownloadDestPath is returned as "".
        return mDownloadDestPath == null ? "" : mDownloadDestPath;
    }

    public String getInsertTime()
    {
        return insertTime;
    }

    public void setInsertTime(String insertTime)
    {
        this.insertTime = insertTime;
    }

    public String getCompleteTime()
    {
        return completeTime;
    }

    public void setCompleteTime(String completeTime)
    {
        this.completeTime = completeTime;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public void setImageUrl(String url)
    {
        mImageUrl = url;
    }

    public String getImageloader_FileID()
    {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String ID)
    {
        mImageloader_FileID = ID;
    }

    public void setOriginalPath(String path)
    {
        originalPath = path;
    }

    public String getOriginalPath()
    {
        return originalPath;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setDestFileName(String destFileName)
    {
        this.destName = destFileName;
    }

    public String getDestFileName()
    {
        return destName;
    }

    public void setListType(int type)
    {
        listType = type;
    }

    public int getListType()
    {
        return listType;
    }

    public void setTargetPath(String targetPath)
    {
        mTargetPath = targetPath;
    }

    public String getTargetPath()
    {
        return mTargetPath == null ? "" : mTargetPath;
    }

    public void setConvertFileExist(boolean isExist)
    {
        convertFileExist = isExist;
    }

    public boolean isConvertFileExist()
    {
        return convertFileExist;
    }

    public void setHasSubFolder(boolean hasSubFolder)
    {
    	this.hasSubFolder = hasSubFolder;
    }

    public boolean hasSubFolder()
    {
    	return hasSubFolder;
    }

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String albumName) {
		this.collectionName = albumName;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

    /**
     * Returns null when the file does not exist, otherwise an item whose extension is everything
     * after the last dot: "clip.mp4" gives "mp4". A name with no dot makes lastIndexOf return -1,
     * so the whole name, such as "README", becomes the extension.
     */
    public static TransferVideoItem valueOf(File file)
    {
        TransferVideoItem item = null;

        if(file.exists())
        {
            // The extension keeps its original case, so it matches the lists only if their keys
            // use that case.
            String type = filterType(file.getName().substring(file.getName().lastIndexOf(".") + 1));
            item = new TransferVideoItem(file.getName(),file.getName().substring(file.getName().lastIndexOf(".") + 1),
                                            type,file.getAbsolutePath(),file.getParent());
        }

        return item;
    }

    /**
     * Checks the audio, video, photo and document lists in that order and returns the category of
     * the first list that has the key, or "" when none does.
     */
    private static String filterType(String type)
    {
        if (CommonResource.AUDIO_TYPE_LIST.get(type) != null)
        {
            return "audio";
        }
        else if (CommonResource.VIDEO_TYPE_LIST.get(type) != null)
        {
            return "video";
        }
        else if (CommonResource.PHOTO_TYPE_LIST.get(type) != null)
        {
            return "image";
        }
        else if (CommonResource.DOCUMENT_TYPE_LIST.get(type) != null)
        {
            return "document";
        }
        else
        {
            return "";
        }
    }

    /**
     * Delegates to the one-argument form; context plays no part in the result.
     */
    public static TransferVideoItem convertToMediaFileItem(String path, Context context)
    {
        return convertToMediaFileItem(path);
    }

    /**
     * Returns null for a directory and for any file whose extension is in neither the photo nor
     * the video list.
     */
    public static TransferVideoItem convertToMediaFileItem(String path)
    {
        TransferVideoItem item = null;
        File mediaFile = new File(path);
        String extention = "";
        String type = "";
        if (!mediaFile.isDirectory())
        {
            String name = mediaFile.getName();
            int lastIndex = name.lastIndexOf('.');

            // Rejects a dot at the start or end: ".nomedia" (index 0) and "clip." (index 4 of
            // length 5) both leave the extension "", while "Movie.MKV" gives "mkv".
            if (lastIndex > 0 && lastIndex < name.length() - 1)
            {
                extention = name.substring(lastIndex + 1).toLowerCase();
                DebugLog.log("[QNAP]---local media file extention: " + extention);
            }
            // Photo is tested before video, so an extension in both lists becomes a photo item.
            if (CommonResource.PHOTO_TYPE_LIST.get(extention) != null)
            {
                DebugLog.log("[QNAP]---local photo file type: " + type);
                // Unlike valueOf, the type is the value stored in the list for this extension, not
                // a fixed category word.
                type = CommonResource.PHOTO_TYPE_LIST.get(extention);
                item = new TransferVideoItem(name, extention, type, mediaFile.getAbsolutePath(),
                	mediaFile.getParent());
            }
            else if (CommonResource.VIDEO_TYPE_LIST.get(extention) != null)
            {
                DebugLog.log("[QNAP]---local video file type: " + type);
                type = CommonResource.VIDEO_TYPE_LIST.get(extention);
                item = new TransferVideoItem(name, extention, type, mediaFile.getAbsolutePath(),
                	mediaFile.getParent());
            }
        }
        return item;
    }

	public String getUserPolicy() {
		return mUserPolicy;
	}

	public void setUserPolicy(String mUserPolicy) {
		this.mUserPolicy = mUserPolicy;
	}

	/**
	 * What an upload does when the file already exists on the NAS (rename, skip or replace).
	 */
	public String getUploadPolicy() {
		return mUploadPolicy;
	}

	public void setUploadPolicy(String uploadPolicy) {
		mUploadPolicy = uploadPolicy;
	}

	/**
	 * The name the uploaded file gets on the NAS.
	 */
	public String getNewFileName() {
		return mNewFileName;
	}

	public void setNewFileName(String newFileName) {
		mNewFileName = newFileName;
	}

	/**
	 * The upload destination as shown to the user; "" when not set.
	 */
	public String getDisplayUploadTargetPath() {
		// Returns "" in place of null, like getDownloadDestPath and getTargetPath.
		return mDisplayUploadTargetPath == null ? "" : mDisplayUploadTargetPath;
	}

	public void setDisplayUploadTargetPath(String displayUploadTargetPath) {
		mDisplayUploadTargetPath = displayUploadTargetPath;
	}
}
