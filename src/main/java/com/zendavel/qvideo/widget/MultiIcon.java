/*
 * Maps files to icon drawables or drawable resource ids in one of three ways: by extension lookup
 * in the CommonResource tables, by a VideoEntry's media type, or by a substring of a type string.
 * The methods that return a Drawable load each icon on first need into a static field. They return
 * that same instance on later calls, so every caller shares the cache for the life of the process.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.debugtools.DebugLog;

public class MultiIcon {
	private static Drawable mDocDrawable;
	private static Drawable mTxtDrawable;
	private static Drawable mPdfDrawable;
	private static Drawable mXlsDrawable;
	private static Drawable mPptDrawable;
	private static Drawable mHtmlDrawable;
	private static Drawable mAudioDrawable;
	private static Drawable mVideoDrawable;
	private static Drawable mSubtitleDrawable;
	private static Drawable mPhotoDrawable;
	private static Drawable mUndefinedDrawable;
	public static Drawable iconfilter(String type, Context context) {
		// The checks run in the order photo, video, subtitle, so a type listed in more than one
		// table gets the first match. A type found in none of the three gets the unknown icon.
		if(CommonResource.PHOTO_TYPE_LIST.get(type) != null)
		{
			if(mPhotoDrawable==null)
				mPhotoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
			return mPhotoDrawable;
		}
		if (CommonResource.VIDEO_TYPE_LIST.get(type) != null){
			if(mVideoDrawable==null){
				DebugLog.log("[QNAP]---MultiIcon iconfilter get video");
				mVideoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
			}
			return mVideoDrawable;
		}
		if(CommonResource.ADVANCED_SUBTITLE_TYPE_LIST.get(type)!=null){
			if(mSubtitleDrawable == null){
				DebugLog.log("[QNAP]---MultiIcon iconfilter get subtitle");
				mSubtitleDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
			}
			return mSubtitleDrawable;
		}
		if (mUndefinedDrawable == null)
			mUndefinedDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
		return mUndefinedDrawable;
	}
	
	public static int iconLargefilter(VideoEntry entry){
		// Media type -1 gives the image icon and 2 gives the video icon; any other value gives the
		// unknown icon. iconfilter(VideoEntry) below applies the same mapping.
		if(entry.getMediaType()==-1){
			return R.drawable.qbu_ic_filetype_image;
		}else if(entry.getMediaType()==2){
			return R.drawable.qbu_ic_filetype_video;
		}
		return R.drawable.qbu_ic_filetype_unknow;
	}
	
	public static int iconfilter(VideoEntry entry){
		if(entry.getMediaType()==-1){
			return R.drawable.qbu_ic_filetype_image;
		}else if(entry.getMediaType()==2){
			return R.drawable.qbu_ic_filetype_video;
		}
		return R.drawable.qbu_ic_filetype_unknow;
	}
	
	/**
	 * Uses the same media-type mapping as iconfilter(VideoEntry) but returns a cached Drawable. It
	 * shares the static fields with iconfilter(String, Context), so whichever method runs first
	 * loads the icon for both.
	 */
	public static Drawable getIconFilterDrawable(VideoEntry entry, Context context) {
		if(entry.getMediaType()==-1){
			if(mPhotoDrawable==null)
				mPhotoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
			return mPhotoDrawable;
		}else if(entry.getMediaType()==2){
			if(mVideoDrawable==null){
				mVideoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
			}
			return mVideoDrawable;
		}
		if (mUndefinedDrawable == null)
			mUndefinedDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
		return mUndefinedDrawable;
	}

	public static int iconfilter(String fileName, String fileType) {
		// Matching uses contains, so a fileType holding both the photo and video substrings yields
		// the image icon, because the photo check runs first.
		if(fileType.contains(CommonResource.PHOTO_TYPE)){
			return R.drawable.qbu_ic_filetype_image;
		}else if(fileType.contains(CommonResource.VIDEO_TYPE)){
			return R.drawable.qbu_ic_filetype_video;
		}
		return R.drawable.qbu_ic_filetype_unknow;
	}
}
