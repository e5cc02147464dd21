/*
 * Reads and writes the list of device albums chosen for automatic upload. The list is kept in one
 * of two local SQLite databases, picked once in the constructor by device type. Each public method
 * is synchronized on the controller, opens a fresh AutoUploadAlbumSelectDatabaseManager with the
 * stored name and version, runs one query, insert, update or delete, and closes the manager before
 * returning. Rows carry display_name, bucket_id and album_id columns plus an _id key, and are
 * turned into or built from DeviceAlbumItem objects. Any exception is logged through DebugLog and
 * not rethrown.
 */
package com.zendavel.common.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.common.sqldatabase.AutoUploadAlbumSelectDatabaseManager;
import com.zendavel.common.structobject.DeviceAlbumItem;
import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;

public class AutoUploadAlbumSelectController {
    public final static String DATABASENAME_SERVER_AUTOUPLOAD_SELECTALBUM = "serverautouploadalbum_db";
    public final static String DATABASENAME_QGENIE_AUTOUPLOAD_SELECTALBUM="genieautouploadalbum_db";
    public final static int DEVICE_NAS = 1;
    public final static int DEVICE_QGENIE = 2;

    public final static int DATABASEVERSION_SERVER_AUTOUPLOAD_SELECTALBUM = 1;
    public final static int DATABASEVERSION_QGEINE_AUTOUPLOAD_SELECTALBUM = 1;

    private int databaseVersion = 1;
    private String databaseName = "";
    private Context context = null;

