/*
 * Runs an Android bound service that queues video downloads, normally runs them one at a time on a
 * thread pool, and keeps each item's state in a download database so the queue survives a restart.
 * Items sit in a shared static list, each mapped to its download task. A queue thread waits on a
 * lock and, on each wake-up, submits the earliest-inserted WAITING item while fewer than
 * DEFAULT_THREAD_POOL_SIZE tasks are active. Each task reports back through update(), which sets
 * the item's final status, frees its active slot, writes its row, refreshes the counters and wakes
 * the queue thread again. Bulk actions are posted to a status handler thread, and INIT and DEINIT
 * messages on a second handler thread build and tear down the pool and queue thread. When nothing
 * is waiting, failed items are put back to WAITING after a growing delay.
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
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Bound service that also observes its own download tasks. Nearly all queue state is static, so it
 * outlives a single service instance and is shared by every instance in the process.
 */
public class DownloadService extends Service implements Observer {
    /**
     * Cap on active tasks that manageDownloadQueue checks, and the thread count of the fixed pool
     * built on INIT. With a value of 1, the queue thread starts the next download only after
     * update() has removed the previous one from mActiveTaskMap.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = 1;
    public static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;

    /**
     * What codes handled by mHandler: INIT builds the pool and queue thread and reloads saved
     * rows; DEINIT stops both and empties the in-memory queue.
     */
    public static final int INIT = 0;
    public static final int DEINIT = 1;

    /**
     * What codes for mStatusHandler messages, each dispatched to one action method by the status
     * handler's switch. They must stay distinct because the switch keys on them; the value 0
     * belongs to STATUS_START_ALL_INCOMPLETED_TASKS, declared further down.
     */
    private final static int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
    private final static int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
    private final static int STATUS_STOP_ALL_TASKS = 3;
    private final static int STATUS_PAUSE_ALL_TASKS = 4;
    private final static int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
    private final static int STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
    private static final int STATUS_REMOVE_ALL_TASKS = 7;
    private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
    private final static int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
    private final static int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
    private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;
    /**
     * Used only for wait and notify, and the flag they share, between notifyTaskManagerThread and
     * the queue thread.
     */
    private static volatile Object mManageThreadLock = new Object();
    /**
     * Built on INIT by Executors.newFixedThreadPool, so submissions beyond its thread count wait
     * in the pool's own queue; DEINIT ends it with shutdownNow.
     */
    private static ThreadPoolExecutor mThreadPool = null;
    /**
     * Untyped list of TransferVideoItem in the order they were added. Because it is copy-on-write,
     * each iterator below walks a snapshot and may still visit an item that another thread removed
     * meanwhile. Index lookups go through indexOf, which depends on the item's equals.
     */
    private static CopyOnWriteArrayList mDownloadList = new CopyOnWriteArrayList(new ArrayList());
    /**
     * Holds the task for each item that addDownloadItem queued. Readers skip any item in
     * mDownloadList that has no entry here.
     */
    private static ConcurrentHashMap<TransferVideoItem, QvideoDownloadTask> mTransferVideoItemToTaskMap = new ConcurrentHashMap<TransferVideoItem, QvideoDownloadTask>();
    /**
     * Items whose task has been submitted and not yet reported back or cancelled. Its size is what
     * manageDownloadQueue compares with DEFAULT_THREAD_POOL_SIZE.
     */
    private static ConcurrentHashMap<TransferVideoItem, QvideoDownloadTask> mActiveTaskMap = new ConcurrentHashMap<TransferVideoItem, QvideoDownloadTask>();
    /**
     * Future of each submitted task, kept so that cancel(true) can interrupt the pool thread
     * running it.
     */
    private static ConcurrentHashMap<QvideoDownloadTask, Future<QvideoTaskResult>> mActiveFutureTaskMap = new ConcurrentHashMap<QvideoDownloadTask, Future<QvideoTaskResult>>();
    private static Thread mProcessDownloadListThread = null;
    public static int NF_ID = 2;
    /**
     * These counters are refreshed by notificationInfo and read by isWorking and
     * getDownloadStatusInfo, so they lag until the next refresh.
     */
    private static int mTotal = 0;
    private static int mCompleted = 0;
    private static int mFailed = 0;
    private static int mWaiting = 0;
    private static int mIncomplete = 0;
    /**
     * Recomputed on each getDownloadStatusInfo call from the active tasks' average speeds.
     */
    private static float mTransferRate = 0;
    /**
     * Index into QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS. It grows
     * by one per automatic retry, stops at the last index, and addDownloadItem resets it to 0.
     */
    private static int mRetryThresholdIndex = 0;
    /**
     * False while INIT is reloading rows and after DEINIT. The queue thread dispatches nothing
     * while it is false.
     */
    private static boolean mIsInitialized = false;
    private static boolean mShowNotification = false;
    /**
     * Set by stopCurrentRunningTaskAndThread to hold the queue thread. Cleared by INIT, DEINIT and
     * startAllIncompletedNotStopTasksAndThread.
     */
    private static boolean mIsAppPauseThread = false;
    /**
     * Set by notifyTaskManagerThread and cleared by the queue thread when it wakes, under
     * mManageThreadLock, so a wake-up sent while the queue thread is not waiting is not lost.
     */
    private static boolean mManageThreadNotified = false;
    private static HandlerThread mHandlerThread = null;
    private static Handler mHandler = null;
    private static HandlerThread mStatusHandlerThread = null;
    private static Handler mStatusHandler = null;
    private final IBinder mBinder = new DownloadServiceBinder();
    /**
     * Uptime in milliseconds when an item was last found waiting or an automatic retry last ran.
     * manageDownloadQueue measures idle time from here. Being an instance field, it starts fresh
     * with each service instance.
     */
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();
    private Context mAppContext = null;
    public boolean isDownloading = false;
    private PendingIntent mContent = null;
    /**
     * Makes the bulk actions run one at a time. Each action sets it false on entry and true on
     * exit, and returns without doing anything if it is already false, so a request arriving
     * during another one is dropped, not queued.
     */
    private boolean mPrevoiusActionCompleted = true;
    /**
     * Body of the queue thread started on INIT. Each pass runs manageDownloadQueue once, then
     * sleeps until the next notifyTaskManagerThread call.
     */
    private final Runnable ManageThreadPoolRunnable = new Runnable() {
        public void run() {
            try {
                while (true) {
                    // While loading or held, the thread still reaches the wait below, so a later
                    // wake-up can resume dispatching.
                    if (mIsInitialized && !mIsAppPauseThread) {
                        manageDownloadQueue();
                    }
                    synchronized (mManageThreadLock) {
                        // Waits only when no wake-up came since the last one was taken; an
                        // interrupted thread still waits, so that wait() throws.
                        while (!mManageThreadNotified || Thread.currentThread().isInterrupted()) {
                            DebugLog.log("[QNAP]---mManageThreadLock.wait(): " + mManageThreadLock);
                            mManageThreadLock.wait();
                        }
                        mManageThreadNotified = false;
                    }
                }
            } catch (Exception ex) {
                // Reached when wait() throws after DEINIT interrupts the thread; leaving the while
                // loop here ends the thread. Any other exception ends it the same way.
                DebugLog.log(ex);
            }
        }
    };

    /**
     * The pattern has fixed-width, zero-padded fields from the largest unit to the smallest, so
     * these strings sort as text in time order. InsertTimeComparator and CompleteTimeComparator
     * rely on that; for example, hour 09 sorts before hour 10 because both use two digits.
     */
    private String getDateTimeNow() {
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateObj = new Date();
        return curFormater.format(dateObj);
    }

