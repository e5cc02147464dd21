/*
 * Controls playback for the mini player by driving whichever player fragment is active, the VLC
 * fragment or the native fragment, as chosen by isUseVLCPlayer and isUseNativePlayer. It holds the
 * playlist, the selected index and the current entry. Starting an item runs updateContent, which
 * builds the quality list and the URL, and then checkVideoSubtitleExist, which fetches saved play
 * progress and runs DownloadSubTitleAsyncTask; that task's onPostExecute finally calls
 * playLocation. For seekable real-time transcoded streams, seeks rebuild the URL with an
 * "&ss=<seconds>" parameter and run a ProcessSeekStep worker, which downloads subtitles and posts
 * to main-thread handlers that open the new location and then correct the seek offset from the
 * server. Progress is saved and item transitions happen through worker threads and delayed handler
 * messages, and both the main thread and these workers read and write the same fields.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.MiniPlayerPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most of the playback state used here (mVideoInfo, mSession, mMediaUrl, mMediaPreviousUrl,
 * mQualityList, mQualityListIndex, mSelectIndex, mCurrentVideoEntry, mCurrentPlayTime) is
 * inherited from VideoPlayInterface, so changes to those fields affect the base class too.
 */
public class VideoStreamingController extends VideoPlayInterface {

    /**
     * Static, so it is shared by every instance. It is set true on the older-app-version path of
     * downloadRealtimeSubtitle and cleared by resetSubtitle.
     */
    public static boolean isFileExisted = false;

    /**
     * addPlayListItems(list, index) replaces this list with a copy, while the other overloads
     * append to it or remove from it. getPlayList returns this same object, so callers see every
     * later change, including clear().
     */
    private ArrayList<VideoEntry> mStreamingPlayList = new ArrayList<>();
    /**
     * Subtitle choice for the current item. Its option maps to the saved progress string: 1 is
     * "download", 2 is "import", 0 is a named subtitle, and -2 means disabled. Option 3 makes
     * downloadRealtimeSubtitle return without downloading and makes ProcessSeekStep clear the
     * subtitle list.
     */
    private SubtitleEntry mSubtitleEntry;

    // 0: streaming video, 1: local file
    protected int mContentType = 0;
    /**
     * Chooses how DownloadSubTitleAsyncTask.onPreExecute shows progress: the custom progress
     * dialog when true, the listener's progress bar when false. Next, previous and end-of-item
     * handling set it false.
     */
    private boolean mOpenFullPlayerMode = false;

    /**
     * Last progress fetched from the server. When it is null, DownloadSubTitleAsyncTask disables
     * subtitles, uses UTF-8 and starts from position 0.
     */
    private VSPlayProgressEntry mPlayProgressEntry = null;
    private MiniPlayerFragment mMiniPlayerFragment = null;
    // 1: stopped, 2: playing, 3: paused
    private int mPlaybackState = 1;

    /**
     * Subtitle files for the current item. The list is replaced by downloadRealtimeSubtitle or
     * setSubtitleToVLC(list), cleared by resetSubtitle, and pushed to the VLC fragment with only
     * the first entry flagged.
     */
    protected ArrayList<SubtitleInfoItem> mSubtitleInfoList = new ArrayList<>();


    protected AsyncTask<Long, Void, Boolean> mDownloadSubTitleAsyncTask = null;
    /**
     * Seconds offset and URL of the most recent real-time seek. ProcessSeekStep stores them just
     * before posting, and the worker in playLocationHandler reads them to ask the server where the
     * stream actually starts.
     */
    protected long mSeekOffsetGetPos = 0;
    protected String mSeekUrlGetPos = "";
    /**
     * The current seek worker. Every new seek interrupts it, replaces it and starts a fresh one.
     */
    protected Thread mGetSeekSecondThread = null;

    /**
     * Records whether the last opened URL was a seekable transcode stream. playSelectStreamingItem
     * uses it to send a switch back to a non-transcoded source through ProcessSeekStep instead of
     * calling changeLocation directly.
     */
    protected boolean mLastTimeIsRTT = false;
    /**
     * Set by seek(). setSubtitleToVLC(list) then re-downloads subtitles at the current position
     * instead of using the list as given.
     */
    protected boolean mHasSeek = false;

    protected long mOrgSeekPos = 0;
    /**
     * Milliseconds; switchMultiZone divides it by 1000 to get the "&ss=" seconds.
     */
    protected int mChromecastSeekBarPos = 0;

    /**
     * Calling stopThread only clears a flag that run() checks between its stages, so it stops the
     * worker from posting to a handler but does not cut short a subtitle download already under
     * way.
     */
    protected ProcessSeekStep mProcessSeekRunnable = null;

    /**
     * Set by setCurrentPosition. The next checkVideoSubtitleExist consumes it once and takes the
     * resume-dialog path.
     */
    private boolean mIsDisableMultiZoneBySwitch = false;
    private Thread mSetPlayProgressThread = null;
    /**
     * One-shot flag: when it is set, the next checkVideoSubtitleExist asks the user whether to
     * resume instead of fetching progress silently.
     */
    private boolean mIsResumePlayDialog = false;
    /**
     * When true, setPlayProgress(VideoEntry, boolean, boolean) does nothing.
     */
    private boolean mIsPlayedBackFromMX = false;

    private Activity mActivity;

    /**
     * The activity supplies preferences, strings, dialogs and the context used to build
     * VideoStationAPI instances.
     */
    public VideoStreamingController(Activity activity) {
        mActivity = activity;
    }

    public void setVLCPlayerFragment(QnapPlayListPlayerFragment vlcFragment) {
        mVLCPlayerFragment = vlcFragment;
    }

    public void setNativePlayerFragment(NativePlayerFragment nativeFragment) {
        mNativePlayerFragment = nativeFragment;
    }


    /**
     * Call this before the first startPlayContent so that the session, server and content type
     * used for URL building and version checks are in place.
     */
    public void initArguments(VideoInfo videoInfo, QCL_Session session, QCL_Server server, Bundle bundle, int contentType) {
        mVideoInfo = videoInfo;
        mSession = session;
        mServer = server;
        mContentType = contentType;

        DebugLog.log("[QNAP]---mStreamingPlayList size:"+mStreamingPlayList.size());
        DebugLog.log("[QNAP]---mSelectIndex:"+mSelectIndex);

        // Makes the next generateVideoQuality skip the stored resolution preference once, keeping
        // the quality that came with videoInfo.
        mClickFromBrowserPage = true;

        if (server != null) {
            mServerId = server.getUniqueID();
        }

        if (bundle != null) {
            // Read into mActionViewFromQvideo. When it is true, subtitle lookup and progress
            // fetching are skipped, and saving progress is skipped wherever the mini player
            // fragment's own action-view flags mirror it.
            mActionViewFromQvideo = bundle.getBoolean("actionViewfromQvideo", false);
        }
    }

    /**
     * Replaces the whole playlist and clamps the index into range. With 5 items, index 7 becomes 4
     * and index -3 becomes 0. A null or empty list leaves the playlist, the index and the current
     * entry unchanged.
     */
    public void addPlayListItems(ArrayList<VideoEntry> videoList, int selectIndex) {
        if (videoList == null || videoList.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
        } else {
            mStreamingPlayList = new ArrayList<>();
            mStreamingPlayList.addAll(videoList);
            mSelectIndex = selectIndex;
            DebugLog.log("[QNAP]---addPlayListItems list size:"+mStreamingPlayList.size());
            DebugLog.log("[QNAP]---addPlayListItems mSelectIndex:"+mSelectIndex);

            if (mSelectIndex > mStreamingPlayList.size() - 1) {
                DebugLog.log("[QNAP]---addPlayListItems error!! Selected index is larger than list size");
                mSelectIndex = mStreamingPlayList.size() - 1;
            } else if (mSelectIndex < 0) {
                mSelectIndex = 0;
            }

            if (mStreamingPlayList.size() > 0) {
                mCurrentVideoEntry = mStreamingPlayList.get(mSelectIndex);
            }
        }
    }

