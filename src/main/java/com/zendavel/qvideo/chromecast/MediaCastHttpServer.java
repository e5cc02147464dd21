/*
 * Streams one local file to a cast receiver over HTTP. `createHttpServer` registers a handler for
 * GET "/" and listens on a fixed static port, which `CastUtils.getServerUrl` also reads to build
 * the URL it hands out. Each request serves whichever file `CastUtils.mFilePath` names at that
 * moment, typed by its extension. `closeServer` needs `createHttpServer` to have run, since
 * `mServer` is only set there.
 */
package com.zendavel.qvideo.chromecast;

import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.zendavel.common.debug.DebugLog;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Helper class to facilitate back-to-device media streaming.
 *
 */
public class MediaCastHttpServer{
    private AsyncHttpServer mServer = null;
    private static int mServerPort = 5000;
    
    /**
     * Start a http server
     */
    public void createHttpServer(){
    	mServer = new AsyncHttpServer();
    	mServer.get("/", new ServerCallback());
    	mServer.listen(mServerPort);
    }
 
    private class ServerCallback implements HttpServerRequestCallback {
		private String getExtension(String fileName) {
            String extension = null;

            if (fileName == null) {
                return null;
            } else {
              // Takes the text from the last dot on, dot included: "clip.MP4" gives ".MP4", and a
              // name with no dot gives an empty extension.
              int extensionPos = fileName.lastIndexOf(".");
              if (extensionPos >= 0) {
            	  extension = fileName.substring(extensionPos);
              } else {
            	  extension = "";
              }
            }

            return extension;
         }
		
		private String getMimeType(String path) {
            String extension = getExtension(path);
            // Length above 1 rules out a bare dot; the dot is dropped and the rest lowercased
            // before lookup, so ".MP4" is looked up as "mp4". An unknown extension falls back to
            // `application/octet-stream`.
            if (extension != null && extension.length() > 1) {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        extension.substring(1).toLowerCase(Locale.US));
                if (mimeType != null) {
                    return mimeType;
                }
            }
            return "application/octet-stream";
        }
		
		@Override
		public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			try{
				if(CastUtils.mFilePath != null) {
                    DebugLog.log("[QNAP]---Local video mFilePath:" + CastUtils.mFilePath);
                    File f = new File(CastUtils.mFilePath.replace("file://", ""));
                    response.setContentType(getMimeType(CastUtils.mFilePath));
		            response.sendFile(f);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
  
    /**
     * Read by `CastUtils.getServerUrl`.
     */
    public static int getmServerPort(){
    	return mServerPort;
    }
    
    /**
     * Stop the server
     */
    public void closeServer(){
    	mServer.stop();
    }
}
