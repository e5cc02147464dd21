/*
 * Wraps a VideoView and an overlay control bar in a fragment whose lifecycle drives playback:
 * playLocation and the factories store the source, load() opens it once the view exists, and
 * onVideoPrepared re-applies speed, subtitles and the resume position to each prepared
 * MediaPlayer. When a MultiZoneParam is set, local playback stops, play, pause and seek go to the
 * host's IPlayerCallback, and the progress loop keeps drawing the time and length the host feeds
 * in. Times shown and reported are whole-video times: the VideoView position plus mSeekOffset,
 * where the current stream starts. The attached PlayerPanel decides what gestures, the play button
 * and the settings menu entries do.
 */
package com.zendavel.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays one stream in an Android VideoView under a control bar (title, time, seek bar, play,
 * volume, settings). With a MultiZoneParam the media plays on another device instead: nothing
 * plays here, the bar shows that device's time and volume, and every action goes to the host
 * through IPlayerCallback. The host is the IPlayerCallback given to the playlist player, else the
 * parent fragment or the activity when it implements one.
 */
public class QnapPlayerFragment extends Fragment {
    private static final String TAG = "QnapPlayerFragment";
    /** setPlayerState values. */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    /**
     * Speed choices of chooseSpeed; mSpeedIndex indexes this array, and SPEED_NORMAL (2) points at
     * 1f.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    private static final int SPEED_NORMAL = 2;
    /**
     * The progress loop refreshes the bar every 500 ms while something plays; the bar hides 4000
     * ms after it was last shown.
     */
    private static final long PROGRESS_INTERVAL = 500;
    private static final long PANEL_TIMEOUT = 4000;

    /** Told the index the user picked in the quality choice. */
    public interface OnQualitySelectListener {
        void onClickConfirm(int index);
    }

    /**
     * Set by QnapPlayListPlayerFragment.newInstance before attach; otherwise onAttach fills it
     * from the parent fragment or the activity, and it may stay null, so callers check it before
     * use.
     */
    protected IPlayerCallback mPlayerCb;
    private PlayerPanel mPanel;
    /**
     * Main-looper handler running the progress, panel-hide and info-hide runnables; onDestroyView
     * removes all its callbacks so none touch released views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private VideoView mVideoView;
    /**
     * Set only once a stream is prepared and cleared whenever playback is torn down, so non-null
     * means a prepared local stream whose tracks and speed can be changed now.
     */
    private MediaPlayer mMediaPlayer;
    private View mPanelView;
    private TextView mTitleText, mTimeText, mLengthText, mInfoText, mSubtitleText;
    private SeekBar mSeekBar, mVolumeBar;
    private ImageButton mPlayButton, mSettingsButton;
    protected ImageButton mPreviousButton, mNextButton;
    private ImageView mMultiZoneImg;

    private String mLocation = "";
    private String mTitle = "";
    private String[] mQualityList;
    /**
     * mLastQualityIndex keeps the index from before the last pick so it can be restored.
     */
    private int mQualityIndex, mLastQualityIndex;
    private MultiZoneParam mMultiZoneParam;
    /** Where the stream at mLocation starts in the whole video (a transcode started at &ss=). */
    private long mSeekOffset;
    /** The whole video's length when the stream cannot tell it, else 0. */
    private long mLength;
    /**
     * One-shot start position for the next prepared stream, in stream time; onVideoPrepared
     * consumes it and it wins over mSurfaceResumeTime.
     */
    private long mResumeTime;
    /** Where the playing stream was when the screen went; its surface may be made anew. */
    private long mSurfaceResumeTime;
    private boolean mEndReached;
    /**
     * Set by stop(); makes the next play() reopen the whole source instead of resuming.
     */
    private boolean mStopped;
    /** Paused by the user or the host; mWasPlaying: paused only because the screen went. */
    private boolean mPaused, mWasPlaying;
    private boolean mMiniMode, mKeepPanel;
    /**
     * mLockSeek blocks local seeks and disables the seek bar; mSeekCallback sends user seeks, and
     * a replay after the end, to the host.
     */
    private boolean mLockSeek, mSeekCallback;
    /**
     * Host switches: quality and charset gate settings-menu entries; mEnableSubtitle gates
     * auto-selecting added subtitle files and the subtitle text view.
     */
    private boolean mQualityVisible = true, mCharSetVisible = true, mEnableSubtitle = true;
    private boolean mVolumeControl;
    private int mPlayerState = STATE_IDLE;
    private int mSpeedIndex = SPEED_NORMAL;
    private float mSpeed = 1f;
    /**
     * Index in the aspect ratio list, 0 leaving the video unscaled; see updateSurfaceSize.
     */
    private int mAspectRatio;
    /**
     * Embedded subtitle track to select again on each prepared stream; -1 means none.
     */
    private int mEmbeddedSubtitle = -1;
    /** External subtitle files, re-added to each new MediaPlayer; [path, "1" when selected]. */
    private final ArrayList<String[]> mSubtitles = new ArrayList<>();
    /**
     * Touch start point; mTouchY is also moved after each volume step so doVolumeTouch gets
     * per-move deltas.
     */
    private float mTouchX, mTouchY;
    private boolean mTouchMoved;

