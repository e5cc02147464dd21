package com.zendavel.qvideo.fragment.miniplayer;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.media.DefaultPlayListPlayerPanel;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.PlayerPanel;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.advsubtitle.AdvancedSubtitleDialogFragment;
import com.zendavel.qvideo.fragment.advsubtitle.CharacterSetDialog;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.util.WeakHandler;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Mini player for local, Chromecast, AirPlay and DMC output. mOutputMode selects the controller,
 * gesture and subtitle behaviour.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<>();
    protected VideoEntry mCurrentVideoEntry;
    public volatile int mSelectedIndex = 0;
    protected boolean mActionViewFromQvideo = false;
    protected boolean mActionViewFromOtherApp = false;
    protected boolean switchFullPlayerMode = false;
    protected MultiZoneManager mMultiZoneManager = null;
    protected VRFragment mVRFragment = null;
    protected boolean mIsClick360 = false;
    private VideoInfo mVideoInfo = null;
    private int mMode = 0;
    private DialogFragment subtitleFragment;
    private ArrayList<VideoEmbeddedSubtitleEntry> mVideoEmbeddedSubtitleList;
    private SubtitleEntry mCurrentSubtitle = null;
    private SubtitleEntry mDmcCurrentSubtitle = null;
    /**
     * The local and DMC charsets are tracked separately, both starting as UTF-8.
     */
    private String mCurrentCharSet = "UTF-8";
    private String mDmcCurrentCharSet = "UTF-8";
    private boolean mIsSelectNotEmbeddedSubtitle = false;
    /**
     * The embedded subtitle count recorded while no non-embedded subtitle is selected. Later lists
     * are trimmed back to it.
     */
    private int mOriginalEmbeddedSubtitleCount = 0;
    private boolean switchModeToStreamingFromChromecast = false;
    private boolean mIsPlayedErrorCaseToMXPlayer = false;
    private boolean mIsPlayedBackFromMX = false;

    @Override
    public int getPlayerLayout() {
        return R.layout.vlc_player;
    }

    @Override
    public boolean hasDiffLandscapeUI() {
        return true;
    }

    public class MyPlayerPanel extends DefaultPlayListPlayerPanel {

        private static final long serialVersionUID = 6256728485605563271L;

        @Override
        public void doSeekTouch(float coef, float gesturesize, boolean seek) {
            // Seek gestures with coef above 0.5 or a size below 1 in magnitude are dropped, as is
            // every seek while output is Chromecast.
            if (coef > 0.5 || (Math.abs(gesturesize) < 1)) return;
            // output mode 1: Chromecast
            if (mOutputMode == 1) return;
            super.doSeekTouch(coef, gesturesize, seek);
        }

        @Override
        public void doVolumeTouch(float y_changed) {
            // Volume gestures are ignored while output is Chromecast.
            if (mOutputMode == 1) return;
            super.doVolumeTouch(y_changed);
        }

        @Override
        public void pause() {
            DebugLog.log("[QNAP]---VideoPlayerPanel() pause");
            super.pause();
        }

        @Override
        public void play() {
            DebugLog.log("[QNAP]---VideoPlayerPanel() play");
            // output mode 0: local device
            if (mOutputMode == 0) {
                // Only local output is diverted to MX Player or the confirm dialog. Both paths
                // return without calling super.play(), and other outputs play directly.
                if (isUseMXPlayer()) {
                    startPlayToMXPlayer();
                    return;
                } else if (mIsPlayedErrorCaseToMXPlayer || !CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    showMXPlayerConfirmPlayDialog(mIsPlayedErrorCaseToMXPlayer);
                    return;
                }
            }
            super.play();
        }

        @Override
        public boolean isShowAdvancedSubtitle(final boolean showDialog) {
            // output modes 1: Chromecast, 2: AirPlay
            if ((mOutputMode == 1) || (mOutputMode == 2)) {
                return false;
            }
            // The VLC subtitle track is enabled on every call outside Chromecast and AirPlay, even
            // when no dialog is requested.
            if (isUseVLCPlayer() && mVLCPlayerFragment != null){
                mVLCPlayerFragment.setEnableSubtitle(true);
            }
            if (showDialog) {
                VideoEntry currentVideoEntry = null;
                VideoInfo videoInfo = null;
                DebugLog.log("[QNAP]---isShowAdvancedSubtitle() mActionViewFromQvideo: " + mActionViewFromQvideo);
                DebugLog.log("[QNAP]---isShowAdvancedSubtitle() switchModeToStreamingFromChromecast: " + switchModeToStreamingFromChromecast);
                // Entry and info come from the controller of the active output. If that controller
                // or its entry is null, no dialog opens and false is returned.
                if (mOutputMode == 0) {
                    if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.mCurrentVideoEntry != null){
                        currentVideoEntry = mVideoStreamingCtrl.mCurrentVideoEntry;
                        videoInfo = mVideoStreamingCtrl.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mVideoStreamingCtrl: " + currentVideoEntry.getFilename());
                    }
                } else if (mOutputMode == 1){
                    if (mChromecastController != null && mChromecastController.mCurrentVideoEntry != null){
                        currentVideoEntry = mChromecastController.mCurrentVideoEntry;
                        videoInfo = mChromecastController.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mChromecastController: " + currentVideoEntry.getFilename());
                    }
                } else {
                    if (mDmcController != null && mDmcController.mCurrentVideoEntry != null){
                        currentVideoEntry = mDmcController.mCurrentVideoEntry;
                        videoInfo = mDmcController.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mDmcController: " + currentVideoEntry.getFilename());
                    }
                }
                if (currentVideoEntry != null) {
                    if (mOutputMode == 0) {
                        // The dialog opens only when one of these version conditions holds,
                        // otherwise false is returned. Playback is paused first so it does not run
                        // behind the dialog.
                        if ((QCL_FirmwareParserUtil.compareAPPversion("2.3.0", mSession.getNASAppVersion()) >= 0)
                                || (!mActionViewFromQvideo && QCL_FirmwareParserUtil.compareAPPversion("2.3.1", "4.1.7.0907") >= 0)
                                || (mActionViewFromQvideo && !mActionViewFromOtherApp && QCL_FirmwareParserUtil.compareAPPversion("2.3.1", "4.1.7.0907") >= 0)) {
                            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                                if (mVLCPlayerFragment.isPlaying())
                                    mVLCPlayerFragment.pause();
                            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                                if (mNativePlayerFragment.isPlaying())
                                    mNativePlayerFragment.pause();
                            }
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            DialogFragment newFragment = AdvancedSubtitleDialogFragment.newInstance(mActivity, currentVideoEntry, videoInfo, mVideoEmbeddedSubtitleList, mCurrentSubtitle, mCurrentCharSet, mServer, mOutputMode, mSelectedSubtitleListener);
                            subtitleFragment = newFragment;
                            newFragment.show(ft, "dialog");
                            return true;
                        } else {
                            return false;
                        }
                    } else if (mOutputMode == 3 || mOutputMode == 4) {
                        // output modes 3 and 4: DMC playback
                        if (checkDmcSubtitleNeedDmsVersionDlg()) {
                            return false;
                        } else if (checkDmcSubtitleEnableOriFileWarningDlg()) {
                            return false;
                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            DialogFragment newFragment = AdvancedSubtitleDialogFragment.newInstance(mActivity, currentVideoEntry, videoInfo, mVideoEmbeddedSubtitleList, mDmcCurrentSubtitle, mDmcCurrentCharSet, mServer, mOutputMode, mSelectedSubtitleListener);
                            ((AdvancedSubtitleDialogFragment) newFragment).setDmcRenderId(mDmcController.getRenderID());
                            subtitleFragment = newFragment;
                            newFragment.show(ft, "dialog");
                            return true;
                        }
                    }
                }
            } else {
                // Without a dialog request this reports availability: true for every output except
                // Chromecast and AirPlay.
                return true;
            }
            return false;
        }

        @Override
        public void setEmbeddedSubtitleInfo(ArrayList<Integer> idlist, ArrayList<String> namelist) {
            // A null or empty id list leaves the previous list and count untouched. namelist is
            // read by the same index, so it must be at least as long as idlist.
            if (idlist == null || idlist.size() <= 0) return;
            if (mVideoEmbeddedSubtitleList == null) {
                mVideoEmbeddedSubtitleList = new ArrayList<>();
            } else {
                mVideoEmbeddedSubtitleList.clear();
            }
            for (int i = 0; i < idlist.size(); i++) {
                // Entries whose name contains "subtitleTmp" are skipped, so the recorded count and
                // the trimming both refer to the filtered list.
                if (!namelist.get(i).contains("subtitleTmp")) { // filter temporary subtitle
                    VideoEmbeddedSubtitleEntry subtitle = new VideoEmbeddedSubtitleEntry(idlist.get(i), namelist.get(i));
                    mVideoEmbeddedSubtitleList.add(subtitle);
                }
            }
            if(!mIsSelectNotEmbeddedSubtitle){
                // The count is recorded only while no non-embedded subtitle is selected, so later
                // calls can trim back to it.
                mOriginalEmbeddedSubtitleCount = mVideoEmbeddedSubtitleList.size();
            } else if(mIsSelectNotEmbeddedSubtitle){
                // With a non-embedded subtitle selected, the list is trimmed from the tail back to
                // the count recorded earlier. For example, with 3 recorded and 5 reported,
                // threshold is 2 and the last two entries are removed. A threshold of zero or less
                // removes nothing.
                int threshold = mVideoEmbeddedSubtitleList.size() - mOriginalEmbeddedSubtitleCount ;
                while(threshold > 0 && mVideoEmbeddedSubtitleList.size() > 0){
                    mVideoEmbeddedSubtitleList.remove(mVideoEmbeddedSubtitleList.size() - 1);
                    threshold--;
                }
            }
        }

        @Override
        public boolean isShowSubtitleCharacterSet(boolean showDialog) {
            // A query without a dialog request returns false in every case.
            if (!showDialog) {

                if (mContentType == 1)
                    return false;
                if ((mOutputMode == 1) ||
                        (mOutputMode == 2)) {
                    return false;
                } else if (mOutputMode == 3 || mOutputMode == 4) {
                    if (mDmcCurrentSubtitle != null) {
                        mDmcCurrentSubtitle.getSubtitleOption();
                    }
                }
                return false;
            }
            // Outputs other than 0, 3 and 4 return true without opening a dialog.
            if (mOutputMode == 0) {
                new CharacterSetDialog(mActivity, mCurrentCharSet, mSelectCharSetListener);
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    if (mVLCPlayerFragment.isPlaying())
                        mVLCPlayerFragment.pause();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    if (mNativePlayerFragment.isPlaying())
                        mNativePlayerFragment.pause();
                }
            } else if (mOutputMode == 3
                    || mOutputMode == 4) {
                if (checkDmcSubtitleNeedDmsVersionDlg()) {
                    return false;
                } else if (checkDmcSubtitleEnableOriFileWarningDlg()) {
                    return false;
                } else {
                    // The DMC charset dialog is bound to the current render id.
                    new CharacterSetDialog(mActivity, mDmcCurrentCharSet, mDmcController.getRenderID(), mSelectCharSetListener);
                }
            }
            return true;
        }

        @Override
        public boolean isShowCustomizeQuality(boolean showDialog, String[] items, int selectIndex, QnapPlayListPlayerFragment.OnQualitySelectListener onResolutionSelectListener) {

            if (showDialog) {
                // Quality is always reported as available; the dialog opens only on request.
                new QualityDialog(mActivity, items, selectIndex, onResolutionSelectListener);
            }
            return true;
        }

        @Override
        public int getThemeMode() {
            return PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal();
        }

    }

    @Override
    public void stop() {
    }

    /**
     * Runs controller setup, then chooses how the player is loaded from output mode, cast
     * connection and 360 state.
     */
    private static class PlayerInitialHandler extends WeakHandler<MiniPlayerFragment> {
        public PlayerInitialHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment fragment = getOwner();
            fragment.setUpController();
            DebugLog.log("[QNAP]---PlayerInitialHandler() is360: " + fragment.mIs360Mode);
            DebugLog.log("[QNAP]---PlayerInitialHandler() is360click: " + fragment.mIsClick360);
            if (fragment.mOutputMode == 0
                    && !fragment.mCastManager.isConnected()) {
                // A projection-type entry that is not yet in 360 mode and was not just tapped for
                // 360 takes the longer path below. Everything else just acquires the player.
                if (fragment.mIsClick360 || fragment.mIs360Mode || fragment.mVideoStreamingCtrl.mCurrentVideoEntry == null || !fragment.mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()) {
                    DebugLog.log("[QNAP]---PlayerInitialHandler(): 3");
                    fragment.acquirePlayerValue();
                    fragment.updatePlayListHeight();
                } else {
                    DebugLog.log("[QNAP]---PlayerInitialHandler(): 2");
                    // render device output mode 0: local device
                    if (fragment.mMultiZoneManager.getRenderDeviceOutputMode() == 0) {
                        fragment.mVideoStreamingCtrl.refreshVideoInfo();
                        fragment.showPlayListVideos();
                        if (fragment.switchFullPlayerMode) {
                            // The flag is cleared before switching, so the switch happens once per
                            // request. A MAIN_PAGE_PLAYER_MODE of 2 leaves the layout as it is.
                            fragment.switchFullPlayerMode = false;
                            if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
                                if (fragment.mPlayMode == 3) {
                                    fragment.mCallbacks.onPlayerMinimized();
                                } else {
                                    fragment.mCallbacks.onPlayerFullScreen();
                                }
                            }
                        }
                        // The selected index is passed in first, then the entry and content are
                        // refreshed, so the refresh follows the current selection.
                        fragment.mVideoStreamingCtrl.updatePlayIndex(fragment.mSelectedIndex);
                        fragment.mVideoStreamingCtrl.updateCurrentVideoEntry();
                        fragment.mVideoStreamingCtrl.setClickFromBrowserPage(true);
                        fragment.mVideoStreamingCtrl.updateContent();
                        fragment.updatePlayListHeight();
                        fragment.actionMenu360view(true, false);
                    } else {
                        DebugLog.log("[QNAP]---PlayerInitialHandler(): 2-1");
                        fragment.acquirePlayerValue();
                        fragment.updatePlayListHeight();
                    }
                }
            } else {
                DebugLog.log("[QNAP]---PlayerInitialHandler(): 4");
                // A connected cast session takes priority. Without one, the player is acquired
                // only when the AirPlay check passes.
                if (fragment.mCastManager.isConnected()) {
                    fragment.acquirePlayerValue();
                    fragment.updatePlayListHeight();
                } else {
                    if (fragment.checkAirPlaySupport()) {
                        fragment.acquirePlayerValue();
                        fragment.updatePlayListHeight();
                    }
                }
            }
            // Cleared after every message, so a 360 tap affects only the setup it triggered.
            fragment.mIsClick360 = false;
        }
    }

    private static class ActionModeHandler extends WeakHandler<MiniPlayerFragment> {
        public ActionModeHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment fragment = getOwner();
            if (fragment == null) return;
            if (msg.what == 5) {
                // Message 5 leaves action mode and clears every selection. An empty playlist
                // closes the player instead. The adapter is refreshed for every message.
                fragment.mMode = 0;
                fragment.mListVideoAdapter.setActionMode(fragment.mMode);
                if (fragment.mPlayListVideos.size() == 0) {
                    fragment.menuClosePlayer();
                } else {
                    for (int i = 0; i < fragment.mPlayListVideos.size(); i++) {
                        fragment.mPlayListVideos.get(i).setSelect(false);
                    }
                    fragment.updateButtonStatus();
                }
            }
            fragment.mListVideoAdapter.notifyDataSetChanged();
        }
    }

    private static class UpdateMiniProgressHandler extends WeakHandler<MiniPlayerFragment> {
        public UpdateMiniProgressHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment fragment = getOwner();
            if (fragment == null) return;

            switch (msg.what) {
                case 0:
                    if (fragment.mOutputMode == 0) {
                        if (fragment.is360Mode()) {
                            if (fragment.mVRFragment != null) {
                                fragment.mProgressBar.setMax((int) fragment.mVRFragment.getVideoDuration());
                                fragment.mProgressBar.setProgress((int) fragment.mVRFragment.getCurrentPos());
                            }
                        } else if (fragment.isUseVLCPlayer()) {
                            if (fragment.mVLCPlayerFragment != null) {
                                if (fragment.mVideoStreamingCtrl.mCurrentVideoEntry != null) {
                                    // Duration is a string. An empty one gives a max of 0,
                                    // otherwise it is parsed and multiplied by 1000, e.g. "90"
                                    // gives 90000. Any other non-numeric text makes
                                    // Integer.parseInt throw.
                                    fragment.mProgressBar.setMax(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? 0 : Integer.parseInt(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000);
                                    fragment.mProgressBar.setProgress((int) fragment.mVLCPlayerFragment.getPlayTimeWithSeekTime());
                                }
                            }
                        } else if (fragment.isUseNativePlayer()) {
                            if (fragment.mNativePlayerFragment != null) {
                                if (fragment.mVideoStreamingCtrl.mCurrentVideoEntry != null) {
                                    fragment.mProgressBar.setMax(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? 0 : Integer.parseInt(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000);
                                    fragment.mProgressBar.setProgress((int) fragment.mNativePlayerFragment.getPlayTimeWithSeekTime());
                                }
                            }
                        }
                    } else if (fragment.mOutputMode == 2 || fragment.mOutputMode == 3 || fragment.mOutputMode == 4) {
                        if (fragment.mDmcController != null) {
                            fragment.mProgressBar.setMax((int) fragment.mDmcController.getVideoDuration());
                            // The cast applies to the position alone, and the product is taken in
                            // int, on the same ×1000 scale as the local-playback max. The
                            // Chromecast branch below uses the position unscaled.
                            fragment.mProgressBar.setProgress((int) fragment.getCurrentPosition() * 1000);
                        }
                    } else if (fragment.mOutputMode == 1) {
                        if (fragment.mChromecastController != null) {
                            fragment.mProgressBar.setMax((int) fragment.mChromecastController.getVideoDuration());
                            fragment.mProgressBar.setProgress((int) fragment.getCurrentPosition());
                        }
                    }
                    // Case 0 reschedules itself every 1200 ms, so the refresh keeps running. It
                    // stops only when the owner is gone, because the early return above skips the
                    // reschedule.
                    sendMessageDelayed(obtainMessage(0), 1200);
                    break;
                case 1:
                    if (fragment.mOutputMode == 0) {
                        if (!fragment.mIsPlayedBackFromMX) {
                            // ProgressBar clamps progress to its max, so Integer.MAX_VALUE fills
                            // the bar whatever the duration. This is skipped after returning from
                            // MX Player.
                            fragment.mProgressBar.setProgress(Integer.MAX_VALUE);
                        }
                    }
                    break;
                case 2:
                    fragment.mProgressBar.setProgress(0);
                    break;
            }

        }
    }
}
