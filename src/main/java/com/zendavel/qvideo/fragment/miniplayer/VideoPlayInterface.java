/*
 * Abstract base for a video player controller that plays through either a VLC-based fragment or a
 * native player fragment, chosen by streamingPlayerType, which starts as VLC. It defines int codes
 * for player states, playlist updates and playback-status updates. It holds the playback state its
 * subclasses share, such as server, session, current and previous entries, media URLs, and the
 * quality list and index. It declares the transport operations each subclass must supply.
 * setPlaybackStatus is the one shared behaviour: it converts some of these states into the VLC
 * fragment's own state numbers.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.os.Handler;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public abstract class VideoPlayInterface {
    public static final int VIDEO_PLAYER_VLC = 0;
    public static final int VIDEO_PLAYER_NATIVE = 1;
    public static final int UPDATE_STATUS_START = 0;
    public static final int UPDATE_STATUS_STOP = 1;

    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;
    public static final int PLAYER_STATE_PREPARING = 6;
    public static final int PLAYER_STATE_OPENING = 7;
    public static final int PLAYER_STATE_OPENED = 8;
    public static final int PLAYER_STATE_PREPARED = 9;
    public static final int PLAYER_STATE_PLAYER_STATUS_READY = 10;
    public static final int PLAYER_STATE_UPDATE_SEEKBAR = 11;
    public static final int PLAYER_PLAYLIST_UPDATE = 12;
    public static final int PLAYER_PLAYLIST_RESET = 13;
    public static final int PLAYER_VOLUME_UPDATE = 14;
    public static final int PLAYER_STATE_AIRPLAY_IDLE = 15;

    /**
     * These playlist codes and the playback-status codes below reuse the numbers of the
     * PLAYER_STATE values. For example, 2 is both PLAYER_STATE_PLAYING and
     * UPADTE_PLAYLIST_WITH_PENDING_REQUSET_CHECK, so a receiver must know which group a value
     * belongs to.
     */
    public static final int UPADTE_PLAYLIST_PLAYLIST_TITLE_CHANGED = 1;
    public static final int UPADTE_PLAYLIST_WITH_PENDING_REQUSET_CHECK = 2;

    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_ON = 4;
    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_OFF = 5;

    /**
     * Playback-status codes start at 2, while the playlist pause codes take 4 and 5, so the two
     * groups interleave without overlapping each other.
     */
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_ON = 2;
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_OFF = 3;
    public static final int UPDATE_PLAYBACKSTATUS_CHECK_HAS_PENDING_STATUS = 6;
    public static final int UPDATE_PLAYBACKSTATUS_NOT_SUPPORT_ON_AIRPLAY = 7;
    public static final int UPDATE_PLAYBACKSTATUS_PARING_ON_AIRPLAY = 8;
    public static final int UPDATE_PLAYBACKSTATUS_VERIFY_PASSCODE_ON_AIRPLAY= 9;
    public static final int UPDATE_PLAYBACKSTATUS_VERIFY_PASSCODE_ON_AIRPLAY_SUCCESS= 10;
    public static final int UPDATE_PLAYBACKSTATUS_VERIFY_PASSCODE_ON_AIRPLAY_FAIL= 11;
    protected VideoStationAPI mVideoStationAPI = null;
    protected Handler mHandlerCallback = null;
    /**
     * Starts at -1, which lies outside every valid list index.
     */
    protected int mSelectIndex = -1;
    protected VideoInfo mVideoInfo = null;
    protected String mServerId = "";
    protected Activity mActivity;
    protected NativePlayerFragment mNativePlayerFragment;
    protected QnapPlayListPlayerFragment mVLCPlayerFragment;
    protected MultiZoneManager mMultiZoneManager = null;
    protected VideoEntry mPrevVideoEntry;
    protected VideoEntry mCurrentVideoEntry;
    protected QCL_Server mServer;
    protected QCL_Session mSession;
    protected long mCurrentPlayTime = -1;
    /**
     * Until a subclass changes it, isUseVLCPlayer returns true and isUseNativePlayer returns
     * false.
     */
    protected int streamingPlayerType = VIDEO_PLAYER_VLC;
    protected VideoPlayerStatusListener mVideoPlayerStatusListener = null;
    protected PlayerFragmentCallback mCallbacks = null;
    protected String mMediaUrl = "";
    protected String mMediaPreviousUrl = "";
    protected String mMediaTitle = "";
    protected String mMediaPictureTitle = "";
    protected String[] mQualityList = null;
    /**
     * Starts at 0, the first entry of mQualityList.
     */
    protected int mQualityListIndex = 0;
    protected boolean mUseNowPlayingList = false;
    protected boolean mActionViewFromQvideo = false;
    protected boolean mClickFromBrowserPage = false;

    public boolean isUseVLCPlayer(){
        // A streamingPlayerType other than 0 or 1 would make both this check and isUseNativePlayer
        // return false.
        if (streamingPlayerType == VIDEO_PLAYER_VLC){
            return true;
        }else {
            return false;
        }
    }

    public boolean isUseNativePlayer(){
        if (streamingPlayerType == VIDEO_PLAYER_NATIVE){
            return true;
        }else {
            return false;
        }
    }

    public abstract void setHandlerCallback(Handler handler);
    public abstract void play();
    public abstract void pause();
    public abstract ArrayList<VideoEntry> getPlayList();
    public abstract int getCurrentPlayIndex();
    public abstract long getCurrentPlayTime();
    public abstract int getPlayBackStatus();
    public abstract void reset();
    public abstract void stop();
    public abstract void next();
    public abstract void previous();
    public abstract void seek(long time);
    public abstract void clearPlaylist();
    public abstract void changeVolume(int volume);
    public abstract void onSelectQualityItem(int which, long mseconds);

    // Maps this interface's states onto the VLC player fragment's state values
    protected void setPlaybackStatus(int status) {
        // Does nothing without a VLC fragment. NONE and IDLE both become 1, PLAYING becomes 2,
        // PAUSED becomes 3 and AIRPLAY_IDLE (15) becomes 6. Any other status, such as BUFFERING or
        // STOP, leaves the fragment's state untouched.
        if (mVLCPlayerFragment != null) {
            if (status == VideoPlayInterface.PLAYER_STATE_NONE || status == VideoPlayInterface.PLAYER_STATE_IDLE) {
                mVLCPlayerFragment.setPlayerState(1);
            } else if (status == VideoPlayInterface.PLAYER_STATE_PLAYING) {
                mVLCPlayerFragment.setPlayerState(2);
            } else if (status == VideoPlayInterface.PLAYER_STATE_PAUSED) {
                mVLCPlayerFragment.setPlayerState(3);
            } else if (status == VideoPlayInterface.PLAYER_STATE_AIRPLAY_IDLE) {
                mVLCPlayerFragment.setPlayerState(6);
            }
        }
    }

    public abstract void setPlayerStatusListener(VideoPlayerStatusListener listener);
}
