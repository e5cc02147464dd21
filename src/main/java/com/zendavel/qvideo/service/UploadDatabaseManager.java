/*
 * Stores and reads upload task records in the uploadinfotable table of a SQLite database, built on
 * the QvideoDatabaseManager helper. Each write method opens the writable database, runs one
 * delete, insert or update, and closes it again. Updates can also stamp a completion time from
 * getDateTimeNow. queryAll turns every row into a QvideoUploadTask holding a Server and a
 * TransferVideoItem, and takes network and overwrite policies from app preferences when a row has
 * none. getCount and query share one four-way filter choice, driven by which of server id and
 * source file name are null, and query leaves its cursor open for the caller.
 */
package com.zendavel.qvideo.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.database.QvideoDatabaseManager;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The table name is repeated as a literal in every method, so renaming the table means changing
 * each of them.
 */
public class UploadDatabaseManager extends QvideoDatabaseManager{

	/**
	 * Passes name, factory and version straight to the parent helper, for callers that need a
	 * database other than the default one.
	 */
	public UploadDatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Uses the default database name with no cursor factory and schema version 1.
	 */
	public UploadDatabaseManager(Context context) {
		super(context, "qvideo_db", null, 1);
	}
	
	/**
	 * Removes only the rows whose server id, target path and source file name all match; when no
	 * row matches, nothing changes. The database is closed before returning, so the next call
	 * opens it again.
	 */
	public void delete(String serverId, String toPath, String sourceFileName){
	    SQLiteDatabase db = getWritableDatabase();
        
        db.delete("uploadinfotable", 
                  "server_id=? and to_path=? and source_file_name=?", 
                  new String[]{serverId, toPath, sourceFileName});
              
        db.close();	
	}
		
	
	/**
	 * Removes every upload record for one server, whatever its path or file name.
	 */
	public void deleteByServerId(String serverId){
	    SQLiteDatabase db = getWritableDatabase();
        
        db.delete("uploadinfotable", "server_id=?", new String[]{serverId});
              
        db.close();
	}
	
	/**
	 * A null where clause makes SQLite delete every row of the table.
	 */
	public void deleteAll() {
	    SQLiteDatabase db = getWritableDatabase();  
	    db.delete("uploadinfotable", null, null);
	    db.close();
	}
	
	/**
	 * The caller supplies every column value. queryAll later parses task_status with
	 * Integer.parseInt, which throws on a missing or non-numeric value, and the queries sort by
	 * insert_time.
	 */
	public void insert(ContentValues cv) {
	    SQLiteDatabase db = getWritableDatabase();
	    
	    db.insert("uploadinfotable", null, cv);
	    	    
	    db.close();
	}
	
	/**
	 * Updates the single row with this _id. When updateCompleteTime is true, the current local
	 * time is first put into the caller's ContentValues, so that object still holds the
	 * complete_time entry afterwards.
	 */
	public void update(ContentValues cv, String id, boolean updateCompleteTime){
	    if(updateCompleteTime){
    	    cv.put("complete_time", getDateTimeNow());
	    }
	    SQLiteDatabase db = getWritableDatabase();
	    db.update("uploadinfotable", 
                  cv,
                  "_id=?", 
                  new String[]{id});
              
        db.close();
	}
	
    /**
     * Works like the id-based update but matches on server id and source file name, so every row
     * sharing that pair is changed, not just one.
     */
    public void update(ContentValues cv, String serverId, String sourceFileName, boolean updateCompleteTime){
        if(updateCompleteTime){
            cv.put("complete_time", getDateTimeNow());
        }
        
        SQLiteDatabase db = getWritableDatabase();
        db.update("uploadinfotable", 
                  cv, 
                  "server_id=? and source_file_name=?", 
                  new String[]{serverId, sourceFileName});
              
        db.close();
    }
	
