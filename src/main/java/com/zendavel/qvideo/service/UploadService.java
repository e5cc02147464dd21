/*
 * Keeps a queue of video uploads, mirrors it in a local upload database, and runs the uploads on a
 * one-thread pool. Items enter through addUploadItem, which builds a QvideoUploadTask for each. A
 * manager thread, woken through notifyTaskManagerThread, calls manageUploadQueue. That method
 * submits the earliest waiting item when no task is active, or else schedules an auto-retry of
 * failed items after a growing delay. As the Observer of each task, update turns the task's result
 * into the item's status, clears it from the active maps, writes its row and wakes the manager
 * again. Bulk start, stop, pause and remove requests run as messages on a status handler thread,
 * while a second handler thread runs INIT, which reloads the queue from the database, and DEINIT,
 * which tears it down.
 */
package com.zendavel.qvideo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.component.SummaryInfo;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implements Observer because addUploadItem registers the service on every task it creates, which
 * is how a task's result reaches update.
 */
public class UploadService extends Service implements Observer{
	/**
	 * Handed out by onBind; a bound client calls getService on it to reach this service instance.
	 */
	private final IBinder mBinder = new UploadServiceBinder();
	/**
	 * Monitor the manager thread waits on; notifyTaskManagerThread and the manager loop both
	 * synchronize on it, and mManageThreadNotified is read and written only while holding it.
	 */
	static private volatile Object mManageThreadLock = new Object();
	/**
	 * Every queued item in insertion order, finished ones included until they are removed. Being a
	 * copy-on-write list, the many loops over it walk a snapshot and do not fail when another
	 * thread adds or removes an item meanwhile. Entries are read back by casting to
	 * TransferVideoItem.
	 */
	private static CopyOnWriteArrayList mUploadList = new CopyOnWriteArrayList(new ArrayList<TransferVideoItem>());
	/**
	 * One task per queued item, created in addUploadItem. Lookups use the item object as key, so
	 * they rely on TransferVideoItem's equals and hashCode; adding the same item twice replaces
	 * the earlier task while the list keeps both entries.
	 */
	private static ConcurrentHashMap<TransferVideoItem, QvideoUploadTask> mFileItemToTaskMap = new ConcurrentHashMap<TransferVideoItem, QvideoUploadTask>();
	/**
	 * Items whose task has been submitted and not yet removed by update, stop, pause, remove or
	 * cancel. manageUploadQueue starts a new upload only while this map is empty.
	 */
	private static ConcurrentHashMap<TransferVideoItem, QvideoUploadTask> mActiveTaskMap = new ConcurrentHashMap<TransferVideoItem, QvideoUploadTask>();
	/**
	 * Future of each submitted task, kept so stop, pause and remove can call cancel(true) on it
	 * and interrupt the pool thread running it.
	 */
	private static ConcurrentHashMap<QvideoUploadTask, Future<QvideoTaskResult>> mActiveFutureTaskMap = new ConcurrentHashMap<QvideoUploadTask, Future<QvideoTaskResult>>();
	
	private static Thread mProcessUploadListThread = null;
	private static ThreadPoolExecutor mThreadPool;
	/**
	 * INIT builds the pool with this many threads, so submitted tasks, including those sent
	 * straight from startItem, run one after another.
	 */
	public static final int DEFAULT_THREAD_POOL_SIZE = 1;
	public static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;
	
	/**
	 * Counters recomputed from item statuses by notificationInfo and read by isWorking and
	 * getUploadStatusInfo; they are only as fresh as the last recount.
	 */
	private static int mTotal = 0;
	private static int mCompleted = 0;
	private static int mFailed = 0;
	private static int mIncomplete = 0;
	private static int mWaiting = 0;
	private static float mTransferRate = 0;
	
	/**
	 * Uptime in milliseconds when the auto-retry clock was last reset; manageUploadQueue resets it
	 * when it starts a task or resets failed items, and compares the elapsed seconds with the
	 * current retry threshold.
	 */
	private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();
	
	/**
	 * Local binder returned by onBind so a client can call the service's methods directly.
	 */
	public class UploadServiceBinder extends Binder { 
		public UploadService getService() {
			return UploadService.this;
		}
	}
	
	/**
	 * Index into QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS. Each
	 * auto-retry in manageUploadQueue moves it up by one until the last entry, and each
	 * addUploadItem sets it back to zero, so adding work restarts the retry schedule from its
	 * first interval.
	 */
	private static int mRetryThresholdIndex = 0;
	/**
	 * Message codes for mHandler: INIT builds the pool and manager thread and reloads the queue,
	 * DEINIT cancels and clears everything.
	 */
	public static final int INIT = 0;
	public static final int DEINIT = 1;
	/**
	 * The manager loop calls manageUploadQueue only while this is true. INIT clears it before
	 * reloading and sets it once the reload succeeds, so no upload starts on a half-loaded queue;
	 * DEINIT clears it.
	 */
	private static boolean mIsInitialized = false;
	private static HandlerThread mHandlerThread = null;
	private static Handler mHandler = null;
	
	private static boolean mShowNotification = false;
	public void setShowNotification(boolean show) {
		UploadService.mShowNotification = show;
	}
	public int NF_ID = 2;
	private PendingIntent mContent = null;
	
	/**
	 * While true the manager loop skips manageUploadQueue, so no new upload starts.
	 * stopCurrentRunningTaskAndThread sets it; INIT, DEINIT and
	 * startAllIncompletedNotStopTasksAndThread clear it.
	 */
	private static boolean mIsAppPauseThread=false;
	/**
	 * Set by notifyTaskManagerThread and cleared by the manager when it wakes, under
	 * mManageThreadLock, so a wake-up sent while the manager is not waiting is not lost.
	 */
	private static boolean mManageThreadNotified = false;
    
    
	/**
	 * notifyAll must be called while holding the lock the manager waits on. If the manager is
	 * inside manageUploadQueue instead of waiting, the wake-up is remembered in
	 * mManageThreadNotified, so the manager makes another pass instead of waiting.
	 */
	public void notifyTaskManagerThread() {
		synchronized (mManageThreadLock) {
			mManageThreadNotified = true;
			mManageThreadLock.notifyAll();
		}
	}
	
