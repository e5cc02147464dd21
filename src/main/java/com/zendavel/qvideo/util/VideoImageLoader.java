/*
 * Builds thumbnail requests for video and TV-show entries and hands them to Glide, plus one loader
 * for a local file behind a Chromecast entry. The four network loaders follow the same path. Each
 * picks http or https from the shared server's SSL flag and URL-encodes the display name. Each
 * then chooses a thumb.php query from Constants.LOAD_HIGH_QUALITY_DRAWABLE and the isMusic flag,
 * records the URL and a cache key on the entry, and starts a Glide request. setServer must run
 * before any network loader, because all four read currentServer for the scheme and the key.
 */
package com.zendavel.qvideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Thumbnail loading is exposed as static methods; the singleton instance only holds the context
 * passed to the constructor.
 */
public class VideoImageLoader {

    /**
     * Set only by the constructor, so it keeps the context from the first getInstance call; later
     * calls with other contexts do not replace it.
     */
    private static Context mContext;
    /**
     * Created lazily by getInstance and then returned unchanged on every later call.
     */
    public static  VideoImageLoader instance;
    /**
     * Shared by every network loader: getSSL picks the URL scheme and getUniqueID starts each
     * cache key and is passed to ServerUrlWrapper.
     */
    private static QCL_Server currentServer;

    /**
     * Builds the instance only when none exists yet; after that the context argument is ignored
     * and the same object comes back.
     */
    public static VideoImageLoader  getInstance(Context context) {
        if(instance == null) {
            synchronized (VideoImageLoader.class) {
                instance = new VideoImageLoader(context);
            }
        }
        return instance;
    }

    /**
     * Replaces the server for loads started afterwards; requests already built keep the scheme and
     * unique ID they read.
     */
    public static void setServer(QCL_Server server){
        currentServer = server;
    }

    private VideoImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Passes isUseUniqueImageURI as true, so an entry-less load in mode 4 or 5 gets no random
     * suffix on its URL.
     */
    public static void imageLoaderSet( final VideoEntry videoEntry, QCL_Session qcl_session, String fileName, final ImageView imageView, final ImageView markV, final ProgressBar progressBar , final int failImgID, final String name, final String  mediaType, boolean isMusic){
        imageLoaderSet(videoEntry,qcl_session,fileName,imageView,markV,progressBar,failImgID,name,mediaType,isMusic,true);
    }

