/*
 * Keeps one shared MultiZoneManager that holds the entries of an output-device picker: a local
 * "Streaming mode" entry, then a "DLNA&Airplay" header followed by render devices. It builds the
 * ListView, DeviceOutputAdapter and MultiZoneFragment that display those entries, and refreshes
 * the entries from the server. checkDmcDeviceExist fetches the render list on a worker thread,
 * rewrites mPopupItems and posts a code 3 or 4 to resultHandler. On the main looper, resultHandler
 * then refreshes the views and the chosen output device and relays the code to every handler
 * registered through getInstance or setCallbackHandler. mPopupItems is one list object shared with
 * the adapter and fragment, so its contents are replaced in place rather than the field being
 * reassigned.
 */
package com.zendavel.qvideo.multizone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiZoneManager {
    private static MultiZoneManager                     sInstance = null;
    /**
     * Static, so every fetch made by checkDmcDeviceExist uses this same cancel controller.
     */
    private static QtsHttpCancelController              mCancelController = new QtsHttpCancelController();
    private Activity                                    mActivity = null;
    /**
     * Handlers that get a copy of each code resultHandler handles; setCallbackHandler keeps at
     * most one entry per handler.
     */
    private List<Handler>                               mResultHandlerList = new ArrayList<>();
    /**
     * Non-null while a device check runs; checkDmcDeviceExist uses it to refuse a second
     * concurrent check, and the worker clears it when done.
     */
    private Thread                                      mCheckDmcDeviceThread = null;
    private boolean                                     mDmcDeviceExist = false;
    private boolean                                     mCanShowDeviceOutputMenu = false;
    /**
     * Starts at 0, the mode that setRenderDeviceOutputMode treats as selecting "Streaming mode".
     */
    private int                                         mOutputMode = 0;
    private VideoStationAPI                             mVideoStationAPI = null;
    /**
     * The same object is handed to the adapter and the fragment, so updates clear and refill it
     * instead of assigning a new list.
     */
    private CopyOnWriteArrayList<DeviceOutputPopupItemModel> mPopupItems = new CopyOnWriteArrayList<>();
    private DeviceOutputAdapter                         mDeviceOutputAdapter = null;
    private ListView                                    mListViewDeviceOutput = null;

    /**
     * Written by the check's worker thread and read on the main thread by updateOutputRenderDevice
     * and initDeviceOutputPopupWindow.
     */
    private ArrayList<QCL_RenderDeviceInfo>             mRenderDeviceList = new ArrayList<QCL_RenderDeviceInfo>();
    private OutputDeviceInfo                            mOutputDeviceInfo = null;
    /**
     * Null until checkDeviceOutputPopupWindow first runs, since the constructor sets only
     * mActivity.
     */
    private Activity                                    mCurrentActivity = null;
    private MultizoneDeviceMenuListener                 mMenuListener = null;
    private QCL_RenderDeviceInfo                        mOutputRenderDeviceInfo = null;
    private ServerInfo                                  mServerInfo = null;
    private MultiZoneFragment                           mMultiZoneFragment = null;
    public class ServerInfo{
        public String hostIp = "";
        public String hostPort = "";
    }
    public interface MultizoneDeviceMenuListener{
        void onMenuExpand();
        void onMenuClose();
    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the manager.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            // Messages are acted on only when handled on the main looper; otherwise they are
            // neither applied nor relayed.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                switch (inputMessage.what) {
                    // Codes 3 and 4 come from the device check. The refresh clears the searching
                    // flag on the "DLNA&Airplay" header (enableHeader true) and re-points the
                    // selected Airplay output at its fresh entry.
                    case 3:
                    case 4:
                        updateDeviceOutputPopupWindows(getDeviceOutputPopupItems(), "DLNA&Airplay", true);
                        updateOutputRenderDevice();
                        break;
                    default:
                        break;
                }
                // Every code, including ones the switch ignores such as 6 from
                // checkDeviceOutputPopupWindow, is relayed unchanged to each non-null registered
                // handler.
                for (Handler handler : mResultHandlerList) {
                    if (handler != null) {
                        handler.sendEmptyMessage(inputMessage.what);
                    }
                }
            }
        }
    };

    /**
     * Registers the first handler and fills the item list; the views themselves are made later on
     * the UI thread.
     */
    private MultiZoneManager(Activity activity, Handler handler){
        mActivity = activity;
        setCallbackHandler(true, handler);
        initDeviceOutputPopupWindow(activity);
    }

    /**
     * Only the first call builds the manager with the given activity. Later calls register the
     * handler and rebuild the views only if the activity differs. mActivity follows the activity
     * of the latest call.
     */
    public static MultiZoneManager getInstance(Activity activity, Handler handler){
        if(sInstance == null){
            sInstance = new MultiZoneManager(activity, handler);
        }else{
            sInstance.initDeviceOutputWindow(activity, handler);
        }
        return sInstance;
    }

    public static MultiZoneManager getInstance(){
        return sInstance;
    }

    /**
     * Drops only the static reference; threads, handlers and views already made are left as they
     * are.
     */
    public void destroy(){
        sInstance = null;
    }

    /**
     * Unregisters the handler so it stops getting relayed codes; a handler that was never
     * registered is ignored.
     */
    public void release(Handler handler){
        setCallbackHandler(false, handler);
    }

    public void setRenderDeviceOutputMode(int mode){
        this.mOutputMode = mode;
        // Only mode 0 touches selection: the entry whose base name is "Streaming mode" becomes
        // selected, and every other entry, including headers with a null model, is deselected.
        // Other modes are just stored, leaving selection as it was.
        if(mode == 0){
            if(mPopupItems != null && mPopupItems.size() > 0){
                for(DeviceOutputPopupItemModel model : mPopupItems){
                    if(model.getModel() != null && ((QCL_RenderDeviceInfo) model.getModel()).getBaseDeviceName().equals("Streaming mode")){
                        model.setSelected(true);
                    }else{
                        model.setSelected(false);
                    }
                }
            }
        }
    }

    public int getRenderDeviceOutputMode(){
        return mOutputMode;
    }

    public void setDeviceOutputMenuStatusListener(MultizoneDeviceMenuListener listener){
        mMenuListener = listener;
    }

    public void setCanShowDeviceOutputMenu(boolean can){
        mCanShowDeviceOutputMenu = can;
        // SystemConfig.SUPPORT_MULTI_ZONE being false overrides the caller, so the menu cannot be
        // enabled then.
        if (!SystemConfig.SUPPORT_MULTI_ZONE){
            mCanShowDeviceOutputMenu = false;
        }
    }

    public boolean isCanShowDeviceOutputMenu(){
        return mCanShowDeviceOutputMenu;
    }

    public void switchMultizoneFragment(View view) {
        // Nothing happens until newPopupWindow has built the fragment on the UI thread.
        if(mMultiZoneFragment != null){
            // A fresh device check starts only when compareNASFWversion of "2.3.0" against the app
            // version returns zero or more. This is the same test that decides whether the
            // "DLNA&Airplay" section exists.
            if(mVideoStationAPI != null && QCL_FirmwareParserUtil.compareNASFWversion("2.3.0", mVideoStationAPI.getAppVersion()) >= 0) {
                checkDmcDeviceExist(mCurrentActivity);
            }
            // The fragment is shown only when mActivity is a MainVideoActivityWithCommon;
            // otherwise only the check runs.
            if (mActivity instanceof MainVideoActivityWithCommon) {
                ((MainVideoActivityWithCommon) mActivity).onMultizoneMenuShow(mActivity.getString(R.string.select_output_device), mMultiZoneFragment);
            }
        }
    }

    public void setCallbackHandler(boolean set, Handler handler){
        // Removing a handler that was never added does nothing, and adding one already present
        // does not duplicate it, so each handler gets each code once.
        if(set == false){
            mResultHandlerList.remove(handler);
        }else{
            if(!mResultHandlerList.contains(handler)){
                mResultHandlerList.add(handler);
            }
        }
    }

    public void checkDmcDeviceExist(final Context context) {
        // A call while a check is running returns at once. The worker resets the field at its end,
        // so the next call after that starts a new check.
        if(mCheckDmcDeviceThread != null){
            return;
        }
        mCheckDmcDeviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Before the network call, the current items are pushed back with the
                // "DLNA&Airplay" header flagged as searching (enableHeader false).
                ArrayList<DeviceOutputPopupItemModel> targetList = getDeviceOutputPopupItems();
                updateDeviceOutputPopupWindows(targetList, "DLNA&Airplay", false);
                ArrayList<QCL_RenderDeviceInfo> DmcRenderList = null;
                // The API is looked up lazily; if CommonResource still has none, the list stays
                // null and the outcome is code 4, as for an empty result.
                if (mVideoStationAPI == null) {
                    mVideoStationAPI = CommonResource.getVideoStationAPI();
                }
                if (mVideoStationAPI != null) {
                    DmcRenderList = mVideoStationAPI.getDmcRenderList(mCancelController);
                }
                Message message = Message.obtain();
                // A non-empty list sets code 3 and is copied into mRenderDeviceList; a null or
                // empty one sets code 4 and empties it, so mRenderDeviceList matches the last
                // result.
                if(DmcRenderList != null){
                    if(DmcRenderList.size() > 0){
                        mDmcDeviceExist = true;
                        message.what = 3;
                        mRenderDeviceList.clear();
                        mRenderDeviceList.addAll(DmcRenderList);
                    }else {
                        mDmcDeviceExist = false;
                        message.what = 4;
                        mRenderDeviceList.clear();
                    }
                }else{
                    mDmcDeviceExist = false;
                    message.what = 4;
                    mRenderDeviceList.clear();
                }
                // Rebuilds the entries. Everything is kept except non-header entries after the
                // "DLNA&Airplay" header whose base type is one of the eight listed types; new
                // entries are then inserted right after that header.
                if(mPopupItems != null && mPopupItems.size() > 0) {
                    String   selectedName = "";
                    String   selectedId = "";
                    boolean  isAppend = false;
                    int      arrayIndex = -1;
                    ArrayList<DeviceOutputPopupItemModel> resultList = new ArrayList<>();
                    for(int i=0; i < mPopupItems.size(); i++) {
                        isAppend = false;
                        DeviceOutputPopupItemModel itemModel = mPopupItems.get(i);
                        // arrayIndex stays -1 until the "DLNA&Airplay" header is met, so entries
                        // before it are kept, such as the "Streaming mode" entry whose type is
                        // also listed.
                        if (itemModel.isHeader()){
                            if(itemModel.getGroupHeaderTitle().equalsIgnoreCase("DLNA&Airplay")){
                                arrayIndex = i;
                                isAppend = false;
                            }else{
                                isAppend = false;
                            }
                        }else{
                            // Entries after the header are filtered even if they sit under a later
                            // header, because arrayIndex is not reset.
                            if (arrayIndex>-1 && i>arrayIndex) {
                                QCL_RenderDeviceInfo renderDeviceInfo = (QCL_RenderDeviceInfo) mPopupItems.get(i).getModel();
                                if (renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas Airplay device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas dlna device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas chromecast device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas alsa hdmi device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("The machine device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas alsa analog device") ||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas bluetooth device")||
                                        renderDeviceInfo.getBaseDeviceType().equalsIgnoreCase("Nas hdplayer device")){
                                    isAppend = true;
                                    // The name and ID of the selected entry being removed are
                                    // remembered so its replacement can keep the selection.
                                    if(mPopupItems.get(i).isSelected()){
                                        selectedName = renderDeviceInfo.getBaseDeviceName();
                                        selectedId = renderDeviceInfo.getDeviceID();
                                    }
                                }else {
                                    isAppend = false;
                                }
                            }
                        }
                        if(!isAppend){
                            resultList.add(itemModel);
                        }
                    }
                    // Without the header, nothing was filtered and nothing is inserted, so the
                    // items are written back as they were.
                    if(arrayIndex != -1) {
                        if (DmcRenderList != null && DmcRenderList.size() > 0) {
                            for (int i = 0; i < DmcRenderList.size(); i++) {
                                boolean isSelected = false;
                                if(!selectedName.equals("")) {
                                    // The remembered base name must equal the new entry's device
                                    // name and the remembered ID must equal its ID, both
                                    // non-empty. A match on ID alone leaves the entry unselected.
                                    if (selectedName.equals(DmcRenderList.get(i).getDeviceName()) && !selectedId.equals("") && selectedId.equals(DmcRenderList.get(i).getDeviceID())) {
                                        isSelected = true;
                                    }
                                }
                                DeviceOutputPopupItemModel model = new DeviceOutputPopupItemModel(DmcRenderList.get(i), isSelected, false);
                                model.setInstalled(DmcRenderList.get(i).getInstalled().equals("true"));
                                // Each insert goes to arrayIndex + 1 and pushes earlier ones down,
                                // so devices appear in reverse order. For a result [A, B] under a
                                // header at index 1, A goes to 2, then B goes to 2 and A moves to
                                // 3.
                                resultList.add(arrayIndex + 1, model);
                            }
                        }else{
                            // With no devices, a "Device not found" placeholder is shown. Its type
                            // "Nas dlna device" is in the filter list, so the next check removes
                            // it like any device.
                            QCL_RenderDeviceInfo emptyModel = new QCL_RenderDeviceInfo();
                            emptyModel.setBaseDeviceName("Device not found");
                            emptyModel.setBaseDeviceType("Nas dlna device");
                            DeviceOutputPopupItemModel model = new DeviceOutputPopupItemModel(emptyModel, false, false);
                            resultList.add(arrayIndex + 1, model);
                        }
                    }
                    mPopupItems.clear();
                    mPopupItems.addAll(resultList);
                }
                // The code is posted only after mPopupItems is rewritten, so the main-thread
                // refresh for codes 3 and 4 reads the finished list.
                if(resultHandler != null) {
                    resultHandler.sendMessage(message);
                }
                mCheckDmcDeviceThread = null;
            }
        });
        mCheckDmcDeviceThread.start();
    }

    public boolean isDmcDeviceExist(){
        return mDmcDeviceExist;
    }

    /**
     * Resets the list to a selected "Streaming mode" entry, then builds the views. The header and
     * either the known render devices or the placeholder are added only when the version test
     * passes.
     */
    private void initDeviceOutputPopupWindow(Activity activity) {
        mPopupItems.clear();

        QCL_RenderDeviceInfo model = new QCL_RenderDeviceInfo();
        model.setBaseDeviceName("Streaming mode");
        model.setBaseDeviceType("The machine device");

        DeviceOutputPopupItemModel localModel = new DeviceOutputPopupItemModel(model, true, false);
        mPopupItems.add(localModel);
        if(mVideoStationAPI == null){
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        if(mVideoStationAPI != null && QCL_FirmwareParserUtil.compareNASFWversion("2.3.0", mVideoStationAPI.getAppVersion()) >= 0) {
            DeviceOutputPopupItemModel headerModel = new DeviceOutputPopupItemModel("DLNA&Airplay", false);
            mPopupItems.add(headerModel);
            // mRenderDeviceList is used only if the last check found devices; before any check it
            // is empty and the placeholder is added.
            if (mDmcDeviceExist && mRenderDeviceList.size() > 0) {
                for (QCL_RenderDeviceInfo modelItem : mRenderDeviceList) {
                    DeviceOutputPopupItemModel item = new DeviceOutputPopupItemModel(modelItem, false, false);
                    mPopupItems.add(item);
                }
            } else {
                QCL_RenderDeviceInfo emptyModel = new QCL_RenderDeviceInfo();
                emptyModel.setBaseDeviceName("Device not found");
                emptyModel.setBaseDeviceType("Nas dlna device");
                DeviceOutputPopupItemModel item = new DeviceOutputPopupItemModel(emptyModel, false, false);
                mPopupItems.add(item);
            }
        }
        newPopupWindow(activity);
    }

    private void checkDeviceOutputPopupWindow(Activity activity) {
        // The views are rebuilt only for a different activity. Because the constructor leaves
        // mCurrentActivity null, the first later getInstance call rebuilds them even for the same
        // activity.
        if(mCurrentActivity != activity){
            newPopupWindow(activity);
            mCurrentActivity = activity;
            mActivity = activity;
        }
        // resultHandler does not act on code 6 itself; it only relays it to the registered
        // handlers.
        resultHandler.sendEmptyMessage(6);
    }

    /**
     * The work is posted to the activity's UI thread, so the list view, adapter and fragment
     * fields stay null, or keep their old values, until it runs.
     */
    private void newPopupWindow(final Activity activity){
        try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mListViewDeviceOutput = new ListView(activity);
                            mListViewDeviceOutput.setDivider(null);
                            mListViewDeviceOutput.setFadingEdgeLength(0);
                            mListViewDeviceOutput.setBackgroundColor(16777215);
                            // The adapter and the fragment get the same mPopupItems object, so
                            // in-place updates reach both.
                            mDeviceOutputAdapter = new DeviceOutputAdapter(activity.getApplicationContext(), mPopupItems);
                            mDeviceOutputAdapter.setItemClickListener(new DeviceOutputOnItemClickListener(activity));
                            // Server details are passed on only when mServerInfo has been set.
                            if (mServerInfo != null) {
                                mDeviceOutputAdapter.setServerInfo(mServerInfo.hostIp, mServerInfo.hostPort);
                            }
                            mListViewDeviceOutput.setAdapter(mDeviceOutputAdapter);

                            mMultiZoneFragment = new MultiZoneFragment(mDeviceOutputAdapter, mServerInfo, mPopupItems);
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Does nothing until the adapter exists. After that, the items are replaced under the
     * mPopupItems lock, and the adapter and fragment are told on the UI thread.
     */
    public void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> itemsList) {
        if(mPopupItems != null && mDeviceOutputAdapter != null && itemsList != null) {
            synchronized (mPopupItems) {
                mPopupItems.clear();
                mPopupItems.addAll(itemsList);
            }
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDeviceOutputAdapter.changeItems(mPopupItems);
                            mDeviceOutputAdapter.notifyDataSetChanged();
                            if (mMultiZoneFragment != null) {
                                mMultiZoneFragment.setPopupItems(mPopupItems);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Works like the one-argument version, but first sets the searching flag of the first header
     * titled groupHeaderTitle to the opposite of enableHeader. The flag is set on the model object
     * itself, so any snapshot holding that model sees it too.
     */
    public void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> itemsList, String groupHeaderTitle, boolean enableHeader) {

        if(mPopupItems != null && mDeviceOutputAdapter != null && itemsList != null) {
            synchronized (mPopupItems) {
                mPopupItems.clear();
                if (itemsList != null && itemsList.size() > 0) {
                    for (int i = 0; i < itemsList.size(); i++) {
                        DeviceOutputPopupItemModel model = itemsList.get(i);
                        if (model.isHeader() && model.getGroupHeaderTitle().equals(groupHeaderTitle)) {
                            model.setSearching(!enableHeader);
                            break;
                        }
                    }
                }
                mPopupItems.addAll(itemsList);
            }
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDeviceOutputAdapter.changeItems(mPopupItems);
                            mDeviceOutputAdapter.notifyDataSetChanged();
                            if (mMultiZoneFragment != null) {
                                mMultiZoneFragment.setPopupItems(mPopupItems);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Closes the picker through the activity's back handling, and only once the fragment has been
     * built.
     */
    public void deviceOutputPopupWindowsDismiss(){
        if(mMultiZoneFragment != null){
            mActivity.onBackPressed();
        }
    }

    /**
     * Returns a new ArrayList holding the same model objects, taken under the lock the update
     * methods hold. Callers can edit the list without touching mPopupItems, but changes to a model
     * are seen by both.
     */
    public ArrayList<DeviceOutputPopupItemModel> getDeviceOutputPopupItems() {
        synchronized (mPopupItems) {
            ArrayList<DeviceOutputPopupItemModel> items = new ArrayList<DeviceOutputPopupItemModel>();
            items.addAll(mPopupItems);
            return items;
        }
    }

    public void setOutputDeviceInfo(OutputDeviceInfo info){
        mOutputDeviceInfo = info;
    }

    public OutputDeviceInfo getOutputDeviceInfo(){
        return mOutputDeviceInfo;
    }

    public QCL_RenderDeviceInfo getOutputRenderDeviceInfo(){
        return mOutputRenderDeviceInfo;
    }

    public void setOutputRenderDeviceInfo(QCL_RenderDeviceInfo info){
        mOutputRenderDeviceInfo = info;
    }

    /**
     * Lets other code post a code to resultHandler: 3 or 4 force a refresh, and any other code is
     * just relayed.
     */
    public void sendEmptyMessage(int handlerID){
        resultHandler.sendEmptyMessage(handlerID);
    }

    private void initDeviceOutputWindow(Activity activity, Handler handler) {
        setCallbackHandler(true, handler);
        checkDeviceOutputPopupWindow(activity);
    }

    /**
     * Runs on the main thread after each code 3 or 4.
     */
    private void updateOutputRenderDevice() {
        if(mRenderDeviceList != null && mRenderDeviceList.size() > 0 && mOutputRenderDeviceInfo != null) {
            // Refresh the selected Airplay output with the matching entry from the latest render list
            if(mOutputRenderDeviceInfo.getDeviceType().equalsIgnoreCase("Airplay")) {
                for (QCL_RenderDeviceInfo info : mRenderDeviceList) {
                    // Matches by device ID ignoring case, and keeps the old object when no entry
                    // matches.
                    if (mOutputRenderDeviceInfo.getDeviceID().equalsIgnoreCase(info.getDeviceID())) {
                        mOutputRenderDeviceInfo = info;
                        break;
                    }
                }
            }
        }
    }

}
