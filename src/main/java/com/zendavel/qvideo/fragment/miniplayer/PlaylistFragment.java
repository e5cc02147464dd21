/*
 * Shows the mini player's now-playing list as a draggable list and drives playback of that list
 * from it. Tapping an entry jumps playback to it, and in select mode a tap toggles its selection
 * so the chosen entries can be deleted. Drag reorders and the adapter's edits arrive as messages
 * on mPlaylistModifyHandler. Progress, play/pause icon and the playing animation are refreshed by
 * a self-reposting UpdateProgressHandler loop. Every path back out (closing the list or leaving
 * select mode) funnels through onBackImgView.performClick, often delayed through
 * mFullScreenHandler. State is shared with MiniPlayerFragment through its mPlayListVideos,
 * mSelectedIndex and mSelectedVideoList fields, which this class reads and writes directly.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.PlayListAdapter;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * All header buttons share one onClick, which tells them apart by view identity.
 */
public class PlaylistFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Reaches the fragment through WeakHandler, so handleMessage does nothing once getOwner yields
     * null; it handles select-all (what 4) and the end of a delete (what 5).
     */
    private static class ActionModeHandler extends WeakHandler<PlaylistFragment>{
        public ActionModeHandler(PlaylistFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlaylistFragment owner = getOwner();
            if (owner == null) {
                return;
            }

            switch(msg.what) {
                // Copies isSelectAll onto every entry's select flag and the select-all icon, then
                // redraws the list so the rows follow.
                case 4:
                    if (owner.isSelectAll) {
                        // Select all
                        for (int i=0; i< owner.mMiniPlayerFragment.mPlayListVideos.size(); i++) {
                            owner.mMiniPlayerFragment.mPlayListVideos.get(i).setSelect(true);
                        }
                        owner.selectAllImgView.setImageResource(R.drawable.icon_sys_select_button_on);
                    } else {
                        // Unselect all
                        for (int i=0; i< owner.mMiniPlayerFragment.mPlayListVideos.size(); i++) {
                            owner.mMiniPlayerFragment.mPlayListVideos.get(i).setSelect(false);
                        }
                        owner.selectAllImgView.setImageResource(R.drawable.icon_sys_select_button_off);
                    }
                    owner.selectAllImgView.invalidate();
                    owner.mListAdapter.notifyDataSetChanged();
                    break;
                // Posted by deleteFinished 400 ms after a delete completes.
                case 5:
                    // With the list emptied, pending back clicks are cancelled, select mode is
                    // left and the player is closed; the dialog is hidden without scheduling
                    // another back click.
                    if (owner.mMiniPlayerFragment.mPlayListVideos.size() == 0) {
                        // remove all play items.
                        owner.mFullScreenHandler.removeCallbacksAndMessages(null);
                        owner.mMode = 0;
                        owner.mListAdapter.setActionMode(owner.mMode);
                        owner.mMiniPlayerFragment.menuClosePlayer();
                        owner.showWaitingDialog(false, false);
                    } else {
                        // remove partly play items.
                        for (int i = 0; i < owner.mMiniPlayerFragment.mPlayListVideos.size(); i++) {
                            owner.mMiniPlayerFragment.mPlayListVideos.get(i).setSelect(false);
                        }
                        owner.mMiniPlayerFragment.updateButtonStatus();
                        owner.showWaitingDialog(false, true);
                    }
                    owner.mListAdapter.notifyDataSetChanged();
                    // In the non-empty case mMode is still 1, so this click only leaves select
                    // mode; in the empty case mMode was just set to 0, so it stops the progress
                    // loop and closes the list.
                    owner.onBackImgView.performClick();
                    break;
            }
        }
    }

    /**
     * Toggles playback of the current row. Statuses 1 and 3 call play and show the pause icon,
     * status 2 calls pause and shows the play icon, and any other status changes nothing.
     */
    public class PlayPauseClickListener implements VideoGridAdapter.OnVideoMenuItemClickListener {
        @Override
        public void onItemClick(View view, Object item, int postition) {
            // Nothing to do while the current item view is not available
            if(mMiniPlayerFragment == null || mListAdapter == null || mListAdapter.mCurrentPlayVideoView == null)
                return;

            ImageView playPlause = mListAdapter.mCurrentPlayVideoView.imgPlay;

            int currPlaybackStatus = mMiniPlayerFragment.getNowPlayingStatus();

            // The same routing is used in both branches: output mode 0 goes to the VR fragment in
            // 360 mode, otherwise to the VLC or native player; mode 1 goes to the Chromecast
            // controller; modes 2, 3 and 4 share mDmcController.
            switch(currPlaybackStatus) {
                case 1:
                case 3:
                    if (mMiniPlayerFragment.mOutputMode == 0) {
                        if (mMiniPlayerFragment.mIs360Mode) {
                            if (mMiniPlayerFragment.mVRFragment != null) {
                                // The VR fragment has only a toggle, so playPause is called for
                                // both play and pause.
                                mMiniPlayerFragment.mVRFragment.playPause();
                            }
                        } else {
                            if (mMiniPlayerFragment.isUseVLCPlayer()) {
                                mMiniPlayerFragment.mVLCPlayerFragment.play();
                            } else if (mMiniPlayerFragment.isUseNativePlayer()) {
                                if (mMiniPlayerFragment.mNativePlayerFragment != null)
                                    mMiniPlayerFragment.mNativePlayerFragment.play();
                            }
                        }
                    }else if (mMiniPlayerFragment.mOutputMode == 1) {
                        mMiniPlayerFragment.mChromecastController.play();
                    }
                    else if (mMiniPlayerFragment.mOutputMode == 3 || mMiniPlayerFragment.mOutputMode == 2
                            ||mMiniPlayerFragment.mOutputMode == 4) {
                        mMiniPlayerFragment.mDmcController.play();
                    }

                    playPlause.setVisibility(View.VISIBLE);
                    playPlause.setImageResource(R.drawable.icon_playlist_pause);
                    break;
                case 2:
                    if (mMiniPlayerFragment.mOutputMode == 0) {
                        if (mMiniPlayerFragment.mIs360Mode) {
                            if (mMiniPlayerFragment.mVRFragment != null) {
                                mMiniPlayerFragment.mVRFragment.playPause();
                            }
                        } else {
                            if (mMiniPlayerFragment.isUseVLCPlayer()) {
                                mMiniPlayerFragment.mVLCPlayerFragment.pause();
                            } else if (mMiniPlayerFragment.isUseNativePlayer()) {
                                if (mMiniPlayerFragment.mNativePlayerFragment != null)
                                    mMiniPlayerFragment.mNativePlayerFragment.pause();
                            }
                        }
                    }else if (mMiniPlayerFragment.mOutputMode == 1) {
                        mMiniPlayerFragment.mChromecastController.pause();
                    }
                    else if (mMiniPlayerFragment.mOutputMode == 3 || mMiniPlayerFragment.mOutputMode == 2
                            ||mMiniPlayerFragment.mOutputMode == 4) {
                        mMiniPlayerFragment.mDmcController.pause();
                    }

                    playPlause.setVisibility(View.VISIBLE);
                    playPlause.setImageResource(R.drawable.icon_playlisy_play);
                    break;
            }
            // Sent for every status, so the list is closed (or select mode is left) 500 ms after
            // any play/pause tap.
            mFullScreenHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Row taps: in mode 0 they switch playback to the tapped entry; in mode 1 they toggle that
     * entry's selection.
     */
    private class ContentOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> aParent, View aView, final int aPosition, long aId) {
            if (mMode == 0) {
                // Tapping the entry that is already selected just closes the list without
                // restarting it.
                if (mMiniPlayerFragment.mSelectedIndex == aPosition) {
                    onBackImgView.performClick();
                    return;
                }

                mMiniPlayerFragment.mSelectedIndex = aPosition;
                // An empty list leaves the current entry null instead of calling get on it.
                mMiniPlayerFragment.mCurrentVideoEntry = (mMiniPlayerFragment.mPlayListVideos.size() > 0)
                        ? mMiniPlayerFragment.mPlayListVideos.get(aPosition)
                        : null;
                mMiniPlayerFragment.mIsClick360 = false;
                mMiniPlayerFragment.switchFullPlayerMode = false;

                // Output mode 0 plays the new index directly.
                if (mMiniPlayerFragment.mOutputMode == 0) {
                    mMiniPlayerFragment.selectIndexToPlay(mMiniPlayerFragment.mSelectedIndex);
                } else if (mMiniPlayerFragment.mOutputMode == 1) {
                    // The Chromecast jump is asynchronous: this callback takes the index from the
                    // reply's "index" key, pushes it to the controller and adapter, and only then
                    // closes the list.
                    Handler tempHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            if(bundle != null) {
                                int index = msg.getData().getInt("index");
                                mMiniPlayerFragment.mSelectedIndex = index;
                                mMiniPlayerFragment.mChromecastController.updatePlayIndex(mMiniPlayerFragment.mSelectedIndex);
                                mMiniPlayerFragment.mChromecastController.updateCurrentVideoEntry();
                                mMiniPlayerFragment.mChromecastController.changeVideoStartAction(true);

                                mListAdapter.setSelectIndex(index);
                                mListAdapter.notifyDataSetChanged();

                                mPlaylistDragList.setSelection(index);
                            }
                            if (mMiniPlayerFragment != null)
                                mMiniPlayerFragment.hideActionBar(false);
                            mActivity.onBackPressed();

                            return true;
                        }
                    });
                    // The jump is issued with the tapped position, and the reply supplies the
                    // index that is finally stored.
                    mMiniPlayerFragment.mChromecastController.jump(aPosition, tempHandler);
                } else if(mMiniPlayerFragment.mOutputMode == 3 || mMiniPlayerFragment.mOutputMode == 2
                        ||mMiniPlayerFragment.mOutputMode == 4) {
                    // DMC modes use mSelectedIndex, already set to the tapped position above; with
                    // no controller nothing is sent, but the list still closes below.
                    if (mMiniPlayerFragment.mDmcController !=null) {
                        mMiniPlayerFragment.mDmcController.updatePlayIndex(mMiniPlayerFragment.mSelectedIndex);
                        mMiniPlayerFragment.mDmcController.updatePlayerInfo();
                        mMiniPlayerFragment.mDmcController.jump(mMiniPlayerFragment.mSelectedIndex);
                    }
                }

                // Every mode but 1 highlights the row and closes at once; mode 1 defers both to
                // the Chromecast callback above.
                if (!(mMiniPlayerFragment.mOutputMode == 1)) {
                    mListAdapter.setSelectIndex(aPosition);
                    mListAdapter.notifyDataSetChanged();
                    mPlaylistDragList.setSelection(aPosition);

                    if (mMiniPlayerFragment != null)
                        mMiniPlayerFragment.hideActionBar(false);

                    mActivity.onBackPressed();
                }
            } else if (mMode == 1) {
                // The entry's flag and the adapter's selection array are toggled together so they
                // stay in step.
                mMiniPlayerFragment.mPlayListVideos.get(aPosition).setSelect(
                        !mMiniPlayerFragment.mPlayListVideos.get(aPosition).isSelect());
                mListAdapter.toggleSelection(aPosition);
                // The loop stops at the first unselected entry, so the flag ends true only if
                // every entry is selected; e.g. selected, selected, unselected gives false, and an
                // empty list skips the loop and gives false too.
                boolean isAllSelected = false;
                for (int i=0; i< mMiniPlayerFragment.mPlayListVideos.size(); i++) {
                    isAllSelected = mMiniPlayerFragment.mPlayListVideos.get(i).isSelect();
                    if (!isAllSelected) {
                        break;
                    }
                }

                if (isAllSelected) {
                    selectAllImgView.setImageResource(R.drawable.icon_sys_select_button_on);
                    isSelectAll = true;
                } else {
                    selectAllImgView.setImageResource(R.drawable.icon_sys_select_button_off);
                    isSelectAll = false;
                }
                selectAllImgView.invalidate();
            }
        }
    }

    /**
     * Polling loop for the current row: message 0 refreshes the progress bar every 1200 ms,
     * message 3 steps the playing animation every 400 ms, and message 1 fills the bar.
     */
    private static class UpdateProgressHandler extends WeakHandler<PlaylistFragment> {
        public UpdateProgressHandler(PlaylistFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlaylistFragment owner= getOwner();
            if (owner == null) {
                return;
            }
            // With no current row view the message is dropped without reposting, so both loops
            // stop until updateProgressHandler(true) runs again.
            if(owner.mListAdapter.mCurrentPlayVideoView == null)
                return;

            // Called on every tick, but updatePlayPause redraws only when the status has changed.
            owner.updatePlayPause();
            switch (msg.what) {
                case 0:
                    if (owner.mMiniPlayerFragment.mOutputMode == 0) {
                        if (owner.mMiniPlayerFragment.is360Mode()) {
                            if (owner.mMiniPlayerFragment.mVRFragment != null) {
                                owner.mListAdapter.mCurrentPlayVideoView.progressBar.setMax((int) owner.mMiniPlayerFragment.mVRFragment.getVideoDuration());
                                owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress((int) owner.mMiniPlayerFragment.mVRFragment.getCurrentPos());
                            }
                        } else {
                            if (owner.mMiniPlayerFragment.isUseVLCPlayer()) {
                                if ((owner.mMiniPlayerFragment.mVLCPlayerFragment != null) &&
                                        owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry != null) {
                                    // The duration string must be empty or a plain integer, since
                                    // Integer.parseInt throws otherwise; empty gives a max of 0,
                                    // and "95" gives 95 * 1000 = 95000.
                                    owner.mListAdapter.mCurrentPlayVideoView.progressBar.setMax(!owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("")? (Integer.parseInt(owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000): 0);
                                    owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress((int) owner.mMiniPlayerFragment.mVLCPlayerFragment.getPlayTimeWithSeekTime());
                                }
                            } else if (owner.mMiniPlayerFragment.isUseNativePlayer() &&
                                    (owner.mMiniPlayerFragment.mNativePlayerFragment != null) &&
                                    (owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry != null)) {
                                owner.mListAdapter.mCurrentPlayVideoView.progressBar.setMax(!owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("")? (Integer.parseInt(owner.mMiniPlayerFragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000): 0);
                                owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress((int) owner.mMiniPlayerFragment.mNativePlayerFragment.getPlayTimeWithSeekTime());
                            }
                        }
                    }else if (owner.mMiniPlayerFragment.mOutputMode == 2 || owner.mMiniPlayerFragment.mOutputMode == 3
                            ||owner.mMiniPlayerFragment.mOutputMode == 4) {
                        if (owner.mMiniPlayerFragment.mDmcController != null) {
                            owner.mListAdapter.mCurrentPlayVideoView.progressBar.setMax((int)owner.mMiniPlayerFragment.mDmcController.getVideoDuration());
                            // The cast binds before the multiplication, so a position of 12
                            // becomes 12000.
                            owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress((int)owner.mMiniPlayerFragment.getCurrentPosition() * 1000);
                        }
                    }else if (owner.mMiniPlayerFragment.mOutputMode == 1) {
                        if (owner.mMiniPlayerFragment.mChromecastController != null) {
                            owner.mListAdapter.mCurrentPlayVideoView.progressBar.setMax((int)owner.mMiniPlayerFragment.mChromecastController.getVideoDuration());
                            // Unlike the DMC branch, the Chromecast position is used without
                            // scaling.
                            owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress((int)owner.mMiniPlayerFragment.getCurrentPosition());
                        }
                    }

                    // Reposting keeps the loop alive; updateProgressHandler(false) removes the
                    // pending message to stop it.
                    owner.mUpdateProgressHandler.sendMessageDelayed(owner.mUpdateProgressHandler.obtainMessage(0), 1200);
                    break;
                case 1:
                    // ProgressBar clamps progress to its max, so this shows the bar full whatever
                    // the duration.
                    owner.mListAdapter.mCurrentPlayVideoView.progressBar.setProgress(Integer.MAX_VALUE);
                    break;
                // The animation runs only outside select mode; in mode 1 nothing is reposted, so
                // it stays stopped until the loop is restarted.
                case 3:
                    if (owner.mMode != 1) {
                        if (owner.mListAdapter.mCurrentPlayVideoView.imgDragIcon != null) {
                            // Frames go 0 to 3; after frame 3 the counter is 4 and the next tick
                            // resets it to 0.
                            if (owner.nowPlayingNum > 3)
                                owner.nowPlayingNum = 0;

                            switch (owner.nowPlayingNum) {
                                case 0:
                                    owner.mListAdapter.mCurrentPlayVideoView.imgDragIcon.setImageResource(R.drawable.icon_animation_playing_1);
                                    break;
                                case 1:
                                    owner.mListAdapter.mCurrentPlayVideoView.imgDragIcon.setImageResource(R.drawable.icon_animation_playing_2);
                                    break;
                                case 2:
                                    owner.mListAdapter.mCurrentPlayVideoView.imgDragIcon.setImageResource(R.drawable.icon_animation_playing_3);
                                    break;
                                case 3:
                                    owner.mListAdapter.mCurrentPlayVideoView.imgDragIcon.setImageResource(R.drawable.icon_animation_playing_4);
                                    break;
                                default:
                                    break;
                            }
                            owner.nowPlayingNum++;
                        }
                        // Reposted even when the row has no drag icon, so the loop keeps running.
                        owner.mUpdateProgressHandler.sendMessageDelayed(owner.mUpdateProgressHandler.obtainMessage(3), 400);
                    }
                    break;
            }
        }
    }

    /**
     * Taken from the hosting activity in init; it stays null for any other activity, and then no
     * list is built.
     */
    private MiniPlayerFragment mMiniPlayerFragment = null;
    private ImageView onBackImgView              = null;
    private ImageView multiSelectImgView         = null;
    private ImageView deleteImgView              = null;
    private ImageView refreshImgView             = null;
    private ImageView selectAllImgView           = null;
    private TextView cancelTextView             = null;
    private RelativeLayout multiSelectLayout    = null;
    private RelativeLayout deleteLayout         = null;
    private PlaylistDragListView mPlaylistDragList = null;
    /**
     * Created in showPlayListVideos and read by all the handlers, which assume it is set.
     */
    protected PlayListAdapter mListAdapter;

    /**
     * Last status drawn by updatePlayPause; setting it to 0 forces the next call to redraw unless
     * the current status is itself 0.
     */
    private int mPreviousPlaybackStatus = 0;
    /**
     * Index of the next playing-animation frame, kept in 0 to 3 by UpdateProgressHandler.
     */
    private int nowPlayingNum 			= 0;
    /**
     * Toggled by the select-all button, recomputed on row taps in select mode and cleared on
     * leaving select mode.
     */
    private boolean isSelectAll         = false;
    
    // Edge-to-edge: titleLayout 原本的高度(對應 layout XML 定義值)，用於加上 statusBar 高度後重新設定
    private int mTitleBarBaseHeight = -1;
    

    @Override
    protected int getIdFragmentContentLayout(){
        return R.layout.fragment_playlist;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * Binds the header views, finds the mini player through the activity type, builds the list and
     * switches the player to full screen. Insets are applied last, once the views exist.
     */
    @Override
    protected boolean init(ViewGroup container){
        mRootView = container;
        mPlaylistDragList = mRootView.findViewById(R.id.playlistVideo);
        onBackImgView = mRootView.findViewById(R.id.backButton);
        onBackImgView.setOnClickListener(this);
        multiSelectLayout = mRootView.findViewById(R.id.multiple_select_layout);
        // Shown here, but showPlayListVideos may hide it again when the list is locked.
        multiSelectLayout.setVisibility(View.VISIBLE);
        multiSelectLayout.setOnClickListener(this);
        multiSelectImgView = mRootView.findViewById(R.id.multiple_select_Button);
        multiSelectImgView.setOnClickListener(this);
        refreshImgView = mRootView.findViewById(R.id.refresh_Button);
        refreshImgView.setOnClickListener(this);
        deleteLayout = mRootView.findViewById(R.id.delete_layout);
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.setOnClickListener(this);
        deleteImgView = mRootView.findViewById(R.id.delete_Button);
        deleteImgView.setOnClickListener(this);
        cancelTextView = mRootView.findViewById(R.id.cancel_Button);
        cancelTextView.setOnClickListener(this);
        selectAllImgView = mRootView.findViewById(R.id.selectAllButton);
        selectAllImgView.setOnClickListener(this);

        // Only these two activity types supply a mini player.
        if (mActivity instanceof MainVideoActivityWithCommon) {
            mMiniPlayerFragment = ((MainVideoActivityWithCommon) mActivity).getMiniPlayerFragment();
        } else if (mActivity instanceof PlayListVideoPlayer) {
            mMiniPlayerFragment = ((PlayListVideoPlayer) mActivity).getMiniPlayerFragment();
        }

        if (mMiniPlayerFragment != null) {
            // Refresh only acts for output modes 2, 3 and 4 (see onClick), so the button is hidden
            // for 0 and 1.
            if(mMiniPlayerFragment.mOutputMode == 0 || mMiniPlayerFragment.mOutputMode == 1)
                refreshImgView.setVisibility(View.GONE);

            showPlayListVideos();
            mMiniPlayerFragment.fullScreen(true);
        }

        // Edge-to-edge: 確保 PlaylistFragment 的標題區域與內容區域不會被系統列遮住
        applyWindowInsetsToPlaylist();

        return true;
    }



    /**
     * Grows the title bar by the top inset and pads the root by the side insets so neither sits
     * under the system bars or a display cutout.
     */
    private void applyWindowInsetsToPlaylist() {
        if (mRootView == null)
            return;

        View root = mRootView;
        View titleLayout = root.findViewById(R.id.playlist_title_layout);
        if (titleLayout == null)
            return;

        if (mTitleBarBaseHeight < 0)
            mTitleBarBaseHeight = titleLayout.getLayoutParams().height;

        // Posted so the insets are read after the view is attached; getRootWindowInsets returns
        // null before that, and then nothing changes.
        titleLayout.post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(titleLayout);
            if (insets == null)
                return;

            Insets statusBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            // E.g. a base height of 144 px and a top inset of 63 px give a height of 207 px with
            // 63 px top padding, leaving 144 px for the content.
            lp.height = mTitleBarBaseHeight + statusBars.top;
            titleLayout.setLayoutParams(lp);
            titleLayout.setPadding(
                    titleLayout.getPaddingLeft(),
                    statusBars.top,
                    titleLayout.getPaddingRight(),
                    titleLayout.getPaddingBottom());

            root.setPadding(
                    statusBars.left,
                    root.getPaddingTop(),
                    statusBars.right,
                    root.getPaddingBottom());
        });
    }

    /**
     * Passes the new configuration to the drag list, then reapplies insets, which can differ in
     * the new orientation.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        super.doConfigurationChanged(newConfig);
        if(mPlaylistDragList!=null) {
            mPlaylistDragList.setConfigurationChanged(newConfig);
        }
        // Edge-to-edge: 螢幕旋轉後重新套用 Insets（確保狀況列高度在新方向下正確）
        applyWindowInsetsToPlaylist();
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onDestroy(){

        // Pending progress messages are dropped first, then each handler's queue is cleared before
        // the field is nulled, so no queued message runs against the destroyed fragment.
        try {
            updateProgressHandler(false);
            mPlaylistModifyHandler.removeCallbacksAndMessages(null);
            mPlaylistModifyHandler = null;
            mUpdatePlayPauseHandler.removeCallbacksAndMessages(null);
            mUpdatePlayPauseHandler = null;
            mChangeActionModeHandler.removeCallbacksAndMessages(null);
            mChangeActionModeHandler = null;
            mFullScreenHandler.removeCallbacksAndMessages(null);
            mFullScreenHandler = null;
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
    }

    @Override
    public String getActionBarTitleString(){
        return null;
    }

    /**
     * Receives the adapter's edits: what 1 adopts the adapter's list as the playlist, and what 0
     * carries a drag from "startPos" to "endPos".
     */
    private Handler mPlaylistModifyHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what){
                case 1:
                    // The adapter's list becomes the playlist and is passed to the mini player
                    // along with the adapter's selected index.
                    mMiniPlayerFragment.mPlayListVideos = mListAdapter.getVideoList();
                    mMiniPlayerFragment.addPlayListItems(mMiniPlayerFragment.mPlayListVideos, mListAdapter.getSelectIndex());

                    mMiniPlayerFragment.updateButtonStatus();

                    // Reset so updatePlayPause redraws the icons for the rebuilt rows.
                    mPreviousPlaybackStatus = 0;
                    updatePlayPause();
                    showWaitingDialog(false, true);
                    break;
                case 0:
                    if (mMiniPlayerFragment.mOutputMode == 3 || mMiniPlayerFragment.mOutputMode == 2
                            ||mMiniPlayerFragment.mOutputMode == 4) {
                        if (mMiniPlayerFragment.mDmcController !=null) {
                            showWaitingDialog(true, false);
                            // The DMC reorder is asynchronous; the reply's obj Boolean is passed
                            // to the adapter as the outcome.
                            mMiniPlayerFragment.mDmcController.reorderPlayListItems(msg.getData().getInt("startPos"), msg.getData().getInt("endPos"), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (mListAdapter != null) {
                                        mListAdapter.reorderFinished((Boolean) msg.obj);
                                    }
                                }
                            });
                        }
                    } else if (mMiniPlayerFragment.mOutputMode == 1) {
                        // Chromecast end positions are translated before sending: a drop on the
                        // last row becomes -1, and a downward move gets end + 1.
                        showWaitingDialog(true, false);

                        int DestStartPos = msg.getData().getInt("startPos");
                        int DestEndPos = msg.getData().getInt("endPos");

                        // E.g. with 5 entries, 1 to 3 becomes 1 to 4, 1 to 4 becomes 1 to -1, and
                        // 3 to 1 is sent unchanged.
                        if (DestEndPos == (mListAdapter.getVideoList().size() - 1)) {
                            DestEndPos = -1;
                        } else if (DestStartPos < DestEndPos) {
                            if ((DestEndPos + 1) < mListAdapter.getVideoList().size())
                                DestEndPos = DestEndPos + 1;
                        }

                        mMiniPlayerFragment.mChromecastController.reorderPlayListItems(DestStartPos, DestEndPos, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (mListAdapter != null) {
                                    mListAdapter.reorderFinished((Boolean) msg.obj);
                                }
                                return true;
                            }
                        }));
                    } else {
                        // Other output modes need no remote call, so the adapter's reorder is
                        // accepted at once.
                        if( mListAdapter !=null)
                            mListAdapter.reorderFinished(true);
                    }
                    break;
            }
        }
    };

    /**
     * Given to the adapter in showPlayListVideos and also posted to by deleteFinished.
     */
    public Handler mChangeActionModeHandler = new ActionModeHandler(this);

    /**
     * Given to the adapter as its play-icon handler; any message forces a full icon redraw.
     */
    private Handler mUpdatePlayPauseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mPreviousPlaybackStatus = 0;
            updatePlayPause();
            return true;
        }
    });

    /**
     * Every message, whatever its what, clicks back: this closes the list or, in select mode,
     * leaves it. Callers post it with a 500 or 600 ms delay.
     */
    private Handler mFullScreenHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("0110 playBackStatus mMiniPlayerFragment.fullScreen >");
            onBackImgView.performClick();
        }
    };

    private final Handler mUpdateProgressHandler = new UpdateProgressHandler(this);

    /**
     * Builds the adapter over the mini player's now-playing list, wires the three handlers and the
     * two click listeners, then starts the polling loops. It must run after mMiniPlayerFragment
     * and mPlaylistDragList are set.
     */
    private void showPlayListVideos(){
        mMiniPlayerFragment.mPlayListVideos = mMiniPlayerFragment.getNowPlayingList();

        mListAdapter = new PlayListAdapter(mActivity, R.layout.play_list_sub,
                mMiniPlayerFragment.mPlayListVideos, mMiniPlayerFragment.mSession);
        mListAdapter.showVideoOverflow(false);
        mListAdapter.setSelectIndex(mMiniPlayerFragment.mSelectedIndex);

        mListAdapter.setActionModeHandler(mChangeActionModeHandler);
        mListAdapter.setModifyHandler(mPlaylistModifyHandler);
        mListAdapter.setUpdatePlayIconHandler(mUpdatePlayPauseHandler);

        mListAdapter.setOnVideoItemClickListener(new PlayPauseClickListener());

        mPlaylistDragList.setAdapter(mListAdapter);
        mPlaylistDragList.setDivider(null);
        mPlaylistDragList.setOnItemClickListener(new ContentOnItemClickListener());
        mPlaylistDragList.setSelection(mMiniPlayerFragment.mSelectedIndex);

        if (mPlaylistDragList != null && mListAdapter != null) {
            // Editing and dragging are allowed when IS_SUPPPORT_VS5 is set or the output mode is 0
            // or 1; otherwise the list is locked and select mode cannot be entered.
            if (CommonResource.IS_SUPPPORT_VS5
                    || (mMiniPlayerFragment.mOutputMode == 0) ||
                    (mMiniPlayerFragment.mOutputMode == 1)) {
                mListAdapter.setIsModifyMode(true);
                mPlaylistDragList.setLock(false);
                multiSelectLayout.setVisibility(View.VISIBLE);
            } else {
                mListAdapter.setIsModifyMode(false);
                mPlaylistDragList.setLock(true);
                multiSelectLayout.setVisibility(View.GONE);
            }

            mListAdapter.setSelectIndex(mMiniPlayerFragment.mSelectedIndex);
            mListAdapter.notifyDataSetChanged();
            mPlaylistDragList.setSelection(mMiniPlayerFragment.mSelectedIndex);
        }

        updateProgressHandler(true);
    }

    /**
     * True posts messages 0 and 3 at once, starting both loops; false removes pending ones, which
     * stops them since each loop only reposts while it is being handled. Each true call starts
     * another chain, so callers make it only after the loops were stopped.
     */
    private void updateProgressHandler(boolean isShow){
        if(isShow){
            mUpdateProgressHandler.sendEmptyMessage(0);
            mUpdateProgressHandler.sendEmptyMessage(3);
        }else {
            mUpdateProgressHandler.removeMessages(0);
            mUpdateProgressHandler.removeMessages(3);
        }
    }


    /**
     * Redraws the current row only when the status differs from mPreviousPlaybackStatus. Statuses
     * 1 and 3 show the play icon and hide the animation icon; status 2 shows the pause icon and
     * shows the animation only outside select mode.
     */
    public void updatePlayPause(){
        if (mMiniPlayerFragment != null) {
            if (mListAdapter != null && mListAdapter.mCurrentPlayVideoView != null) {
                int currPlayBackStatus = mMiniPlayerFragment.getNowPlayingStatus();
                if(mPreviousPlaybackStatus == currPlayBackStatus)
                    return;

                mPreviousPlaybackStatus = currPlayBackStatus;

                switch(currPlayBackStatus){
                    case 1:
                    case 3:
                        mListAdapter.mCurrentPlayVideoView.imgPlay.setImageResource(R.drawable.icon_playlisy_play);
                        mListAdapter.mCurrentPlayVideoView.imgDragIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        mListAdapter.mCurrentPlayVideoView.imgPlay.setImageResource(R.drawable.icon_playlist_pause);
                        if (mMode == 0) {
                            mListAdapter.mCurrentPlayVideoView.imgDragIcon.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                mListAdapter.mCurrentPlayVideoView.imgPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the list and highlights index; each part is skipped when its view or adapter does
     * not exist yet.
     */
    public void refreshAdapter(int index, ArrayList<VideoEntry> items){
        if (mListAdapter != null){
            mListAdapter.updateList(items);
            mListAdapter.setSelectIndex(index);
            mListAdapter.notifyDataSetChanged();
        }

        if (mPlaylistDragList != null) {
            mPlaylistDragList.setSelection(index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == onBackImgView || v == cancelTextView) {
            // In select mode, back and cancel clear the selection both in the adapter and on the
            // entries, unlock dragging, restore the header and restart the loops stopped on entry.
            if (mMode == 1) {
                mMode = 0;
                mListAdapter.setActionMode(mMode);
                mListAdapter.removeSelection();
                isSelectAll = false;

                for (int i=0; i < mMiniPlayerFragment.mPlayListVideos.size(); i++) {
                    mMiniPlayerFragment.mPlayListVideos.get(i).setSelect(false);
                }

                mPlaylistDragList.setLock(false);
                multiSelectLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                onBackImgView.setVisibility(View.VISIBLE);
                selectAllImgView.setImageResource(R.drawable.icon_sys_select_button_off);
                selectAllImgView.setVisibility(View.GONE);
                updateProgressHandler(true);
            } else {
                // Outside select mode the loops are stopped before the activity handles the back
                // press.
                updateProgressHandler(false);
                if (mMiniPlayerFragment != null) {
                    mMiniPlayerFragment.hideActionBar(false);
                }
                mActivity.onBackPressed();
            }
        } else if (v == multiSelectImgView) {
            // Any drag in progress is stopped before the list is locked for selection.
            if (mPlaylistDragList.isDraging())
                mPlaylistDragList.stopDrag();

            multiSelectLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            onBackImgView.setVisibility(View.GONE);
            selectAllImgView.setVisibility(View.VISIBLE);

            mMode = 1;
            mListAdapter.setActionMode(mMode);
            mListAdapter.notifyDataSetChanged();
            mPlaylistDragList.setLock(true);
            updateProgressHandler(false);
        } else if (v == deleteImgView) {
            // mSelectedVideoList is reused as the list of entries to remove, so it is emptied
            // first.
            if (mMiniPlayerFragment.mSelectedVideoList.size() > 0)
                mMiniPlayerFragment.mSelectedVideoList.clear();

            boolean hasCheckedItem = false;

            // The sparse array can hold keys mapped to false after a row was toggled twice, so a
            // true value is searched for; if none is found, the empty-selection dialog is shown.
            for (int i = 0; i < mListAdapter.getSelectedArray().size(); i++) {
                int pos = mListAdapter.getSelectedArray().keyAt(i);
                hasCheckedItem = mListAdapter.getSelectedArray().get(pos);
                if (hasCheckedItem) {
                    break;
                }
            }

            if (!hasCheckedItem) {
                showEmptyDeleteDialog();
                return;
            }

            showWaitingDialog(true, false);
            ArrayList<Integer> removeVideoPostition = new ArrayList<Integer>();
            boolean removeCurrVideo = false;
            // SparseBooleanArray keys come in ascending order, so this visits positions from
            // highest to lowest. Each removed position before the highlighted one shifts it down:
            // index 4 with positions 1 and 2 removed becomes 2; removing 4 itself marks
            // removeCurrVideo and leaves 4.
            for (int i = mListAdapter.getSelectedArray().size() - 1; i >= 0; i--) {
                int pos = mListAdapter.getSelectedArray().keyAt(i);
                if (mListAdapter.getSelectedArray().get(pos)) {
                    if(pos == mListAdapter.getSelectIndex()) {
                        removeCurrVideo = true;
                    } else if (pos < mListAdapter.getSelectIndex()) {
                        mListAdapter.setSelectIndex(mListAdapter.getSelectIndex()-1);
                    }

                    mMiniPlayerFragment.mSelectedVideoList.add(mMiniPlayerFragment.mPlayListVideos.get(pos));
                    removeVideoPostition.add(pos);
                }
            }

            final boolean isRemoveCurrVideo = removeCurrVideo;

            // Removal is asynchronous. Positions returned in msg.obj are taken out of
            // mSelectedVideoList, so those entries stay in the adapter; if the cast fails, the
            // trace is printed and the full list is removed.
            mMiniPlayerFragment.removePlayListItems(mMiniPlayerFragment.mSelectedVideoList, removeVideoPostition, mMiniPlayerFragment.mSelectedIndex, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        ArrayList<Integer> list = (ArrayList<Integer>) msg.obj;
                        if (list != null && list.size() != 0) {
                            for (Integer pos : list) {
                                if (pos >= 0 && pos < mListAdapter.getVideoList().size()) {
                                    mMiniPlayerFragment.mSelectedVideoList.remove(mListAdapter.getVideoList().get(pos));
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    for (VideoEntry video : mMiniPlayerFragment.mSelectedVideoList) {
                        video.setSelect(false);
                        mListAdapter.removeItem(video);
                    }

                    // An index outside the new list falls back to 0; e.g. with 3 entries and index
                    // 2 removed, the index stays 2 while the size becomes 2, so it resets to 0.
                    if(mListAdapter.getSelectIndex() < 0) {
                        mListAdapter.setSelectIndex(0);
                    }else if(mListAdapter.getSelectIndex() >= mListAdapter.getVideoList().size())
                        mListAdapter.setSelectIndex(0);

                    mMiniPlayerFragment.mSelectedIndex = mListAdapter.getSelectIndex();

                    mMiniPlayerFragment.updatePlayIndex(mMiniPlayerFragment.mSelectedIndex);
                    // Re-read from the mini player after updatePlayIndex so later steps see its
                    // list.
                    mMiniPlayerFragment.mPlayListVideos = mMiniPlayerFragment.getNowPlayingList();
                    mListAdapter.removeSelection();
                    mListAdapter.notifyDataSetChanged();

                    // In output mode 1 the mini player also keeps a cached copy of the list and
                    // index.
                    if (mMiniPlayerFragment.mOutputMode == 1) {
                        mMiniPlayerFragment.setLocalCachedList(mMiniPlayerFragment.mPlayListVideos);
                        mMiniPlayerFragment.setLocalCachedListIndex(mMiniPlayerFragment.mSelectedIndex);
                    }

                    if (mMiniPlayerFragment.mPlayListVideos.size() == 0) {
                        //Play list end
                        deleteFinished();
                    } else {
                        // Playback is restarted only when the entry that was playing was among
                        // those removed.
                        mMiniPlayerFragment.mCurrentVideoEntry = mMiniPlayerFragment.mPlayListVideos.get(mMiniPlayerFragment.mSelectedIndex);
                        if (isRemoveCurrVideo) {
                            mMiniPlayerFragment.selectIndexToPlay(mMiniPlayerFragment.mSelectedIndex);
                        }

                        deleteFinished();
                    }
                }

           });
           
        } else if (v == refreshImgView) {
            // Only the DMC modes with a controller refresh; the reply's obj Boolean decides
            // whether player info is reloaded, and the dialog closes with a back click scheduled
            // either way.
            if ((mMiniPlayerFragment.mOutputMode == 3 || mMiniPlayerFragment.mOutputMode == 2
                    ||mMiniPlayerFragment.mOutputMode == 4) && mMiniPlayerFragment.mDmcController !=null) {
                showWaitingDialog(true, false);

                mMiniPlayerFragment.mDmcController.updatePlayList(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if((boolean) msg.obj){
                            mMiniPlayerFragment.mDmcController.updatePlayerInfo();
                        }

						showWaitingDialog(false, true);
					}
                });
            }
        } else if (v == selectAllImgView) {
            // The flag is flipped before the adapter is told, so the adapter receives the new
            // state.
            isSelectAll = !isSelectAll;
            mListAdapter.selectAllView(isSelectAll);
        }
    }

    /**
     * Clears the adapter's selection, then hands the rest of the cleanup to ActionModeHandler
     * message 5 after 400 ms.
     */
    private void deleteFinished() {
        mListAdapter.removeSelection();

        Message modeMessag = mChangeActionModeHandler.obtainMessage();
        modeMessag.what = 5;

        mChangeActionModeHandler.sendMessageDelayed(modeMessag, 400);
    }

    /**
     * Shows or hides the shared progress dialog; hiding with isShowPlayer also schedules a back
     * click 600 ms later.
     */
    private void showWaitingDialog(boolean isShow, boolean isShowPlayer) {
        if (isShow) {
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        } else {
            CommonResource.showCustomProgressDialog(getActivity(), false, null);

            if(isShowPlayer)
                mFullScreenHandler.sendEmptyMessageDelayed(0, 600);
        }
    }

    /**
     * Not cancelable, so the user must press OK; the back click scheduled then leaves select mode,
     * since delete is only reachable there.
     */
    private void showEmptyDeleteDialog(){
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.error_selection)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();

                        mFullScreenHandler.sendEmptyMessageDelayed(0, 600);
                    }
                }).show();
    }

    /**
     * Stops the polling loops and calls hideActionBar(false) on the mini player, then always
     * returns false.
     */
    public boolean processBackPressed() {
        updateProgressHandler(false);
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.hideActionBar(false);
        }
        return false;
    }
}
