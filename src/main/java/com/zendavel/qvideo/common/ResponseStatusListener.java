/*
 * Tracks a cancel flag plus the most recent Future for each of six kinds of video-station request,
 * so one cancel() call can stop whichever of them is pending. Callers store each submitted Future
 * through its setter, poll isCancelled() while working, and read the Futures back through the
 * getters. cancel() raises the flag and then calls cancel(false) on every stored Future, so a task
 * already running is not interrupted and must notice the flag itself. resetCancel() lowers the
 * flag again before the listener is reused.
 */
package com.zendavel.qvideo.common;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.nasapi.response.videostation.AlbumListResponse;
import com.zendavel.nasapi.response.videostation.CommandOutputResponse;
import com.zendavel.nasapi.response.videostation.FileListResponse;
import com.zendavel.nasapi.response.videostation.FolderListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse;
import com.zendavel.nasapi.response.videostation.VideoStationResponse;

import java.util.concurrent.Future;

public class ResponseStatusListener
{
    /**
     * Set by cancel() and cleared only by resetCancel(); read under the same lock through
     * isCancelled().
     */
    private boolean cancel = false;
    /**
     * Each slot holds only the latest Future passed to its setter; cancel() skips a slot that is
     * still null.
     */
    private Future<FileListResponse> mFileListResponse = null;
    private Future<TimeLineListResponse> mTimeLineListResponse = null;
    private Future<FolderListResponse> mFolderListResponse = null;
    private Future<AlbumListResponse> mAlbumListResponse = null;
    private Future<CommandOutputResponse> mCommandOutputResponse = null;
    private Future<VideoStationResponse<Void>> mVideoStationResponse = null;

    public ResponseStatusListener()
    {

    }

    public synchronized boolean isCancelled()
    {
        return cancel;
    }

    public synchronized void cancel()
    {
        // The flag is raised before the Futures are touched, so code polling isCancelled() stops
        // even when no Future was registered yet.
        cancel = true;
        if (mFileListResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mFileListResponse task");
            // With false, Future.cancel stops a task that has not started but lets a running one
            // finish; on a task that already completed it has no effect.
            mFileListResponse.cancel(false);
        }
        if (mTimeLineListResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mTimeLineListResponse task");
            mTimeLineListResponse.cancel(false);
        }
        if (mFolderListResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mFolderListResponse task");
            mFolderListResponse.cancel(false);
        }
        if (mAlbumListResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mAlbumListResponse task");
            mAlbumListResponse.cancel(false);
        }
        if (mCommandOutputResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mCommandOutputResponse task");
            mCommandOutputResponse.cancel(false);
        }
        if (mVideoStationResponse != null)
        {
            DebugLog.log("[QNAP]---cancel mVideoStationResponse task");
            mVideoStationResponse.cancel(false);
        }
    }

    /**
     * Clears only the flag; the stored Futures stay in place, so a later cancel() calls
     * cancel(false) on them again.
     */
    public synchronized void resetCancel()
    {
        cancel = false;
    }

    /**
     * Replaces any earlier Future of this kind without cancelling it.
     */
    public void setFileListResponse(Future<FileListResponse> response)
    {
    	mFileListResponse = response;
    }

    public synchronized Future<FileListResponse> getFileListResponse()
    {
        return mFileListResponse;
    }

    public void setTimeLineListResponse(Future<TimeLineListResponse> response)
    {
    	mTimeLineListResponse = response;
    }

    public synchronized Future<TimeLineListResponse> getTimeLineListResponse()
    {
        return mTimeLineListResponse;
    }

    public void setFolderListResponse(Future<FolderListResponse> response)
    {
    	mFolderListResponse = response;
    }

    public synchronized Future<FolderListResponse> getFolderListResponse()
    {
        return mFolderListResponse;
    }

    public void setAlbumListResponse(Future<AlbumListResponse> response)
    {
    	mAlbumListResponse = response;
    }

    public synchronized Future<AlbumListResponse> getAlbumListResponse()
    {
        return mAlbumListResponse;
    }

    public void setCommandOutputResponse(Future<CommandOutputResponse> response)
    {
    	mCommandOutputResponse = response;
    }

    public synchronized Future<CommandOutputResponse> getCommandOutputResponse()
    {
        return mCommandOutputResponse;
    }

    public void setVideoStationResponse(Future<VideoStationResponse<Void>> response)
    {
    	mVideoStationResponse = response;
    }

    public synchronized Future<VideoStationResponse<Void>> getVideoStationResponse()
    {
        return mVideoStationResponse;
    }
}
