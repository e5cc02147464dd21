/*
 * Stores and reads the known-server list kept in the "serverlist" table, with one lookup that can
 * read "MonitorServer" instead, through the SQLite helper of the base class. Delete, insert and
 * update methods open a writable database, change rows, then call close(); on any exception they
 * log it and close through the superclass. The Cursor-returning queries leave the database open,
 * sort newest first by time_used, and pass the open cursor to the caller, who must close it.
 * Inserts and group updates that fail with an SQLException rebuild the table through
 * QCL_ServerListDatabase and retry once. Reads and writes of the cloud access permission are
 * serialized on one static lock.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager {
    /**
     * Static, so every manager instance shares it and permission reads cannot interleave with
     * permission writes made through another instance.
     */
    private static Object mAccessCloudPermissionLocker = new Object();

	public QCL_ServerListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
	
	public QCL_ServerListDatabaseManager(Context context) {
		// Name and version come from the base class's defaults for this context, so instances
		// built here all open the same database file.
		super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
	}

    public void delete(String serverUniqueId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("serverlist", "unique_id=?", new String[] {serverUniqueId});
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            // Closing through the superclass in the error path releases the helper even when
            // getWritableDatabase itself was the step that failed.
            super.close();
        }
    }

    public void deleteAll() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A null where clause matches every row, so this empties the table but keeps its
            // schema.
            db.delete("serverlist", null, null);
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void deleteByQid(String qid) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("serverlist", "cloud_qid=?", new String[] {qid});
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void deleteByGroupUID(String GroupUID) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("serverlist", "group_uid=?", new String[] {GroupUID});
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void insert(ContentValues values) {
        insert(values, null);
    }

    /**
     * The time_used stamp is put into the caller's own ContentValues, so that object still holds
     * it after the call. The default stamp is fixed-width and zero-padded, so sorting it as text
     * gives the same order as sorting by time.
     */
    public void insert(ContentValues values, String dateTimeString) {
        try {
            final SQLiteDatabase db;
            if (dateTimeString != null) {
                values.put("time_used", dateTimeString);
            } else {
                values.put("time_used", getDateTimeNow());
            }
            db = getWritableDatabase();
            try {
                // insertOrThrow is used so that a schema mismatch reaches the catch and triggers a
                // rebuild. The retry uses plain insert, which returns -1 instead of throwing if
                // the rebuilt table still rejects the row.
                db.insertOrThrow("serverlist", null, values);
            } catch (SQLException e) {
                DebugLog.log(e);
                dropAndCreateNewTableWithOldData(db);
                db.insert("serverlist", null, values);
            }
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void update(ContentValues values, String serverUniqueId) {
        update(values, serverUniqueId, true);
    }

    /**
     * Passing false keeps the row's position in the most-recently-used order that every query
     * sorts by.
     */
    public void update(ContentValues values, String serverUniqueId, boolean bUpdateDateTime) {
        try {
            if (bUpdateDateTime) {
                values.put("time_used", getDateTimeNow());
            }
            SQLiteDatabase db = getWritableDatabase();
            // Unlike insert and updateByGroupUID, a failure here is only logged; the table is not
            // rebuilt.
            db.update("serverlist", values, "unique_id=?", new String[] {serverUniqueId});
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void updateByGroupUID(ContentValues values, String groupUID, boolean bUpdateDateTime) {
        try {
            if (bUpdateDateTime) {
                values.put("time_used", getDateTimeNow());
            }
            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.update("serverlist", values, "group_uid=?", new String[] {groupUID});
            } catch (SQLException e) {
                DebugLog.log(e);
                dropAndCreateNewTableWithOldData(db);
                // The retry is not guarded, so a second failure falls through to the outer catch,
                // which logs it and closes the database.
                db.update("serverlist", values, "group_uid=?", new String[] {groupUID});
            }
            close();
        } catch(Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }
	
	public Cursor query() {
        return query(null);
    }

    /**
     * Returns an open cursor and leaves the database open; a null id returns every row.
     */
    public Cursor query(String UniqueId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (UniqueId == null) {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            } else {
                return db.query("serverlist", null, "unique_id=?", new String[] {UniqueId},
                        null, null, "time_used DESC");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
        // Reached only when the query threw, so callers must handle a null result.
        super.close();
        return null;
    }
	
	public Cursor query(String nasUid, String nasUserId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
			// Only the case where both arguments are null returns all rows; if just one is null,
			// the filtered branch runs with that null as a bind argument.
			if (nasUid == null && nasUserId == null) {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
			} else {
                return db.query("serverlist", null, "nas_uid=? and NasUserUid=?",
                        new String[] {nasUid, nasUserId}, null, null, "time_used DESC");
			}
        } catch(Exception e) {
            DebugLog.log(e);
        }
        super.close();
        return null;
    }

    /**
     * Same behavior as query(String).
     */
    public Cursor queryByUniqueId(String UniqueId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (UniqueId == null) {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            } else {
                return db.query("serverlist", null, "unique_id=?", new String[] {UniqueId},
                        null, null, "time_used DESC");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
        super.close();
        return null;
    }

    public Cursor queryByGroupUID(String GroupUId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (GroupUId == null) {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            } else {
                return db.query("serverlist", null, "group_uid=?", new String[] {GroupUId},
                        null, null, "time_used DESC");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
        super.close();
        return null;
    }

    /**
     * isMonitor switches the table only; the cuid filter and the time_used order are the same for
     * both tables.
     */
    public Cursor queryByCuid(String cuid, boolean isMonitor) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName;
            if (isMonitor) {
                tableName = "MonitorServer";
            } else {
                tableName = "serverlist";
            }
            if (cuid == null) {
                return db.query(tableName, null, null, null, null, null, "time_used DESC");

            } else {
                return db.query(tableName, null, "cuid=?", new String[] {cuid},
                        null, null, "time_used DESC");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
        super.close();
        return null;
    }

	/**
	 * A null qid returns an empty list without opening the database. Ids come back in the table's
	 * natural row order, not by recency. If the unique_id column is absent, the list stays empty.
	 */
	public ArrayList<String> queryServerUniqueIdListByQid(String qid) {
    	ArrayList<String> serverUniqueIdList = new ArrayList<String>();
		Cursor cursor = null;
    	SQLiteDatabase db = null;
    	if (qid != null) {
			db = getReadableDatabase();
			try {
				cursor = db.query("serverlist", null, "cloud_qid=?", new String[] {qid}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("unique_id");
					if (index != -1) {
						serverUniqueIdList.add(cursor.getString(index));
						while (cursor.moveToNext()) {
							serverUniqueIdList.add(cursor.getString(index));
						}
					}
				}
			} catch(Exception e) {
				DebugLog.log(e);
			} finally {
				// The cursor is closed before the database, because a cursor cannot read after its
				// database is closed.
				if(cursor != null) cursor.close();
				if (db != null) {
					close();
				}
			}		
    	}
		return serverUniqueIdList;
    }

	/**
	 * Matches only rows flagged with tv_remote_devices=1 whose hostip equals the
	 * QCL_Server.QTS_HOST constant.
	 */
	public Cursor queryTVRemoteServer() {
		try {
			return getReadableDatabase().query("serverlist", null, "tv_remote_devices=1 and hostip=?",
					new String[] {QCL_Server.QTS_HOST}, null, null, "time_used DESC");
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
			return null;
		}
	}
	
	public String getLastLoginServerUniqueId() {
    	String ret = "";
		Cursor cursor = null;
		try {
			// Every placeholder is filled with a fixed literal, so no caller input enters the SQL.
			// "limit 1" after the DESC sort keeps only the most recently used row.
			String sql = String.format("select %s, %s, %s from %s order by %s DESC limit 1",
					"name", "unique_id", "time_used", "serverlist", "time_used");
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// An empty table leaves the result as "". This read does not close the database, while
			// getServerListDataCount does.
			if (cursor != null && cursor.moveToFirst()) {
				ret = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
			}
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor != null) cursor.close();
		}
		return ret;
	}

	public int getServerListDataCount() {
    	int ret = 0;
		Cursor cursor = null;
		try {
			// Counts every row through the unfiltered query, then closes both the cursor and the
			// database.
			cursor = query(null);
			if (cursor != null) {
				ret = cursor.getCount();
			}
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor != null) cursor.close();
			close();
		}
		return ret;
	}

	/**
	 * Uses the same null rules as query(String, String); the database is left open.
	 */
	public int getCount(String nasUid, String nasUserId) {
    	int ret = 0;
		Cursor cursor = null;
		try {
			cursor = query(nasUid, nasUserId);
	        if (cursor != null) {
	        	cursor.moveToFirst();
	        	ret = cursor.getCount();
	        }
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor != null) cursor.close();
		}
        return ret;
	}

	/**
	 * Works on a database handle the caller passes in and never closes it. Appends one map per
	 * row, newest first, holding _id and unique_id as strings when those columns exist. Returns
	 * false only for a null argument or an exception; an empty table returns true and adds
	 * nothing.
	 */
	public boolean queryAllServerUniqueID(SQLiteDatabase db, ArrayList<HashMap<String, Object>> data) {
    	if (db == null || data == null) {
    		return false;
    	}
    	Cursor cursor = null;
		try {
            cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");

            if (cursor != null && cursor.moveToFirst()) {
            	int iID = cursor.getColumnIndex("_id");
            	int iUniqueID = cursor.getColumnIndex("unique_id");
            	
            	do {
                	HashMap<String, Object> map = new HashMap<String, Object>();

                	if (iID != -1) {
                		map.put("_id", cursor.getString(iID));
                	}
                	if (iUniqueID != -1) {
                		map.put("unique_id", cursor.getString(iUniqueID));
                	}
                	data.add(map);
                	// Advancing at the end of the body and testing isAfterLast ends the loop after
                	// the last row. The first row was already checked by moveToFirst above.
                	cursor.moveToNext();
            	} while(!cursor.isAfterLast());
            }
		} catch(Exception e) {
			DebugLog.log(e);
			return false;
		} finally {
			if (cursor != null) cursor.close();
		}
		return true;
	}

	private String getDateTimeNow() {
        // A fresh formatter is built on each call because SimpleDateFormat instances are not safe
        // to share across threads. It formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date timeNow = new Date();
        return sdf.format(timeNow);
	}

    /**
     * The "after" hook runs only when the "before" hook succeeds. Both receive the same list, so
     * rows the first hook gathers from the old table are there for the second. Both are passed 0
     * as the old and new version.
     */
    private void dropAndCreateNewTableWithOldData(SQLiteDatabase db) {
        ArrayList<HashMap<String, Object>> oldTableData;
        QCL_ServerListDatabase port;

        oldTableData = new ArrayList<HashMap<String, Object>>();

        port = new QCL_ServerListDatabase();
        if (port.beforeUpgradeVersion(db, mContext, oldTableData, 0, 0)) {
            port.afterUpgradeVersion(db, mContext, oldTableData, 0, 0);
        }
    }

	/**
	 * Returns "" for a null or empty id, no matching row, an absent column, or any exception, so
	 * callers cannot tell these cases from a stored empty string.
	 */
	public String getColumnValueByUniqueId(String serverUniqueID, String column_name){
		if (serverUniqueID == null || serverUniqueID.isEmpty()){
			return "";
		}

		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query("serverlist", new String[] {column_name}, "unique_id=?", new String[] {serverUniqueID},
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) { 
				int index = cursor.getColumnIndex(column_name);
				if (index != -1) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor!= null) {
				cursor.close();
			}
		}
        return "";
    }

    /**
     * Only a null id is reported by throwing. A missing row, an absent column or a failed query
     * all resolve to true.
     */
    public boolean hasCloudAccessPermission(String serverUniqueId) throws Exception {
        // Permission is assumed when no matching row or column is found
        boolean hasPermission = true;
        if (serverUniqueId == null) {
            throw new Exception(("serverUniqueId should not null"));
        }
        synchronized (mAccessCloudPermissionLocker) {
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query("serverlist", new String[]{"cloud_access_permission"},
                        "unique_id=?", new String[]{serverUniqueId}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("cloud_access_permission");
                    if (index != -1) {
                        // The setters below store the flag as the text "1" or "0", so only an
                        // exact "1" counts as permission.
                        hasPermission = cursor.getString(index).equals("1");
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                hasPermission = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasPermission;
    }

    /**
     * Sets every row to "1" and returns how many rows changed, or 0 on failure; the database stays
     * open.
     */
    public int resetAllCloudAccessPermission() {
        synchronized (mAccessCloudPermissionLocker) {
            int updatedCount = 0;
            ContentValues values = new ContentValues();
            values.put("cloud_access_permission", String.valueOf(1));
            try {
                updatedCount = getWritableDatabase().update("serverlist", values, null, null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return updatedCount;
        }
    }

    public int setCloudAccessPermission(String serverUniqueId, boolean allow) {
        synchronized (mAccessCloudPermissionLocker) {
            int updatedCount = 0;
            ContentValues values = new ContentValues();
            // true is stored as "1" and false as "0". A return of 0 means no row had this id or
            // the update failed.
            values.put("cloud_access_permission", String.valueOf(allow ? 1 : 0));
            try {
                updatedCount = getWritableDatabase().update("serverlist", values, "unique_id=?", new String[]{serverUniqueId});
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return updatedCount;
        }
    }
}