	/**
	 * Builds one task per row, newest insert_time first. Returns an empty list when context is
	 * null or the table has no rows, because the preferences used as policy defaults are read
	 * through the context.
	 */
	public ArrayList<QvideoUploadTask> queryAll(Context context){
	    ArrayList<QvideoUploadTask> taskList = new ArrayList<QvideoUploadTask>();
	    
	    if(context != null){
	        Cursor cursor = getReadableDatabase().query("uploadinfotable",
                                                    null,
                                                    null,
                                                    null, 
                                                    null, 
                                                    null, 
                                                    "insert_time DESC");
            // The do-while below runs only after the count check, so it never reads from an empty
            // cursor that moveToFirst could not position.
            if(cursor != null){
                cursor.moveToFirst();
                
                // Preference values act only as fallbacks: they seed the policies for each row,
                // and a non-null stored network_policy or overwrite_policy replaces them.
                boolean isWifi = context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE).
                                       getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                
                // Only an upload_rule value of 1 maps to overwrite policy 1; any other value,
                // including the default 0, leaves it at 0.
                int overwritePolicy = context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE).
                                              getInt("upload_rule", 0);
                
                int count = cursor.getCount();
                if(count > 0){                    
                    do{
                        Integer id     = cursor.getInt(cursor.getColumnIndex("_id"));
                        
                        // Reset on each row so that a stored value from an earlier row never
                        // carries into the next.
                        int networkPolicy = 0, userPolicy = 0;
                        if(isWifi){
                            networkPolicy = 1;
                        }
                        
                        if(overwritePolicy == 1){
                            userPolicy = 1;
                        }
                        
                        // The Server is rebuilt from the connection columns saved with the task,
                        // so each task carries its own login details.
                        Server nas = new Server();
                        nas.setID(cursor.getString(cursor.getColumnIndex("server_id")));
                        nas.setName(cursor.getString(cursor.getColumnIndex("server_name")));
                        nas.setHost(cursor.getString(cursor.getColumnIndex("server_host")));
    
                        String localIP = cursor.getString(cursor.getColumnIndex("server_local_ip"));
                        // The local IP column is stored as one string and is turned into a map by
                        // the Server helper before being attached.
                        HashMap<String, String> nIPlist =  nas.ConverStringToIPList(localIP);
                        nas.setLocalIP(nIPlist);
    
                        nas.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        nas.setDDNS(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        nas.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        nas.setPort(cursor.getString(cursor.getColumnIndex("server_port")));
                        nas.setSSL(cursor.getString(cursor.getColumnIndex("ssl_login")));
                        nas.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
                        nas.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                            
                        String fileName = cursor.getString(cursor.getColumnIndex("source_file_name"));
                        String extention = "";
                        // The extension is the lowercased text after the last dot. For example,
                        // clip.MP4 gives index 4 and mp4, while .mp4 (dot at index 0) or clip.
                        // (dot last) gives an empty extension.
                        int index = fileName.lastIndexOf('.');
                        if(index > 0 && index < fileName.length() - 1){
                          extention =  fileName.substring(index + 1).toLowerCase();
                        }
                        
                        String fromPath   = cursor.getString(cursor.getColumnIndex("from_path"));
                        String toPath   = cursor.getString(cursor.getColumnIndex("to_path"));
                        String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                        String modifyTime = cursor.getString(cursor.getColumnIndex("modify_time"));
                        String completeTime = cursor.getString(cursor.getColumnIndex("complete_time"));
                        String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                    
                        // Integer.valueOf throws NumberFormatException if a stored policy is not a
                        // whole number.
                        String policy = cursor.getString(cursor.getColumnIndex("network_policy"));
                        if(policy != null){
                            networkPolicy = Integer.valueOf(policy);
                        }
                        
                        policy = cursor.getString(cursor.getColumnIndex("overwrite_policy"));
                        if(policy != null){
                            userPolicy = Integer.valueOf(policy);
                        }
                        
                        String imageurl=cursor.getString(cursor.getColumnIndex("image_url"));
                        String imageloader_filename=cursor.getString(cursor.getColumnIndex("imageloader_filename"));
                        String album_id=cursor.getString(cursor.getColumnIndex("album_id"));
                        String album_name=cursor.getString(cursor.getColumnIndex("album_name"));
                        String file_id=cursor.getString(cursor.getColumnIndex("file_id"));
                        String type=cursor.getString(cursor.getColumnIndex("type"));
                        String user_policy=cursor.getString(cursor.getColumnIndex("user_policy"));
        
                        // Rows are always files, so hasSubFolder is fixed to false; the item's
                        // path comes from from_path and its target path from to_path.
                        TransferVideoItem fileItem = new TransferVideoItem();
                        fileItem.setFileName(fileName);
                        fileItem.setExtention(extention);
                        fileItem.setPath(fromPath);
                        fileItem.setTime(modifyTime);
                        fileItem.setHasSubFolder(false);                        
                        
                        // a task stored while running is queued again
                        fileItem.mTransferStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status")));
                        // Every other status is kept as stored.
                        if(fileItem.mTransferStatus == TransferVideoItem.UPLOADING){
                            fileItem.mTransferStatus = TransferVideoItem.WAITING;
                        }
                        
                        fileItem.setInsertTime(insertTime);
                        fileItem.setCompleteTime(completeTime);
                        fileItem.setTargetPath(toPath);
                        
                        fileItem.setImageUrl(imageurl);
                        fileItem.setImageloader_FileID(imageloader_filename);
                        fileItem.setCollectionId(album_id);
                        fileItem.setCollectionName(album_name);
                        fileItem.setFileId(file_id);
                        fileItem.setMediaType(type);   
                        fileItem.setUserPolicy(user_policy);                     
        
                        // The policies go on the task, not on the file item; the item carries
                        // user_policy only as the raw column string.
                        QvideoUploadTask task = new QvideoUploadTask();
                        task.setNetworkPolicy(networkPolicy);
                        task.setOverwritePolicy(userPolicy);
                        task.setServer(nas);
                        task.setFileItem(fileItem);
                        taskList.add(task);
                        
                        // Advancing before the isAfterLast check ends the loop right after the
                        // last row.
                        cursor.moveToNext();                                       
                    }while(!cursor.isAfterLast());
                }
                cursor.close();
            }
        }
        