	/**
	 * True while any item was neither done nor skipped at the last recount, since mIncomplete is
	 * total minus completed; failed, stopped and paused items keep this true until they are
	 * removed.
	 */
	public synchronized boolean isWorking() {
        return mIncomplete > 0;
	}
	/**
	 * Orders items by insert time text, lowercased, with a null time treated as empty and so
	 * placed first. Times come from getDateTimeNow's fixed-width, zero-padded pattern, so text
	 * order matches time order. If either item is null both keys stay empty and the pair compares
	 * equal.
	 */
	private class InsertTimeComparator implements Comparator<Object> {
        public int compare(Object left, Object right) {
            TransferVideoItem leftChild = (TransferVideoItem) left;
            TransferVideoItem rightChild = (TransferVideoItem) right;
            String leftName = "";
            String rightName = "";
            if(leftChild != null && rightChild != null){
	            leftName = leftChild.getInsertTime();
	            leftName = leftName != null? leftName:"";
	            rightName = rightChild.getInsertTime();
	            rightName = rightName != null? rightName:"";
            }
            return leftName.toLowerCase().compareTo(rightName.toLowerCase());
        }
    }
	/**
	 * Same ordering on completion time, used for the finished section of getUploadList; items
	 * without a completion time sort first.
	 */
	private class CompleteTimeComparator implements Comparator<Object> {
        public int compare(Object left, Object right) {
            TransferVideoItem leftChild = (TransferVideoItem) left;
            TransferVideoItem rightChild = (TransferVideoItem) right;
            String leftName = "";
            String rightName = "";
            if(leftChild != null && rightChild != null){
	            leftName = leftChild.getCompleteTime();
	            leftName = leftName != null? leftName:"";
	            rightName = rightChild.getCompleteTime();
	            rightName = rightName != null? rightName:"";
            }
            return leftName.toLowerCase().compareTo(rightName.toLowerCase());
        }
    }
	/**
	 * Builds a new display list on each call: unfinished items by insert time, then done or
	 * skipped items by completion time, each non-empty section preceded by a blank header item
	 * carrying a list type. Items with no entry in mFileItemToTaskMap are left out, and an empty
	 * queue gives an empty list. It also rewrites the transferred length of finished tasks as a
	 * side effect.
	 */
	public ArrayList<TransferVideoItem> getUploadList() {
		ArrayList<TransferVideoItem> list_all = new ArrayList<TransferVideoItem>();
		if(mUploadList != null && mUploadList.size() > 0){
			ArrayList<TransferVideoItem> uncomplete_list = new ArrayList<TransferVideoItem>();
			ArrayList<TransferVideoItem> complete_list = new ArrayList<TransferVideoItem>();
			for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
				TransferVideoItem each_item = (TransferVideoItem)iterator.next();
				QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
				if(each_task != null){
					// 2: done successfully, 6: skipped
					if(each_item.mTransferStatus==TransferVideoItem.DONE_SUCCESS){
						// A done item reports its full length as transferred, so it shows complete
						// progress whatever the task last recorded.
						each_task.setTransferedFileLengthInBytes(each_task.getTotalFileLengthBytes());
						complete_list.add(each_item);
					}
					else if(each_item.mTransferStatus==TransferVideoItem.SKIPPED){
						// A skipped item reports nothing transferred.
						each_task.setTransferedFileLengthInBytes(0);
						complete_list.add(each_item);
					}
					else{
						uncomplete_list.add(each_item);
					}
				}
			}
			// Collections.sort is stable, so items with the same insert time keep their queue
			// order.
			Collections.sort(uncomplete_list, new InsertTimeComparator());
			Collections.sort(complete_list, new CompleteTimeComparator());
			if(uncomplete_list.size()>0){
				// header item for the incomplete section
				TransferVideoItem item=new TransferVideoItem();
				item.setListType(1);
				list_all.add(item);
			}
			list_all.addAll(uncomplete_list);
			
			if(complete_list.size()>0){
				// header item for the complete section
				TransferVideoItem item=new TransferVideoItem();
				item.setListType(2);
				list_all.add(item);
			}
			list_all.addAll(complete_list);
		}
		return list_all;
	}
	
	/**
	 * Compares servers by unique ID rather than by object, because each task holds its own
	 * QCL_Server built in addUploadItem. Returns false for a null server or an empty queue, and
	 * true as soon as one queued task matches, whatever its status.
	 */
	public synchronized boolean hasTasks(final QCL_Server targetTaskServer){
		boolean bHasTasks = false;
		if(targetTaskServer != null && mUploadList.size() > 0){
			for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
				TransferVideoItem each_item = (TransferVideoItem) iterator.next();
				QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
				if(each_task != null){
					QCL_Server eachServer = each_task.getServer();
					if(eachServer != null && eachServer.getUniqueID().equals(targetTaskServer.getUniqueID())){
						bHasTasks = true;
						break;
					}
				}
			}
		}
		return bHasTasks;
	}
	
	/**
	 * Sets the SSL certificate pass on every queued task whose server has the target task's unique
	 * ID, the target included and whatever each task's status, so later uploads to that server
	 * carry the pass too.
	 */
	public synchronized void applyTaskCertificatePass(final QvideoUploadTask targetTask){
		QCL_Server targtTaskServer = targetTask.getServer();
		DebugLog.log("[QNAP]---targtTaskServer.getUniqueID(): " + targtTaskServer.getUniqueID());
		if(targtTaskServer != null && mUploadList.size() > 0){
			for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
				TransferVideoItem each_item = (TransferVideoItem) iterator.next();
				QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
				if(each_task != null){
					QCL_Server eachServer = each_task.getServer();
					DebugLog.log("[QNAP]---eachServer.getUniqueID(): " + eachServer.getUniqueID());
					if(eachServer != null && eachServer.getUniqueID().equals(targtTaskServer.getUniqueID())){
						each_task.setSSLCertificatePass(true);
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the manager thread after each wake. With an empty queue or an active task it does
	 * nothing; otherwise it either starts the earliest waiting item or, when none is waiting, runs
	 * the auto-retry schedule and posts a delayed wake so the queue is checked again later.
	 * Holding the service monitor keeps it from overlapping the other synchronized queue methods.
	 */
	public synchronized void manageUploadQueue() {
		if(mUploadList.size() > 0){
			DebugLog.log("[QNAP]---mActiveTaskMap.size(): " + mActiveTaskMap.size());
			if(mActiveTaskMap.size() < 1){
				final TransferVideoItem firstWaitingItem = getFirstWaitingItem();
				// drop any pending delayed wake-up
				if(mHandler != null){
					mHandler.removeCallbacks(NotifyManageThreadRunnable);
				}
				// Removing the pending wake first means at most one delayed wake is queued, since
				// this branch posts a fresh one.
				if(firstWaitingItem == null){
					// Elapsed time since the retry clock was last reset, in seconds: an uptime gap
					// of 90 500 ms gives 90.5.
					float timeElapseSeconds = (SystemClock.uptimeMillis() - mAutoRetryStartPeriod)/1000.0f;
					// Retries only when the network is available and the elapsed time exceeds the
					// current threshold. Failed items go back to WAITING in memory and the retry
					// clock restarts, so the next threshold is measured from now.
					if(	QCL_NetworkCheck.networkIsAvailable(this) && timeElapseSeconds > QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]){
						resetAllFailedTaskToWaiting();
						mAutoRetryStartPeriod = SystemClock.uptimeMillis();
						// The index stops at the last entry: with three thresholds it goes 0, 1, 2
						// and then stays at 2, so later retries all use the last interval.
						if(mRetryThresholdIndex < QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length-1){
							mRetryThresholdIndex++;
						}
					}
					//wake after THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL
					if(mHandler != null){
						// Schedules the next check after the current threshold, in milliseconds;
						// after an auto-retry this is already the next entry. Nothing wakes the
						// manager here, so items just reset to WAITING start on this delayed wake
						// or on the next notifyTaskManagerThread call.
						mHandler.postDelayed(NotifyManageThreadRunnable, QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]*1000);
					}
				}
				else{ //find one to start
					// Starting an upload restarts the retry clock, so auto-retry measures time
					// since the last start.
					mAutoRetryStartPeriod = SystemClock.uptimeMillis();
					final QvideoUploadTask newTask = mFileItemToTaskMap.get(firstWaitingItem);
					if(newTask != null){
						// The pool returns a Future for the task's QvideoTaskResult. Recording
						// both maps before returning is what makes the next call see an active
						// task and start nothing else, and lets stop, pause and remove find the
						// future to cancel.
						Future<QvideoTaskResult> taskFuture = mThreadPool.submit(newTask);
						mActiveFutureTaskMap.put(newTask, taskFuture);
						mActiveTaskMap.put(firstWaitingItem, newTask);
					}
				}
			}
		}
	}
	/**
	 * Returns the waiting item with the earliest insert time among those that have a task, or null
	 * when none is waiting or the queue is empty.
	 */
	private TransferVideoItem getFirstWaitingItem(){
		TransferVideoItem item = null;
		if(mUploadList != null && mUploadList.size() > 0){
			ArrayList<TransferVideoItem> itemList = new ArrayList<TransferVideoItem>();
			for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
				final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
				QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
				if(each_task != null){
					// 0: waiting
					if(each_item.mTransferStatus == TransferVideoItem.WAITING){
						itemList.add(each_item);
					}
				}
			}
			Collections.sort(itemList, new InsertTimeComparator());
			if(itemList.size()>0){
				item = itemList.get(0);
			}
		}
		return item;
	}
	
	/**
	 * Sets items in the three failed states back to WAITING, in memory only; their database rows
	 * keep the failed status until something writes them again. Items paused for wifi only or
	 * stopped are left as they are.
	 */
	private void resetAllFailedTaskToWaiting() {
		for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
			final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
			// 3: failed, 9: authentication failed, 10: SSL certificate failed
			if(each_item.mTransferStatus == TransferVideoItem.DONE_FAILED || each_item.mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || each_item.mTransferStatus == 10){
				each_item.mTransferStatus = TransferVideoItem.WAITING;
			}
		}
	}
	/**
	 * Entry point for a new upload. wifi_only true gives network policy 1 and false gives 0;
	 * upload_rule 1 gives the skip-existing rule and any other value gives overwrite. It stamps
	 * the insert time, queues the item through the overload below and, when writeToDB is true,
	 * stores its row.
	 */
	public synchronized void addUploadItem(final QCL_Server server, final TransferVideoItem fileItem, final String targetPath, final boolean writeToDB) {
		DebugLog.log("[QNAP]---server.getUniqueID(): " + server.getUniqueID());
		
		// The preference file and keys are the same ones read by queryAllUploadTask and the bulk
		// actions, so a change here must be made in all of them.
		final SharedPreferences preferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
        boolean wifiOnly = preferences.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
        int networkPolicy;
        if (wifiOnly) {
        	networkPolicy = 1;
        } else {
            networkPolicy = 0;
        }
        int uploadRule = preferences.getInt("upload_rule", 0);
        int overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        if (uploadRule == 1) {
            overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
        }
        // The insert time sets the item's place in the waiting order. It has one-second
        // resolution, so items added within the same second tie and keep their list order.
        fileItem.setInsertTime(getDateTimeNow());
        addUploadItem(server, fileItem, targetPath, networkPolicy, overwritePolicy);
        if (writeToDB) {
        	writeFileInfoIntoDB(server, fileItem, false, networkPolicy, overwritePolicy);
        }
        
    }
	/**
	 * Shared by new uploads and by INIT when it reloads stored rows; it never writes the database
	 * itself. With a null server or item nothing is queued, but counters are still recomputed and
	 * the manager is woken. No duplicate check is made.
	 */
	public synchronized void addUploadItem(final QCL_Server server, final TransferVideoItem fileItem, final String targetPath, final int networkPolicy, final int overwritePolicy) {
		if(server != null && fileItem != null){
			DebugLog.log("[QNAP]---++++++++");
			DebugLog.log("[QNAP]---server.getUniqueID(): " + server.getUniqueID());
				
			// Each call builds a fresh task, so a reloaded row gets a new task rather than the
			// data-only one queryAllUploadTask returned.
			QvideoUploadTask newTask = new QvideoUploadTask();
	    	newTask.setFileItem(fileItem);
	    	newTask.setServer(new QCL_Server(server));
	        newTask.setLocalFileName(fileItem.getPath());
	        newTask.setContext(this);
	        newTask.setNetworkPolicy(networkPolicy);
	        newTask.setOverwritePolicy(overwritePolicy);
	        // Registering the service as observer is what routes this task's result into update.
	        newTask.addObserver(this);
	        newTask.setCollectionId(fileItem.getCollectionId());
	        newTask.setTargetPath(fileItem.getTargetPath());
	        newTask.setUploadPolicy(fileItem.getUploadPolicy());
	        // The map entry is written before the list entry, so a loop that reaches the item in
	        // the list can already look up its task.
	        mFileItemToTaskMap.put(fileItem, newTask);
			mUploadList.add(fileItem);
			mRetryThresholdIndex = 0;
			
			DebugLog.log("[QNAP]-----------mUploadList size:" + mUploadList.size());
		}
		
		// Recount, then wake, so the manager can start this item at once when nothing is running.
		notificationInfo(false);
        notifyTaskManagerThread();
	}
	
	/**
	 * Takes the item out of the list, its task out of mFileItemToTaskMap and its row out of the
	 * database, and cancels it if it is running. An item not in the list changes nothing but the
	 * counters. The manager is not woken here.
	 */
	public synchronized void removeItem(TransferVideoItem fileItem) {
		int index = mUploadList.indexOf(fileItem);
		DebugLog.log("[QNAP]---position: " + index);
		if(index>=0 && index < mUploadList.size()){
			// Removing from the list first means that if the cancelled task later reports through
			// update, it no longer finds the item, so update only recounts and wakes the manager.
			mUploadList.remove(index);
			
			if (fileItem != null) {
				DebugLog.log("[QNAP]---mFileItemToTaskMap.remove(fileItem): " + fileItem.getFilename());
				QvideoUploadTask removeTask = mFileItemToTaskMap.remove(fileItem);
                if (removeTask != null) {
                	DebugLog.log("[QNAP]---deleteFileInfoFromDB - removeTask.getServer().getUniqueID(): " + removeTask.getServer().getUniqueID());
                	// The row is deleted by the task's server ID plus the item's target path and
                	// file name.
                	deleteFileInfoFromDB(removeTask.getServer(), fileItem, false);
                }
				
				
				DebugLog.log("[QNAP]---fileItem: " + fileItem.getFilename());
    			// Clearing the active entry lets manageUploadQueue start the next waiting item on
    			// its next pass.
    			QvideoUploadTask runningTask = mActiveTaskMap.remove(fileItem);
    			if (runningTask != null) {
    				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
    				if(taskFuture != null){
    					// cancel() marks the task itself, and cancel(true) on the future
    					// interrupts the pool thread if it is running the task.
    					runningTask.cancel();
    					taskFuture.cancel(true);
    				}
    			}
    			else{
    				DebugLog.log("[QNAP]---Current removed task is not running!");
    			}
			}
			else{
				DebugLog.log("[QNAP]---fileItem pointer = null");
			}
		}
		notificationInfo(false);
	}
	
	/**
	 * Collects the matching items first and then removes them one by one through removeItem, so
	 * each removal also cancels a running task and deletes that item's row. Servers are matched by
	 * unique ID.
	 */
	private synchronized void removeAllServerItems(QCL_Server server) {
		ArrayList<TransferVideoItem> targetList = new ArrayList<TransferVideoItem>();
		for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
			final TransferVideoItem eachItem = (TransferVideoItem) iterator.next();
			QvideoUploadTask eachTask = mFileItemToTaskMap.get(eachItem);
			if(eachTask != null){
				if(eachTask.getServer().getUniqueID().equals(server.getUniqueID())){
					targetList.add(eachItem);
				}
			}
		}
		for (Iterator iterator=targetList.iterator(); iterator.hasNext(); ) {
			final TransferVideoItem eachItem = (TransferVideoItem) iterator.next();
			this.removeItem(eachItem);
		}
		notificationInfo(false);
	}
	
	/**
	 * The two handler threads are static and are created only once; their handlers are rebuilt
	 * for each service instance. Every
	 * onCreate still posts INIT, which rebuilds the pool and the manager thread and reloads the
	 * queue from the database.
	 */
	public void onCreate() {
		DebugLog.log("[QNAP]---onCreate() called");
		super.onCreate();
		// Kept for getUploadStatusInfo, which builds its SummaryInfo with it.
		mAppContext = getApplicationContext();
		try {
			// mHandler is null on first creation and after onDestroy, so each new service instance
			// gets a handler whose anonymous class refers to that instance, while the thread under
			// it is reused.
			if(mHandler == null){
				if(mHandlerThread == null){
					mHandlerThread = new HandlerThread("UploadServiceHandlerThread");
					mHandlerThread.start();
				}
		        mHandler = new Handler( mHandlerThread.getLooper() ) {
		        	public void handleMessage(Message msg) {
		        		DebugLog.log("[QNAP]---msg.what: " + msg.what);
		                switch (msg.what) {
			            	case INIT:
			            	{
			        	    	try{
					            	// Cleared first so the manager thread started below skips
					            	// manageUploadQueue until the reload is done.
					            	mIsInitialized = false;
					            	mThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
									// The manager thread starts before the rows are loaded; it
									// skips manageUploadQueue while mIsInitialized is false and
									// then waits for a wake.
									mProcessUploadListThread = new Thread(ManageThreadPoolRunnable);
									mProcessUploadListThread.start();
									
					            	ArrayList<QvideoUploadTask> taskList = new ArrayList<QvideoUploadTask>();
					            
					            	// The database name and version match those used by the write
					            	// and delete helpers below; they must change together.
					            	QCL_UploadDatabaseManager fileUploadManager = new QCL_UploadDatabaseManager(UploadService.this, "qvideo_db", null, 4);
					            	Cursor cursor = fileUploadManager.queryAll();
					            	if (cursor != null) {
					            		// queryAllUploadTask closes the cursor itself.
					            		taskList = queryAllUploadTask(UploadService.this, cursor);
					            	}
									DebugLog.log("[QNAP]---UploadService onCreate() taskList size:"+taskList.size());
									fileUploadManager.close();
									// Every stored task is re-queued through the overload that
									// does not write the database, so reloading does not rewrite
									// rows. Each add wakes the manager, but nothing starts until
									// mIsInitialized is set below.
									for(int i=0; i < taskList.size(); ++i){
										QvideoUploadTask task = taskList.get(i);
										if(task != null){
											addUploadItem(task.getServer(), task.getFileItem(), task.getFileItem().getTargetPath(), task.getNetworkPolicy(), task.getOverwritePolicy());
										}
									}
									// The flags are set before the final wake, so the manager's
									// next pass sees an initialized, unpaused queue.
									mShowNotification = true;
									mIsInitialized = true;
									mIsAppPauseThread = false;
									notifyTaskManagerThread();
			        	    	} catch (Exception ex) {
			        	    		DebugLog.log(ex);
			        	    	}//end try 
				            }
				            break;
			            	case DEINIT:
			            	{
			            		mShowNotification = false;
			            		mIsInitialized = false;
			            		mIsAppPauseThread=false;
			            		
			            		// Active uploads are cancelled before the manager thread is
			            		// interrupted and the pool shut down; shutdownNow also interrupts
			            		// any worker still running.
			            		removeAllItems();
			            		
			            		// The interrupt makes the manager's wait throw, which ends its
			            		// loop; the next INIT starts a new thread.
			            		mProcessUploadListThread.interrupt();
			            		mProcessUploadListThread = null;
			            		mThreadPool.shutdownNow();
		                		mThreadPool = null;
		                		
		                		
		                		// Unlike removeAllItems, DEINIT also clears mFileItemToTaskMap, so
		                		// no task objects stay behind.
		                		mUploadList.clear();
		                		mFileItemToTaskMap.clear();
		                		mActiveFutureTaskMap.clear();
		                		mActiveTaskMap.clear();
			            	}
			            	break;
			            	default:
	            		}
		        	}
		        };
			}// mHandlerThread
			// INIT is posted on every creation, after the handler exists.
			if( mHandler != null && mHandlerThread != null ) {
				DebugLog.log("[QNAP]---UploadService onCreate() mHandler.sendEmptyMessage(INIT);");
				// send msg for initializing the service
				mHandler.sendEmptyMessage( INIT );
			}
			// Same lazy pattern for the status thread, which runs the bulk actions one message at
			// a time so the public request methods return without waiting for them.
			if(mStatusHandler == null){
				if(mStatusHandlerThread == null){
					mStatusHandlerThread = new HandlerThread("UploadServiceStatusHandlerThread");
					mStatusHandlerThread.start();
				}
				mStatusHandler = new Handler(mStatusHandlerThread.getLooper()){
					public void handleMessage(Message statusMessage) {
						DebugLog.log("[QNAP]---Status Handler: " + statusMessage.what);
						switch(statusMessage.what) {
							case STATUS_START_ALL_INCOMPLETED_TASKS:
								actionStartAllIncompletedTasks();
								break;
							case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
								actionStartAllOverwriteSkippedTasks();
								break;
							case STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
								changeAllIncompletedTaskPolicy();
								break;
							case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
								actionStartAllIncompletedWifiPausedTasks();
								break;
							case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
								actionStartAllIncompletedTasksForce3G();
								break;
							case STATUS_STOP_ALL_TASKS:
								actionStopAllTasks();
								break;
							case STATUS_PAUSE_ALL_TASKS:
								actionPauseAllTasks();
								break;
							case STATUS_CANCEL_ALL_RUNNING_TASKS:
								actionCancelAllRunningTasks();
								break;
							case STATUS_REMOVE_ALL_COMPLETED_TASKS:
								actionRemoveAllCompletedTasks();
								break;
							case STATUS_REMOVE_ALL_TASKS:
								actionRemoveAllTasks();
								break;
							case STATUS_REMOVE_ALL_SERVER_TASKS:
								// The server arrives in msg.obj from removeAllServerTasks; a null
								// server is ignored.
								QCL_Server targetServer = (QCL_Server)statusMessage.obj;
								if(targetServer != null){
									actionRemoveAllServerTasks(targetServer);
								}
								break;
						}
					}
				};
			}// mStatusHandlerThread
		} catch(Exception e) {
			DebugLog.log(e);
		}
	}
	
	/**
	 * The pending delayed wake is removed and DEINIT is queued before mHandler is nulled; the
	 * handler thread still runs DEINIT after this returns.
	 */
	public void onDestroy() {
		DebugLog.log("[QNAP]---onDestroy() called");
		if(mHandler != null){
			mHandler.removeCallbacks(NotifyManageThreadRunnable);
		}

		if(mHandler != null && mHandlerThread != null){
			mHandler.sendEmptyMessage( DEINIT );
			// Nulling the handler makes the next onCreate build a fresh one for its own instance.
			mHandler = null;
		}
		// With mStatusHandler null, the public bulk methods run their actions directly on the
		// calling thread.
		mStatusHandler = null;
		
		
		super.onDestroy();
	}
	
	public void onRebind(Intent intent) {
		DebugLog.log("[QNAP]---onRebind() called");
        super.onRebind(intent);
    }
	
	
	 public IBinder onBind(Intent arg0) {
		 return mBinder;
	 }
	 
	 @Deprecated public void onStart(Intent intent, int startId) {
		 DebugLog.log("[QNAP]---onStart() called");
		 super.onStart(intent, startId);
	 }
	 
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 DebugLog.log("[QNAP]---onStartCommand() called");
		 return super.onStartCommand(intent, flags, startId);
	 }
	 public boolean onUnbind(Intent intent) {
		 DebugLog.log("[QNAP]---onUnbind() called");
		 return super.onUnbind(intent);
	 }
	/**
	 * Cancels every active task, clears the active maps and the list, then recounts.
	 * mFileItemToTaskMap and the database are left alone; actionRemoveAllTasks deletes the rows
	 * separately. Synchronizing on mActiveTaskMap only excludes other code that takes the same
	 * monitor, since a ConcurrentHashMap does not lock on itself.
	 */
	private synchronized void removeAllItems() {
		synchronized (mActiveTaskMap) {
			Set<Entry<TransferVideoItem,QvideoUploadTask>> set = mActiveTaskMap.entrySet();
	        Iterator<Entry<TransferVideoItem,QvideoUploadTask>> it = set.iterator();
	        while(it.hasNext()){
	            Entry<TransferVideoItem,QvideoUploadTask> entry = it.next();
	            QvideoUploadTask runningTask = entry.getValue();
	            Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
	            if(taskFuture != null){
            		runningTask.cancel();
            		taskFuture.cancel(true);
            	}
	        }
		}
		mActiveTaskMap.clear();
		mActiveFutureTaskMap.clear();
		mUploadList.clear();
		notificationInfo(false);
	}
	
	/**
	 * Not synchronized; returns null for an item that has no task.
	 */
	public QvideoUploadTask getTask(final TransferVideoItem fileItem) {
		QvideoUploadTask task = null;
		if(mFileItemToTaskMap != null){
			task = mFileItemToTaskMap.get(fileItem);
		}
		return task;
	}
	
	/**
	 * Calls retry on the item's task and submits it straight to the pool, bypassing
	 * manageUploadQueue's one-active check; with a single pool thread it waits behind any upload
	 * already running. An item not in the list is not submitted, but counters are still recomputed
	 * and the manager woken.
	 */
	public synchronized void startItem(final TransferVideoItem fileItem) {
		int index = mUploadList.indexOf(fileItem);
		if(index>=0 && index < mUploadList.size()){
			if(fileItem!=null){
				QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
				if(currentTask!=null){
					currentTask.retry();
					Future<QvideoTaskResult> taskFuture = mThreadPool.submit(currentTask);
					mActiveFutureTaskMap.put(currentTask, taskFuture);
					mActiveTaskMap.put(fileItem, currentTask);
				}
			}
		}
		notificationInfo(false);
		notifyTaskManagerThread();
	}
	
	/**
	 * Message codes for mStatusHandler, matched in onCreate's status switch to the action methods.
	 */
	private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
	private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
	private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
	private static final int STATUS_STOP_ALL_TASKS = 3;
	private static final int STATUS_PAUSE_ALL_TASKS = 4;
	private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
	private static final int STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
	private static final int STATUS_REMOVE_ALL_TASKS = 7;
	private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
	private static final int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
	private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
	private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;
	private static Handler mStatusHandler = null;
    private static HandlerThread mStatusHandlerThread = null;
	/**
	 * The public bulk methods share this pattern: with the status thread running, the action is
	 * queued there; otherwise it runs at once on the caller's thread while holding the service
	 * monitor.
	 */
	public synchronized void updateAllIncompletedTaskOverwritePolicy() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
		}
		else{
			changeAllIncompletedTaskPolicy();
		}
	}
	/**
	 * Applies the current upload_rule to every item that is not done or skipped and writes each
	 * row; statuses are not changed. Like every action guarded by mPrevoiusActionCompleted, a call
	 * arriving while another guarded action is running is dropped, not deferred.
	 */
	private void changeAllIncompletedTaskPolicy(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---changeAllIncompletedTaskPolicy()");
			mPrevoiusActionCompleted = false;
			int overwritePolicy;
			final SharedPreferences preferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
			int uploadRule = preferences.getInt("upload_rule", 0);
	        if(uploadRule==1){
	        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
	        }
	        else {
	        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
	        }
			if(mUploadList != null && mUploadList.size()>0){
				
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					if(each_item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || each_item.mTransferStatus == TransferVideoItem.SKIPPED){
						continue;
					}
					QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
					if(each_task != null){
						each_task.setOverwritePolicy(overwritePolicy);
						writeFileInfoIntoDB(each_task.getServer(), each_item, false, each_task.getNetworkPolicy(), each_task.getOverwritePolicy());
					}
				}
			}
			notificationInfo(false);
			mPrevoiusActionCompleted = true;
		}
	}
	
	public synchronized void startAllIncompletedTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
		}
		else{
			actionStartAllIncompletedTasks();
		}
	}
	/**
	 * Sets every item that is not done, skipped or uploading back to WAITING with zero progress
	 * and speed, stores each row and wakes the manager, which then starts them one at a time in
	 * insert order. Stopped, paused and failed items are all included.
	 */
	private void actionStartAllIncompletedTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionStartAllIncompletedTasks()");
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size()>0){
				
				final SharedPreferences preferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
				int uploadRule = preferences.getInt("upload_rule", 0);
				int overwritePolicy= QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
		        if(uploadRule==1){
		        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
		        }
		        else{ //(uploadRule==0)
		        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
		        }
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					
					// skip done, skipped and currently uploading items
					if(each_item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || each_item.mTransferStatus == TransferVideoItem.SKIPPED || each_item.mTransferStatus == TransferVideoItem.UPLOADING){
						continue;
					}
					each_item.mTransferStatus = TransferVideoItem.WAITING;
					QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
					if(each_task != null){
						each_task.setTransferedFileLengthInBytes(0);
						each_task.setAverageSpeed(0);
						writeFileInfoIntoDB(each_task.getServer(), each_item, false, each_task.getNetworkPolicy(), each_task.getOverwritePolicy());
					}
				}
			}
			notificationInfo(false);
	        notifyTaskManagerThread();
	        mPrevoiusActionCompleted = true;
		}
	}
	
	public synchronized void startAllIncompletedTasksForce3G() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
		}
		else{
			actionStartAllIncompletedTasksForce3G();
		}
	}
	/**
	 * Same reset as actionStartAllIncompletedTasks, but each reset task also gets
	 * setForce3GTransfer(true), which actionPauseAllTasks checks so it does not pause them.
	 * Nothing is written to the database here, and the row has no column for that mark, so a
	 * reload loses it.
	 */
	private void actionStartAllIncompletedTasksForce3G(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionStartAllIncompletedTasks()");
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size()>0){
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					
					if(each_item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || each_item.mTransferStatus == TransferVideoItem.SKIPPED || each_item.mTransferStatus == TransferVideoItem.UPLOADING){
						continue;
					}
					each_item.mTransferStatus = TransferVideoItem.WAITING;
					QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
					if(each_task != null){
						each_task.setTransferedFileLengthInBytes(0);
						each_task.setAverageSpeed(0);
						each_task.setForce3GTransfer(true);
					}
				}
			}
			notificationInfo(false);
	        notifyTaskManagerThread();
	        mPrevoiusActionCompleted = true;
		}
	}
	
	public synchronized void startAllOverwriteSkippedTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
		}
		else{
			actionStartAllOverwriteSkippedTasks();
		}
	}
	/**
	 * Only SKIPPED items are touched: each goes back to WAITING with zero progress and the
	 * overwrite rule, and its row is stored with that rule, so the re-run overwrites instead of
	 * skipping.
	 */
	private void actionStartAllOverwriteSkippedTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionStartAllOverwriteSkippedTasks()");
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size()>0){
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					if(each_item.mTransferStatus == TransferVideoItem.SKIPPED){
						each_item.mTransferStatus = TransferVideoItem.WAITING;
						QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
						if(each_task != null){
							each_task.setTransferedFileLengthInBytes(0);
							each_task.setAverageSpeed(0);
							each_task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
							writeFileInfoIntoDB(each_task.getServer(), each_item, false, each_task.getNetworkPolicy(), QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
						}
					}
				}
			}
			notificationInfo(false);
	        notifyTaskManagerThread();
	        mPrevoiusActionCompleted = true;
		}
	}
	
	public synchronized void startAllIncompletedWifiPausedTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
		}
		else{
			actionStartAllIncompletedWifiPausedTasks();
		}
	}
	/**
	 * Resumes items paused for wifi only or in any of the three failed states: each goes to
	 * WAITING with zero progress and the current network policy, and its row is stored. An item
	 * that is uploading is instead stopped and submitted again.
	 */
	private void actionStartAllIncompletedWifiPausedTasks(){
		if(mPrevoiusActionCompleted){
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size()>0){
				int networkPolicy;
			    int overwritePolicy;
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					
					final SharedPreferences preferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
			        boolean wifiOnly = preferences.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
			        if (wifiOnly) {
			        	networkPolicy = 1;
			        } else {
			            networkPolicy = 0;
			        }
			        
			        // 7: paused for wifi only, 3/9/10: failed
			        if(each_item.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY || each_item.mTransferStatus == TransferVideoItem.DONE_FAILED || each_item.mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || each_item.mTransferStatus == 10){
						each_item.mTransferStatus = TransferVideoItem.WAITING;
						QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
						if(each_task != null){
							each_task.setTransferedFileLengthInBytes(0);
							each_task.setAverageSpeed(0);
							each_task.setNetworkPolicy(networkPolicy);
							overwritePolicy = each_task.getOverwritePolicy();
							writeFileInfoIntoDB(each_task.getServer(), each_item, false, each_task.getNetworkPolicy(), overwritePolicy);
						}
					}
					else if(each_item.mTransferStatus == TransferVideoItem.UPLOADING){
						// stopItem marks it STOPPED and cancels it, and startItem then calls retry
						// and resubmits the same task directly to the pool.
						stopItem(each_item);
						startItem(each_item);
					}
				}
			}
			notificationInfo(false);
	        notifyTaskManagerThread();
	        mPrevoiusActionCompleted = true;
		}
	}
	
	public synchronized void stopAllTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
		}
		else{
			actionStopAllTasks();
		}
	}
	/**
	 * Each item not done or skipped goes through stopItem, which marks it STOPPED, cancels it if
	 * running and stores the row. The manager is not woken, and since stopped items are not
	 * WAITING it does not restart them; startAllIncompletedNotStopTasksAndThread also leaves them
	 * stopped.
	 */
	private void actionStopAllTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionStopAllTasks()");
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size() > 0){
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem item = (TransferVideoItem) iterator.next();
					if(item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || item.mTransferStatus == TransferVideoItem.SKIPPED){
						continue;
					}
					stopItem(item);
				}
			}
			notificationInfo(false);
	        mPrevoiusActionCompleted = true;
		}
	}
	public synchronized void pauseAllTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
		}
		else{
			actionPauseAllTasks();
		}
	}
	/**
	 * Pauses items through pauseItem. Done, skipped and already paused items are passed over, as
	 * are tasks marked by setForce3GTransfer; when the network check reports no network or a LAN
	 * connection, no item is paused at all. The task lookup has no null check, so it relies on
	 * every listed item having a task.
	 */
	private void actionPauseAllTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionPauseAllTasks()");
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size() > 0){
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem item = (TransferVideoItem) iterator.next();
					if(	item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || item.mTransferStatus == TransferVideoItem.SKIPPED || item.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY ||
						mFileItemToTaskMap.get(item).isForce3GTransfer() || !QCL_NetworkCheck.isAvailable() || QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_LAN){
						continue;
					}
					
					pauseItem(item);
				}
			}
			notificationInfo(false);
			mPrevoiusActionCompleted = true;
		}
	}
	public synchronized void removeAllCompletedTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
		}
		else{
			actionRemoveAllCompletedTasks();
		}
	}
	/**
	 * Walks the list from the end so that removing index i leaves the indexes still to visit
	 * unchanged. A done or skipped item is removed from the list and its row deleted when its task
	 * entry is still in mFileItemToTaskMap.
	 */
	private void actionRemoveAllCompletedTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionRemoveAllCompletedTasks()");
			mPrevoiusActionCompleted = false;
			for (int i=mUploadList.size()-1; i>=0; i--) {
				final TransferVideoItem item = (TransferVideoItem)mUploadList.get(i); 
				if(item != null && (item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || item.mTransferStatus == TransferVideoItem.SKIPPED)){
					QvideoUploadTask runningTask = mActiveTaskMap.remove(item);
        			if (runningTask != null) {
        				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
        				if(taskFuture != null){
        					runningTask.cancel();
        					taskFuture.cancel(true);
        					mFileItemToTaskMap.remove(item);
        					DebugLog.log("[QNAP]---mFileItemToTaskMap.remove(fileItem): " + item.getFilename());
        				}
        			}
					QvideoUploadTask removeTask = mFileItemToTaskMap.remove(item);
	            	if(removeTask != null){
	            		mUploadList.remove(i);
	            		deleteFileInfoFromDB(removeTask.getServer(), item, false);
	            	}
				}
			}
			
			notificationInfo(false);
			mPrevoiusActionCompleted = true;
		}
	}
	public synchronized void removeAllTasks() {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
		}
		else{
			actionRemoveAllTasks();
		}
	}
	
	/**
	 * Clears the in-memory queue through removeAllItems, then deletes every row in the upload
	 * table, for all servers.
	 */
	private void actionRemoveAllTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionRemoveAllTasks()");
			mPrevoiusActionCompleted = false;
			removeAllItems();
			deleteAllFileInfoFromDB();
			mPrevoiusActionCompleted = true;
		}
	}
	public synchronized void removeAllServerTasks(QCL_Server server) {
		if(mStatusHandler != null && mStatusHandlerThread != null){
			Message msg = Message.obtain();
			msg.what = STATUS_REMOVE_ALL_SERVER_TASKS;
			msg.obj = server;
			mStatusHandler.sendMessage(msg);
		}
		else{
			actionRemoveAllServerTasks(server);
		}
	}
	/**
	 * removeAllServerItems deletes the row of each queued item for this server;
	 * deleteByServerIdFromDB then deletes any row left with the server's unique ID, including rows
	 * that were never loaded into the list.
	 */
	private void actionRemoveAllServerTasks(QCL_Server server) {
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionRemoveAllServerTasks()");
			mPrevoiusActionCompleted = false;
			removeAllServerItems(server);
			deleteByServerIdFromDB(server);
			mPrevoiusActionCompleted = true;
		}
	}
	
	
	/**
	 * Sent as a Message so it shares the status thread's queue with the other bulk actions.
	 */
	public synchronized void cancelAllRunningTasks(){
		if(mStatusHandler != null && mStatusHandlerThread != null){
			Message msg = Message.obtain();
			msg.what = STATUS_CANCEL_ALL_RUNNING_TASKS;
			mStatusHandler.sendMessage(msg);
		}
		else{
			actionCancelAllRunningTasks();
		}
	}
	
	/**
	 * Runs on the caller's thread, not through the status handler. It snapshots the active items
	 * under the map's monitor, then cancels those whose task belongs to the given server and whose
	 * item is UPLOADING, and sets mIsAppPauseThread so the manager starts nothing else. The active
	 * map entries are not removed here. Returns true when at least one upload was cancelled, and
	 * false at once when another guarded action is running.
	 */
	public synchronized boolean stopCurrentRunningTaskAndThread(final QCL_Server targetTaskServer){
		boolean bStop = false;
		if(mPrevoiusActionCompleted){
			mPrevoiusActionCompleted = false;
			ArrayList<TransferVideoItem> targetList = new ArrayList<TransferVideoItem>();
			synchronized (mActiveTaskMap) {
				Set<Entry<TransferVideoItem,QvideoUploadTask>> set = mActiveTaskMap.entrySet();
		        Iterator<Entry<TransferVideoItem,QvideoUploadTask>> it = set.iterator();
		        while(it.hasNext()){
		            Entry<TransferVideoItem,QvideoUploadTask> entry = it.next();
		            
		            if(entry != null && entry.getKey() != null){
		            	targetList.add(entry.getKey());
		            }
		        }
			}
	        
	        for (Iterator iterator=targetList.iterator(); iterator.hasNext(); ) {
	        	final TransferVideoItem eachItem = (TransferVideoItem) iterator.next();
	        	QvideoUploadTask runningTask = mActiveTaskMap.get(eachItem);
    			// only tasks of this server that are uploading right now
    			if(runningTask != null && runningTask.getServer().getUniqueID().equals(targetTaskServer.getUniqueID())
    					&& eachItem.mTransferStatus == TransferVideoItem.UPLOADING){
    				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.get(runningTask);
    				if(taskFuture != null){
    					runningTask.cancel();
    					taskFuture.cancel(true);
    					// Pausing the manager keeps it from starting a different item right after
    					// the cancel; startAllIncompletedNotStopTasksAndThread and INIT lift the
    					// pause.
    					mIsAppPauseThread = true;
    					bStop = true;
    				}
    			}
    			else{
    				DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
    			}
	        }
	        // When the pause was set, the manager wakes only to wait again.
	        notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
		return bStop;
	}
	/**
	 * Cancels every active task and removes both its map entries, storing its row with the status
	 * it has at that moment; statuses are not changed here. With the active map emptied, the wake
	 * at the end lets manageUploadQueue start the next waiting item.
	 */
	private void actionCancelAllRunningTasks(){
		if(mPrevoiusActionCompleted){
			DebugLog.log("[QNAP]---actionCancelAllRunningTasks()");
			mPrevoiusActionCompleted = false;
			
			ArrayList<TransferVideoItem> targetList = new ArrayList<TransferVideoItem>();
			synchronized (mActiveTaskMap) {
				Set<Entry<TransferVideoItem,QvideoUploadTask>> set = mActiveTaskMap.entrySet();
		        Iterator<Entry<TransferVideoItem,QvideoUploadTask>> it = set.iterator();
		        while(it.hasNext()){
		            Entry<TransferVideoItem,QvideoUploadTask> entry = it.next();
		            
		            if(entry != null && entry.getKey() != null){
		            	targetList.add(entry.getKey());
		            }
		        }
			}
	        
	        for (Iterator iterator=targetList.iterator(); iterator.hasNext(); ) {
	        	final TransferVideoItem eachItem = (TransferVideoItem) iterator.next();
	        	QvideoUploadTask runningTask = mActiveTaskMap.remove(eachItem);
    			if(runningTask != null){
    				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
    				if(taskFuture != null){
    					runningTask.cancel();
    					taskFuture.cancel(true);
    				}
    				writeFileInfoIntoDB(runningTask.getServer(), eachItem, false, runningTask.getNetworkPolicy(), runningTask.getOverwritePolicy());
    			}
    			else{
    				DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
    			}
	        }
	        notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
	}
	
	/**
	 * Marks the item STOPPED before cancelling, so the stored row carries that status. When the
	 * task was running its row is written from the active task and again from mFileItemToTaskMap;
	 * when it was not, only the second write happens, so STOPPED is stored either way. An item not
	 * in the list is ignored.
	 */
	public synchronized void stopItem(final TransferVideoItem fileItem) {
		int index = mUploadList.indexOf(fileItem);
		if(index>=0 && index < mUploadList.size()){
			if (fileItem != null) {
				// 5: stopped
				fileItem.mTransferStatus = TransferVideoItem.STOPPED;
				DebugLog.log("[QNAP]---fileItem: " + fileItem.getFilename());
				
				QvideoUploadTask runningTask = mActiveTaskMap.remove(fileItem);
    			if (runningTask != null) {
    				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
    				if(taskFuture != null){
    					runningTask.cancel();
    					taskFuture.cancel(true);
    				}
    				writeFileInfoIntoDB(runningTask.getServer(), fileItem, false, runningTask.getNetworkPolicy(), runningTask.getOverwritePolicy());
    			}
    			else{
    				DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
    			}
    			QvideoUploadTask removeTask = mFileItemToTaskMap.get(fileItem);
                if (removeTask != null) {
                	writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
                }
			}
			else{
				DebugLog.log("[QNAP]---fileItem pointer = null");
			}
		}
	}
	
	
	/**
	 * Runs on the caller's thread. Lifts the pause set by stopCurrentRunningTaskAndThread, then
	 * sets every item that is not done, skipped or STOPPED to WAITING with zero progress and speed
	 * and stores its row. Unlike actionStartAllIncompletedTasks it also resets UPLOADING items and
	 * leaves STOPPED ones alone. If another guarded action is running, nothing happens and the
	 * pause stays in place.
	 */
	public synchronized void startAllIncompletedNotStopTasksAndThread() {
		if(mPrevoiusActionCompleted){
			mIsAppPauseThread=false;
			mPrevoiusActionCompleted = false;
			if(mUploadList != null && mUploadList.size()>0){
				int overwritePolicy;
				
				final SharedPreferences preferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
				int uploadRule = preferences.getInt("upload_rule", 0);
		        if(uploadRule==1){
		        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
		        }
		        else{ //(uploadRule==0)
		        	overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
		        }
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					final TransferVideoItem each_item = (TransferVideoItem) iterator.next();
					
					if(each_item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || each_item.mTransferStatus == TransferVideoItem.SKIPPED || each_item.mTransferStatus == TransferVideoItem.STOPPED){
						continue;
					}
					each_item.mTransferStatus = TransferVideoItem.WAITING;
					QvideoUploadTask each_task = mFileItemToTaskMap.get(each_item);
					if(each_task != null){
						each_task.setTransferedFileLengthInBytes(0);
						each_task.setAverageSpeed(0);
						writeFileInfoIntoDB(each_task.getServer(), each_item, false, each_task.getNetworkPolicy(), each_task.getOverwritePolicy());
					}
				}
			}
			notificationInfo(false);
	        notifyTaskManagerThread();
	        mPrevoiusActionCompleted = true;
		}
	}
	/**
	 * Marks the item paused for wifi only, cancels it if running and stores its row in the same
	 * way as stopItem. A STOPPED item is left as it is. Auto-retry does not reset a paused item;
	 * the start-all methods put it back to WAITING.
	 */
	public synchronized void pauseItem(final TransferVideoItem fileItem) {
		int index = mUploadList.indexOf(fileItem);
		if(index>=0 && index < mUploadList.size()){
			if(	fileItem == null || fileItem.mTransferStatus == TransferVideoItem.STOPPED){
				DebugLog.log("[QNAP]---fileItem pointer = null");
			}
			else{
				// 7: paused for wifi only
				fileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
				DebugLog.log("[QNAP]---fileItem: " + fileItem.getFilename());
				
				QvideoUploadTask runningTask = mActiveTaskMap.remove(fileItem);
    			if (runningTask != null) {
    				Future<QvideoTaskResult> taskFuture = mActiveFutureTaskMap.remove(runningTask);
    				if(taskFuture != null){
    					runningTask.cancel();
    					taskFuture.cancel(true);
    				}
    				writeFileInfoIntoDB(runningTask.getServer(), fileItem, false, runningTask.getNetworkPolicy(), runningTask.getOverwritePolicy());
    			}
    			else{
    				DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
    			}
    			QvideoUploadTask removeTask = mFileItemToTaskMap.get(fileItem);
                if (removeTask != null) {
                	writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
                }
			}
		}
	}
	
	/**
	 * Returns null for an item that is not queued and an empty string for a queued item without a
	 * task, so callers can tell the two apart.
	 */
	public synchronized String getServerHost(final TransferVideoItem fileItem) {
		if(mUploadList != null){
			int index = mUploadList.indexOf(fileItem);
			if(index>=0 && index < mUploadList.size()){
				if(fileItem!=null){
					QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
					if(currentTask!=null){
						return currentTask.getServerHost();
					}
					return "";
				}
			}
			return null;
		}
		else{
			return null;
		}
	}
	/**
	 * Same null and empty-string results as getServerHost.
	 */
	public synchronized String getServerName(final TransferVideoItem fileItem) {
		if(mUploadList != null){
			int index = mUploadList.indexOf(fileItem);
			if(index>=0 && index < mUploadList.size()){
				if(fileItem!=null){
					QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
					if(currentTask!=null){
						return currentTask.getServerName();
					}
					return "";
				}
			}
			return null;
		}
		else{
			return null;
		}
	}
	/**
	 * Returns -1 for an item that is not queued and 0 for a queued item without a task.
	 */
	public synchronized int getProgress(final TransferVideoItem fileItem) {
		if(mUploadList != null){
			int index = mUploadList.indexOf(fileItem);
			if(index>=0 && index < mUploadList.size()){
				if(fileItem!=null){
					QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
					if(currentTask!=null){
						return currentTask.getProgress();
					}
					return 0;
				}
			}
			return -1;
		}
		else{
			return -1;
		}
	}
	/**
	 * Same -1 and 0 results as getProgress.
	 */
	public synchronized float getAverageSpeed(final TransferVideoItem fileItem) {
		if(mUploadList != null){
			int index = mUploadList.indexOf(fileItem);
			if(index>=0 && index < mUploadList.size()){
				if(fileItem!=null){
					QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
					if(currentTask!=null){
						return currentTask.getAverageSpeed();
					}
					return 0;
				}
			}
			return -1;
		}
		else{
			return -1;
		}
	}

    /**
     * Returns 0 both for an item that is not queued and for one without a task, so zero alone does
     * not tell them apart.
     */
    public synchronized long getTransferedFileLengthInBytes(final TransferVideoItem fileItem) {
        if (mUploadList != null) {
            int index = mUploadList.indexOf(fileItem);
            if (index >= 0 && index < mUploadList.size()) {
                if (fileItem != null) {
                    QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
                    if (currentTask != null) {
                        return currentTask.getTransferedFileLengthInBytes();
                    }
                }
            }
            return 0;
        }
        else {
            return 0;
        }
    }

    /**
     * Returns 0L for every miss, like the method above.
     */
    public synchronized long getTotalFileLengthInBytes(final TransferVideoItem fileItem) {
        if (mUploadList != null) {
            int index = mUploadList.indexOf(fileItem);
            if (index >= 0 && index < mUploadList.size()) {
                if (fileItem != null) {
                    QvideoUploadTask currentTask = mFileItemToTaskMap.get(fileItem);
                    if (currentTask != null) {
                        return currentTask.getTotalFileLengthBytes();
                    }
                    return 0L;
                }
            }
            return 0L;
        }
        else {
            return 0L;
        }
    }
	/**
	 * Not synchronized on the service. The rate is the average speed of the first active task
	 * found with a positive speed, in the map's iteration order, or 0 when none has one. The
	 * counts come from the last notificationInfo and are passed as strings.
	 */
	public SummaryInfo getUploadStatusInfo(){
		mTransferRate = 0;
		if(mActiveTaskMap.size()>0){
			synchronized (mActiveTaskMap) {
				Set<Entry<TransferVideoItem,QvideoUploadTask>> set = mActiveTaskMap.entrySet();
		        Iterator<Entry<TransferVideoItem,QvideoUploadTask>> it = set.iterator();
		        
		        while(it.hasNext()){
					Entry<TransferVideoItem,QvideoUploadTask> entry = it.next();
					QvideoUploadTask task = entry.getValue();
					if(task != null && task.getAverageSpeed() > 0){
						mTransferRate = task.getAverageSpeed();
				        break;
					}
		        }
			}
		}
		
		return new SummaryInfo(mAppContext, Integer.toString(mTotal),
				Integer.toString(mCompleted), 
				Integer.toString(mFailed), 
				Integer.toString(mIncomplete), 
				Float.toString(mTransferRate));
	}
	
	/**
	 * Recounts from the list: completed means done or skipped, failed means the three failed
	 * states, and incomplete is total minus completed, so stopped, paused, waiting and uploading
	 * items count as incomplete. For example 5 items with 2 done, 1 skipped, 1 failed and 1
	 * waiting give completed 3, failed 1, waiting 1 and incomplete 2. The notification is
	 * refreshed only when updateUI is true, which update passes after a success or skip.
	 */
	private void notificationInfo(boolean updateUI){
		try {
			if(mUploadList != null) {
				int total = mUploadList.size();
				int completed = 0;
				int failed = 0;
				int waiting = 0;
				
				 
				for (ListIterator iterator=mUploadList.listIterator(); iterator.hasNext(); ) {
					TransferVideoItem item = (TransferVideoItem) iterator.next();
					if(item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || item.mTransferStatus == TransferVideoItem.SKIPPED){
						completed++;
					}else if(item.mTransferStatus == TransferVideoItem.DONE_FAILED || item.mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || item.mTransferStatus == 10){
						failed++;
					}  else if(item.mTransferStatus == TransferVideoItem.WAITING){
						waiting++;
					} 
				}
				
				mTotal = total;
				mCompleted = completed;
				mFailed = failed;
				mWaiting=waiting;
	            mIncomplete = (total-completed);
	            CommonResource.setUploadInfo(Integer.toString(total), Integer.toString(mCompleted), 
						Integer.toString(mFailed), Integer.toString(mIncomplete));
	            mShowNotification = true;
			
				if(updateUI)
				{
					CommonResource.updateNotification(this, false);
				}
			}
			
		} catch(Exception e) {
			DebugLog.log(e);
		}
	}
	
	public String getInsertTime(TransferVideoItem item){
		if(item != null){
			return item.getInsertTime();
		}
		
		return "";
	}
	/**
	 * Formats the current time in the default time zone with a fixed-width, zero-padded pattern,
	 * which is what lets the comparators order these strings as text. A new formatter per call
	 * avoids sharing a SimpleDateFormat, which is not thread-safe, between the threads that reach
	 * this.
	 */
	private String getDateTimeNow(){
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = new Date();
	    return dateFormatter.format(date);
	}
	
	/**
	 * Inserts or updates the item's row, keyed by the server's unique ID and the source file name,
	 * so two queued items with the same file name for one server share a row. A null server writes
	 * nothing. The completion time is put in the values only when updateFinishTime is true. The
	 * database manager is opened and closed on every call.
	 */
	private synchronized void writeFileInfoIntoDB(final QCL_Server server, final TransferVideoItem file, final boolean updateFinishTime, final int networkPolicy, final int overwritePolicy) {
		DebugLog.log("[QNAP]---UploadService writeFileInfoIntoDB()");
		if(server == null) {
			DebugLog.logE("QCL_Server is null");
			return;
		}
		DebugLog.log("[QNAP]---serverInfo.getID(): " + server.getUniqueID()+", file.getTargetPath(): " + file.getTargetPath()+", file.getName(): " + file.getFilename());
			
		ContentValues values = new ContentValues();
		values.put("server_id", server.getUniqueID());
		values.put("server_name", server.getName());
		values.put("server_host",server.getHost());
		
		values.put("server_local_ip", server.getLocalIPstring());
		values.put("server_ddns", server.getDdnsListString());
		values.put("server_external_ip", server.getExternalIP());
		
		values.put("server_port", server.getPort());
		// Server connection details and credentials go into the row as the server object holds
		// them, so queryAllUploadTask can rebuild the server on reload.
		values.put("ssl_login", server.getSSL());
		values.put("user_name", server.getUsername());
		values.put("password", server.getPassword());
		values.put("file_size", Long.valueOf(file.getFileSize()));
		values.put("source_file_name", file.getFilename());
		values.put("destination_file_name", file.getNewFileName());
		
		values.put("from_path", file.getPath());
		values.put("to_path", file.getTargetPath());
		
		// The status is stored as decimal text; queryAllUploadTask reads it back with
		// Integer.parseInt.
		values.put("task_status", Integer.toString(file.mTransferStatus));
		values.put("task_action","Upload");
		values.put("content_type","File");
		values.put("insert_time", file.getInsertTime());
		values.put("modify_time", file.getTime());		
		// Policies are stored as text and read back with Integer.valueOf, with the preferences as
		// fallback when the column is null.
		values.put("network_policy",Integer.valueOf(networkPolicy).toString());
		values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());			
		values.put("image_url", file.getImageUrl());
		values.put("imageloader_filename", file.getImageloader_FileID());
		values.put("album_id", file.getCollectionId());
		values.put("album_name", file.getCollectionName());
		values.put("file_id", file.getFileId());
		// The media type is stored as a number; queryAllUploadTask also accepts the words video
		// and folder in this column.
		values.put("type", Integer.valueOf(file.getMediaType()));
		values.put("user_policy", file.getUserPolicy());
		values.put("display_target_path", file.getDisplayUploadTargetPath());
		
		DebugLog.log("[QNAP]---UploadService writeFileInfoIntoDB() userPolicy:"+file.getUserPolicy());
		if (updateFinishTime) {
			values.put("complete_time", file.getCompleteTime());
		}
		
		QCL_UploadDatabaseManager fileUploadManager = new QCL_UploadDatabaseManager(this, "qvideo_db", null, 4);
		// A count of zero means no row exists yet, so insert; otherwise update the row with the
		// same key.
		if(fileUploadManager.getCount(server.getUniqueID(), file.getFilename()) == 0){
			DebugLog.log("[QNAP]---UploadService, insert to upload DB");
			fileUploadManager.insert(values);
		}
		else{
			DebugLog.log("[QNAP]---UploadService, update to upload DB");
			fileUploadManager.update(values, server.getUniqueID(), file.getFilename(),updateFinishTime);
		}
		fileUploadManager.close();
	}
	private synchronized void deleteByServerIdFromDB(final QCL_Server serverInfo) {
		QCL_UploadDatabaseManager fileUploadManager = new QCL_UploadDatabaseManager(this, "qvideo_db", null, 4);
		fileUploadManager.delete(serverInfo.getUniqueID());
		fileUploadManager.close();
	}
	
	/**
	 * Deletes by server unique ID, target path and file name, a narrower key than
	 * writeFileInfoIntoDB's lookup. isDeleteAll true would clear the whole table; the callers here
	 * pass false. A null server deletes nothing.
	 */
	private  synchronized void deleteFileInfoFromDB(final QCL_Server serverInfo, final TransferVideoItem file, final boolean isDeleteAll) {
		if(serverInfo == null)
			return;
		DebugLog.log("[QNAP]---serverInfo.getID(): " + serverInfo.getID()+", file.getTargetPath(): " + file.getTargetPath()+", file.getName(): " + file.getFilename());
		QCL_UploadDatabaseManager fileUploadManager = new QCL_UploadDatabaseManager(this, "qvideo_db", null, 4);
		if(!isDeleteAll){
			fileUploadManager.delete(serverInfo.getUniqueID(), file.getTargetPath(), file.getFilename());
		}
		else{
			fileUploadManager.deleteAll();
		}
		fileUploadManager.close();
	}
	/**
	 * Deletes every row for every server.
	 */
	private synchronized void deleteAllFileInfoFromDB() {
		QCL_UploadDatabaseManager fileUploadManager = new QCL_UploadDatabaseManager(this, "qvideo_db", null, 4);
		fileUploadManager.deleteAll();
		fileUploadManager.close();
	}

	/**
	 * Receives a task's result. Unless the task was cancelled, the result code sets the item's
	 * status; success and skip also stamp the completion time, and any code not listed becomes
	 * DONE_FAILED. When the item is still queued, its active entries are removed and its row
	 * stored. The counters are recomputed, and the finally block wakes the manager even after an
	 * exception, so the next waiting item can start.
	 */
	@Override
	public void update(Observable observable, Object data) {
		try {
			QvideoUploadTask task = (QvideoUploadTask)observable;
			QvideoTaskResult result = (QvideoTaskResult)data;
			if(task != null && result != null){
				
				boolean updateFinishTime=false;
				// If the item was removed meanwhile, as removeItem does before cancelling, only
				// the recount and wake below happen.
				int index=mUploadList.indexOf(result.mFileItem);
				if(index==-1 || index>=mUploadList.size()){
					DebugLog.log("[QNAP]---mUploadList.get(index) out of bound! index: " + index);
				}
				else{
					TransferVideoItem item = (TransferVideoItem)mUploadList.get(index);
					if(item != null){
						DebugLog.log("[QNAP]---item.getName(): " + item.getFilename());
						boolean isCancelled=task.isCancelled();
							// A cancelled task leaves its item's current status in place, such as
							// STOPPED from stopItem.
							if (!isCancelled) {
								if(result.getError() == QvideoTaskResult.ReturnCode.SUCCESS)
								{ 
									item.mTransferStatus = TransferVideoItem.DONE_SUCCESS; 
									updateFinishTime = true;
								}
								else if(result.getError() == QvideoTaskResult.ReturnCode.SKIPPED)  {
									item.mTransferStatus = TransferVideoItem.SKIPPED; 
									updateFinishTime = true;
								}
								else if(result.getError() == QvideoTaskResult.ReturnCode.FAILED_WIFI_ONLY)  {
									item.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY; 
								}
								else if(result.getError() == QvideoTaskResult.ReturnCode.AUTHFAILED)  {
									item.mTransferStatus = TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE; 
								}
								else if(result.getError() == QvideoTaskResult.ReturnCode.FAILED_SSLCERTIFICATE)  {
									item.mTransferStatus = 10; 
								}
								else{ 
									DebugLog.log("[QNAP]---item.mTransferStatus = FileItem.DONE_FAILED");item.mTransferStatus = TransferVideoItem.DONE_FAILED; 
								}
							}
							
							// Removing the active entries is what lets manageUploadQueue start the
							// next item on the wake in the finally block.
							mActiveFutureTaskMap.remove(task);
			            	mActiveTaskMap.remove(item);
						if(updateFinishTime){
							item.setCompleteTime(getDateTimeNow());
						}
							// The row is stored on every result, with the completion time only
							// after a success or skip.
							writeFileInfoIntoDB(task.getServer(), item, updateFinishTime, task.getNetworkPolicy(), task.getOverwritePolicy());
					}
					else{
						DebugLog.log("[QNAP]---mUploadList.get(index) is null! index: " + index);
					}
				
				}
				// The display count and the notification refresh happen only after a success or
				// skip.
				if(updateFinishTime){
					CommonResource.increaseUploadDisplayCompleteCount();
				}
				notificationInfo(updateFinishTime);
				
			}
			else{
				DebugLog.log("[QNAP]---taskFuture.get() is null!");
			}
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			notifyTaskManagerThread();
		}
	}
	
	/**
	 * Turns every stored row into a task carrying only the server, the item and the two policies;
	 * INIT re-queues them through addUploadItem, which builds the working task. Returns an empty
	 * list for a null context or cursor, and closes the cursor after reading. A row whose status
	 * text is not a number throws out of this method.
	 */
	public ArrayList<QvideoUploadTask> queryAllUploadTask(Context context , Cursor cursor) {

		DebugLog.log("[QNAP]---QCL_UploadDatabaseManager queryAllUploadTask");
		ArrayList<QvideoUploadTask> taskList = new ArrayList<QvideoUploadTask>();
		
		if(context == null ) {
			return taskList;
		}
		if(cursor == null ) {
			return taskList;
		}
		cursor.moveToFirst();
		
		// These preferences give the default policies for rows whose policy columns are null.
		final SharedPreferences preferences = context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
		boolean wifiOnly = preferences.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
		int uploadRule = preferences.getInt("upload_rule", 0); 

		int networkPolicy;
        int overwritePolicy;
		// An empty cursor skips the loop and gives an empty list.
		if (cursor.getCount() > 0){
			do {
				Integer id;
				id = new Integer(cursor.getInt(cursor.getColumnIndex("_id")));
				if (wifiOnly) {
					networkPolicy = 1;
				} else
					networkPolicy = 0;

				if (uploadRule == 1)
					overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
				else
					overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
			
				QCL_Server server = new QCL_Server();
				QvideoUploadTask task = new QvideoUploadTask();
				server.setUniqueID(cursor.getString(cursor
						.getColumnIndex("server_id")));
				server.setName(cursor.getString(cursor
						.getColumnIndex("server_name")));
				server.setHost(cursor.getString(cursor
						.getColumnIndex("server_host")));
				
				server.setLocalIPstring(cursor.getString(cursor
						.getColumnIndex("server_local_ip")));
				server.setDdnsListString(cursor.getString(cursor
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
				String strFileName = cursor.getString(cursor
						.getColumnIndex("source_file_name"));
				String extension = "";
				
				// The extension is the lowercased text after the last dot, taken only when that
				// dot is neither the first nor the last character: Clip.MP4 gives mp4, while
				// .hidden and name. give none.
				int pointIndex = strFileName.lastIndexOf('.');
				if((pointIndex > 0) && (pointIndex < (strFileName.length()-1))){
					extension = strFileName.substring(pointIndex+1);
					extension = extension.toLowerCase();
				}
				String finalFileName=cursor.getString(cursor
					.getColumnIndex("destination_file_name"));
				
				String from_path=cursor.getString(cursor
						.getColumnIndex("from_path"));
				
				String to_path=cursor.getString(cursor
						.getColumnIndex("to_path"));

				// Non-numeric status text throws NumberFormatException, which ends the whole
				// reload in INIT's catch.
				int task_status = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("task_status")));
				
				String insert_time=cursor.getString(cursor
							.getColumnIndex("insert_time"));

                String complete_time = cursor.getString(cursor.getColumnIndex("complete_time"));
				
                String mUpdatedTime = cursor.getString(cursor.getColumnIndex("modify_time"));
                String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                String sNetworkPolicy = cursor.getString(cursor.getColumnIndex("network_policy"));
				// A null column keeps the preference default chosen above.
				if(sNetworkPolicy != null) {
					networkPolicy = Integer.valueOf(sNetworkPolicy);
				}
				
				String sOverwritePolicy = cursor.getString(cursor.getColumnIndex("overwrite_policy"));
				if(sOverwritePolicy != null) {
					overwritePolicy = Integer.valueOf(sOverwritePolicy);
				}
				String image_url = cursor.getString(cursor.getColumnIndex("image_url"));
    			String imageloader_file_id = cursor.getString(cursor.getColumnIndex("imageloader_filename"));
    			String album_id=cursor.getString(cursor.getColumnIndex("album_id"));
    			String album_name=cursor.getString(cursor.getColumnIndex("album_name"));
    			String file_id=cursor.getString(cursor.getColumnIndex("file_id"));
    			String type=cursor.getString(cursor.getColumnIndex("type"));
    			
    			String user_policy= cursor.getString(cursor.getColumnIndex("user_policy"));
    			String displayTargetPath = cursor.getString(cursor.getColumnIndex("display_target_path"));
                TransferVideoItem item = new TransferVideoItem();
                item.setFilename(strFileName);
                item.setExtention(extension);
                item.setPath(from_path);
                item.setTime(mUpdatedTime);
                item.setHasSubFolder(false);
                // The stored status is kept, including failed, stopped and paused states; only
                // UPLOADING is changed below, since nothing is running right after a reload.
                item.mTransferStatus = task_status;
                // a task that was uploading when stored goes back to waiting
                if(item.mTransferStatus == TransferVideoItem.UPLOADING){
                	item.mTransferStatus = TransferVideoItem.WAITING;
                }
                item.setInsertTime(insert_time);
                item.setCompleteTime(complete_time);
                item.setTargetPath(to_path);
                item.setImageUrl(image_url);
                item.setImageloader_FileID(imageloader_file_id);
                item.setCollectionId(album_id);
                item.setCollectionName(album_name);
                item.setFileId(file_id);
                // "video" gives media type 2 and "folder" gives 1; a stored number is used as
                // it is; any other value leaves the item's default.
                if(type.equals("video")){
                	item.setMediaType(2);
                }
                else if(type.equals("folder")){
                	item.setMediaType(1);
                }
                else if(type.matches("-?\\d+")){
                	item.setMediaType(Integer.parseInt(type));
                }
                item.setUserPolicy(user_policy);
                item.setDisplayUploadTargetPath(displayTargetPath);
                item.setNewFileName(finalFileName);
                // The policies go on the task so INIT can pass them to addUploadItem.
                task.setNetworkPolicy(networkPolicy);
    			task.setOverwritePolicy(overwritePolicy);
                task.setServer(server);
                task.setFileItem(item);
                taskList.add(task);
				// Advances until the cursor passes the last row; cursor order becomes the list
				// order after re-queuing.
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		cursor.close();
		
		return taskList;

	}
	
	public class MyBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}
	
	/**
	 * Gate for the bulk actions and the two inline start and stop methods: set false while one
	 * runs and true at its end. A guarded call that finds it false does nothing. It is reset only
	 * on the normal path, so an exception inside an action leaves later guarded calls doing
	 * nothing.
	 */
	private boolean mPrevoiusActionCompleted = true;
	 private Context mAppContext = null;
	 /**
	  * Body of the manager thread started by INIT. Each turn it runs manageUploadQueue when the
	  * queue is initialized and not paused, then blocks until a wake arrives; a wake that came
	  * during the pass makes it loop again at once. Any exception, including the
	  * InterruptedException caused by DEINIT's interrupt, ends the loop and the thread.
	  */
	 private final Runnable ManageThreadPoolRunnable = new Runnable() {
			
			public void run() {
				try {
					while(true) {
						// While not initialized or paused the pass is skipped, but the wake is
						// still taken below, so wakes sent during a pause start nothing.
						if( mIsInitialized && !mIsAppPauseThread ) {
							manageUploadQueue();
						}
						synchronized( mManageThreadLock ) {
							// Waits only when no wake-up came since the last one was taken; an
							// interrupted thread still waits, so that wait() throws.
							while( !mManageThreadNotified || Thread.currentThread().isInterrupted() ) {
								DebugLog.log("[QNAP]---mManageThreadLock.wait(): "+mManageThreadLock);
								mManageThreadLock.wait();	
							}
							// Taking the wake here means the next wait blocks until a new
							// notifyTaskManagerThread call.
							mManageThreadNotified = false;
						}
					}
				} catch( Exception e) {
					DebugLog.log(e);
				} 
			}
		};
		/**
		 * Posted on mHandler by manageUploadQueue as a delayed wake for auto-retry; it runs on
		 * that handler's thread and is removed whenever manageUploadQueue finds no active task,
		 * and in onDestroy.
		 */
		private final Runnable NotifyManageThreadRunnable = new Runnable() {
			
			public void run() {
				try {
					notifyTaskManagerThread();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		};
	 
	 
}
