/*
 * Runs Runnables on a pool of three worker threads that exists only between init and deinit. init
 * creates the pool and execute hands it work. deinit interrupts running tasks, drops queued ones
 * and clears the field. Any exception in execute, such as a rejection or a call while the pool is
 * null, is printed and that Runnable is never run.
 */
package com.zendavel.qvideo.util;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncThreadPoolManager {

    private ThreadPoolExecutor mAsyncLoadSharedFolderInfoThreadPool;
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private static final int MAX_THREAD_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_TIME = 10000;

    public AsyncThreadPoolManager(Context context) {
    }

    public void init() {
        mAsyncLoadSharedFolderInfoThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
    }

    public void deinit() {
        if (mAsyncLoadSharedFolderInfoThreadPool != null) {
            mAsyncLoadSharedFolderInfoThreadPool.shutdownNow();
            mAsyncLoadSharedFolderInfoThreadPool = null;
        }
    }

    public void execute(Runnable asyncLoadMoreInfoRunnable) {
        try {
            mAsyncLoadSharedFolderInfoThreadPool.execute(asyncLoadMoreInfoRunnable);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
