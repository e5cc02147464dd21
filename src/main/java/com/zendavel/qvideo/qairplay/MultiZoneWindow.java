/*
 * Keeps the device-output popup in static, process-wide state. The item list holds a "Selected
 * output device" header with a Streaming mode entry, then a "DLNA&Airplay" header followed by
 * found renderers. Alongside it sit the adapter, the PopupWindow, the renderer cache, and the
 * current output mode and device info. initDeviceOutputPopupWindow must run first: it stores the
 * context and session and creates the adapter, without which both update methods return early.
 * checkDmcDeviceExist logs in on a worker thread, refreshes the renderer cache, rewrites the
 * entries under the DLNA&Airplay header, then posts a result code to the caller's Handler.
 */
package com.zendavel.qvideo.qairplay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.qairplay.Device;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.DeviceOutputAdapter;
import com.zendavel.qvideo.multizone.DeviceOutputOnItemClickListener;
import com.zendavel.qvideo.multizone.DeviceOutputPopupItemModel;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiZoneWindow {
    /**
     * Output mode codes held in mOutputMode; the click listener maps an item's device type string
     * onto one of them.
     */
    public static final int OUTPUTMODE_STREAMING = 0;
    public static final int OUTPUTMODE_NAS_AUDIO_OUTPUT = 1;
    public static final int OUTPUTMODE_DMC_DEVICE_DLNA = 2;
    public static final int OUTPUTMODE_DMC_DEVICE_AIRPLAY = 3;

    public static final int APPVERSION_43_NEW_PLAYLIST = 0;
    public static final int APPVERSION_MAX_SUPPORT = 1;
    public static final int APPVERSION_46_DLNA_AIRPLAY_SUPPORT = 2;

    /**
     * Message.what values posted by checkDmcDeviceExist: 31 when renderers were found, 32 when
     * none were found or the login failed.
     */
    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 31;
    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 32;

    protected static PopupWindow mPopupWindowDeviceOutput;

    /**
     * Shared between the UI thread and the search thread. Copy-on-write keeps iteration from
     * failing during edits. Compound edits (clear then addAll, or the remove-and-insert pass) also
     * hold its monitor, so getDeviceOutputPopupItems never copies a half-built list.
     */
    protected static CopyOnWriteArrayList<DeviceOutputPopupItemModel> mPopupItems = new CopyOnWriteArrayList<DeviceOutputPopupItemModel>();
    protected static DeviceOutputAdapter mDeviceOutputAdapter = null;
    protected static ListView mListViewDeviceOutput = null;
    /**
     * Renderers from the last successful search. The search thread replaces or clears it and
     * initDeviceOutputPopupWindow reads it, both while holding its monitor.
     */
    protected static ArrayList<QAirPlayDevice> mRenderDeviceList = new ArrayList<QAirPlayDevice>();
    protected static Activity mCurrentActivity = null;
    protected static OutputDeviceInfo mOutputDeviceInfo = null;

    /**
     * The search thread in flight; each new call overwrites it, and the thread resets it to null
     * when it finishes.
     */
    private static Thread mCheckDmcDeviceThread = null;
    private static VideoStationAPI mVideoStationAPI = null;
    private static QAirPlayController mQAirPlayController = null;
    private static boolean mDmcDeviceExist = false;
    private static Context mContext = null;
    /**
     * Set by initDeviceOutputPopupWindow and passed to the renderer login, so a search started
     * before init passes null.
     */
    private static QCL_Session mSession = null;
    private static int mOutputMode = OUTPUTMODE_STREAMING;
    private static boolean mCanShowDeviceOutputMenu = false;

    /**
     * One cancel controller is shared by every login and device-list request.
     */
    protected static QtsHttpCancelController mCancelController = new QtsHttpCancelController();

    /**
     * Rebuilds the shared item list from scratch, then creates a new PopupWindow and adapter on
     * each call. Cached renderers are listed only if the last search reported some; otherwise the
     * DLNA&Airplay header stays empty until a search fills it.
     */
    public static void initDeviceOutputPopupWindow (final Activity activity, QCL_Session session) {
        mContext = activity;
        mSession = session;
        mPopupItems.clear();
        DeviceOutputPopupItemModel groupItemModel_1 = new DeviceOutputPopupItemModel("Selected output device", false);
        mPopupItems.add(groupItemModel_1);
        QAirPlayDevice device = new QAirPlayDevice();
        device.setDeviceName("Streaming mode");
        device.setDeviceType("Streaming mode");
        DeviceOutputPopupItemModel popupItemModel = new DeviceOutputPopupItemModel(device, true, false);
        mPopupItems.add(popupItemModel);

        if(mVideoStationAPI == null) {
            mVideoStationAPI = new VideoStationAPI(activity);
        }
        DeviceOutputPopupItemModel groupItemModel_2 = new DeviceOutputPopupItemModel("DLNA&Airplay", false);
        mPopupItems.add(groupItemModel_2);
        synchronized (mRenderDeviceList) {
            if(isDmcDeviceExist() && mRenderDeviceList.size() > 0) {
                for (QAirPlayDevice d : mRenderDeviceList) {
                    DeviceOutputPopupItemModel popupModel = new DeviceOutputPopupItemModel(d, false, false);
                    mPopupItems.add(popupModel);
                }
            }
        }
        // The list is filled before this call, so the new adapter starts with the full set of
        // items.
        newPopupWindow(activity);
    }

    /**
     * Width example: a 1080 by 1920 screen has a shorter side of 1080, halved to 540, times 1.4
     * gives 756 pixels. The height wraps the list. This needs mContext, which init sets first.
     */
    private static void newPopupWindow(Activity activity) {

        mPopupWindowDeviceOutput = new PopupWindow(activity);
        mListViewDeviceOutput = new ListView(activity);
        mListViewDeviceOutput.setDivider(null);
        // Alpha is zero, so the list background is fully transparent.
        mListViewDeviceOutput.setBackgroundColor(0x00FFFFFF);
        mDeviceOutputAdapter = new DeviceOutputAdapter(activity, mPopupItems);
        mDeviceOutputAdapter.setItemClickListener(new DeviceOutputOnItemClickListener(activity));
        mListViewDeviceOutput.setAdapter(mDeviceOutputAdapter);

        mPopupWindowDeviceOutput.setFocusable(true);
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int[] screenSize = QCL_ScreenUtil.getScreenSize(wm);
        int minWidth = Math.min(screenSize[0], screenSize[1]);
        int width = (int)((minWidth/2) * 1.4);
        mPopupWindowDeviceOutput.setWidth(width);
        mPopupWindowDeviceOutput.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindowDeviceOutput.setContentView(mListViewDeviceOutput);
    }

    /**
     * Copies getItems into the shared list and hands that list back to the adapter. A null
     * argument changes nothing, and the call returns at once if init has not yet created the
     * adapter.
     */
    public static void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> getItems) {
        if(mPopupItems == null || mDeviceOutputAdapter == null) {
            return;
        }
        if(getItems != null) {
            synchronized (mPopupItems) {
                mPopupItems.clear();
                mPopupItems.addAll(getItems);
            }
            mDeviceOutputAdapter.changeItems(mPopupItems);
            mDeviceOutputAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same as the one-argument overload; headerTitle and isSearchDone are not read here.
     */
    public static void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> getItems, String headerTitle, boolean isSearchDone) {
        if(mPopupItems == null || mDeviceOutputAdapter == null) {
            return;
        }
        if(getItems != null) {
            synchronized (mPopupItems) {
                mPopupItems.clear();
                mPopupItems.addAll(getItems);
            }
            mDeviceOutputAdapter.changeItems(mPopupItems);
            mDeviceOutputAdapter.notifyDataSetChanged();
        }
    }

    public static boolean isDmcDeviceExist() {
        return mDmcDeviceExist;
    }

    /**
     * Starts a new worker thread on each call. The controller is created once, the login uses the
     * session saved by init, and devices are fetched only after a successful login. With a null
     * resultHandler the thread still logs in and fetches, but it updates neither the cache, the
     * flag nor the popup, and sends nothing.
     */
    public static void checkDmcDeviceExist(final Context context, final Handler resultHandler) {
        DebugLog.log("[QNAP]---checkDmcDeviceExist");
        mCheckDmcDeviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int action = 0;
                Message msg = Message.obtain();
                boolean isSuccessful =  false;
                if(mQAirPlayController == null) {
                    mQAirPlayController = new QAirPlayController(context);
                }
                ArrayList<Device> renderDeviceList = new ArrayList<Device>();
                if (mQAirPlayController != null) {
                    isSuccessful = mQAirPlayController.login(mSession, mCancelController);
                    DebugLog.log("[QNAP]---checkDmcDeviceExist login isSuccessful:" + isSuccessful);
                }
                if (isSuccessful) {
                    renderDeviceList = mQAirPlayController.getDeviceList(mCancelController);
                    DebugLog.log("[QNAP]---checkDmcDeviceExist renderDeviceList size:" + renderDeviceList.size());
                }

                // Found renderers replace the cache as QAirPlayDevice wrappers and give code 31;
                // an empty list or a failed login clears the cache and gives code 32.
                if(resultHandler != null ) {
                    synchronized (mRenderDeviceList) {
                    if(isSuccessful) {
                        if (renderDeviceList.size() > 0) {
                            action = ACTION_RESULT_CHECK_DMC_DEVICE_EXIST;
                            mDmcDeviceExist = true;
                            msg.what  = action;
                            mRenderDeviceList.clear();
                            for(int i = 0; i < renderDeviceList.size(); i++) {
                                QAirPlayDevice device = new QAirPlayDevice(renderDeviceList.get(i));
                                mRenderDeviceList.add(device);
                            }
                        } else {
                            action = ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST;
                            mDmcDeviceExist = false;
                            msg.what  = action;
                            mRenderDeviceList.clear();
                        }
                    }else {
                       action = ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST;
                       mDmcDeviceExist = false;
                       msg.what = action;
                       mRenderDeviceList.clear();
                    }
                    }

                    // Rewrites only the entries after the DLNA&Airplay header; if that header is
                    // missing, the list stays as it is.
                    int devicePosition = -1;
                    String selectedName = "";
                    synchronized (mPopupItems) {
                    if(mPopupItems != null && mPopupItems.size() > 0) {
                        for(int i = 0; i < mPopupItems.size(); i++) {
                            DeviceOutputPopupItemModel model = mPopupItems.get(i);
                            if(model.isHeader() && model.getGroupHeaderTitle().equalsIgnoreCase("DLNA&Airplay")) {
                                devicePosition = i;
                                break;
                            }
                        }

                        if(devicePosition != -1) {
                            // Drop the old device entries below the header, remembering the selected one
                            for(int j = mPopupItems.size() - 1; j > devicePosition; j--) {
                                // Walking backwards keeps indices valid while removing. If several
                                // removed entries were selected, the one nearest the header wins
                                // because it is read last.
                                if(mPopupItems.get(j).isSelected()){
                                    selectedName = ((QAirPlayDevice) mPopupItems.get(j).getModel()).getDeviceName();
                                }
                                mPopupItems.remove(j);
                            }

                            // Each renderer is inserted right after the header, which reverses
                            // their order: cached A, B, C show as C, B, A. An entry is reselected
                            // only if its name equals the removed selected one. An empty name
                            // never matches, and duplicate names are all reselected.
                            boolean isSelected = false;
                            if(mRenderDeviceList.size() > 0) {
                                for(int k = 0; k < mRenderDeviceList.size(); k++) {
                                    isSelected = !selectedName.equals("") && selectedName.equals(mRenderDeviceList.get(k).getDeviceName());
                                    DeviceOutputPopupItemModel popupModel = new DeviceOutputPopupItemModel(mRenderDeviceList.get(k), isSelected, false);
                                    mPopupItems.add(devicePosition+1, popupModel);
                                }
                            }else {
                                // With no renderers, a single "Device not found" entry is
                                // appended; it lands right after the header because everything
                                // below it was removed.
                                QAirPlayDevice device = new QAirPlayDevice();
                                device.setDeviceName("Device not found");
                                DeviceOutputPopupItemModel popupModel = new DeviceOutputPopupItemModel(device, false, false);
                                mPopupItems.add(popupModel);
                            }
                        }
                    }
                    }

                    // Posted only after the cache and popup items are rewritten, so a handler that
                    // copies the items sees the new entries.
                    resultHandler.sendMessage(msg);
                }
                // Reset even when no handler was given.
                mCheckDmcDeviceThread = null;
            }
        });
        mCheckDmcDeviceThread.start();
    }

    /**
     * xoff and yoff are not used: the popup is centered in the anchor's window, and nothing shows
     * before init.
     */
    public static void deviceOutputPopupWindowsShowAsDropDown(View anchor, int xoff, int yoff) {
        if(mPopupWindowDeviceOutput != null) {
            mPopupWindowDeviceOutput.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public static void deviceOutputPopupWindowsDismiss() {
        if(mPopupWindowDeviceOutput != null) {
            mPopupWindowDeviceOutput.dismiss();
        }
    }

    /**
     * Returns a copy taken under the list's monitor; edits to it reach the popup only when passed
     * back through updateDeviceOutputPopupWindows.
     */
    public static ArrayList<DeviceOutputPopupItemModel> getDeviceOutputPopupItems() {
        synchronized (mPopupItems) {
            ArrayList<DeviceOutputPopupItemModel> currentDeviceList = new ArrayList<DeviceOutputPopupItemModel>();
            currentDeviceList.addAll(mPopupItems);
            return currentDeviceList;
        }
    }

    /**
     * Stores any int without checking it against the OUTPUTMODE codes.
     */
    public static void setRenderDeviceOutputMode(int mode) {
        mOutputMode = mode;
    }

    public static int getRenderDeviceOutputMode() {
        return mOutputMode;
    }

    /**
     * Stored as given; the click listener reads its renderer ID when comparing DLNA or Airplay
     * devices.
     */
    public static void  setOutputDeviceInfo(OutputDeviceInfo deviceInfo) {
        mOutputDeviceInfo = deviceInfo;
    }

    public static OutputDeviceInfo getOutputDeviceInfo() {
        return mOutputDeviceInfo;
    }

    public static void testValue() {
    }

    public static void setCanShowDeviceOutputMenu(boolean isCanShowDeviceOutputMenu) {
        mCanShowDeviceOutputMenu = isCanShowDeviceOutputMenu;
    }

    public static boolean getCanShowDeviceOutputMenu() {
        return mCanShowDeviceOutputMenu;
    }
}
