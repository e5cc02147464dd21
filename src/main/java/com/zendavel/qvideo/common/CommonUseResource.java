/*
 * Holds the video client's process-wide state and helpers, all in static fields, so every caller
 * shares one copy. Screens set and read the display, search and operation-mode flags, and the
 * operation mode is mapped to folder-policy values in two formats. The download and upload
 * services follow a start, bind, unbind and stop cycle: each binding is kept in a map keyed by its
 * ContextWrapper, and the bound service instance is published through a static field set by the
 * connection callbacks. Transfer counters are stored as numeric strings, which updateNotification
 * parses to show or cancel one summary notification. The remaining helpers check download-folder
 * space, compare a server's saved addresses with a fresh domain list, and run the dialog that
 * saves the new addresses, switches connection, or logs out.
 */
package com.zendavel.qvideo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.qdk.qtshttp.videostation.VideoEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.zendavel.qvideo.login.ServerLogin;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.qvideo.util.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.talraren.util.FileSizeConvert;

/**
 * Every member is static, so callers use the class itself as a shared holder rather than creating
 * instances.
 */
public class CommonUseResource {
	public final static int ACTION_VIDEO = 0;
	public final static int ACTION_SEARCH = 1;
	public final static int ACTION_UPLOAD = 2;
	
	/**
	 * These are the values SEARCH_MODE_VALUE can take, naming what a search targets.
	 */
	public final static int SEARCH_VIDEO = 0;
	public final static int SEARCH_COLLECTION = 1;
	public final static int SEARCH_VIDEO_IN_COLLECTION = 2;
	
	
	
	/**
	 * These are the values NOW_DISPLAY_MODE can take; it starts at the timeline view.
	 */
	public final static int DISPLAY_GRIDVIEW = 0;
	public final static int DISPLAY_LISTVIEW = 1;
	public final static int DISPLAY_TIMELINEVIEW = 2;
	public final static int DISPLAY_FOLDERVIEW = 3;
	public final static int DISPLAY_COLLECTION = 4;
	
	/**
	 * Holds a policy string from the same value set as PUBLIC_POLICY, PRIVATE_COLLECTION_POLICY
	 * and QSYNC_POLICY; the initial "0" equals PUBLIC_POLICY.
	 */
	public static String NOW_SELECT_POLICY = "0";
	
	public static int NOW_DISPLAY_MODE = DISPLAY_TIMELINEVIEW;
	
	public static int SEARCH_MODE_VALUE = SEARCH_VIDEO;
	public static String SEARCH_KEYWORD = "";
	public static boolean NOW_IN_SEARCH_MODE = false;
	public static boolean NOW_IN_COLLECTION_SEARCH_MODE = false;
	public static boolean NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = false;
	public static boolean NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
	public static boolean NOW_ADD_COLLECTION_ACTION = false;
	public static boolean NOW_EDIT_COLLECTION_ACTION = false;
	
	/**
	 * SHARE_VIDEOS_MODE is declared further down but is a compile-time constant, so Java inlines
	 * it as 0 here and the forward reference compiles.
	 */
	public static int CURRENT_OPERACTION_MODE = CommonUseResource.SHARE_VIDEOS_MODE;
	public static int CURRENT_HIGHLIGHT_SELECT_MENU = CommonUseResource.SHARE_VIDEOS_MODE;
	
	public static String CURRENT_COLLECTION_ID = "";
	public static String CURRENT_COLLECTION_NAME = "";
	
	public static int IN_ACTION_MODE = 0;
	
	/**
	 * These type tags are the values stored in the extension maps below; VIDEO_TYPE_LIST maps each
	 * video extension to VIDEO_TYPE.
	 */
	public static String FOLDER_TYPE = "Folder";
	
	public static String AUDIO_TYPE = "audio";
	public static String PHOTO_TYPE = "image";
	public static String VIDEO_TYPE = "video";
	public static String DOCUMENT_TYPE = "document";
	public static String ARCHIVE_TYPE = "archive";
	
	/**
	 * These are the values CURRENT_OPERACTION_MODE can take; only the first three change the
	 * result of the policy mappers below.
	 */
	public final static int SHARE_VIDEOS_MODE = 0;	
	public final static int PRIVATE_COLLECTION_MODE = 1;
	public final static int QSYNC_MODE = 2;
	public final static int VIDEO_COLLECTION_MODE = 3;
	public final static int SMART_COLLECTION_MODE = 4;
	public final static int TRASH_CAN_MODE = 5;
	public final static int LOGOUT_MODE = 6;
	public final static int TRANSFER_STATUS_MODE = 7;
	public final static int DOWNLOADER_FOLDER_MODE = 8;
	public final static int SETTING_MODE = 9;
	public final static int SERVER_NAME_MODE = -1;
	
	/**
	 * These are the string policies returned by getCurrentFolderPolicy; they use a different
	 * numbering from getCurrentFolderPolicyToSDK.
	 */
	public final static String PUBLIC_POLICY = "0";
	public final static String PRIVATE_COLLECTION_POLICY = "1";
	public final static String QSYNC_POLICY = "2";
	
	
	/**
	 * The maps are keyed by file extension with the type tag as value. Of these, only
	 * VIDEO_TYPE_LIST is filled, by the static block that follows.
	 */
	public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();

	/**
	 * Runs once at class load. Keys are lowercase with no leading dot, and HashMap lookups are
	 * case-sensitive, so a lookup for "MP4" or ".mp4" misses unless the caller lowercases the
	 * extension and strips the dot.
	 */
	static
	{
		String[] video_extensions = new String[]{"3g2", "3gp", "3gp2", "3gpp", "amv", "asf", "avi", "divx", "drc", "dv", "f4v", "flv", "gvi", "gxf", "ismv", "iso", "m1v", "m2v", "m2t", "m2ts", "m4v", "mkv", "mov", "mp2", "mp2v", "mp4", "mp4v", "mpe", "mpeg", "mpeg1", "mpeg2", "mpeg4", "mpg", "mpv2", "mts", "mtv", "mxf", "mxg", "nsv", "nut", "nuv", "ogm", "ogv", "ogx", "ps", "rec", "rm", "rmvb", "tod", "ts", "tts", "vob", "vro", "webm", "wm", "wmv", "wtv", "xesc"};
		
		for(String item : video_extensions)
			VIDEO_TYPE_LIST.put(item, VIDEO_TYPE);

		DebugLog.log("[QNAP]---com.zendavel.qvideo.mediacenter.common.CommonResource has been initialized!!!");

	}
	
