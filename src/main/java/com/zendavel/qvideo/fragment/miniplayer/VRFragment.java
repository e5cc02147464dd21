/*
 * Hosts a VR video view inside a parent mini-player fragment and runs its playback controls. The
 * parent configures the fragment through setters (path, playlist, index, offset, server id, parent
 * reference) before init runs. init binds the overlay widgets and calls playVideo, which builds
 * the stream URL and hands it to the VR widget. The widget reports back through the
 * OnVideoVRListener callbacks: load success sets the duration and seekbar range, each new frame
 * updates the time label, and completion either asks the parent for the next entry or stops at the
 * last one. A non-negative time offset switches to URL-based seeking through an &ss= seconds
 * parameter, and in HLS mode a timer pings the server every seven seconds.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.util.StringTranslator;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.vrwidget.VideoVRView;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.videolan.medialibrary.Tools;

public class VRFragment extends QBU_BaseFragment implements VideoVRView.OnVideoVRListener {

    /**
     * Delay in milliseconds before hideUIRunnable hides the overlay; each interaction restarts it
     * through hideAllUI.
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SURFACE_SIZE = 3;
    private static final int FADE_OUT_INFO = 4;
    private static final int HW_ERROR = 5;
    protected VideoVRView videoWidgetView;
    protected String videoPath = "";
    protected String videoTitle = "";
    /**
     * Resume position in milliseconds, clamped to zero by setVlcPos; outside non-HLS offset mode,
     * onVideoVRLoadSuccess seeks to it on the first load.
     */
    protected long vlcPos = 0;
    /**
     * vlcDuration is supplied by the caller and used as the full length in non-HLS offset mode.
     * currentPos caches the last displayed position, and getCurrentPos returns it when no widget
     * exists.
     */
    protected long vlcDuration = 0, currentPos=0;
    protected long videoDuration = 0;
    protected int mPrevOrientation = -1;
    protected VideoEntry currentFile = null;
    protected ArrayList<VideoEntry> mPlaylist = null;
    protected TextView titleText = null;
    protected TextView videoCurrentTimeText = null;
    protected TextView videoLengthText = null;
    /**
     * False until the first successful load of the current URL has set the duration and seekbar
     * range. playVideo resets it so the next load counts as a fresh start, and onResume restarts
     * playback only once it is true.
     */
    protected boolean setPos = false;
    private boolean mIsPauseMode = false;
    /**
     * Gates position updates in onVideoVRNewFrame; a later load success, or a new frame while
     * paused, sets it back to true.
     */
    private boolean mIsChangeReady = true;
    /**
     * True after the last playlist entry has finished, so the next play press restarts the video
     * instead of resuming it.
     */
    private boolean mIsCompleteVideo = false;
    private LinearLayout bottomLayout = null;
    private Handler handlerHideUi = new Handler();
    /**
     * Pause state saved in onStop, so onResume does not restart a video the user had paused.
     */
    private boolean mBeforeIsPause = false;
    /**
     * Start offset in milliseconds written into the URL; -1 means none. In non-HLS offset mode the
     * widget counts position from this point, so the offset is added back to get the absolute
     * position.
     */
    protected int urlTimeOffset = -1;
    /**
     * Set by setUrlTimeOffset when the offset is non-negative; selects URL-based seeking (HLS when
     * useHLS is set) over seeking inside the loaded stream.
     */
    private boolean needAppendOffset = false;
    private Fragment mMiniPlayerFragment = null;
    private int mCurrentPlayIndex = 0;
    private String mServerId = "";
    /**
     * Remembered so init can hide the bottom panel when expand(false) was called before the views
     * existed.
     */
    private boolean mIsExpand = true;
    private Handler mKeepHlsAliveHandler = new Handler();
    /**
     * Session id for the current HLS stream, created by getHlsTid(true) in playVideo and sent with
     * the keep-alive and stop requests; playVideo sets it to zero when no offset is used.
     */
    private long hlsTid = 0;
    private boolean isAddToPlaylist = false;
    private static final String URL_OFFSET = "&ss=";
    /**
     * Chooses between the HLS URL and the plain offset URL whenever needAppendOffset is set.
     */
    private static boolean useHLS = true;
    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Shared by the background keep-alive and stop requests; deinit cancels it and init replaces
     * it with a new controller.
     */
    private QtsHttpCancelController cancelController = new QtsHttpCancelController();
    /**
     * Left and right insets used for the bottom panel's navigation-bar margins; setRect replaces
     * it.
     */
    private Rect mRect = new Rect();

    /**
     * Binds the overlay views and listeners, applies navigation-bar margins, closes the host's
     * right drawer, then starts playback and shows the parent's progress dialog. The dialog stays
     * up until a load callback hides it. Needs setParentFragment and setPlaylist called first. Any
     * exception is printed and swallowed, and the method returns false.
     */
    @Override
    protected boolean init(ViewGroup viewGroup) {

        try {
            // Clears keep-alive pings left from an earlier session before playVideo may start a
            // new one.
            if (mKeepHlsAliveHandler != null) {
                mKeepHlsAliveHandler.removeCallbacksAndMessages(null);
            }
            // A new controller is needed because deinit cancels the old one.
            cancelController = new QtsHttpCancelController();

            videoWidgetView = (VideoVRView) viewGroup.findViewById(R.id.video_view);
            videoWidgetView.setOnVideoVRListener(this);

            titleText = (TextView) viewGroup.findViewById(R.id.player_overlay_title);

            videoCurrentTimeText = (TextView) viewGroup.findViewById(R.id.player_overlay_time);

            videoLengthText = (TextView) viewGroup.findViewById(R.id.player_overlay_length);

            mSeekbar = (SeekBar) viewGroup.findViewById(R.id.player_overlay_seekbar);
            mSeekbar.setOnSeekBarChangeListener(mSeekListener);

            mVolume = (ImageButton) viewGroup.findViewById(R.id.player_volume_setting);
            mVolume.setOnClickListener(mVolumeSettingListener);

            mPlayPause = (ImageButton) viewGroup.findViewById(R.id.player_overlay_play);
            mPlayPause.setOnClickListener(mPlayPauseListener);

            mPreviousBtn = (ImageButton) viewGroup.findViewById(R.id.player_overlay_previous);
            mPreviousBtn.setOnClickListener(mPreviousBtnListener);

            mNextBtn = (ImageButton) viewGroup.findViewById(R.id.player_overlay_next);
            mNextBtn.setOnClickListener(mNextBtnListener);

            bottomLayout = (LinearLayout) viewGroup.findViewById(R.id.progress_overlay);
            if (bottomLayout != null) {
                QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(getActivity(), bottomLayout);
                QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(getActivity(), bottomLayout, true, mRect.left, mRect.right);
                bottomLayout.requestLayout();
                // Uses GONE here, while expand(false) uses INVISIBLE on a panel that is already
                // laid out.
                if (!mIsExpand) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            // The host may be either player activity; in both cases an open right drawer is
            // closed.
            if(getActivity() instanceof MainVideoActivityWithCommon) {
                if (((MainVideoActivityWithCommon) getActivity()).isRightDrawerOpened()) {
                    ((MainVideoActivityWithCommon) getActivity()).openRightDrawer(false, false);
                }
            }else if( getActivity() instanceof PlayListVideoPlayer) {
                if (((PlayListVideoPlayer) getActivity()).isRightDrawerOpened()) {
                    ((PlayListVideoPlayer) getActivity()).openRightDrawer(false, false);
                }
            }
            playVideo();

            ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(true);
            ((MiniPlayerFragment) mMiniPlayerFragment).getMainActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the rectangle, so later changes to the caller's object don't move the margins; the
     * copy takes effect at the next init or setBottomPanelMargin.
     */
    public void setRect(Rect rect) {
        mRect = new Rect(rect);
    }

    /**
     * Sets previous/next availability, then either hands playback to the parent or builds the URL
     * and loads it into the VR widget. Requires mPlaylist and mMiniPlayerFragment to be set.
     */
    public void playVideo() {

        // Example: with a playlist of 3, index 0 disables previous and enables next, and index 2
        // does the reverse; a single entry disables both.
        if (mPreviousBtn != null && mNextBtn != null) {
            if (mPlaylist.size() == 1) {
                mPreviousBtn.setEnabled(false);
                mNextBtn.setEnabled(false);
            } else {
                if (mCurrentPlayIndex == 0) {
                    mPreviousBtn.setEnabled(false);
                } else {
                    mPreviousBtn.setEnabled(true);
                }

                if (mCurrentPlayIndex == (mPlaylist.size() - 1)) {
                    mNextBtn.setEnabled(false);
                } else {
                    mNextBtn.setEnabled(true);
                }
            }
        }

        // When the parent's player check passes and its mIsClick360 flag is false, the parent
        // starts its own playback and the widget is never loaded.
        if (((MiniPlayerFragment) mMiniPlayerFragment).isUseMXPlayer() && !((MiniPlayerFragment) mMiniPlayerFragment).mIsClick360) {
            ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(false);
            ((MiniPlayerFragment) mMiniPlayerFragment).startPlayToMXPlayer();
        } else {
            if (videoPath != null && !videoPath.isEmpty()) {
                boolean isTransferNode = false;
                String url = "";

                // For an https path, the transfer-server rewrite is applied after the offset or
                // HLS URL is built, so it sees the final URL.
                if (videoPath.startsWith("https:")) {
                    isTransferNode = true;
                }

                // Example: urlTimeOffset 65000 gives &ss=65; -1 or any value under 1000 gives an
                // empty string, leaving the path without an offset.
                String urlOffset = getUrlOffset(urlTimeOffset);
                if (needAppendOffset && useHLS) {
                    url = reFormatPlayPath(videoPath, urlOffset);
                    mVideoStationAPI = CommonResource.getVideoStationAPI();
                    // A new session id is created on each HLS start, so keep-alive and stop calls
                    // refer to this stream.
                    url = mVideoStationAPI.getHlsPlayUrl(currentFile, url, getHlsTid(true));
                } else if (needAppendOffset) {
                    url = reFormatPlayPath(videoPath, urlOffset);
                } else {
                    // Without offset mode the plain path is loaded and any earlier HLS id is
                    // dropped.
                    hlsTid = 0;
                    url = videoPath;
                }
                DebugLog.log("[0809] playVideo url: " + url);
                if (isTransferNode) {
                    url = CommonResource.getUrlFromTransferHttpServer(getActivity(), url, mServerId);
                }
                if (needAppendOffset && useHLS) {
                    videoWidgetView.loadVideo(url, 2, 1);
                    // The first keep-alive runs after seven seconds, and keepHlsAlive then
                    // reschedules itself.
                    mKeepHlsAliveHandler.postDelayed(keepHlsAlive, 7000);
                } else {
                    videoWidgetView.loadVideo(url, 1, 1);
                }
                // Reset so the next onVideoVRLoadSuccess sets the duration and seeks as it would
                // for a new video.
                setPos = false;
            }

            if (currentFile != null) {
                titleText.setText(currentFile.getPictureTitle());
            }
        }
    }

    public void setPreviousBtnEnable(boolean isEnable) {

        if (mPreviousBtn != null) {
            mPreviousBtn.setEnabled(isEnable);
        }
    }

    public void setNextBtnEnable(boolean isEnable) {
        if (mNextBtn != null) {
            mNextBtn.setEnabled(isEnable);
        }
    }

    /**
     * Stores the state for init and shows or hides the bottom panel; INVISIBLE keeps the panel's
     * space in the layout.
     */
    public void expand(boolean isExpand) {
        mIsExpand = isExpand;
        if (bottomLayout != null) {
            if (isExpand) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * In non-HLS offset mode, turning cardboard on also reloads the stream at the current absolute
     * position.
     */
    public void enableCardBoard(boolean enable) {
        if (videoWidgetView != null) {
            videoWidgetView.enableCardboardMode(enable);

            if (needAppendOffset && enable && !useHLS) {
                DebugLog.log("enableCardBoard getCurrentPos: " + getCurrentPos());
                switchCardBoardOnRealTimePlay();
            }
        }
    }

    /**
     * Reloads the plain offset stream from the current absolute position so playback continues
     * where it was. Example: a widget position of 10000 with offset 30000 gives 40000 ms and URL
     * offset &ss=40. urlTimeOffset becomes 40000, so later positions count from there.
     */
    private void switchCardBoardOnRealTimePlay() {
        int urlTimeOffset = (int) getCurrentPos();
        String urlOffset = getUrlOffset(urlTimeOffset);
        this.urlTimeOffset = (int) getCurrentPos();
        String reFormutPath = reFormatPlayPath(videoPath, urlOffset);
        String url = "";
        // The path goes through the transfer server only when an offset was added and the path is
        // https; with an empty offset it is loaded unchanged.
        if (!urlOffset.isEmpty() && reFormutPath.startsWith("https:")) {
            url = CommonResource.getUrlFromTransferHttpServer(getActivity(), reFormutPath, mServerId);
        } else {
            url = reFormutPath;
        }
        DebugLog.log("switchCardBoardOnRealTime url: " + url);
        videoWidgetView.loadVideo(url);
    }

    public boolean isPauseMode() {
        return mIsPauseMode;
    }

    /**
     * Toggles between pause and play. Resuming after the last video ended restarts it, by
     * reloading with no offset in offset mode and by seeking to zero otherwise. Then updates the
     * button image and restarts the auto-hide timer.
     */
    public void playPause() {

        if (videoWidgetView != null) {
            if (mIsPauseMode) {
                if (mIsCompleteVideo) {
                    if (needAppendOffset) {
                        // -1 makes playVideo add no URL offset, so the stream starts from its
                        // beginning, while needAppendOffset stays true.
                        urlTimeOffset = -1;
                        playVideo();
                    } else {
                        videoWidgetView.seekTo(0);
                    }
                } else {
                    videoWidgetView.playVideo();
                }
                mIsCompleteVideo = false;
            } else {
                videoWidgetView.pauseVideo();
            }

            // Flipped only after acting on the old state, so the branch above sees the state the
            // user is leaving.
            mIsPauseMode = !mIsPauseMode;
            mPlayPause.setBackgroundResource(mIsPauseMode ? R.drawable.btn_ic_play : R.drawable.btn_pause);
            showOverlay();

            hideAllUI();
        }
    }

    public void playPrevious() {

        if (mMiniPlayerFragment != null) {
            ((MiniPlayerFragment) mMiniPlayerFragment).playPreviousOn360Mode();
        }
    }

    /**
     * Shows the progress dialog before the parent loads the next entry; the load success or error
     * callback hides it.
     */
    public void playNext() {
        ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(true);
        if (mMiniPlayerFragment != null) {
            ((MiniPlayerFragment) mMiniPlayerFragment).playNextOn360Mode(false);
        }
    }

    /**
     * ADJUST_SAME with FLAG_SHOW_UI leaves the volume as it is and only shows the system volume
     * panel.
     */
    public void triggerVolumeCtrl() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    private void showOverlay() {

    }

    /**
     * Restarts the auto-hide countdown. Removing the pending runnable first means only the latest
     * interaction counts, so the overlay hides four seconds after it.
     */
    private void hideAllUI() {
        if (handlerHideUi != null) {
            handlerHideUi.removeCallbacks(hideUIRunnable);
            handlerHideUi.postDelayed(hideUIRunnable, OVERLAY_TIMEOUT);
        }
    }

    private ImageButton mPlayPause;
    private ImageButton mPreviousBtn;
    private ImageButton mNextBtn;
    private ImageButton mVolume;
    private SeekBar mSeekbar;
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            playPause();
        }
    };

    private final View.OnClickListener mPreviousBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            playPrevious();
        }
    };


    private final View.OnClickListener mNextBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            playNext();
        }
    };

    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        public void onClick(View v) {
            triggerVolumeCtrl();
            hideAllUI();
        }
    };

    /**
     * Only user drags act. In non-HLS offset mode, progress is the absolute position in
     * milliseconds, so the stream is reloaded from that point; otherwise the widget seeks inside
     * the loaded stream.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (videoWidgetView != null) {
                    if (needAppendOffset && !useHLS) {
                        if (videoPath != null && !videoPath.isEmpty()) {
                            // Example: dragging to 90500 sets the offset to 90500 and the URL to
                            // &ss=90, and later positions add 90500 to the widget's.
                            urlTimeOffset = progress;
                            String reFormatUrl = reFormatPlayPath(videoPath, getUrlOffset(urlTimeOffset));
                            DebugLog.log("seek url: " + reFormatUrl);
                            if (reFormatUrl.startsWith("https:")) {
                                reFormatUrl = CommonResource.getUrlFromTransferHttpServer(getActivity(), reFormatUrl, mServerId);
                            }
                            videoWidgetView.loadVideo(reFormatUrl);
                        }
                    } else {
                        videoWidgetView.seekTo((long) progress);
                    }
                    // A seek clears the ended state, so a later play press resumes instead of
                    // restarting.
                    mIsCompleteVideo = false;
                    hideAllUI();
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            showOverlay();
        }
    };

    /**
     * Returns the session id, first replacing it with the current time in milliseconds when
     * isNewTime is true.
     */
    public long getHlsTid(boolean isNewTime) {
        if (isNewTime) {
            hlsTid = System.currentTimeMillis();
        }
        return hlsTid;
    }

    public void setAddToPlaylist(boolean isAdd) {
        isAddToPlaylist = isAdd;
    }

    public void setServerId(String nasUniqueId) {
        mServerId = nasUniqueId;
    }

    public void setParentFragment(Fragment parent) {
        mMiniPlayerFragment = parent;
    }

    public void setCurrentPlayIndex(int index) {
        mCurrentPlayIndex = index;
    }

    public long getVlcDuration() {
        return vlcDuration;
    }

    public void setVlcDuration(long duration) {
        vlcDuration = duration;
    }

    public int getUrlTimeOffset() {
        return urlTimeOffset;
    }

    /**
     * Any non-negative offset, zero included, turns on URL-offset mode, and negative values turn
     * it off. -1 is stored as 0, while other negatives are kept as given. Example: 0 enables the
     * mode but adds no parameter to the URL.
     */
    public void setUrlTimeOffset(int offset) {
        if (offset >= 0) {
            needAppendOffset = true;
        } else {
            needAppendOffset = false;
        }

        urlTimeOffset = (offset == -1) ? 0 : offset;
    }

    /**
     * Converts milliseconds to whole seconds, dropping the remainder, and returns an empty string
     * unless at least one full second remains.
     */
    private String getUrlOffset(int offset) {
        String result = "";
        if (offset > 0) {
            int s = offset / 1000;
            if (s > 0) {// if seconds is a valid value, add into url.
                result = URL_OFFSET + s;
            }
        }
        DebugLog.log("05125 getUrlOffset > " + result);
        return result;
    }

    /**
     * Replaces an existing offset by cutting the path at its last &ss= and appending the new one,
     * so everything after that marker is dropped. Example: a path ending in &ss=30 with offset
     * &ss=45 ends in &ss=45, and an empty offset just strips it.
     */
    private String reFormatPlayPath(String videoPath, String offset) {
        String reFormatPlayPath = "";
        if (videoPath.contains(URL_OFFSET)) {
            int index = videoPath.lastIndexOf(URL_OFFSET);
            String subPath = videoPath.substring(0, index);
            reFormatPlayPath = subPath + offset;
        } else {
            reFormatPlayPath = videoPath + offset;
        }

        return reFormatPlayPath;
    }

    /**
     * A local file URL is decoded, then only its file name is re-encoded and passed through
     * StringTranslator.replaceBlank, while the folder part stays decoded. If encoding fails, the
     * original path is kept; other schemes are stored unchanged.
     */
    public void setPlayPath(String Path) {
        DebugLog.log("setPlayPath ori: " + Path);
        if (Path.startsWith("file://")) {
            String playPathStr = "";
            String decodedPath = "";
            try {
                decodedPath = URLDecoder.decode(Path, "UTF-8");
                playPathStr = CommonResource.getFolderPath(decodedPath) + StringTranslator.replaceBlank(URLEncoder.encode(CommonResource.getFileName(decodedPath), "UTF-8"));
                videoPath = playPathStr;
            } catch (UnsupportedEncodingException ex) {
                videoPath = Path;
            }
        } else {
            videoPath = Path;
        }
        DebugLog.log("setPlayPath: " + videoPath);
    }

    public void setPlayTitle(String Title) {
        videoTitle = Title;
    }

    public void setPlaylist(ArrayList<VideoEntry> playlist) {
        mPlaylist = playlist;
    }

    /**
     * Negative positions become zero, which onVideoVRLoadSuccess treats as no seek.
     */
    public void setVlcPos(long pos) {
        vlcPos = (pos < 0) ? 0 : pos;
    }

    public long getVlcPos() {
        return vlcPos;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_vr;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Releases the widget and stops both timers, then cancels the shared controller so background
     * keep-alive or stop requests end.
     */
    @Override
    protected void deinit() {
        if (videoWidgetView != null) {
            videoWidgetView.shutdown();
        }

        if (handlerHideUi != null) {
            handlerHideUi.removeCallbacks(hideUIRunnable);
        }

        if (mKeepHlsAliveHandler != null) {
            mKeepHlsAliveHandler.removeCallbacks(keepHlsAlive);
        }

        if (cancelController != null) {
            cancelController.setCancel();
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

        // Only records the new orientation.
        if (mPrevOrientation != newConfig.orientation) {
            mPrevOrientation = newConfig.orientation;
        }
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Reapplies the navigation-bar margins, for example after rotation or setRect; does nothing
     * before init has found the panel.
     */
    public void setBottomPanelMargin() {
        if (bottomLayout != null) {
            QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(getActivity(), bottomLayout);
            QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(getActivity(), bottomLayout, true, mRect.left, mRect.right);
            bottomLayout.requestLayout();
        }
    }

    /**
     * Rendering always resumes, but playback restarts only if the first load completed and the
     * user had not paused before onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoWidgetView != null) {
            videoWidgetView.resumeRendering();

            if (!mBeforeIsPause && setPos) {
                videoWidgetView.playVideo();
            }
        }
    }

    /**
     * Saves the pause state before rendering stops, for onResume to read.
     */
    @Override
    public void onStop() {
        mBeforeIsPause = mIsPauseMode;
        if (videoWidgetView != null) {
            videoWidgetView.pauseRendering();
        }
        super.onStop();
    }

    /**
     * On the first load of a URL, sets the duration and seekbar range. In non-HLS offset mode the
     * duration comes from vlcDuration, since the widget sees the stream only from the offset;
     * otherwise it seeks to vlcPos and reads the widget's duration. Later loads, such as seek
     * reloads, only set mIsChangeReady. A pending add-to-playlist request toggles play/pause once,
     * and the parent's progress dialog is hidden afterwards.
     */
    @Override
    public void onVideoVRLoadSuccess() {
        try {
            if (!setPos) {
                if (videoWidgetView != null) {
                    if (needAppendOffset && !useHLS) {
                        videoDuration = vlcDuration;
                    } else {
                        long tempPosition = (vlcPos > 0) ? vlcPos : 0;
                        if (tempPosition > 0) {
                            videoWidgetView.seekTo(tempPosition);
                        }
                        videoDuration = videoWidgetView.getDuration();
                    }
                    String length = Tools.millisToString(videoDuration);
                    if (videoLengthText != null) {
                        videoLengthText.setText(length);
                    }
                    if (mSeekbar != null) {
                        mSeekbar.setMax((int) videoDuration);
                    }
                }
                hideAllUI();
                setPos = true;
            } else {
                mIsChangeReady = true;
            }

            if (isAddToPlaylist) {
                playPause();
                isAddToPlaylist = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(false);
    }

    /**
     * Hides the parent's progress dialog and shows a short error toast.
     */
    @Override
    public void onVideoVRLoadError(String error) {
        DebugLog.log("[0809] onVideoVRLoadError: " + error);
        try {
            if (!setPos) {
                ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(false);
                Toast.makeText(getActivity(), R.string.encountered_error_title, Toast.LENGTH_SHORT).show();
            } else {
                ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(false);
                Toast.makeText(getActivity(), R.string.encountered_error_title, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * In cardboard mode a tap toggles play/pause. Otherwise it shows or hides the bottom panel
     * together with the parent's action bar, and starts the auto-hide timer only when showing.
     */
    @Override
    public void onVideoVRClick() {
        try {
            if (isCardBoardMode()) {
                playPause();
            } else {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    ((MiniPlayerFragment) mMiniPlayerFragment).hideActionBar(true);
                    bottomLayout.setVisibility(View.GONE);
                    handlerHideUi.removeCallbacks(hideUIRunnable);
                } else {

                    ((MiniPlayerFragment) mMiniPlayerFragment).hideActionBar(false);

                    bottomLayout.setVisibility(View.VISIBLE);

                    hideAllUI();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Only the non-HLS offset stream needs reloading here, and the time label is set at once from
     * the new offset.
     */
    @Override
    public void onVideoVRDisplayModeChanged(int mode) {

        if (needAppendOffset && !useHLS && videoWidgetView != null) {
            // mode 1: switched into cardboard display
            if (mode == 1) {
                DebugLog.log("onVideoVRDisplayModeChanged getCurrentPos: " + getCurrentPos());
                switchCardBoardOnRealTimePlay();
                String length = Tools.millisToString(urlTimeOffset);
                if (videoCurrentTimeText != null) {
                    videoCurrentTimeText.setText(length);
                }
            }
        }
    }

    /**
     * Called for each rendered frame. Once the first load has completed, it mirrors the absolute
     * position in the time label and seekbar. Example: offset 30000 and widget position 5000 show
     * 35000 ms.
     */
    @Override
    public void onVideoVRNewFrame() {
        try {
            if (setPos) {
                if (mIsChangeReady) {
                    if (videoWidgetView != null) {
                        currentPos = videoWidgetView.getCurrentPosition();
                        if (needAppendOffset && !useHLS) {
                            currentPos += urlTimeOffset;
                        }
                        String currentTime = Tools.millisToString(currentPos);
                        if (videoCurrentTimeText != null) {
                            videoCurrentTimeText.setText(currentTime);
                        }
                        if (mSeekbar != null) {
                            mSeekbar.setProgress((int) currentPos);
                        }
                    }
                } else if (mIsPauseMode) {
                    ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(false);
                    mIsChangeReady = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Pins the seekbar and label to the end and shows the overlay. It then ends any HLS session on
     * a background thread, and either advances to the next entry or stops at the last.
     */
    @Override
    public void onVideoVRCompletion() {
        DebugLog.log("[0809] onVideoVRCompletion  !!");
        try {
            if (mSeekbar != null) {
                mSeekbar.setProgress((int) videoDuration);
            }
            if (videoCurrentTimeText != null) {
                videoCurrentTimeText.setText(Tools.millisToString(videoDuration));
            }
            ((MiniPlayerFragment) mMiniPlayerFragment).hideActionBar(false);
            bottomLayout.setVisibility(View.VISIBLE);
            hideAllUI();

            if (needAppendOffset && useHLS) {
                // The entry and session id are captured before the thread starts, so a later
                // playVideo that changes them does not alter which session is stopped.
                final VideoEntry entry = currentFile;
                final long tid = getHlsTid(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoStationAPI = CommonResource.getVideoStationAPI();
                        mVideoStationAPI.stopHlsAlive(entry, tid, cancelController);
                    }
                }).start();
            }
            // For any entry but the last, it clears the pause state and setPos and asks the parent
            // for the next video, passing true where playNext passes false.
            if (mCurrentPlayIndex != (mPlaylist.size() - 1)) {
                mIsPauseMode = false;
                if (mPlayPause != null) {
                    mPlayPause.setBackgroundResource(R.drawable.btn_pause);
                }

                mIsCompleteVideo = false;
                ((MiniPlayerFragment) mMiniPlayerFragment).showProgressDialog(true);
                setPos = false;
                if (mMiniPlayerFragment != null) {
                    ((MiniPlayerFragment) mMiniPlayerFragment).playNextOn360Mode(true);
                }

            } else {
                // At the last entry, pause mode plus mIsCompleteVideo makes the next play press
                // restart the video through playPause.
                mIsPauseMode = true;
                if (mPlayPause != null) {
                    mPlayPause.setBackgroundResource(R.drawable.btn_ic_play);
                }
                mIsCompleteVideo = true;

                if (mMiniPlayerFragment != null && mCurrentPlayIndex < mPlaylist.size()) {
                    ((MiniPlayerFragment) mMiniPlayerFragment).stopPlayer360Mode(mPlaylist.get(mCurrentPlayIndex), true, 0);
                    ((MiniPlayerFragment) mMiniPlayerFragment).mVideoStreamingCtrl.setIsPlayerEnd(true);
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public boolean isCardBoardMode() {

        if (videoWidgetView != null) {
            return videoWidgetView.isCardboardMode();
        } else {
            return false;
        }
    }

    public boolean isSupportCardBoard() {
        if (videoWidgetView != null) {
            return videoWidgetView.isCardboardSupported();
        } else {
            return false;
        }
    }

    /**
     * Returns the absolute position in milliseconds, or the last frame's cached value when no
     * widget exists.
     */
    public long getCurrentPos() {
        if (videoWidgetView != null) {
            if (needAppendOffset && !useHLS) {//use real time mode, need append offset.
                return videoWidgetView.getCurrentPosition() + urlTimeOffset;
            } else
                return videoWidgetView.getCurrentPosition();
        } else {
            return currentPos;
        }
    }

    public void setFileData(VideoEntry file) {
        currentFile = file;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Skipped when the activity is gone or finishing, so a late hide after leaving the screen does
     * not touch the parent.
     */
    private Runnable hideUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((MiniPlayerFragment) mMiniPlayerFragment).hideActionBar(true);

                    bottomLayout.setVisibility(View.GONE);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }
    };

    private View.OnClickListener changeFragmentClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Each run first clears any pending duplicate, then sends the ping on a worker thread away
     * from the main thread. The next ping is scheduled seven seconds later, only after this one
     * returns, so a request that throws stops the chain. Nothing is sent once HLS offset mode is
     * off.
     */
    private Runnable keepHlsAlive = new Runnable() {
        @Override
        public void run() {
            mKeepHlsAliveHandler.removeCallbacks(keepHlsAlive);
            if (needAppendOffset && useHLS) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mVideoStationAPI = CommonResource.getVideoStationAPI();
                            mVideoStationAPI.keepHlsAlive(currentFile, hlsTid, cancelController);
                            mKeepHlsAliveHandler.postDelayed(keepHlsAlive, 7000);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };
}
