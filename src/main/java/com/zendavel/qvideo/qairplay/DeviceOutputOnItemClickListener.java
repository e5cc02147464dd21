/*
 * Handles taps in the device-output popup, whose items, output mode and device info live in
 * MultiZoneWindow's static state. refreshAction redraws the list for a tapped group header; for
 * "DLNA&Airplay" it also starts a background renderer search, and the search's result message
 * triggers a second redraw. itemSelectAction closes the popup if the tapped entry matches the
 * current output, otherwise it asks for confirmation. Both dialog answers lead to
 * switchOutputDevice, which stores the selection, device info and mode and then dismisses the
 * popup.
 */
package com.zendavel.qvideo.qairplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.ConfigDebugToast;
import com.zendavel.qvideo.multizone.DeviceOutputItemClickListener;
import com.zendavel.qvideo.multizone.DeviceOutputPopupItemModel;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.zendavel.qvideo.player.VLCPlayerActivity;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DeviceOutputOnItemClickListener implements DeviceOutputItemClickListener {

    /**
     * Dialog type code checked by showDialog; it is the only type that method builds, and any
     * other value shows nothing.
     */
    private final static int DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE = 1;

    @Override
    public void refreshAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, String headerTitle) {
        DebugLog.log("[QNAP]---DeviceOutputOnItemClickListener refreshAction headerTitle:" + headerTitle);
        Context context = v.getContext();
        ConfigDebugToast.show(context, "refresh Action: " + headerTitle,  Toast.LENGTH_SHORT);

        // The no-argument Handler binds to the looper of the thread calling refreshAction, and
        // handleMessage acts only on the main looper. Both result codes from checkDmcDeviceExist
        // lead to the same redraw. The redraw uses a fresh copy of the shared items because the
        // search thread has just rewritten them.
        Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    switch (msg.what) {
                        case MultiZoneWindow.ACTION_RESULT_CHECK_DMC_DEVICE_EXIST:
                        case MultiZoneWindow.ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST:
                            MultiZoneWindow.updateDeviceOutputPopupWindows(MultiZoneWindow.getDeviceOutputPopupItems(), headerTitle, true);
                            break;
                    }
                }
            }
        };
        // Looks for the header whose title equals headerTitle and stops at the first match. Only
        // the two titles tested below do anything: "Selected output device" just redraws, while
        // "DLNA&Airplay" redraws and then starts the search. Any other title, no matching header,
        // or a null or empty list leaves the popup unchanged.
        if(popupItems != null && popupItems.size() > 0) {
            for(int i = 0; i < popupItems.size(); i++) {
                DeviceOutputPopupItemModel item = popupItems.get(i);
                if(item.isHeader()) {
                    if(item.getGroupHeaderTitle().equals(headerTitle) && headerTitle.equals("DLNA&Airplay")) {
                        MultiZoneWindow.updateDeviceOutputPopupWindows(popupItems, headerTitle, false);
                        MultiZoneWindow.checkDmcDeviceExist(context, resultHandler);
                        break;
                    }else if(item.getGroupHeaderTitle().equals(headerTitle) && headerTitle.equals("Selected output device")) {
                        MultiZoneWindow.updateDeviceOutputPopupWindows(popupItems, headerTitle, false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void itemSelectAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position) {
        DebugLog.log("[QNAP]---DeviceOutputOnItemClickListener itemSelectAction position:" + position);
        Context context = v.getContext();
        ConfigDebugToast.show(context, "item Select Action: " + position,  Toast.LENGTH_SHORT);

        // Tapping the device already in use only closes the popup; moving the output to any other
        // device needs confirmation first.
        if(!isSameDevice(popupItems, position)) {
            showDialog(DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE, v, popupItems, position);
        } else {
            ConfigDebugToast.show(context, "The same device ", Toast.LENGTH_SHORT);
            MultiZoneWindow.deviceOutputPopupWindowsDismiss();
        }
    }

    @Override
    public void playlistOutputToAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position) {
        DebugLog.log("[QNAP]---playlistOutputToAction position:" + position);
        Context context = v.getContext();
        ConfigDebugToast.show(context, "playlist Output To Action: " + position,  Toast.LENGTH_SHORT);
        // An empty list gets only a toast. Otherwise position must be a valid index whose item
        // holds a QAirPlayDevice, or the get or the cast throws.
        if(popupItems.size() > 0) {
            DeviceOutputPopupItemModel model = popupItems.get(position);
            QAirPlayDevice device = (QAirPlayDevice)model.getModel();
            // The switch happens only when the context's class name contains the player activity's
            // name. From any other context nothing changes and the popup stays open.
            Class cls = context.getClass();
            if (cls.toString().contains("com.zendavel.qvideo.player.VLCPlayerActivity")) {
                switchOutputDevice(v, popupItems, position);
                VLCPlayerActivity activity = (VLCPlayerActivity) context;
            }
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.there_is_no_video_in_now_playing), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Marks the item at position as selected, maps its device type to an output mode and applies
     * it only when that differs from the current output. Example: with the current mode
     * OUTPUTMODE_DMC_DEVICE_AIRPLAY (3), an Airplay device with a different ID updates the info,
     * while the same ID changes nothing. Streaming and NAS outputs are compared by mode alone. The
     * popup is dismissed on every path.
     */
    private void switchOutputDevice(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position) {
        DebugLog.log("[QNAP]---switchOutputDevice position:" + position);
        Context context = v.getContext();
        // Zero equals OUTPUTMODE_STREAMING, the value kept when no item sits at position.
        int deviceOutputMode = 0;
        if(popupItems != null && popupItems.size() > 0) {
            boolean updateDeviceOutputInfo = false;
            for(int i = 0; i < popupItems.size(); i++) {
                DeviceOutputPopupItemModel model = popupItems.get(i);
                if(i == position) {
                    model.setSelected(true);
                    // Types are compared case-insensitively, and any unlisted type, such as
                    // "Streaming mode", maps to OUTPUTMODE_STREAMING.
                    String type = ((QAirPlayDevice)model.getModel()).getDeviceType();
                    OutputDeviceInfo info = new OutputDeviceInfo();
                    info.setRenderDeviceID(((QAirPlayDevice)model.getModel()).getDeviceID());
                    info.setRenderDeviceType(type);
                    if(type.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_NAS_AUDIO_OUTPUT)) {
                        deviceOutputMode = MultiZoneWindow.OUTPUTMODE_NAS_AUDIO_OUTPUT;
                    }else if(type.equalsIgnoreCase("DLNA")) {
                        deviceOutputMode = MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_DLNA;
                    }else if(type.equalsIgnoreCase("Airplay")) {
                        deviceOutputMode = MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_AIRPLAY;
                    }else {
                        deviceOutputMode = MultiZoneWindow.OUTPUTMODE_STREAMING;
                    }
                    if(MultiZoneWindow.getRenderDeviceOutputMode() != deviceOutputMode) {
                        updateDeviceOutputInfo = true;
                    }else {
                        if(deviceOutputMode == MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_DLNA || deviceOutputMode == MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
                            // Reads the stored device info, which must be non-null whenever the
                            // current mode is DLNA or Airplay. This method stores the info before
                            // it sets the mode.
                            if(!((QAirPlayDevice)model.getModel()).getDeviceID().equals(MultiZoneWindow.getOutputDeviceInfo().getRenderDeviceID())) {
                                updateDeviceOutputInfo = true;
                            }
                        }
                    }
                    // Items before position were already unselected as the loop passed them. On
                    // break, items after position keep their old selection; on update, the loop
                    // continues and unselects them.
                    if(updateDeviceOutputInfo) {
                        MultiZoneWindow.setOutputDeviceInfo(info);
                    } else {
                        // The chosen device is already the active output
                        break;
                    }
                }else {
                    model.setSelected(false);
                }
            }

            // Only a real change is pushed to the shared popup list and stored as the new mode;
            // the device info was already stored inside the loop.
            if(updateDeviceOutputInfo) {
                DebugLog.log("[QNAP]---switchOutputDevice updateDeviceOutputInfo == true");
                MultiZoneWindow.updateDeviceOutputPopupWindows(popupItems);
                MultiZoneWindow.setRenderDeviceOutputMode(deviceOutputMode);
            }
        }
        MultiZoneWindow.deviceOutputPopupWindowsDismiss();
    }

    /**
     * Yes runs playlistOutputToAction and No runs switchOutputDevice directly, so either answer
     * can move the output. Cancelling the dialog runs neither, and the popup stays open.
     */
    private void showDialog(int dialogType, final View v, final ArrayList<DeviceOutputPopupItemModel> popupItems, final int position) {
        Context context = v.getContext();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if(dialogType == DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE) {
            dialog.setMessage(context.getResources().getString(R.string.check_playback_now_playing_list_on_the_selected_device))
                    .setCancelable(true)
                    .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            playlistOutputToAction(v, popupItems, position);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            switchOutputDevice(v, popupItems, position);
                        }
                    });
            Dialog alertDialog;
            try {
                alertDialog = dialog.create();
                // An Activity context can host an application panel. Any other context needs the
                // system alert window type, which relies on the overlay permission.
                alertDialog.getWindow().setType(
                        context instanceof Activity ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL :
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.show();
            } catch (WindowManager.BadTokenException e) {
                DebugLog.log(e);
                if (QCL_AndroidVersion.isMarshMallowOrLater() && Settings.canDrawOverlays(context)) {
                    alertDialog = dialog.create();
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Uses the same type-to-mode mapping as switchOutputDevice. It returns true only when the mode
     * matches the current one and, for DLNA or Airplay, the device ID also matches the stored one.
     * A null or empty list, or a position past the end, returns false. Example: in streaming mode,
     * tapping "Streaming mode" maps to OUTPUTMODE_STREAMING and returns true.
     */
    private boolean isSameDevice(ArrayList<DeviceOutputPopupItemModel> popupItems, int position) {
        boolean isSame = false;
        if(popupItems != null && popupItems.size() > 0) {
            for(int i = 0; i < popupItems.size(); i++) {
                DeviceOutputPopupItemModel model = popupItems.get(i);
                if(i == position) {
                    int type = 0;
                    String deviceType = ((QAirPlayDevice)model.getModel()).getDeviceType();
                    if(deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_NAS_AUDIO_OUTPUT)) {
                        type = MultiZoneWindow.OUTPUTMODE_NAS_AUDIO_OUTPUT;
                    }else if(deviceType.equalsIgnoreCase("DLNA")) {
                        type = MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_DLNA;
                    }else if(deviceType.equalsIgnoreCase("Airplay")) {
                        type = MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_AIRPLAY;
                    }else {
                        type = MultiZoneWindow.OUTPUTMODE_STREAMING;
                    }
                    if(MultiZoneWindow.getRenderDeviceOutputMode() != type) {
                        break;
                    }else {
                        if(type == MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_DLNA || type == MultiZoneWindow.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
                            if(!((QAirPlayDevice)model.getModel()).getDeviceID().equals(MultiZoneWindow.getOutputDeviceInfo().getRenderDeviceID())) {
                                break;
                            }
                        }
                    }
                    isSame = true;
                    break;
                }
            }
        }
        DebugLog.log("[QNAP]---isSameDevice:" + isSame);
        return isSame;
    }
}