    /**
     * Stores the mode with no range check; a value outside the mode constants makes both policy
     * mappers fall back to their public or shared result.
     */
    public static void setCurrentOperationMode(int mode)
    {
    	CURRENT_OPERACTION_MODE = mode;
    }
    
    public static int getCurrentOperationMode()
    {
    	return CURRENT_OPERACTION_MODE;
    }
    
    /**
     * Clears only the collection id and three search or collection flags. CURRENT_COLLECTION_NAME,
     * NOW_IN_COLLECTION_VIDEO_SEARCH_MODE and the add and edit flags keep their values.
     */
    public static void resetValue()
    {
    	CURRENT_COLLECTION_ID = "";
    	
    	NOW_IN_SEARCH_MODE = false;
    	NOW_IN_COLLECTION_SEARCH_MODE = false;
    	NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
    }
    
    /**
     * These drawer and filter flags are set back to false together by resetSlideValue.
     */
    public static boolean isDrawerOpen = false;
    public static boolean shouldVisible = false;
    public static boolean CHANGE_MENU_EVENT = false;
    public static boolean shouldDateFilterVisible = false;
    public static boolean REFRESHING_STATUS = false;
    
    public static void resetSlideValue()
    {
    	isDrawerOpen = false;
    	shouldVisible = false; 
    	CHANGE_MENU_EVENT = false;
    	shouldDateFilterVisible = false;
    	REFRESHING_STATUS = false;
    }
    
    // Maps the current operation mode to the SDK's folder policy value
    public static int getCurrentFolderPolicyToSDK()
    {
    	// Shared mode gives 2, private collection 3 and Qsync 4. Any other mode falls back to 2,
    	// the same as shared; for example TRASH_CAN_MODE (5) gives 2.
    	int homePolicy = 2;
		if(CURRENT_OPERACTION_MODE == SHARE_VIDEOS_MODE) 
			homePolicy = 2;
		else if(CURRENT_OPERACTION_MODE == PRIVATE_COLLECTION_MODE) 
			homePolicy = 3;
		else  if(CURRENT_OPERACTION_MODE == QSYNC_MODE)
			homePolicy = 4;
		
		return homePolicy;
    }
    
 
    /**
     * Gives the string counterpart of getCurrentFolderPolicyToSDK, on a scale that starts at "0".
     * For example, QSYNC_MODE returns "2" here but 4 from the SDK variant, and any unlisted mode
     * returns PUBLIC_POLICY.
     */
    public static String getCurrentFolderPolicy()
    {
    	return CURRENT_OPERACTION_MODE == SHARE_VIDEOS_MODE ? PUBLIC_POLICY : 
    		CURRENT_OPERACTION_MODE == PRIVATE_COLLECTION_MODE ? PRIVATE_COLLECTION_POLICY : 
    		CURRENT_OPERACTION_MODE == QSYNC_MODE ? QSYNC_POLICY : PUBLIC_POLICY ;
    }
    
    /**
     * These action strings are set on the ServerLogin intent by the cloud-link and logout buttons
     * in showConfirmDialog.
     */
    public static final String ACTION_TRY_TUTK = "connecttutk";
    public static final String ACTION_LOGOUT = "logout";
    
