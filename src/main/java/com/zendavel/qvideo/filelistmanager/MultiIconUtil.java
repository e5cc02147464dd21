/*
 * Maps a file's extension, and failing that its category or MIME type, to one of the file-type
 * icons in the app's drawable resources. Each method runs the same ordered chain: it lowercases
 * the extension, tests the fixed document extensions (doc/docx, xls/xlsx, pdf, ppt/pptx, html,
 * txt) by exact match, then falls back to a broader category check, and ends with the unknown
 * icon. The int-returning methods hand back a resource id for the caller to load. The two
 * Drawable-returning methods load each icon once through the given Context and keep it in static
 * fields they share, so later calls reuse that instance. No instance or call order is needed.
 */
package com.zendavel.qvideo.filelistmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.qvideo.R;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.datastruct.QCL_FileListDefineValue;

public class MultiIconUtil {
    /**
     * Lazily loaded icons shared by iconfilter(String, Context) and getIconFilterDrawable. Each
     * field stays null until the first call that reaches its branch, then holds that Drawable for
     * the life of the class, whichever Context loaded it.
     */
    private static Drawable mDocDrawable = null;
    private static Drawable mXlsDrawable = null;
    private static Drawable mHtmlDrawable = null;
    private static Drawable mPdfDrawable = null;
    private static Drawable mPptDrawable = null;
    private static Drawable mTxtDrawable = null;
    private static Drawable mPhotoDrawable = null;
    private static Drawable mAudioDrawable = null;
    private static Drawable mSubtitleDrawable = null;
    private static Drawable mVideoDrawable = null;
    /**
     * Fallback icon for any extension or type that no earlier branch matched.
     */
    private static Drawable mUndefinedDrawable = null;