    /**
     * Picks the database for the controller's whole lifetime. Only DEVICE_NAS (1) is tested for,
     * and it gives serverautouploadalbum_db. DEVICE_QGENIE (2) or any other number gives
     * genieautouploadalbum_db. Both use version 1. The context is kept and passed to every
     * database manager opened later.
     */
    public AutoUploadAlbumSelectController(Context context,int deviceType){
        this.context = context;
        if(deviceType == DEVICE_NAS){
            databaseName = DATABASENAME_SERVER_AUTOUPLOAD_SELECTALBUM;
            databaseVersion = DATABASEVERSION_SERVER_AUTOUPLOAD_SELECTALBUM;
        }else {
            databaseName = DATABASENAME_QGENIE_AUTOUPLOAD_SELECTALBUM;
            databaseVersion = DATABASEVERSION_QGEINE_AUTOUPLOAD_SELECTALBUM;
        }
    }
    /**
     * Returns every stored row as a DeviceAlbumItem, in cursor order. The result is null when the
     * manager's query gives no cursor and an empty list when there are no rows. If reading throws,
     * the exception is only logged, so the result holds the rows read so far.
     */
    public synchronized ArrayList<DeviceAlbumItem> getAlbumItemListFromDB(){
        final String ID = "_id";
        final String DISPLAYNAME = "display_name";
        final String BUCKETID = "bucket_id";
        final String ALBUMID = "album_id";
        ArrayList<DeviceAlbumItem> resultList = null;
        Cursor cursor = null;
        AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = autouploadalbumDBManager.query();
        if (cursor != null) {
            try {
                resultList = new ArrayList<DeviceAlbumItem>();
                if (cursor.moveToFirst()){
                    // These variables live across rows, so when a column is absent an item keeps
                    // the value read for the previous row, or "" for the first row.
                    String id = "";
                    String displayName = "";
                    String bucketid = "";
                    String albumid = "";

                    do{
                        if(cursor.getColumnIndex(ID) !=-1){
                            // _id is read as an integer and converted to text, so a key of 7
                            // becomes "7".
                            id = String.valueOf(cursor.getInt(cursor.getColumnIndex(ID)));
                        }
                        if(cursor.getColumnIndex(DISPLAYNAME) !=-1){
                            displayName = cursor.getString(cursor.getColumnIndex(DISPLAYNAME));
                        }
                        if(cursor.getColumnIndex(BUCKETID) !=-1){
                            bucketid = cursor.getString(cursor.getColumnIndex(BUCKETID));
                        }
                        if(cursor.getColumnIndex(ALBUMID) !=-1){
                            albumid = cursor.getString(cursor.getColumnIndex(ALBUMID));
                        }
                        DeviceAlbumItem albumItem = new DeviceAlbumItem();
                        albumItem.setDbId(id);
                        albumItem.setAlbumName(displayName);
                        albumItem.setBucketId(bucketid);
                        albumItem.setAlbumId(albumid);
                        resultList.add(albumItem);
                        // Moving forward before the isAfterLast test ends the loop right after the
                        // last row. The moveToFirst check above ensures the first pass has a valid
                        // row.
                        cursor.moveToNext();
                    }while(!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        autouploadalbumDBManager.close();
        return resultList;
    }
    /**
     * Looks up one album by bucket id. Returns null for a null or empty id, a missing cursor, an
     * empty result, or a first row whose bucket id does not match. Only the first row is examined.
     */
    public synchronized DeviceAlbumItem getAlbumSelectFromDB(String bucketID){
        final String ID = "_id";
        final String DISPLAYNAME = "display_name";
        final String BUCKETID = "bucket_id";
        final String ALBUMID = "album_id";

        DeviceAlbumItem resultList = null;
        if(bucketID == null || bucketID.equals("")){
            return resultList;
        }
        Cursor cursor = null;
        AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = autouploadalbumDBManager.query(bucketID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()){
                    String id = "";
                    String displayName = "";
                    String bucketid = "";
                    String albumid = "";
                    // bucket_id is read as an integer and turned back into text before the
                    // comparison. A stored 42 therefore matches the argument "42" but not "042".
                    if(cursor.getColumnIndex(BUCKETID) !=-1){
                        bucketid = String.valueOf(cursor.getInt(cursor.getColumnIndex(BUCKETID)));
                    }
                    if(bucketid.equals(bucketID)){
                        if(cursor.getColumnIndex(ID) !=-1){
                            id = cursor.getString(cursor.getColumnIndex(ID));
                        }
                        if(cursor.getColumnIndex(DISPLAYNAME) !=-1){
                            displayName = cursor.getString(cursor.getColumnIndex(DISPLAYNAME));
                        }
                        if(cursor.getColumnIndex(ALBUMID) !=-1){
                            albumid = cursor.getString(cursor.getColumnIndex(ALBUMID));
                        }

                        resultList = new DeviceAlbumItem();
                        resultList.setBucketId(bucketid);
                        resultList.setAlbumName(displayName);
                        resultList.setDbId(id);
                        resultList.setAlbumId(albumid);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        autouploadalbumDBManager.close();
        return resultList;
    }
    /**
     * Removes the rows for the given bucket id. True only means no exception was raised, not that
     * any row matched. Unlike the lookups, a null or empty id is passed on to the manager.
     */
    public synchronized boolean deleteAlbumItemFromDB(String bucketID) {
        boolean blAddResult = false;
        try {
            AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadalbumDBManager.delete(bucketID);
            autouploadalbumDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }
    /**
     * Empties the selected database and returns true when no exception was raised.
     */
    public synchronized boolean deleteAllAlbumItemFromDB(){
        boolean blAddResult = false;
        try {
            AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadalbumDBManager.deleteAll();
            autouploadalbumDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }

    /**
     * The argument tells the manager which row to update. The item supplies the new display_name,
     * bucket_id and album_id, which may differ from the argument. The item's database id is not
     * written, and updateDateTime is handed to the manager unchanged.
     */
    public synchronized boolean updateAlbumItemToDB(String bucketID, DeviceAlbumItem deviceAlbumItem, boolean updateDateTime) {
        boolean blAddResult = false;
        if(bucketID == null || bucketID.equals("") || deviceAlbumItem == null){
            return false;
        }
        try {
            ContentValues args = new ContentValues();
            String displayName = deviceAlbumItem.getAlbumName();
            args.put("display_name", displayName);
            String bucketid = deviceAlbumItem.getBucketId();
            args.put("bucket_id", bucketid);
            String albumid = deviceAlbumItem.getAlbumId();
            args.put("album_id", albumid);

            AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadalbumDBManager.update(args, bucketID, updateDateTime);
            autouploadalbumDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }
    /**
     * Inserts the item's name, bucket id and album id. No _id is supplied, and there is no check
     * for an existing row with the same bucket id. Returns true when no exception was raised.
     */
    public synchronized boolean newAlbumItemToDB(DeviceAlbumItem deviceAlbumItem) {
        boolean blAddResult = false;
        if(deviceAlbumItem == null){
            return false;
        }
        try {
            ContentValues args = new ContentValues();
            String displayName = deviceAlbumItem.getAlbumName();
            args.put("display_name", displayName);
            String bucketid = deviceAlbumItem.getBucketId();
            args.put("bucket_id", bucketid);
            String albumid = deviceAlbumItem.getAlbumId();
            args.put("album_id", albumid);
            AutoUploadAlbumSelectDatabaseManager autouploadalbumDBManager = new AutoUploadAlbumSelectDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadalbumDBManager.insert(args);
            autouploadalbumDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }


}