    /**
     * Builds a player with no fixed host callback; the host is found in onAttach. The arguments
     * live only in fields, not in the fragment's arguments bundle, so a fragment re-created by the
     * system starts empty with a default panel.
     */
    public static QnapPlayerFragment newInstance(PlayerPanel panel, String location, String title,
                                                 String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        QnapPlayerFragment fragment = new QnapPlayerFragment();
        fragment.init(panel, location, title, qualityItem, qualityIndex, multiZoneParam);
        return fragment;
    }

    /**
     * Shared with QnapPlayListPlayerFragment.newInstance; it only stores values, and loading waits
     * for onViewCreated.
     */
    void init(PlayerPanel panel, String location, String title, String[] qualityItem, int qualityIndex,
              MultiZoneParam multiZoneParam) {
        mPanel = panel;
        setSource(location, title, qualityItem, qualityIndex, multiZoneParam);
    }

    /** Sets the activity's requested orientation, e.g. back to unspecified before a new player. */
    public static void changePrefOrientationType(Context context, int orientation) {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback already set by the playlist factory wins; the parent fragment is checked
        // before the activity.
        if (mPlayerCb == null) {
            if (getParentFragment() instanceof IPlayerCallback) {
                mPlayerCb = (IPlayerCallback) getParentFragment();
            } else if (context instanceof IPlayerCallback) {
                mPlayerCb = (IPlayerCallback) context;
            }
        }
        if (mPanel == null) {
            // Re-created by the fragment manager: the host's panel object is gone.
            mPanel = this instanceof QnapPlayListPlayerFragment ? new DefaultPlayListPlayerPanel() : new DefaultPlayerPanel();
        }
        // Binds the panel on each attach, as the panel's player reference is transient and not
        // kept when the panel is serialized.
        mPanel.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A host layout must supply the same view ids, since most lookups below are used without
        // null checks.
        int layout = mPlayerCb != null ? mPlayerCb.getPlayerLayout() : 0;
        View root = inflater.inflate(layout != 0 ? layout : R.layout.vlc_player, container, false);
        mVideoView = (VideoView) root.findViewById(R.id.player_surface);
        mPanelView = root.findViewById(R.id.player_overlay_panel);
        mTitleText = (TextView) root.findViewById(R.id.player_overlay_title);
        mTimeText = (TextView) root.findViewById(R.id.player_overlay_time);
        mLengthText = (TextView) root.findViewById(R.id.player_overlay_length);
        mInfoText = (TextView) root.findViewById(R.id.player_overlay_info);
        mSubtitleText = (TextView) root.findViewById(R.id.player_overlay_subtitle);
        mSeekBar = (SeekBar) root.findViewById(R.id.player_overlay_seekbar);
        mVolumeBar = (SeekBar) root.findViewById(R.id.player_overlay_volume);
        mPlayButton = (ImageButton) root.findViewById(R.id.player_overlay_play);
        mPreviousButton = (ImageButton) root.findViewById(R.id.player_overlay_previous);
        mNextButton = (ImageButton) root.findViewById(R.id.player_overlay_next);
        mSettingsButton = (ImageButton) root.findViewById(R.id.player_overlay_settings);
        mMultiZoneImg = (ImageView) root.findViewById(R.id.player_multizone_img);
        // Must come after the views are found: applyTheme recolours mPanelView and the text views,
        // and it reads mPanel, which onAttach has set.
        applyTheme();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks the end so play() rewinds to 0, or asks the host when seeks go through it.
                mEndReached = true;
                setPlayerState(STATE_IDLE);
                showPanel(true);
                if (mPlayerCb != null) mPlayerCb.onPlayerEnd();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error what=" + what + " extra=" + extra + " " + mLocation);
                onPlayError();
                // Returning true marks the error handled, so VideoView neither shows its own error
                // dialog nor calls the completion listener.
                return true;
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel, not the fragment, decides what play and pause do; DefaultPlayerPanel
                // just calls back into play() and pause().
                if (isPlaying()) mPanel.pause(); else mPanel.play();
                showPanel(true);
            }
        });
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerCb != null) mPlayerCb.previous();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerCb != null) mPlayerCb.next();
            }
        });
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsMenu(v);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the time label follows the drag; the seek waits for release.
                if (fromUser) mTimeText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holds the bar visible during the drag; mHidePanel checks this flag.
                mKeepPanel = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mKeepPanel = false;
                // Progress is whole-video milliseconds, because the progress loop sets max to
                // getLength() and progress to the offset-including time.
                seekByUser(seekBar.getProgress());
                showPanel(true);
            }
        });
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume bar only reports to the host; it never changes local audio.
                if (mPlayerCb != null) mPlayerCb.changeVolumn(seekBar.getProgress());
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(v, event);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePlayerTitle(mTitle);
        setMiniMode(mMiniMode);
        // load() needs mVideoView, so a source given before the view existed starts here; the
        // title and mini mode stored earlier are applied too.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The surface goes with the screen: come back at the same place.
        if (mMultiZoneParam != null || mMediaPlayer == null) return;
        // A stream position that onVideoPrepared seeks back to when the recreated surface prepares
        // the stream again.
        mSurfaceResumeTime = mVideoView.getCurrentPosition();
        if (mVideoView.isPlaying()) {
            mWasPlaying = true;
            // The fragment's pause() sets mPaused and tells the host onPlayerPause; mWasPlaying
            // lets onResume restart only what the screen change paused.
            pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWasPlaying) {
            mWasPlaying = false;
            play();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending runnables first so none run against the views being released.
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) mVideoView.stopPlayback();
        // Clearing both makes later host calls do nothing until a new view exists, since most
        // methods check mVideoView first.
        mMediaPlayer = null;
        mVideoView = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the root size, so the aspect-ratio scale is recomputed.
        updateSurfaceSize();
    }

    // ---- source ----

    private void setSource(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        // Null strings become empty so the isEmpty checks and the title text never see null.
        mLocation = location == null ? "" : location;
        mTitle = title == null ? "" : title;
        mQualityList = qualityItem;
        mQualityIndex = qualityIndex;
        // Both quality indexes start equal, so a reset before any pick changes nothing.
        mLastQualityIndex = qualityIndex;
        mMultiZoneParam = multiZoneParam;
    }

    /** Plays location from its start; an empty location stops and clears the player. */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        playLocation(location, title, qualityItem, qualityIndex, multiZoneParam, 0, 0);
    }

    /** A stream that starts offset ms into the video (-1 or 0: at its start). */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long offset) {
        playLocation(location, title, qualityItem, qualityIndex, multiZoneParam, offset, 0);
    }

    /** As above, with the whole video's length, which such a stream does not tell. */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long offset, long length) {
        // Negative offsets and lengths, such as -1, are stored as 0.
        mSeekOffset = Math.max(0, offset);
        mLength = Math.max(0, length);
        // setSource also replaces mMultiZoneParam, so passing null here returns playback to this
        // device.
        setSource(location, title, qualityItem, qualityIndex, multiZoneParam);
        updatePlayerTitle(mTitle);
        load();
    }

    /** Another stream of the same video (say another quality), resumed at startTime when resume is set. */
    public void changeLocation(String url, long startTime, boolean resume) {
        mLocation = url == null ? "" : url;
        // The new stream is taken to start at the video's beginning with a length it reports
        // itself; updateSeekOffset can correct the offset later.
        mSeekOffset = 0;
        mLength = 0;
        // startTime is a stream position, used by onVideoPrepared once the new stream is prepared;
        // without resume it starts at 0.
        mResumeTime = resume ? Math.max(0, startTime) : 0;
        load();
    }

    /** Takes effect at the next load. */
    public void setLocation(String location) {
        mLocation = location == null ? "" : location;
    }

    public void clearPlaylistData() {
        // Clears the multi-zone parameter too; playback is not stopped until the next load.
        setSource("", "", null, 0, null);
        mSeekOffset = 0;
        mLength = 0;
        mResumeTime = 0;
    }

    /** The real start of the playing stream, once the server has told it (-1 or 0: its start). */
    public void updateSeekOffset(long offset) {
        mSeekOffset = Math.max(0, offset);
    }

    /** Where the next loaded stream starts; reset drops it and starts at 0. */
    public void setResumeTime(long startTime, boolean reset) {
        // reset wins over startTime: setResumeTime(5000, true) stores 0.
        mResumeTime = reset ? 0 : Math.max(0, startTime);
    }

    public void setResumeTime(long startTime) {
        setResumeTime(startTime, false);
    }

    /**
     * Opens the current source from scratch after resetting the previous stream's flags: with a
     * MultiZoneParam only the other-device view shows, with an empty location the player goes
     * idle, otherwise the URI goes to VideoView and start() is queued, so playback begins once
     * preparation ends.
     */
    private void load() {
        if (mVideoView == null) return;
        mEndReached = false;
        mStopped = false;
        mPaused = false;
        mSurfaceResumeTime = 0;
        // Stays null until onVideoPrepared, so speed and track changes meanwhile only store their
        // values.
        mMediaPlayer = null;
        if (mMultiZoneParam != null) {
            mVideoView.stopPlayback();
            showMultiZone(true);
            return;
        }
        showMultiZone(false);
        if (TextUtils.isEmpty(mLocation)) {
            mVideoView.stopPlayback();
            setPlayerState(STATE_IDLE);
            return;
        }
        // Text from the previous stream's subtitles is cleared before the new one loads.
        mSubtitleText.setText("");
        mVideoView.setVideoURI(Uri.parse(mLocation));
        mVideoView.requestFocus();
        mVideoView.start();
        // The loop may run once and stop before preparation ends, as nothing plays yet;
        // setPlayerState(STATE_PLAYING) in onVideoPrepared restarts it.
        startProgress();
    }

    /**
     * Runs each time VideoView prepares a stream, including after its surface is recreated, so
     * everything that lives on the MediaPlayer is applied again here: speed, the timed-text
     * listener, external subtitle files, the chosen embedded track and the resume seek.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        // Skipped at normal speed; applySpeed keeps a paused player paused, since
        // setPlaybackParams can start playback.
        if (mSpeed != 1f) applySpeed();
        mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (mSubtitleText != null) mSubtitleText.setText(text == null ? "" : text.getText());
            }
        });
        reportEmbeddedSubtitles(mp);
        for (String[] subtitle : mSubtitles) {
            attachSubtitle(subtitle[0], "1".equals(subtitle[1]));
        }
        if (mEmbeddedSubtitle >= 0) setEmbeddedSubtitle(mEmbeddedSubtitle);
        // An explicit resume time is used before the position saved in onPause; with mResumeTime 0
        // and mSurfaceResumeTime 42000 it seeks to 42 s, unless seeking is locked.
        long resume = mResumeTime > 0 ? mResumeTime : mSurfaceResumeTime;
        if (resume > 0 && !mLockSeek) {
            mVideoView.seekTo((int) resume);
        }
        // Both are one-shot: the next preparation starts from 0 unless they are set again.
        mResumeTime = 0;
        mSurfaceResumeTime = 0;
        updateSurfaceSize();
        // A stream prepared again after a pause (the surface came back) stays paused.
        setPlayerState(mPaused ? STATE_PAUSED : STATE_PLAYING);
        showPanel(true);
        // A stream reopened while paused does not report onPlayerPlay.
        if (!mPaused && mPlayerCb != null) mPlayerCb.onPlayerPlay();
    }

    private void onPlayError() {
        setPlayerState(STATE_IDLE);
        if (mPlayerCb == null) return;
        mPlayerCb.encounterError();
        // The dialog shows only when the host has not handled the error itself and the fragment
        // still has a context; its OK button hands recovery to the host.
        if (mPlayerCb.showCustomError() || getContext() == null) return;
        new AlertDialog.Builder(getContext()).setMessage(R.string.encountered_error_title).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPlayerCb.handlePlayError();
                    }
                }).show();
    }

    // ---- playback ----

    public boolean isPlaying() {
        // With another device playing, the state the host set decides; locally, the VideoView
        // does.
        if (mMultiZoneParam != null) return mPlayerState == STATE_PLAYING;
        return mVideoView != null && mVideoView.isPlaying();
    }

    /** Plays on; after the end it starts over (a stream that seeks through the host asks it to). */
    public void play() {
        if (mMultiZoneParam != null) {
            if (mPlayerCb != null) mPlayerCb.play();
            return;
        }
        if (mVideoView == null || TextUtils.isEmpty(mLocation)) return;
        // After stop() the stream was released, so it is reopened from the start instead of
        // resumed.
        if (mStopped) {
            load();
            return;
        }
        // After the end, a stream whose seeks go through the host cannot rewind itself, so the
        // host is asked to play again.
        if (mEndReached && mSeekCallback && mPlayerCb != null) {
            mPlayerCb.play();
            return;
        }
        // Locally, a finished stream is rewound to 0 before start.
        if (mEndReached) mVideoView.seekTo(0);
        mEndReached = false;
        mPaused = false;
        mVideoView.start();
        setPlayerState(STATE_PLAYING);
        startProgress();
        if (mPlayerCb != null) mPlayerCb.onPlayerPlay();
    }

    public void pause() {
        if (mMultiZoneParam != null) {
            if (mPlayerCb != null) mPlayerCb.pause();
            return;
        }
        if (mVideoView == null) return;
        mVideoView.pause();
        // Records a deliberate pause so a re-prepared stream stays paused.
        mPaused = true;
        setPlayerState(STATE_PAUSED);
        if (mPlayerCb != null) mPlayerCb.onPlayerPause();
    }

    public void stop() {
        if (mVideoView != null) mVideoView.stopPlayback();
        // Marks the stream released so play() reloads it; mVideoView is kept for that reload.
        mStopped = true;
        mMediaPlayer = null;
        setPlayerState(STATE_IDLE);
        if (mPlayerCb != null) mPlayerCb.onPlayerStop();
    }

    /** The media on the other device has ended. */
    public void videoOut() {
        // Only marks the end for the bar and tells the host; nothing local is stopped.
        mEndReached = true;
        setPlayerState(STATE_IDLE);
        if (mPlayerCb != null) mPlayerCb.onVideoOut();
    }

    /** The position in the whole video, in ms. */
    public long getPlayTimeWithSeekTime() {
        if (mMultiZoneParam != null) return mMultiZoneParam.itemTime;
        if (mVideoView == null) return 0;
        // Stream position plus where the stream starts: 10 s into a stream started at 600000 ms
        // gives 610000. A negative VideoView position counts as 0.
        return mSeekOffset + Math.max(0, mVideoView.getCurrentPosition());
    }

    public long getPlayTime() {
        return getPlayTimeWithSeekTime();
    }

    /** The whole video's length in ms, 0 while unknown. */
    public long getLength() {
        if (mMultiZoneParam != null) return mMultiZoneParam.itemLength;
        // A host-given length wins, as a stream started partway reports only its own duration.
        if (mLength > 0) return mLength;
        int duration = mVideoView != null && mMediaPlayer != null ? mVideoView.getDuration() : -1;
        // Otherwise the stream's duration plus its offset: offset 600000 and an 1800000 ms stream
        // give 2400000. Before preparation, or with an unknown duration (-1), the result is 0.
        return duration > 0 ? mSeekOffset + duration : 0;
    }

    /** A seek the user asked for, to time ms in the whole video. */
    void seekByUser(long time) {
        if (mMultiZoneParam != null || mSeekCallback) {
            // The other device, or a stream that only the host can restart elsewhere.
            if (mPlayerCb != null) mPlayerCb.seek(time);
            return;
        }
        if (mLockSeek || mVideoView == null) return;
        // Turns the whole-video time back into a stream position; targets before the stream's
        // start clamp to 0, so 500000 with offset 600000 seeks to 0.
        mVideoView.seekTo((int) Math.max(0, time - mSeekOffset));
        // Clears the end flag so the next play() resumes at the new place instead of rewinding.
        mEndReached = false;
    }

    /** A seek asked by the host; 0 or less is ignored. */
    public void seekFromOutside(long seekTime) {
        if (seekTime <= 0) return;
        if (mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = seekTime;
        } else if (mVideoView != null && seekTime >= mSeekOffset) {
            // Only targets at or after the current stream's start are applied, with the offset
            // subtracted; earlier ones are skipped.
            mVideoView.seekTo((int) (seekTime - mSeekOffset));
        }
    }

    /** lockSeek: the stream cannot seek. seekCallback: seeks go to the host (IPlayerCallback.seek). */
    public void updateSeekControl(boolean lockSeek, boolean seekCallback) {
        mLockSeek = lockSeek;
        mSeekCallback = seekCallback;
        // Locking disables the seek bar at once; setSeekBarStatus cannot enable it while locked.
        if (mSeekBar != null) mSeekBar.setEnabled(!lockSeek);
    }

    /** Nothing to set: MediaPlayer chooses its decoder itself. */
    public void setForceSwDecode(boolean forceSwDecode) {
    }

    public void updateRateSettingFromOutside(int speedType, float rate) {
        // Stored even without a prepared player, so onVideoPrepared applies it later.
        mSpeedIndex = speedType;
        mSpeed = rate;
        applySpeed();
    }

    private void applySpeed() {
        if (mMediaPlayer == null) return;
        try {
            // setPlaybackParams can start a paused player, so one that was not playing is paused
            // again; any failure is only logged.
            boolean playing = mMediaPlayer.isPlaying();
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(mSpeed));
            if (!playing) mMediaPlayer.pause();
        } catch (Exception e) {
            Log.w(TAG, "speed " + mSpeed + ": " + e);
        }
    }

    /** 0 best fit, 1 fill, 2 16:9, 3 4:3 (the player_aspect_ratios order). */
    public void updateAspectRatioFromOutside(int ratio) {
        mAspectRatio = ratio;
        updateSurfaceSize();
    }

    /** Scales the video view inside the player for the aspect ratio. */
    public void updateSurfaceSize() {
        if (mVideoView == null || getView() == null) return;
        final View root = getView();
        // Posted so the sizes are read after layout. Mode 1 stretches the view to the root; 2 and
        // any higher value fit the largest 16:9 or 4:3 box inside the root. Root 1920x1080, view
        // 1440x1080: mode 3 finds 1920/1080 above 4/3, so tw becomes 1440 and the scale is 1 by 1;
        // mode 1 gives sx 1.333, sy 1.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView == null) return;
                float w = mVideoView.getWidth(), h = mVideoView.getHeight();
                float sx = 1, sy = 1;
                if (w > 0 && h > 0 && mAspectRatio != 0) {
                    float tw = root.getWidth(), th = root.getHeight();
                    if (mAspectRatio >= 2) {
                        float ratio = mAspectRatio == 2 ? 16f / 9f : 4f / 3f;
                        if (tw / th > ratio) tw = th * ratio; else th = tw / ratio;
                    }
                    sx = tw / w;
                    sy = th / h;
                }
                mVideoView.setScaleX(sx);
                mVideoView.setScaleY(sy);
            }
        });
    }

    // ---- subtitles ----

    private void reportEmbeddedSubtitles(MediaPlayer mp) {
        // Collects the timed-text and subtitle tracks, using each track's index in getTrackInfo as
        // its id, which setEmbeddedSubtitle later passes to selectTrack. The panel is told only
        // when at least one was found; errors are logged and whatever was collected before them is
        // reported.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
            for (int i = 0; tracks != null && i < tracks.length; i++) {
                int type = tracks[i].getTrackType();
                if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT || type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    ids.add(i);
                    names.add(tracks[i].getLanguage());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "tracks: " + e);
        }
        if (ids.size() > 0) mPanel.setEmbeddedSubtitleInfo(ids, names);
    }

    /** Selects the file's subtitle track id; -1 turns it off. */
    public void setEmbeddedSubtitle(int id) {
        mEmbeddedSubtitle = id;
        if (mMediaPlayer == null) return;
        if (id >= 0) {
            // Also kept in mEmbeddedSubtitle, so it is selected again on the next preparation.
            mMediaPlayer.selectTrack(id);
        } else {
            // Turning off deselects whichever text and subtitle tracks are selected and clears the
            // screen text, where the last shown line would otherwise stay.
            int selected = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            if (selected >= 0) mMediaPlayer.deselectTrack(selected);
            int subtitle = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            if (subtitle >= 0) mMediaPlayer.deselectTrack(subtitle);
            if (mSubtitleText != null) mSubtitleText.setText("");
        }
    }

    /** Adds a subtitle file (SubRip) to show, selected when select is set; an empty path removes them all. */
    public void setImportSubtitle(String path, String name, boolean select) {
        setAdvancedSubtitle(path, name, select);
    }

    /** As setImportSubtitle; may be called from any thread. */
    public void setAdvancedSubtitle(final String path, String name, final boolean select) {
        // Posting to the main-thread handler keeps changes to mSubtitles and the player in order
        // on one thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    // Clearing forgets the files for later preparations and turns off the selected
                    // tracks; sources already added stay in the current player.
                    mSubtitles.clear();
                    setEmbeddedSubtitle(-1);
                    return;
                }
                // Remembered so each newly prepared player gets the file again; a player already
                // prepared gets it at once.
                mSubtitles.add(new String[]{path, select ? "1" : "0"});
                if (mMediaPlayer != null) attachSubtitle(path, select);
            }
        });
    }

    private void attachSubtitle(String path, boolean select) {
        try {
            mMediaPlayer.addTimedTextSource(path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            // With select off or subtitles disabled, the file is added but left unselected.
            if (!select || !mEnableSubtitle) return;
            MediaPlayer.TrackInfo[] tracks = mMediaPlayer.getTrackInfo();
            // The newly added source is taken to be the last timed-text track, so the search runs
            // from the end.
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mMediaPlayer.selectTrack(i);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable path, is logged and playback goes on.
            Log.w(TAG, "subtitle " + path + ": " + e);
        }
    }

    public void setEnableSubtitle(boolean enable) {
        mEnableSubtitle = enable;
        // Only hides the text view; selected tracks stay selected.
        if (mSubtitleText != null) mSubtitleText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    // ---- another device ----

    /** From now on the media plays on another device; the bar drives it. */
    public void enableMultiZoneMode(MultiZoneParam multiZoneParam) {
        // Unlike load(), this keeps mLocation and the time fields, so disableMultiZoneMode can
        // reopen the same stream.
        mMultiZoneParam = multiZoneParam;
        if (mVideoView != null) mVideoView.stopPlayback();
        mMediaPlayer = null;
        showMultiZone(true);
    }

    /** Back on this device: the stream at mLocation is opened again, paused, for play() to start. */
    public void disableMultiZoneMode() {
        mMultiZoneParam = null;
        showMultiZone(false);
        if (mVideoView == null || TextUtils.isEmpty(mLocation)) return;
        // Marked paused so onVideoPrepared leaves the stream paused without onPlayerPlay;
        // setVideoURI alone does not start playback.
        mPaused = true;
        mVideoView.setVideoURI(Uri.parse(mLocation));
    }

    private void showMultiZone(boolean on) {
        if (mVideoView == null) return;
        mMultiZoneImg.setVisibility(on ? View.VISIBLE : View.GONE);
        mVideoView.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        // With another device the volume bar always shows; locally only when the host turned
        // volume control on.
        mVolumeBar.setVisibility(on || mVolumeControl ? View.VISIBLE : View.INVISIBLE);
        if (on) {
            // Seeds the bar with the other device's volume and starts the progress loop, which
            // keeps running as long as another device plays.
            mVolumeBar.setProgress(mMultiZoneParam.volume);
            startProgress();
            showPanel(true);
        }
    }

    public void updateMultiZonePlayTime(long time) {
        // Only updates the parameter object; the next progress tick shows it.
        if (mMultiZoneParam != null) mMultiZoneParam.itemTime = time;
    }

    public void updateMultiZonePlayTime(long time, long fileLength) {
        if (mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = time;
            mMultiZoneParam.itemLength = fileLength;
        }
    }

    /** ended: the cast media is over, so the bar goes back to its start. */
    public void updateChromecastUIStatus(boolean ended) {
        if (!ended) return;
        // Going idle at time 0 puts the bar back at the start, and the next play() is passed to
        // the host.
        mEndReached = true;
        updateMultiZonePlayTime(0);
        setPlayerState(STATE_IDLE);
    }

    public ImageView getMultiZoneImg() {
        return mMultiZoneImg;
    }

    public void setMultiZoneImgFullScreen(boolean fullScreen) {
        // CENTER_CROP fills the image view and cuts the edges; CENTER_INSIDE shows the whole image
        // without enlarging it.
        if (mMultiZoneImg != null) {
            mMultiZoneImg.setScaleType(fullScreen ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public void enableVolumeControl(boolean status) {
        mVolumeControl = status;
        // Same visibility rule as showMultiZone.
        if (mVolumeBar != null) mVolumeBar.setVisibility(status || mMultiZoneParam != null ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVolumeSeekBarValue(int volumePosition) {
        // Also stores the volume, so a later showMultiZone(true) keeps it.
        if (mMultiZoneParam != null) mMultiZoneParam.volume = volumePosition;
        if (mVolumeBar != null) mVolumeBar.setProgress(volumePosition);
    }

    // ---- control bar ----

    /** STATE_IDLE, STATE_PLAYING, STATE_PAUSED; others show as not playing. */
    public void setPlayerState(int status) {
        mPlayerState = status;
        if (mPlayButton != null) {
            // Any state but STATE_PLAYING shows the play icon.
            mPlayButton.setImageResource(status == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        // Entering playing restarts the progress loop, which stops itself once nothing plays.
        if (status == STATE_PLAYING) startProgress();
    }

    public void updatePlayerTitle(String title) {
        mTitle = title == null ? "" : title;
        if (mTitleText != null) mTitleText.setText(mTitle);
    }

    public void showPanel(boolean show) {
        if (mPanelView == null) return;
        boolean visible = show && !mMiniMode;
        // The host's action bar hides and shows with the bar, only when the visibility really
        // changes and never in mini mode.
        if (visible != (mPanelView.getVisibility() == View.VISIBLE) && !mMiniMode && mPlayerCb != null) {
            mPlayerCb.hideActionBar(!visible);
        }
        mPanelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Each show restarts the 4 s hide timer; a hide cancels it.
        mHandler.removeCallbacks(mHidePanel);
        if (visible) mHandler.postDelayed(mHidePanel, PANEL_TIMEOUT);
    }

    public void showControlBarLayout(boolean status) {
        showPanel(status);
    }

    public void showOverlay() {
        showPanel(true);
    }

    /** While set, the bar does not hide by itself. */
    public void keepControlPanelDisplay(boolean status) {
        mKeepPanel = status;
        // Releasing the hold shows a visible bar again, which restarts its hide timer; a hidden
        // bar stays hidden.
        if (!status) showPanel(mPanelView != null && mPanelView.getVisibility() == View.VISIBLE);
    }

    private final Runnable mHidePanel = new Runnable() {
        @Override
        public void run() {
            // The bar stays while paused, while held, and while another device plays.
            if (mKeepPanel || mMultiZoneParam != null || !isPlaying()) return;
            // Hides the bar only while playing locally and not held.
            showPanel(false);
        }
    };

    public View getPanelView() {
        return mPanelView;
    }

    public int getControllBarHeight() {
        // A hidden bar counts as 0 height.
        return mPanelView != null && mPanelView.getVisibility() == View.VISIBLE ? mPanelView.getHeight() : 0;
    }

    public boolean isMiniMode() {
        return mMiniMode;
    }

    /** Takes effect when the view is made. */
    public void setStartWithMiniMode(boolean mode) {
        mMiniMode = mode;
    }

    /** In mini mode the host shows its own controls: no bar, no gestures. */
    public void setMiniMode(boolean mode) {
        mMiniMode = mode;
        // Leaving mini mode does not show the bar; the next tap or showPanel does.
        if (mode) showPanel(false);
    }

    /** In list mode the playlist beside the player names the item, so the bar shows no title. */
    public void setListMode(boolean isListMode) {
        if (mTitleText != null) mTitleText.setVisibility(isListMode ? View.GONE : View.VISIBLE);
    }

    public void setSeekBarStatus(boolean enable) {
        // The lock wins: while seeking is locked the bar stays disabled whatever enable is.
        if (mSeekBar != null) mSeekBar.setEnabled(enable && !mLockSeek);
    }

    public void setPlayPauseBtnStatus(boolean enable) {
        if (mPlayButton != null) mPlayButton.setEnabled(enable);
    }

    public void setSettingBtnStatus(boolean enable) {
        if (mSettingsButton != null) mSettingsButton.setEnabled(enable);
    }

    public void setQuailtyVisible(boolean isShow) {
        mQualityVisible = isShow;
    }

    public void setSubtitleCharSetVisible(boolean enable) {
        mCharSetVisible = enable;
    }

    /** Back to the quality before the last pick, when the host could not switch to it. */
    public void resetQualityToLastSelectValue() {
        // Only the index is restored; the next quality dialog preselects it.
        mQualityIndex = mLastQualityIndex;
    }

    void showInfo(String text) {
        if (mInfoText == null) return;
        mInfoText.setText(text);
        mInfoText.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mHideInfo);
        // Each new info text restarts the 1 s hide timer, so steady updates during a drag stay
        // visible.
        mHandler.postDelayed(mHideInfo, 1000);
    }

    private final Runnable mHideInfo = new Runnable() {
        @Override
        public void run() {
            if (mInfoText != null) mInfoText.setVisibility(View.GONE);
        }
    };

    private void startProgress() {
        // Removing first keeps a single progress loop however often this is called.
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mSeekBar == null) return;
            long length = getLength();
            long time = getPlayTimeWithSeekTime();
            // Max and progress are whole-video milliseconds cast to int; the seek bar's release
            // hands them back to seekByUser.
            mSeekBar.setMax((int) length);
            // Skipped while the user holds the bar so the thumb does not jump under the finger.
            if (!mSeekBar.isPressed()) mSeekBar.setProgress((int) time);
            mTimeText.setText(formatTime(time));
            mLengthText.setText(formatTime(length));
            // Keeps polling only while something plays; otherwise it stops after this refresh
            // until startProgress runs again.
            if (isPlaying() || mMultiZoneParam != null) mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private static String formatTime(long millis) {
        return DateUtils.formatElapsedTime(Math.max(0, millis) / 1000);
    }

    /**
     * Tells taps from drags by the total movement since ACTION_DOWN: under 20 px on both axes with
     * no earlier drag it is a tap that toggles the bar on release. Once moved, steep drags
     * (|dy/dx| above 2) on the right half go to doVolumeTouch, shallow ones to doSeekTouch with
     * the horizontal distance in cm and seek set on ACTION_UP; steep drags on the left half do
     * nothing. In mini mode touches are not consumed.
     */
    private boolean onSurfaceTouch(View v, MotionEvent event) {
        if (mMiniMode) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getRawX();
                mTouchY = event.getRawY();
                mTouchMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - mTouchX;
                float dy = event.getRawY() - mTouchY;
                boolean up = event.getAction() == MotionEvent.ACTION_UP;
                if (!mTouchMoved && Math.abs(dx) < 20 && Math.abs(dy) < 20) {
                    if (up) showPanel(mPanelView.getVisibility() != View.VISIBLE);
                    return true;
                }
                mTouchMoved = true;
                // A dx of 0 becomes 0.01 to avoid dividing by zero, so a straight vertical drag
                // gives a very large coef.
                float coef = Math.abs(dy / (dx == 0 ? 0.01f : dx));
                if (coef > 2 && mTouchX > v.getWidth() / 2f) {
                    mPanel.doVolumeTouch(dy);
                    // Moves the vertical anchor so the next move reports only new movement; dx
                    // keeps counting from the down point.
                    mTouchY = event.getRawY();
                } else if (coef <= 2) {
                    // Pixels to cm through the screen's horizontal dpi: 200 px at 400 dpi is 0.5
                    // in, 1.27 cm, which DefaultPlayerPanel turns into a 12.7 s seek.
                    float cm = dx / getResources().getDisplayMetrics().xdpi * 2.54f;
                    mPanel.doSeekTouch(coef, cm, up);
                }
                return true;
        }
        return false;
    }

    /**
     * Builds the menu from host switches and the panel's answers with showDialog false, then asks
     * the chosen panel query again with showDialog true to open its choice. The bar is held while
     * the menu is open and its hide timer restarts on dismiss. Quality, speed and aspect ratio are
     * offered only while playing locally.
     */
    private void showSettingsMenu(View anchor) {
        mKeepPanel = true;
        final PopupMenu popup = new PopupMenu(requireContext(), anchor);
        Menu menu = popup.getMenu();
        if (mQualityVisible && mMultiZoneParam == null && mPanel.isShowCustomizeQuality(false, mQualityList, mQualityIndex, mQualitySelectListener)) {
            // Item ids 1 to 5 tie the entries to the cases of the click listener.
            menu.add(0, 1, 0, R.string.select_play_quality);
        }
        if (mPanel.isShowAdvancedSubtitle(false)) menu.add(0, 2, 0, R.string.subtitle_settings);
        if (mCharSetVisible && mPanel.isShowSubtitleCharacterSet(false)) menu.add(0, 3, 0, R.string.charset);
        if (mMultiZoneParam == null) {
            menu.add(0, 4, 0, R.string.player_speed);
            menu.add(0, 5, 0, R.string.player_aspect_ratio);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        mPanel.isShowCustomizeQuality(true, mQualityList, mQualityIndex, mQualitySelectListener);
                        break;
                    case 2:
                        mPanel.isShowAdvancedSubtitle(true);
                        break;
                    case 3:
                        mPanel.isShowSubtitleCharacterSet(true);
                        break;
                    case 4:
                        chooseSpeed();
                        break;
                    case 5:
                        chooseAspectRatio();
                        break;
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mKeepPanel = false;
                showPanel(true);
            }
        });
        popup.show();
    }

    private final OnQualitySelectListener mQualitySelectListener = new OnQualitySelectListener() {
        @Override
        public void onClickConfirm(int index) {
            // Out-of-range indexes are dropped; a valid pick keeps the previous index and tells
            // the host along with the current whole-video time.
            if (mQualityList == null || index < 0 || index >= mQualityList.length) return;
            mLastQualityIndex = mQualityIndex;
            mQualityIndex = index;
            if (mPlayerCb != null) mPlayerCb.onSelectQualityItem(index, getPlayTime());
        }
    };

    private void chooseSpeed() {
        String[] labels = new String[SPEEDS.length];
        // Locale.US keeps the dot as decimal separator, as in 1.25x.
        for (int i = 0; i < SPEEDS.length; i++) labels[i] = String.format(Locale.US, "%.2fx", SPEEDS[i]);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.player_speed)
                .setSingleChoiceItems(labels, mSpeedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Applied here first, then reported to the host.
                        updateRateSettingFromOutside(which, SPEEDS[which]);
                        if (mPlayerCb != null) mPlayerCb.onChangeSpeedRate(which, SPEEDS[which]);
                    }
                }).show();
    }

    private void chooseAspectRatio() {
        // The label order must match the mode numbers of updateSurfaceSize.
        final String[] labels = getResources().getStringArray(R.array.player_aspect_ratios);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.player_aspect_ratio)
                .setSingleChoiceItems(labels, mAspectRatio, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateAspectRatioFromOutside(which);
                        showInfo(labels[which]);
                        if (mPlayerCb != null) mPlayerCb.onChangeDisplayAspectRatio(which);
                    }
                }).show();
    }

    private void applyTheme() {
        // THEME_DARK keeps the layout's colours; day-night mode recolours only outside night mode.
        if (mPanel.getThemeMode() != PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()) return;
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (night) return;
        // Semi-transparent white (alpha 0xCC) behind black text.
        mPanelView.setBackgroundColor(0xCCFFFFFF);
        for (TextView text : new TextView[]{mTitleText, mTimeText, mLengthText}) text.setTextColor(Color.BLACK);
    }
}
