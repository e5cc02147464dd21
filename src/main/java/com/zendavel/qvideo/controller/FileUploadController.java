/*
 * Keeps a pending-upload list in the private SharedPreferences file PreferencesUploadList as three
 * parallel strings: each item's original path, its path and its file name, with every entry
 * followed by "--!--". Entries at the same position in the three strings describe one item.
 * addUploadFile appends to all three, and the two deleteFromPreference methods remove an item by
 * value or by position and write all three strings back. It also builds a timestamped .mp4 file
 * under the public DCIM directory once the Qvideo/ and temp directories exist. The list methods
 * are static synchronized, so their read-modify-write steps do not interleave within one process.
 */
package com.zendavel.qvideo.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUploadController {
	private static String[] defaultExternalPhotoPath = { "DCIM/" , "Images/"};


	public static synchronized boolean addUploadFile( TransferVideoItem transferItem, Context context) {		
		SharedPreferences sharedPref  = context.getSharedPreferences("PreferencesUploadList",Context.MODE_PRIVATE);
		String PreferencesUploadListPath = sharedPref.getString("PreferencesUploadListPath", "");
		String PreferencesUploadListContent = sharedPref.getString("PreferencesUploadListContent", "");
		String PreferencesUploadListName = sharedPref.getString("PreferencesUploadListName", "");
		
		// entries are stored as "--!--" separated lists
		PreferencesUploadListPath = PreferencesUploadListPath.concat(transferItem.getOriginalPath()+"--!--");
		PreferencesUploadListContent = PreferencesUploadListContent.concat(transferItem.getPath()+"--!--");
		PreferencesUploadListName = PreferencesUploadListName.concat(transferItem.getFilename()+"--!--");

		// Each of the three keys gets its own synchronous commit: content first, then path, then
		// name.
		Editor sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListContent", PreferencesUploadListContent);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListPath", PreferencesUploadListPath);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListName", PreferencesUploadListName);
		sharePrefEditor.commit();
		
		return true;
	}

	public static File getVideoCameraUploadFile(QCL_Session session, Context mContext) {
		
		// Short-circuit evaluation means the temp directory is only created once Qvideo/ exists. A
		// null session or any failed step returns null.
		if (createDefaultUploadExternalSystemDictories(session, mContext) && FileController.createTempDirectory(mContext))
		{
			QCL_File localpath = new QCL_File(mContext, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());
			
			// HH is the 24-hour clock, so a capture at 13:05:09 gets 13.05.09
			// in its name.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
			Date current = new Date();
			// The name is the current time to the second plus .mp4, so two calls within the same
			// second produce the same name.
			String destPath = simpleDateFormat.format(current) + ".mp4";
			
			DebugLog.log("[QNAP]---destPath: "+destPath);
			QCL_File uploadLocalFile = new QCL_File(mContext, localpath.getPath(), destPath);
			
			DebugLog.log("[QNAP]---getAbsolutePath(): "+uploadLocalFile.getAbsolutePath()+" getPath(): "+uploadLocalFile.getPath());
			return uploadLocalFile;
		}
		return null;
	}
	
	public static synchronized boolean createDefaultUploadExternalSystemDictories( QCL_Session session , Context mContext) {
		
		// Without a session nothing is created and the caller gets false.
		if (session == null) return false;
		
		DebugLog.log("[QNAP]---session host: "+session.getServerHost());
		
		// An existing Qvideo/ counts as success. mkdir is tried only when the directory is absent.
		if (FileController.isFileExist( mContext,"Qvideo/")) return true;
		if (FileController.mkdir( mContext,"Qvideo/")) return true;
		return false;
	}

	private static String filterType(String fileType) {
		String partType = "";
		// The maps are tried in the order audio, video, photo, document, so an extension found in
		// several maps takes the first category. An unknown extension returns "".
		if (CommonResource.AUDIO_TYPE_LIST.get(fileType) != null) {
			partType =  "audio";
		} else if (CommonResource.VIDEO_TYPE_LIST.get(fileType) != null) {
			partType =  "video";
		} else if (CommonResource.PHOTO_TYPE_LIST.get(fileType) != null) {
			partType =  "image";
		} else if (CommonResource.DOCUMENT_TYPE_LIST.get(fileType) != null) {
			partType =  "document";
		}
		return partType;
	}
	
	public static synchronized void deleteFromPreference(Context context, String uploadName, String uploadContent, String uploadPath){
		SharedPreferences sharedPref  = context.getSharedPreferences("PreferencesUploadList",Context.MODE_PRIVATE);
		String PreferencesUploadListPath = sharedPref.getString("PreferencesUploadListPath", "");
		String PreferencesUploadListContent = sharedPref.getString("PreferencesUploadListContent", "");
		String PreferencesUploadListName = sharedPref.getString("PreferencesUploadListName", "");
		
		// Pattern.quote makes each value match literally, so dots or brackets in a path are not
		// read as regex. Only the first occurrence in each list is removed, and a value that is
		// not present leaves its list unchanged.
		PreferencesUploadListPath = PreferencesUploadListPath.replaceFirst(Pattern.quote(uploadPath+"--!--"),"");
		PreferencesUploadListContent = PreferencesUploadListContent.replaceFirst(Pattern.quote(uploadContent+"--!--"),"");
		PreferencesUploadListName = PreferencesUploadListName.replaceFirst(Pattern.quote(uploadName+"--!--"),"");
		
		Editor sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListPath", PreferencesUploadListPath);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListContent", PreferencesUploadListContent);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListName", PreferencesUploadListName);
		sharePrefEditor.commit();
	}
	
	public static synchronized void deleteFromPreference(Context context, int dumpID){
		SharedPreferences sharedPref  = context.getSharedPreferences("PreferencesUploadList",Context.MODE_PRIVATE);
		String PreferencesUploadListPath = sharedPref.getString("PreferencesUploadListPath", "");
		String PreferencesUploadListContent = sharedPref.getString("PreferencesUploadListContent", "");
		String PreferencesUploadListName = sharedPref.getString("PreferencesUploadListName", "");
		
		String PreferencesUploadListPath2 = "";
		String PreferencesUploadListContent2 = "";
		String PreferencesUploadListName2 = "";
		
		// String.split drops trailing empty strings, so "a--!--b--!--" gives [a, b]. A stored ""
		// still gives one empty element, which the loop below removes.
		String[] PreferencesUploadListPathArr = PreferencesUploadListPath.split("--!--");
		String[] PreferencesUploadListContentArr = PreferencesUploadListContent.split("--!--");
		String[] PreferencesUploadListNameArr = PreferencesUploadListName.split("--!--");
		

		
		// drop entries whose path is empty
		for(int i = 0 ; i < PreferencesUploadListPathArr.length;i++){
			if (PreferencesUploadListPathArr[i].equals("")) {
				PreferencesUploadListPathArr = removeString(PreferencesUploadListPathArr, i);
				PreferencesUploadListContentArr = removeString(PreferencesUploadListContentArr, i);
				PreferencesUploadListNameArr = removeString(PreferencesUploadListNameArr, i);
				i--;
			}
		}

		// dumpID counts positions after empty entries are dropped, and it is applied only when it
		// falls within all three arrays.
		int minLength = PreferencesUploadListPathArr.length;
		if (minLength > PreferencesUploadListContentArr.length) {
			minLength = PreferencesUploadListContentArr.length;
		}
		if (minLength > PreferencesUploadListNameArr.length) {
			minLength = PreferencesUploadListNameArr.length;
		}
		if (dumpID < minLength) {
			// The slot is blanked rather than removed, so the rebuild loop below skips it.
			PreferencesUploadListPathArr[dumpID] = "";
			PreferencesUploadListContentArr[dumpID] = "";
			PreferencesUploadListNameArr[dumpID] = "";
		}

		
		// Entries beyond the shortest of the three arrays are not written back.
		minLength = PreferencesUploadListPathArr.length;
		if (minLength > PreferencesUploadListContentArr.length) {
			minLength = PreferencesUploadListContentArr.length;
		}
		if (minLength > PreferencesUploadListNameArr.length) {
			minLength = PreferencesUploadListNameArr.length;
		}
		
		// Example: paths a, b, c with dumpID 1 are stored again as "a--!--c--!--", and content and
		// name are shortened the same way. An out-of-range dumpID still rewrites the compacted
		// lists.
		for (int i = 0 ; i < minLength ; i++){
			if (!PreferencesUploadListPathArr[i].equals("")){
				PreferencesUploadListPath2 += PreferencesUploadListPathArr[i]+"--!--";
				PreferencesUploadListContent2 += PreferencesUploadListContentArr[i]+"--!--";
				PreferencesUploadListName2 += PreferencesUploadListNameArr[i]+"--!--";
			}
		}
		
		Editor sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListPath", PreferencesUploadListPath2);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListContent", PreferencesUploadListContent2);
		sharePrefEditor.commit();
		
		sharePrefEditor = sharedPref.edit();
		sharePrefEditor.putString("PreferencesUploadListName", PreferencesUploadListName2);
		sharePrefEditor.commit();
	}

	/**
	 * Returns a copy one element shorter that keeps the order and skips removeIndex. For example,
	 * [a, "", b] with removeIndex 1 gives [a, b].
	 */
	private static String[] removeString(String[] sourceString, int removeIndex){
		String[] newString = new String[sourceString.length-1];
		int newIndex = 0;
		
		for (int index = 0 ; index < sourceString.length ; index++){
			if (removeIndex > index){
				newString[newIndex] = sourceString[index];
				newIndex++;
			} else if (removeIndex < index){
				newString[newIndex] = sourceString[index];
				newIndex++;
			}
		}
		
		return newString;
	}
}