    /**
     * Chooses an icon from a bare extension string, consulting the category tables in
     * QCL_FileListDefineValue when no document extension matches.
     */
    public static Drawable iconfilter(String type, Context context)
    {
        // Matching is on the lowercased extension with no leading dot, so "DOCX" gives the doc
        // icon while ".docx" passes on to the table lookups; a null type throws
        // NullPointerException here.
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            // The first call reaching this branch loads the icon through the context's resources;
            // later calls return the cached instance, so every caller shares one Drawable and any
            // bounds or alpha set on it apply everywhere it is shown.
            if (mDocDrawable == null){
                mDocDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_doc);
            }
            return mDocDrawable;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            if (mXlsDrawable == null) {
                mXlsDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            }
            return mXlsDrawable;
        }
        else if (type.toLowerCase().equals("htm") || type.toLowerCase().equals("html"))
        {
            if (mHtmlDrawable == null) {
                mHtmlDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            }
            return mHtmlDrawable;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            if (mPdfDrawable == null) {
                mPdfDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            }
            return mPdfDrawable;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            if (mPptDrawable == null) {
                mPptDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            }
            return mPptDrawable;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            if (mTxtDrawable == null) {
                mTxtDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            }
            return mTxtDrawable;
        }
        else if (null != QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(type.toLowerCase()))
        {
            if (mPhotoDrawable == null) {
                mPhotoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            }
            return mPhotoDrawable;
        }
        else if (null != QCL_FileListDefineValue.AUDIO_TYPE_LIST.get(type.toLowerCase()))
        {
            if (mAudioDrawable == null) {
                mAudioDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            }
            return mAudioDrawable;
        }
        else if (null != QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(type.toLowerCase()))
        {
            if (mVideoDrawable == null) {
                mVideoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            }
            return mVideoDrawable;
        }
        else
        {
            // Reached when the extension is in none of the fixed tests or tables, for example an
            // empty string that no table holds.
            if (mUndefinedDrawable == null){
                mUndefinedDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
            }
            return mUndefinedDrawable;
        }
    }

    /**
     * Returns a resource id rather than a Drawable. Extension checks come first, so a pdf item
     * whose type reports image still gets the pdf icon. This is the only method here that can
     * return the folder icon.
     */
    public static int iconLargefilter(QCL_FileItem fileItem)
    {
        // getExtention() must be non-null; lowercasing lets "PDF" and "pdf" match alike.
        String type = fileItem.getExtention().toLowerCase();
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            return R.drawable.qbu_ic_filetype_doc;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            return R.drawable.qbu_ic_filetype_excel;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            return R.drawable.qbu_ic_filetype_pdf;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            return R.drawable.qbu_ic_filetype_ppt;
        }
        else if (type.toLowerCase().equals("html") || type.toLowerCase().equals("htm"))
        {
            return R.drawable.qbu_ic_filetype_html;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            return R.drawable.qbu_ic_filetype_text;
        }
        else if (fileItem.getType().equals("audio"))
        {
            return R.drawable.qbu_ic_filetype_audio;
        }
        else if (fileItem.getType().equals("image"))
        {
            return R.drawable.qbu_ic_filetype_image;
        }
        else if (fileItem.getType().equals("video"))
        {
            return R.drawable.qbu_ic_filetype_video;
        }
        else if (fileItem.getType() == "Folder")
        {
            return R.drawable.qbu_ic_filetype_folder;
        }
        else
        {
            return R.drawable.qbu_ic_filetype_unknow;
        }
    }

    /**
     * Same extension chain as iconLargefilter but without the folder branch, so anything not
     * matched by extension or by the audio, image or video type ends at the unknown icon.
     */
    public static int iconfilter(QCL_FileItem fileItem)
    {
        String type = fileItem.getExtention().toLowerCase();
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            return R.drawable.qbu_ic_filetype_doc;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            return R.drawable.qbu_ic_filetype_excel;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            return R.drawable.qbu_ic_filetype_pdf;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            return R.drawable.qbu_ic_filetype_ppt;
        }
        else if (type.toLowerCase().equals("html") || type.toLowerCase().equals("htm"))
        {
            return R.drawable.qbu_ic_filetype_html;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            return R.drawable.qbu_ic_filetype_text;
        }
        else if (fileItem.getType() == "audio")
        {
            return R.drawable.qbu_ic_filetype_audio;
        }
        else if (fileItem.getType() == "image")
        {
            return R.drawable.qbu_ic_filetype_image;
        }
        else if (fileItem.getType() == "video")
        {
            return R.drawable.qbu_ic_filetype_video;
        }
        else
        {
            return R.drawable.qbu_ic_filetype_unknow;
        }
    }

    /**
     * Drawable counterpart of the item-based lookup: the same extension tests, then the item's
     * type in image, audio, video order. It shares the static cache with iconfilter(String,
     * Context), so an icon loaded by either is returned by both.
     */
    public static Drawable getIconFilterDrawable(QCL_FileItem fileItem,Context context)
    {
        String type = fileItem.getExtention().toLowerCase();
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            if (mDocDrawable == null){
                mDocDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_doc);
            }
            return mDocDrawable;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            if (mXlsDrawable == null) {
                mXlsDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            }
            return mXlsDrawable;
        }
        else if (type.toLowerCase().equals("htm") || type.toLowerCase().equals("html"))
        {
            if (mHtmlDrawable == null) {
                mHtmlDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            }
            return mHtmlDrawable;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            if (mPdfDrawable == null) {
                mPdfDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            }
            return mPdfDrawable;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            if (mPptDrawable == null) {
                mPptDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            }
            return mPptDrawable;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            if (mTxtDrawable == null) {
                mTxtDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            }
            return mTxtDrawable;
        }
        else if (fileItem.getType().equals("image"))
        {
            if (mPhotoDrawable == null) {
                mPhotoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            }
            return mPhotoDrawable;
        }
        else if (fileItem.getType().equals("audio"))
        {
            if (mAudioDrawable == null) {
                mAudioDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            }
            return mAudioDrawable;
        }
        else if (fileItem.getType().equals("video"))
        {
            if (mVideoDrawable == null) {
                mVideoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            }
            return mVideoDrawable;
        }
        else
        {
            if (mUndefinedDrawable == null){
                mUndefinedDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
            }
            return mUndefinedDrawable;
        }
    }

    /**
     * Resource-id form of getIconFilterDrawable with the same test order; for video items it
     * returns icon_video_preview, not the qbu_ic_filetype_video id used by the other methods.
     */
    public static int getIconFilterDrawableResId(QCL_FileItem fileItem)
    {
        String type = fileItem.getExtention().toLowerCase();
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            return R.drawable.qbu_ic_filetype_doc;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            return R.drawable.qbu_ic_filetype_excel;
        }
        else if (type.toLowerCase().equals("htm") || type.toLowerCase().equals("html"))
        {
            return R.drawable.qbu_ic_filetype_html;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            return R.drawable.qbu_ic_filetype_pdf;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            return R.drawable.qbu_ic_filetype_ppt;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            return R.drawable.qbu_ic_filetype_text;
        }
        else if (fileItem.getType() == "image")
        {
            return R.drawable.qbu_ic_filetype_image;
        }
        else if (fileItem.getType() == "audio")
        {
            return R.drawable.qbu_ic_filetype_audio;
        }
        else if (fileItem.getType() == "video")
        {
            return R.drawable.icon_video_preview;
        }
        else
        {
            return R.drawable.qbu_ic_filetype_unknow;
        }
    }


    /**
     * Variant for callers holding a MIME type instead of a QCL_FileItem: extension first, then
     * substring tests on mimeType. For example, type "mp3" with "audio/mpeg" misses every
     * extension test, then contains "audio", giving the audio icon.
     */
    public static int iconfilter(String type, String mimeType)
    {
        if (type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx"))
        {
            return R.drawable.qbu_ic_filetype_doc;
        }
        else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx"))
        {
            return R.drawable.qbu_ic_filetype_excel;
        }
        else if (type.toLowerCase().equals("pdf"))
        {
            return R.drawable.qbu_ic_filetype_pdf;
        }
        else if (type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx"))
        {
            return R.drawable.qbu_ic_filetype_ppt;
        }
        else if (type.toLowerCase().equals("html"))
        {
            return R.drawable.qbu_ic_filetype_html;
        }
        else if (type.toLowerCase().equals("txt"))
        {
            return R.drawable.qbu_ic_filetype_text;
        }
        else if (mimeType.contains("audio"))
        {
            return R.drawable.qbu_ic_filetype_audio;
        }
        else if (mimeType.contains("image"))
        {
            return R.drawable.qbu_ic_filetype_image;
        }
        else if (mimeType.contains("video"))
        {
            return R.drawable.qbu_ic_filetype_video;
        }
        else
        {
            return R.drawable.qbu_ic_filetype_unknow;
        }
    }
}
