/*
 * Handles taps in the output-device popup: refreshing a device group, choosing a device, and
 * moving the current now-playing list to it. A tap first goes through itemSelectAction. If a list
 * is playing on a different device, showDialog asks the user; yes runs playlistOutputToAction and
 * no clears the list. Every path ends in switchOutputDevice. It maps the item's device type to an
 * output mode, stores the choice in the MultiZoneManager singleton, posts a MultiZoneSwitchEvent
 * on the default EventBus, and dismisses the popup. Playback state is read and changed through the
 * VideoPlayerManager singleton.
 */
package com.zendavel.qvideo.multizone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.miniplayer.VideoPlayerManager;
import com.zendavel.qvideo.postevent.MultiZoneSwitchEvent;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.multizone.QCL_BaseMultizoneInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeviceOutputOnItemClickListener implements DeviceOutputItemClickListener {

    /**
     * Only id that showDialog's switch handles; any other id falls to default and shows nothing.
     */
    private final static int DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE = 1;

    /**
     * Preferred context for showDialog, which falls back to the tapped view's context when this is
     * null; either way it is cast to Activity there.
     */
    private Context mContext;

    public DeviceOutputOnItemClickListener(Context context) {
        mContext = context;
    }

    /**
     * Acts only when groupName is "DLNA&Airplay" and a header row with that exact title is in the
     * list; any other group name leaves the list untouched. The break means only the first
     * matching header triggers the refresh and the DMC device check.
     */
    @Override
    public void refreshAction(View dismiss, ArrayList<DeviceOutputPopupItemModel> items, String groupName) {
        Context context = dismiss.getContext();
        DebugToast.show(context, "refresh Action: " + groupName, Toast.LENGTH_SHORT);

        //refresh the DLNA&Airplay group once its header is found
        if (items != null && items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                DeviceOutputPopupItemModel item = items.get(j);
                MultiZoneManager multizoneManager = MultiZoneManager.getInstance();
                if ((item.isHeader() && item.getGroupHeaderTitle().equals(groupName)) && groupName.equals("DLNA&Airplay")) {
                    multizoneManager.updateDeviceOutputPopupWindows(items, groupName, false);
                    multizoneManager.checkDmcDeviceExist(context);
                    break;
                }
            }
        }
    }

    /**
     * Items that fail the bounds check or are headers skip the plugin check and go straight to the
     * same-device test below.
     */
    @Override
    public void itemSelectAction(View dismiss, ArrayList<DeviceOutputPopupItemModel> items, int position) {
        Context context = dismiss.getContext();
        DebugToast.show(context, "item Select Action: " + position, Toast.LENGTH_SHORT);
        if (null != items && position < items.size()) {
            DeviceOutputPopupItemModel deviceOutoutPopupItemModel = items.get(position);
            if (!deviceOutoutPopupItemModel.isHeader()) {
                int outputMode = getOutputMode(deviceOutoutPopupItemModel);
                //chromecast output needs the multimedia extension pack
                if ((4 == outputMode) && (!deviceOutoutPopupItemModel.isInstalled())) {
                    QBU_DialogManagerV2.showMessageDialog(context, null, context.getString(R.string.to_stream_media_via_chromecast_please_install_multimedia_extension_pack_from_app_center));
                    return;
                }
            }
        }

        MultiZoneManager multizoneManager = MultiZoneManager.getInstance();
        ArrayList<VideoEntry> nowPlayingList = VideoPlayerManager.getInstance().getNowPlayingList();
        // With something playing, a different device needs confirmation, while the current device
        // only closes the popup. With an empty or null list there is nothing to move, so the
        // switch happens at once with contentChange false, followed by a UI refresh.
        if (null != nowPlayingList && nowPlayingList.size() > 0) {
            if (!isSameDevice(items, position)) {
                showDialog(DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE, dismiss, items, position);
            } else {
                //Same device not to switch
                DebugToast.show(context, "The same device ", Toast.LENGTH_SHORT);
                multizoneManager.deviceOutputPopupWindowsDismiss();

            }
        } else {
            switchOutputDevice(dismiss, items, position, false);//Empty list , no need play continue
            multizoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_REFRESH_UI);
        }
    }

    /**
     * Reached from the confirm dialog's yes button. It stops local playback, empties the
     * now-playing list and switches devices, and where possible replays the same entries on the
     * new device.
     */
    @Override
    public void playlistOutputToAction(View v, final ArrayList<DeviceOutputPopupItemModel> items, int position) {
        DebugLog.log("[QNAP]---playlistOutputToAction");
        final Context context = v.getContext();
        final MultiZoneManager multizoneManager = MultiZoneManager.getInstance();
        final VideoPlayerManager playerManager = VideoPlayerManager.getInstance();

        DebugToast.show(context, "playlist Output To Action: " + position, Toast.LENGTH_SHORT);
        final ArrayList<VideoEntry> nowPlayingList = playerManager.getNowPlayingList();
        //the streaming mode entry of the multizone list is named Streaming mode
        final boolean isToStreamMode = ((QCL_RenderDeviceInfo) items.get(position).getModel()).getBaseDeviceName().equals("Streaming mode");

        //check contains local file
        boolean hasLocalFile = false;
        for (int idx = 0; idx < nowPlayingList.size(); idx++) {
            VideoEntry videoEntry = nowPlayingList.get(idx);
            if (videoEntry.isLocalFile()) {
                hasLocalFile = true;
                break;
            }
        }

        if (null != nowPlayingList && nowPlayingList.size() > 0) {
            // Falls back to index 0 when the current index is negative; for example, a current
            // index of -1 restores playback from the first entry.
            final int currentPlayNowPlayingListIdx = (playerManager.getCurrentVideoIndex() >= 0 && playerManager.getCurrentVideoIndex() <= playerManager.getNowPlayingList().size()) ? playerManager.getCurrentVideoIndex() : 0;
            if (hasLocalFile) {
                // The first listener runs on confirm. It stops and empties the list, also clears
                // the local cache when the current mode is 0 or the target is streaming mode, and
                // switches with no post runnable, so the list is not replayed. The second listener
                // does nothing, so cancelling leaves playback as it was.
                VideoPlayBackUtil.showCannotPlayLocalFileWithMultizone_LookPlayerStatus(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugToast.show(context, "currentPlayNowPlayingListIdx: " + currentPlayNowPlayingListIdx, Toast.LENGTH_SHORT);
                        DebugLog.log("[QNAP]---playlistOutputToAction currentPlayNowPlayingListIdx:" + currentPlayNowPlayingListIdx);
                        final ArrayList<VideoEntry> cachePlayingListcopy = new ArrayList<VideoEntry>();
                        cachePlayingListcopy.addAll(nowPlayingList);
                        playerManager.stop();
                        playerManager.clearNowPlayingList();
                        if (multizoneManager.getRenderDeviceOutputMode() == 0 || isToStreamMode) {
                            playerManager.clearLocalCachedList();
                        }

                        switchOutputDevice(v, items, position, true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            } else {
                DebugToast.show(context, "currentPlayNowPlayingListIdx: " + currentPlayNowPlayingListIdx, Toast.LENGTH_SHORT);
                DebugLog.log("[QNAP]---playlistOutputToAction currentPlayNowPlayingListIdx:" + currentPlayNowPlayingListIdx);
                // Snapshot of the entries taken before the list is cleared, so the runnable below
                // can re-add them after the switch.
                final ArrayList<VideoEntry> currentNowPlayingList = new ArrayList<VideoEntry>();
                currentNowPlayingList.addAll(nowPlayingList);

                //DLNA, AirPlay or Chromecast output: keep the current play time
                if (multizoneManager.getRenderDeviceOutputMode() == 2
                        || multizoneManager.getRenderDeviceOutputMode() == 3
                        || multizoneManager.getRenderDeviceOutputMode() == 4) {
                    // The position is multiplied as a long, so 90 becomes 90000, and the product
                    // cannot overflow int.
                    playerManager.setCachePlayTime(playerManager.getCurrentPosition() * 1000L);
                }

                playerManager.stop();
                playerManager.clearNowPlayingList();
                // Unlike the local-file branch, this clears the local cache only when the current
                // mode is 0, not when the target is streaming mode.
                if (multizoneManager.getRenderDeviceOutputMode() == 0) {
                    playerManager.clearLocalCachedList();//Local player mode , stop need play wanna clear list
                }

                // The runnable travels inside the MultiZoneSwitchEvent, and subscribers run it
                // after the switch to re-add the snapshot at the clamped index and start playback.
                // If switchOutputDevice finds the device unchanged, it posts nothing and the
                // runnable is never handed on.
                switchOutputDevice(v, items, position, true, new Runnable() {
                    @Override
                    public void run() {
                        playerManager.addToNowPlayingList(currentNowPlayingList, currentPlayNowPlayingListIdx, true);
                        playerManager.play();
                    }
                });
            }

        } else {
            // Nothing to carry over, so the list is cleared and the switch is reported as a
            // content change.
            playerManager.stop();
            playerManager.clearNowPlayingList();
            switchOutputDevice(v, items, position, true);
        }

    }

    /**
     * Switch without follow-up work; used where the list should stay empty afterwards.
     */
    private void switchOutputDevice(View v, final ArrayList<DeviceOutputPopupItemModel> items, int position, boolean contentChange) {
        switchOutputDevice(v, items, position, contentChange, null);
    }

    /**
     * Walks every item. Only the item at position can trigger a switch, and items visited before
     * it lose their selection. Popup refresh, mode update and UI messages happen only when an
     * event was actually posted; the popup is dismissed in every case.
     */
    private void switchOutputDevice(View v, final ArrayList<DeviceOutputPopupItemModel> items, int position, boolean contentChange, Runnable postRunnable) {
        DebugLog.log("[QNAP]---switchOutputDevice contentChange:" + contentChange);
        Context context = v.getContext();
        MultiZoneManager multizoneManager = MultiZoneManager.getInstance();
        if (null != items && items.size() > 0) {

            boolean isChanged = false;
            int outputMode = 0;
            for (int j_idx = 0; j_idx < items.size(); j_idx++) {
                DeviceOutputPopupItemModel item = items.get(j_idx);
                if (j_idx == position) {//get now selected item to switch multizone output device
                    //device type of the selected item
                    String itemType = ((QCL_BaseMultizoneInfo) item.getModel()).getBaseDeviceType();
                    // A null or empty device type marks an item that cannot play. Such an item is
                    // not selected, no event is posted, and the loop carries on deselecting the
                    // rest.
                    boolean hasPlayer = false;
                    if (itemType != null && !itemType.equals("")) {
                        hasPlayer = true;
                    }
                    if (hasPlayer) {
                        item.setSelected(true);
                        // The ID first comes from the base info. For the six recognised types it
                        // is overwritten with the render device's own ID and name, while an
                        // unrecognised type keeps mode 0 and the base ID.
                        OutputDeviceInfo outputDeviceInfo = new OutputDeviceInfo();//save select item to prepare switch
                        outputDeviceInfo.setRenderDeviceID(((QCL_BaseMultizoneInfo) item.getModel()).getBaseDeviceID());
                        outputDeviceInfo.setRenderDeviceType(itemType);
                        // Requires the model to be a QCL_RenderDeviceInfo, because the max volume
                        // is read through that cast.
                        outputDeviceInfo.setMaxVolume(((QCL_RenderDeviceInfo) item.getModel()).getMaxVolume());

                        //set the device manager mode
                        if (itemType.equalsIgnoreCase("Nas dlna device")) {
                            outputMode = 2;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        } else if (itemType.equalsIgnoreCase("Nas Airplay device")) {
                            outputMode = 3;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        } else if (itemType.equalsIgnoreCase("Nas chromecast device")) {
                            outputMode = 4;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        } else if (itemType.equalsIgnoreCase("Nas hdplayer device")) {
                            outputMode = 2;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        } else if (itemType.equalsIgnoreCase("Nas alsa analog device")) {
                            outputMode = 2;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        } else if (itemType.equalsIgnoreCase("Nas alsa hdmi device")) {
                            outputMode = 2;
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
                                outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
                            }
                        }
                        //Check the device manager mode is equal and output device id equal
                        if (!((multizoneManager.getRenderDeviceOutputMode() == outputMode)
                                && ((outputMode == 0) ||
                                (((QCL_BaseMultizoneInfo) item.getModel()).getBaseDeviceID().equals(multizoneManager.getOutputDeviceInfo().getRenderDeviceID())))
                        )) {
                            isChanged = true;
                            //save select info as which output device select
                            multizoneManager.setOutputDeviceInfo(outputDeviceInfo);
                            //Save select item output render info to manager
                            if (item.getModel() instanceof QCL_RenderDeviceInfo) {
                                multizoneManager.setOutputRenderDeviceInfo(((QCL_RenderDeviceInfo) item.getModel()));
                            }
                            DebugLog.log("[QNAP]---switchOutputDeviceoutputMode:" + outputMode);

                            DebugLog.log("Hk0828threadcheck switchMultizone before event bus post!");
                            MultiZoneSwitchEvent multiZoneSwitchEvent = new MultiZoneSwitchEvent();
                            multiZoneSwitchEvent.setOutputMode(outputMode);
                            multiZoneSwitchEvent.setOutputDeviceInfo(outputDeviceInfo);
                            multiZoneSwitchEvent.setNowPlayingListChange(contentChange);
                            multiZoneSwitchEvent.setContentPlaying(item.isContentPlaying());
                            multiZoneSwitchEvent.setPostRunnable(postRunnable);
                            // Subscribers carry out the actual switch; the event carries the mode,
                            // device info, content-change flag, playing flag and optional
                            // runnable.
                            EventBus.getDefault().post(multiZoneSwitchEvent);

                        } else {
                            // Ends the loop early, so items after the selected one keep their
                            // current selected flags.
                            break;
                        }
                    }
                } else {
                    item.setSelected(false);
                }
            }//for

            //notify data changed and reset device output icon and device player
            if (isChanged) {
                multizoneManager.updateDeviceOutputPopupWindows(items);
                multizoneManager.setRenderDeviceOutputMode(outputMode);
                multizoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_ICON_CHANGE);
                multizoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_RESET_PLAYER_INFO);
            }
        }
        //dismiss pop window
        multizoneManager.deviceOutputPopupWindowsDismiss();

    }

    /**
     * Builds the dialog inside runOnUiThread, so it may be called from any thread, but the chosen
     * context must be an Activity because of the cast. Yes moves the list to the new device and
     * refreshes the UI. No empties the list and switches with contentChange true, so nothing is
     * replayed.
     */
    private void showDialog(final int idx, final View dismiss, final ArrayList<DeviceOutputPopupItemModel> items, final int position) {
        Context m = null;
        if (mContext != null) {
            m = mContext;
        } else {
            m = dismiss.getContext();
        }
        final Context context = m;
        final MultiZoneManager multizoneManager = MultiZoneManager.getInstance();

        switch (idx) {

            case DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE:
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final VideoPlayerManager playerManager = VideoPlayerManager.getInstance();
                        final AlertDialog.Builder downloadDialog = new AlertDialog.Builder(context);
                        downloadDialog.setMessage(context.getResources().getString(R.string.check_playback_now_playing_list_on_the_selected_device))
                                .setCancelable(true)
                                .setPositiveButton(R.string.str_yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                playlistOutputToAction(dismiss, items, position);
                                                multizoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_REFRESH_UI);
                                            }
                                        })
                                .setNegativeButton(R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                playerManager.clearNowPlayingList();
                                                switchOutputDevice(dismiss, items, position, true);
                                            }
                                        });
                        AlertDialog updateListDialog = downloadDialog.create();
                        try {
                            // An Activity context gets an application panel window and any other
                            // context gets a system alert. If showing throws BadTokenException, it
                            // retries as a system alert on Marshmallow or later, and only when
                            // overlay drawing is allowed; otherwise the error is just logged and
                            // no dialog appears.
                            updateListDialog.getWindow().setType(context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION_PANEL : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            updateListDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            DebugLog.log(e);
                            if (QCL_AndroidVersion.isMarshMallowOrLater()) {
                                if (Settings.canDrawOverlays(context)) {
                                    updateListDialog = downloadDialog.create();
                                    updateListDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    updateListDialog.show();
                                }
                            }
                        }


                    }
                });
                break;

            default:
                break;

        }

    }

    /**
     * Uses the same equality test as switchOutputDevice. It returns false for a null or empty list
     * and for a position that matches no index.
     */
    private boolean isSameDevice(ArrayList<DeviceOutputPopupItemModel> items, int itemPosition) {
        boolean isSame = false;
        MultiZoneManager multizoneManager = MultiZoneManager.getInstance();
        if (null != items && items.size() > 0) {
            int outputMode = 0;
            for (int j_idx = 0; j_idx < items.size(); j_idx++) {
                DeviceOutputPopupItemModel item = items.get(j_idx);
                if (j_idx == itemPosition) {//get now selected item to switch multizone output device
                    //set the device manager mode from the selected item's device type
                    outputMode = getOutputMode(item);
                    //Check the device manager mode is equal and output device id equal
                    if (((multizoneManager.getRenderDeviceOutputMode() == outputMode)
                            && ((outputMode == 0) ||
                            (((QCL_BaseMultizoneInfo) item.getModel()).getBaseDeviceID().equals(multizoneManager.getOutputDeviceInfo().getRenderDeviceID())))
                    )) {
                        isSame = true;
                        break;
                    }
                }
            }//for
        }
        return isSame;
    }

    /**
     * A null device type and any unrecognised type both give 0; the string mapping must stay in
     * step with the one in switchOutputDevice.
     */
    private int getOutputMode(DeviceOutputPopupItemModel item) {
        int outputMode = 0;
        String itemType = ((QCL_BaseMultizoneInfo) item.getModel()).getBaseDeviceType();
        if (itemType == null) {
            return outputMode;
        }
        if (itemType.equalsIgnoreCase("Nas dlna device")) {
            outputMode = 2;

        } else if (itemType.equalsIgnoreCase("Nas Airplay device")) {
            outputMode = 3;

        } else if (itemType.equalsIgnoreCase("Nas chromecast device")) {
            outputMode = 4;

        } else if (itemType.equalsIgnoreCase("Nas hdplayer device")) {
            outputMode = 2;

        } else if (itemType.equalsIgnoreCase("Nas alsa analog device")) {
            outputMode = 2;

        } else if (itemType.equalsIgnoreCase("Nas alsa hdmi device")) {
            outputMode = 2;

        }
        return outputMode;
    }

}