    /**
     * Posted with a delay by manageDownloadQueue when nothing is waiting, so the queue thread
     * rechecks the auto-retry timer even when no other event arrives. It is removed at the start
     * of each dispatch and in onDestroy.
     */
    private final Runnable NotifyManageThreadRunnable = new Runnable() {
        public void run() {
            try {
                notifyTaskManagerThread();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }

    };

    public void setShowNotification(boolean value) {
        mShowNotification = value;
    }

    /**
     * Raises the flag under the lock before notifyAll, so a call made while the queue thread is
     * busy still produces one more pass. Several calls before the thread waits again collapse into
     * a single pass. Callers may hold the service monitor, because the queue thread takes
     * mManageThreadLock only after manageDownloadQueue has returned.
     */
    public void notifyTaskManagerThread() {
        synchronized (mManageThreadLock) {
            mManageThreadNotified = true;
            mManageThreadLock.notifyAll();
        }
    }

    /**
     * True while the last counters show any item that is neither DONE_SUCCESS nor SKIPPED, so
     * failed, stopped and paused items keep it true. For example, 3 items with 1 done give
     * mIncomplete 2, so the result is true.
     */
    public synchronized boolean isWorking() {
        if (mIncomplete > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the display list. Unfinished items come first, by insert time, then finished ones
     * (DONE_SUCCESS or SKIPPED), by complete time. Each group is preceded by a blank
     * TransferVideoItem header of list type 1 or 2, but only when the group is not empty. Example:
     * A waiting and B done give [type-1 header, A, type-2 header, B]; if every item is done, only
     * the type-2 header and the items appear.
     */
    public ArrayList<TransferVideoItem> getDownloadList() {
        ArrayList<TransferVideoItem> sortList = new ArrayList<TransferVideoItem>();
        if (mDownloadList == null)
            return sortList;
        if (mDownloadList.size() <= 0)
            return sortList;

        ArrayList<TransferVideoItem> completedList = new ArrayList<TransferVideoItem>();
        ArrayList<TransferVideoItem> unCompleteList = new ArrayList<TransferVideoItem>();
        TransferVideoItem transferVideoItem = null;
        QvideoDownloadTask qvideoTask = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            transferVideoItem = (TransferVideoItem) iterator.next();
            qvideoTask = mTransferVideoItemToTaskMap.get(transferVideoItem);
            // An item without a task is left out of both groups.
            if (qvideoTask == null)
                continue;

            if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS) {
                // Sets the transferred bytes shown for finished items: the full length for a
                // success, and zero for a skip.
                qvideoTask.setTransferedFileLengthInBytes(qvideoTask.getTotalFileLengthBytes());
                completedList.add(transferVideoItem);
            } else if (transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED) {
                qvideoTask.setTransferedFileLengthInBytes(0);
                completedList.add(transferVideoItem);
            } else {
                unCompleteList.add(transferVideoItem);
            }
        }

        // A null time compares as an empty string, so those items sort to the front of their
        // group.
        Collections.sort(unCompleteList, new InsertTimeComparator());
        Collections.sort(completedList, new CompleteTimeComparator());

        if (unCompleteList.size() > 0) {
            TransferVideoItem splitItem = new TransferVideoItem();
            splitItem.setListType(1);
            sortList.add(splitItem);
        }

        sortList.addAll(unCompleteList);

        if (completedList.size() > 0) {
            TransferVideoItem splitItem = new TransferVideoItem();
            splitItem.setListType(2);
            sortList.add(splitItem);
        }

        sortList.addAll(completedList);
        return sortList;
    }

    /**
     * True if any queued item's task is for a server with the same unique ID. The match is by ID
     * rather than identity, because addDownloadItem gives every task its own copy of the server.
     */
    public synchronized boolean hasTasks(QCL_Server QCLServer) {
        if (QCLServer == null)
            return false;
        if (mDownloadList.size() <= 0)
            return false;

        TransferVideoItem transferVideoItem = null;
        QvideoDownloadTask qvideoTask = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            transferVideoItem = (TransferVideoItem) iterator.next();
            qvideoTask = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (qvideoTask == null)
                continue;
            QCL_Server aServer = qvideoTask.getServer();
            if (aServer == null)
                continue;
            if (aServer.getUniqueID().equals(QCLServer.getUniqueID()))
                return true;
        }
        return false;
    }

