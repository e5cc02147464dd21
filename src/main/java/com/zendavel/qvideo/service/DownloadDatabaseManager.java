/*
 * Reads and writes download records in the downloadinfotable table of qvideo_db. Each method opens
 * the database, runs its statement and closes it, so no connection stays open between calls.
 * insert stamps insert_time, and update can stamp complete_time, both as local "yyyy-MM-dd
 * HH:mm:ss" text that sorts in time order. queryAll and getCount order rows by that text. queryAll
 * rebuilds each row into a QvideoDownloadTask holding a Server and a TransferVideoItem.
 */
package com.zendavel.qvideo.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.database.QvideoDatabaseManager;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DownloadDatabaseManager extends QvideoDatabaseManager {

	public DownloadDatabaseManager(Context context) {
		// Every method here works on the database opened under this name and version.
		super(context, "qvideo_db", null, 1);
	}

	public void delete(String _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "_id=?";
		// The id is bound as an argument rather than joined into the SQL text. Matching no row is
		// not an error.
		String[] whereArgs = { _id };
		db.delete("downloadinfotable", whereClause, whereArgs);
		db.close();
	}

	public void delete(String server_id, String from_path, String source_file_name) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A row is removed only when all three values match.
		String whereClause = "server_id=? and from_path=? and source_file_name=?";
		String whereArgs[] = { server_id, from_path, source_file_name };
		db.delete("downloadinfotable", whereClause, whereArgs);
		db.close();
	}

	public void deleteByServerId(String _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "server_id=?";
		String[] whereArgs = { _id };
		db.delete("downloadinfotable", whereClause, whereArgs);
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete("downloadinfotable", null, null);
		db.close();
	}

	public void insert(ContentValues values) {
		// Writes into the caller's ContentValues and overwrites any insert_time the caller set.
		values.put("insert_time", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.insert("downloadinfotable", null, values);
		db.close();
	}

	public void update(ContentValues values, String _id,
			boolean bUpdateCompleteTime) {
		// complete_time is stamped only when asked, and it is added to the caller's ContentValues
		// object.
		if (bUpdateCompleteTime)
			values.put("complete_time", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "_id=?";
		String[] whereArgs = { _id };
		db.update("downloadinfotable", values, whereClause, whereArgs);
		db.close();
	}

	public void update(ContentValues values, String server_id,
			String source_file_name, boolean bUpdateCompleteTime) {
		if (bUpdateCompleteTime)
			values.put("complete_time", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		// from_path is not part of the match, so every row with this server and file name is
		// updated, whatever folder it came from.
		String whereClause = "server_id=? and source_file_name=?";
		String[] whereArgs = { server_id, source_file_name };
		db.update("downloadinfotable", values, whereClause, whereArgs);
		db.close();
	}

	public ArrayList<QvideoDownloadTask> queryAll(Context context) {
		DebugLog.log("[QNAP]---DownloadDatabaseManager queryAll");
		ArrayList<QvideoDownloadTask> downloadlist = new ArrayList<QvideoDownloadTask>();
		// A null context returns an empty list without opening the database.
		if (context != null) {

			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query("downloadinfotable", null, null, null,
					null, null, "insert_time DESC");
			try {
			if (cursor != null) {
				// The result of moveToFirst is ignored. The count check below keeps the loop from
				// reading an empty cursor.
				cursor.moveToFirst();
				// Both preferences are read once, before the loop, and only act as defaults for
				// rows whose policy columns are null.
				boolean IsWifiOnly = context.getSharedPreferences(
						"qvideo_preferences",
						Context.MODE_PRIVATE).getBoolean(
						"wifi_only",
						SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
				int iRule = context.getSharedPreferences(
						"qvideo_preferences",
						Context.MODE_PRIVATE).getInt(
						"download_rule", 0);

				int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					do {
						// Example: with wifi_only true and a null network_policy column, the value
						// is 1. With the column "0", the stored 0 wins.
						int networkPolicy = 0;
						if (IsWifiOnly)
							networkPolicy = 1;

						int overwritePolicy = 0;
						if (iRule == 1)
							overwritePolicy = 1;

						Server server = new Server();
						server.setID(cursor.getString(cursor
								.getColumnIndex("server_id")));
						server.setName(cursor.getString(cursor
								.getColumnIndex("server_name")));
						server.setHost(cursor.getString(cursor
								.getColumnIndex("server_host")));
						String LocalIPList = cursor.getString(cursor
								.getColumnIndex("server_local_ip"));
						// The stored local-IP text is parsed by the Server into a map before it is
						// set.
						HashMap<String, String> nIPlist = server
								.ConverStringToIPList(LocalIPList);
						server.setLocalIP(nIPlist);
						server.setMycloudnas(cursor.getString(cursor
								.getColumnIndex("server_mycloudnas_name")));
						server.setDDNS(cursor.getString(cursor
								.getColumnIndex("server_ddns")));
						server.setExternalIP(cursor.getString(cursor
								.getColumnIndex("server_external_ip")));
						server.setPort(cursor.getString(cursor
								.getColumnIndex("server_port")));
						server.setSSL(cursor.getString(cursor
								.getColumnIndex("ssl_login")));
						server.setUsername(cursor.getString(cursor
								.getColumnIndex("user_name")));
						server.setPassword(cursor.getString(cursor
								.getColumnIndex("password")));

						String fileName = cursor.getString(cursor
								.getColumnIndex("source_file_name"));

						String extention = "";
						// The extension is the text after the last dot, lowercased, taken only
						// when the dot is neither first nor last. "Clip.MP4" gives "mp4", while
						// ".hidden" and "clip." give "". A null file name throws here.
						int pos = fileName.lastIndexOf(".");
						if ((pos > 0) && (pos < fileName.length() - 1)) {
							extention = fileName.substring(pos + 1)
									.toLowerCase();
						}
						cursor.getString(cursor.getColumnIndex("from_path"));
						String toPath = cursor.getString(cursor
								.getColumnIndex("to_path"));
						String insertTime = cursor.getString(cursor
								.getColumnIndex("insert_time"));
						cursor.getString(cursor.getColumnIndex("modify_time"));
						String completeTime = cursor.getString(cursor
								.getColumnIndex("complete_time"));
						String fileSize = cursor.getString(cursor
								.getColumnIndex("file_size"));
						String strNetworkPolicy = cursor.getString(cursor
								.getColumnIndex("network_policy"));
						if (strNetworkPolicy != null)
							networkPolicy = Integer.valueOf(strNetworkPolicy);

						String strOverwritePolicy = cursor.getString(cursor
								.getColumnIndex("overwrite_policy"));
						if (strOverwritePolicy != null)
							overwritePolicy = Integer
									.valueOf(strOverwritePolicy);

						String imageurl = cursor.getString(cursor
								.getColumnIndex("image_url"));
						String imageloader_filename = cursor.getString(cursor
								.getColumnIndex("imageloader_filename"));

						String album_id = cursor.getString(cursor
								.getColumnIndex("album_id"));
						String original_path = cursor.getString(cursor
								.getColumnIndex("original_path"));
						String file_id = cursor.getString(cursor
								.getColumnIndex("file_id"));
						cursor.getString(cursor.getColumnIndex("type"));

						TransferVideoItem fileItem = new TransferVideoItem();
						fileItem.setFileName(fileName);
						fileItem.setExtention(extention);
						// A null or non-numeric file_size throws NumberFormatException. The
						// finally block still closes the cursor and the database.
						fileItem.setFileSize(Long.valueOf(fileSize));

						String task_status = cursor.getString(cursor
								.getColumnIndex("task_status"));
						// A null or non-numeric task_status throws here.
						fileItem.mTransferStatus = Integer
								.parseInt(task_status);
						// a stored status of 4 is reset to 0 on reload
						if (fileItem.mTransferStatus == TransferVideoItem.DOWNLOADING)
							fileItem.mTransferStatus = TransferVideoItem.WAITING;

						fileItem.setDownloadDestPath(toPath);
						fileItem.setInsertTime(insertTime);
						fileItem.setCompleteTime(completeTime);

						fileItem.setImageUrl(imageurl);
						fileItem.setImageloader_FileID(imageloader_filename);
						fileItem.setId(album_id);
						fileItem.setOriginalPath(original_path);
						fileItem.setFileId(file_id);

						QvideoDownloadTask downloadtask = new QvideoDownloadTask();
						downloadtask.setNetworkPolicy(networkPolicy);
						downloadtask.setOverwritePolicy(overwritePolicy);
						downloadtask.setServer(server);
						downloadtask.setFileItem(fileItem);

						downloadlist.add(downloadtask);
					} while (cursor.moveToNext());
				}
			}
			} finally {
				// Runs even when a row fails to parse, so the cursor and database are always
				// closed.
				if (cursor != null)
					cursor.close();
				db.close();
			}
		}
		return downloadlist;
	}

	/**
	 * Each null argument drops that condition. For example, (null, null) counts every row, and
	 * ("s1", null) counts the rows for server s1. The result is -1 only when the query returns no
	 * cursor. The sort order has no effect on the count.
	 */
	public int getCount(String server_id, String source_file_name) {

		int count = -1;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;

		if (server_id == null && source_file_name == null) {
			cursor = db.query("downloadinfotable", null, null, null, null,
					null, "insert_time DESC");
		} else if (server_id != null && source_file_name == null) {
			cursor = db.query("downloadinfotable", null, "server_id=?",
					new String[] { server_id }, null, null, "insert_time ASC");
		} else if (server_id == null && source_file_name != null) {
			cursor = db.query("downloadinfotable", null,
					"source_file_name=?", new String[] { source_file_name },
					null, null, "insert_time ASC");
		} else {
			cursor = db.query("downloadinfotable", null,
					"server_id=? and source_file_name=?", new String[] {
							server_id, source_file_name }, null, null,
					"insert_time DESC");
		}

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		db.close();

		return count;
	}
	
	/**
	 * A new formatter is built on each call and uses the device's default time zone. Zero-padded
	 * fields make text order match time order.
	 */
	private String getDateTimeNow() {
		  SimpleDateFormat dateFormat = new SimpleDateFormat(
		    "yyyy-MM-dd HH:mm:ss");
		  Date date = new Date();
		  return dateFormat.format(date);
	}
}
