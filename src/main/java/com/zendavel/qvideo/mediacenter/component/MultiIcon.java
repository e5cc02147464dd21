/*
 * Maps a media item to a file-type icon, returned either as a drawable resource id or as a
 * Drawable. Photo is tested before video, and anything matching neither gets the undefined icon.
 * The Drawable forms keep one static Drawable per kind, loaded from the given Context's resources
 * on first request. That same instance is then returned to every later caller, whichever Context
 * it passes.
 */
package com.zendavel.qvideo.mediacenter.component;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.qdk.qtshttp.videostation.VideoEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonUseResource;

public class MultiIcon
{
	/**
	 * Filled lazily by iconfilter(String, Context) and getIconFilterDrawable; null until the first
	 * photo lookup.
	 */
	private static Drawable mPhotoDrawable = null;
	private static Drawable mVideoDrawable = null;
	private static Drawable mAudioDrawable = null;
	private static Drawable mDocDrawable = null;
	private static Drawable mPptDrawable = null;
	private static Drawable mXlsDrawable = null;
	private static Drawable mTxtDrawable = null;
	private static Drawable mPdfDrawable = null;
	private static Drawable mHtmlDrawable = null;
	private static Drawable mUndefinedDrawable = null;

    /**
     * Chooses by substring match on type, so a type string that contains the photo marker anywhere
     * yields the picture icon.
     */
    public static int iconfilter(String extention ,String type)
	{
        int icon_res = R.drawable.ico_file_undefined;
        // If type contains both markers the photo branch wins because it is tested first.
        if (type.contains(CommonUseResource.PHOTO_TYPE))
        {
            icon_res = R.drawable.ico_file_pic;
        }
        else if (type.contains(CommonUseResource.VIDEO_TYPE))
        {
            icon_res = R.drawable.ico_file_movie;
        }
		return icon_res;
	}

	public static Drawable iconfilter(String extention ,Context ct)
	{
        Drawable drawable;

        // The extension is looked up as given, with no case change, so it must match the list's
        // own key spelling.
        if (CommonUseResource.PHOTO_TYPE_LIST.get(extention) != null)
        {
            if(mPhotoDrawable==null)
            {
                mPhotoDrawable=ct.getResources().getDrawable(R.drawable.ico_file_pic);
            }
            drawable = mPhotoDrawable;
        }
        else if (CommonUseResource.VIDEO_TYPE_LIST.get(extention) != null)
        {
            if(mVideoDrawable==null)
            {
            	DebugLog.log("[QNAP]---MultiIcon iconfilter get video");
            	mVideoDrawable=ct.getResources().getDrawable(R.drawable.ico_file_movie);
            }
            drawable = mVideoDrawable;
        }
        else
        {
            if(mUndefinedDrawable==null)
            {
                mUndefinedDrawable=ct.getResources().getDrawable(R.drawable.ico_file_undefined);
            }
            drawable = mUndefinedDrawable;
        }
		return drawable;
	}

	public static int iconfilter(VideoEntry item)
	{
		int icon_res = R.drawable.ico_file_undefined;
		if(item.getMediaType() == CommonUseResource.PHOTO_TYPE)
		{
			icon_res = R.drawable.ico_file_pic;
		}
		else if(item.getMediaType() == CommonUseResource.VIDEO_TYPE)
		{
			icon_res = R.drawable.ico_file_movie;
		}
		return icon_res;
	}

	/**
	 * Picks the same resources, in the same order, as iconfilter(VideoEntry).
	 */
	public static int iconLargefilter(VideoEntry item)
	{
		int icon_res = R.drawable.ico_file_undefined;
		if(item.getMediaType() == CommonUseResource.PHOTO_TYPE)
		{
			icon_res = R.drawable.ico_file_pic;
		}
		else if(item.getMediaType() == CommonUseResource.VIDEO_TYPE)
		{
			icon_res = R.drawable.ico_file_movie;
		}
		return icon_res;
	}

	/**
	 * Same photo, video or undefined choice as iconfilter(VideoEntry), but returns the shared
	 * cached Drawable, creating it on first use.
	 */
	public static Drawable getIconFilterDrawable(VideoEntry item, Context ct)
	{
		if(item.getMediaType() == CommonUseResource.PHOTO_TYPE)
		{
			if(mPhotoDrawable==null)
				mPhotoDrawable=ct.getResources().getDrawable(R.drawable.ico_file_pic);
			return mPhotoDrawable;
		}
		else if(item.getMediaType() == CommonUseResource.VIDEO_TYPE)
		{
			if(mVideoDrawable==null)
				mVideoDrawable=ct.getResources().getDrawable(R.drawable.ico_file_movie);
			return mVideoDrawable;
		}
		else
		{
			if(mUndefinedDrawable==null)
				mUndefinedDrawable=ct.getResources().getDrawable(R.drawable.ico_file_undefined);
			return mUndefinedDrawable;
		}
	}
}