    /**
     * Returns true when the download must not start, either because the folder is missing or
     * because the files do not fit. It returns false when they fit, the opposite sense of
     * checkAvailableSize. A toast tells the user the reason.
     */
    public static boolean checkFile(Context ct, ArrayList<VideoEntry> itemList)
    {
    	DebugLog.log("[QNAP]---CommonResource checkFile()");
    	File path = new File(SystemConfig.getDownloadPath(ct));
    	// The limit is read as a numeric string of bytes, with default "524288000", and 0 means no
    	// limit. A stored value that is not a number makes Long.parseLong throw, and this method
    	// does not catch it.
    	long configAvailable = Long.parseLong(ct.getSharedPreferences("qvideo_preferences",Context.MODE_PRIVATE).getString("local_folder_size", "524288000"));
    	DebugLog.log("[QNAP]---CommonResource checkFile() configAvailable:"+configAvailable);
    	    if(path != null && path.exists())
        {
    	    	StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Both StatFs values are widened to long before the multiplication, so the
                // free-byte count on a large volume does not overflow int.
                long localFolderAvailable = availableBlocks * blockSize;
                
                DebugLog.log("[QNAP]---CommonResource checkFile() localFolderAvailable:"+localFolderAvailable);
                
                // With no limit (0), the free disk space is used; otherwise the smaller of the
                // limit and the free space. Example: a limit of 100 with 1000 bytes free gives
                // 100, and a limit of 5000 with 1000 free gives 1000.
                long available = configAvailable==0?localFolderAvailable:configAvailable < localFolderAvailable? configAvailable:localFolderAvailable;
    	    	
                DebugLog.log("[QNAP]---CommonResource checkFile() available:"+available);
    	    	long pathSize = 0;
                try {
							// If measuring the folder fails, pathSize stays 0, and the check then
							// counts only the requested files.
							pathSize = FileSizeConvert.getFileSize(path);
						} catch (Exception e) {
							DebugLog.log(e);
						}
					
				DebugLog.log("[QNAP]---CommonResource checkFile() current pathSize:"+pathSize);
				
				long size = 0;
        	    // An empty list adds nothing, so the check then fails only if a limit is set and
        	    // the folder already exceeds it.
        	    for(int i=0;i<itemList.size();i++)
        	    {
        	    	size += itemList.get(i).getFileSize();
        	    }
        	   
        	    // The current folder size is added only when a limit is set, because free space
        	    // from StatFs already leaves out the files on disk. Example: limit 100, folder 60
        	    // and items 50 give 110, which exceeds 100, so the download is blocked.
        	    if(configAvailable != 0)
				     size += pathSize; //Max space has set;
        	    
        	    // When available is 0, which happens when there is no limit and no free blocks,
        	    // this condition is false and the method returns false.
        	    if(size > available && available!=0)
                {
				   
                	// With one item the toast names the file; otherwise it shows the generic
                	// out-of-space text.
                	if(itemList.size() == 1)
                	{	
                	   	Toast.makeText(ct, itemList.get(0).getFileName()+" "+ct.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                	   
                	}
                	else
                	{
                		Toast.makeText(ct, ct.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                	}
                	   return true;
                }
        }
        else
        {
        	Toast.makeText(ct, ct.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
        	 return true;
        }
         return false;
    }
    
    
    /**
     * Checks a fixed Qvideo/localfolder path under the external storage root, not SystemConfig's
     * download path. It never creates the folder. The method returns true only if the folder
     * already exists, and an exception is logged and gives false.
     */
    public static boolean checkDownloadFolderAvailable(Context ct, boolean showToast)
    {
    	boolean ret = false;
    	try 
        {
	    	File path = new File(android.os.Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Qvideo/localfolder/");
	        if(path != null && path.exists())
	        {
	        	ret = true;
	        }
	        else
	        {
	        	if(showToast)
	        		Toast.makeText(ct, ct.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
	        }
        }
        catch(Exception ex)
        {
      	  ex.printStackTrace();
        }
    	
    	return ret;
    }
    /**
     * The temporary name is the destination path joined directly with the file name plus
     * ".download", so getDownloadDestPath must end with a separator. The result of delete is not
     * checked.
     */
    public static void deleteTempDownloadFile(TransferVideoItem transferVideoItem)
	{
		File tempDestFile = new File(transferVideoItem.getDownloadDestPath()+transferVideoItem.getFileName()+".download");
		if(tempDestFile.exists())// Check if the file already exist
			tempDestFile.delete();
	}
    /**
     * Labels "0" to "6" map to drawables; any other string gives the no-label icon. A null
     * colorLabel throws NullPointerException at equals.
     */
    public static int convertLabelToColor(Context context, String colorLabel){
    	int color = R.drawable.ic_color_label_no;
    	if(colorLabel.equals("0")){
    		color = R.drawable.ic_color_label_no;
    	}else if(colorLabel.equals("1")){
    		color = R.drawable.ic_color_label_orange;
    	}else if(colorLabel.equals("2")){
    		color = R.drawable.ic_color_label_peach;
    	}else if(colorLabel.equals("3")){
    		color = R.drawable.ic_color_label_blue;
    	}else if(colorLabel.equals("4")){
    		color = R.drawable.ic_color_label_green;
    	}else if(colorLabel.equals("5")){
    		color = R.drawable.ic_color_label_coffee;
    	}else if(colorLabel.equals("6")){
    		color = R.drawable.ic_color_label_violet;
    	}
    	return color;
    }
    /**
     * Maps ratings in steps of 20 to star counts, so 60 gives "3". An empty string gives "0", and
     * so does any other number, such as 50. A non-numeric string throws NumberFormatException.
     */
    public static String convertRatingToStar(String rating){
    	String starNumber = "0";
    	
    	if(rating.isEmpty())
    		return starNumber;
    	
    	int ratingNumber = Integer.parseInt(rating);
    	switch (ratingNumber) {
		case 20:
			starNumber = "1";
			break;
		case 40:
			starNumber = "2";
			break;
		case 60:
			starNumber = "3";
			break;
		case 80:
			starNumber = "4";
			break;
		case 100:
			starNumber = "5";
			break;
		}
    	return starNumber;
    }
    
    /**
     * updateNotification always posts under this fixed id, so each call replaces or cancels the
     * same notification.
     */
    public final static int NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;    
    public final static String ACTION_SHOW_NOTIFICATION = "show_notification";
    public final static String ACTION_CANCEL_NOTIFICATION = "cancel_notification";
    
    /**
     * The counts are kept as strings. updateNotification runs Integer.parseInt on both incomplete
     * counts, so the setters must receive numeric text.
     */
    private static String mDownloadTotalCount = "0";
    private static String mDownloadCompletedCount = "0";
    private static String mDownloadFailedCount = "0";
    private static String mDownloadIncompleteCount = "0";
    private static String mUploadTotalCount = "0";
    private static String mUploadCompletedCount = "0";
    private static String mUploadFailedCount = "0";
    private static String mUploadIncompleteCount = "0";
    private static String mAutoPhotoUploadTotalCount = "0";
    private static String mAutoPhotoUploadCompletedCount = "0";
    private static String mAutoPhotoUploadIncompleteCount = "0";
    private static float mAutoPhotoUploadAverageSpeed = 0;
    
    /**
     * All four download counts are replaced together. This does not refresh the notification;
     * updateNotification must be called for that.
     */
    public static void setDownloadInfo(String total, String completed, String failed, String incomplete)
    {
    	mDownloadTotalCount = total;
    	mDownloadCompletedCount = completed;
    	mDownloadFailedCount = failed;
    	mDownloadIncompleteCount = incomplete;
    }
    
    public static String getDownloadTotalCount()
    {
    	return mDownloadTotalCount;
    }
    
    public static String getDownloadCompletedCount()
    {
    	return mDownloadCompletedCount;
    }
    
    public static String getDownloadFailedCount()
    {
    	return mDownloadFailedCount;
    }
    
    public static String getDownloadIncompleteCount()
    {
    	return mDownloadIncompleteCount;
    }
    
    public static void setUploadInfo(String total, String completed, String failed, String incomplete)
    {
    	mUploadTotalCount = total;
    	mUploadCompletedCount = completed;
    	mUploadFailedCount = failed;
    	mUploadIncompleteCount = incomplete;
    }
    
    public static String getUploadTotalCount()
    {
    	return mUploadTotalCount;
    }
    
    public static String getUploadCompletedCount()
    {
    	return mUploadCompletedCount;
    }
    
    public static String getUploadFailedCount()
    {
    	return mUploadFailedCount;
    }
    
    public static String getUploadIncompleteCount()
    {
    	return mUploadIncompleteCount;
    }
    
    public static void setAutoPhotoUploadInfo(String totalCount, String completedCount, String incompleteCount)
    {
    	mAutoPhotoUploadTotalCount = totalCount;
    	mAutoPhotoUploadCompletedCount = completedCount;
    	mAutoPhotoUploadIncompleteCount = incompleteCount;
    }
    
    public static String getAutoPhotoUploadTotalCount()
    {
    	return mAutoPhotoUploadTotalCount;
    }
    
    public static String getAutoPhotoUploadCompletedCount()
    {
    	return mAutoPhotoUploadCompletedCount;
    }
    
    public static String getAutoPhotoUploadIncompleteCount()
    {
    	return mAutoPhotoUploadIncompleteCount;
    }
    
    public static void setAutoPhotoUploadAverageSpeed(float averageSpeed)
    {
    	mAutoPhotoUploadAverageSpeed = averageSpeed;
    }
    
    /**
     * A token carries the ContextWrapper that is the key for its binding in
     * sDownloadServiceConnectionMap; the unbind methods use it to find and remove that binding.
     */
    public static class DownloadServiceToken {
        ContextWrapper mWrappedContext;
        DownloadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
    
    public static class UploadServiceToken {
        ContextWrapper mWrappedContext;
        UploadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
    
    /**
     * Holds the token from startDownloadService, which the no-argument stop and unbind methods and
     * forceStopDownloadService act on.
     */
    private static DownloadServiceToken mDownloadServiceToken = null;
    /**
     * Set only by DownloadServiceBinder when the connection is made; it is null before then, after
     * a disconnect, and after the last binding is removed.
     */
    private static DownloadService sDownloadService = null;
    private static Context mContext =null;
    
    /**
     * Kept so the later stopService calls target the same service that startService launched; each
     * bind call overwrites it.
     */
    private static Intent mCurrentDownloadServiceIntent = null;
    
    /**
     * Binding is asynchronous, so this returns null until onServiceConnected has run, even right
     * after a successful bind call.
     */
    public static DownloadService getDownloadService(){
    	return sDownloadService;
    }
    /**
     * Binds through the application context so the binding is not tied to the activity, then
     * stores the activity itself in mContext.
     */
    public static void startDownloadService(Activity context) {
        
        mDownloadServiceToken = bindToDownloadService(context.getApplicationContext() );
        mContext = context;
    }
    public static DownloadServiceToken bindToDownloadService(Context context) {
        return bindToDownloadService(context, null);
    }
    /**
     * startService runs before bindService, and the bind passes flags 0, without BIND_AUTO_CREATE.
     * The bind therefore does not create the service itself but connects to the one just started.
     * That started service keeps running after unbinding until stopService is called.
     */
    public static DownloadServiceToken bindToDownloadService(Context context,android.content.ServiceConnection callback) {
        Context realActivity = context.getApplicationContext();
        if (realActivity == null) {
            realActivity = context;
        }
        
        mContext = context; 
        // Each call creates a new wrapper, so every bind adds its own map entry and returns a
        // token for that entry only.
        ContextWrapper cw = new ContextWrapper(realActivity);
        
        mCurrentDownloadServiceIntent = new Intent(cw , DownloadService.class);
        cw.startService(mCurrentDownloadServiceIntent);
        DownloadServiceBinder sb = new DownloadServiceBinder(callback);
        // If the bind fails this returns null, but the service started above is still running.
        if (cw.bindService((new Intent()).setClass(cw, DownloadService.class),
                sb, 0)) {
            sDownloadServiceConnectionMap.put(cw, sb);
            return new DownloadServiceToken(cw);
        }
        DebugLog.logE("Failed to bind to service");
        return null;
    }
 
    
    /**
     * Unbinds the stored token's binding and, if it was the last one, stops the service and clears
     * sDownloadService.
     */
    public static void stopDownloadService(){
        unbindFromDownloadService(mDownloadServiceToken);
    }
    /**
     * Only unbinds. It does not stop the service or clear sDownloadService, even when no bindings
     * remain.
     */
    public static void unbindFromDownloadService() {
        unbindDownloadService(mDownloadServiceToken);
    }
    /**
     * Removes the entry before unbinding, so a second call with the same token only logs "unknown
     * Context".
     */
    public static void unbindDownloadService(final DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder sb = sDownloadServiceConnectionMap.remove(cw);
        if (sb == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
    }
    /**
     * Once the map becomes empty, the service is stopped with the stored intent and the published
     * instance is cleared. sDownloadService is cleared even when the intent was already null.
     */
    public static void unbindFromDownloadService(final DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder sb = sDownloadServiceConnectionMap.remove(cw);
        if (sb == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        if (sDownloadServiceConnectionMap.isEmpty()) {
        	if(mCurrentDownloadServiceIntent != null){
        		DebugLog.log("[QNAP]---CommonResource unbindFromDownloadService");
        	 cw.stopService(mCurrentDownloadServiceIntent);
        	 mCurrentDownloadServiceIntent = null;
        	}
            // presumably there is nobody interested in the service at this point,
            // so don't hang on to the ServiceConnection
            sDownloadService = null;
        }
    }
    /**
     * With a null stored token this only logs and returns, leaving sDownloadService as it was.
     * Otherwise only the token's own connection is unbound, and clear() drops any other map
     * entries without calling unbindService on them.
     */
    public static void forceStopDownloadService () {
    	 if (mDownloadServiceToken == null) {
             DebugLog.logE("Trying to unbind with null token");
             return;
         }
    	 
    	
         if (mCurrentDownloadServiceIntent != null && mDownloadServiceToken.mWrappedContext!=null ) {
        	
        	 if (sDownloadServiceConnectionMap != null && sDownloadServiceConnectionMap.size() > 0 ) {
	            DownloadServiceBinder sb = sDownloadServiceConnectionMap.remove(mDownloadServiceToken.mWrappedContext);
	            if(sb != null)
	            	mDownloadServiceToken.mWrappedContext.unbindService(sb);
	            sDownloadServiceConnectionMap.clear();
        	 }
            mDownloadServiceToken.mWrappedContext.stopService(mCurrentDownloadServiceIntent);
            mCurrentDownloadServiceIntent = null;
         }
         DebugLog.log("sDownloadService = null");
         sDownloadService = null;
    }
    /**
     * Maps each ContextWrapper created by a bind call to its connection. A non-empty map means
     * some binding is still open, and unbindFromDownloadService uses that to decide whether to
     * stop the service.
     */
    private static final HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap =
            new HashMap<Context, DownloadServiceBinder>();
    private static UploadServiceToken mUploadServiceToken = null;
    private static UploadService sUploadService = null;
    
    /**
     * Works like startDownloadService, except that mContext receives the application context
     * rather than the caller's context.
     */
    public static void startUploadService(Context context) {
        
        mUploadServiceToken = bindToUploadService(context.getApplicationContext() );
        mContext = context.getApplicationContext();
    }
    private static Intent mCurrentUploadServiceIntent = null;
    public static UploadServiceToken bindToUploadService(Context context) {
        return bindToUploadService(context, null);
    }
    /**
     * Follows the same start-then-bind sequence as bindToDownloadService: flags 0, one new wrapper
     * and map entry per call, and null on bind failure with the service left running.
     */
    public static UploadServiceToken bindToUploadService(Context context,android.content.ServiceConnection callback) {
        Context realActivity = context.getApplicationContext();
        if (realActivity == null) {
            realActivity = context;
        }
        
        mContext = context; 
        ContextWrapper cw = new ContextWrapper(realActivity);
        
        mCurrentUploadServiceIntent = new Intent(cw , UploadService.class);
        cw.startService(mCurrentUploadServiceIntent);
        
        UploadServiceBinder sb = new UploadServiceBinder(callback);
        if (cw.bindService((new Intent()).setClass(cw, UploadService.class),
                sb, 0)) {
            sUploadServiceConnectionMap.put(cw, sb);
            return new UploadServiceToken(cw);
        }
        DebugLog.logE("Failed to bind to service");
        return null;
    }
    public static UploadService getUploadService(){
    	return sUploadService;
    }
    public static void stopUploadService(){
        unbindFromUploadService(mUploadServiceToken);
    }
    public static void unbindFromUploadService() {
        unbindUploadService(mUploadServiceToken);
    }
    /**
     * Works like unbindFromDownloadService: the upload service is stopped and sUploadService
     * cleared only when this was the last binding in the map.
     */
    public static void unbindFromUploadService(final UploadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        UploadServiceBinder sb = sUploadServiceConnectionMap.remove(cw);
        if (sb == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        if (sUploadServiceConnectionMap.isEmpty()) {
            // Presumably there is nobody interested in the service at this point,
            // so don't hang on to the ServiceConnection
            if(mCurrentUploadServiceIntent != null){
            	cw.stopService(mCurrentUploadServiceIntent);
            	mCurrentUploadServiceIntent = null;
            }
            DebugLog.log("[QNAP]---sUploadService = null");
            sUploadService = null;
        }
    }
    /**
     * Only unbinds the token's connection; the service keeps running and sUploadService is left as
     * it was.
     */
    public static void unbindUploadService(final UploadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        UploadServiceBinder sb = sUploadServiceConnectionMap.remove(cw);
        if (sb == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
    }
    
    /**
     * Works like forceStopDownloadService for the upload service, including clearing every map
     * entry after unbinding only the token's own connection.
     */
    public static void forceStopUploadService () {
    	 if (mUploadServiceToken == null) {
             DebugLog.logE("Trying to unbind with null token");
             return;
         }
    	
         if (mCurrentUploadServiceIntent != null && mUploadServiceToken.mWrappedContext!=null ) {
        	
        	 if (sUploadServiceConnectionMap != null && sUploadServiceConnectionMap.size() > 0 ) {
	            UploadServiceBinder sb = sUploadServiceConnectionMap.remove(mUploadServiceToken.mWrappedContext);
	            if(sb != null)
	            	mUploadServiceToken.mWrappedContext.unbindService(sb);
	            sUploadServiceConnectionMap.clear();
        	 }
            mUploadServiceToken.mWrappedContext.stopService(mCurrentUploadServiceIntent);
            mCurrentUploadServiceIntent = null;
         }
         DebugLog.log("sUploadService = null");
         sUploadService = null;
    }
    private static final HashMap<Context, UploadServiceBinder> sUploadServiceConnectionMap =
            new HashMap<Context, UploadServiceBinder>();

	/**
	 * onServiceConnected casts the binder to DownloadService.DownloadServiceBinder, so it works
	 * only for that service. It sets the static field before forwarding, so the callback can
	 * already read getDownloadService(). On disconnect the callback runs first and the field is
	 * cleared afterwards.
	 */
	private static class DownloadServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;
		DownloadServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			sDownloadService = ((DownloadService.DownloadServiceBinder) service).getService();
			
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sDownloadService = null;
		}
	}
	/**
	 * Works like DownloadServiceBinder for the upload service, with the same order of publishing
	 * the instance before forwarding to the callback.
	 */
	private static class UploadServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		UploadServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {

			sUploadService = ((UploadService.UploadServiceBinder) service).getService();

			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}

			sUploadService = null;
		}
	}
	
	
	/**
	 * && binds tighter than ||, so this is true when either bound service has tasks for the
	 * server. It is false when neither service is currently bound.
	 */
	public static boolean hasTransferTasks(Server server)
	{
		return sDownloadService != null && sDownloadService.hasTasks(server) || 
			   sUploadService != null && sUploadService.hasTasks(server);
	}
	

	
	/**
	 * Only MEDIA_MOUNTED counts as present; storage mounted read-only or any other state gives
	 * false.
	 */
	public static boolean isExternalStorageExist(){
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	 /**
	  * Shows a modal alert whose only way out is the OK button. ct must be a context that can show
	  * windows, such as an Activity.
	  */
	 public static void showMessageAlarm(Context ct, String title,String message)
	    {
	    	new AlertDialog.Builder(ct)
	        .setCancelable(false)
	    	.setTitle(title)
	    	.setMessage(message)
	    	.setPositiveButton(ct.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which)
	    		{
	    			dialog.dismiss();
	    		}
	    	}).create().show();
	    }
	 
	 /**
	  * Holds the caller's list itself, so later changes to that list show up in
	  * getCurrentFolderPath.
	  */
	 private static LinkedList<String> currentFolderPath = null;
	 /**
	  * Joins the segments with no separator, so each segment must carry its own slash; ["/Movies",
	  * "/Kids"] gives "/Movies/Kids". A null list gives "".
	  */
	 public static String getCurrentFolderPath()
	 {
		 String currentPath = "";
		 if(currentFolderPath!=null)
		 {
			 for(String path : currentFolderPath)
	        	 currentPath+=path;
		 }
		 
		 return currentPath;
		 
	 }

	 public static void setCurrentFolderPath(LinkedList<String> currentFolderPath)
	 {
		 CommonUseResource.currentFolderPath = currentFolderPath;
	 }
	 

	 /**
	  * The value read first is overwritten at once, so after any call both the preference and
	  * Constants.HAS_SERVERLOGIN_PAGE are true.
	  */
	 public static void initServerLogin(Context context)
	{
		Constants.HAS_SERVERLOGIN_PAGE = context.getSharedPreferences("qvideo_preferences",Context.MODE_PRIVATE).getBoolean("serverlogin_page", false);
		
		context.getSharedPreferences("qvideo_preferences",Context.MODE_PRIVATE).edit().putBoolean("serverlogin_page", true).commit();
		Constants.HAS_SERVERLOGIN_PAGE = true;			
	}
	
    /**
     * The summary is posted only when at least one incomplete count is above 0 and the
     * show_transfer_status_notification preference is on; otherwise the notification is cancelled.
     * Example: download 0 and upload 3 show both lines, the download line ending in 0. A
     * non-numeric count is caught and logged, and nothing changes.
     */
    public static void updateNotification(Context ct){ 
        
        try{
        	if(ct==null)
        		return;
        	
	        NotificationManager mNotificationManager = (NotificationManager)ct.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification mNotification = new Notification();
	        
	        Intent intent = new Intent(ct, TransferStatusSummary.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	
	        PendingIntent pendingIntent = PendingIntent.getActivity(ct, 0, intent, 0);

	        RemoteViews contentView = new RemoteViews(ct.getPackageName(), R.layout.notification_transfer_summary);
	        
	        
	        String downloadStatusString = "";
	        String uploadStatusString = "";
	        String downloadIncompleteString = getDownloadIncompleteCount();
	        String uploadIncompleteString = getUploadIncompleteCount();
	        
	        int d = Integer.parseInt(downloadIncompleteString);
	        int u = Integer.parseInt(uploadIncompleteString);
	        
	        DebugLog.log("[QNAP]---updateNotification download incomplete:"+d);
		    DebugLog.log("[QNAP]---updateNotification upload incomplete:"+u);
	        if(d>0||u>0)
	        {
	        	downloadStatusString = ct.getResources().getString(R.string.str_download_incomplete_tasks) +  ct.getResources().getString(R.string.comma) + getDownloadIncompleteCount();
		        
		        uploadStatusString = ct.getResources().getString(R.string.str_upload_incomplete_tasks) +  ct.getResources().getString(R.string.comma) + getUploadIncompleteCount();
	        
		        DebugLog.log("[QNAP]---uploadStatusString: "+uploadStatusString);
		        DebugLog.log("[QNAP]---downloadStatusString: "+downloadStatusString);

		        contentView.setTextViewText(R.id.textView_Title, ct.getString(R.string.transfer_status));
		        contentView.setTextViewText(R.id.textView_Message1, downloadStatusString);
		        contentView.setTextViewText(R.id.textView_Message2, uploadStatusString);
		        
		        if(ct.getSharedPreferences("qvideo_preferences",Context.MODE_PRIVATE).getBoolean("show_transfer_status_notification", false))
		        {		
		        	mNotification.contentView = contentView;
			        mNotification.contentIntent = pendingIntent;
			        mNotification.icon = R.drawable.icon_qvideo;
			        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away, so it
			        // is removed only by the cancel calls in this method.
			        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			        
			        mNotificationManager.notify(NOTIFICATION_TRANSFER_SUMMARY_ID, mNotification);
		        }
		        else
		        {
		        	mNotificationManager.cancel(NOTIFICATION_TRANSFER_SUMMARY_ID);
		        }
	        }
	        else
	        	 mNotificationManager.cancel(NOTIFICATION_TRANSFER_SUMMARY_ID);

        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        }
    }
    
    /**
     * Inverse sense of checkFile: true means size fits. It also returns true when the download
     * folder does not exist. Unlike checkFile, the default limit here is 0, so with no saved
     * preference only free disk space applies. The existing folder size is added only when a limit
     * is set.
     */
    public static boolean checkAvailableSize(Context context,long size){
		File path = new File(SystemConfig.getDownloadPath(context));
		if(path != null && path.exists())
        {
			// The default here is "0", meaning no limit, unlike the "524288000" default in
			// checkFile.
			String limitSize = context.getSharedPreferences("qvideo_preferences",Context.MODE_PRIVATE).getString("local_folder_size", "0");
			long configavailable = Long.parseLong(limitSize);
			StatFs stat = new StatFs(path.getPath());
			
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        long localfolderavailable = availableBlocks * blockSize;
	        long available;
			if(configavailable == 0)
				available = localfolderavailable;
			else
			{
				if(configavailable < localfolderavailable)
					available =  configavailable;
				else
					available =  localfolderavailable;
			}
			long pathSize = 0;
			try {
				// A failure leaves pathSize at 0, so only the requested size is checked against
				// the limit.
				pathSize = FileSizeConvert.getFileSize(path);

			} catch (Exception e) {
				DebugLog.log(e);
			}
			// Example: no limit, 200 bytes free and size 300 gives available 200; 300 exceeds 200,
			// so the method returns false. With a limit of 500 and a folder of 300, a size of 250
			// also fails.
			if( size + (configavailable != 0 ? pathSize : 0) > available && available != 0)
			{
				DebugLog.log("[QNAP]---size: "+size+", pathSize: "+pathSize+", available: "+available );
				return false;
			}
        
        }
		return true;
    }
    
    /**
     * Builds a new Server from oldServer, then blanks its hardware and firmware fields, sets both
     * flags false and empties both connection lists. The result is what gets returned.
     */
    public static Server cleanSever(Server oldServer){
    	Server newServer = new Server(oldServer);
    	newServer.setMAC0("");
		newServer.setModelName("");
		newServer.setFWversoin("");
		newServer.setInternalModelName("");
		newServer.setDisplayModelName("");
		newServer.setIsQGenie(false);
		newServer.setSameNasConfirmSuccess(false);
		newServer.CleanAlreadyConnectList();
		newServer.CleanConnectList();
    	return newServer;
    }

    /**
     * Returns "" when the server is null or both address checks pass. Otherwise it returns the
     * localized wrong-NAS message with each failing check's label on its own line. domains must be
     * non-null whenever server is.
     */
    public static String checkIsSameNAS(Context ct, Server server,DomainIPList domains)
	{
    	DebugLog.log("[QNAP]---checkIsSameNAS()");
		    
		    String errorMessage = "";
			if(server != null)
			{
				
		        String errorType = "";
				// case 1: compare the myQNAPcloud address
				DebugLog.log("[QNAP]---checkIsSameNAS() server.getFWversion():"+server.getFWversion());
				// The cloud-address check runs only when ErrorCode.validNASFWversion accepts the
				// server's firmware against "4.0.0" and the new cloud address is non-null. The
				// address must also be non-empty, unless the server was already marked as
				// confirmed.
				if(ErrorCode.validNASFWversion("4.0.0", server.getFWversion())&&domains.getMyCloudNas()!=null && (server.isSameNasConfirmSuccess()|| !domains.getMyCloudNas().isEmpty()))
				{
					// With no stored cloud address, the full host name is compared instead, and
					// only when it is itself a cloud host; any other host name passes this check.
					if( server.getMycloudnas().isEmpty()){
						DebugLog.log("[QNAP]---checkIsSameNAS() server.getMycloudnas().isEmpty");
						String fullHostName = QNAPCommonResource.getFullHostName(server);
						
						DebugLog.log("[QNAP]---checkIsSameNAS() fullHostName:"+fullHostName);
						if( QNAPCommonResource.checkIsMyQNAPcloud(fullHostName))
						{
							if(!QNAPCommonResource.checkIPTheSame(fullHostName, domains.getMyCloudNas()))
							{
								errorType = "myQNAPcloud";
							}
						}
					}
					else{
						DebugLog.log("[QNAP]---checkIsSameNAS() checkIPTheSame domains[1]:"+domains.getMyCloudNas());
						DebugLog.log("[QNAP]---checkIsSameNAS() checkIPTheSame server.getMycloudnas():"+server.getMycloudnas());
						if(!QNAPCommonResource.checkIPTheSame(server.getMycloudnas(), domains.getMyCloudNas()))
						{
							errorType = "myQNAPcloud";
						}
					}
				}
				
				// The DDNS comparison is skipped when the server's domain IP is marked unknown or
				// the new list has no DDNS.
				if(! server.isUnknownDomainIP()  ) 
				{ 
					// case 2.		    
					//Address c. domains.DDNS are not the same in domains
					if( domains.getDDNS() != null)
					{
						if(!QNAPCommonResource.checkTwoAddressIsTheSame(server.getDDNS(), domains.getDDNS()))
						{
							//Display DDNS
							if(!errorType.isEmpty())
								errorType += "\n";
							errorType += "DDNS";
						}
					}	
				}
				
				if(!errorType.isEmpty()){
					errorMessage = ct.getResources().getString(R.string.str_login_wrong_nas, errorType);
				}  
				
				DebugLog.log("[QNAP]---checkIsSameNAS() errorMessage:"+errorMessage);
			}
			return errorMessage;
			
		}
    
    /**
     * Kept in a static field so the button listeners, which are created before the dialog exists,
     * can dismiss it when clicked. A second call replaces the reference with the newer dialog.
     */
    static AlertDialog isTheSameNASAlertDlg = null;
	public static Session selectedSession = null;
    /**
     * ct is cast to Activity, and a failure of that cast is caught and logged here. The dialog
     * itself is built later on the UI thread, outside this try. Its three buttons save the new
     * addresses, retry with the cloud-link action, or log out.
     */
    public static void showConfirmDialog(final Context ct, final String title,final String message, final Server updateServer, final Server oldServer, final Session updateSession,final String updateServerID,final DomainIPList newDomains )
    {
    	DebugLog.log("[QNAP]---showConfirmDialog()");
    	try
    	{
	    	final QBW_ServerController controller = ServerControlManager.getInstance(ct);
	    	if(controller !=null && ct!=null){
	    		
	    		((Activity) ct).runOnUiThread(new Runnable()
		    	{
					@Override
					public void run() {
						
						Context applicationContext = ct.getApplicationContext();
						if(applicationContext != null) {
							View dialog = LayoutInflater.from(ct).inflate(R.layout.widget_login_error_dialog, null);
							TextView textViewTitle = (TextView)dialog.findViewById(R.id.textView_Loading_title);
							textViewTitle.setText(title);
							
							TextView textViewMessage = (TextView)dialog.findViewById(R.id.textView_error_info);
							textViewMessage.setText(message);
							
							Button btnUseCloukLink = (Button)dialog.findViewById(R.id.button_UseOtherConnection);
							// The cloud-link button is shown only when the session has a non-empty
							// vlink id; otherwise it is hidden.
							if(updateSession!=null&&!updateSession.getVlinkId().equals(""))
							{
								btnUseCloukLink.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										
										isTheSameNASAlertDlg.dismiss();
										Intent intent = ServerLogin.createIntent(ct);
										intent.setAction(ACTION_TRY_TUTK);
										ct.startActivity(intent);
									}					
								});
								btnUseCloukLink.setText(R.string.use_cloudlink_to_connect);
							}
							else
								btnUseCloukLink.setVisibility(View.GONE);
							
							Button btnKeep = (Button)dialog.findViewById(R.id.button_Modify);
							btnKeep.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									isTheSameNASAlertDlg.dismiss();
									// The new addresses are saved on a separate thread, so the
									// database write does not run on the UI thread.
									new Thread(new updateServerDomainInfoToDB(ct,updateServer,oldServer,updateSession,updateServerID,newDomains) ).start();
								}					
							});
							btnKeep.setText(R.string.keep);
							
							Button btnLogout = (Button)dialog.findViewById(R.id.button_Save_anyway);
							btnLogout.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									isTheSameNASAlertDlg.dismiss();
									Intent intent = ServerLogin.createIntent(ct);
									intent.setAction(ACTION_LOGOUT);
									ct.startActivity(intent);
								}					
							});
							btnLogout.setText(R.string.logout);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ct);
							builder.setCancelable(false);
							isTheSameNASAlertDlg  = builder.setView(dialog).create();  							
							isTheSameNASAlertDlg.show();
					}
				}
			});
	    	}
    	}
    	catch(Exception e)
    	{
    		DebugLog.log(e);
    	}
    }
	/**
	 * Merges newDomains into updateServer and saves it under serverID. Only non-empty domain
	 * fields overwrite, and the vlink id and mapped port come from the old server. Setting the
	 * confirmed flag to true lets a later checkIsSameNAS run the cloud check even when the new
	 * cloud address is empty.
	 */
	public static class updateServerDomainInfoToDB implements Runnable {
		Context context;
		Server server;
		Server selServer;
		String serverID;
		Session session;
		DomainIPList domains;
		
		
		public updateServerDomainInfoToDB(Context ct, Server updateServer, Server oldServer,Session updateSession, String updateServerID,DomainIPList newDomains){
			context = ct;
			server = updateServer;
			serverID = updateServerID;
			session =updateSession;
			domains = newDomains;	
			selServer= oldServer;
		}

		@Override
		public void run() {
			QBW_ServerController controller = ServerControlManager.getInstance(context);
			if (controller != null && server != null) {
				// Each domain getter used below must return non-null, because its length() or
				// size() is called directly.
				if (domains.getLanIPs().size() > 0)
					 server.setLocalIP(domains.getLanIPsHashMap());
				if (domains.getDDNS().length() > 0)
					server.setDDNS(domains.getDDNS());
				if (domains.getMyCloudNas().length() > 0)
					server.setMycloudnas(domains.getMyCloudNas());
				if (domains.getExtIP().length() > 0)
					server.setExternalIP(domains.getExtIP());

				// The password comes from the session only when one was given; otherwise
				// updateServer keeps its own.
				if (session != null)
					server.setPassword(session.getPassword());
				
				server.setUnknownDomainIP(false);
				server.setVlinkId(selServer.getVlinkId());
				server.setMappedLocalPort(selServer.getMappedLocalPort());
				server.setSameNasConfirmSuccess(true);
				
		    	DebugLog.log("[QNAP]---updateServerDomainInfoToDB() updateServer DB");
				controller.updateServer(serverID, server);
			}
			
		}
	}
	
	/**
	 * content URIs use the DISPLAY_NAME column if it is present and non-null, and file URIs use
	 * the last path segment. Any other scheme gives "unknown_" plus the last segment, an
	 * underscore and a timestamp in the form yyyy-MM-dd HH-mm-ss. A URI with no scheme throws
	 * NullPointerException.
	 */
	public static String getFileNameByUri(Uri uri, ContentResolver contentResolver) {
	    String fileName = "unknown";//default fileName
	    Uri filePathUri = uri;
	    if (uri.getScheme().toString().compareTo("content") == 0) { 
	        Cursor cursor = contentResolver.query(uri, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
	            if (column_index >= 0 && cursor.getString(column_index) != null) {
	            	fileName = cursor.getString(column_index);
	            }
	        }
	    } else if (uri.getScheme().compareTo("file") == 0) {         
	        fileName = filePathUri.getLastPathSegment().toString();
	    } else {
	    	java.util.Date curDate = new java.util.Date(System.currentTimeMillis());
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// Slashes and colons are replaced by dashes so the timestamp does not split or break
			// the file name; the space between date and time stays.
			String currentTime = sdf.format(curDate).replace("/", "-").replace(":", "-");
	    	fileName = fileName+"_"+filePathUri.getLastPathSegment().toString()+"_"+currentTime;
	    }
	    return fileName;
	}
	
  

}
