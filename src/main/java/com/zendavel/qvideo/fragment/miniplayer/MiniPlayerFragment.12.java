package com.zendavel.qvideo.fragment.miniplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.view.ActionMode;

import com.zendavel.media.IPlayerCallback;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {
	protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<VideoEntry>();
	protected ArrayList<VideoEntry> mSelectedVideoList = new ArrayList<VideoEntry>();
	protected VideoEntry mCurrentVideoEntry;
	public volatile int mSelectedIndex = 0;
	protected boolean mDisconnectChromecast = false;
	protected boolean switchFullPlayerMode = false;
	private boolean switchModeToStreamingFromChromecast = false;
	protected MultiZoneManager mMultiZoneManager = null;
	private boolean chromecastDisconnectChangeOnPauseState = false;
	private ActionMode mActionMode = null;
	private Vibrator mVibrator;
	private long mVibratorTime = 100;
	// 0 = normal mode, 1 = edit (selection) mode
	private int mMode = 0;
	protected boolean mIsClick360 = false;

	private static class ChromecastHandlerCallback extends WeakHandler<MiniPlayerFragment> {
		public ChromecastHandlerCallback(MiniPlayerFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are only handled on the main thread, because they touch views and fragment
			// state.
			if (Looper.myLooper() != Looper.getMainLooper())
				return;
			DebugLog.log("[QNAP]---mChromecastHandlerCallback  handleMessage msg.what:" + msg.what);
			MiniPlayerFragment owner = getOwner();
			// The weak owner may already be collected or detached.
			if (owner == null || !owner.isAdded()) {
				return;
			}

			switch (msg.what) {
				case 1:
					DebugLog.log("[QNAP]---handlerCallback CHROMECAST_REMOTE_MEDIA_INVOKE");
					// Invoke after 10 ms, or after 300 ms when the native player first had to be
					// switched to VLC.
					int delay = 10;
					if (owner.isUseNativePlayer()) {
						owner.forceSwitchToVLC();
						delay = 300;
					}
					owner.mChromecastRemoteMediaInvokeHandler.sendEmptyMessageDelayed(0, delay);
					break;

				case 2:
					DebugLog.log("[QNAP]---mChromecastHandlerCallback , connect()");
					owner.mMultiZoneManager.setCanShowDeviceOutputMenu(false);
					owner.mChromecastConnected = true;
					owner.mDisconnectChromecast = false;
					owner.mMultiZoneManager.setRenderDeviceOutputMode(1);
					owner.updateActionbarIcon();
					break;

				case 3:

					DebugLog.log("[QNAP]---mChromecastHandlerCallback , disconnect()");
					owner.chromecastDisconnectChangeOnPauseState = false;
					// The disconnect is skipped while mDisconnectChromecast is set. Case 2 clears
					// the flag.
					if (owner.mDisconnectChromecast) {
						DebugLog.log("[QNAP]---mChromecastHandlerCallback , disconnect() return");
						return;
					}
					owner.switchModeToStreamingFromChromecast = true;
					owner.mMultiZoneManager.setCanShowDeviceOutputMenu(true);
					owner.updateActionbarIcon();
					owner.mChromecastConnected = false;
					owner.showMultiZoneDeviceName(false);
					owner.switchMultiZone(0, null);

					owner.mMultiZoneManager.setRenderDeviceOutputMode(0);
					owner.updateMultizoneImg();
					break;

				default:
					break;
			}
		}
	}

	private class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSelectedIndex = position;
			// Set to null when the playlist is empty.
			mCurrentVideoEntry = mPlayListVideos.size() > 0 ? mPlayListVideos.get(position) : null;
			if (mMode == 0) {
				DebugLog.log("[QNAP]---onItemClick() mPlayListVideos position:" + position);
				DebugLog.log("[QNAP]---onItemClick() mPlayListVideos size:" + mPlayListVideos.size());
				mIsClick360 = false;
				switchFullPlayerMode = false;
				if (mOutputMode == 0) {
					selectIndexToPlay(mSelectedIndex);
				} else if (mOutputMode == 1) {
					mChromecastController.updatePlayIndex(mSelectedIndex);
					mChromecastController.updateCurrentVideoEntry();

					//need to change start action to true
					mChromecastController.changeVideoStartAction(true);
					mChromecastController.startPlayContent();
				} else if (mOutputMode == 3
						|| mOutputMode == 2
						|| mOutputMode == 4) {
					if (mDmcController != null) {
						mDmcController.updatePlayIndex(mSelectedIndex);
						mDmcController.updatePlayerInfo();
						mDmcController.jump(mSelectedIndex);
					}
				}
				mListVideoAdapter.setSelectIndex(position);
				mListVideoAdapter.notifyDataSetChanged();
				mListVideo.setSelection(position);
			} else if (mMode == 1) {
				// Keeps the entry's own flag and the adapter's selection toggled together.
				mPlayListVideos.get(position).setSelect(!mPlayListVideos.get(position).isSelect());
				mListVideoAdapter.toggleSelection(position);
			}
		}
	}

	private class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Selection mode is only entered in output mode 0. The press is still consumed in
			// other modes.
			if (mOutputMode != 0) {
				return true;
			}
			if (mVibrator != null)
				mVibrator.vibrate(mVibratorTime);
			// Prevents starting a second action mode over a live one.
			if (mActionMode == null) {
				mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
			}
			return true;
		}
	}

	private class ActionBarCallBack implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (mListVideoAdapter == null)
				return false;
			mMode = 1;
			mListVideoAdapter.setActionMode(1);
			mListVideoAdapter.notifyDataSetChanged();
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_playlist_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu is left unchanged.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Clears entries left over from an earlier menu action.
			if (mSelectedVideoList.size() > 0) {
				mSelectedVideoList.clear();
			}
			boolean haveSelection = false;
			// The selection array may hold false entries, so this stops at the first key that is
			// really selected.
			for (int i = 0; i < mListVideoAdapter.getSelectedArray().size(); i++) {
				int temp = mListVideoAdapter.getSelectedArray().keyAt(i);
				haveSelection = mListVideoAdapter.getSelectedArray().get(temp);
				if (haveSelection) {
					break;
				}
			}
			DebugLog.log("[QNAP]---MiniPlayerFragment selection item have:" + mSelectedVideoList.size());
			switch (item.getItemId()) {
				case R.id.delete_menu:
					if (!haveSelection) {
						showEmptyDeleteDlg();
					} else {
						boolean deleteCurrent = false;
						// Walk the selected keys from highest to lowest so each key is compared
						// against the current index before lower deletions shift it. For example,
						// with current 5 and keys 4 and 3 selected, the index goes 5→4→3. In
						// ascending order, key 4 would wrongly match the already decremented index
						// and count as the current item.
						for (int i = mListVideoAdapter.getSelectedArray().size() - 1; i >= 0; i--) {
							int key = mListVideoAdapter.getSelectedArray().keyAt(i);
							if (mListVideoAdapter.getSelectedArray().get(key)) {
								if (key == mListVideoAdapter.getSelectIndex()) {
									deleteCurrent = true;
								} else if (key < mListVideoAdapter.getSelectIndex())
									mListVideoAdapter.setSelectIndex(mListVideoAdapter.getSelectIndex() - 1);
								mSelectedVideoList.add(mPlayListVideos.get(key));
							}
						}
						// Entries are removed only after all keys are read, because removing
						// during the key loop would shift the positions the keys refer to.
						for (VideoEntry entry : mSelectedVideoList) {
							entry.setSelect(false);
							mListVideoAdapter.removeItem(entry);
						}
						// If the current item was deleted and it was the last one, the index can
						// end up at or past the new size, so it falls back to the first entry.
						if(mListVideoAdapter.getSelectIndex()<0){
							mListVideoAdapter.setSelectIndex(0);
						}else if(mListVideoAdapter.getSelectIndex() >= mListVideoAdapter.getVideoList().size()){
							mListVideoAdapter.setSelectIndex(0);
						}
						mSelectedIndex = mListVideoAdapter.getSelectIndex();
						mVideoStreamingCtrl.removePlayListItems(mSelectedVideoList);
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mPlayListVideos = getNowPlayingList();
						mListVideoAdapter.removeSelection();
						mListVideoAdapter.notifyDataSetChanged();
						// An emptied playlist closes the action mode. Otherwise mSelectedIndex is
						// within range after the clamp above.
						if(mPlayListVideos.size()==0){
							if(mActionMode != null ) {
								mActionMode.finish();
							}
						}else{
							mCurrentVideoEntry = mPlayListVideos.get(mSelectedIndex);

							if(deleteCurrent){
								// to play video
								selectIndexToPlay(mSelectedIndex);
								if(mActionMode != null ) {
									mActionMode.finish();
								}
							}
						}
					}
					return true;
				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			mListVideoAdapter.removeSelection();
			// Message 5 is posted 400 ms after the mode resets.
			Message msg = mChangeActionModeHandler.obtainMessage();
			msg.what = 5;
			mMode = 0;
			mListVideoAdapter.setActionMode(0);
			mChangeActionModeHandler.sendMessageDelayed(msg, 400);
		}
	}

	public Handler mChangeActionModeHandler = new ActionModeHandler(this);

	public interface UpdateCharSetCallback {
		void updateFinished();
	}
}
