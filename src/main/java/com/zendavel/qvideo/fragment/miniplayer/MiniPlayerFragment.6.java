package com.zendavel.qvideo.fragment.miniplayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuth;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * This fragment routes mini player selection, start and button state to one of three controllers
 * by mOutputMode. Mode 0 uses mVideoStreamingCtrl, mode 1 uses mChromecastController, and modes 2,
 * 3 and 4 use mDmcController.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {
    private boolean mListMode = false;
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<>();
    public volatile int mSelectedIndex = 0;
    protected VideoEntry mCurrentVideoEntry;
    protected boolean switchFullPlayerMode = false;
    protected MultiZoneManager mMultiZoneManager = null;
    private PlaylistFragment mPlaylistFragment = null;
    protected VRFragment mVRFragment = null;
    protected boolean mIsClick360 = false;
    private final Handler mUpdateMiniProgressHandler = new UpdateMiniProgressHandler(this);

    protected void selectIndexToPlay(int position) {
        // Mode 0 returns before updatePlayerUI, so only the Chromecast and DMC paths refresh
        // titles here. The index is pushed to the controller and the entry refreshed before
        // mCurrentVideoEntry is read.
        if (mOutputMode == 0) {
            mIsClick360 = false;
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.updatePlayIndex(position);
                mVideoStreamingCtrl.updateCurrentVideoEntry();

                if (mCurrentVideoEntry != null) {
                    // mContentType is 1 for local files and 0 otherwise. The VLC subtitle charset
                    // control is shown only when it is not 1.
                    if (mCurrentVideoEntry.isLocalFile()) {
                        mContentType = 1;
                    } else {
                        mContentType = 0;
                    }

                    // Only a flat entry outside 360 mode starts playback directly. The other three
                    // cases call updateContent, and when the 360 state changes they also call
                    // actionMenu360view: entering it for a projection entry and leaving it for a
                    // flat one.
                    if (mCurrentVideoEntry.isProjectionType()) {
                        if (mIs360Mode) {
                            mVideoStreamingCtrl.updateContent();
                            setVRFragmentInfo();
                        } else {
                            mIs360Mode = false;
                            mVideoStreamingCtrl.updateContent();
                            actionMenu360view(true, false);
                        }
                    } else {
                        if (mIs360Mode) {
                            mVideoStreamingCtrl.updateContent();
                            actionMenu360view(false, false);
                        } else {
                            mVideoStreamingCtrl.startPlayContent();
                        }
                    }
                    mActivity.invalidateOptionsMenu();
                }
            }
            return;
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.updatePlayIndex(position);
                mChromecastController.updateCurrentVideoEntry();

                if (mCurrentVideoEntry != null) {
                    if (mCurrentVideoEntry.isLocalFile()) {
                        mContentType = 1;
                    } else {
                        mContentType = 0;
                    }
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        // A newly selected item starts its multi-zone play time at 0 and takes the
                        // duration from the Chromecast controller.
                        mVLCPlayerFragment.updateMultiZonePlayTime(0L, mChromecastController.getVideoDuration());
                    } else if (isUseNativePlayer()) {
                        // nothing to update for the native player
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
            if (mDmcController != null) {

            } else {
                return;
            }
        } else {
            return;
        }
        updatePlayerUI();
    }

    /**
     * Local files are titled by filename and other entries by picture title. updateMiniPlayerView
     * runs even when there is no current entry.
     */
    private void updatePlayerUI() {
        if (mCurrentVideoEntry != null) {
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mVLCPlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mVLCPlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getPictureTitle());
                }
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mNativePlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mNativePlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getPictureTitle());
                }
            }
            if (mVideoPlayerCtrlStatusListener != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mVideoPlayerCtrlStatusListener.updateMediaTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mVideoPlayerCtrlStatusListener.updateMediaTitle(mCurrentVideoEntry.getPictureTitle());
                }
            }
        }
        updateMiniPlayerView();
    }

    public boolean checkAirPlaySupport() {
        // Only output mode 3 is checked, and every other mode returns true. Each refusal path
        // shows a dialog, returns the DMC controller to the AirPlay idle state, posts message 2 to
        // the progress handler and returns false.
        if (mOutputMode == 3) {
            if (!SystemConfig.SUPPORT_AIRPLAY_AUTH && QCL_FirmwareParserUtil.compareAPPversion("5.3.0", mSession.getNASAppVersion()) >= 0) {
                QBU_AirPlayAuth.showNeedDmsDlg(mActivity, null);
                if (mDmcController != null) {
                    mDmcController.updateAirPlayIdleState();
                }

                Message msg = Message.obtain();
                msg.what = 2;
                mUpdateMiniProgressHandler.sendMessage(msg);
                return false;
            } else {
                if (mMultiZoneManager.getOutputRenderDeviceInfo() != null) {
                    String auth = mMultiZoneManager.getOutputRenderDeviceInfo().getAuthMethod();
                    if (auth != null && !auth.isEmpty()) {
                        // Only the Passcode and Password auth methods are refused, and the Apple
                        // TV OS version chooses which dialog is shown. Any other non-empty method,
                        // or an empty or null one, falls through to true.
                        switch (auth) {
                            case "Passcode":
                            case "Password":
                                if (CommonResource.getAppleTvOsVersion(mMultiZoneManager.getOutputRenderDeviceInfo().getModel()) < 3) {
                                    QBU_AirPlayAuth.showNotSupportDlgOnAppleTv3(mActivity, null);
                                } else {
                                    QBU_AirPlayAuth.showNotSupportDlgOnAppleTv4(mActivity, null);
                                }
                                if (mDmcController != null) {
                                    mDmcController.updateAirPlayIdleState();
                                }

                                Message msg = Message.obtain();
                                msg.what = 2;
                                mUpdateMiniProgressHandler.sendMessage(msg);
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void startPlayContent() {
        DebugLog.log("[QNAP]---startPlayContent title:" + mMediaTitle);
        DebugLog.log("[QNAP]---startPlayContent mMediaUrl:" + mMediaUrl);
        DebugLog.log("[QNAP]---startPlayContent mOutputMode:" + mOutputMode);

        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                // The subtitle state and charset are reset and the cached list is set before the
                // controller starts, so the new item does not carry over the previous subtitle.
                resetSubtitle();
                mVideoStreamingCtrl.setSubtitleEntry(null);
                mVideoStreamingCtrl.setCharSet("UTF-8");
                setLocalCachedList(mPlayListVideos);
                mVideoStreamingCtrl.setClickFromBrowserPage(true);
                mVideoStreamingCtrl.startPlayContent();
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                setLocalCachedList(mPlayListVideos);
                // Play mode 5 and add-to-playlist starts call startPlayContent(false). Every other
                // start uses the no-argument form.
                if (mPlayMode == 5) {
                    mChromecastController.startPlayContent(false);
                } else if (mIsStartAddPlaylist) {
                    mChromecastController.startPlayContent(false);
                } else {
                    mChromecastController.startPlayContent();
                }
            }
        } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
            DebugLog.log("[QNAP]---startPlayContent mOutputMode DLNA");
            if (mDmcController != null) {
                mDmcController.startPlayContent();
            }
        }

        // The flag is consumed by clearing it before branching, so a later start does not switch
        // layout again. When MAIN_PAGE_PLAYER_MODE is 2, the layout is left as it is.
        if (switchFullPlayerMode) {
            switchFullPlayerMode = false;
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2) {
                return;
            } else {
                // Play modes 3 and 5 and a start from error mode end minimized, and the error flag
                // is cleared so it affects only this one start. All other starts go full screen.
                if (mPlayMode == 3 || mPlayMode == 5 || CommonResource.IS_PLAYER_FROM_ERROR_MODE) {
                    CommonResource.IS_PLAYER_FROM_ERROR_MODE = false;
                    mCallbacks.onPlayerMinimized();
                } else {
                    mCallbacks.onPlayerFullScreen();
                }
            }
        }
    }

    public void showProgressDialog(boolean isShow) {
        DebugLog.log("[QNAP]---showProgressDialog isShow:" + isShow);
        if (isShow) {
            // Showing uses the shared progress dialog in main-page player mode 2 or activity mode.
            // Otherwise it uses the mini player busy cursor.
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || CommonResource.IS_PLAYER_ACTIVITY_MODE) {
                CommonResource.showCustomProgressDialog(getActivity(), true, null);
            } else {
                if (mMiniPlayerVideoBusyCursor != null) {
                    mMiniPlayerVideoBusyCursor.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Hiding clears both the dialog and the mini busy cursor, whichever one was shown.
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
            if (mMiniPlayerVideoBusyCursor != null) {
                mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
            }
        }
    }

    public void updateProgressStatus(boolean isExpand) {
        DebugLog.log("[QNAP]---updateProgressStatus isExpand:" + isExpand);
        // On expand, a visible mini busy cursor is swapped for the full progress dialog.
        // Collapsing changes nothing.
        if (isExpand) {
            if (mMiniPlayerVideoBusyCursor.getVisibility() == View.VISIBLE) {
                mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
                CommonResource.showCustomProgressDialog(getActivity(), true, null);
            } else {
                DebugLog.log("[QNAP]---updateProgressStatus mMiniPlayerVideoBusyCursor not show");
            }
        }
    }

    public void showEmptyDeleteDlg() {
        // The dialog cannot be dismissed by back or outside touch, only with OK.
        new AlertDialog.Builder(mActivity).setMessage(R.string.error_selection).setCancelable(false).setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    private void updatePlayListStatus() {
        DebugLog.log("[QNAP]---updatePlayListStatus");
        int currentIndex = getNowPlayingIndex();
        ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();

        DebugLog.log("[QNAP]---updatePlayListStatus currentIndex:" + currentIndex);
        if (mListMode) {
            // In list mode, the view-mode listener is invoked directly and passed a null view.
            viewModeOnClickListener.onClick(null);
        }
        if (mListVideoAdapter != null) {
            mListVideoAdapter.updateList(nowPlayingList);
            mListVideoAdapter.setSelectIndex(currentIndex);
            mListVideoAdapter.notifyDataSetChanged();
        }
        if (mListVideo != null) {
            mListVideo.setSelection(currentIndex);
        }
        // The playlist drawer is refreshed only while the right drawer is open.
        if (mActivity instanceof MainVideoActivityWithCommon) {
            if (((MainVideoActivityWithCommon) mActivity).isRightDrawerOpened()) {
                if (mPlaylistFragment != null) {
                    mPlaylistFragment.refreshAdapter(currentIndex, nowPlayingList);
                }
            }
        }
    }

    private void checkPlayerButtonStatus() {
        // Any exception, such as one thrown by a button setter, is only printed, and the remaining
        // button updates in this call are skipped.
        try {
            int currentIndex = getNowPlayingIndex();
            ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();
            int nowPlayingListSize = (nowPlayingList != null) ? nowPlayingList.size() : 0;

            DebugLog.log("[QNAP]---checkPlayerButtonStatus currentIndex:" + currentIndex);
            DebugLog.log("[QNAP]---checkPlayerButtonStatus nowPlayingListSize:" + nowPlayingListSize);
            if (nowPlayingListSize == 1) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (currentIndex != -1 && currentIndex == (nowPlayingListSize - 1)) {
                mButtonPrev.setEnabled(true);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(true);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(true);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(true);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (currentIndex == 0 && nowPlayingListSize > 0) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(true);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(true);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(true);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(true);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (nowPlayingListSize == 0) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(false);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(false);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setPlayerState(1);
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(false);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setPlayerState(1);
                    }
                }
            } else {
                mButtonPrev.setEnabled(true);
                mButtonNext.setEnabled(true);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(true);
                    mVRFragment.setNextBtnEnable(true);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(true);
                        mVLCPlayerFragment.setNextBtnStatus(true);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(true);
                        mNativePlayerFragment.setNextBtnStatus(true);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePlayerSettingQualityBtnStatus() {
        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            if (mOutputMode == 2) {
                mVLCPlayerFragment.setSettingBtnStatus(false);
            } else {
                mVLCPlayerFragment.setSettingBtnStatus(true);
            }
            if (mOutputMode == 3 || mOutputMode == 4) {
                mVLCPlayerFragment.setQuailtyVisible(false);
            } else {
                mVLCPlayerFragment.setQuailtyVisible(true);
            }
            // This must come after the if/else above, because the else branch has just enabled the
            // setting button for mode 1. The result is that the settings button is disabled for
            // modes 1 and 2, and quality is hidden for modes 3 and 4.
            if (mOutputMode == 1) {
                mVLCPlayerFragment.setSettingBtnStatus(false);
            }
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            if (mOutputMode == 2) {
                mNativePlayerFragment.setSettingBtnStatus(false);
            } else {
                mNativePlayerFragment.setSettingBtnStatus(true);
            }
            if (mOutputMode == 3 || mOutputMode == 4) {
                mNativePlayerFragment.setQuailtyVisible(false);
            } else {
                mNativePlayerFragment.setQuailtyVisible(true);
            }
            if (mOutputMode == 1) {
                mNativePlayerFragment.setSettingBtnStatus(false);
            }
        }
    }


    public void updateButtonStatus() {
        checkPlayerButtonStatus();
        updateActionBarTitle();
        updateMultizoneImg();
    }

    private void updateMiniPlayerMediaTitle(String title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }

        if (mTextViewTitleLand != null) {
            mTextViewTitleLand.setText(title);
        }

    }

    /**
     * This also writes the public volatile mSelectedIndex, so other threads read the index
     * computed here.
     */
    private void updateActionBarTitle() {
        // Change play title
        int currentIndex = getNowPlayingIndex();
        ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();
        int nowPlayingListSize = (nowPlayingList != null) ? nowPlayingList.size() : 0;
        // The title is one-based: index 2 in a list of 5 gives "3/5". An empty list gives "0/0"
        // and resets mSelectedIndex to 0.
        mSelectedIndex = currentIndex;

        DebugLog.log("[QNAP]---updateActionBarTitle currentIndex:" + currentIndex);
        DebugLog.log("[QNAP]---updateActionBarTitle nowPlayingListSize:" + nowPlayingListSize);

        String title;
        if (nowPlayingListSize == 0) {
            mSelectedIndex = 0;
            title = String.format("%s/%s", mSelectedIndex, nowPlayingListSize);
        } else {
            title = String.format("%s/%s", (currentIndex + 1), nowPlayingListSize);
        }
        if (mListener != null)
            mListener.onPlayerTitleChanged(title);
    }

}