    /**
     * Appends entries, duplicates included, while keeping the current selection, and then
     * refreshes the listener's buttons and playlist view.
     */
    public void addPlayListItems(ArrayList<VideoEntry> videoList) {
        if (videoList == null || videoList.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
        } else {
            for (VideoEntry entry : videoList) {
                mStreamingPlayList.add(entry);
            }

            if(mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal occurrence of each entry. mSelectIndex
     * and mCurrentVideoEntry are left as they are, so the index can point at a different entry
     * afterwards.
     */
    public void removePlayListItems(ArrayList<VideoEntry> videoList) {
        if (videoList == null || videoList.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
        } else {
            for (VideoEntry entry : videoList) {
                mStreamingPlayList.remove(entry);
            }
        }
    }

    /**
     * An empty mMediaPreviousUrl makes switchMultiZone's seek branch return early, and it stops
     * playSelectStreamingItem from treating the same URL as already playing.
     */
    public void clearPreviousMediaUrl() {
        mMediaPreviousUrl = "";
    }

    public void setChromecastSeekBarPos(int seekPos) {
        mChromecastSeekBarPos = seekPos;
    }

    /**
     * Runs when playback returns from another zone. It hides the control bar, refreshes content,
     * and then either restarts a seekable transcode stream at mChromecastSeekBarPos or takes the
     * fragment out of multi-zone mode. Projection-type entries are instead stopped and replayed
     * through mMiniPlayerFragment.
     */
    public void switchMultiZone() {


        DebugLog.log("[QNAP]---switchMultiZone");

        if(mVideoPlayerStatusListener!=null) {
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }

        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mVLCPlayerFragment.showControlBarLayout(false);
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            mNativePlayerFragment.showControlBarLayout(false);
        }

        // mContentType 0 is a streamed item; every other value takes the local-file branch.
        if (mContentType == 0) {

            updateContent();

            boolean isRTT = false;
            String mediaPlayUrl = "";

            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                isRTT = true;
            }

            if (mVideoInfo != null) {
                mediaPlayUrl = mVideoInfo.getMediaURL();
            }

            if (isRTT) {
                if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    // For example, 125400 ms becomes 125 seconds.
                    int seekSecond = mChromecastSeekBarPos / 1000;

                    // Restarts only a stream that was last opened with a seek offset; otherwise
                    // the progress bar stays shown and nothing is played here.
                    if (mMediaPreviousUrl.equals("") || !mMediaPreviousUrl.contains("&ss=")) {
                        if (mVideoPlayerStatusListener != null) {
                            mVideoPlayerStatusListener.onProgressBarShow(true);
                        }
                        return;
                    }

                    // With seekSecond 125 the URL becomes mediaPlayUrl + "&ss=125".
                    String seekUrl = mediaPlayUrl + "&ss=" + seekSecond;

                    DebugLog.log("[QNAP]---switchMultiZone: " + mMediaPreviousUrl);
                    DebugLog.log("[QNAP]---switchMultiZone: " + seekUrl);

                    // Stops an earlier seek worker so that it cannot post an older URL after this
                    // one.
                    if (mGetSeekSecondThread != null && mGetSeekSecondThread.isAlive()) {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }

                    mLastTimeIsRTT = true;

                    if (mProcessSeekRunnable != null) {
                        mProcessSeekRunnable.stopThread();
                    }

                    String transferUrl = seekUrl;

                    if (mSession != null) {
                        // Depending on the firmware comparison, an https URL is rewritten through
                        // the transfer HTTP server. The untouched seekUrl is kept for the server
                        // seek-time query, and transferUrl is the URL the player opens.
                        if (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0) {
                            if (seekUrl != null && !seekUrl.isEmpty()) {
                                if (seekUrl.startsWith("https")) {
                                    transferUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, seekUrl, mServerId);
                                }
                            }
                        }
                    }
                    mProcessSeekRunnable = new ProcessSeekStep(seekSecond, seekUrl, transferUrl, true);

                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();


                } else {


                    DebugLog.log("[QNAP]---switchMultiZone() isRTT true");

                    // The non-seekable transcode path keeps the raw media URL, without the
                    // transfer rewrite used elsewhere.
                    mMediaUrl = mediaPlayUrl;


                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {

                        // A non-projection entry only leaves multi-zone mode on the fragment; a
                        // projection entry is stopped and replayed by the mini player fragment.
                        if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isProjectionType()) {
                            mVLCPlayerFragment.disableMultiZoneMode();
                        }

                        if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
                            if (mMiniPlayerFragment != null) {
                                mVLCPlayerFragment.stop();
                                mMiniPlayerFragment.playContent();
                            }
                        }


                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isProjectionType()) {
                            mNativePlayerFragment.disableMultiZoneMode();
                        }

                        if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
                            if (mMiniPlayerFragment != null) {
                                mNativePlayerFragment.stop();
                                mMiniPlayerFragment.playContent();
                            }
                        }
                    }
                }
            } else {

                DebugLog.log("[QNAP]---switchMultiZone not rtt");

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isProjectionType()) {
                        mVLCPlayerFragment.disableMultiZoneMode();
                    }

                    if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
                        if (mMiniPlayerFragment != null) {
                            mVLCPlayerFragment.stop();
                            mMiniPlayerFragment.playContent();
                        }
                    }
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isProjectionType()) {
                        mNativePlayerFragment.disableMultiZoneMode();
                    }

                    if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
                        if (mMiniPlayerFragment != null) {
                            mNativePlayerFragment.stop();
                            mMiniPlayerFragment.playContent();
                        }
                    }
                }

            }
        } else {

            // A local file always leaves multi-zone mode. Projection entries are also handed back
            // to the mini player fragment with the current entry set again.
            if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.disableMultiZoneMode();
            }else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                mNativePlayerFragment.disableMultiZoneMode();
            }

            if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {

                if (mMiniPlayerFragment != null) {

                    if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                        mVLCPlayerFragment.stop();
                    }else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                        mNativePlayerFragment.stop();
                    }

                    mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
                    mMiniPlayerFragment.playContent();
                }
            }
        }

        // With an empty playlist only the progress bar is hidden; otherwise streamed items get
        // seek controls that match the current VideoInfo.
        if (mStreamingPlayList != null && mStreamingPlayList.size() == 0) {
            mVideoPlayerStatusListener.onProgressBarShow(false);
        } else {
            if (mContentType == 0) {
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
                }
            }
        }
    }

    /**
     * Builds the quality choices for the entry, converts them into mQualityList and, unless the
     * call comes right after a browser click or a 360 click, applies the stored resolution
     * preference through changeVideoSource. It then sets mQualityListIndex, which the player shows
     * as selected.
     */
    private void generateVideoQuality(VideoEntry entry) {
        ArrayList arrayChoiceList = null;

        DebugLog.log("[QNAP]---generateVideoQuality");

        if(mContentType == 0) {
            // The station-2.1.4 table builder is used when compareAPPversion("2.1.4", app version)
            // is non-negative. Both builders fill the shared map of VideoPlaybackProcess rows that
            // the later lookups index by position.
            if (mSession != null && QCL_FirmwareParserUtil.compareAPPversion("2.1.4", mSession.getNASAppVersion()) >= 0) {
                arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTableForStation214(mActivity, mSession, entry);
            } else {
                arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTable(mActivity, mSession, entry);
            }
        } else {
            // A local file gets a single "original quality" choice.
            arrayChoiceList = new ArrayList<>();
            HashMap fileQuality = new HashMap<>();
            fileQuality.put("item_master_info", mActivity.getString(R.string.str_origin_file_quality));
            arrayChoiceList.add(fileQuality);
        }

        DebugLog.log("[QNAP]---generateVideoQuality arrayChoiceList size:"+arrayChoiceList.size());

        if(arrayChoiceList.size() > 0) {
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        } else {
            // No choices means no quality menu, and the index is reset to 0.
            mQualityList = null;
            mQualityListIndex = 0;
        }

        if(mQualityList != null) {

            DebugLog.log("[QNAP]---generateVideoQuality mClickFromBrowserPage:"+mClickFromBrowserPage);

            // The browser-click skip is one-shot: the flag is cleared so the next item applies the
            // stored preference.
            if(mClickFromBrowserPage) {
                mClickFromBrowserPage = false;
            } else {
                if(mMiniPlayerFragment!=null && !mMiniPlayerFragment.isClick360()) {
                    int resolutionSetting;

                    // "999" is the marker for "no explicit setting", in which case the int
                    // preference "begging_choose_resolution" (default 0) is used.
                    SharedPreferences prefs = mActivity.getSharedPreferences("qvideo_preferences", 0);
                    String defaultValue = String.valueOf(999);
                    String chooseQuality = prefs.getString("resolution_settings", defaultValue);

                    if(chooseQuality.equals(defaultValue)) {
                        resolutionSetting = prefs.getInt("begging_choose_resolution", 0);
                    } else {
                        // A non-numeric stored string makes parseInt throw NumberFormatException,
                        // which nothing in this method catches.
                        resolutionSetting = Integer.parseInt(chooseQuality);
                    }

                    // strip the flag bit, keeping only the resolution index
                    if((resolutionSetting & 0x1000) > 0) {
                        // For example, 0x1003 becomes 3; a value without that bit is left
                        // unchanged.
                        resolutionSetting ^= 0x1000;
                    }

                    if(arrayChoiceList.size() == 1) {
                        // With a single choice, length - 1 is index 0.
                        changeVideoSource(mQualityList.length - 1);
                    } else {

                        // The stored setting is a quality code (1 = 240p ... 5 = 1080p, 6 = original
                        // quality), and the list leaves out the qualities the video lacks, so the row
                        // of that code is used. 0, or a code with no row, falls back to the last
                        // index, the same index changeVideoSourceToOriginalFile uses.
                        int index = mQualityList.length - 1;
                        // The last row is never examined, and a later match overrides an earlier
                        // one. If the setting is 3 and row 1 has resolution 3, index 1 is used; if
                        // no row matches, the default last index stays.
                        for (int i = 0; i < mQualityList.length - 1; i++) {
                            VideoPlaybackProcess row = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(i);
                            if (row != null && row.getVideoInfo().getResolution() == resolutionSetting) {
                                index = i;
                            }
                        }
                        changeVideoSource(index);
                    }
                }
            }

            // getSelectResolutionIndex reads mVideoInfo, which changeVideoSource may just have
            // replaced, so the shown index follows the source that was actually applied.
            if(mQualityList.length == 1) {
                mQualityListIndex = 0;
            } else {
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mActivity, mVideoInfo, mQualityList);
            }
        }

        DebugLog.log("[QNAP]---generateVideoQuality mQualityListIndex:"+mQualityListIndex);
    }

    /**
     * Runs the chosen row's VideoPlaybackProcess with stream processing disabled. For a non-local
     * entry it then adopts that row's VideoInfo and gives it to the mini player fragment. A
     * missing row is only logged, and mVideoInfo stays as it was.
     */
    private void changeVideoSource(int index) {

        DebugLog.log("[QNAP]---changeVideoSource index:"+index);

        VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(index);

        if(videoProcess!=null) {

            DebugLog.log("[QNAP]---videoProcess is not null");

            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            if(mCurrentVideoEntry!=null && !mCurrentVideoEntry.isLocalFile()) {
                mVideoInfo = videoProcess.getVideoInfo();
                if(mMiniPlayerFragment!=null) {
                    mMiniPlayerFragment.setVideoInfo(mVideoInfo);
                }
            }
        } else {
            DebugLog.log("[QNAP]---videoProcess is null");
        }
    }

    /**
     * Same as changeVideoSource, but always uses the last row. It does nothing when mQualityList
     * is null or empty.
     */
    public void changeVideoSourceToOriginalFile() {

        DebugLog.log("[QNAP]---changeVideoSourceToOriginalFile");

        if(mQualityList!=null && mQualityList.length>0) {
            VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(mQualityList.length - 1);

            if (videoProcess != null) {

                DebugLog.log("[QNAP]---videoProcess is not null");

                videoProcess.enableStreamProcess(false);
                videoProcess.process();
                if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isLocalFile()) {
                    mVideoInfo = videoProcess.getVideoInfo();
                    if(mMiniPlayerFragment!=null) {
                        mMiniPlayerFragment.setVideoInfo(mVideoInfo);
                    }
                }
            } else {
                DebugLog.log("[QNAP]---videoProcess is null");
            }
        }
    }

    /**
     * The order matters: generateVideoQuality may replace mVideoInfo, and refreshVideoInfo then
     * derives mMediaUrl and the titles from it.
     */
    public void updateContent() {



        generateVideoQuality(mCurrentVideoEntry);

        refreshVideoInfo();

        DebugLog.log("[QNAP]---updateContent title:"+mMediaTitle);
        DebugLog.log("[QNAP]---updateContent mMediaUrl:"+mMediaUrl);

        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {

            if (mCurrentVideoEntry != null) {
                // Only the VLC fragment gets this decoding flag, and only when there is a current
                // entry.
                boolean forceSwDecode = shouldForceSwDecode(mCurrentVideoEntry.getMime(), mCurrentVideoEntry.getVideoCodec());

                DebugLog.log("[QNAP]---updateContent forceSwDecode:"+forceSwDecode+", mime:"+mCurrentVideoEntry.getMime()+", vcodec:"+mCurrentVideoEntry.getVideoCodec());

                mVLCPlayerFragment.setForceSwDecode(forceSwDecode);
            }
        }

        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.updateMediaTitle(mMediaPictureTitle);
            mVideoPlayerStatusListener.updateButtonStatus();
            mVideoPlayerStatusListener.updatePlayListStatus();
        }
    }


    /**
     * Returns true for AVI, MPEG and MPEG-TS MIME types, and for QuickTime unless the codec is
     * H.264 or HEVC. Matching ignores case: "video/MPEG" gives true, and "video/quicktime" with
     * "H264" gives false but with "mpeg4" gives true. A null or empty MIME type gives false, and a
     * null codec counts as "".
     */
    private static boolean shouldForceSwDecode(String mime, String vcodec) {

        if (mime == null || mime.isEmpty()) {
            return false;
        }

        mime = mime.toLowerCase();

        if (vcodec != null) {
            vcodec = vcodec.toLowerCase();
        } else {
            vcodec = "";
        }

        if (mime.equals("video/x-msvideo") || mime.equals("video/mpeg") || mime.equals("video/vnd.dlna.mpeg-tts")) {
            return true;
        }

        if (mime.equals("video/quicktime") && !vcodec.equals("h264") && !vcodec.equals("hevc") && !vcodec.equals("h265")) {
            return true;
        }

        return false;
    }

    public void setClickFromBrowserPage(boolean click) {
        mClickFromBrowserPage = click;
    }

    /**
     * With no playlist and no current entry, the active fragment is blanked with the title "N/A".
     * Otherwise the content is refreshed and playback actually starts later, from
     * DownloadSubTitleAsyncTask.onPostExecute via checkVideoSubtitleExist.
     */
    public void startPlayContent() {

        DebugLog.log("[QNAP]---startPlayContent");

        if(mStreamingPlayList.size() == 0 && mCurrentVideoEntry == null) {
            if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.showControlBarLayout(false);
                mVLCPlayerFragment.disableMultiZoneMode();
                mVLCPlayerFragment.stop();
                mVLCPlayerFragment.updatePlayerTitle("N/A");
            } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                mNativePlayerFragment.showControlBarLayout(false);
                mNativePlayerFragment.disableMultiZoneMode();
                mNativePlayerFragment.stop();
                mNativePlayerFragment.updatePlayerTitle("N/A");
            }
            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateMediaTitle("N/A");
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }

            return;
        }

        updateContent();

        DebugLog.log("[QNAP]---startPlayContent checkVideoSubtitleExist");

        // Clears the previous item's subtitle choice so that the saved progress of the new item
        // decides it, and blanks the VLC subtitle before the lookup.
        mSubtitleEntry = null;
        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mVLCPlayerFragment.setImportSubtitle("", "", true);
        }
        checkVideoSubtitleExist();
    }

    /**
     * Only clears the playlist, selection, resume time and subtitles through reset(); the player
     * itself is not stopped.
     */
    public void deinitStatus() {
        reset();
    }

    @Override
    public void setHandlerCallback(Handler handler) {
        mHandlerCallback = handler;
    }

    @Override
    public void setPlayerStatusListener(VideoPlayerStatusListener listener) {
        mVideoPlayerStatusListener = listener;
    }

    public void setPlayerFragmentCallback(PlayerFragmentCallback callback) {
        mCallbacks = callback;
    }

    /**
     * Acts only for streams that need the seek callback: it restarts the current URL at offset 0
     * through ProcessSeekStep. Other streams are left to the fragment.
     */
    @Override
    public void play() {
        DebugLog.log("[QNAP]---play");

        String mediaPlayUrl;

        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {

            DebugLog.log("[QNAP]---VLCPlayerActivity play() real-time");

            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.onProgressBarShow(true);
            }

            mediaPlayUrl = mVideoInfo.getMediaURL();

            if (mSession != null) {
                if (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0) {
                    if (mediaPlayUrl != null && !mediaPlayUrl.isEmpty()) {
                        if (mediaPlayUrl.startsWith("https")) {

                            DebugLog.log("[QNAP]---1. playUrl: " + mediaPlayUrl);

                            mediaPlayUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, mediaPlayUrl, mServerId);

                            DebugLog.log("[QNAP]---2. playUrl: " + mediaPlayUrl);

                        }
                    }
                }
            }

            // Recorded before the worker runs, so a quality switch to this same URL is seen as
            // unchanged.
            mMediaPreviousUrl = mediaPlayUrl;

            if(mProcessSeekRunnable!=null) {
                mProcessSeekRunnable.stopThread();
            }

            if (mGetSeekSecondThread != null) {
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }

            // seekTime 0 makes ProcessSeekStep post arg1 -1, which playLocation receives as "from
            // the start".
            mProcessSeekRunnable = new ProcessSeekStep(0, mediaPlayUrl, mediaPlayUrl, true);

            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();

        }
    }

    @Override
    public void pause() {

    }

    /**
     * Switches the player first, then posts what 0 after 300 ms so that mPlayNext calls
     * showNextVideo(false), which saves the current position rather than resetting it to 0.
     */
    @Override
    public void next() {

        if(mMiniPlayerFragment!=null) {
            mMiniPlayerFragment.switchPlayer();
        }

        Message msg = Message.obtain();
        msg.what = 0;
        mPlayNext.sendMessageDelayed(msg, 300);
    }

    @Override
    public void previous() {
        showPreviousVideo();
    }

    /**
     * Used only for streams that need the seek callback: the seek becomes a new URL at the target
     * second. For example, 95500 ms gives newPos 95 and the URL media + "&ss=95", which a new
     * ProcessSeekStep opens after the previous worker is stopped.
     */
    @Override
    public void seek(long seekInMillis) {
        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {

            if(mVideoInfo!=null) {
                CommonResource.showCustomProgressDialog(mActivity, true, null);
                mHasSeek = true;
                int newPos = (int) (seekInMillis / 1000);

                DebugLog.log("[QNAP]---0. playUrl time: " + seekInMillis);

                // mOrgSeekPos keeps the requested second (95 in the example) separately from the
                // server-corrected start time obtained later.
                mOrgSeekPos = newPos;

                String url = mVideoInfo.getMediaURL();
                String newUrl = url + "&ss=" + newPos;
                String transferUrl = newUrl;

                if (mSession != null) {
                    if (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0) {

                        if (newUrl != null && !newUrl.isEmpty()) {
                            if (newUrl.startsWith("https")) {

                                transferUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, newUrl, mServerId);
                            }
                        }
                    }
                }

                DebugLog.log("[QNAP]---seek seekUrl:" + transferUrl);

                if(mProcessSeekRunnable!=null) {
                    mProcessSeekRunnable.stopThread();
                }

                if (mGetSeekSecondThread != null) {
                    mGetSeekSecondThread.interrupt();
                    mGetSeekSecondThread = null;
                }


                mProcessSeekRunnable = new ProcessSeekStep(newPos, newUrl, transferUrl, true);

                mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                mGetSeekSecondThread.start();


            }
        }
    }

    /**
     * Applies a quality choice at offset milliseconds. It may run on the worker thread started by
     * onSelectQualityItem. Depending on whether the new source is a transcode and can seek, it
     * starts a ProcessSeekStep, calls changeLocation directly, or only hides the progress bar when
     * the URL is unchanged. Any exception is caught and printed.
     */
    private void playSelectStreamingItem(int which, long offset) {
        try {
            changeVideoSource(which);

            if (mVideoInfo == null) {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
            } else {
                String url = mVideoInfo.getMediaURL();
                boolean isTransferUrl = false;

                if (mSession != null) {
                    if (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0) {
                        if (url != null && !url.isEmpty()) {
                            if (url.startsWith("https")) {

                                DebugLog.log("[QNAP]---1. playUrl: " + url);
                                // Remembered so that the seek parameter can be percent-encoded
                                // inside the transfer URL.
                                isTransferUrl = true;
                                url = CommonResource.getUrlFromTransferHttpServer(mActivity, url, mServerId);
                                DebugLog.log("[QNAP]---2. playUrl: " + url);
                            }
                        }
                    }
                }

                DebugLog.log("[QNAP]---onSelectQualityItem() mMediaPreviousUrl:"+mMediaPreviousUrl);
                DebugLog.log("[QNAP]---onSelectQualityItem() url:"+url);

                if (mVideoInfo.isRealTimeTranscode()) {

                    DebugLog.log("[QNAP]---onSelectQualityItem() isRTT true");

                    mLastTimeIsRTT = true;

                    if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {

                        DebugLog.log("[QNAP]---onSelectQualityItem() isRTT true can seek");

                        // For example, offset 61000 gives 61.
                        int newPos = (int) (offset / 1000);

                         try {
                            if (isTransferUrl) {
                                // The transfer URL carries the original URL as an encoded
                                // parameter, so "&ss=" is appended as "%26ss%3D". With 61 seconds
                                // the suffix is "%26ss%3D61".
                                url = url + URLEncoder.encode("&ss=", "UTF-8") + newPos;
                            } else {
                                url = url + "&ss=" + newPos;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The unencoded form goes to ProcessSeekStep as seekUrl for the server
                        // seek-time query, and the encoded url is what gets played.
                        String newUrl = mVideoInfo.getMediaURL() + "&ss=" + newPos;

                        DebugLog.log("[QNAP]---onSelectQualityItem() mMediaPreviousUrl:"+mMediaPreviousUrl);
                        DebugLog.log("[QNAP]---onSelectQualityItem() seekUrl:"+url);

                        // The same URL as the one already playing means nothing needs reloading.
                        if (mMediaPreviousUrl.equals(url)) {
                            if (mVideoPlayerStatusListener != null) {
                                mVideoPlayerStatusListener.onProgressBarShow(false);
                            }
                        } else {
                            mLastTimeIsRTT = true;
                            if(mProcessSeekRunnable!=null) {
                                mProcessSeekRunnable.stopThread();
                            }

                            if (mGetSeekSecondThread != null) {
                                mGetSeekSecondThread.interrupt();
                                mGetSeekSecondThread = null;
                            }

                            mProcessSeekRunnable = new ProcessSeekStep(newPos, newUrl, url, true);

                            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                            mGetSeekSecondThread.start();
                        }
                    } else {

                        DebugLog.log("[QNAP]---onSelectQualityItem() isRTT true can't seek");

                        setSubtitleToVLC();
                        // A transcode that cannot seek always restarts at 0 with changeLocation.
                        mMediaUrl = url;

                        if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                            mVLCPlayerFragment.changeLocation(url, 0L, false);
                        }
                        else if(isUseNativePlayer()&&mNativePlayerFragment!=null) {
                            mNativePlayerFragment.changeLocation(url, 0L, false);
                        }

                        mMediaPreviousUrl = url;
                    }
                } else {

                    DebugLog.log("[QNAP]---onSelectQualityItem() isRTT false");

                    if (mMediaPreviousUrl.equals(url)) {
                        if (mVideoPlayerStatusListener != null) {
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                    } else {
                        // Leaving a transcode stream for the original file goes through
                        // ProcessSeekStep with isRealTime false. That re-downloads subtitles at 0
                        // and hands the millisecond offset to changeLocationHandler.
                        if (mLastTimeIsRTT) {
                            if(mProcessSeekRunnable!=null) {
                                mProcessSeekRunnable.stopThread();
                            }

                            if (mGetSeekSecondThread != null) {
                                mGetSeekSecondThread.interrupt();
                                mGetSeekSecondThread = null;
                            }

                            mProcessSeekRunnable = new ProcessSeekStep(offset, url, url, false);

                            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                            mGetSeekSecondThread.start();
                            mLastTimeIsRTT = false;
                        } else {

                            DebugLog.log("[QNAP]---onSelectQualityItem() isRTT false");

                            mMediaUrl = url;
                            setSubtitleToVLC();

                            if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                                mVLCPlayerFragment.changeLocation(url, offset, true);
                            }
                            else if(isUseNativePlayer()&&mNativePlayerFragment!=null) {
                                mNativePlayerFragment.changeLocation(url, offset, true);
                            }
                            mMediaPreviousUrl = url;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the chosen index and shows progress. For a streamed, non-local item whose chosen row
     * is a transcode, a worker thread first checks the station's license and, when it rejects the
     * choice, reverts the quality and shows a message. Local files only reload when the URL
     * differs from the previous one.
     */
    @Override
    public void onSelectQualityItem(final int which, final long offset) {
        mQualityListIndex = which;

        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }

        if (mContentType == 0) {

            VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(which);

            if(videoProcess != null) {

                if((mCurrentVideoEntry!=null) && !mCurrentVideoEntry.isLocalFile()) {

                    VideoInfo selectVideoInfo = videoProcess.getVideoInfo();

                    if(selectVideoInfo!=null && selectVideoInfo.isRealTimeTranscode()) {
                        new Thread(new Runnable() {

                            @Override

                            public void run() {
                                mVideoStationAPI = CommonResource.getVideoStationAPI();

                                if (mVideoStationAPI != null) {

                                    // The license query is made only when
                                    // compareAPPversion("5.5.3", app version) is non-negative;
                                    // otherwise the choice goes straight to
                                    // playSelectStreamingItem on this worker.
                                    if (QCL_FirmwareParserUtil.compareAPPversion("5.5.3", mVideoStationAPI.getAppVersion()) >= 0) {
                                        VSStationInfo stationInfo = mVideoStationAPI.getStationInfo(new QtsHttpCancelController());
                                        // A license value other than 1 rejects the transcode
                                        // choice, so the fragment's quality is reset and no source
                                        // change happens.
                                        if(stationInfo!=null && stationInfo.getMSP_license()!=1) {

                                            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                                                mVLCPlayerFragment.resetQualityToLastSelectValue();
                                            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                                                mNativePlayerFragment.resetQualityToLastSelectValue();

                                            }

                                            if (mVideoPlayerStatusListener != null) {
                                                mVideoPlayerStatusListener.onProgressBarShow(false);
                                            }

                                            QBU_DialogManagerV2.showMessageDialog(mActivity, "",
                                                    mActivity.getResources().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station));

                                            return;
                                        }
                                    }
                                }

                                playSelectStreamingItem(which, offset);
                            }
                        }).start();

                        // This path skips the seek-control update at the end of the method.
                        return;
                    }
                }
            }

            playSelectStreamingItem(which, offset);
        } else {

            DebugLog.log("[QNAP]---onSelectQualityItem() CONTENT_TYPE_LOCAL_FILE");

            // A local file reloads from 0 only when a previous URL exists and differs; otherwise
            // the progress bar is hidden and the previous URL is synced.
            if (!mMediaPreviousUrl.isEmpty() && !mMediaPreviousUrl.equals(mMediaUrl)) {

                setSubtitleToVLC();

                if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                    mVLCPlayerFragment.changeLocation(mMediaUrl, 0L, false);
                }else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                    mNativePlayerFragment.changeLocation(mMediaUrl, 0L, false);
                }

                mMediaPreviousUrl = this.mMediaUrl;
            } else {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }

                mMediaPreviousUrl = mMediaUrl;
                return;
            }
        }

        if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
            mVLCPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
        }else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
            mNativePlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
        }
    }

    /**
     * Does not touch the player. The resume time -1 means no resume position.
     */
    @Override
    public void reset() {
        if (mStreamingPlayList != null) {
            mStreamingPlayList.clear();
        }

        mCurrentVideoEntry = null;
        mSelectIndex = 0;
        mCurrentPlayTime = -1;
        resetSubtitle();
    }

    @Override
    public void changeVolume(int delta) {

    }

    /**
     * Returns the fragment's play time, truncated to int milliseconds, only for streamed, seekable
     * transcode items; in every other case it returns -1.
     */
    public int getUrlCurrentOffset() {
        int offsetPosition = 0;

        if(isUseVLCPlayer()&&mVLCPlayerFragment!=null) {
            offsetPosition = (int) mVLCPlayerFragment.getPlayTime();
        } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
            offsetPosition = (int) mNativePlayerFragment.getPlayTime();
        }

        if (mContentType == 0  && mVideoInfo != null) {
            if (mVideoInfo.isRealTimeTranscode()) {
                if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    return offsetPosition;
                }
            }
        }

        return -1;
    }


    /**
     * Seek worker. It lazily creates the API, downloads subtitles at the seek position, and then
     * posts the URL to playLocationHandler for real-time streams or to changeLocationHandler for
     * the original file. isRunning is checked before each stage, so stopThread has no effect once
     * the message has been sent.
     */
    private class ProcessSeekStep implements Runnable {

        private long seekTime;
        private String seekUrl;
        private String seekTransferUrl;
        private boolean isRealTimeCase;
        private boolean isRunning = true;

        /**
         * time is in seconds when isRealTime is true and in milliseconds when it is false, which
         * is how the call sites pass it; url is the raw URL and transferUrl the one that is
         * played.
         */
        public ProcessSeekStep(long time, String url, String transferUrl, boolean isRealTime) {
            seekTime = time;
            seekUrl = url;
            seekTransferUrl = transferUrl;
            isRealTimeCase = isRealTime;
        }

        @Override
        public void run() {

            if (isRunning) {

                if (mVideoStationAPI == null) {
                    if (mSession != null) {
                        mVideoStationAPI = new VideoStationAPI(mActivity, mSession.getServer());
                    }
                }

                DebugLog.log("[QNAP]---ProcessSeekStep() seekTime:"+seekTime);
                DebugLog.log("[QNAP]---ProcessSeekStep() seekUrl:"+seekUrl);
                DebugLog.log("[QNAP]---ProcessSeekStep() seekTransferUrl:"+seekTransferUrl);

                long newPos = seekTime;

                if (isRunning) {

                    DebugLog.log("[QNAP]---4. playUrl download subtitle, newPos = " + newPos);

                    if (isRealTimeCase) {

                        DebugLog.log("[QNAP]---ProcessSeekStep Real time case");

                        downloadRealtimeSubtitle(mActivity, newPos);
                    } else {

                        DebugLog.log("[QNAP]---ProcessSeekStep Origin file case");

                        // The original-file case always downloads subtitles from position 0.
                        downloadRealtimeSubtitle(mActivity, 0);
                    }

                    if (isRunning) {

                        DebugLog.log("[QNAP]---5. playUrl +++++");

                        Message msg = Message.obtain();

                        if (isRealTimeCase) {
                            if (msg != null) {
                                msg.obj = seekTransferUrl;

                                DebugLog.log("[QNAP]---6. playUrl transferLocation: " + seekTransferUrl);


                                // arg1 is milliseconds for playLocation: 95 becomes 95000, and 0
                                // becomes -1.
                                if (newPos == 0) {
                                    msg.arg1 = -1;
                                } else {
                                    msg.arg1 = (int) newPos * 1000;
                                }

                                // Saved so that playLocationHandler's follow-up worker can ask the
                                // server for the true start time of this seek.
                                mSeekUrlGetPos = seekUrl;
                                mSeekOffsetGetPos = seekTime;


                            }

                            // Option 3 clears the subtitle list before playback, since
                            // downloadRealtimeSubtitle skipped that option.
                            if (mSubtitleEntry != null) {
                                if (mSubtitleEntry.getSubtitleOption() == 3) {
                                    resetSubtitle();
                                }
                            }

                            playLocationHandler.sendMessage(msg);

                        } else {
                            if (msg != null) {
                                msg.obj = seekTransferUrl;
                                // The offset is already in milliseconds here and is passed on
                                // unchanged.
                                msg.arg1 = (int) newPos;
                            }

                            changeLocationHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        public void stopThread() {
            isRunning = false;
        }
    }

    /**
     * Marks playback stopped and blanks the title. Unless the mini player is in 360 mode, it also
     * opens an empty location to clear the fragment. The listener is not told of the state change
     * here.
     */
    @Override
    public void clearPlaylist() {
        DebugLog.log("[QNAP]---==============clearPlaylist=================");
        mStreamingPlayList.clear();

        mPlaybackState = 1;

        mCurrentVideoEntry = null;
        mMediaPictureTitle = "N/A";

        if(mMiniPlayerFragment!=null && !mMiniPlayerFragment.is360Mode()) {
            if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.playLocation("", "", null, 0, null);
            } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                mNativePlayerFragment.playLocation("", "", null, 0, null);
            }
        }
    }

    @Override
    public ArrayList<VideoEntry> getPlayList() {
        return mStreamingPlayList;
    }

    @Override
    public int getCurrentPlayIndex() {
        return mSelectIndex;
    }

    @Override
    public long getCurrentPlayTime() {
        return mCurrentPlayTime;
    }

    /**
     * Stores the resume time and arms mIsDisableMultiZoneBySwitch, so the next
     * checkVideoSubtitleExist goes through the resume-dialog path.
     */
    public void setCurrentPosition(Long position) {
        mCurrentPlayTime = position;
        mIsDisableMultiZoneBySwitch = true;
    }

    @Override
    public int getPlayBackStatus() {
        return mPlaybackState;
    }

    /**
     * No bounds check here; updateCurrentVideoEntry ignores an index at or beyond the list size.
     */
    public void updatePlayIndex(int index) {
        mSelectIndex = index;
    }

    /**
     * When mSelectIndex is below the list size, it selects that entry, gives it to
     * mMiniPlayerFragment and sets mContentType to 1 for a local file or 0 for a stream. It always
     * clears mClickFromBrowserPage, so the next quality build applies the stored preference.
     */
    public void updateCurrentVideoEntry() {

        DebugLog.log("[QNAP]---updateCurrentVideoEntry mSelectIndex:" + mSelectIndex);

        if (mStreamingPlayList.size() > 0) {
            if (mStreamingPlayList.size() > mSelectIndex) {
                mCurrentVideoEntry = mStreamingPlayList.get(mSelectIndex);

                mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);


                if (mCurrentVideoEntry != null) {
                    if (mCurrentVideoEntry.isLocalFile()) {
                        mContentType = 1;
                    } else {
                        mContentType = 0;
                    }
                }
            }
        }

        mClickFromBrowserPage = false;
    }

    /**
     * Keeps the fragment's play time in milliseconds as the resume time for a later restart.
     */
    public void preserveCurrentPlayTime() {
        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mCurrentPlayTime = mVLCPlayerFragment.getPlayTime();
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            mCurrentPlayTime = mNativePlayerFragment.getPlayTime();
        }

        DebugLog.log("[QNAP]---keepCurrentPlayPosition mCurrentPlayTime:"+mCurrentPlayTime);
    }

    public void resetResumePlayTime() {
        mCurrentPlayTime = -1;
    }

    /**
     * Saves progress for a streamed entry unless it was opened through either action-view flag. If
     * the end of the item was already handled (mIsPlayerEnd), the save is skipped once and the
     * flag cleared, because the end path saved its own progress.
     */
    @Override
    public void stop() {

        if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isLocalFile()) {
            if(mMiniPlayerFragment!=null && !mMiniPlayerFragment.mActionViewFromQvideo && !mMiniPlayerFragment.mActionViewFromOtherApp) {
                if (!mIsPlayerEnd) {
                    setPlayProgress(mCurrentVideoEntry, false, true);
                } else {
                    mIsPlayerEnd = false;
                }
            }
        }

        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mVLCPlayerFragment.stop();
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            mNativePlayerFragment.stop();
        }
    }

    /**
     * A cancel from the background task saves progress 0. Otherwise the given position is saved
     * only when the VLC player is in use, and the entry is left without a progress value for the
     * native player. The save runs on a new thread.
     */
    public void stop360Mode(VideoEntry entry, boolean isCancelPlayerFromBackgroundTask, long position) {
        if (entry != null && !entry.isLocalFile()) {
            VSPlayProgressEntry vsProgressEntry = new VSPlayProgressEntry();

            if (isCancelPlayerFromBackgroundTask) {
                vsProgressEntry.setProgress(0.0F);
            } else {
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    vsProgressEntry.setProgress(position);
                }
            }

            Runnable playProgressRunnable = new SetPlayProgressThread(entry, vsProgressEntry);
            new Thread(playProgressRunnable).start();
        }
    }

    public void onPlayerPlay() {

        DebugLog.log("[QNAP]---onPlayerPlay");

        // 2 is the playing state that getPlayBackStatus reports.
        mPlaybackState = 2;
        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    public void onPlayerPause() {

        DebugLog.log("[QNAP]---onPlayerPause");

        mPlaybackState = 3;

        if(mVideoPlayerStatusListener!=null) {
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
        }
    }

    public void onPlayerStop() {
        DebugLog.log("[QNAP]---onPlayerStop");
    }

    public void setMiniPlayerFragment(MiniPlayerFragment fragment) {
        mMiniPlayerFragment = fragment;
    }

    /**
     * Set by onPlayerEnd or setIsPlayerEnd and consumed by stop().
     */
    private boolean mIsPlayerEnd = false;

    // what 20: playback ended, 21: playback error; both move on to the next item when online
    private Handler mStreamingHandlerCallback = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages are acted on only on the main looper. When the network is unavailable, an
            // end or failure message is dropped and the playlist does not advance.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if ((msg.what == HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_END || msg.what == HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_FAIL) && QCL_NetworkCheck.isNetworkAvailable(mActivity)) {
                    if (mMiniPlayerFragment != null) {
                        mMiniPlayerFragment.switchPlayer();
                    }

                    Message nextMsg = Message.obtain();
                    // what 1 makes mPlayNext call showNextVideo(true), which saves progress 0 for
                    // the finished item.
                    nextMsg.what = 1;
                    mPlayNext.sendMessageDelayed(nextMsg, 300);
                }
            }
        }
    };

    public void setIsPlayerEnd(boolean end) {
        mIsPlayerEnd = end;
    }

    public boolean isPlayerEnd() {
        return mIsPlayerEnd;
    }

    /**
     * At the last item it saves progress 0 (for streamed entries not opened by action view), marks
     * playback stopped and asks the callbacks to minimize. Otherwise it posts an end message after
     * 2000 ms, which switches the player and posts what 1 after another 300 ms, so the next item
     * starts about 2.3 s later.
     */
    public void onPlayerEnd() {

        DebugLog.log("[QNAP]---onPlayerEnd");

        mIsPlayerEnd = true;

        // With an empty playlist, size - 1 is -1 and mSelectIndex 0 does not match, so the message
        // path runs and showNextVideo later returns on the empty list.
        if(mSelectIndex==mStreamingPlayList.size()-1) {
            if (mCurrentVideoEntry != null && !mCurrentVideoEntry.isLocalFile()) {
                if(mMiniPlayerFragment!=null && !mMiniPlayerFragment.mActionViewFromQvideo && !mMiniPlayerFragment.mActionViewFromOtherApp) {
                    setPlayProgress(mCurrentVideoEntry, true, true);
                }
            }

            mPlaybackState = 1;

            if(mVideoPlayerStatusListener!=null) {
                mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
            }

            if(mCallbacks!=null) {
                mCallbacks.onPlayerMinimized();
            }
        } else {
            mOpenFullPlayerMode = false;

            Message message = Message.obtain();
            message.what = HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_END;
            mStreamingHandlerCallback.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Only hides the progress bar; it does not advance the playlist.
     */
    public void encounterError() {
        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    /**
     * Uses the same 2000 ms then 300 ms advance path as a normal end of item.
     */
    public void handlePlayError() {
        Message message = Message.obtain();
        message.what = HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_FAIL;
        mStreamingHandlerCallback.sendMessageDelayed(message, 2000);
    }

    public void onVideoOut() {
        DebugLog.log("[QNAP]---onVideoOut()");
    }

    private Handler mPlayNext = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                // what 1 comes from end or failure handling and resets the saved progress to 0;
                // what 0 comes from next() and saves the current position.
                boolean isPlayerEnded = (msg.what == 1);

                showNextVideo(isPlayerEnded);
            }
        }
    };

    /**
     * Saves the current streamed entry's position, steps the index back by one, reselects the
     * entry and starts it. Unlike showNextVideo, projection entries are not handed off here.
     */
    private void showPreviousVideo() {

        DebugLog.log("[QNAP]---showPreviousVideo");

        mOpenFullPlayerMode = false;

        if (mStreamingPlayList.size() == 0) {
            DebugLog.log("[QNAP]---no playlist item");
            return;
        }

        mPrevVideoEntry = mCurrentVideoEntry;

        if (mPrevVideoEntry != null && !mPrevVideoEntry.isLocalFile()) {
            setPlayProgress(mPrevVideoEntry, false, true);
        }

        mSelectIndex--;

        DebugLog.log("[QNAP]---showPreviousVideo mSelectedIndex:"+mSelectIndex);

        updateCurrentVideoEntry();

        startPlayContent();
    }

    /**
     * Looks at the following entry without changing mSelectIndex. It returns null at the last item
     * or when the lookup throws; with an empty list, index 0 makes get throw, so the result is
     * null.
     */
    public VideoEntry getNextVideo() {

        VideoEntry entry = null;
        int index = mSelectIndex;

        try {
            if (mStreamingPlayList.size() > 0 && index == mStreamingPlayList.size() - 1) {
                entry = null;
            } else {
                index++;
                entry = mStreamingPlayList.get(index);
            }
        } catch (Exception e) {
            entry = null;
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Saves the previous streamed entry's progress only when it is not the last item, because
     * onPlayerEnd saves the last one. At the end of the list it delegates to onPlayerEnd.
     */
    private void showNextVideo(boolean isPlayerEnd) {

        DebugLog.log("[QNAP]---showNextVideo");

        mOpenFullPlayerMode = false;

        if (mStreamingPlayList.size() == 0) {
            DebugLog.log("[QNAP]---no playlist item");
            return;
        }

        mPrevVideoEntry = mCurrentVideoEntry;

        if (mPrevVideoEntry != null && !mPrevVideoEntry.isLocalFile()) {
            if (mStreamingPlayList.size() > 0) {
                if (mSelectIndex != mStreamingPlayList.size() - 1) {
                    setPlayProgress(mPrevVideoEntry, isPlayerEnd, true);
                }
            }
        }

        if (mStreamingPlayList.size() > 0) {
            if (mSelectIndex == mStreamingPlayList.size() - 1) {
                DebugLog.log("[QNAP]---playlist end");
                onPlayerEnd();
                return;
            }
        }

        mSelectIndex++;

        DebugLog.log("[QNAP]---showNextVideo mSelectIndex:"+mSelectIndex);

        updateCurrentVideoEntry();

        if(mCurrentVideoEntry.isProjectionType() && mMiniPlayerFragment!=null) {
            // A projection entry is not played here: the index is stepped back and the mini player
            // fragment's next() handles it instead.
            mSelectIndex--;

            mMiniPlayerFragment.setIsPlayEnd(true);
            mMiniPlayerFragment.next();
        } else {
            startPlayContent();
        }
    }

    /**
     * Derives mMediaUrl and the titles. A local file uses the entry's play URL and scans its
     * folder for .srt files. A stream uses mVideoInfo's URL, rewritten through the transfer server
     * when the firmware check passes and the URL is https, and mLastTimeIsRTT is updated for later
     * quality switches.
     */
    public void refreshVideoInfo() {
        DebugLog.log("[QNAP]---refreshVideoInfo");

        if (mCurrentVideoEntry != null) {
            mMediaTitle = mCurrentVideoEntry.getFilename();
            mMediaPictureTitle =  mCurrentVideoEntry.getPictureTitle();
        }

        if (mContentType == 1) {
            mMediaUrl = mCurrentVideoEntry.getPlayUrl();
            checkDownloadFolderSubTitleFile(CommonResource.getFolderPath(mMediaUrl));
        } else {
            if (mVideoInfo != null) {
                mMediaUrl = mVideoInfo.getMediaURL();
                if (mSession != null) {
                    if (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0) {
                        if (mMediaUrl != null && !mMediaUrl.isEmpty()) {
                            if (mMediaUrl.startsWith("https")) {
                                mMediaUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, mMediaUrl, mServerId);
                            }
                        }
                    }
                }

                // Only a transcode that also needs the seek callback counts as RTT for later
                // quality switches.
                if (mVideoInfo.isRealTimeTranscode() && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    mLastTimeIsRTT = true;
                } else {
                    mLastTimeIsRTT = false;
                }

            } else if(mActionViewFromQvideo) {
                // With no VideoInfo, an action-view launch falls back to the entry's own play URL.
                mMediaUrl=mCurrentVideoEntry.getPlayUrl();
            }
        }

        DebugLog.log("[QNAP]---refreshVideoInfo mMediaUrl:"+mMediaUrl);
    }


    /**
     * Sends one progress record to the server, creating the API from the session first if needed.
     * Nothing is sent when the API, the entry or the record is null.
     */
    private class SetPlayProgressThread implements Runnable {
        private VideoEntry entry;
        private VSPlayProgressEntry progressEntry;

        private SetPlayProgressThread(VideoEntry entry, VSPlayProgressEntry progressEntry) {
            this.entry = entry;
            this.progressEntry = progressEntry;
        }

        @Override
        public void run() {

            if (mVideoStationAPI == null) {
                if (mSession != null) {
                    mVideoStationAPI = new VideoStationAPI(mActivity, mSession.getServer());
                }
            }

            if(mVideoStationAPI!=null && entry!=null && progressEntry!=null) {
                mVideoStationAPI.setPlayProgress(entry, progressEntry, new QtsHttpCancelController());
            }

        }
    }

    /**
     * Builds a progress record: 0 when the item ended, otherwise the fragment's seek-adjusted time
     * divided by 1000 (754300 ms gives 754). It also records the subtitle choice as "download",
     * "import", a name or "" and the charset when one is set. The record is sent only when
     * isLeavePlayer is true.
     */
    public void setPlayProgress(VideoEntry videoEntry, boolean isPlayerEnd, boolean isLeavePlayer) {
        if(!mIsPlayedBackFromMX) {
            if (mSetPlayProgressThread != null) {
                mSetPlayProgressThread.interrupt();
                mSetPlayProgressThread = null;
            }

            VSPlayProgressEntry vSPlayProgressEntry = new VSPlayProgressEntry();
            if (isPlayerEnd) {

                vSPlayProgressEntry.setProgress(0.0F);
            } else {
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    vSPlayProgressEntry.setProgress(mVLCPlayerFragment.getPlayTimeWithSeekTime() / 1000);
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    vSPlayProgressEntry.setProgress(mNativePlayerFragment.getPlayTimeWithSeekTime() / 1000);
                }
            }

            if (mSubtitleEntry != null) {
                if (mSubtitleEntry.getSubtitleOption() == 1) {
                    vSPlayProgressEntry.setSubtitle("download");
                } else if (mSubtitleEntry.getSubtitleOption() == 2) {
                    vSPlayProgressEntry.setSubtitle("import");
                } else if (mSubtitleEntry.getSubtitleOption() == 0) {
                    vSPlayProgressEntry.setSubtitle(mSubtitleEntry.getSubtitleName());
                } else {
                    vSPlayProgressEntry.setSubtitle("");
                }
            } else {
                vSPlayProgressEntry.setSubtitle("");
            }

            if (!mCharSet.isEmpty()) {
                vSPlayProgressEntry.setEncoding(mCharSet);
            }

            if (isLeavePlayer) {
                Runnable playProgressRunnable = new SetPlayProgressThread(videoEntry, vSPlayProgressEntry);
                new Thread(playProgressRunnable).start();
            }
        }
    }

    /**
     * Always sends, regardless of mIsPlayedBackFromMX. position is milliseconds and integer
     * division truncates it, so 61999 becomes 61 seconds.
     */
    public void setPlayProgress(VideoEntry videoEntry, int position) {

        if(mSetPlayProgressThread != null) {
            mSetPlayProgressThread.interrupt();
            mSetPlayProgressThread = null;
        }

        VSPlayProgressEntry vSPlayProgressEntry = new VSPlayProgressEntry();

        vSPlayProgressEntry.setProgress(position/1000);

        if(mSubtitleEntry!=null) {
            if (mSubtitleEntry.getSubtitleOption() == 1) {
                vSPlayProgressEntry.setSubtitle("download");
            } else if (mSubtitleEntry.getSubtitleOption() == 2) {
                vSPlayProgressEntry.setSubtitle("import");
            } else if (mSubtitleEntry.getSubtitleOption() == 0) {
                vSPlayProgressEntry.setSubtitle(mSubtitleEntry.getSubtitleName());
            } else {
                vSPlayProgressEntry.setSubtitle("");
            }
        } else {
            vSPlayProgressEntry.setSubtitle("");
        }

        if(!mCharSet.isEmpty()) {
            vSPlayProgressEntry.setEncoding(mCharSet);
        }

        Runnable playProgressRunnable = new SetPlayProgressThread(videoEntry, vSPlayProgressEntry);
        new Thread(playProgressRunnable).start();
    }

    /**
     * Fetches the saved progress of the current entry and posts it with what 1 when isBegin is
     * true, otherwise what 0. The handlers in this file act only on what 0. If the API, the entry
     * or the handler is null, nothing is posted, so the waiting callback never runs.
     */
    private class GetPlayProgressThread implements Runnable {
        private Handler handler;
        private boolean isBegin;

        private GetPlayProgressThread(Handler handler, boolean isBegin) {
            this.isBegin = isBegin;
            this.handler = handler;
        }

        @Override
        public void run() {

            if (mVideoStationAPI == null) {
                if (mSession != null) {
                    mVideoStationAPI = new VideoStationAPI(mActivity, mSession.getServer());
                }
            }

            if(mVideoStationAPI!=null && mCurrentVideoEntry!=null && handler!=null) {
                VSPlayProgressEntry playProgress = mVideoStationAPI.getPlayProgress(mCurrentVideoEntry, new QtsHttpCancelController());
                Message message;

                if (isBegin) {
                    message = handler.obtainMessage(1, playProgress);
                } else {
                    message = handler.obtainMessage(0, playProgress);
                }

                handler.sendMessage(message);
            }

        }
    }

    public void getPlayProgress(Handler handler, boolean isBegin) {
        Runnable playProgressRunnable = new GetPlayProgressThread(handler, isBegin);
        new Thread(playProgressRunnable).start();
    }

    /**
     * Collects .srt files in dirPath whose name up to the first dot equals the media title without
     * its extension. For title "trip.mp4", both "trip.srt" and "trip.en.srt" match, but
     * "trip2.srt" does not. The matches are then pushed to the VLC fragment.
     */
    private void checkDownloadFolderSubTitleFile(String dirPath) {
        resetSubtitle();

        if (dirPath.isEmpty()) {
            return;
        }

        if (mMediaTitle.isEmpty()) {
            return;
        }

        String srtName = mMediaTitle;

        // A title whose only dot is at index 0, such as ".mp4", keeps its whole name.
        if(mMediaTitle.lastIndexOf(".") > 0) {
            srtName = mMediaTitle.substring(0, mMediaTitle.lastIndexOf("."));
        }

        QCL_File folder = new QCL_File(mActivity, dirPath);
        File[] listOfFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                // A name whose only dot is at index 0, like ".srt", is rejected because
                // lastIndexOf must be above 0.
                if (name.lastIndexOf('.') > 0) {
                    int lastIndex = name.lastIndexOf('.');
                    return name.substring(lastIndex).equals(".srt");
                } else {
                    return false;
                }
            }
        });

        for (int i = 0; i < listOfFiles.length; i++) {

            File file = listOfFiles[i];

            int lastIndex = file.getName().indexOf('.');
            String filterName = file.getName().substring(0, lastIndex);

            DebugLog.log("[QNAP]---SubTitle filterName: "+filterName);

            if (filterName.equals(srtName)) {

                SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                subtitleInfoItem.setSubtitleFilePath(file.getPath());

                if (mSubtitleInfoList != null) {
                    mSubtitleInfoList.add(subtitleInfoItem);
                }
            }
        }

        setSubtitleToVLC();
    }

    /**
     * Works only with the VLC player. Each file is imported with the third argument true for the
     * first entry only. An empty list imports "" to clear the subtitle.
     */
    private void setSubtitleToVLC() {

        DebugLog.log("[QNAP]---setSubtitleToVLC mSubtitleInfoList size:"+mSubtitleInfoList.size());

        if(isUseVLCPlayer()) {
            if (mSubtitleInfoList.size() > 0) {
                for (int i = 0; i < mSubtitleInfoList.size(); i++) {
                    mVLCPlayerFragment.setImportSubtitle(mSubtitleInfoList.get(i).getSubtitleFilePath(), mSubtitleInfoList.get(i).getSubtitleDisplayName(), (i == 0));
                }
            } else {
                mVLCPlayerFragment.setImportSubtitle("","",true);
            }
        }
    }

    public void setSubtitleEntry(SubtitleEntry entry) {
        mSubtitleEntry = entry;
    }


    /**
     * "" means no charset. It is filled from the saved progress (UTF-8 by default) or by
     * setCharSet, and it is sent with progress saves and subtitle downloads.
     */
    private String mCharSet = "";
    public void setCharSet(String charset) {
        mCharSet = charset;
    }

    /**
     * Re-downloads subtitles with the current charset on a worker thread: at the current second
     * for transcoded streams (only when VLC is in use), otherwise at 0. It then re-applies the
     * list and calls updateFinished on that worker thread.
     */
    public void setSubtitleCharSet(final MiniPlayerFragment.UpdateCharSetCallback updateCharSetCallback) {

        if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {

            new Thread() {

                @Override
                public void run() {
                    if(isUseVLCPlayer()) {
                        downloadRealtimeSubtitle(mActivity, mVLCPlayerFragment.getPlayTimeWithSeekTime() / 1000);

                    }

                    setAdvancedSubtitlePath();
                    updateCharSetCallback.updateFinished();
                }
            }.start();

        } else {

            new Thread() {

                @Override
                public void run() {
                    downloadRealtimeSubtitle(mActivity, 0);

                    setAdvancedSubtitlePath();
                    updateCharSetCallback.updateFinished();
                }
            }.start();
        }
    }

    /**
     * Replaces the subtitle list, or resets it when the list is null. For transcoded streams after
     * a seek, the worker's downloadRealtimeSubtitle replaces mSubtitleInfoList with the server
     * result before it is applied, so the passed list is not what reaches the player then.
     */
    public void setSubtitleToVLC(ArrayList<SubtitleInfoItem> subtitleInfoList) {

        DebugLog.log("[QNAP]---setSubtitleToVLC mSubtitleInfoList size:"+mSubtitleInfoList.size());

        if(subtitleInfoList != null) {
            mSubtitleInfoList = subtitleInfoList;
            if (mSubtitleInfoList.size() > 0) {
                if(mVideoInfo!=null && mVideoInfo.isRealTimeTranscode()) {
                    if(mSubtitleEntry.getSubtitleOption() == 3) {
                        setAdvancedSubtitlePath();
                    } else {
                        if(mHasSeek) {
                            new Thread() {

                                @Override
                                public void run() {

                                    if (isUseVLCPlayer()) {
                                        DebugLog.log("(0819)RT-Seek then add NAS subtitle: " + (mVLCPlayerFragment.getPlayTimeWithSeekTime() / 1000));
                                        downloadRealtimeSubtitle(mActivity, mVLCPlayerFragment.getPlayTimeWithSeekTime() / 1000);
                                    }

                                    setAdvancedSubtitlePath();
                                }
                            }.start();

                        } else {
                            DebugLog.log("(0819)RT-add NAS subtitle");
                            setAdvancedSubtitlePath();
                        }
                    }
                } else {
                    DebugLog.log("(0819)Original video play");
                    setAdvancedSubtitlePath();
                }
            } else {
                if (isUseVLCPlayer()) {
                    mVLCPlayerFragment.setAdvancedSubtitle("", "", true);
                }
            }
        } else {
            resetSubtitle();
            if (isUseVLCPlayer()) {
                mVLCPlayerFragment.setAdvancedSubtitle("", "", true);
            }
        }
    }

    /**
     * Pushes each file as an advanced subtitle with only the first flagged; only the VLC player is
     * served.
     */
    private void setAdvancedSubtitlePath() {
        if(isUseVLCPlayer()) {
            for (int i = 0; i < mSubtitleInfoList.size(); i++) {
                mVLCPlayerFragment.setAdvancedSubtitle(mSubtitleInfoList.get(i).getSubtitleFilePath(), mSubtitleInfoList.get(i).getSubtitleDisplayName(), (i == 0));
            }
        }
    }

    /**
     * Clears both the static file flag and the list. The VLC fragment is not updated here.
     */
    public void resetSubtitle() {

        isFileExisted = false;
        mSubtitleInfoList.clear();
    }




    /**
     * On the main thread it applies subtitles, opens msg.obj at arg1 ms (-1 means from the start)
     * and records the URL. A worker then asks the server where the stream really starts for
     * mSeekOffsetGetPos seconds, falling back to the requested second when the answer is 0 or
     * less, and posts that time in milliseconds to updateSeekOffsetHandler. For example, requested
     * 95 and server 90 give 90000.
     */
    private Handler playLocationHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                setSubtitleToVLC();

                mMediaUrl = msg.obj.toString();

                DebugLog.log("[QNAP]---seek seekOffset msg.arg1:" + msg.arg1);

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.playLocation(msg.obj.toString(), mMediaPictureTitle, mQualityList, mQualityListIndex, null, msg.arg1);
                    mVLCPlayerFragment.updateSurfaceSize();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.playLocation(msg.obj.toString(), mMediaPictureTitle, mQualityList, mQualityListIndex, null, msg.arg1);
                    mNativePlayerFragment.updateSurfaceSize();
                }

                mMediaPreviousUrl = mMediaUrl;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoStationAPI == null) {
                            if (mSession != null) {
                                mVideoStationAPI = new VideoStationAPI(mActivity, mSession.getServer());
                            }
                        }

                        DebugLog.log("[QNAP]---7. playUrl seekUrl: " + mSeekUrlGetPos);
                        DebugLog.log("[QNAP]---8. playUrl mSeekOffsetGetPos: " + mSeekOffsetGetPos);

                        long newPos = mVideoStationAPI.getSeekStartTime(mSeekOffsetGetPos, mCurrentVideoEntry, null);

                        if (newPos <= 0) {
                            newPos = mSeekOffsetGetPos;
                        }

                        DebugLog.log("[QNAP]---8. playUrl newPos: " + newPos);

                        Message msg = Message.obtain();
                        if (msg != null) {
                            if (newPos == 0) {
                                msg.arg1 = -1;
                            } else {
                                msg.arg1 = (int) newPos * 1000;
                            }
                        }

                        updateSeekOffsetHandler.sendMessage(msg);
                    }
                }).start();
            }
            return true;
        }
    });

    /**
     * arg1 is a millisecond offset that changeLocation receives directly with its third argument
     * true, unlike the real-time path, which opens a new URL.
     */
    private Handler changeLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                setSubtitleToVLC();

                mMediaUrl = msg.obj.toString();

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.changeLocation(msg.obj.toString(), msg.arg1, true);
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.changeLocation(msg.obj.toString(), msg.arg1, true);
                }

                mMediaPreviousUrl = mMediaUrl;
            }
        }
    };

    /**
     * Tells the active fragment the true start time of a transcoded seek, so its position display
     * is offset correctly.
     */
    private Handler updateSeekOffsetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("[QNAP]---updateSeekOffsetHandler() time:" + msg.arg1);

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.updateSeekOffset(msg.arg1);
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.updateSeekOffset(msg.arg1);
                }
            }
        }
    };

    public void setIsPlayedBackFromMX(boolean isPlayedBackFromMX) {
        mIsPlayedBackFromMX = isPlayedBackFromMX;
    }

    public void setIsResumePlayDialog(boolean isResume) {
        mIsResumePlayDialog = isResume;
    }

    public VSPlayProgressEntry getPlayProgressEntry() {
        return mPlayProgressEntry;
    }

    /**
     * Picks how play progress is obtained before DownloadSubTitleAsyncTask starts playback. For a
     * streamed item not opened by action view and without the switch flag, it uses the resume
     * dialog if armed, otherwise fetches progress and sets its position to 0 while keeping its
     * subtitle and encoding. With the switch flag it uses the resume dialog; otherwise it starts
     * with no progress.
     */
    private void checkVideoSubtitleExist() {

        DebugLog.log("[QNAP]---checkVideoSubtitleExist");

        if(mContentType != 1 && !mIsDisableMultiZoneBySwitch && !mActionViewFromQvideo) {
            if(mIsResumePlayDialog) {
                mIsResumePlayDialog = false;
                checkResumeVideoSubtitleExist();
            } else {

                getPlayProgress(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                mPlayProgressEntry = (VSPlayProgressEntry) msg.obj;

                                // Both branches start the task; a non-zero saved position is first
                                // set to 0, so this path always starts from the beginning.
                                if (mPlayProgressEntry != null && mPlayProgressEntry.getProgress() != 0) {
                                    mPlayProgressEntry.setProgress(0.0F);

                                    mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                                    mDownloadSubTitleAsyncTask.execute();
                                } else {

                                    mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                                    mDownloadSubTitleAsyncTask.execute();
                                }
                                break;
                        }
                    }
                }, false);
            }
        } else {

            if (mIsDisableMultiZoneBySwitch) {
                mIsDisableMultiZoneBySwitch = false;
                checkResumeVideoSubtitleExist();
            } else {

                mPlayProgressEntry = null;

                mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                mDownloadSubTitleAsyncTask.execute();
            }
        }
    }

    /**
     * Fetches saved progress. When it is non-zero, a dialog that cannot be cancelled asks whether
     * to resume: "No" sets the position and the native resume time to 0, and "Yes" keeps the
     * position so that onPostExecute resumes there. A zero position skips the dialog.
     */
    private void checkResumeVideoSubtitleExist() {
        mPlayProgressEntry = null;
        getPlayProgress(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 0) {

                    mPlayProgressEntry = (VSPlayProgressEntry) msg.obj;

                    if (mPlayProgressEntry != null && mPlayProgressEntry.getProgress() != 0) {

                        AlertDialog.Builder submitDialog = new AlertDialog.Builder(mActivity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                        submitDialog.setCancelable(false);
                        submitDialog.setTitle(mActivity.getResources().getString(R.string.resume_play));
                        submitDialog.setMessage(mActivity.getResources().getString(R.string.resume_or_restart_play));
                        submitDialog.setNegativeButton(mActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPlayProgressEntry.setProgress(0.0F);

                                if(mNativePlayerFragment!=null) {
                                    mNativePlayerFragment.setResumeTime(0L);
                                }

                                mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                                mDownloadSubTitleAsyncTask.execute();
                            }
                        });
                        submitDialog.setPositiveButton(mActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                                mDownloadSubTitleAsyncTask.execute();
                            }
                        });
                        submitDialog.show();
                    } else {

                        if(mNativePlayerFragment!=null) {
                            mNativePlayerFragment.setResumeTime(0L);
                        }

                        mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask();
                        mDownloadSubTitleAsyncTask.execute();
                    }
                }
                return true;
            }
        }), false);
    }

    public String getPlayUrl() {
        return mMediaUrl;
    }

    /**
     * Fills mSubtitleInfoList for offset seconds; nothing happens for action-view launches. On the
     * path chosen when compareAPPversion("2.3.0", app version) is non-negative, the subtitle
     * choice drives the download: option 3 leaves the list alone and no choice clears it. The
     * other path downloads by entry and offset alone.
     */
    public void downloadRealtimeSubtitle(Activity activity, long offset) {

        DebugLog.log("[QNAP]---downloadRealtimeSubtitle offset:"+offset);

        if(!mActionViewFromQvideo) {

            if (QCL_FirmwareParserUtil.compareAPPversion("2.3.0", mSession.getNASAppVersion()) >= 0) {
                if (mSubtitleEntry != null) {

                    DebugLog.log("[QNAP]---(0728)downloadRealtimeSubtitle mSubtitleEntry != null");

                    if (mSubtitleEntry.getSubtitleOption() == 3) {

                        DebugLog.log("[QNAP]---(0728)downloadRealtimeSubtitle SUBTITILE_TYPE_IMPORT_LOCAL");

                        return;
                    } else {
                        mSubtitleInfoList = VideoPlayBackUtil.downloadSubtitle(activity, mSession, mCurrentVideoEntry, mSubtitleEntry, mCharSet, offset);
                    }
                } else {
                    DebugLog.log("[QNAP]---(0728)downloadRealtimeSubtitle mSubtitleEntry == null");

                    resetSubtitle();
                }
            } else {
                isFileExisted = true;
                DebugLog.log("[QNAP]---downloadRealtimeSubtitle isFileExisted:" + isFileExisted);

                if (isFileExisted) {
                    mSubtitleInfoList = VideoPlayBackUtil.downloadSubtitle(activity, mSession, mCurrentVideoEntry, offset);
                }
            }
        }
    }

    /**
     * onPreExecute shows progress. doInBackground turns the saved progress into a subtitle choice
     * and charset and then disables or downloads subtitles. onPostExecute works out the resume
     * time and URL and starts playback on the active player, or hands off to the MX path.
     */
    private class DownloadSubTitleAsyncTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOpenFullPlayerMode) {
                CommonResource.showCustomProgressDialog(mActivity, true, null);
            } else {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(true);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Long... arg0) {

            DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask doInBackground");

            if(mContentType!=1 && !mActionViewFromQvideo) {

                if (mPlayProgressEntry != null) {
                    mSubtitleEntry = new SubtitleEntry();

                    // Reverses the mapping in setPlayProgress: "download" becomes option 1,
                    // "import" option 2, any other non-empty string option 0 with that name, and
                    // "" option -2 with embedded id -1.
                    if (mPlayProgressEntry.getSubtitle().equals("download")) {
                        mSubtitleEntry.setSubtitleOption(1);
                        mSubtitleEntry.setSubtitleName("download");
                    } else if (mPlayProgressEntry.getSubtitle().equals("import")) {
                        mSubtitleEntry.setSubtitleName("import");
                        mSubtitleEntry.setSubtitleOption(2);
                    } else if (!mPlayProgressEntry.getSubtitle().isEmpty()) {
                        mSubtitleEntry.setSubtitleName(mPlayProgressEntry.getSubtitle());
                        mSubtitleEntry.setSubtitleOption(0);
                    } else {
                        mSubtitleEntry.setSubtitleOption(-2);
                        mSubtitleEntry.setEmbeddedId(-1);
                    }

                    mMiniPlayerFragment.setCurrentSubtitle(mSubtitleEntry);
                }

                // When no encoding was saved, both the fragment and mCharSet fall back to "UTF-8".
                if (mPlayProgressEntry != null && !mPlayProgressEntry.getEncoding().isEmpty()) {
                    mMiniPlayerFragment.setCurrentCharSet(mPlayProgressEntry.getEncoding());
                    mCharSet = mPlayProgressEntry.getEncoding();
                } else {
                    mMiniPlayerFragment.setCurrentCharSet("UTF-8");
                    mCharSet = "UTF-8";
                }

                // No saved progress, no choice, or option -2 turns both embedded and advanced
                // subtitles off.
                if (mPlayProgressEntry == null || mSubtitleEntry == null ||
                        (mSubtitleEntry != null && mSubtitleEntry.getSubtitleOption() == -2)) {

                    DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask doInBackground: Disable subtitle");

                    if (isUseVLCPlayer()) {
                        try {
                            mVLCPlayerFragment.setEmbeddedSubtitle(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mVLCPlayerFragment.setAdvancedSubtitle("", "", true);
                    }
                } else {

                    DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask doInBackground: setSubtitleToVLC(): " + mSubtitleEntry.getSubtitleName());

                    if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                        if (mPlayProgressEntry != null) {

                            // The saved progress is in seconds, matching the offset unit of
                            // downloadRealtimeSubtitle.
                            downloadRealtimeSubtitle(mActivity, (int) mPlayProgressEntry.getProgress());
                        } else {
                            downloadRealtimeSubtitle(mActivity, 0);
                        }
                    } else {

                        downloadRealtimeSubtitle(mActivity, 0);
                    }
                    setSubtitleToVLC();
                }

            } else {
                // Local files and action-view launches never resume from saved progress.
                mPlayProgressEntry = null;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask onPostExecute");


            if(isUseVLCPlayer()&&mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
            } else if(isUseNativePlayer()&&mNativePlayerFragment!=null) {
                mNativePlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession), VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
            }

            boolean isRTT = false;
            if((mVideoInfo != null) && (mVideoInfo.isRealTimeTranscode())) {
                isRTT = true;
            }

            if(mPlayProgressEntry!=null) {
                // Saved seconds become milliseconds, so 754 gives 754000.
                mCurrentPlayTime = (long)mPlayProgressEntry.getProgress() * 1000;
                if ((mVideoInfo != null) && (mVideoInfo.isRealTimeTranscode())) {
                    try {
                        // A transcoded stream starts at the saved second through the URL:
                        // "&ss=754", or "%26ss%3D754" when the URL goes through the transfer
                        // server.
                        if (mMediaUrl.contains("transfer?original-url=https")) {
                            mMediaUrl = mMediaUrl + URLEncoder.encode("&ss=", "UTF-8") + (long)mPlayProgressEntry.getProgress();
                        } else {
                            mMediaUrl = mMediaUrl + "&ss=" + (long) mPlayProgressEntry.getProgress();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                        mMediaUrl = mMediaUrl + "&ss=" + (long) mPlayProgressEntry.getProgress();
                    }

                }
            }

            DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask onPostExecute mCurrentPlayTime:"+mCurrentPlayTime);
            DebugLog.log("[QNAP]---DownloadSubTitleAsyncTask onPostExecute mMediaUrl:"+mMediaUrl);

            if(mCurrentPlayTime==0) {
                if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                    mNativePlayerFragment.setResumeTime(0L);
                }
            }

            // A non-transcoded file resumes through setResumeTime, and mCurrentPlayTime is then
            // zeroed. A transcoded stream keeps it because the URL already starts there and
            // playLocation receives it.
            if(mCurrentPlayTime>0) {
                if(!isRTT) {

                    if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                        mVLCPlayerFragment.setResumeTime(mCurrentPlayTime);
                    } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                        mNativePlayerFragment.setResumeTime(mCurrentPlayTime);
                    }

                    mCurrentPlayTime = 0;
                }
            }

            if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.showControlBarLayout(false);
            } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                mNativePlayerFragment.showControlBarLayout(false);
            }

            // Recorded so that a later quality choice with the same URL is treated as unchanged.
            mMediaPreviousUrl = mMediaUrl;

            if(mMiniPlayerFragment.isUseVLCPlayer()) {
                // When the entry's audio is not supported, the player is stopped and cleared and
                // the user is offered the external-player dialog instead of playback.
                if(!CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.onProgressBarShow(false);
                    }
                    mVLCPlayerFragment.stop();
                    mVLCPlayerFragment.clearPlaylistData();
                    mVLCPlayerFragment.updatePlayerTitle(mMediaPictureTitle);
                    mVLCPlayerFragment.setSettingBtnStatus(false);
                    mMiniPlayerFragment.showMXPlayerConfirmPlayDialog(false);
                } else {

                    if(isRTT) {
                        // The duration string is parsed as seconds and multiplied by 1000, so
                        // "3600" gives 3600000.
                        mVLCPlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, null, mCurrentPlayTime, Integer.parseInt(mCurrentVideoEntry.getDuration()) * 1000);
                    } else {
                        mVLCPlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, null, 0L);
                    }
                }
            } else if(mMiniPlayerFragment.isUseMXPlayer()) {
                // The external player takes over, so this side only hides progress, keeps the
                // title and disables the settings button.
                if(mVideoPlayerStatusListener!=null) {
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
                if(mVLCPlayerFragment!=null) {
                    mVLCPlayerFragment.updatePlayerTitle(mMediaPictureTitle);
                    mVLCPlayerFragment.setSettingBtnStatus(false);
                }
                mMiniPlayerFragment.startPlayToMXPlayer();
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {

                if(!CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.onProgressBarShow(false);
                    }
                    mNativePlayerFragment.stop();
                    mNativePlayerFragment.clearPlaylistData();
                    mNativePlayerFragment.updatePlayerTitle(mMediaPictureTitle);
                    mNativePlayerFragment.setSettingBtnStatus(false);
                    mMiniPlayerFragment.showMXPlayerConfirmPlayDialog(false);
                } else {

                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.onProgressBarShow(false);
                    }

                    if(isRTT) {
                        mNativePlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, null, mCurrentPlayTime, Integer.parseInt(mCurrentVideoEntry.getDuration()) * 1000);
                    } else {
                        mNativePlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, null, 0L);
                    }
                }
            }
        }
    }
}