    /**
     * isUseUniqueImageURI matters only when videoEntry is null and the operation mode is 4 or 5;
     * false then appends a random query value so each call requests a different URL.
     */
    public static void imageLoaderSet( final VideoEntry videoEntry, QCL_Session qcl_session, String fileName, final ImageView imageView, final ImageView markV, final ProgressBar progressBar , final int failImgID, final String name, final String  mediaType, boolean isMusic,boolean isUseUniqueImageURI){
        try {
            // Only the exact string "1" selects https; any other SSL value leaves http.
            String p="http";
            if (currentServer.getSSL().equals("1")) {
                p = "https";
            }
            final String url ;
            final String imageLoader_FileID ;
            // The encoded name goes only into the cache key, never into the request URL; a null
            // name throws here and lands in the generic catch below.
            final String urlParam = Utils.replaceBlank(URLEncoder.encode(name, "UTF-8"));

            // In the video branches the flag switches the server size parameter between s=1 and
            // s=2, yet the cache key always carries s=1&t=1, so both sizes share one key.
            if(Constants.LOAD_HIGH_QUALITY_DRAWABLE) {
                // A poster is requested only when an entry exists and isMusic is true; otherwise
                // the frame for fileName is requested.
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=poster&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    // With unique ID "abc", fileName "f1", name "Clip" and mediaType "mp4" this
                    // gives "abcv&f=f1&s=1&t=1&n=Clip&mt=mp4&po=" followed by the poster path.
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,videoEntry.getPosterPath());
                } else {
                    // The same query without a poster, using fileName as f, so videos with the
                    // same fileName on one server build the same URL.
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }else{
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=poster&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    // Same poster URL as the high-quality branch, but the key ends in the literal
                    // po=1 instead of the poster path.
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                }else{
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }

            // The entry receives the URL without any random suffix, so the value stored on it
            // stays stable across calls.
            if(videoEntry != null) {
                videoEntry.setImageUrl(url);
                videoEntry.setImageloader_FileID(imageLoader_FileID);
            }

            String lastUrl = url;
            // RESOURCE keeps the decoded, transformed bitmap on disk; it is downgraded to NONE
            // below for some entries.
            DiskCacheStrategy diskCacheStrategy= DiskCacheStrategy.RESOURCE;
            int errImgID;
            boolean img_corner = false;

            // Entry-less loads in mode 4 or 5 use the empty-collection drawable and rounded
            // corners; every other load uses the video preview drawable.
            if(videoEntry == null && (CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)){
                errImgID = R.drawable.icon_collection_empty;
                if(!isUseUniqueImageURI) {
                    // Produces, for example, "...&sid=xyz&rand=0.4172..." with a new fraction each
                    // time.
                    lastUrl += "&rand=" + Double.toString(Math.random());
                }
                img_corner = true;
            }else{
                errImgID = R.drawable.icon_video_preview;
            }

            // Memory caching stays on unless the check below switches it off.
            boolean skipMemoryCache = false;
            // An unscanned entry on a device where isTASDevice is true skips both disk and memory
            // caches, so each load goes back to the server.
            if(videoEntry!=null && videoEntry.isScannedFlag() == false && QCL_BoxServerUtil.isTASDevice()){
                diskCacheStrategy = DiskCacheStrategy.NONE;
                skipMemoryCache = true;
            }

            // keep the session id out of the log
            DebugLog.log("0318 Video imageUrl:"+lastUrl.replaceAll("sid=[^&]*", "sid=***"));

            // The view's own context ties the request to that view's lifecycle, and headers from
            // getHeaderList go with the ServerUrlWrapper model.
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(new ServerUrlWrapper(currentServer.getUniqueID(), lastUrl, imageLoader_FileID,getHeaderList(qcl_session)))
                    .centerCrop()
                    .placeholder(errImgID).error(errImgID)
                    .diskCacheStrategy(diskCacheStrategy)
                    .skipMemoryCache(skipMemoryCache)
                    .apply(img_corner? new RequestOptions().transform(new CenterCrop(),new RoundedCorners(20)):new RequestOptions().centerCrop())
                    .listener(new RequestListener<Bitmap>() {
                        // Returning false after hiding the progress bar leaves Glide to run its
                        // normal failure handling on the target.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // The progress bar is optional, and both callbacks hide it.
                            if(progressBar != null){
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // A failImgID of 0 means the caller supplied no failure image, so the
                            // drawable already chosen for the request stays.
                            if ( failImgID != 0 ){
                                imageView.setImageResource(failImgID);
                            }
                            return false;
                        }
                        // Returning false lets Glide set the bitmap on the view itself; this
                        // callback only updates the surrounding widgets.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            if(progressBar != null){
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            // The play badge is drawn only after a thumbnail arrives and is raised
                            // above the thumbnail in its parent.
                            if(markV != null){
                                markV.setImageResource(R.drawable.ic_btn_play);
                                markV.bringToFront();
                            }
                            return false;
                        }
                    }).into(imageView);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure only prints the stack trace, and no request is started for the
            // view.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception raised while building the request, such as a null server or
            // session, is also printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as imageLoaderSet, but the poster type is tv. There is no corner, random-suffix or
     * play-badge handling, and only UnsupportedEncodingException is caught, so other exceptions
     * reach the caller.
     */
    public static void imageLoaderTVshowSet(final TVshowEntry videoEntry, QCL_Session qcl_session, String fileName, final ImageView imageView, final ImageView markV, final ProgressBar progressBar , final int failImgID, final String name, final String  mediaType, boolean isMusic){
        try {
            String p="http";
            if( currentServer.getSSL().equals("1")){
                p="https";
            }
            final String url ;
            final String imageLoader_FileID ;
            final String urlParam = Utils.replaceBlank(URLEncoder.encode(name, "UTF-8"));

            if(Constants.LOAD_HIGH_QUALITY_DRAWABLE) {
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    // Unlike the low-quality branch, this key ends with the real poster path
                    // rather than po=1.
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,videoEntry.getPosterPath());
                } else {
                    // With an entry this branch uses its first video media ID as "f" instead of
                    // fileName; without an entry it falls back to fileName.
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(),qcl_session.getPortInt(),videoEntry != null ? videoEntry.getFirstVideoMediaId() : fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }else{
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                }else{
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }

            // The entry keeps the URL and key so they can be read from it after this call.
            if(videoEntry != null) {
                videoEntry.setImageUrl(url);
                videoEntry.setImageloader_FileID(imageLoader_FileID);
            }

            String lastUrl = url;
            DiskCacheStrategy diskCacheStrategy= DiskCacheStrategy.RESOURCE;


            boolean skipMemoryCache = false;
            // Same cache bypass rule as imageLoaderSet for unscanned entries.
            if(videoEntry!=null && videoEntry.isScannedFlag() == false && QCL_BoxServerUtil.isTASDevice()){
                diskCacheStrategy = DiskCacheStrategy.NONE;
                skipMemoryCache = true;
            }

            // Placeholder and error drawables are always the video preview here, whatever
            // failImgID is.
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(new ServerUrlWrapper(currentServer.getUniqueID(), lastUrl, imageLoader_FileID,getHeaderList(qcl_session)))
                    .centerCrop()
                    .placeholder(R.drawable.icon_video_preview).error(R.drawable.icon_video_preview)
                    .diskCacheStrategy(diskCacheStrategy)
                    .skipMemoryCache(skipMemoryCache)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if(progressBar != null){
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // Unlike imageLoaderSet, failImgID is applied even when it is 0.
                            imageView.setImageResource(failImgID);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            if(progressBar != null){
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            return false;
                        }
                    }).into(imageView);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the bitmap without binding it to imageView, which only supplies the Glide context;
     * the result reaches the caller only through the listener. In high-quality mode the poster
     * type is poster, and in the other mode it is tv.
     */
    public static void imageLoaderBlurSet( final VideoEntry videoEntry, QCL_Session qcl_session, String fileName, final ImageView imageView, final ImageView markV, final ProgressBar progressBar , final int failImgID, final String name,final String mediaType, boolean isMusic, final RequestListener<Bitmap> listener){
        try {
            String p="http";
            if( currentServer.getSSL().equals("1")){
                p="https";
            }
            final String url ;
            final String imageLoader_FileID;

            // Same encoding as the other loaders; the result only feeds the cache key.
            final String urlParam = com.zendavel.qvideo.util.Utils.replaceBlank(URLEncoder.encode(name, "UTF-8"));

            if(Constants.LOAD_HIGH_QUALITY_DRAWABLE) {
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=poster&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                } else {
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }else{
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                }else{
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }

            // The entry still records the URL and key even though nothing is shown in imageView
            // here.
            if(videoEntry != null) {
                videoEntry.setImageUrl(url);
                videoEntry.setImageloader_FileID(imageLoader_FileID);
            }

            String lastUrl = url;

            // No request headers are sent, and memory caching is skipped while the disk cache
            // still keeps the resource.
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(new ServerUrlWrapper(currentServer.getUniqueID(), lastUrl, imageLoader_FileID,null))
                    .placeholder(failImgID).error(failImgID)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .listener(listener)
                    .submit();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * TV-show variant of the background load; it always uses the tv poster type and always adds a
     * random suffix.
     */
    public static void imageLoaderTVshowBlurSet( final TVshowEntry videoEntry, QCL_Session qcl_session, String fileName, final ImageView imageView, final ImageView markV, final ProgressBar progressBar , final int failImgID, final String name, final String  mediaType, boolean isMusic, final RequestListener<Bitmap> listener){
        try {
            String p="http";

            if( currentServer.getSSL().equals("1")){
                p="https";
            }

            final String url ;
            final String imageLoader_FileID;
            // The encoded name again goes only into the cache key.
            final String urlParam = com.zendavel.qvideo.util.Utils.replaceBlank(URLEncoder.encode(name, "UTF-8"));

            if(Constants.LOAD_HIGH_QUALITY_DRAWABLE) {
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                } else {
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }else{
                if (videoEntry != null && isMusic) {
                    url = p + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s", qcl_session.getServerHost(), qcl_session.getPortInt(), videoEntry.getPosterPath(),qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s&po=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType,1);
                }else{
                    url = p + String.format("://%s:%s/video/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s",qcl_session.getServerHost(), qcl_session.getPortInt(),fileName,qcl_session.getSid());
                    imageLoader_FileID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s",currentServer.getUniqueID(),fileName,1,1,urlParam,mediaType);
                }
            }

            // The entry records the URL before the random suffix is added.
            if(videoEntry != null) {
                videoEntry.setImageUrl(url);
                videoEntry.setImageloader_FileID(imageLoader_FileID);
            }

            // The suffix changes the request URL on every call, for example "...&rand=0.8134...".
            String lastUrl = url + "&rand=" + (Math.random());

            // As in imageLoaderBlurSet, the result goes only to the listener, with no headers and
            // no memory cache.
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(new ServerUrlWrapper(currentServer.getUniqueID(), lastUrl, imageLoader_FileID,null))
                    .placeholder(failImgID).error(failImgID)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .listener(listener)
                    .submit();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the file at the entry's play URL through QCL_File, with all caching off so a changed
     * file is read again; nothing happens when either argument is null.
     */
    public static void imageLoaderChromecastLocal( final VideoEntry videoEntry, final ImageView imageView){
        if(videoEntry != null && imageView != null) {
            QCL_File file = new QCL_File(imageView.getContext(),videoEntry.getPlayUrl());
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .placeholder(R.drawable.playback_bg_default_r).error(R.drawable.playback_bg_default_r)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Sets the default playback background directly, which is also the
                            // placeholder and error drawable.
                            imageView.setImageResource(R.drawable.playback_bg_default_r);
                            return false;

                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the bitmap into imageView.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .load(file)
                    .into(imageView);
        }
    }
    /**
     * A null session yields an empty map; otherwise the map holds one header carrying the
     * session's forward IP.
     */
    private static HashMap<String,String> getHeaderList(QCL_Session qcl_session){
        HashMap<String,String> headerList = new HashMap<>();
        if(qcl_session != null){
            headerList.put("x-Forwarded-For",qcl_session.getXForwardIp());
        }
        return headerList;
    }
}