    /**
     * Marks every queued task of the same server as having passed the SSL certificate check.
     */
    public synchronized void applyTaskCertificatePass(QvideoDownloadTask targetTask) {
        // The target's server is compared to each task's server by unique ID, since each task
        // holds its own copy of the server.
        QCL_Server targtTaskServer = targetTask.getServer();
        DebugLog.log("[QNAP]---targtTaskServer.getUniqueID(): " + targtTaskServer.getUniqueID());
        if (targtTaskServer == null)
            return;
        if (mDownloadList.size() <= 0)
            return;

        TransferVideoItem transferItem = null;
        QvideoDownloadTask qvideoTask = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            transferItem = (TransferVideoItem) iterator.next();
            qvideoTask = mTransferVideoItemToTaskMap.get(transferItem);
            if (qvideoTask == null)
                continue;
            QCL_Server eachServer = qvideoTask.getServer();

            DebugLog.log("[QNAP]---eachServer.getUniqueID(): " + eachServer.getUniqueID());
            if (eachServer == null)
                continue;
            // Each task on that server gets the flag whatever its item's status, so a later
            // restart of a finished or failed item keeps it.
            if (eachServer.getUniqueID().equals(targtTaskServer.getUniqueID())) {
                qvideoTask.setSSLCertificatePass(true);
            }
        }
    }

    /**
     * Matches on four fields instead of equals: modify time, filename, destination path and target
     * path. Items that differ in any one of them count as different.
     */
    public synchronized boolean isInDownloadList(TransferVideoItem transferVideoItem) {
        if (mDownloadList.size() <= 0)
            return false;
        TransferVideoItem listItem = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            listItem = (TransferVideoItem) iterator.next();
            if (listItem.getTime().equals(transferVideoItem.getTime())
                    && listItem.getFilename().equals(transferVideoItem.getFilename())
                    && listItem.getDownloadDestPath().equals(transferVideoItem.getDownloadDestPath())
                    && listItem.getTargetPath().equals(transferVideoItem.getTargetPath()))
                return true;
        }
        return false;
    }

    /**
     * Acts only when there is room for another active task. It first cancels any pending delayed
     * wake-up. It then either submits the earliest WAITING item or, when there is none, runs the
     * auto-retry backoff and schedules the next delayed wake-up.
     */
    public synchronized void manageDownloadQueue() {
        if (mDownloadList.size() > 0 && mActiveTaskMap.size() < DEFAULT_THREAD_POOL_SIZE) {

            TransferVideoItem firstItem = getFirstWaitingItem();
            if (mHandler != null)
                mHandler.removeCallbacks(NotifyManageThreadRunnable);
            if (firstItem == null) {
                // Idle time in seconds; for example, 4500 ms gives 4.5.
                float spent = (SystemClock.uptimeMillis() - mAutoRetryStartPeriod) / 1000.0f;
                // Failed items are retried only when the network is available and the idle time
                // exceeds the current threshold, chosen by mRetryThresholdIndex.
                if (QCL_NetworkCheck.networkIsAvailable(this) && spent > QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]) {
                    resetAllFailedTaskToWaiting();
                    mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                    // With an array of length 3, the index goes 0, 1, 2 and then stays at 2, so
                    // the waits between retries grow and then hold at the last interval.
                    if (mRetryThresholdIndex < QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length - 1)
                        mRetryThresholdIndex++;
                }
                if (mHandler != null)
                    mHandler.postDelayed(NotifyManageThreadRunnable, QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex] * 1000);
                return;
            } else {
                // Finding a waiting item restarts the idle clock, so the backoff counts only time
                // spent with nothing to start.
                mAutoRetryStartPeriod = SystemClock.uptimeMillis();
            }

            QvideoDownloadTask nextTask = mTransferVideoItemToTaskMap.get(firstItem);
            if (nextTask != null) {
                // Filling both maps makes the active count rise, which blocks the next dispatch
                // until update() removes the entry. It also lets removeItem, stopItem and
                // pauseItem find the future to cancel.
                Future future = mThreadPool.submit(nextTask);
                mActiveFutureTaskMap.put(nextTask, future); // maps running
                // tasks in the thread
                // pool.
                mActiveTaskMap.put(firstItem, nextTask);// maps running tasks
                // with transferVideoItem.
            }
        }
    }

    /**
     * Combines the counters from the last notificationInfo call with a live rate. The rate is the
     * average speed of the first active task found with a positive speed, or 0 if there is none.
     */
    public SummaryInfo getDownloadStatusInfo() {
        mTransferRate = 0;
        if (mActiveTaskMap.size() > 0) {// set transfer rate
            Iterator iterator = mActiveTaskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                QvideoDownloadTask task = (QvideoDownloadTask) entry.getValue();
                if (task != null && task.getAverageSpeed() > 0) {
                    mTransferRate = task.getAverageSpeed();
                    break;
                }
            }
        }
        return new SummaryInfo(mAppContext, Integer.toString(mTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete), Float.toString(mTransferRate));
    }

    /**
     * Returns the earliest-inserted WAITING item that has a task, or null when there is none.
     */
    private TransferVideoItem getFirstWaitingItem() {
        if (mDownloadList == null)
            return null;
        if (mDownloadList.size() <= 0)
            return null;
        ArrayList<TransferVideoItem> list = new ArrayList<TransferVideoItem>();
        TransferVideoItem transferVideoItem = null;
        QvideoDownloadTask qvideoTask = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            transferVideoItem = (TransferVideoItem) iterator.next();
            qvideoTask = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (qvideoTask == null)
                continue;
            if (transferVideoItem.mTransferStatus == TransferVideoItem.WAITING) {
                qvideoTask.setTransferedFileLengthInBytes(qvideoTask.getTransferedFileLengthInBytes());
                list.add(transferVideoItem);
            }
        }

        Collections.sort(list, new InsertTimeComparator());
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    /**
     * Puts three failure statuses back to WAITING: DONE_FAILED, DONE_FAILED_AUTHENTICATION_FAILURE
     * and 10, the status update() stores for FAILED_SSLCERTIFICATE. DONE_FAILED_WIFI_ONLY is left
     * alone, so paused items stay until actionStartAllIncompletedWifiPausedTasks or a broader
     * start action requeues them.
     */
    private void resetAllFailedTaskToWaiting() {
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            TransferVideoItem transferVideoItem = (TransferVideoItem) iterator.next();
            if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_FAILED || transferVideoItem.mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || transferVideoItem.mTransferStatus == 10)
                transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
        }
    }

    /**
     * Reads the preferences to choose the policies, stamps the insert time, queues the item and,
     * if asked, writes its row. Example: wifi_only true and download_rule 1 give network policy 1
     * and OVERWRITE_RULE_SKIP_EXISTING; the defaults give 0 and OVERWRITE_RULE_OVERWRITE.
     */
    public synchronized void addDownloadItem(QCL_Server qcl_server, TransferVideoItem transferVideoItem, String targetPath, boolean updatedToDB) {
        DebugLog.log("[QNAP]---DownloadService addDownloadItem()");

        SharedPreferences prefs = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
        boolean isWifiOnly = prefs.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
        int downloadRule = prefs.getInt("download_rule", 0);
        int networkPolicy = 0;
        int overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;

        if (isWifiOnly)
            networkPolicy = 1;
        if (downloadRule == 1)
            overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;

        // The insert time is set before queuing so the comparator places the item after earlier
        // ones. The five-argument overload does not set it, so rows reloaded on INIT keep their
        // saved time.
        transferVideoItem.setInsertTime(getDateTimeNow());
        DebugLog.log("[QNAP]---DownloadService addDownloadItem() server getUniqueID:" + qcl_server.getUniqueID());
        addDownloadItem(qcl_server, transferVideoItem, targetPath, networkPolicy, overWritePolicy);
        if (updatedToDB)
            writeFileInfoIntoDB(qcl_server, transferVideoItem, false, networkPolicy, overWritePolicy);
    }

    /**
     * Builds a new task for the item with a copy of the server and this service as its observer,
     * registers it in the map and the list, and resets the retry backoff. If the server or item is
     * null, only the counter refresh and the wake-up happen. Adding an equal item again replaces
     * its map entry but appends a second list entry.
     */
    public synchronized void addDownloadItem(QCL_Server server, TransferVideoItem transferVideoItem, String targetPath, int networkPolicy, int overWritePolicy) {
        DebugLog.log("[QNAP]---DownloadService addDownloadItem()");
        if (server != null && transferVideoItem != null) {
            DebugLog.log("[QNAP]---++++++++");
            // Target path and path are both set to the same value, which writeFileInfoIntoDB later
            // stores as from_path.
            transferVideoItem.setTargetPath(targetPath);
            QvideoDownloadTask task = new QvideoDownloadTask();
            transferVideoItem.setPath(targetPath);
            task.setServer(new QCL_Server(server));
            task.setFileItem(transferVideoItem);
            task.setContext(mAppContext);
            task.setNetworkPolicy(networkPolicy);
            task.setOverwritePolicy(overWritePolicy);
            // Registering as observer is what routes the task's result into update().
            task.addObserver(this);
            mTransferVideoItemToTaskMap.put(transferVideoItem, task);
            mDownloadList.add(transferVideoItem);
            DebugLog.log("[QNAP]---mDownloadList.size(): " + mDownloadList.size());
            // New work resets the auto-retry wait to the first interval.
            mRetryThresholdIndex = 0;
            DebugLog.log("[QNAP]-----------");
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * Deletes the temp download file first, even when the item is not in the list. It then removes
     * the item from the list, the task map and the database, and cancels its task if it is
     * running.
     */
    public synchronized void removeItem(TransferVideoItem transferVideoItem) {
        CommonResource.deleteTempDownloadFile(this, transferVideoItem);

        int index = mDownloadList.indexOf(transferVideoItem);
        if (index >= 0 && index < mDownloadList.size() && transferVideoItem != null) {
            mDownloadList.remove(index);
            DebugLog.log("[QNAP]---mTransferVideoItemToTaskMap.remove(transferVideoItem): " + transferVideoItem.getFilename());
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.remove(transferVideoItem);
            // The row is deleted only when the task is known, since the row key needs the task's
            // server ID.
            if (task != null)
                deleteFileInfoFromDB(task.getServer(), transferVideoItem, false);
            DebugLog.log("[QNAP]---TransferVideoItem: " + transferVideoItem.getFilename());

            // The item leaves the list before its task is cancelled. When the task then reports,
            // update() finds index -1, logs it, and still refreshes the counters and wakes the
            // queue thread.
            task = mActiveTaskMap.remove(transferVideoItem);
            if (task != null) {
                Future<QvideoTaskResult> future = mActiveFutureTaskMap.remove(task);
                if (future != null) {
                    task.cancel();
                    // cancel(true) interrupts the pool thread if the task is running.
                    future.cancel(true);
                }
            } else {
                DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
            }
        }
        notificationInfo(false);

    }

    /**
     * Collects the matching items first, then removes each through removeItem, which takes the
     * same monitor again (Java monitors are re-entrant).
     */
    private synchronized void removeAllServerItems(QCL_Server targetServer) {
        TransferVideoItem transferVideoItem = null;
        ArrayList<TransferVideoItem> itemList = new ArrayList<TransferVideoItem>();
        QvideoDownloadTask task = null;
        Iterator iterator = mDownloadList.listIterator();
        while (iterator.hasNext()) {
            transferVideoItem = (TransferVideoItem) iterator.next();
            task = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (task == null)
                continue;
            DebugLog.log("[QNAP]---task.getServer().getUniqueID(): " + task.getServer().getUniqueID());
            DebugLog.log("[QNAP]---server.getUniqueID(): " + targetServer.getUniqueID());
            if (task.getServer().getUniqueID().equals(targetServer.getUniqueID())) {
                itemList.add(transferVideoItem);
            }
        }

        for (Iterator<TransferVideoItem> iterator1 = itemList.iterator(); iterator1.hasNext(); ) {
            transferVideoItem = iterator1.next();
            removeItem(transferVideoItem);
        }
        notificationInfo(false);
    }

    /**
     * Cancels every running task, deletes the temp files of the items that were running, then
     * empties the list and both active maps. The temp files are deleted before the clear because
     * their items are read from mActiveTaskMap's keys. Database rows stay; actionRemoveAllTasks
     * deletes them next.
     */
    private synchronized void removeAllItems(Context context) {
        Iterator iterator = mActiveTaskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            QvideoDownloadTask task = (QvideoDownloadTask) entry.getValue();
            Future<QvideoTaskResult> future = mActiveFutureTaskMap.remove(task); // maps running tasks in the thread pool.
            if (future != null) {
                task.cancel();
                future.cancel(true);
            }
        }
        Iterator iterator1 = mActiveTaskMap.keySet().iterator();
        while (iterator1.hasNext()) {
            TransferVideoItem transferVideoItem = (TransferVideoItem) iterator1.next();
            CommonResource.deleteTempDownloadFile(context, transferVideoItem);
        }

        mActiveTaskMap.clear();
        mActiveFutureTaskMap.clear();
        mDownloadList.clear();
        notificationInfo(false);
    }

    /**
     * Direct map lookup without a list check; returns null for an unknown item.
     */
    public QvideoDownloadTask getTask(TransferVideoItem item) {
        if (mTransferVideoItemToTaskMap != null) {
            return mTransferVideoItemToTaskMap.get(item);
        }
        return null;
    }

    /**
     * Restarts one item at once. It calls retry on the task and submits it directly, skipping the
     * active-count check that manageDownloadQueue applies. With a pool of one thread, the pool
     * queues it behind any task already running.
     */
    public synchronized void startItem(TransferVideoItem transferVideoItem) {
        int index = mDownloadList.indexOf(transferVideoItem);
        if (index >= 0 && index < mDownloadList.size() && transferVideoItem != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (task != null) {
                task.retry();
                Future future = mThreadPool.submit(task);
                mActiveFutureTaskMap.put(task, future); // maps running
                // tasks in the thread
                // pool.
                mActiveTaskMap.put(transferVideoItem, task);// maps running
                // tasks with
                // transferVideoItem.
            }
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * When the status handler exists, the work is posted to its thread and this call returns at
     * once. Otherwise, before onCreate or after onDestroy has cleared it, the action runs inline
     * under this object's monitor. The other public bulk methods below follow the same pattern.
     */
    public synchronized void updateAllIncompletedTaskOverwritePolicy() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
        } else {
            changeAllIncompletedTaskPolicy();
        }
    }

    /**
     * Reapplies the current download_rule preference to the task of each unfinished item and
     * persists it, leaving statuses unchanged. download_rule 1 gives OVERWRITE_RULE_SKIP_EXISTING;
     * any other value gives OVERWRITE_RULE_OVERWRITE.
     */
    private void changeAllIncompletedTaskPolicy() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---changeAllIncompletedTaskPolicy()");
            mPrevoiusActionCompleted = false;

            SharedPreferences prefs = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            int overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            int downloadRule = prefs.getInt("download_rule", 0);
            if (downloadRule == 1)
                overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
            QvideoDownloadTask task = null;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    TransferVideoItem transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED)
                        continue;

                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setOverwritePolicy(overWritePolicy);
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                }

            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void startAllIncompletedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
        } else {
            actionStartAllIncompletedTasks();
        }
    }

    /**
     * Sets each item that is not DONE_SUCCESS, SKIPPED or DOWNLOADING back to WAITING, including
     * stopped, paused and failed ones. It zeroes their progress and speed and persists them. The
     * wake-up then lets the queue thread start them one by one in insert-time order.
     */
    private void actionStartAllIncompletedTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task;
            TransferVideoItem transferVideoItem;

            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED || transferVideoItem.mTransferStatus == TransferVideoItem.DOWNLOADING)
                        continue;

                    transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Runs inline rather than through the status handler, and resumes the queue after
     * stopCurrentRunningTaskAndThread by clearing the hold flag. Unlike
     * actionStartAllIncompletedTasks it skips STOPPED instead of DOWNLOADING, so stopped items
     * stay stopped. Items that were still DOWNLOADING when they were cancelled become WAITING
     * again.
     */
    public synchronized void startAllIncompletedNotStopTasksAndThread() {
        if (mPrevoiusActionCompleted == true) {
            mIsAppPauseThread = false;
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task;
            TransferVideoItem transferVideoItem;

            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED || transferVideoItem.mTransferStatus == TransferVideoItem.STOPPED)
                        continue;

                    transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Like startAllIncompletedTasks, but the requeued tasks are flagged to transfer over mobile
     * data.
     */
    public synchronized void startAllIncompletedTasksForce3G() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
        } else {
            actionStartAllIncompletedTasksForce3G();
        }
    }

    /**
     * The force flag is set on each requeued task in memory only. No row is written here, so the
     * change to WAITING is not persisted until a later write.
     */
    private void actionStartAllIncompletedTasksForce3G() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionStartAllIncompletedTasksForce3G()");
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task;
            TransferVideoItem transferVideoItem;

            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED || transferVideoItem.mTransferStatus == TransferVideoItem.DOWNLOADING)
                        continue;

                    transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        task.setForce3GTransfer(true);
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void startAllOverwriteSkippedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
        } else {
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Acts only on SKIPPED items. They get OVERWRITE_RULE_OVERWRITE in the task and in the row, so
     * the next run replaces the existing file instead of skipping it again.
     */
    private void actionStartAllOverwriteSkippedTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionStartAllOverwriteSkippedTasks()");
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task = null;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    TransferVideoItem transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus != TransferVideoItem.SKIPPED)
                        continue;

                    transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void startAllIncompletedAndSkippedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS);
        } else {
            actionStartAllIncompleteAndSkippedTasks();
        }
    }

    /**
     * Takes every item that is neither done nor downloading, including SKIPPED and STOPPED ones.
     * The overwrite policy comes from the preferences, so with download_rule 1 a skipped file may
     * be skipped again.
     */
    private void actionStartAllIncompleteAndSkippedTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionStartAllIncompleteAndSkippedTasks()");
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task = null;
            TransferVideoItem transferVideoItem;
            SharedPreferences prefs = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            int overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            int downloadRule = prefs.getInt("download_rule", 0);
            if (downloadRule == 1)
                overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;

            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.DOWNLOADING)
                        continue;

                    transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                    task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        task.setOverwritePolicy(overWritePolicy);
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void startAllIncompletedWifiPausedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
        } else {
            actionStartAllIncompletedWifiPausedTasks();
        }
    }

    /**
     * Requeues items paused by pauseItem, which have status DONE_FAILED_WIFI_ONLY, together with
     * the three failure statuses. Each task's network policy is recomputed from the current
     * wifi_only preference: 1 when it is set, otherwise 0.
     */
    private void actionStartAllIncompletedWifiPausedTasks() {
        if (mPrevoiusActionCompleted == true) {
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task = null;
            TransferVideoItem transferVideoItem;

            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    // Read once per item; the value is the same on each pass unless the preference
                    // changes during the loop.
                    SharedPreferences prefs = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
                    int networkPolicy = 0;
                    boolean isWifiOnly = prefs.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                    if (isWifiOnly)
                        networkPolicy = 1;
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY || transferVideoItem.mTransferStatus == TransferVideoItem.DONE_FAILED || transferVideoItem.mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || transferVideoItem.mTransferStatus == 10) {
                        transferVideoItem.mTransferStatus = TransferVideoItem.WAITING;
                        task = mTransferVideoItemToTaskMap.get(transferVideoItem);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setNetworkPolicy(networkPolicy);
                            writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void stopAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
        } else {
            actionStopAllTasks();
        }
    }

    /**
     * Stops each unfinished item through stopItem, which marks it STOPPED, cancels it if running
     * and persists it. The queue thread is not woken here, and stopped items are not picked up
     * because they are not WAITING.
     */
    private void actionStopAllTasks() {
        if (mPrevoiusActionCompleted == true) {

            DebugLog.log("[QNAP]---actionStopAllTasks()");
            mPrevoiusActionCompleted = false;
            TransferVideoItem transferVideoItem;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED)
                        continue;

                    stopItem(this, transferVideoItem);
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void pauseAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
        } else {
            actionPauseAllTasks();
        }
    }

    /**
     * Pauses the unfinished items that the condition below does not exclude, through pauseItem.
     */
    private void actionPauseAllTasks() {
        if (mPrevoiusActionCompleted == true) {

            DebugLog.log("[QNAP]---actionPauseAllTasks()");
            mPrevoiusActionCompleted = false;
            TransferVideoItem transferVideoItem;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                QCL_NetworkCheck.networkIsAvailable(this);
                Iterator iterator = mDownloadList.listIterator();
                while (iterator.hasNext()) {
                    transferVideoItem = (TransferVideoItem) iterator.next();
                    if (transferVideoItem.mTransferStatus == TransferVideoItem.DONE_SUCCESS || transferVideoItem.mTransferStatus == TransferVideoItem.SKIPPED)
                        continue;
                    // only pause tasks not forced to mobile data while connected to a non-type-2 network
                    if (mTransferVideoItemToTaskMap.get(transferVideoItem).isForce3GTransfer() || !QCL_NetworkCheck.isAvailable() || QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_LAN)
                        continue;
                    // pauseItem leaves STOPPED items alone and gives the rest status
                    // DONE_FAILED_WIFI_ONLY, so the wifi-paused restart can pick them up later.
                    pauseItem(transferVideoItem);
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void removeAllCompletedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
        } else {
            actionRemoveAllCompletedTasks();
        }
    }

    /**
     * Walks the list from the end so that removing an item leaves the indexes of the items still
     * to visit unchanged. Example: [A done, B waiting, C done] gives i=2 removing C, i=1 skipping
     * B, i=0 removing A, leaving [B].
     */
    private void actionRemoveAllCompletedTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionRemoveAllCompletedTasks()");
            mPrevoiusActionCompleted = false;
            TransferVideoItem item;
            QvideoDownloadTask task;
            Future<QvideoTaskResult> future;
            for (int i = mDownloadList.size() - 1; i >= 0; --i) {
                item = (TransferVideoItem) mDownloadList.get(i);
                if (item == null)
                    continue;

                if (item.mTransferStatus == TransferVideoItem.DONE_SUCCESS || item.mTransferStatus == TransferVideoItem.SKIPPED) {
                    // A finished task still in the active maps is cancelled before its item is
                    // dropped.
                    task = mActiveTaskMap.remove(item);
                    if (task != null) {
                        future = mActiveFutureTaskMap.remove(task);
                        if (future != null) {
                            task.cancel();
                            future.cancel(true);
                            mTransferVideoItemToTaskMap.remove(item);
                            DebugLog.log("[QNAP]---mTransferVideoItemToTaskMap.remove(TransferVideoItem): " + item.getFilename());
                        }
                    }

                    task = mTransferVideoItemToTaskMap.remove(item);
                    if (task != null) {
                        // An item is removed from the list and its row deleted only when the task
                        // map still held its task at this point.
                        mDownloadList.remove(i);

                        deleteFileInfoFromDB(task.getServer(), item, false);
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * The server travels in the message's obj; the status handler ignores a null one.
     */
    public synchronized void removeAllServerTasks(QCL_Server server) {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_ALL_SERVER_TASKS;
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        } else {
            actionRemoveAllServerTasks(server);
        }
    }

    /**
     * Removes the server's queued items, then deletes every row stored under that server ID,
     * including rows with no queued item.
     */
    private void actionRemoveAllServerTasks(QCL_Server server) {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionRemoveAllServerTasks()");
            mPrevoiusActionCompleted = false;
            removeAllServerItems(server);
            deleteByServerIdFromDB(server);
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void cancelAllRunningTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = STATUS_CANCEL_ALL_RUNNING_TASKS;
            mStatusHandler.sendMessage(msg);
        } else {
            actionCancelAllRunningTasks();
        }
    }

    /**
     * Cancels the paused running tasks of the given server and pauses the queue thread.
     */
    public synchronized boolean stopCurrentRunningTaskAndThread(QCL_Server targetServer) {
        // Returns true if at least one download was cancelled. Only items of the given server
        // whose status is DOWNLOADING are cancelled, and their entries stay in the active maps
        // until update() removes them.
        boolean isStoppedThread = false;
        if (mPrevoiusActionCompleted == true) {
            mPrevoiusActionCompleted = false;
            ArrayList<TransferVideoItem> itemList = new ArrayList<TransferVideoItem>();
            QvideoDownloadTask task = null;
            if (mActiveTaskMap != null && mActiveTaskMap.size() > 0) {
                Iterator iterator = mActiveTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (entry != null && entry.getKey() != null)
                        itemList.add((TransferVideoItem) entry.getKey());
                }
            }
            for (Iterator<TransferVideoItem> iterator1 = itemList.iterator(); iterator1.hasNext(); ) {
                TransferVideoItem transferVideoItem = iterator1.next();
                task = mActiveTaskMap.get(transferVideoItem);
                if (task != null && task.getServer().getUniqueID().equals(targetServer.getUniqueID()) && transferVideoItem.mTransferStatus == TransferVideoItem.DOWNLOADING) {
                    Future<QvideoTaskResult> future = mActiveFutureTaskMap.get(task);
                    if (future != null) {
                        task.cancel();
                        future.cancel(true);
                        // The hold flag makes the queue thread skip dispatching, so no next item
                        // starts until startAllIncompletedNotStopTasksAndThread or INIT clears it.
                        mIsAppPauseThread = true;
                        isStoppedThread = true;
                    }
                } else {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                }
            }
            // The wake-up makes the queue thread pass once through its loop; with the hold flag
            // set, it goes straight back to waiting.
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
        return isStoppedThread;
    }

    /**
     * Cancels every running task and persists its row, leaving item statuses as they are. The keys
     * are copied first, so the removals below do not affect the iteration.
     */
    private void actionCancelAllRunningTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionCancelAllRunningTasks()");
            mPrevoiusActionCompleted = false;
            QvideoDownloadTask task = null;
            ArrayList<TransferVideoItem> itemList = new ArrayList<TransferVideoItem>();
            synchronized (mActiveTaskMap) {
                if (mActiveTaskMap != null && mActiveTaskMap.size() > 0) {
                    Iterator iterator = mActiveTaskMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (entry != null && entry.getKey() != null)
                            itemList.add((TransferVideoItem) entry.getKey());
                    }
                }
            }
            for (Iterator<TransferVideoItem> iterator1 = itemList.iterator(); iterator1.hasNext(); ) {
                TransferVideoItem transferVideoItem = iterator1.next();
                task = mActiveTaskMap.remove(transferVideoItem);
                if (task != null) {
                    Future<QvideoTaskResult> future = mActiveFutureTaskMap.remove(task);
                    if (future != null) {
                        task.cancel();
                        future.cancel(true);
                    }
                    writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                } else {
                    DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
                }
            }
            mPrevoiusActionCompleted = true;
        }
    }

    public synchronized void removeAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
        } else {
            actionRemoveAllTasks();
        }
    }

    /**
     * Empties the queue and cancels running tasks through removeAllItems, then deletes every row
     * in the download table.
     */
    private void actionRemoveAllTasks() {
        if (mPrevoiusActionCompleted == true) {
            DebugLog.log("[QNAP]---actionRemoveAllTasks()");
            mPrevoiusActionCompleted = false;
            removeAllItems(this);
            deleteAllFileInfoFromDB();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Marks the item as stopped and cancels its running task.
     */
    public synchronized void stopItem(Context context, TransferVideoItem transferVideoItem) {
        // The temp file is deleted before the list lookup, so it also goes for an item that is not
        // queued.
        CommonResource.deleteTempDownloadFile(context, transferVideoItem);

        int index = mDownloadList.indexOf(transferVideoItem);
        if (index >= 0 && index < mDownloadList.size() && transferVideoItem != null) {
            DebugLog.log("[QNAP]---TransferVideoItem: " + transferVideoItem.getFilename());

            // The status is set before cancelling. update() changes the status only when
            // task.isCancelled() is false, so the result reported by a cancelled task leaves
            // STOPPED in place.
            transferVideoItem.mTransferStatus = TransferVideoItem.STOPPED;
            QvideoDownloadTask task = null;

            task = mActiveTaskMap.remove(transferVideoItem);
            if (task != null) {

                Future<QvideoTaskResult> future = mActiveFutureTaskMap.remove(task);
                if (future != null) {
                    task.cancel();
                    future.cancel(true);
                }

                writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
            } else {
                DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
            }
            // This second write covers an item that was not running. For a running one, the row is
            // written twice with the same values.
            task = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (task != null) {
                writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());

            }

        }
    }

    /**
     * Marks the item as paused and cancels its running task, unless it is stopped.
     */
    public synchronized void pauseItem(TransferVideoItem transferVideoItem) {
        int index = mDownloadList.indexOf(transferVideoItem);
        if (index >= 0 && index < mDownloadList.size() && transferVideoItem != null) {

            // A stopped item is not turned into a paused one.
            if (transferVideoItem.mTransferStatus == TransferVideoItem.STOPPED)
                return;
            DebugLog.log("[QNAP]---TransferVideoItem: " + transferVideoItem.getFilename());

            // Pausing reuses the DONE_FAILED_WIFI_ONLY status. resetAllFailedTaskToWaiting skips
            // it, so only the wifi-paused restart or the broader start actions requeue the item.
            transferVideoItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
            QvideoDownloadTask task = null;

            task = mActiveTaskMap.remove(transferVideoItem);
            if (task != null) {

                Future<QvideoTaskResult> future = mActiveFutureTaskMap.remove(task);
                if (future != null) {
                    task.cancel();
                    future.cancel(true);
                }
                writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
            } else {
                DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
            }
            // Persists the paused status even when the item was not running.
            task = mTransferVideoItemToTaskMap.get(transferVideoItem);
            if (task != null) {
                writeFileInfoIntoDB(task.getServer(), transferVideoItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());

            }

        }
    }

    /**
     * Returns null when the item is not queued or has no task.
     */
    public String getServerHost(TransferVideoItem vi) {
        if (mDownloadList == null)
            return null;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getServerHost();
        }
        return null;
    }

    public String getServerName(TransferVideoItem vi) {
        if (mDownloadList == null)
            return null;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getServerName();
        }
        return null;

    }

    /**
     * Returns -1 when the item is not in the list, 0 when it is listed without a task, and
     * otherwise the task's progress.
     */
    public int getProgress(TransferVideoItem vi) {
        if (mDownloadList == null)
            return -1;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getProgress();
            else
                return 0;
        }
        return -1;
    }

    /**
     * Same scheme as getProgress: -1 when the item is not listed, 0.0 when it has no task.
     */
    public float getAverageSpeed(TransferVideoItem vi) {
        if (mDownloadList == null)
            return -1;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getAverageSpeed();
            else
                return 0.0f;
        }
        return -1;
    }

    /**
     * Returns 0 both when the item is not found and when it has no task, so a 0 result does not
     * tell these cases apart.
     */
    public long getTransferedFileLengthInBytes(TransferVideoItem vi) {
        if (mDownloadList == null)
            return 0;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getTransferedFileLengthInBytes();
        }
        return 0;
    }

    /**
     * Returns 0 when the item is not found or has no task, as getTransferedFileLengthInBytes does.
     */
    public long getTotalFileLengthInBytes(TransferVideoItem vi) {
        if (mDownloadList == null)
            return 0;
        int index = mDownloadList.indexOf(vi);
        if (index >= 0 && index < mDownloadList.size() && vi != null) {
            QvideoDownloadTask task = mTransferVideoItemToTaskMap.get(vi);
            if (task != null)
                return task.getTotalFileLengthBytes();
        }
        return 0;
    }

    public String getInsertTime(TransferVideoItem vi) {
        if (vi != null)
            return vi.getInsertTime();
        else
            return "";
    }

    /**
     * Maps the list position of each active item to its progress. Positions come from indexOf at
     * call time, so they can shift after a removal. An exception is logged and the entries
     * collected so far are returned.
     */
    public HashMap<Integer, Integer> getActiveTaskProgressMap() {
        HashMap<Integer, Integer> activeTaskProgressIndexMap = new HashMap<Integer, Integer>();
        try {
            Iterator iterator = mActiveTaskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int index = mDownloadList.indexOf(entry.getKey());
                if (index != -1) {
                    QvideoDownloadTask task = (QvideoDownloadTask) entry.getValue();
                    if (task != null) {
                        int progress = task.getProgress();
                        activeTaskProgressIndexMap.put(index, progress);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return activeTaskProgressIndexMap;
    }

    /**
     * Hands out the DownloadServiceBinder; clients call getService on it to reach this instance.
     */
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Creates the two handler threads if needed and always sends INIT to the queue handler, so the
     * pool and queue thread are rebuilt and saved rows reloaded on each creation.
     */
    public void onCreate() {
        DebugLog.log("[QNAP]---onCreate() called");
        super.onCreate();
        mAppContext = getApplicationContext();
        try {
            // The handler threads are static and created once per process; a later onCreate reuses
            // them, builds their handlers for this instance and sends INIT again.
            if (mHandler == null) {
                DebugLog.log("[QNAP]---onCreate() mHandler start;");
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("DownloadServiceHandlerThread");
                    mHandlerThread.start();
                }
                mHandler = new Handler(mHandlerThread.getLooper()) {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case DownloadService.INIT:
                                // Cleared during the reload so the queue thread, started just
                                // below, skips dispatching until every row has been added back.
                                mIsInitialized = false;
                                try {
                                    // Each INIT builds a new pool and queue thread; DEINIT ends
                                    // the previous ones.
                                    mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
                                    mProcessDownloadListThread = new Thread(ManageThreadPoolRunnable);
                                    mProcessDownloadListThread.start();

                                    // The name and version passed here are the same as in every
                                    // other database access in this class, so all of them use the
                                    // same table.
                                    QCL_DownloadDatabaseManager database = new QCL_DownloadDatabaseManager(DownloadService.this, "qvideo_db", null, 4);
                                    Cursor c = database.queryAll();
                                    ArrayList<QvideoDownloadTask> allTaskList = new ArrayList<QvideoDownloadTask>();
                                    if (c != null) {
                                        allTaskList = queryAllDownloadTask(DownloadService.this, c);
                                    }
                                    database.close();

                                    DebugLog.log("[QNAP]---DownloadService onCreate() taskList size:" + allTaskList.size());
                                    // The five-argument overload writes no row and keeps the
                                    // stored insert time. It wakes the queue thread, which
                                    // dispatches nothing until the flag below is set.
                                    for (QvideoDownloadTask todoTaskInfo : allTaskList)
                                        addDownloadItem(todoTaskInfo.getServer(), todoTaskInfo.getFileItem(), todoTaskInfo.getFileItem().getPath(), todoTaskInfo.getNetworkPolicy(), todoTaskInfo.getOverwritePolicy());
                                    mShowNotification = true;
                                } catch (Exception ex) {
                                    DebugLog.log(ex);
                                }
                                // Set even when the reload failed, so the queue runs with whatever
                                // items were added.
                                mIsInitialized = true;
                                mIsAppPauseThread = false;
                                notifyTaskManagerThread();

                                break;
                            case DownloadService.DEINIT:
                                try {
                                    mIsInitialized = false;
                                    mShowNotification = false;
                                    mIsAppPauseThread = false;

                                    // The interrupt ends the queue thread through its wait();
                                    // shutdownNow interrupts the pool threads.
                                    mProcessDownloadListThread.interrupt();
                                    mProcessDownloadListThread = null;
                                    mThreadPool.shutdownNow();

                                    // Only memory is cleared; the database rows stay, so the next
                                    // INIT reloads them.
                                    mDownloadList.clear();
                                    mTransferVideoItemToTaskMap.clear();
                                    mActiveFutureTaskMap.clear();
                                    mActiveTaskMap.clear();
                                } catch (Exception ex) {
                                    DebugLog.log(ex);
                                }
                                break;
                        }
                    }
                };
            }
            if (mHandler != null && mHandlerThread != null) {
                DebugLog.log("[QNAP]---onCreate() mHandler.sendEmptyMessage(INIT);");
                mHandler.sendEmptyMessage(INIT);
            }
            if (mStatusHandler == null) {
                if (mStatusHandlerThread == null) {
                    mStatusHandlerThread = new HandlerThread("DownloadServiceStatusHandlerThread");
                    mStatusHandlerThread.start();
                }
                // Handles one message at a time on its own thread, so posted actions run in the
                // order they were sent.
                mStatusHandler = new Handler(mStatusHandlerThread.getLooper()) {
                    public void handleMessage(Message msg) {
                        DebugLog.log("[QNAP]---Status Handler: " + msg.what);
                        switch (msg.what) {
                            case STATUS_START_ALL_INCOMPLETED_TASKS:
                                actionStartAllIncompletedTasks();
                                break;
                            case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
                                actionStartAllOverwriteSkippedTasks();
                                break;
                            case STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
                                changeAllIncompletedTaskPolicy();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
                                actionStartAllIncompletedWifiPausedTasks();
                                break;
                            case STATUS_STOP_ALL_TASKS:
                                actionStopAllTasks();
                                break;
                            case STATUS_PAUSE_ALL_TASKS:
                                actionPauseAllTasks();
                                break;
                            case STATUS_REMOVE_ALL_COMPLETED_TASKS:
                                actionRemoveAllCompletedTasks();
                                break;
                            case STATUS_REMOVE_ALL_SERVER_TASKS:
                                QCL_Server server = (QCL_Server) msg.obj;
                                if (server != null) {
                                    actionRemoveAllServerTasks(server);
                                }
                                break;
                            case STATUS_REMOVE_ALL_TASKS:
                                actionRemoveAllTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS:
                                actionStartAllIncompleteAndSkippedTasks();
                                break;
                            case STATUS_CANCEL_ALL_RUNNING_TASKS:
                                actionCancelAllRunningTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
                                actionStartAllIncompletedTasksForce3G();
                                break;
                        }
                    }
                };

            }

        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Removes the pending delayed wake-up, queues DEINIT, and drops both handlers so that the next
     * onCreate builds new ones on the same threads.
     */
    public void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy() called");
        if (mHandler != null)
            mHandler.removeCallbacks(NotifyManageThreadRunnable);

        if (mHandler != null && mHandlerThread != null) {
            mHandler.sendEmptyMessage(DEINIT);
            // A DEINIT already queued is still delivered, because its message holds the handler
            // and the looper thread keeps running.
            mHandler = null;
        }
        // With no status handler, the public bulk methods run their actions inline.
        mStatusHandler = null;

        super.onDestroy();
    }

    public void onRebind(Intent arg0) {
        DebugLog.log("[QNAP]---onRebind() called");
        super.onRebind(arg0);
    }

    public void onStart(Intent intent, int startId) {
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
     * Recounts the statuses from the list and publishes them. Stopped and paused items fall into
     * neither failed nor waiting but still count as incomplete. Example: 5 items with 2
     * DONE_SUCCESS, 1 SKIPPED and 1 DONE_FAILED give completed 3, failed 1 and incomplete 2.
     */
    private void notificationInfo(boolean needUpdateTotalCompleteCount) {
        try {
            int total = mDownloadList.size();
            int completed = 0;
            int failed = 0;
            int waiting = 0;

            for (int i = 0; i < total; i++) {
                if (((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == TransferVideoItem.DONE_SUCCESS || ((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == TransferVideoItem.SKIPPED) {
                    completed++;
                } else if (((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == TransferVideoItem.DONE_FAILED || ((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE || ((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == 10) {
                    failed++;
                } else if (((TransferVideoItem) mDownloadList.get(i)).mTransferStatus == TransferVideoItem.WAITING) {
                    waiting++;
                }
            }

            mTotal = total;
            mCompleted = completed;
            mFailed = failed;
            mWaiting = waiting;
            mIncomplete = total - completed;

            CommonResource.setDownloadInfo(Integer.toString(total), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete));

            // The notification is refreshed only after a success or skip, and only once INIT has
            // finished.
            if (mIsInitialized && needUpdateTotalCompleteCount) {
                CommonResource.updateNotification(this, false);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return;
    }

    /**
     * Inserts or updates the item's row from the server and item fields. complete_time is written
     * only when needUpdateTotalCompleteCount is true, which update() passes for a success or skip.
     * A null server writes nothing.
     */
    private synchronized void writeFileInfoIntoDB(QCL_Server serverInfo, TransferVideoItem taskFileInfo, boolean needUpdateTotalCompleteCount, int networkPolicy, int overwritePolicy) {
        DebugLog.log("[QNAP]---DownloadService writeFileInfoIntoDB()");
        if (serverInfo == null) {
            DebugLog.logE("QCL_Server is null");
            return;
        }
        DebugLog.log("[QNAP]---DownloadService writeFileInfoIntoDB() serverInfo.getUniqueID():" + serverInfo.getUniqueID());
        ContentValues values = new ContentValues();
        values.put("server_id", serverInfo.getUniqueID());
        values.put("server_name", serverInfo.getName());
        values.put("server_host", serverInfo.getHost());
        values.put("server_local_ip", serverInfo.getLocalIPstring());
        values.put("server_ddns", serverInfo.getDdnsListString());
        values.put("server_external_ip", serverInfo.getExternalIP());
        values.put("server_port", serverInfo.getPort());
        values.put("ssl_login", serverInfo.getSSL());
        values.put("user_name", serverInfo.getUsername());
        values.put("password", serverInfo.getPassword());
        values.put("file_size", Long.valueOf(taskFileInfo.getFileSize()));
        values.put("source_file_name", taskFileInfo.getFilename());
        values.put("destination_file_name", taskFileInfo.getFilename());
        values.put("from_path", taskFileInfo.getTargetPath());
        values.put("to_path", taskFileInfo.getDownloadDestPath());
        values.put("task_status", Integer.toString(taskFileInfo.mTransferStatus));
        values.put("task_action", "Download");
        values.put("content_type", "File");
        values.put("insert_time", taskFileInfo.getInsertTime());
        values.put("modify_time", taskFileInfo.getTime());
        values.put("network_policy", Integer.valueOf(networkPolicy).toString());
        values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());
        values.put("image_url", taskFileInfo.getImageUrl());
        values.put("imageloader_filename", taskFileInfo.getImageloader_FileID());
        values.put("album_id", taskFileInfo.getMediaId());
        values.put("original_path", taskFileInfo.getOriginalPath());
        values.put("file_id", taskFileInfo.getFileId());
        values.put("type", Integer.valueOf(taskFileInfo.getMediaType()));

        if (needUpdateTotalCompleteCount) {
            values.put("complete_time", taskFileInfo.getCompleteTime());
        }
        QCL_DownloadDatabaseManager database = null;
        database = new QCL_DownloadDatabaseManager(this, "qvideo_db", null, 4);
        // Rows are found by server ID and filename, so two items with the same file name from the
        // same server share one row. Deletion in deleteFileInfoFromDB also matches on the target
        // path.
        if (database.getCount(serverInfo.getUniqueID(), taskFileInfo.getFilename()) == 0) {
            DebugLog.log("[QNAP]---DataBase sqliteDownloadlist.insert");
            database.insert(values);
        } else
            database.update(values, serverInfo.getUniqueID(), taskFileInfo.getFilename(), needUpdateTotalCompleteCount);
        database.close();
    }

    private synchronized void deleteByServerIdFromDB(QCL_Server serverInfo) {
        QCL_DownloadDatabaseManager database = new QCL_DownloadDatabaseManager(this, "qvideo_db", null, 4);
        database.delete(serverInfo.getUniqueID());
        database.close();
    }

    /**
     * With isAll false, deletes the row matching the server ID, target path and filename; callers
     * here always pass false.
     */
    private synchronized void deleteFileInfoFromDB(QCL_Server serverInfo, TransferVideoItem taskFileInfo, boolean isAll) {
        QCL_DownloadDatabaseManager database = new QCL_DownloadDatabaseManager(this, "qvideo_db", null, 4);
        if (!isAll)
            database.delete(serverInfo.getUniqueID(), taskFileInfo.getTargetPath(), taskFileInfo.getFilename());
        else
            database.deleteAll();
        database.close();
    }

    private synchronized void deleteAllFileInfoFromDB() {
        QCL_DownloadDatabaseManager database = new QCL_DownloadDatabaseManager(this, "qvideo_db", null, 4);
        database.deleteAll();
        database.close();
    }

    /**
     * Receives each task's result. If the task was not cancelled, it maps the result code to the
     * item's status. It then frees the active slot, persists the row, refreshes the counters and,
     * in the finally block, wakes the queue thread so the next waiting item can start.
     */
    public void update(Observable observable, Object data) {
        int index = -1;
        try {
            QvideoDownloadTask task = (QvideoDownloadTask) observable;
            QvideoTaskResult result = (QvideoTaskResult) data;
            if (task != null && result != null) {
                boolean needUpdateTotalCompleteCount = false;
                index = mDownloadList.indexOf(result.mFileItem);
                if (index != -1 && index < mDownloadList.size()) {
                    TransferVideoItem transferVideoItem = (TransferVideoItem) mDownloadList.get(index);
                    if (transferVideoItem != null) {
                        DebugLog.log("[QNAP]---item.getName(): " + transferVideoItem.getFilename());
                        // For a cancelled task the status stays as stopItem, pauseItem or the
                        // cancel path left it.
                        if (!task.isCancelled()) {
                            if (result.getError() == QvideoTaskResult.ReturnCode.SUCCESS) {
                                transferVideoItem.mTransferStatus = TransferVideoItem.DONE_SUCCESS;
                                needUpdateTotalCompleteCount = true;
                            } else if (result.getError() == QvideoTaskResult.ReturnCode.SKIPPED) {
                                transferVideoItem.mTransferStatus = TransferVideoItem.SKIPPED;
                                needUpdateTotalCompleteCount = true;
                            } else if (result.getError() == QvideoTaskResult.ReturnCode.FAILED_WIFI_ONLY) {
                                transferVideoItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
                            } else if (result.getError() == QvideoTaskResult.ReturnCode.AUTHFAILED) {
                                transferVideoItem.mTransferStatus = TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE;
                            } else if (result.getError() == QvideoTaskResult.ReturnCode.FAILED_SSLCERTIFICATE) {
                                // 10 is the status for a certificate failure.
                                // resetAllFailedTaskToWaiting, notificationInfo and the
                                // wifi-paused restart treat it like the other failures.
                                transferVideoItem.mTransferStatus = 10;
                            } else {
                                DebugLog.log("[QNAP]---item.mTransferStatus = TransferVideoItem.DONE_FAILED");
                                transferVideoItem.mTransferStatus = TransferVideoItem.DONE_FAILED;
                            }
                        }
                        // Removing the entries frees the slot that manageDownloadQueue checks.
                        mActiveFutureTaskMap.remove(task);
                        mActiveTaskMap.remove(transferVideoItem);

                        if (needUpdateTotalCompleteCount)
                            transferVideoItem.setCompleteTime(getDateTimeNow());
                        writeFileInfoIntoDB(task.getServer(), transferVideoItem, needUpdateTotalCompleteCount, task.getNetworkPolicy(), task.getOverwritePolicy());

                    } else {
                        DebugLog.log("[QNAP]---mDownloadList.get(index) is null! index: " + index);
                    }
                } else {
                    DebugLog.log("[QNAP]---mDownloadList.get(index) out of bound! index: " + index);
                }
                if (needUpdateTotalCompleteCount) {
                    CommonResource.increaseDownloadDisplayCompleteCount();
                }
                notificationInfo(needUpdateTotalCompleteCount);
            } else {
                DebugLog.log("[QNAP]---taskFuture.get() is null!");
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            // Runs even after an exception, so the queue keeps moving whatever this call hit.
            notifyTaskManagerThread();
        }
    }

    /**
     * Builds the download tasks stored in the database rows of the cursor and closes it.
     */
    public ArrayList<QvideoDownloadTask> queryAllDownloadTask(Context context, Cursor c) {
        // The tasks built here only carry data. addDownloadItem later makes the working task with
        // the context and observer.
        DebugLog.log("[QNAP]---QCL_DownloadDatabaseManager queryAll");
        ArrayList<QvideoDownloadTask> taskResultList = new ArrayList<QvideoDownloadTask>();
        if (context == null || c == null)
            return taskResultList;

        c.moveToFirst();
        boolean isWifiOnly = false;
        int downloadRule = 0;
        SharedPreferences prefs = context.getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
        isWifiOnly = prefs.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
        downloadRule = prefs.getInt("download_rule", 0);

        if (c.getCount() > 0) {
            int networkPolicyStored = 0;
            int overWritePolicyStored = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            int overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            // The preferences give only starting values, and a non-null stored column overrides
            // them. Example: wifi_only true with a stored network_policy of "0" ends at 0; with a
            // null column it ends at 1.
            int networkPolicy = networkPolicyStored;
            do {
                if (isWifiOnly) {
                    networkPolicy = 1;
                } else {
                    networkPolicy = networkPolicyStored;
                }
                if (downloadRule == 1) {
                    overWritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
                } else {
                    overWritePolicy = overWritePolicyStored;
                }

                QCL_Server server = new QCL_Server();
                server.setUniqueID(c.getString(c.getColumnIndex("server_id")));
                server.setName(c.getString(c.getColumnIndex("server_name")));
                server.setHost(c.getString(c.getColumnIndex("server_host")));
                server.setLocalIPstring(c.getString(c.getColumnIndex("server_local_ip")));
                server.setDdnsListString(c.getString(c.getColumnIndex("server_ddns")));
                server.setExternalIP(c.getString(c.getColumnIndex("server_external_ip")));
                server.setPort(c.getString(c.getColumnIndex("server_port")));
                server.setSSL(c.getString(c.getColumnIndex("ssl_login")));
                server.setUsername(c.getString(c.getColumnIndex("user_name")));
                server.setPassword(c.getString(c.getColumnIndex("password")));

                String fileName = c.getString(c.getColumnIndex("source_file_name"));
                // Example: "clip.MP4" gives "mp4"; a name with no dot, a leading dot only, or a
                // trailing dot gives "".
                int dotPos = fileName.lastIndexOf('.');
                String extension = "";
                if (0 < dotPos && dotPos < fileName.length() - 1)
                    extension = fileName.substring(dotPos + 1).toLowerCase();
                String fromPath = c.getString(c.getColumnIndex("from_path"));
                String toPath = c.getString(c.getColumnIndex("to_path"));
                String insertTime = c.getString(c.getColumnIndex("insert_time"));
                String modifyTime = c.getString(c.getColumnIndex("modify_time"));
                String completeTime = c.getString(c.getColumnIndex("complete_time"));
                String fileSize = c.getString(c.getColumnIndex("file_size"));
                String networkPolicyStr = c.getString(c.getColumnIndex("network_policy"));
                if (networkPolicyStr != null)
                    networkPolicy = new Integer(networkPolicyStr).intValue();
                String overWritePolicyStr = c.getString(c.getColumnIndex("overwrite_policy"));
                if (overWritePolicyStr != null)
                    overWritePolicy = new Integer(overWritePolicyStr).intValue();
                String imageUrl = c.getString(c.getColumnIndex("image_url"));
                String imageloaderFileId = c.getString(c.getColumnIndex("imageloader_filename"));
                String mediaId = c.getString(c.getColumnIndex("album_id"));
                String originalPath = c.getString(c.getColumnIndex("original_path"));
                String fileId = c.getString(c.getColumnIndex("file_id"));
                String mediaType = c.getString(c.getColumnIndex("type"));

                TransferVideoItem viItem = new TransferVideoItem();
                viItem.setFilename(fileName);
                viItem.setExtention(extension);
                // A non-numeric file_size or task_status throws out of this method, and INIT's
                // catch then skips every row.
                viItem.setFileSize(Long.valueOf(fileSize));
                viItem.mTransferStatus = Integer.parseInt(c.getString(c.getColumnIndex("task_status")));
                // Nothing is running right after a restart, so a saved DOWNLOADING row is queued
                // again as WAITING.
                if (viItem.mTransferStatus == TransferVideoItem.DOWNLOADING)
                    viItem.mTransferStatus = TransferVideoItem.WAITING;
                viItem.setDownloadDestPath(toPath);
                viItem.setPath(fromPath);
                viItem.setTime(modifyTime);
                viItem.setInsertTime(insertTime);
                viItem.setCompleteTime(completeTime);
                viItem.setImageUrl(imageUrl);
                viItem.setImageloader_FileID(imageloaderFileId);
                viItem.setMediaId(mediaId);
                viItem.setOriginalPath(originalPath);
                viItem.setFileId(fileId);

                QvideoDownloadTask todoTaskInfo = new QvideoDownloadTask();
                todoTaskInfo.setNetworkPolicy(networkPolicy);
                todoTaskInfo.setOverwritePolicy(overWritePolicy);
                todoTaskInfo.setServer(server);
                todoTaskInfo.setFileItem(viItem);
                taskResultList.add(todoTaskInfo);

                c.moveToNext();
            }
            while (!c.isAfterLast());
        }
        // Closes the cursor here; the caller closes the database.
        c.close();
        return taskResultList;
    }

    /**
     * Lets a bound client get this service instance directly.
     */
    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private class InsertTimeComparator implements Comparator<Object> {
        public InsertTimeComparator() {
        }

        /**
         * Compares insert times as text; lowercasing changes nothing for digits. If either operand
         * is null, both sides stay empty, so the result is 0.
         */
        public int compare(Object firstDownloadItem, Object secondDownloadItem) {
            String firstInsetTime = "", secondInsertTime = "";
            TransferVideoItem transferVideoItem1 = (TransferVideoItem) firstDownloadItem;
            TransferVideoItem transferVideoItem2 = (TransferVideoItem) secondDownloadItem;
            if (transferVideoItem1 != null && transferVideoItem2 != null) {
                firstInsetTime = transferVideoItem1.getInsertTime();
                if (firstInsetTime == null)
                    firstInsetTime = "";
                secondInsertTime = transferVideoItem2.getInsertTime();
                if (secondInsertTime == null)
                    secondInsertTime = "";
            }
            return firstInsetTime.toLowerCase().compareTo(secondInsertTime.toLowerCase());
        }
    }

    private class CompleteTimeComparator implements Comparator<Object> {
        public CompleteTimeComparator() {
        }

        /**
         * Same as InsertTimeComparator, but on complete time; items that never finished have none
         * and sort first.
         */
        public int compare(Object firstDownloadItem, Object secondDownloadItem) {
            String firstComplereTime = "", secondComplereTime = "";
            TransferVideoItem transferVideoItem1 = (TransferVideoItem) firstDownloadItem;
            TransferVideoItem transferVideoItem2 = (TransferVideoItem) secondDownloadItem;
            if (transferVideoItem1 != null && transferVideoItem2 != null) {
                firstComplereTime = transferVideoItem1.getCompleteTime();
                if (firstComplereTime == null)
                    firstComplereTime = "";
                secondComplereTime = transferVideoItem2.getCompleteTime();
                if (secondComplereTime == null)
                    secondComplereTime = "";
            }
            return firstComplereTime.toLowerCase().compareTo(secondComplereTime.toLowerCase());
        }
    }

    /**
     * Returns the service like DownloadServiceBinder; onBind hands out DownloadServiceBinder.
     */
    public class MyBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

}
