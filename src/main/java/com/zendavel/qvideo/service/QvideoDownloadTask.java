/*
 * Downloads one video file, and then its subtitles, from a server to local storage. The work runs
 * as a Callable that reports its result to observers. The caller sets the server, file item,
 * context and policies, then runs call(). call() validates input, checks free space and the
 * Wi-Fi-only rule, and acquires a session. It then hands off to downloadFileFromServer() and, on
 * success, to downloadSubtitleList(). cancel() can run from another thread and shares the cancel
 * flag, the command controller, the live HTTP connection and the cancel controller with the
 * running download, so any of them can stop it.
 */
package com.zendavel.qvideo.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemClock;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.service.QvideoTaskResult.ReturnCode;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.talraren.util.FileSizeConvert;

/**
 * Progress and speed fields are written by the download loop and read through the getters while
 * the transfer runs. Every exit from call() publishes its QvideoTaskResult to observers.
 */
public class QvideoDownloadTask extends Observable implements Callable<QvideoTaskResult> {
    private QCL_Server mServer = null;
    private TransferVideoItem mFileItem = null;

    private QCL_Session mSession = null;

    /**
     * Grows by each chunk read in downloadFileFromServer(). It is reset to 0 at the start of each
     * transfer and by retry().
     */
    private long mTransferedFileLengthInBytes = 0;
    private long mTotalFileLengthInBytes = 0;

    /**
     * Bytes per second, averaged over the whole transfer since it started, not over the last
     * chunk.
     */
    private float mAverageTransferSpeedInBytesPerSecond = 0;

    /**
     * The Wi-Fi-only rule in call() applies only when this equals 1.
     */
    private int mNetworkPolicy = 0;
    /**
     * With the default overwrite policy, an existing destination file is deleted before the
     * downloaded temp file is moved into place. With OVERWRITE_RULE_SKIP_EXISTING, call() returns
     * SKIPPED when the destination exists.
     */
    private int mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;

    private Context mContext = null;

    private QBW_CommandResultController mCommandResultController = null;
    /**
     * Set by downloadFileFromServer() and cleared in call()'s finally block. cancel() disconnects
     * it from another thread to break a blocked read.
     */
    private HttpURLConnection mHttpUrlConnection = null;

    /**
     * Set by retry() so the next session acquisition passes true for cloud link info. It is
     * cleared right after that single use.
     */
    private boolean mGetCloudLinkInfo = false;

    private boolean mForce3GTransfer = false;

    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Checked after each chunk of the download loop and before error codes are mapped, so a
     * cancelled task is not reported as an authentication or network failure.
     */
    private boolean mCancel = false;

    private boolean isSSLCertificatePass = false;

    /**
     * One instance for the task's lifetime. It is passed to the subtitle API calls so that
     * cancel() can stop them.
     */
    private QtsHttpCancelController mCancelController = new QtsHttpCancelController();

