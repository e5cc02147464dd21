package com.zendavel.qvideo.fragment.miniplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Mini player that drives local, Chromecast and DMC playback from one set of controls and keeps a
 * separate subtitle and char set state for each local or DMC output.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {

    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<VideoEntry>();
    private boolean mIsPlayedErrorCaseToMXPlayer = false;
    protected VideoEntry mCurrentVideoEntry;

    protected VRFragment mVRFragment = null;

    // for Video selection
    private static class ActionModeHandler extends WeakHandler<MiniPlayerFragment> {
        public ActionModeHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner is held weakly, and a message that arrives after it is gone is dropped.
            MiniPlayerFragment owner = getOwner();
            if (owner == null)
                return;

            // Only message 5 leaves action mode, but the adapter is refreshed for every message.
            if (msg.what == 5) {
                owner.mMode = 0;
                owner.mListVideoAdapter.setActionMode(0);

                // An empty playlist closes the player; otherwise all selection flags are cleared
                // so none carry over into the next action mode.
                if (owner.mPlayListVideos.size() == 0) {
                    owner.menuClosePlayer();
                } else {
                    for (int i = 0; i < owner.mPlayListVideos.size(); i++) {
                        owner.mPlayListVideos.get(i).setSelect(false);
                    }
                    owner.updateButtonStatus();
                }
            }
            owner.mListVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the message that leaves video selection mode.
     */
    public Handler mChangeActionModeHandler = new ActionModeHandler(this);
    /* End - for Video selection */

    private final View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Output mode decides which controller handles the button. In mode 0 the checks run in
            // order: external player, confirmation dialog, 360 view, then streaming.
            if (mOutputMode == 0) {
                if (isUseMXPlayer()) {
                    startPlayToMXPlayer();
                } else if (mIsPlayedErrorCaseToMXPlayer || !CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    showMXPlayerConfirmPlayDialog(mIsPlayedErrorCaseToMXPlayer);
                } else if (mIs360Mode) {
                    if (mVRFragment != null) {
                        mVRFragment.playPause();
                        // The icon is chosen from the VR fragment's state after the toggle, not
                        // from the state it had before.
                        mButtonPlay.setBackgroundResource(mVRFragment.isPauseMode() ? R.drawable.btn_ic_player_play : R.drawable.btn_ic_player_pause);
                    }
                } else if (mVideoStreamingCtrl != null) {
                    int status = mVideoStreamingCtrl.getPlayBackStatus();
                    DebugLog.log("[QNAP]---streaming PlayBackStatus:" + status);
                    // Status 3 or 1 resumes and status 2 pauses; any other status leaves playback
                    // and the button icon unchanged.
                    if (status == 3 || status == 1) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            mVLCPlayerFragment.play();
                        } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                            mNativePlayerFragment.play();
                        }
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                    } else if (status == 2) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            mVLCPlayerFragment.pause();
                        } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                            mNativePlayerFragment.pause();
                        }
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                    }
                }
            } else if (mOutputMode == 1) {
                if (mChromecastController != null) {
                    int status = mChromecastController.getPlayBackStatus();
                    DebugLog.log("[QNAP]---chromecast PlayBackStatus:" + status);
                    if (status == 3 || status == 1) {
                        mChromecastController.play();
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                    } else if (status == 2) {
                        mChromecastController.pause();
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                    }
                }
            } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
                if (mDmcController != null) {
                    int status = mDmcController.getPlayBackStatus();
                    DebugLog.log("[QNAP]---dmc PlayBackStatus:" + status);
                    // In DMC modes the button does nothing unless checkAirPlaySupport() returns
                    // true.
                    if (checkAirPlaySupport()) {
                        if (status == 3 || status == 1) {
                            mDmcController.play();
                            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                        } else if (status == 2) {
                            mDmcController.pause();
                            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                        }
                    }
                }
            }
        }
    };

    private final View.OnClickListener mPlayPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previous();
        }
    };

    private final View.OnClickListener mPlayNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            next();
        }
    };

    private final View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Player settings are reset before the listener hears that the player closed.
            resetPayerSetting();
            if (mListener != null) {
                mListener.onPlayerClosed();
            }
        }
    };

    private Handler mPlaylistModifyHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            // The adapter's list becomes the playlist, then is reloaded from the adapter's
            // selected index.
            mPlayListVideos = mListVideoAdapter.getVideoList();
            addPlayListItems(mPlayListVideos, mListVideoAdapter.getSelectIndex());
            updateButtonStatus();
        }
    };

    private final Handler mUpdateMiniProgressHandler = new UpdateMiniProgressHandler(this);

    private VideoPlayerStatusListener mVideoPlayerCtrlStatusListener = new VideoPlayerStatusListener() {

        @Override
        public void onProgressBarShow(boolean showProgress) {
            showProgressDialog(showProgress);
        }

        @Override
        public void updatePlayListStatus() {
            MiniPlayerFragment.this.updatePlayListStatus();
        }

        @Override
        public void updateButtonStatus() {
            MiniPlayerFragment.this.updateButtonStatus();
        }

        @Override
        public void updateMiniPlayerStatus(int offlinePauseMode) {
            // offlinePauseMode is ignored; the play/pause icon is refreshed from the current
            // state.
            updateMiniPlayerPausePlay();
        }

        @Override
        public void updateMediaTitle(String title) {
            // The title is stored before the view is updated so it is still available later.
            mMediaTitle = title;
            updateMiniPlayerMediaTitle(title);
        }

        public void onPlayerStatusChanged(int playerStatus) {

        }

        @Override
        public void notifyChange(int type) {

        }

        @Override
        public void updatePlayListAndIndex(ArrayList<VideoEntry> list, int curIndex) {
        }
    };

    // Subtitle control
    private SubtitleEntry mCurrentSubtitle = null;
    private SubtitleEntry mDmcCurrentSubtitle = null;
    private boolean mIsSelectNotEmbeddedSubtitle = false;
    private int mOriginalEmbeddedSubtitleCount = 0;

    // DMC parameters
    private String mSubtitleColor = "FFFFFF";
    private int mSubtitleSize = 16;
    private int mSubtitlePos = 0;
    private DialogFragment subtitleFragment;
    private SelectedAdvancedSubtitleListener mSelectedSubtitleListener = new SelectedAdvancedSubtitleListener() {

        // Nothing is written to the parcel, so this listener's state does not survive parceling.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void onSelectedSubtitle(ArrayList<SubtitleInfoItem> frgPathToLoadSubtitle, SubtitleEntry pathToShowAsSelectedOne, String charSetToUse,
                                       Fragment directlyConfigAfterSelect_VLCOrContainer) {
            if (mOutputMode == 0) {
                if (frgPathToLoadSubtitle != null) {
                    if (frgPathToLoadSubtitle.size() > 0) {
                        DebugLog.log("miniplayer subtitle name: " + frgPathToLoadSubtitle.get(0).getSubtitleDisplayName());
                        DebugLog.log("miniplayer subtitle path: " + frgPathToLoadSubtitle.get(0).getSubtitleFilePath());
                    }

                    // Options -2 and 6 go through the embedded-track path; -2 also clears the
                    // streaming subtitle and resets its char set to UTF-8.
                    if (pathToShowAsSelectedOne != null &&
                            (pathToShowAsSelectedOne.getSubtitleOption() == -2
                                    || pathToShowAsSelectedOne.getSubtitleOption() == 6)) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            // A failure while switching the embedded track is only logged, so the
                            // dialog is still dismissed and playback still resumes.
                            try {
                                mVLCPlayerFragment.setEmbeddedSubtitle(pathToShowAsSelectedOne.getEmbeddedId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (pathToShowAsSelectedOne.getSubtitleOption() == -2) {
                            mVideoStreamingCtrl.setSubtitleEntry(null);
                            mVideoStreamingCtrl.setCharSet("UTF-8");
                        }
                    } else {
                        mVideoStreamingCtrl.setSubtitleEntry(pathToShowAsSelectedOne);
                        mVideoStreamingCtrl.setSubtitleToVLC(frgPathToLoadSubtitle);
                        mIsSelectNotEmbeddedSubtitle = true;
                    }
                    // Set only when a subtitle list arrived; the char set listener reloads
                    // subtitles only while this is non-null.
                    mCurrentSubtitle = pathToShowAsSelectedOne;
                }

                if (subtitleFragment != null) {
                    subtitleFragment.dismiss();
                    if (mActivity != null) {
                        if (mActivity instanceof MainVideoActivityWithCommon) {
                            ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        } else if (mActivity instanceof PlayListVideoPlayer) {
                            ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        }
                    }
                }

                // Playback resumes after every mode-0 selection, even when no subtitle list was
                // passed.
                if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                    mVLCPlayerFragment.play();
                } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                    mNativePlayerFragment.play();
                }
            } else if (mOutputMode == 3 || mOutputMode == 4) {
                // In DMC modes the first selection only becomes the baseline at the assignment
                // below; nothing is sent to the renderer until mDmcCurrentSubtitle is non-null.
                if (mDmcCurrentSubtitle != null) {
                    // Option -2 turns auto subtitles off and option 8 turns them on, but only when
                    // the previous option differs, so repeating the same choice sends nothing.
                    if (pathToShowAsSelectedOne.getSubtitleOption() == -2) {
                        if (mDmcCurrentSubtitle.getSubtitleOption() != -2) {
                            mDmcController.setAutoSubtitle(false);
                        }
                    } else if (pathToShowAsSelectedOne.getSubtitleOption() == 8) {
                        if (mDmcCurrentSubtitle.getSubtitleOption() != 8) {
                            mDmcController.setAutoSubtitle(true);
                        }
                    } else {
                        boolean isValidSubtitleCase = true;
                        VSSubtitleEntry subtitle = new VSSubtitleEntry();
                        subtitle.setType(pathToShowAsSelectedOne.getSubtitleOption());
                        // Options 1, 2 and 7 are resent only when the option itself changes; any
                        // other option is resent only when the subtitle name differs from the
                        // previous one.
                        if (pathToShowAsSelectedOne.getSubtitleOption() == 1) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 1) {
                                subtitle.setFileName("download");
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else if (pathToShowAsSelectedOne.getSubtitleOption() == 2) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 2) {
                                subtitle.setFileName("import");
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else if (pathToShowAsSelectedOne.getSubtitleOption() == 7) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 7) {
                                subtitle.setFileName(pathToShowAsSelectedOne.getSubtitleName());
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else {
                            if (!mDmcCurrentSubtitle.getSubtitleName().equals(pathToShowAsSelectedOne.getSubtitleName())) {
                                subtitle.setFileName(pathToShowAsSelectedOne.getSubtitleName());
                            } else {
                                isValidSubtitleCase = false;
                            }
                        }

                        // an unchanged selection is not sent to the renderer again
                        if (isValidSubtitleCase) {

                            // An empty char set keeps the last DMC char set rather than replacing
                            // it.
                            if (!charSetToUse.isEmpty()) {
                                mDmcCurrentCharSet = charSetToUse;
                            }

                            mDmcController.setCustomSubtitle(
                                    subtitle,
                                    mSubtitlePos,
                                    mDmcCurrentCharSet,
                                    mSubtitleSize,
                                    mSubtitleColor);

                            // mDmcCurrentSubtitle still holds the previous selection here, because
                            // it is replaced only after this block, so the char set control
                            // follows the old option.
                            if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                                if (mDmcCurrentSubtitle.getSubtitleOption() == 8
                                        || mDmcCurrentSubtitle.getSubtitleOption() == -2) {
                                    mVLCPlayerFragment.setSubtitleCharSetVisible(false);
                                } else {
                                    mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                                }
                            }

                        }
                    }
                }

                // Recorded on every DMC-mode call, including unchanged and first selections, so
                // the next call compares against this one.
                mDmcCurrentSubtitle = pathToShowAsSelectedOne;

                // Dismissing the dialog restores the action bar's up navigation for either host
                // activity type. Output modes other than 0, 3 and 4 ignore the selection and leave
                // the dialog open.
                if (subtitleFragment != null) {
                    subtitleFragment.dismiss();
                    if (mActivity != null) {
                        if (mActivity instanceof MainVideoActivityWithCommon) {
                            ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        } else if (mActivity instanceof PlayListVideoPlayer) {
                            ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        }
                    }
                }
            }

        }

        @Override
        public void onCancel() {
            // Cancelling only closes the dialog and restores up navigation; subtitle and char set
            // state stay as they were.
            if (subtitleFragment != null) {
                subtitleFragment.dismiss();
                if (mActivity != null) {
                    if (mActivity instanceof MainVideoActivityWithCommon) {
                        ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                    } else if (mActivity instanceof PlayListVideoPlayer) {
                        ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                    }
                }
            }
        }
    };

    // Character set control
    private String mCurrentCharSet = "UTF-8";
    private String mDmcCurrentCharSet = "UTF-8";
    private SelectedCharacterSetListener mSelectCharSetListener = new SelectedCharacterSetListener() {

        @Override
        public void onSelectedCharacterSet(String isoCharName, String displayName) {
            DebugLog.log("onSelectedCharacterSet:" + isoCharName);
            if (mOutputMode == 0) {
                // Choosing the current char set only resumes playback. A new one with a subtitle
                // loaded resumes playback in updateFinished, after the progress dialog closes.
                if (!mCurrentCharSet.equals(isoCharName)) {
                    mCurrentCharSet = isoCharName;
                    mVideoStreamingCtrl.setCharSet(mCurrentCharSet);
                    if (mCurrentSubtitle != null) {
                        showProgressDialog(true);
                        mVideoStreamingCtrl.setSubtitleCharSet(new UpdateCharSetCallback() {

                            @Override
                            public void updateFinished() {
                                showProgressDialog(false);
                                if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                                    mVLCPlayerFragment.play();
                                } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                                    mNativePlayerFragment.play();
                                }
                            }
                        });
                    }
                } else {
                    if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                        mVLCPlayerFragment.play();
                    } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                        mNativePlayerFragment.play();
                    }
                }
            } else if (mOutputMode == 3 || mOutputMode == 4) {
                // A new DMC char set resends the current subtitle with it; the same char set sends
                // nothing.
                if (!mDmcCurrentCharSet.equals(isoCharName)) {
                    mDmcCurrentCharSet = isoCharName;
                    if (mDmcCurrentSubtitle != null) {
                        VSSubtitleEntry subtitle = new VSSubtitleEntry();
                        subtitle.setType(mDmcCurrentSubtitle.getSubtitleOption());
                        subtitle.setFileName(mDmcCurrentSubtitle.getSubtitleName());

                        mDmcController.setCustomSubtitle(
                                subtitle,
                                mSubtitlePos,
                                mDmcCurrentCharSet,
                                mSubtitleSize,
                                mSubtitleColor);
                    }
                }
            }
        }
    };

    /**
     * Called once the streaming controller finishes reloading the subtitle with a new char set.
     */
    public interface UpdateCharSetCallback {
        void updateFinished();
    }

}
