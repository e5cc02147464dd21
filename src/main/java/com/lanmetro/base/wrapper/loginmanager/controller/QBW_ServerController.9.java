package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.Comparator;

public class QBW_ServerController {

	private Context context;
	private String databaseName = "";
	private int databaseVersion = 1;

	private QCL_Server getServerByGroupUid(String guid) {
		QCL_Server server = null;
		try {

			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(
					context, databaseName, null, databaseVersion);
			Cursor cursor = dbManager.queryByGroupUID(guid);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						server = getServerInfo(cursor);
						if (server.getGroupUID().equals("")) {// force query by unique_id if GroupUID is empty.
							cursor.close();
							// Cleared so the finally block does not close this cursor a second
							// time if the unique-id query throws.
							cursor = null;
							cursor = dbManager.queryByUniqueId(guid);
							// If the unique-id query finds no row, the server read from the
							// group-UID row is kept.
							if (cursor != null && cursor.moveToFirst()) {
								server = getServerInfo(cursor);
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			dbManager.close();

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return server;
	}


	/**
	 * Serialized on this controller; the id is always matched as a group id.
	 */
	synchronized public boolean updateServerCheckFileSystemRemind(String userId, QCL_Server server) {
		return updateServerCheckFileSystemRemindDB(userId, server, true);
	}

	private boolean updateServerCheckFileSystemRemindDB(String id, QCL_Server server,
													 boolean isGroupId) {
		// Returns false without opening the database.
		if (id == null || id.equals("") || server == null) {
			return false;
		}

		try {

			ContentValues values = new ContentValues();
			boolean cfs = server.isCheckFileSystemRemind();
			DebugLog.log("Controller IS_CFS_NOT_SHOW_AGAIN = " + cfs);
			values.put("is_check_file_system_not_show_again", cfs);
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(
					context, databaseName, null, databaseVersion);
			dbManager.update(values, id, isGroupId);
			dbManager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return false;
	}

	class DateModifiedComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			QCL_Server server1 = (QCL_Server) object1;
			QCL_Server server2 = (QCL_Server) object2;

			String date1 = server1.getModifiedTime();
			String date2 = server2.getModifiedTime();

			// Arguments are swapped, so the order is descending: the latest modified time comes
			// first, compared as lower-cased text.
			return date2.toLowerCase().compareTo(date1.toLowerCase());
		}

	}

}
