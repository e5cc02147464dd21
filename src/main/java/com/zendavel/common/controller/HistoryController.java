package com.zendavel.common.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.sqldatabase.HistoryListDatabaseManager;
import com.zendavel.common.structobject.HistoryCache;
import com.zendavel.common.structobject.HistoryEntry;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Use this class to save history data into the database and keep it in an in-memory cache.
 */
public class HistoryController {
    private static final String TAG = "[HistoryController]---";
    private Context context;

    private String databaseName = "";
    private int databaseVersion = 1;
    private int cacheSize = 3;
    private static HistoryController sInstance = null;

    private HistoryCache<String, HistoryEntry> historyCache;

    /**
     * Only the com.zendavel.qvideo package gets a named database. Other packages keep the empty
     * default name. The version is 4 in every case.
     */
    private HistoryController(Context context) {
        this.context = context;
        if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")){
            databaseName = "qvideo_db";
        }
        databaseVersion=4;
    }

    /**
     * Singleton. The context from the first call is kept, and later contexts are ignored until
     * clearCache() resets the instance.
     */
    public synchronized static HistoryController getInstance(Context context){
        if(sInstance == null) {
            DebugLog.log(TAG + "New instance of HistoryController is created");
            sInstance = new HistoryController(context);
        }
        return sInstance;
    }

    /**
     * This method will get history data from database and put it to cache
     * @param server the server whose history is loaded
     * @param historyCacheSize: the size of cache
     */
    public void initialize(Server server, int historyCacheSize) {
        // With a null server the existing cache, possibly null, is left as it was.
        if(server == null) {
            DebugLog.logE("Server can't be null");
        }
        else {
            this.cacheSize = historyCacheSize;
            String uid = server.getUniqueID();
            // Replaces any previous cache. Entries are keyed by file id, so stored entries sharing
            // an id collapse into one.
            historyCache = new HistoryCache<String, HistoryEntry>(this.cacheSize);
            ArrayList<HistoryEntry> historyEntryArray = getHistoryList(uid);
            for(HistoryEntry entry : historyEntryArray) {
                DebugLog.log(TAG + "entry name:" + entry.getFileName());
                DebugLog.log(TAG + "entry id:" + entry.getFileId());
                historyCache.put(entry.getFileId(), entry);
            }
        }
    }

    /**
     * This method will put the new history item into cache and update the database
     * @param rs: new history entry
     */
    public void addHistoryItem(Server server, HistoryEntry rs){
        // update cache
        historyCache.put(rs.getFileId(), rs);
        // update database
        boolean isServerExistDB = checkIsDataAlreadyInDBorNot(server.getUniqueID());
        if (!isServerExistDB) {
            insert(server);
        }else{
            update(server);
        }
    }

    /**
     * This method will clear the cache or do some clean up works
     */
    public void clearCache(){
        // Nulls the cache and the singleton. The next getInstance() builds a fresh controller, and
        // initialize() must run again before addHistoryItem(). A second call in a row would hit
        // the null cache.
        historyCache.clear();
        historyCache = null;
        sInstance = null;
    }

    /**
     * Insert new record to database
     * @param server the server whose history is stored
     * @return true: insert success, false: insert fail
     */
    private boolean insert(Server server) {
        DebugLog.log(TAG + "insert()");
        boolean blAddResult = false;
        try {
            ContentValues args = new ContentValues();
            String dateStr = getDateTimeNow();
            args.put("time_used",dateStr);
            String serverID = server.getUniqueID();
            args.put("server_id", serverID);
            // The whole cache is serialized to JSON and replaces the stored list. It is not
            // appended.
            ArrayList<HistoryEntry> historyList = historyCache.getHistoryList();
            Gson g = new Gson();
            String result = g.toJson(historyList);
            args.put("historyItem", result);
            HistoryListDatabaseManager historyListDBManager = new HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
            historyListDBManager.insert(args);
            historyListDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }

    /**
     * Update existing record in database.
     * @param server the server whose history is stored
     * @return true: update success, false: update fail
     */
    private boolean update(Server server){
        DebugLog.log(TAG + "update()");
        boolean blAddResult = false;
        try {
            ContentValues args = new ContentValues();
            String dateStr =getDateTimeNow();
            args.put("time_used",dateStr);
            String serverID = server.getUniqueID();
            args.put("server_id",serverID);
            ArrayList<HistoryEntry> historyList = historyCache.getHistoryList();
            Gson g = new Gson();
            String result = g.toJson(historyList);
            args.put("historyItem",result);
            HistoryListDatabaseManager autouploadlistDBManager = new HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadlistDBManager.update(args,serverID);
            autouploadlistDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }

    /**
     * Query a list of history record
     * @param serverID
     * @return An ArrayList object which contains the history records.
     */
    public ArrayList<HistoryEntry> getHistoryList(String serverID) {
        final String historyItem = "historyItem";
        ArrayList<HistoryEntry> resultList = new ArrayList<HistoryEntry>();
        Cursor cursor = null;
        if (!(serverID == null || serverID.equals(""))) {
            HistoryListDatabaseManager autouploadlistDBManager = new HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
            cursor = autouploadlistDBManager.query(serverID);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()){
                        String historyResult = "";
                        if(cursor.getColumnIndex(historyItem) !=-1){
                            historyResult = cursor.getString(cursor.getColumnIndex(historyItem));
                        }
                        // TypeToken keeps the generic element type, so Gson builds HistoryEntry
                        // objects rather than maps.
                        Type resultType = new TypeToken<ArrayList<HistoryEntry>>() {}.getType();
                        Gson g = new Gson();
                        resultList = g.fromJson(historyResult, resultType);
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }finally {
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Query database to check is there have the same server id inside the database.
     * @param serverID
     * @return true: server id is exist previously, false: server id is not exist in database.
     */
    private boolean checkIsDataAlreadyInDBorNot(String serverID){
        boolean dataExist = false;
        Cursor cursor = null;
        HistoryListDatabaseManager autouploadlistDBManager = new HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            cursor = autouploadlistDBManager.query(serverID);
            if ( cursor!= null && cursor.getCount() > 0){
                dataExist = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return dataExist;
    }

    /**
     * Delete the history record of a server from database.
     * @param serverID
     * @return true: delete success, false: delete fail
     */
    public boolean delete(String serverID) {
        boolean blAddResult = false;
        try {
            HistoryListDatabaseManager autouploadlistDBManager = new HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
            autouploadlistDBManager.delete(serverID);
            autouploadlistDBManager.close();
            blAddResult = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return blAddResult;
    }

    /**
     * Local-time, zero-padded, 24-hour timestamp, so strings in the same time zone sort in time
     * order.
     */
    private String getDateTimeNow(){
        String timeUsedFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(timeUsedFormat);
        Date curDat = new Date();
        return formatter.format(curDat);
    }
}
