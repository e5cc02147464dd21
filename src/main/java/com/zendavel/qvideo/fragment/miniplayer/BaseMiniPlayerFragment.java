/*
 * Holds the state shared by the mini player fragments. This covers view references for the control
 * panel, titles, busy cursor and playlist, the native and VLC player fragments, and the
 * controllers for streaming, Chromecast and other playback. It also keeps playback bookkeeping
 * such as URLs, quality choices, subtitles and seek positions. Beyond three checks of which
 * streaming player is selected, it defines no behaviour, so subclasses must fill and use these
 * fields. MiniPlayerListener is the callback a host implements to learn when the player is
 * expanded, closed or retitled.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.adapter.PlayListAdapter;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.postevent.UpdateSpotlightEvent;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class BaseMiniPlayerFragment extends Fragment {
    /**
     * Four distinct codes, 0 to 3, exposed for use by name.
     */
    public static final int SHOW_PROGRESS = 0;
    public static final int END_PROGRESS = 1;
    public static final int RESET_PROGRESS = 2;
    public static final int CHANGE_NOW_PLAYING_ICON = 3;

    /**
     * Static, so one flag is shared by every instance and can be written from anywhere.
     */
    public static boolean isFileExisted = false;
    /**
     * These use a different numbering from mStreamingPlayer: here VLC is 0 and native is 1, while
     * mStreamingPlayer uses 1 and 3, so the two must not be mixed.
     */
    public static final int VIDEO_PLAYER_VLC = 0;
    public static final int VIDEO_PLAYER_NATIVE = 1;

    protected LinearLayout mControlPanel;
    protected ImageButton mButtonVolume;
    protected ImageButton mButtonNext;
    protected ImageButton mButtonPrev;
    protected ImageButton mButtonPlay;
    protected ImageButton mButtonClose;
    protected ImageView mMultizoneImg;
    protected ProgressBar mProgressBar;
    protected RelativeLayout mMiniPlayerVideoBusyCursor;
    protected View controlPanelLayout;
    protected View videoLayout;
    protected View mDividerLine;

    protected MiniPlayerListener mListener;
    protected FrameLayout mBlockLayout;
    protected AppCompatActivity mActivity;
    protected NativePlayerFragment mNativePlayerFragment;
    protected QnapPlayListPlayerFragment mVLCPlayerFragment;
    protected TextView mTextViewTitle;
    protected TextView mTextViewTitleLand;
    protected RelativeLayout mBrowserModeLayout;
    protected FrameLayout miniPlayerContainer;
    protected FrameLayout paddingToolBarLayout;
    protected PlaylistDragListView mListVideo;
    protected PlayListAdapter mListVideoAdapter;
    protected PostMessageEvent mPostMessageEvent;
    protected UpdateSpotlightEvent mUpdateSpotlightEvent;
    protected DmcController mDmcController;

    /**
     * Both controllers are created with each instance, so they exist before any request or command
     * is issued.
     */
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    protected PlayerFragmentCallback mCallbacks = null;
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected TextView mDeviceNameTextView = null;
    protected QCL_Session mSession;
    protected QCL_Server mServer;
    /**
     * The string fields start non-null, so they can be compared or concatenated before a real
     * value is assigned.
     */
    protected String mServerId = "";
    /**
     * mQualityList stays null until it is set; mQualityListIndex indexes into it and starts at 0.
     */
    protected String[] mQualityList = null;
    protected int mQualityListIndex = 0;
    protected String mMediaUrl = "";
    protected String mMediaPreviousUrl = "";
    protected String mMediaTitle = "";
    protected int mVolumeValue = 0;
    protected boolean mIsFromStart = false;
    protected boolean mChromecastConnected = false;
    protected String mRemotedeviceName = "";
    protected VideoStreamingController mVideoStreamingCtrl = null;
    protected ChromecastController mChromecastController = null;

    protected ChromeCastManager mCastManager = null;

    protected int mContentType = 0;
    protected int mOutputMode = 0;

    /**
     * Starts as an empty list rather than null, so it can be iterated or appended to immediately.
     */
    protected ArrayList<SubtitleInfoItem> mSubtitleInfoList = new ArrayList<>();
    /**
     * Null until a subtitle download task is created; the task takes Long parameters and yields a
     * Boolean.
     */
    protected AsyncTask<Long, Void, Boolean> mDownloadSubTitleAsyncTask = null;
    protected long mSeekOffsetGetPos = 0;
    protected String mSeekUrlGetPos = "";
    protected Thread mGetSeekSecondThread = null;
    protected boolean mLastTimeIsRTT = false;
    protected long mOrgSeekPos = 0;
    protected int mChromecastSeekBarPos = 0;

    protected boolean mIs360Mode = false;

    protected int mPlayMode = 1;

    // Player ids: 1 = VLC, 2 = MX Player, 3 = native player
    protected int mStreamingPlayer = 1;
    /**
     * Kept separately from mStreamingPlayer; both start at 1, VLC.
     */
    protected int mStreamingPlayerSelectPlayer = 1;

    protected boolean mIsStartAddPlaylist = false;

    /**
     * Each check compares mStreamingPlayer with one id, so a value outside 1 to 3 makes all three
     * return false.
     */
    public boolean isUseVLCPlayer() {return mStreamingPlayer == 1;}
    public boolean isUseNativePlayer() {return mStreamingPlayer == 3;}
    public boolean isUseMXPlayer() {return mStreamingPlayer == 2;}

    /**
     * Callbacks for the host when the mini player is expanded, closed, or given a new title.
     */
    public interface MiniPlayerListener {
        void onPlayerExpanded();
        void onPlayerClosed();
        void onPlayerTitleChanged(String title);
    }
}