        return taskList;
	}
	
	/**
	 * Counts the rows matching whichever of serverId and sourceFileName are non-null; with both
	 * null it counts the whole table. Returns -1 only when no cursor comes back, and the sort
	 * order does not affect the count.
	 */
	public int getCount(String serverId, String sourceFileName) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = null;
		if (serverId == null && sourceFileName == null) {
			cursor = db.query("uploadinfotable", 
					          null, 
					          null, 
					          null, 
					          null, 
					          null,
					          "insert_time DESC");
		} else if (serverId != null && sourceFileName == null) {
			cursor = db.query("uploadinfotable", 
							 null, 
							 "server_id=?", 
							 new String[] { serverId }, 
							 null,
							 null, "insert_time ASC");
		} else if (serverId == null && sourceFileName != null) {
			cursor = db.query("uploadinfotable", 
							 null, 
							 "source_file_name=?", 
							 new String[] { sourceFileName }, 
							 null,
							 null, "insert_time ASC");
		} else {
			cursor = db.query("uploadinfotable", 
							 null, 
							 "server_id=? and source_file_name=?",
							 new String[] { serverId, sourceFileName }, 
							 null, 
							 null, "insert_time DESC");
		}

		int count = -1;
		if(cursor != null) {
		  count = cursor.getCount();
		  cursor.close();
		}
		
		// The database is closed after every count, so each call opens it again.
		db.close();
	
		return count;
	}
	
	 /**
	  * Uses the same filter choice as getCount. For example, server id 7 with a null file name
	  * matches server_id=7 oldest first, while giving both values sorts newest first. The returned
	  * cursor stays open on the readable database, and the caller must close it.
	  */
	 public Cursor query(String serverId, String sourceFileName) {
	    SQLiteDatabase db = getReadableDatabase();
	        
	    Cursor cursor = null;
	    if(serverId == null && sourceFileName == null) {
	        cursor = db.query("uploadinfotable",
	                          null, 
	                          null, 
	                          null, 
	                          null, 
	                          null, 
	                          "insert_time DESC");
	    } else if(serverId != null && sourceFileName == null) {
	        cursor = db.query("uploadinfotable", 
	                          null, 
	                          "server_id=?", 
	                          new String[]{serverId}, 
	                          null,
	                          null, "insert_time ASC");
	    } else if(serverId == null && sourceFileName != null) {
	        cursor = db.query("uploadinfotable", 
	                          null, 
	                          "source_file_name=?", 
	                          new String[]{sourceFileName}, 
	                          null,
	                          null, "insert_time ASC");
	    } else {
	        cursor = db.query("uploadinfotable", 
	                          null, 
	                          "server_id=? and source_file_name=?",
	                          new String[] { serverId, sourceFileName }, 
	                          null, 
	                          null, "insert_time DESC");
	    }

	    return cursor;
	 }
	
	/**
	 * Formats the current instant in the default locale and time zone as year-month-day and
	 * 24-hour time. Every field is zero-padded, so string order matches time order within one time
	 * zone.
	 */
	private String getDateTimeNow() {
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		return simpleFormate.format(currentTime);
	}
}
