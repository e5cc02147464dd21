/*
 * Static helpers shared by the video screens. They format durations, dates and file sizes, convert
 * between dp and px, and pick quality labels from a video's shorter side. They also build
 * thumbnail URLs and open GET connections from a session, and round-trip VideoEntry objects
 * through JSON. The current folder path is kept in static fields, so it is shared by every caller
 * in the process. Most helpers are independent. The exceptions are getMxSubtitleCachePath, which
 * builds on getDownloadFolder, and setMargins, which builds on convertDpToPx.
 */
package com.zendavel.qvideo.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Utils {
    /**
     * Shorter-side pixel thresholds. isShowHDImage and getQualityImage use the same numbers as
     * literals, so change them together.
     */
    public final static int VIDEO_HD_VALUE = 720;
    public final static int VIDEO_UHD_VALUE = 1080;
    public final static int VIDEO_4K_VALUE = 2160;
    /**
     * Shared static state. setCurrentFolderPath stores the caller's list itself, so later edits to
     * that list show up here.
     */
    public static LinkedList<String> currentFolderPath = new LinkedList<String>();
    public static String FOLDERVIEW_CURRENT_PATH = "";

	/**
	 * Replaces every '+' with "%20", for example "my+clip" becomes "my%20clip". A null path throws
	 * NullPointerException.
	 */
	public static String replaceBlank(String path) {
		if(path.contains("+")){
			return path.replace("+", "%20");
		}else{

			return path;
		}
	}

	/**
	 * Splits total seconds into hours, minutes and seconds, padding minutes and seconds to two
	 * digits. Hours appear only when non-zero. For example, 75 gives "01:15" and 3725 gives
	 * "01:02:05". Negative input is clamped and yields "00:00".
	 */
	public static String convertDuration(int totalSeconds) {
		long seconds = totalSeconds;
		StringBuilder builder = new StringBuilder();
		long hour = 0;

		if (seconds < 0)
			seconds = 0;
		
		if (seconds >= 3600) {
			hour = seconds / 3600;
		}
		// After the hours are removed, fewer than 3600 seconds remain, so the minute value is at
		// most 59.
		seconds = seconds - hour * 3600;
		long minute = seconds / 60;

		if (minute < 0)
			minute = 0;
		if (hour < 0)
			hour = 0;

		seconds = seconds - minute * 60;

		if (seconds<0)
			seconds = 0;

		String secondsOfString = "";

		if (seconds < 10) 
			secondsOfString = "0" + String.valueOf(seconds);
		else
			secondsOfString = String.valueOf(seconds);

		String minuteOfString = "";
		if (minute < 10) 
			minuteOfString = "0" + String.valueOf(minute);
		else
			minuteOfString = String.valueOf(minute);

		builder.append(minuteOfString);

		builder.append(":");

		builder.append(secondsOfString);

		// The hour is inserted at index 0 in reverse order, so the builder reads "1:02:05" before
		// the leading zero makes it "01:02:05".
		if (hour > 0) {
			builder.insert(0, ":");
			builder.insert(0, hour);
			if (hour < 10)
				builder.insert(0, "0");
		}

		return builder.toString();
	}

	/**
	 * Cuts at the last dot only when it is neither the first nor the last character. "a.b.mp4"
	 * gives "a.b", while ".hidden" and "name." come back unchanged.
	 */
	public static String removeExtention(String filePath) {
		int dotIndex = filePath.lastIndexOf('.');
		if ((dotIndex > 0) && (dotIndex < (filePath.length() - 1))) {  
			return filePath.substring(0, dotIndex); 
		}

		return filePath;
	} 

	public static void setCurrentFolderPath(LinkedList<String> listFolder) {
		currentFolderPath = listFolder;
	}

	public static LinkedList<String> getCurrentFolderPath() {
		return currentFolderPath;
	}

	/**
	 * Looks up the framework's status bar dimension by name. getIdentifier gives 0 when the name
	 * is not found, and the result then stays 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}

	public static int getActionBarHeight(Context context) {
		return 0;
	}

	/**
	 * The timestamp is in seconds and is scaled to milliseconds for Date. The default time zone
	 * and locale decide the printed day.
	 */
	public static String convertTimeToDate(long timeStamp){
		Date date = new Date(timeStamp*1000);  
		DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date).toString();

	}

	/**
	 * Returns milliseconds since the epoch in the default time zone. Text that fails to parse is
	 * logged and yields 0.
	 */
	public static Long convertStringFullTimeToLong(String timeString ){
		SimpleDateFormat dateFormat = new SimpleDateFormat  ("yyyy-MM-dd HH:mm:ss"); 
		Long timeStamp = 0l;
		try {
			timeStamp = dateFormat.parse(timeString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeStamp;


	}

	/**
	 * Unlike its neighbours, this takes milliseconds and is not scaled by 1000.
	 */
	public static String convertTimeOfYearAndMonth(long timeStamp){
		Date date = new Date(timeStamp);  
		DateFormat dateFormat=new SimpleDateFormat("MM,yyyy");
		return dateFormat.format(date).toString();

	}
	
	/**
	 * Takes seconds, like convertTimeToDate, and prints a 24-hour clock time.
	 */
	public static String convertTimeOfDay(long timeStamp){
		Date date = new Date(timeStamp*1000);  
		DateFormat dateFormat=new SimpleDateFormat("HH:mm");
		return dateFormat.format(date).toString();

	}

	/**
	 * Returns the unrounded float. convertDpToPx rounds the same conversion. At density 2.0, 10
	 * dip gives 20.0.
	 */
	public static float dipToPx(int dip, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Checks the extensions in listed order and replaces every occurrence of the first match.
	 * "a.mp4" becomes "a.JPG". The match is case-sensitive, so ".MP4" is left as is.
	 */
	public static String changeVideoFileName(String fileName) {
		String separate[] = { ".mp4", ".mkv", ".avi" };
		for (int i = 0; i < separate.length; i++) {
			if (fileName.contains(separate[i])) {
				return fileName.replace(separate[i], ".JPG");
			}
		}

		return fileName;
	}
	
	/**
	 * Picks the unit as floor(log base 1024 of size). 1536 gives 1, so 1536/1024 = 1.5 prints "1.5
	 * KB". Sizes of zero or less return "0" with no unit.
	 */
	public static String readableFileSize(Context context,long size) {
		if(size <= 0) return "0";
        final String[] units;
		// With a context the unit labels come from string resources. Without one, fixed English
		// labels are used.
		if(context != null) {
			Resources resource = context.getResources();
			units = new String[]{
					resource.getString(R.string.qcl_str_size_b),
					resource.getString(R.string.qcl_str_size_kb),
					resource.getString(R.string.qcl_str_size_mb),
					resource.getString(R.string.qcl_str_size_gb),
					resource.getString(R.string.qcl_str_size_tb) };
		}else{
			DebugLog.log("readableFileSize context null");
			units = new String[]{ "B", "KB", "MB", "GB", "TB" };
		}

        int digitGroups = (int) (Math.log10(size)/ Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024,digitGroups)) + " " + units[digitGroups];
    }
	
	/**
	 * Besides null and blank input, the literal text "null" (after trimming) also counts as empty.
	 */
	public static boolean isStringEmpty(String value) {
		if (value == null || "".equals(value.trim()) || "null".equals(value.trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the shorter side, so 1280x720 and 720x1280 both qualify.
	 */
	public static boolean isShowHDImage(VideoEntry video){
		return Math.min(video.getWidth(), video.getHeight()) >= 720;
	}



	/**
	 * A projection video always gets the 360 label. Otherwise the shorter side picks HD for
	 * 720–1080, UHD for above 1080 and below 2160, and 4K from 2160 up. For example, 1920x1080
	 * gives HD and 3840x2160 gives 4K. Below 720 it returns 0.
	 */
	public static int getQualityImage(VideoEntry video, boolean isHighDevice) {
		if(video.isProjectionType()){
			return R.drawable.icon_label_360;
		}else{
			int ques = Math.min(video.getWidth(), video.getHeight());
			if(ques >= 720 && ques <= 1080){
				return R.drawable.icon_label_hd;
			}else if(ques > 1080 && ques < 2160){
				return R.drawable.icon_label_uhd;
			}else if(ques>= 2160){
				return R.drawable.icon_label_4k;
			}else
				return 0;
		}
	}
	
	/**
	 * Compares the MIME type with "video/mp4" ignoring case. A null video gives false.
	 */
	public static boolean isMp4(VideoEntry video){
		return video != null && video.getMime().equalsIgnoreCase("video/mp4");
	}

	/**
	 * The result depends only on whether selectMenu equals the shared highlight value.
	 */
	public static boolean checkMenuIsSelect(boolean isGridMode, int selectMenu) {
		if(selectMenu == CommonResource.CURRENT_HIGHLIGHT_SELECT_MENU)
			return true;
		return false;
	}

	public static String getVideoImageUrl(QCL_Session session, VideoEntry video) {
		String url = null;
		String prefix = null;
		if (session.getSSL().equals("https://")) {
			prefix = "https";
		} else {
			prefix = "http";
		}

		if (Constants.LOAD_HIGH_QUALITY_DRAWABLE) {
			url = String
					.format(prefix + "://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s",
							session.getServerHost(), session.getPortInt(), video.getMediaId(),
							session.getSid());
		} else {
			url = String.format(prefix+"://%s:%s/video/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s",
					session.getServerHost(), session.getPortInt(),video.getMediaId(), session.getSid());
		}
		return url;
	}

	/**
	 * Divides by the display density and rounds. At density 2.0, 30 px gives 15.
	 */
	public static int convertPxToDp(Context context, int pixel) {
		return Math.round(pixel / context.getResources().getDisplayMetrics().density);
	}

	public static int convertDpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));

	}

	/**
	 * Margins are given in dp and converted to px. Views whose layout params carry no margins are
	 * left untouched. requestLayout makes the new margins take effect.
	 */
	public static void setMargins(Context context, View view, int left, int top, int right,
			int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(convertDpToPx(context, left), convertDpToPx(context, top),
					convertDpToPx(context, right), convertDpToPx(context, bottom));
			view.requestLayout();
		}
	}

	public static void setMarginsByPx(View view, int left, int top, int right,
									  int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	public static HttpURLConnection getAndGetConnection(String getPath, QCL_Session session) throws IOException {
		DebugLog.log("[QNAP]---getAndGetConnection url: " + getPath);
		URL url = null;
		HttpURLConnection urlConnection = null;
		if (session.getSSL().equals("http://")) {
			url = new URL(getPath);
			urlConnection = (HttpURLConnection) url.openConnection();

		} else {
			// Any other SSL value casts to HttpsURLConnection, so getPath must then be an https
			// URL or the cast fails. The connection is set up from the server's unique id and
			// certificate-pass flag.
			DebugLog.log("[QNAP]---getAndGetConnection ssl");
			url = new URL(getPath);
			urlConnection = (HttpsURLConnection) url.openConnection();
			QCL_QNAPCommonResource.setConnectionInfo((HttpsURLConnection)urlConnection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
		}
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(false);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestMethod("GET");
		// login methods 5 and 6 get a longer timeout
		if(session.getLoginMethod() == QCL_Session.METHOD_TUTK_TUNNEL || session.getLoginMethod() == QCL_Session.METHOD_TUTK_TUNNEL_RETRY) {
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
		}else {

			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(60000);
		}
		urlConnection.connect();

		return urlConnection;
	}

	/**
	 * Copies a VideoEntry into a transfer item. The path is "/" + prefix + filename.
	 */
	public static TransferVideoItem toFileItem(VideoEntry videoEntry) {
		TransferVideoItem item = new TransferVideoItem();
		item.setFilename(videoEntry.getFilename());
		item.setConvertFileExist(false);
		String extention = "";
		// The extension is the text after the last dot, and is empty when there is none.
		// "clip.tar.mp4" gives "mp4".
		int dotIndex = videoEntry.getFilename().lastIndexOf(".");
		if (dotIndex >= 0)
            extention =  videoEntry.getFilename().substring(dotIndex + 1);
        item.setExtention(extention);
		String str = "/" + videoEntry.getPrefix();
		DebugLog.log("[QNAP]---toFileItem OriginalPath:"+str);

		item.setOriginalPath( str );
		item.setPath(str + videoEntry.getFilename());
		// A media type of -1 is kept. Every other value is stored as 2.
		if( videoEntry.getMediaType() == -1 ) {
			item.setMediaType(-1);
		} else {
			item.setMediaType(2);
		}

        DebugLog.log("[QNAP]---toFileItem FileSize:"+videoEntry.getFileSize());
		item.setFileSize(videoEntry.getFileSize());
		item.setFileId(videoEntry.getMediaId());
		item.setImageUrl(videoEntry.getImageUrl());
		item.setImageloader_FileID(videoEntry.getImageloader_FileID());
		return item;
	}

	/**
	 * The folder check runs first and may show a dialog when showDialog is set. Only if it passes
	 * is the network checked, with a toast on failure.
	 */
	public static boolean checkDownloadStatus(Context context, boolean showDialog) {
		if(!CommonResource.checkDownloadFolderAvailable(context, showDialog))//download folder not available
		{
			return false;
		}else if(!QCL_NetworkCheck.networkIsAvailable(context)) {
			Toast.makeText(context, R.string.noNetwork , Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static String getDownloadFolder(Context context) {
		String downloadFolder = SystemConfig.getDownloadPath(context);
		DebugLog.log("[QNAP]---Only Path: "+downloadFolder);

		return downloadFolder;
	}

	/**
	 * A null context gives an empty string. Otherwise the result is the download folder plus the
	 * cache folder name plus "/".
	 */
	public static String getMxSubtitleCachePath(Context context) {
        if(context!=null)
		return  getDownloadFolder(context)+CommonResource.MX_SUBTITLE_CACHE_FOLDER+"/";
        else
		    return "";
	}
	
	/**
	 * Subtracts the number of entries before sampleIndex whose media type is not 2. For types
	 * [1,2,1,2] and sampleIndex 3, two entries are skipped, giving 1. sampleIndex must not exceed
	 * the list size.
	 */
	public static int getRealVideoIndexByFolder(ArrayList<VideoEntry>videoEntryList, int sampleIndex){
		int subNum = 0;
		for(int i = 0; i < sampleIndex;i++){
			if(videoEntryList.get(i).getMediaType() != 2){
				subNum = subNum + 1;
			}
		}
		
		return sampleIndex - subNum;
	}

	/**
	 * The bounds use integer arithmetic and both are exclusive. With total 1000 they are 30 and
	 * 970, so only 31 through 969 return true.
	 */
	public static boolean checkAskingResumeProgress(int current , int total) {
		int beforePercent = (total * 3) / 100;
		int afterPercent = (total * 97) / 100;
		DebugLog.log("checkAskingResumeProgress curr: "+current+" total: "+total);
		DebugLog.log("checkAskingResumeProgress before 3%: "+beforePercent+" after 3%:"+afterPercent);
		if(current > beforePercent && current < afterPercent)
			return true;
		else
			return false;
		
	}

	/**
	 * Writes into the given doc using the keys that convertJsonToVideo reads back. serverId is
	 * added only when a server is given and is never read back. An exception is logged and leaves
	 * the keys written so far.
	 */
	public static void convertVideoToJson(JSONObject doc, VideoEntry info, QCL_Server server) {

		if (doc == null) {
			doc = new JSONObject();
		}
		try {
			doc.put("mediaId", info.getMediaId());
			doc.put("mediaType", info.getMediaType());
			doc.put("filename", info.getFilename());
			doc.put("pictureTitle", info.getPictureTitle());
			doc.put("mime", info.getMime());
			doc.put("fileSize", info.getFileSize());
			doc.put("width", info.getWidth());
			doc.put("height", info.getHeight());
			doc.put("duration", info.getDuration());
			doc.put("prefix", info.getPrefix());
			doc.put("hasVoriginalRTT", info.isHasVoriginalRTT());
			doc.put("hasV1080p", info.isHasV1080p());
			doc.put("hasV720p", info.isHasV720p());
			doc.put("hasV480p", info.isHasV480p());
			doc.put("hasV360p", info.isHasV360p());
			doc.put("hasV240p", info.isHasV240p());
			doc.put("realPath", info.getRealPath());
			doc.put("audioCodec", info.getAudioCodec());
			doc.put("isProjectionType", info.isProjectionType());
			doc.put("mImageUrl", info.getImageUrl());
			doc.put("isLocalFile", info.isLocalFile());
			doc.put("mPlayUrl", info.getPlayUrl());
			if(server != null)
			{
				doc.put("serverId", server.getUniqueID());
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

	}

	/**
	 * A missing or mistyped key throws, and the exception is logged. Fields set before that point
	 * keep their values, and the rest stay at VideoEntry defaults. A null jo returns an empty
	 * entry.
	 */
	public static VideoEntry convertJsonToVideo(JSONObject jo) {
		VideoEntry mVideo = new VideoEntry();
		if (jo != null) {
			try {

				mVideo.setMediaId(jo.getString("mediaId"));
				mVideo.setMediaType(jo.getInt("mediaType"));
				mVideo.setFilename(jo.getString("filename"));
				mVideo.setPictureTitle(jo.getString("pictureTitle"));
				mVideo.setMime(jo.getString("mime"));
				mVideo.setFileSize(jo.getLong("fileSize"));
				mVideo.setWidth(jo.getInt("width"));
				mVideo.setHeight(jo.getInt("height"));
				mVideo.setDuration(jo.getString("duration"));
				mVideo.setPrefix(jo.getString("prefix"));
				mVideo.setHasVoriginalRTT(jo.getBoolean("hasVoriginalRTT"));
				mVideo.setHasV1080p(jo.getBoolean("hasV1080p"));
				mVideo.setHasV720p(jo.getBoolean("hasV720p"));
				mVideo.setHasV480p(jo.getBoolean("hasV480p"));
				mVideo.setHasV360p(jo.getBoolean("hasV360p"));
				mVideo.setHasV240p(jo.getBoolean("hasV240p"));
				mVideo.setRealPath(jo.getString("realPath"));
				mVideo.setAudioCodec(jo.getString("audioCodec"));
				mVideo.setProjectionType(jo.getBoolean("isProjectionType"));
				mVideo.setImageUrl(jo.getString("mImageUrl"));
				mVideo.setLocalFile(jo.getBoolean("isLocalFile"));
				mVideo.setPlayUrl(jo.getString("mPlayUrl"));
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return mVideo;
	}

}
