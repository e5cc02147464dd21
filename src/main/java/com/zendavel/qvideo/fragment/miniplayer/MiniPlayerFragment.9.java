package com.zendavel.qvideo.fragment.miniplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Each playlist and playback call is routed by mOutputMode. 0 goes to the streaming controller, 1
 * to the Chromecast controller, and 2 to 4 to the DMC controller. Any other value does nothing,
 * and so does a null controller.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {
    protected VideoEntry mCurrentVideoEntry;
    private boolean mListMode = false;
    private VideoInfo mVideoInfo = null;
    protected boolean mActionViewFromQvideo = false;
    protected boolean mActionViewFromOtherApp = false;
    private boolean isDoLogout = false;
    protected VRFragment mVRFragment = null;
    private SubtitleEntry mCurrentSubtitle = null;
    private String mCurrentCharSet = "UTF-8";
    private boolean mIsIgnoreAskMXPlayerDlg = false;
    private boolean mIsGoToMXPlayerStore = false;
    private boolean mIsPlayedErrorCaseToMXPlayer = false;
    private int mMXPlayerInstallStatus = 0;
    private boolean mIsPlayedBackFromMX = false;

    public void removePlayListItems(final ArrayList<VideoEntry> delSelectedVideoList, final ArrayList<Integer> delSelectedItem, final int currentIndex, final Handler handler) {
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.removePlayListItems(delSelectedVideoList);
                // The cached list is re-read after the removal so it holds the trimmed list. The
                // handler must be non-null here. In the other modes the handler goes to the
                // controller and is not signalled here.
                setLocalCachedList(getNowPlayingList());
                setLocalCachedListIndex(currentIndex);
                handler.sendEmptyMessage(0);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.removePlayListItems(delSelectedVideoList, delSelectedItem, handler);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.removePlayListItems(delSelectedVideoList, delSelectedItem, handler);
            }
        }
    }

    public void updatePlayIndex(int index) {
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.updatePlayIndex(index);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.updatePlayIndex(index);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.updatePlayIndex(index);
            }
        }
    }

    public void clearPlaylist() {
        DebugLog.log("[QNAP]---==============clearPlaylist=================");

        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                // Subtitles are reset only when mActionViewFromQvideo is set. The playlist itself
                // is cleared in every mode-0 case.
                if (mActionViewFromQvideo) {
                    mVideoStreamingCtrl.resetSubtitle();
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        if (mVLCPlayerFragment != null) {
                            // Empty paths clear the subtitle imported into the VLC player.
                            mVLCPlayerFragment.setImportSubtitle("", "", true);
                        }
                    } else if (isUseNativePlayer()) {
                        // nothing to reset for the native player
                    }
                }
                mVideoStreamingCtrl.clearPlaylist();
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.clearPlaylist();
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.clearPlaylist();
            }
        }
    }

    public void stopPlayer() {
        DebugLog.log("[QNAP]---stopPlayer");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.stop();
            }
        } else if (mOutputMode == 1) {
            // Chromecast playback is not stopped here
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            // The DMC stop is skipped while isDoLogout() is true.
            if (mDmcController != null && !isDoLogout()) {
                mDmcController.stop();
            }
        }
        DebugLog.log("status: Stop");
    }

    public void stopPlayer360Mode(VideoEntry videoEntry, boolean isUseVLCPlayer, long mPlayTime) {
        // The 360 stop happens only while a VR fragment exists.
        if (mVideoStreamingCtrl != null && mVRFragment != null) {
            mVideoStreamingCtrl.stop360Mode(videoEntry, isUseVLCPlayer, mPlayTime);
        }
    }

    public void addPlayListItems(final ArrayList<VideoEntry> $videoEntries, int oldsize) {
        DebugLog.log("[QNAP]---addPlayListItems");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.addPlayListItems($videoEntries, oldsize);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.addPlayListItems($videoEntries, oldsize);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.addPlayListItems($videoEntries, oldsize);
            }
        }
    }

    public void playContent() {
        DebugLog.log("[QNAP]---playContent");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                // Every new item starts with no subtitle and UTF-8. The mCurrentCharSet field is
                // not reset.
                mCurrentSubtitle = null;
                mVideoStreamingCtrl.setSubtitleEntry(null);
                mVideoStreamingCtrl.setCharSet("UTF-8");
                // For projection content, the content is updated and the fragment then either
                // refreshes the VR info or enters the 360 view. For other content, the fragment
                // leaves 360 view if it is in it, or else starts normal playback. Mode 1 does
                // nothing here.
                if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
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
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.startPlayContent();
            }
        }
    }

    public void fullScreen(boolean isFullScreen) {
        DebugLog.log("0110 fullScreen  isFullScreen : " + isFullScreen);
        // mActivity must be a QBU_Toolbar. The casts below assume it.
        if (mActivity != null && mActivity.getSupportActionBar() != null) {
            ((QBU_Toolbar) mActivity).fullscreenOnSystemBarDimmedMode(isFullScreen);
            ((QBU_Toolbar) mActivity).enableSystemBarDimmedMode(isFullScreen);
        }
    }

    @Override
    public void hideActionBar(boolean isHide) {
        DebugLog.log("[QNAP]---hideActionBar isHide:" + isHide);
        if (isHide) {
            // The bar is hidden only in these entry cases and never in list mode. In mode 1 a hide
            // request shows the bar instead.
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || mActionViewFromQvideo || mActionViewFromOtherApp) {
                DebugLog.log("[QNAP]---hideActionBar CommonUseResource.MAIN_PAGE_PLAYER_MODE:" + CommonResource.MAIN_PAGE_PLAYER_MODE);
                DebugLog.log("[QNAP]---hideActionBar mActionViewFromQvideo:" + mActionViewFromQvideo);
                if (!mListMode) {
                    if (mOutputMode != 1) {
                        if (mActivity != null && mActivity.getSupportActionBar() != null && mActivity.getSupportActionBar().isShowing()) {
                            DebugLog.log("[QNAP]---hideActionBar hide streaming");
                            ((QBU_Toolbar) mActivity).showActionBarInFullscreen(false);
                        }
                    } else {
                        if (mActivity != null && mActivity.getSupportActionBar() != null && !mActivity.getSupportActionBar().isShowing()) {
                            ((QBU_Toolbar) mActivity).showActionBarInFullscreen(true);
                        }
                    }
                }
            }
        } else {
            // A show request always restores a hidden bar, whatever the entry mode.
            if (mActivity != null && mActivity.getSupportActionBar() != null && !mActivity.getSupportActionBar().isShowing()) {
                ((QBU_Toolbar) mActivity).showActionBarInFullscreen(true);
            }
        }
    }

    public void startPlayToMXPlayer() {
        mMXPlayerInstallStatus = CommonResource.getMXPlayerInstallStatus(mActivity);
        DebugLog.log("startPlayByMXPlayer status: " + mMXPlayerInstallStatus);

        //  check installed MxPlayer app or not
        if (mMXPlayerInstallStatus == 0) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.not_install_mx_player_msg)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();
                            }
                            // Consumes every key. Because the dialog is not cancelable, Back only
                            // closes it through this listener.
                            return true;
                        }
                    })
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIsGoToMXPlayerStore = true;
                            QCL_HelperUtil.downloadApplication(mActivity, "com.mxtech.videoplayer.ad");
                            dialog.dismiss();
                            return;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // With real-time transcoding, the user is warned first. The subtitle dialog follows
            // only after OK.
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                showMXPlayerNotSupportRTTDialog(false);
            } else {
                showMXPlayerSelectSubtitleDialog();
            }
        }
    }

    /**
     * The install status is read again on every call. The positive button label and its action
     * both depend on it.
     */
    public void showMXPlayerConfirmPlayDialog(final boolean isPlayedErrorCase) {
        mMXPlayerInstallStatus = CommonResource.getMXPlayerInstallStatus(mActivity);
        mIsPlayedErrorCaseToMXPlayer = isPlayedErrorCase;
        DebugLog.log("showCheckMXPlayerDialog status: " + mMXPlayerInstallStatus);
        if (mIsIgnoreAskMXPlayerDlg) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                showMXPlayerNotSupportRTTDialog(isPlayedErrorCase);
            } else {
                showMXPlayerSelectSubtitleDialog();
            }
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.play_by_mx_player_msg)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // In the error case, dismissing hands the failure back to the
                                // controller so it is not left waiting.
                                if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                    mVideoStreamingCtrl.handlePlayError();
                                }
                                mIsIgnoreAskMXPlayerDlg = false;
                                dialogInterface.dismiss();
                            }
                            // Every key is consumed. Back runs the same cleanup as Cancel.
                            return true;
                        }
                    })
                    .setPositiveButton(mMXPlayerInstallStatus == 0 ? R.string.install : android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mMXPlayerInstallStatus == 0) {
                                mIsGoToMXPlayerStore = true;
                                QCL_HelperUtil.downloadApplication(mActivity, "com.mxtech.videoplayer.ad");
                            } else {
                                if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                                    showMXPlayerNotSupportRTTDialog(isPlayedErrorCase);
                                } else {
                                    showMXPlayerSelectSubtitleDialog();
                                }
                            }
                            dialog.dismiss();
                            return;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                mVideoStreamingCtrl.handlePlayError();
                            }
                            mIsIgnoreAskMXPlayerDlg = false;
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Runs as soon as the dialog is shown, before the user picks anything, so later calls skip
        // the confirm dialog. Only Cancel or Back in a dialog set it to false again, so the prompt
        // comes back after either.
        mIsIgnoreAskMXPlayerDlg = true;
    }

    public void showMXPlayerNotSupportRTTDialog(final boolean isPlayedErrorCase) {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.not_support_rtt_by_mx_player_msg)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                mVideoStreamingCtrl.handlePlayError();
                            }
                            mIsIgnoreAskMXPlayerDlg = false;
                            dialogInterface.dismiss();
                        }
                        // Every key is consumed. Back runs the same cleanup as Cancel.
                        return true;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showMXPlayerSelectSubtitleDialog();
                        dialog.dismiss();
                        return;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                            mVideoStreamingCtrl.handlePlayError();
                        }
                        mIsIgnoreAskMXPlayerDlg = false;
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showMXPlayerSelectSubtitleDialog() {
        VideoEntry videoEntry = null;
        VideoInfo videoInfo = null;
        // The streaming controller wins over Chromecast. If neither has a current entry, null
        // entry and info go into the intent.
        if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.mCurrentVideoEntry != null) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                // The source is switched before the entry and info are read from the controller.
                mVideoStreamingCtrl.changeVideoSourceToOriginalFile();
            }
            videoEntry = mVideoStreamingCtrl.mCurrentVideoEntry;
            videoInfo = mVideoStreamingCtrl.mVideoInfo;
            DebugLog.log("[QNAP]---showMXPlayerSelectSubtitleDialog() from mVideoStreamingCtrl: " + videoEntry.getFilename());
        } else if (mChromecastController != null && mChromecastController.mCurrentVideoEntry != null) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                mChromecastController.changeVideoSourceToOriginalFile();
            }
            videoEntry = mChromecastController.mCurrentVideoEntry;
            videoInfo = mChromecastController.mVideoInfo;
            DebugLog.log("[QNAP]---showMXPlayerSelectSubtitleDialog() from mChromecastController: " + videoEntry.getFilename());
        }

        int playTime = 0;
        if (mIs360Mode) {
            if (mVRFragment != null) {
                // The VR position is passed on as is, without the factor of 1000 used for the
                // streaming progress.
                playTime = (int) mVRFragment.getVlcPos();
            }
        } else {
            if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.getPlayProgressEntry() != null && mVideoStreamingCtrl.getPlayProgressEntry().getProgress() != 0) {
                // The cast binds before the multiplication, so the progress is cut to a whole
                // number first and then scaled: 12.7 becomes 12, then 12000.
                playTime = (int) mVideoStreamingCtrl.getPlayProgressEntry().getProgress() * 1000;
            }
        }

        try {
            // Any failure building or launching the intent ends in a toast and is not thrown. The
            // result comes back with request code 1000.
            Intent intent = AdvancedSubtitleToMXActivity.createIntent(mActivity, videoEntry, videoInfo, mCurrentSubtitle, mCurrentCharSet, playTime, mServer);
            mActivity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public void playedBackFromMXPlayer(Intent intent) {
        // Set on both this fragment and the controller before the progress is restored.
        mIsPlayedBackFromMX = true;
        if (mVideoStreamingCtrl != null) {
            mVideoStreamingCtrl.setIsPlayedBackFromMX(true);
        }

        try {
            if (intent != null && intent.getExtras() != null && mVideoStreamingCtrl != null) {
                DebugLog.log("[QNAP]---playedBackFromMXPlayer setPlayProgress position: " + intent.getExtras().getInt("position"));
                // Bundle.getInt returns 0 when "position" is absent, so a result without it resets
                // progress to 0. Any exception is caught, so the advance below still happens.
                mVideoStreamingCtrl.setPlayProgress(mVideoStreamingCtrl.mCurrentVideoEntry, intent.getExtras().getInt("position"));
            }
        } catch (Exception e) {
            DebugLog.log("[QNAP]---playedBackFromMXPlayer setPlayProgress failed");
            e.printStackTrace();
        }

        mStreamingPlayer = 2;
        // Next
        if (intent != null) {
            // Advances only if an item follows the current one: index 2 in a list of 3 gives 3 <
            // 3, so onPlayerEnd() runs instead. With a null intent neither runs.
            if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.getCurrentPlayIndex() + 1 < mVideoStreamingCtrl.getPlayList().size()) {
                if (mIs360Mode) {
                    if (mVRFragment != null) {
                        mVRFragment.playNext();
                    }
                } else {
                    next();
                }
            } else {
                onPlayerEnd();
            }
        }
    }
}
