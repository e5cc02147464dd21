package com.zendavel.qvideo.chromecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.zendavel.common.debug.DebugLog;

/**
 * Helper class to assist with casting.
 */
public class CastUtils{	
    public static String mFilePath = "";
    
    /**
     * This is sent to the MediaCastHttpServer class to stream local media 
     * @param filePath
     */
    public static void setFileToServe(String filePath){
		mFilePath = filePath;
	}
    
    /**
     * Get the ip address from WifiManager
     * @param context
     * @return
     */
    public static String getIpAddr(Context context){
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipInt = wifiMgr.getConnectionInfo().getIpAddress();
        
        // Convert the form int to string
        String ipAddr = String.format("%d.%d.%d.%d", (ipInt & 0xff), (ipInt >> 8 & 0xff), (ipInt >> 16 & 0xff), (ipInt >> 24 & 0xff));
    	
    	return ipAddr;
	}
    
    /**
     * Get the server IP address with the designate port
     * @param context
     * @return
     */
    public static String getServerUrl(Context context){
    	String url = "";
    	url = "http://" + CastUtils.getIpAddr(context) + ":" + Integer.toString(MediaCastHttpServer.getmServerPort());
    	return url;
    }
    
    /**
     * A simple static method to store a string in the
     * shared preferences 'file' on the device
     * @param context
     * @param key
     * @param value
     */
    public static void saveStringToPreference(Context context,
            String key,
            String value) {
        SharedPreferences mPrefs =
        		PreferenceManager.getDefaultSharedPreferences(context);
        if (value == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, value).apply();
        }
    }
    
    /**
     * Build up the information that is transferred to the remote media player
     * @param title
     * @param videoUrl
     * @param mime
     * @param imageUrl
     * @return
     */
    public static MediaInfo buildMediaInfo(String title, String videoUrl, String mime, String imageUrl) {
        // Check the url
        DebugLog.log("[QNAP]---buildMediaInfo() url:" + videoUrl);
        MediaMetadata movieMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(
                Uri.parse(imageUrl)));

        return new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mime)
                .setMetadata(movieMetadata)
                .build();
    }
    
    /**
     * Build up the information for media streamed from the local http server
     * @param context
     * @param title
     * @param mime
     * @return
     */
    public static MediaInfo buildLocalMedia(Context context, String title, String mime) {
        // Get the url to stream the media from
    	String url = getServerUrl(context);
        DebugLog.log("[QNAP]---buildLocalMedia() url:" + url);
        
        MediaMetadata movieMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);

        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mime)
                .setMetadata(movieMetadata)
                .build();
    }
}