    /**
     * Returns early at each failed check, so the order matters: parameters, local space,
     * skip-existing, network, Wi-Fi-only, session, then download. The finally block publishes the
     * result on every path, including exceptions.
     */
    @Override
    public QvideoTaskResult call() {
        DebugLog.log("[QNAP]---QvideoTaskResult++++++++");
        // A fresh controller per run, so error codes from an earlier run do not leak into this
        // one. cancel() uses this same instance.
        mCommandResultController = new QBW_CommandResultController();

        mAverageTransferSpeedInBytesPerSecond = 0;
        QvideoTaskResult result = null;
        mHttpUrlConnection = null;

        try {
            mCancel = false;
            result = new QvideoTaskResult();
            result.mFileItem = mFileItem;

            mFileItem.mTransferStatus = TransferVideoItem.DOWNLOADING;
            if(mServer == null) {
                result.setError(ReturnCode.INVALIDPARAM);
                return result;
            }
            if(mFileItem == null) {
                DebugLog.log("[QNAP]---mFileItem == null");
                result.setError(ReturnCode.INVALIDPARAM);
                return result;
            }
            if(mContext == null) {
                DebugLog.log("[QNAP]---mContext == null");
                result.setError(ReturnCode.INVALIDPARAM);
                return result;
            }

            // Fails with INSUFFICIENTSPACE before any server contact. A missing download folder or
            // an unparsable size limit also lands here.
            if(!checkLocalSpace()) {
                DebugLog.log("[QNAP]---checkLocalSpace() failed");
                result.setError(ReturnCode.INSUFFICIENTSPACE);
                return result;
            }
            QBW_ServerController serverController = null;
            serverController = ServerControlManager.getInstance(mContext);
            DebugLog.log("[QNAP]---QvideoDownloadTask QCL_Server count: " + serverController.getSeverListCount());
            // Prefers the server entry stored by ServerControlManager, matched by unique ID, and
            // falls back to the server set on the task when no entry matches.
            QCL_Server server = serverController.getServerByUniqueID(mServer.getUniqueID());
            if(server == null) {
                DebugLog.log("[QNAP]---server is null!!!");
                server = mServer;
            }

            // When the stored entry does not remember its password, the password is taken from the
            // task's own server so that login can still succeed.
            if(!server.getDoRememberPassword().equals("1")){
                server.setPassword(mServer.getPassword());
            }

            // From here on, mServer is a new QCL_Server built from the resolved entry, and the
            // session and API use it.
            mServer = new QCL_Server(server);
            DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getID(): " + mServer.getID());
            DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getUniqueID(): " + mServer.getUniqueID());
            DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getHost(): " + mServer.getHost());

            // Either the flag set through setSSLCertificatePass() or the server's own SSL login
            // pass marks the certificate as accepted for this run.
            if (isSSLCertificatePass || (mServer.isHasSSLLoginPass())) {
                DebugLog.log("[QNAP]---QvideoDownloadTask isSSLCertificatePass == true.");
                mServer.setSslCertificatePass(true);
            }
            else {
                DebugLog.log("[QNAP]---QvideoDownloadTask isSSLCertificatePass == false.");
            }

            // Re-read here so the completeness check in downloadFileFromServer() compares against
            // the item's current size even if setTotalFileLengthBytes() changed it.
            mTotalFileLengthInBytes = mFileItem.getFileSize();

            // The skip test uses the same destination path (dest path plus file name) that the
            // download later writes to.
            if( (mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) &&
                    ( new QCL_File(mContext, mFileItem.getDownloadDestPath()+mFileItem.getFilename()).exists() ) )
            {
                mFileItem.mTransferStatus = TransferVideoItem.SKIPPED;
                result.setError(ReturnCode.SKIPPED);
                return result;
            }
            if(QCL_NetworkCheck.networkIsAvailable(mContext) == false) {
                mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED;
                result.setError(ReturnCode.FAILED);
                return result;
            }

            // The transfer is refused only when all of these hold: it is not forced, the wifi_only
            // preference is on, network policy is 1 and a network is available. In that case any
            // connection type other than CONNECTIVE_LAN fails with FAILED_WIFI_ONLY.
            if( !this.mForce3GTransfer &&
                    mContext.getSharedPreferences("qvideo_preferences", 0).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE) &&
                    mNetworkPolicy == 1 &&
                    QCL_NetworkCheck.isAvailable()) {
                if(QCL_NetworkCheck.getConnectiveType() != QCL_NetworkCheck.CONNECTIVE_LAN) {
                    mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
                    result.setError(ReturnCode.FAILED_WIFI_ONLY);
                    return result;
                }
            }

            // Created once and kept for later runs. downloadSubtitleList() uses it too, so it must
            // exist before a successful download reaches that step.
            if(mVideoStationAPI == null) {
                mVideoStationAPI = new VideoStationAPI(mContext, mServer);
            }

            QBW_SessionManagerConfiguration sessionMgrConfig = new
                    QBW_SessionManagerConfiguration.Builder(mContext).setSupportRedirect(true).setAuthenticationAPI(mVideoStationAPI).build();
            // The session manager logs in through mVideoStationAPI with redirects allowed.
            // Failures are reported through mCommandResultController rather than by a null return
            // alone.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, false, mGetCloudLinkInfo,mCommandResultController, sessionMgrConfig);
            if(mSession != null && mSession.getServer() != null) {
                DebugLog.log("[QNAP]---QvideoDownloadTask acquireSession server getHost(): " + mSession.getServer().getHost());
            }
            // The cloud link request from retry() applies to one acquisition only.
            mGetCloudLinkInfo = false;

            // A session counts as usable only with a non-empty sid and error code 0 on the
            // controller.
            if(mSession != null &&
                    mSession.getSid().length() > 0 &&
                    mCommandResultController.getErrorCode() == 0 )
            {
                boolean downloadFileSuccess = false;
                downloadFileSuccess = downloadFileFromServer(mSession, mFileItem);

                DebugLog.log("[QNAP]---done downloading file: " + mFileItem.getFilename());

                // Subtitle download runs only after the video succeeds. Its outcome does not
                // change the SUCCESS result.
                if(downloadFileSuccess) {
                    DebugLog.log("[QNAP]---done downloading file SUCCESS");

                    //downloading subtitle
                    downloadSubtitleList();

                    DebugLog.log("[QNAP]---done downloading subtitle SUCCESS");
                    result.setError(ReturnCode.SUCCESS);
                    return result;
                } else {
                    DebugLog.log("[QNAP]---done downloading file fail");
                    // Repeats the Wi-Fi-only conditions after a failed transfer, using the
                    // connection type at this moment. If they hold, the failure is reported as
                    // FAILED_WIFI_ONLY.
                    if( !mForce3GTransfer &&
                            QCL_NetworkCheck.isAvailable() &&
                            QCL_NetworkCheck.getConnectiveType() != QCL_NetworkCheck.CONNECTIVE_LAN &&
                            mContext.getSharedPreferences("qvideo_preferences", 0).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE) &&
                            mNetworkPolicy == 1) {

                        mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
                        result.setError(ReturnCode.FAILED_WIFI_ONLY);
                        return result;
                    }
                    // Any other failed download is reported as CANCELED, whether it was cancelled,
                    // cut short or hit an I/O error.
                    result.setError(ReturnCode.CANCELED);
                    return result;
                }
            } else {
                // When cancelled, no error is set and the item keeps its DOWNLOADING status.
                // Otherwise code 3 maps to AUTHFAILED, 41 to FAILED_SSLCERTIFICATE, and anything
                // else to FAILED.
                if(!mCancel){
                    if(mCommandResultController.getErrorCode() == 3) {
                        mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE;
                        result.setError(ReturnCode.AUTHFAILED);
                    }else if(mCommandResultController.getErrorCode() == 41) {
                        mFileItem.mTransferStatus = 10;
                        result.setError(ReturnCode.FAILED_SSLCERTIFICATE);
                    }
                    else {
                        mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED;
                        result.setError(ReturnCode.FAILED);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // Runtime exceptions also end here, for example a NumberFormatException from a missing
            // Content-Length header.
            DebugLog.log(e);
            result.setError(ReturnCode.EXCEPTIONTHROWN);
            result.setException(e);
            return result;
        } finally {
            mHttpUrlConnection = null;
            // Observable.notifyObservers does nothing unless setChanged() is called first.
            this.setChanged();
            this.notifyObservers(result);
        }
    }
    
    /**
     * Returns a new QCL_Server built from the field rather than the field itself.
     */
    public QCL_Server getServer() {
        return new QCL_Server(mServer);
    }
    
    public void setServer(QCL_Server server) {
        mServer = new QCL_Server(server);
    }
    
    public QCL_Session getUser() {
        return mSession;
    }
    
    /**
     * Passing null clears the session. Note that call() replaces this session with one it acquires
     * itself.
     */
    public void setUser(QCL_Session session) {
        if( session != null ) {
            mSession = new QCL_Session(session);
        } else {
            mSession = null;
        }
    }
    
    public String getServerHost() {
        if(mServer != null) {
            return mServer.getHost();
        }
        return null;
    }
    
    public String getServerName() {
        if(mServer != null) {
            return mServer.getName();
        }
        return null;
    }
    
    /**
     * Integer percent, truncated. For example, 25 MB of 100 MB gives 25. It returns 0 while the
     * total is unknown or not positive.
     */
    public int getProgress() {
        if(mTotalFileLengthInBytes > 0) {
            return (int) (100f * ((float) mTransferedFileLengthInBytes / (float) mTotalFileLengthInBytes));
        }
        return 0;
    }
    
    public TransferVideoItem getFileItem() {
        return mFileItem;
    }
    
    /**
     * Also seeds the total length, so getProgress() works before call() runs. A null item throws
     * here.
     */
    public void setFileItem(TransferVideoItem fileItem) {
        mFileItem = fileItem;
        mTotalFileLengthInBytes = fileItem.getFileSize();
        DebugLog.log("[QNAP]---setFileItem mTotalFileLengthInBytes:"+mTotalFileLengthInBytes);
    }
    
    public long getTransferedFileLengthInBytes() {
        return mTransferedFileLengthInBytes;
    }
    
    public void setTransferedFileLengthInBytes(long transferedFileLengthInBytes) {
        mTransferedFileLengthInBytes = transferedFileLengthInBytes;
    }
    
    public long getTotalFileLengthBytes() {
        return mTotalFileLengthInBytes;
    }
    
    public void setTotalFileLengthBytes(long totalFileLengthInBytes) {
        mTotalFileLengthInBytes = totalFileLengthInBytes;
    }    

    public float getAverageSpeed() {
        return mAverageTransferSpeedInBytesPerSecond;
    }
    
    public void setAverageSpeed(float averageTransferSpeed) {
        mAverageTransferSpeedInBytesPerSecond = averageTransferSpeed; 
    }
    
    public int getNetworkPolicy()
    {
        return mNetworkPolicy;
    }
    
    public void setNetworkPolicy(int policy)
    {
        mNetworkPolicy = policy;
    }
    
    public int getOverwritePolicy()
    {
        return mOverwritePolicy;
    }
    
    public void setOverwritePolicy(int policy)
    {
        mOverwritePolicy = policy;
    }

    public boolean isForce3GTransfer(){
        return mForce3GTransfer;
    }
    public void setForce3GTransfer(boolean forceEnable){
        this.mForce3GTransfer = forceEnable;
    }
    
    /**
     * Prepares the task to be queued again: status WAITING, counters zeroed, and cloud link info
     * requested on the next session acquisition.
     */
    public void retry()
    {
        mGetCloudLinkInfo = true;
        mFileItem.mTransferStatus = TransferVideoItem.WAITING;
        setTransferedFileLengthInBytes(0);
        setAverageSpeed(0);
    }
    
    public Context getContext() 
    {
        return mContext;
    }
    
    public void setContext(Context context)
    {
        mContext = context;
    }
    
    /**
     * Each step stops a different phase. The flag ends the read loop after the current chunk, the
     * command controller stops session acquisition, disconnecting the connection breaks a read
     * that is blocked, and the cancel controller stops subtitle requests.
     */
    public void cancel() 
    {
        mCancel = true;
        if(mCommandResultController != null) {
            mCommandResultController.cancel();
        }

        // Runs the disconnect on a separate thread so the caller does not wait on network
        // teardown.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if(mHttpUrlConnection != null) {
                    mHttpUrlConnection.disconnect();
                    mHttpUrlConnection  = null;
                }
            }
        }.start();

        if (mCancelController!=null){
            mCancelController.setCancel();
        }
    }
    
    public boolean isCancelled() 
    {
        return mCancel;
    }

    /**
     * Returns true only when the file fits. With no limit set ("0"), the file must be smaller than
     * the free space. With limit L at or below free space, folder size plus file size must be
     * below L. For example, with 4 GB free, L = 3 GB, a 2 GB folder and a 1.5 GB file, 3.5 ≥ 3
     * fails. With L above free space, the file must fit under both L and the free space.
     */
    private boolean checkLocalSpace()
    {
        DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace()");
        long limitSize = 0;
        QCL_File localPathFile = null;
        try{
            new QCL_File(mContext, SystemConfig.getDownloadPath(mContext) + mServer.getName() +"/"+mFileItem.getFilename());
            QCL_File path = null;
            path = new QCL_File(mContext, SystemConfig.getDownloadPath(mContext));
            SharedPreferences _setting = mContext.getSharedPreferences("qvideo_preferences", 0);
            String limitSizeStr = _setting.getString("local_folder_size", "0");
            DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace() limitSize:"+limitSizeStr);
            // A non-numeric preference throws and makes the method return false.
            limitSize = Long.parseLong(limitSizeStr);
            DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace() configAvailable:"+limitSize);

            localPathFile = path;
        }
        catch(Exception e)
        {
            DebugLog.log("[QNAP]---"+e);
            return false;
        }

        boolean ret = false;
        // If the download folder does not exist, ret stays false and the download is refused.
        if(localPathFile.exists())
        {
            DebugLog.log("[QNAP]---path.getPath(): " + localPathFile.getPath());
            StatFs fileStat = new StatFs(localPathFile.getPath());
            long blockSize = fileStat.getBlockSize();
            DebugLog.log("[QNAP]---blockSize: " + blockSize);
            long availableBlocks = fileStat.getAvailableBlocks();
            DebugLog.log("[QNAP]---availableBlocks: " + availableBlocks);
            // Free bytes on the volume that holds the download folder, computed as block size
            // times available blocks.
            long localFolderAvailable = blockSize * availableBlocks;
            DebugLog.log("[QNAP]---localFolderAvailable: " + localFolderAvailable);
            long available = localFolderAvailable;
            // The limit caps the usable space only when it is smaller than the real free space.
            if(limitSize != 0 && limitSize < localFolderAvailable)
            {
                available = limitSize;
            }
            DebugLog.log("[QNAP]---available: " + available);
            DebugLog.log("[QNAP]---mFileItem.getFileSize(): " + mFileItem.getFileSize());
            long pathSize = 0;
            try
            {
                // Current total size of the download folder. Only the configured-limit branches
                // count it against the limit.
                pathSize = FileSizeConvert.getFileSize(localPathFile);
                long fileSize = mFileItem.getFileSize();
                DebugLog.log("[QNAP]---pathSize: " + pathSize);
                if(limitSize == 0)
                {
                    if(fileSize < available)
                    {
                        ret = true;
                    }
                }
                else if(limitSize <= available)
                {
                    if((fileSize + pathSize) < limitSize )
                    {
                        ret = true;
                    }
                }
                else
                {
                    if((pathSize + fileSize) < limitSize && fileSize < available)
                    {
                        ret = true;
                    }
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
        }

        return ret;
    }

    /**
     * Returns true only when the byte count matches the item's size and the temp file has been
     * moved into place. Every other outcome returns false, and in most of them the temp file is
     * deleted.
     */
    private synchronized boolean downloadFileFromServer(QCL_Session session, TransferVideoItem musicItem) {
        DebugLog.log("[QNAP]---QvideoDownloadTask downloadFileFromServer()");
        if(mFileItem == null) {
            return false;
        }
        boolean transferResult = false;

        String fileName = musicItem.getFilename();
        DebugLog.log("[QNAP]---QvideoDownloadTask downloadFileFromServer() fileName:"+fileName);
        DebugLog.log("[QNAP]---QvideoDownloadTask downloadFileFromServer() mediaType:"+musicItem.getMediaType());
        // The temp name is derived from the file name's hash, so a rerun for the same name finds
        // and deletes a leftover partial file.
        QCL_File tempDestFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + fileName.hashCode() +".download");

        QCL_File destFileFolder = new QCL_File(mContext, mFileItem.getDownloadDestPath());
        QCL_File destFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + fileName);

        long transferStartTime = SystemClock.uptimeMillis();

        mTransferedFileLengthInBytes = 0;
        mAverageTransferSpeedInBytesPerSecond = 0;
        DebugLog.log("[QNAP]---tempDestFile.getAbsolutePath(): " + tempDestFile.getAbsolutePath());
        try {
            // Only when there is no leftover temp file are the destination folders created.
            if (tempDestFile.exists()) {    //file temp, might broken download, delete it and download again
                tempDestFile.delete();
            }
            else {
                destFileFolder.mkdirs();
            }
            // If the temp file cannot be created, no request is made and the result stays false.
            if( tempDestFile.createNewFile() ) {
                String destUrlPrefix = "http";
                if( mServer.getSSL().equals("1") ) {
                    destUrlPrefix += "s";   //https
                }
                // Re-acquires the session so the sid placed in the URL comes from the session
                // manager at transfer time.
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                String destUrl = destUrlPrefix + String.format("://%s:%s/video/api/video.php?a=download&sid=%s&f=%s&from=gphone&h=0",
                        mSession.getServerHost(), mSession.getPortInt(), mSession.getSid(), mFileItem.getFileId(), mFileItem.getUserPolicy());
                // The sid is masked before the URL is logged.
                DebugLog.log("[QNAP]---destUrl: "+destUrl.replaceAll("sid=[^&]*", "sid=***"));
                DebugLog.log("[QNAP]---++++++++++ Start of Transfer ++++++++++");

                mHttpUrlConnection = Utils.getAndGetConnection(destUrl, mSession);
                if(mHttpUrlConnection == null){
                    tempDestFile.delete();
                    return false;
                }

                InputStream htmlStream = mHttpUrlConnection.getInputStream();
                String driveFileSize = mHttpUrlConnection.getHeaderField("Content-Length");
                // A missing or non-numeric Content-Length throws NumberFormatException, which none
                // of the catch clauses below handle, so it reaches call().
                long totalSize = Long.parseLong(driveFileSize);
                DebugLog.log("[QNAP]---File size totalSize: "+totalSize);
                if(htmlStream != null) {
                    // The offset passed here is 0, because the counter was reset at the start of
                    // this method.
                    OutputStream fileOutStream = tempDestFile.getOutputStream(true, mTransferedFileLengthInBytes);

                    byte[] dataBuf = new byte[ 8 * 1024 ];

                    int readLength = 0;
                    // A read of 0 or -1 ends the loop, and mCancel is checked after each chunk. A
                    // cancelled transfer therefore leaves a short file, which fails the size check
                    // below.
                    do{
                        readLength = htmlStream.read(dataBuf);
                        if( readLength <= 0 )
                            break;
                        mTransferedFileLengthInBytes += readLength;
                        long transferEndTime = SystemClock.uptimeMillis();
                        long totalTransferTimeInMilliSeconds = transferEndTime - transferStartTime;

                        float totalTransferTimeInSeconds = (float) totalTransferTimeInMilliSeconds / (float) 1000.0;
                        // For example, 4 MB read after 2 s gives 2 MB/s. If 0 ms have elapsed, the
                        // float division yields Infinity rather than throwing.
                        mAverageTransferSpeedInBytesPerSecond = mTransferedFileLengthInBytes / totalTransferTimeInSeconds;

                        if( readLength > 0 ) {
                            fileOutStream.write(dataBuf, 0, readLength );
                        }
                    }while (!mCancel);
                    fileOutStream.flush();
                    fileOutStream.close();

                    DebugLog.log("[QNAP]--------------End of Transfer------------");

                    // With any other policy, an existing destination makes FileUtils.moveFile
                    // throw. The IOException handler catches that, so the result is false.
                    if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE)
                    {
                        destFile.delete();
                    }
                    DebugLog.log("[QNAP]---downloadFileFromServer() mTransferedFileLengthInBytes:"+mTransferedFileLengthInBytes);
                    DebugLog.log("[QNAP]---downloadFileFromServer() mTotalFileLengthInBytes:"+mTotalFileLengthInBytes);
                    // Completeness is judged against the item's recorded size, not the
                    // Content-Length header.
                    if(mTransferedFileLengthInBytes == mTotalFileLengthInBytes) {

                        DebugLog.log("[QNAP]---++++++++ moveFile()");
                        FileUtils.moveFile(tempDestFile, destFile);

                        DebugLog.log("[QNAP]----------- moveFile()");
                        String lastModifyTime = musicItem.getTime();
                        if(lastModifyTime != null && !lastModifyTime.equals(""))
                        {
                            // Takes the date part before the first space and turns dashes into
                            // slashes. For example, "Y-M-D h:m:s" becomes "Y/M/D", which new
                            // Date(String) can parse.
                            String[] time = lastModifyTime.split(" ");
                            lastModifyTime = time[0].replaceAll("-","/");
                            destFile.setLastModified(new Date(lastModifyTime).getTime());
                        }
                        else
                        {
                            // Formatting today as yyyy/MM/dd and parsing it back drops the time of
                            // day, so the file gets today's date at midnight.
                            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
                            Date curDate = new Date(System.currentTimeMillis());//get current time
                            String time = formatter.format(curDate);
                            destFile.setLastModified(new Date(time).getTime());
                        }
                        // Asks the media scanner to index the new file.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                        transferResult = true;
                    }
                    else {
                        //delete error file
                        DebugLog.log("[QNAP]---downloadFileFromServer() delete temp file");
                        DebugLog.log("[QNAP]---response: " + new String(dataBuf));
                        tempDestFile.delete();
                    }
                } else {
                    tempDestFile.delete();
                }
            }
        } catch (SocketTimeoutException ste) {
            DebugLog.log(ste);
        } catch (FileNotFoundException fnfe) {
            DebugLog.log(fnfe);
        } catch (MalformedURLException mue) {
            DebugLog.log(mue);
        } catch( IOException ioe) {
            DebugLog.log(ioe);
        }

        return transferResult;
    }

    private static String replaceBlank(String str) {//将+用%20替换
        if (str.contains("+")){
            str = str.replace("+", "%20");
        }
        return str;
    }
    /**
     * @return the isSSLCertificatePass
     */
    public boolean isSSLCertificatePass() {
        return isSSLCertificatePass;
    }

    /**
     * @param isSSLCertificatePass the isSSLCertificatePass to set
     */
    public void setSSLCertificatePass(boolean isSSLCertificatePass) {
        this.isSSLCertificatePass = isSSLCertificatePass;
    }


    /**
     * Only called after a successful video download. Subtitles go into a folder named after the
     * video file plus the subtitle folder extension. Errors are not reported back to call().
     */
    private void downloadSubtitleList(){
        VideoEntry videoInfo = new VideoEntry();
        videoInfo.setMediaId(mFileItem.getFileId());

        String fileName = mFileItem.getFilename()+ CommonResource.SUBTITLE_SUB_FOLDER_EXTENSTION;
        String subtitleFolder = mFileItem.getDownloadDestPath() + fileName;

        ArrayList<VSSubtitleEntry> subtitleList = mVideoStationAPI.getSubtitleInfoList(videoInfo,mCancelController);
        if(subtitleList !=null && subtitleList.size() > 0){
            // The play progress entry supplies the subtitle encoding. UTF-8 is used when it is
            // missing or empty.
            VSPlayProgressEntry playProgress = mVideoStationAPI.getPlayProgress(videoInfo,mCancelController);
            /* get encoding */
            String encoding = "UTF-8";
            if(playProgress!=null&&playProgress.getEncoding()!=null&& !playProgress.getEncoding().isEmpty()) {
                encoding = playProgress.getEncoding();
            }

            for (int i = 0; i < subtitleList.size(); i++) {
                String subName = subtitleList.get(i).getFileName();
                String subPath;
                // Type 0 keeps the server's file name. Types 1 and 2 add the SRT extension if the
                // name does not contain it and build a local name tagged "subOnline" or
                // "subImport". Any other type is skipped.
                switch (subtitleList.get(i).getType()) {
                    case 0: //embedded
                        subPath = subtitleFolder + "/" + subtitleList.get(i).getFileName();
                        if (isPathInsideFolder(subtitleFolder, subPath)) {
                            mVideoStationAPI.downloadSubtitle(videoInfo, subtitleList.get(i), subPath, 0, encoding,mCancelController);
                        }
                        break;
                    case 1: //download
                        if (!subName.contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                            subName += CommonResource.SUBTITLE_SRT_EXTENSTION;
                        }
                        // The entry's name is replaced with "download" before being passed to the
                        // API, while the local name is still built from the original name saved in
                        // subName.
                        subtitleList.get(i).setFileName("download");
                        subPath = subtitleFolder + "/" + CommonResource.renameDownloadSubtitleToLocal(subName,"subOnline");
                        if (isPathInsideFolder(subtitleFolder, subPath)) {
                            mVideoStationAPI.downloadSubtitle(videoInfo, subtitleList.get(i), subPath, 0, encoding,mCancelController);
                        }
                        break;
                    case 2: //import
                        if (!subName.contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                            subName += CommonResource.SUBTITLE_SRT_EXTENSTION;
                        }
                        // Same as the download case, but the entry is named "import" and the local
                        // name is tagged "subImport".
                        subtitleList.get(i).setFileName("import");
                        subPath = subtitleFolder + "/" + CommonResource.renameDownloadSubtitleToLocal(subName,"subImport");
                        if (isPathInsideFolder(subtitleFolder, subPath)) {
                            mVideoStationAPI.downloadSubtitle(videoInfo, subtitleList.get(i),subPath, 0, encoding,mCancelController);
                        }
                        break;
                }

            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. For example, with folder
     * /a/sub, the path /a/sub/../x.srt becomes /a/x.srt and is rejected. The trailing separator
     * also rejects a sibling such as /a/subX/y. Any IOException counts as outside.
     */
    private static boolean isPathInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            DebugLog.log(e);
            return false;
        }
    }

}
