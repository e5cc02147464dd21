/*
 * A settings screen built on a preference fragment. It inflates an XML preference tree that is
 * stored in the "qvideo_preferences" file, and it copies changed values into static SystemConfig
 * fields through the shared-preference change callback. Setup must run in order: onCreate inflates
 * the tree and builds the QID account rows from the database, then onActivityCreated gets the
 * SharedPreferences and looks up and labels the individual preferences. The listener is registered
 * in initPreferenceData and in onResume, and removed in onPause and onDetach. Cache size and
 * download-folder usage are computed on worker threads and posted back to the UI thread. Results
 * from the login, detail, region and folder-permission activities come back through
 * onActivityResult, which refreshes the matching rows.
 */
package com.zendavel.qvideo.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.zendavel.media.vlc.VLCOptions;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.PermissionCallback;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.filelistmanager.FileListManagerUtil;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.preference.QBU_PreferenceFragment;
import com.lanmetro.base.ui.activity.qid.QBU_QidDetailFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.talraren.util.FileSizeConvert;

/**
 * Because the class is its own SharedPreferences listener, any write to the file while it is
 * registered comes back through onSharedPreferenceChanged, including writes made by this class's
 * own dialog handlers.
 */
public class SettingFragment extends QBU_PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private AppCompatActivity mActivity;
    /**
     * Written by the cache-size worker thread and read on the main thread when mHandlerCache
     * handles the message sent right after the write.
     */
    private String mCacheSize;
    private SharedPreferences mSharedPreferences=null;

    private Preference mBtnCache = null;
    private Preference mBtnRegion = null;
    private Preference mBtnDownloadFolderPath = null;
    private PreferenceCategory mBtnDevelopMode = null;
    private ListPreference mBtnVideoResolutionPreference = null;
    private ListPreference mBtnVideoPlayerPreference = null;
    private ListPreference mLocalFolderSizePreference = null;
    private SwitchPreference mEnable360CheckBoxPreference = null;
    private ListPreference mThemePreference = null;
    private DownloadService mDownloadService = null;
    private AsyncGetQidIconTask mQidTask = null;
    /**
     * Static so that the static nested MySettingReceiver can reach it without a fragment instance;
     * it holds whatever switch initPreferenceUI found most recently.
     */
    private static SwitchPreference mNotificationPreference;
    /**
     * The list index of the folder size limit, recorded when the user taps that row and before the
     * list dialog changes the value; the out-of-space dialog uses it to roll the choice back.
     */
    public static int prevSelectIndex = 0;
    private QCL_File f_local;

    /**
     * Keyed by account and ordered by insertion, so a rebuilt category lists accounts in query
     * order; a repeated account keeps its first position and holds the last row's preference.
     */
    private HashMap<String, Preference> qidAccountListMap = new LinkedHashMap<String, Preference>();
    /**
     * The last player and resolution values the user accepted, which the "no" buttons of the
     * conflict dialogs write back; both are seeded in initPreferenceUI.
     */
    private String mLastSelectPlayer = "";
    private String mLastSelectResolution = "";

    public static final String QID_ACCOUNT = "QID_ACCOUNT";
    public static final String SETTING_BROADCAST = "com.qanp.qvideo.action.setting";
    public static boolean mOpenSettingPage = false;
    public static final int REQUEST_CODE_QID_LOGIN = 1;
    public static final int REQUEST_REGION = 2;
    public static final int REQUEST_CODE_QID_LOGOUT = 3;
    /**
     * An intent extra on the host activity naming the folder that the folder-permission flow
     * expects the user to pick.
     */
    public static final String KEY_PERMISSION_CHECK_FOLDER = "permission_check_folder";
    /**
     * Receives every chosen download folder, from the chooser, from the permission check in
     * onActivityResult and from the download-permission listener, then saves it and refreshes the
     * path summary and the usage figure.
     */
    private ChooseFolderWithPermission.IChooseFolderCallback
            mChooseFolderCallback
            = new ChooseFolderWithPermission.IChooseFolderCallback()
    {
        @Override
        public void onChooseFolderResult(String strFolderPath)
        {
            // Adds a trailing slash, so "/storage/x/Download" is stored as "/storage/x/Download/"
            // and a path already ending in "/" stays as it is; an empty string makes charAt(-1)
            // throw StringIndexOutOfBoundsException.
            if (strFolderPath.charAt(strFolderPath.length() - 1) != '/') {
                strFolderPath += "/";
            }
            DebugLog.log(" onChooseFolderResult  : " + strFolderPath);
            QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(SettingFragment.this.mActivity, strFolderPath);
            initDownloadPathSetting();
            showDownloadFolderSize();
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment;
     * posting to it moves the setSummary call off the worker thread, and the message content is
     * ignored.
     */
    private Handler mHandlerCache = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // mBtnCache is assigned in initPreferenceUI, which runs before startGetCacheSizeThread
            // posts this message.
            mBtnCache.setSummary(mCacheSize);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity)getActivity();
        // The file name must be set before addPreferencesFromResource so the inflated preferences
        // read and persist to the same file that onActivityCreated opens and listens on.
        getPreferenceManager().setSharedPreferencesName("qvideo_preferences");
        addPreferencesFromResource(R.xml.setting);
        // Runs before initPreferenceUI and needs the "qid_manage" category that the inflation just
        // created.
        initQidAccountList();
    }

    /**
     * Left empty because the tree is inflated in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Opens the same named file as the preference manager, so the listener registered later
        // sees the writes made by the preference widgets.
        mSharedPreferences = mActivity.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
        initPreferenceUI();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Recomputes the download-folder usage each time the screen becomes visible; this passes
        // through checkStoragePermission, so it can raise a permission request.
        showDownloadFolderSize();
    }

    /**
     * The index of the current limit value is passed as the rollback index for the out-of-space
     * dialog; findIndexOfValue gives -1 when the value is not in the entry values.
     */
    private void showDownloadFolderSize(){
        String limitSize = mLocalFolderSizePreference.getValue();
        int index = mLocalFolderSizePreference.findIndexOfValue(limitSize);
        startGetDownloadFolderUsedSizeThread(index);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.log("[QNAP]---SettingFragment onResume()");
        mSharedPreferences.registerOnSharedPreferenceChangeListener(SettingFragment.this);
        if (mNotificationPreference != null)
        {
            // Re-reads the actual state of the notification channel, because the user can change
            // it in system settings while away from this screen.
            mNotificationPreference.setChecked(QCL_NotificationHelper.isNotificationChannelEnabled(getActivity(), "Qvideo_Channel_ID"));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(SettingFragment.this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds a persistent switch keyed "pin_the_left_panel" and appends it to the
     * "auto_login_category" category; onSharedPreferenceChanged copies this key into
     * SystemConfig.PIN_THE_LEFT_PANEL.
     */
    void createSideMenuCheckBoxPreference()
    {
        SwitchPreference pinLeftPanelPreference = new SwitchPreference(getActivity());
        pinLeftPanelPreference.setDefaultValue(true);
        pinLeftPanelPreference.setTitle(getResources().getString(R.string.pin_the_left_panel_in_landscape_mode));
        pinLeftPanelPreference.setKey("pin_the_left_panel");
        pinLeftPanelPreference.setPersistent(true);
        pinLeftPanelPreference.setLayoutResource(R.layout.custom_preferece_item);
        PreferenceCategory category = findPreference("auto_login_category");
        category.addPreference(pinLeftPanelPreference);
    }

    /**
     * Opens the cloud device list database, deletes the row with the given id and closes it again
     * on every call.
     */
    public void deleteCloudDeviceListFromDB(String mDeviceListID)
    {
        QCL_CloudDeviceListDatabaseManager mDeviceListDatabaseManager
                = new QCL_CloudDeviceListDatabaseManager(getActivity(), "qvideo_db", null, 4);
        mDeviceListDatabaseManager.delete(mDeviceListID);
        mDeviceListDatabaseManager.close();
    }

    /**
     * Reads every stored QID and builds a fresh row for each. If the category already holds the
     * same set of accounts plus one sign-in row, only titles and summaries are copied into the
     * existing rows; otherwise the category is rebuilt. Either way a background task is then
     * started to fetch icons over the network.
     */
    public void initQidAccountList()
    {
        PreferenceCategory qidAccountManageCategory = (PreferenceCategory) findPreference("qid_manage");
        Cursor c = null;

        QCL_QidInfoDatabaseManager mQidDatabaseManager = new QCL_QidInfoDatabaseManager(getActivity(), "qvideo_db", null, 4);
        try
        {
            c = mQidDatabaseManager.query();
            qidAccountListMap.clear();
            if(c!= null)
            {
                // moveToFirst before the count check, and the do-while then runs once per row
                // until the cursor passes the last one.
                c.moveToFirst();
                if(c.getCount() > 0)
                {

                    do
                    {
                        String qidAccount = c.getString(c.getColumnIndex("qid"));
                        String qidNickname = QCL_CloudUtil.getNickInfo(getActivity(), qidAccount);
                        // When no nickname is stored, the raw account string is shown as the
                        // title.
                        if (qidNickname ==null || qidNickname.isEmpty())
                        {
                            qidNickname = qidAccount;
                        }
                        Preference qidAccountPreference = new Preference(getActivity());
                        qidAccountPreference.setTitle(qidNickname);
                        // Every account row shares this one key; onPreferenceTreeClick tells the
                        // rows apart by the QID_ACCOUNT extra.
                        qidAccountPreference.setKey("qid_account_list");
                        qidAccountPreference.setLayoutResource(R.layout.preference_qid_account_item);
                        Drawable icon = QCL_CloudUtil.getQIDIconDrawable(getActivity(), qidAccount, false);
                        // With no icon for the account, a generic icon is used and the summary
                        // holds the nickname's first character, for example "a" for the nickname
                        // "alice"; AsyncGetQidIconTask clears that summary once it sets a fetched
                        // icon.
                        if (icon == null)
                        {
                            StringBuilder sb = new StringBuilder(qidNickname);
                            char avatar = sb.charAt(0);
                            qidAccountPreference.setSummary(String.valueOf(avatar));
                            qidAccountPreference.setIcon(R.drawable.qbu_qid_usericon);
                        }
                        else
                        {
                            qidAccountPreference.setIcon(icon);
                        }
                        qidAccountPreference.getExtras().putString(QID_ACCOUNT, qidAccount);
                        // The cursor moves before the put, so the do-while test sees the position
                        // after this row.
                        c.moveToNext();
                        qidAccountListMap.put(qidAccount, qidAccountPreference);
                    } while(!c.isAfterLast());
                }
            }
        }
        catch (Exception e)
        {
            // On a query failure the map keeps whatever rows were read, and reconciliation below
            // goes on with that partial set.
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }
        // Assumes the category's only non-account child is the sign-in row; for example, two
        // accounts plus sign-in gives 3 - 1 = 2.
        int currentAccountCount = qidAccountManageCategory.getPreferenceCount() - 1; //subtract sign in
        boolean needRebuild = true;
        if (qidAccountListMap.size() == currentAccountCount)
        {
            HashMap<Preference, Preference> map = new HashMap<Preference, Preference>();
            boolean mismatch = false;
            // The sign-in row has no QID_ACCOUNT extra, so its lookup gets null from the map and
            // it falls through to the key check; any other unmatched row forces a rebuild.
            for (int i = 0; i < qidAccountManageCategory.getPreferenceCount(); i++)
            {
                Preference oldPreference = qidAccountManageCategory.getPreference(i);
                String oldQid = oldPreference.getExtras().getString(QID_ACCOUNT);
                Preference newPreference = qidAccountListMap.get(oldQid);
                if (newPreference != null)
                {
                    map.put(oldPreference, newPreference);
                }
                else if (oldPreference.getKey().equals("qid_signin"))
                {
                    //omit sign in text preference
                }
                else
                {
                    mismatch = true;
                    break;
                }
            }
            // Updating in place keeps the existing row objects, their icons and their order, and
            // refreshes only the text.
            if (!mismatch && map.size() == currentAccountCount)
            {
                for (Preference oldPreference : map.keySet())
                {
                    Preference newPreference = map.get(oldPreference);
                    oldPreference.setTitle(newPreference.getTitle());
                    oldPreference.setSummary(newPreference.getSummary());
                }
                needRebuild = false;
            }
        }

        if (needRebuild)
        {
            // A rebuild adds the accounts in map order and then the sign-in row last, which keeps
            // it the single extra child that the count above relies on.
            qidAccountManageCategory.removeAll();
            for(Preference qidAccount: qidAccountListMap.values())
            {
                qidAccountManageCategory.addPreference(qidAccount);
            }
            Preference qidAccountPreference = new Preference(getActivity());
            qidAccountPreference.setKey("qid_signin");
            qidAccountPreference.setTitle(R.string.qid_signin);
            qidAccountPreference.setLayoutResource(R.layout.preference_signin_qid_item);
            qidAccountManageCategory.addPreference(qidAccountPreference);
        }

        // Cancels an earlier icon task so its onPostExecute does not run; AsyncTask calls
        // onCancelled instead for a cancelled task.
        if (mQidTask != null)
        {
            mQidTask.cancel(true);
        }
        // With no accounts no task is started, so the fresh sign-in row is the only child.
        if (qidAccountListMap.size() > 0)
        {
            mQidTask = new AsyncGetQidIconTask();
            mQidTask.execute(qidAccountListMap);
        }
    }

    /**
     * Looks up and labels the preferences. The order matters: lists get their entries before
     * initPreferenceData turns stored values into summaries, and the listener is registered last.
     */
    private void initPreferenceUI()
    {
        DebugLog.log("[QNAP]---SettingFragment initPreferenceUI()");

        try
        {
            // Falls back to opening the file here if onActivityCreated has not set it.
            if (null == mSharedPreferences)
            {
                mSharedPreferences = mActivity.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            }

            mLocalFolderSizePreference = (ListPreference)findPreference("local_folder_size");
            String[] entries = getResources().getStringArray(R.array.limit_droplist);
            // The resource entries are passed to FileListManagerUtil.appendLimitSizeString before
            // they are installed as the list's labels.
            FileListManagerUtil.appendLimitSizeString(mActivity, entries);
            mLocalFolderSizePreference.setEntries(entries);
            String limitSize = mLocalFolderSizePreference.getValue();
            int index = mLocalFolderSizePreference.findIndexOfValue(limitSize);
            DebugLog.log("[QNAP]---SettingFragment initPreferenceUI() mLocalFolderSizePreference index:" + index);

            mBtnCache = getPreferenceManager().findPreference("cacheSetting");

            mBtnVideoResolutionPreference = (ListPreference) getPreferenceManager().findPreference("resolution_settings");
            // The defaults used here, "999" for resolution and "2" for player, match the defaults
            // onSharedPreferenceChanged uses when it reads the same keys.
            mLastSelectResolution = mSharedPreferences.getString("resolution_settings",String.valueOf(999));

            mBtnVideoPlayerPreference = (ListPreference) getPreferenceManager().findPreference("player_settings");
            mLastSelectPlayer = mSharedPreferences.getString("player_settings","2");

            mNotificationPreference = (SwitchPreference) getPreferenceManager().findPreference("show_transfer_status_notification_system");
            mBtnDevelopMode = (PreferenceCategory) getPreferenceManager().findPreference("application_category");
            mBtnRegion = (Preference) getPreferenceManager().findPreference("region_setting");
            mBtnDownloadFolderPath = (Preference) getPreferenceManager().findPreference("download_folder_path");
            mEnable360CheckBoxPreference = (SwitchPreference) findPreference("show_360_button");
            mThemePreference = (ListPreference) getPreferenceManager().findPreference("theme_mode");
            String defaultTheme = mSharedPreferences.getString("theme_mode", SystemConfig.getDefaultThemeString());
            // Writes the theme value back, so the key always holds a value after this runs. This
            // fragment has not registered its listener yet at this point; initPreferenceData and
            // onResume do that later.
            mSharedPreferences.edit().putString("theme_mode", defaultTheme).apply();

            // On an x86_64 ABI, or when the device check is true, the 360 switch is removed from
            // the resolution category; its stored value is left alone.
            if(QCL_ABI_Helper.isSupported("x86_64") || QCL_AndroidDevice.isKoibotDevice())
            {
                PreferenceCategory resolutionCategory = (PreferenceCategory)findPreference("resolution_category");
                if(mEnable360CheckBoxPreference != null) {
                    resolutionCategory.removePreference(mEnable360CheckBoxPreference);
                }
            }

            // The cache size is computed off the main thread, and its summary arrives later
            // through mHandlerCache.
            startGetCacheSizeThread();
            initVideoResolutionSetting();
            initPlayerSetting(false);
            initRegionSetting();
            initThemeSetting();
            initDownloadPathSetting();
            // Runs after the resolution and theme lists get their entries, so their summaries come
            // from the relabeled entries. Because the theme key was written above, the default
            // theme summary set in initThemeSetting is replaced here by the label of the stored
            // value.
            initPreferenceData();

            // On a TAS device, the hardware-acceleration category and the Wi-Fi-only transfer
            // switch are taken off the screen.
            if(QCL_BoxServerUtil.isTASDevice())
            {
                PreferenceCategory mHardwarePreference = (PreferenceCategory) findPreference("enable_iomx_category");
                SwitchPreference mIOMXPreference = (SwitchPreference) findPreference("enable_iomx");
                if(mHardwarePreference != null)
                {
                    mHardwarePreference.removePreference(mIOMXPreference);
                    getPreferenceScreen().removePreference(mHardwarePreference);
                }

                PreferenceCategory mTransferPreference = (PreferenceCategory) findPreference("policy_upload_download");
                SwitchPreference mTransferWifiPreference = (SwitchPreference) findPreference("wifi_only");
                if(mTransferWifiPreference != null)
                {
                    mTransferWifiPreference.setDefaultValue(false);
                    mTransferPreference.removePreference(mTransferWifiPreference);
                }
            }

            // The developer category stays only when LogReporter says the log report UI should be
            // shown.
            if(mBtnDevelopMode != null && !LogReporter.isShowLogReportUI(mActivity))
            {
                getPreferenceScreen().removePreference(mBtnDevelopMode);
            }
        }
        catch(Resources.NotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets each ListPreference's summary to the label of its stored value, for each key present in
     * the file. Keys with no stored value keep the summary from the XML, and getEntry gives null
     * when the stored value is not among the entry values.
     */
    void initPreferenceData()
    {
        Map<String, ?> sharedPreferencesMap = getPreferenceScreen().getSharedPreferences().getAll();
        for (Map.Entry<String, ?> entry : sharedPreferencesMap.entrySet())
        {
            Preference preference = findPreference(entry.getKey());
            if (preference instanceof ListPreference)
            {
                ListPreference listpreference = (ListPreference) preference;
                preference.setSummary(listpreference.getEntry());
            }
        }
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Refreshes both login-related flags on every change, then handles the changed key. The
     * summary of any list row is reset at the end, after the dialog branches have captured the old
     * label.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        DebugLog.log("[QNAP]---SettingFragment onSharedPreferenceChanged() key:" + key);
        SystemConfig.AUTO_LOGIN = mSharedPreferences.getBoolean("auto_login", false);
        SystemConfig.PIN_THE_LEFT_PANEL = mSharedPreferences.getBoolean("pin_the_left_panel", false);
        // The new folder size limit goes into SystemConfig, the usage figure is refreshed with the
        // index recorded at click time, and running downloads larger than the limit are stopped.
        if (key.equals("local_folder_size"))
        {
            String limitSize = mSharedPreferences.getString("local_folder_size", "0");
            DebugLog.log("[QNAP]---limitSize:" + limitSize);
            SystemConfig.SETTING_LOCALFOLDER_SIZE = limitSize;
            int index = mLocalFolderSizePreference.findIndexOfValue(limitSize);
            DebugLog.log("[QNAP]---localFolderSize list index:" + index);
            startGetDownloadFolderUsedSizeThread(prevSelectIndex);
            //block download file over size limit
            if (null == mDownloadService)
            {
                mDownloadService = CommonResource.getDownloadService();
            }
            if (null != mDownloadService)
            {
                for (int i = 0; i < mDownloadService.getDownloadList().size(); i++)
                {
                    if (mDownloadService.getDownloadList().get(i).mTransferStatus == TransferVideoItem.DOWNLOADING) {
                        // The limit is parsed as a base-10 byte count. For example, with
                        // "1073741824" a DOWNLOADING item of 2,000,000,000 bytes is stopped; a
                        // non-numeric value throws NumberFormatException out of this callback.
                        if (mDownloadService.getDownloadList().get(i).getFileSize() > Long.parseLong(limitSize, 10)) {
                            DebugLog.log("[QNAP]---onSharedPreferenceChanged(): stop downloading file over limit size");
                            mDownloadService.stopItem(getActivity(), mDownloadService.getDownloadList().get(i));
                        }
                    }
                }
            }
        }

        if (key.equals("player_settings"))
        {
            String selectedPlayer = mSharedPreferences.getString("player_settings", "2");
            mSharedPreferences.edit().putString("player_settings", selectedPlayer).apply();
            DebugLog.log("[QNAP]---onSharedPreferenceChanged PREFERENCES_PLAYER_SETTINGS:" + selectedPlayer);
            // Captured before the generic summary reset at the end of this method, so it still
            // holds the label of the previous player for the "no" button.
            CharSequence lastSelectPlayerSummary = mBtnVideoPlayerPreference.getSummary();
            String oldPlayerSummary = lastSelectPlayerSummary.toString();
            // When the new player is "4" and the stored resolution is neither "999" nor "0", a
            // dialog asks for confirmation. "Yes" keeps the player and sets the resolution to "0";
            // "no" writes back the previous player, for example "2".
            if (!TextUtils.isEmpty(selectedPlayer) && selectedPlayer.equalsIgnoreCase("4"))
            {
                String currentSelectedResolution = String.valueOf(999);
                String selectedResolution = mSharedPreferences.getString("resolution_settings", currentSelectedResolution);
                if (!TextUtils.isEmpty(selectedResolution) && !selectedResolution.equalsIgnoreCase(currentSelectedResolution) && !selectedResolution.equalsIgnoreCase(String.valueOf(0)))
                {
                    QBU_DialogManagerV2.showMessageDialog2(mActivity, getString(R.string.warning), getString(R.string.str_continues_change_player), false, "", null,
                            getString(android.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Accepting records the new player as the last value and moves
                                    // the resolution to "0", both in the file and on the list,
                                    // with the original-quality label.
                                    mLastSelectPlayer = mSharedPreferences.getString("player_settings", "2");
                                    String defaultSelectResolution = String.valueOf(0);
                                    mSharedPreferences.edit().putString("resolution_settings", defaultSelectResolution).apply();
                                    mBtnVideoResolutionPreference.setValue(defaultSelectResolution);
                                    mLastSelectResolution = defaultSelectResolution;
                                    updateSummary("resolution_settings", getString(R.string.str_origin_file_quality));
                                }
                            },
                            mActivity.getResources().getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // This write changes the stored value, so it re-enters this
                                    // callback with the previous player, which takes the
                                    // non-dialog path; updateSummary then puts back the label
                                    // captured before the change.
                                    mSharedPreferences.edit().putString("player_settings", mLastSelectPlayer).apply();
                                    mBtnVideoPlayerPreference.setValue(mLastSelectPlayer);
                                    updateSummary("player_settings", oldPlayerSummary);
                                }
                            });
                }
                else {
                    // Any value that needs no confirmation is accepted at once as the new last
                    // player.
                    mLastSelectPlayer = mSharedPreferences.getString("player_settings", "2");
                }
            }
            else
            {
                mLastSelectPlayer = mSharedPreferences.getString("player_settings", "2");
            }
        }

        // The mirror case of the player branch: a resolution other than "999" or "0" while the
        // player is "4" asks for confirmation. "Yes" switches the player to "0"; "no" restores
        // mLastSelectResolution.
        if (key.equals("resolution_settings"))
        {
            String currentSelectedResolution = String.valueOf(999);
            String selectedResolution = mSharedPreferences.getString("resolution_settings", currentSelectedResolution);
            mSharedPreferences.edit().putString("resolution_settings", selectedResolution).apply();
            CharSequence lastSelectResolutionSummary = mBtnVideoResolutionPreference.getSummary();
            String oldResolutionSummary = lastSelectResolutionSummary.toString();
            DebugLog.log("[QNAP]---onSharedPreferenceChanged PREFERENCES_RESOLUTION_SETTINGS:" + selectedResolution);
            if(!TextUtils.isEmpty(selectedResolution) && !selectedResolution.equalsIgnoreCase(currentSelectedResolution) && !selectedResolution.equalsIgnoreCase(String.valueOf(0)))
            {
                String currentSelectedPlayer = mSharedPreferences.getString("player_settings", "2");
                if(!TextUtils.isEmpty(currentSelectedPlayer) && currentSelectedPlayer.equalsIgnoreCase("4"))
                {
                    // The dialog message is a format string with the app name filled in.
                    String message = String.format(getString(R.string.str_continues_change_resolution), getString(R.string.app_name));
                    QBU_DialogManagerV2.showMessageDialog2(mActivity, getString(R.string.warning), message, false, "", null,
                        getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The lambda captures the local "999" as the default, and accepting
                            // records the stored resolution as the last accepted one.
                            mLastSelectResolution = mSharedPreferences.getString("resolution_settings", currentSelectedResolution);
                            mSharedPreferences.edit().putString("player_settings", "0").apply();
                            mBtnVideoPlayerPreference.setValue("0");
                            mLastSelectPlayer = "0";
                            updateSummary("player_settings", getString(R.string.app_name));
                        }
                        },
                        mActivity.getResources().getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // As in the player branch, restoring the stored value re-enters this
                            // callback, which then only records it; the old label is reapplied
                            // afterwards.
                            mSharedPreferences.edit().putString("resolution_settings", mLastSelectResolution).apply();
                            mBtnVideoResolutionPreference.setValue(mLastSelectResolution);
                            updateSummary("resolution_settings", oldResolutionSummary);
                        }
                    });
                }
                else {
                    mLastSelectResolution = mSharedPreferences.getString("resolution_settings", currentSelectedResolution);
                }
            }
            else {
                mLastSelectResolution = mSharedPreferences.getString("resolution_settings", currentSelectedResolution);
            }
        }

        if(key.equals("theme_mode"))
        {
            String selectedThemeMode = mSharedPreferences.getString("theme_mode",SystemConfig.getDefaultThemeString());
            mSharedPreferences.edit().putString("theme_mode",selectedThemeMode).apply();

            DebugLog.log("[QNAP]---onSharedPreferenceChanged PREFERENCES_THEME_MODE:" + selectedThemeMode);
            // Only the stored theme string is passed on; SystemConfig.changeAppTheme applies it.
            SystemConfig.changeAppTheme(selectedThemeMode);

        }

        if(key.equals("enable_iomx"))
        {
            // Hardware acceleration defaults to on when the key is missing, and the same value is
            // also handed to VLCOptions.
            SystemConfig.ENABLE_HARDWARE_ACCELERATED = mSharedPreferences.getBoolean("enable_iomx", true);
            VLCOptions.setHareWareAccelerated(SystemConfig.ENABLE_HARDWARE_ACCELERATED);
        }

        if(key.equals("show_360_button"))
        {
            SystemConfig.SHOW_360_BUTTON = mSharedPreferences.getBoolean("show_360_button", true);
        }

        // Runs for every key, so any ListPreference summary follows its new label even when a
        // branch above had nothing to do.
        Preference preference = findPreference(key);
        if(preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Sets the summary only when the key names a ListPreference; the dialog handlers use it to
     * show a chosen label after the generic reset has already run.
     */
    private void updateSummary(CharSequence key, String oldSummary)
    {
        Preference preference = findPreference(key);
        if(preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(oldSummary);
        }
    }

    @Override
    public DialogFragment onDisplayCustomPreferenceDialogFragment(Preference preference) {
        return null;
    }

    /**
     * Handles taps by preference key and always passes the click on to the superclass afterwards,
     * so default handling such as opening a list dialog still happens. The cache and Wi-Fi-only
     * keys assume the host activity is a SystemSettingActivity.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // The index is captured before the list dialog opens, so it still refers to the limit in
        // force before the user's new choice.
        if (preference.getKey().equals("local_folder_size"))
        {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                String limitSize = listPreference.getValue();
                prevSelectIndex = listPreference.findIndexOfValue(limitSize);
            }
        }
        else if (preference.getKey().equals("cacheSetting"))
        {
            ((SystemSettingActivity)mActivity).createCacheSettingDialog(this);
        }
        else if(preference.getKey().equals("wifi_only"))
        {
            ((SystemSettingActivity)mActivity).showDialogWifiOnlyRuleChange();
        }
        else if(preference.getKey().equals("qid_signin"))
        {
            Intent qidLoginIntent = new Intent();
            qidLoginIntent.setClass(mActivity, QBW_QidLogin.class);
            startActivityForResult(qidLoginIntent, REQUEST_CODE_QID_LOGIN);
        }
        else if(preference.getKey().equals("qid_account_list"))
        {
            // The extra set in initQidAccountList tells which account row was tapped, because all
            // such rows share one key.
            String qidAccount = preference.getExtras().getString(QID_ACCOUNT);
            Intent qidDetailIntent = new Intent();
            qidDetailIntent.putExtra("ACCOUNT_INFO", qidAccount);
            qidDetailIntent.putExtra("QID_DETAIL_STYLE", QBU_QidDetailFragment.QidDetailStyle.STYLE_2);
            qidDetailIntent.setClass(mActivity, QBW_QidDetailActivity.class);
            startActivityForResult(qidDetailIntent, REQUEST_CODE_QID_LOGOUT);
        }
        else  if(preference.getKey().equals("develop_mode"))
        {
            // The customer portal gets server firmware and model details only when the activity
            // has a login server; the style version and the start call always happen.
            QBU_DevelopFragment.OnCustomerPortal portal = new QBU_DevelopFragment.OnCustomerPortal() {
                @Override
                public void onStart()
                {
                    QCP_CustomerPortal customerPortal =  new QCP_CustomerPortal(2);
                    QCL_Server miniConSrv = ((SystemSettingActivity)mActivity).getLoginServer();
                    if(miniConSrv!= null)
                    {
                        customerPortal.setFirmware(miniConSrv.getFWversion());
                        customerPortal.setNasModel(miniConSrv.getModelName());
                        customerPortal.setNasDisplay(miniConSrv.getDisplayModelName());
                        customerPortal.setStationName(getResources().getString(R.string.station_name));
                        customerPortal.setStationVersion(((SystemSettingActivity)mActivity).getStationVersion());
                    }
                    customerPortal.setSupportStyleVersion(QCP_DefineValue.SupportStyle.STYLE_2);
                    customerPortal.start(mActivity);
                }
            };
            QBU_DevelopFragment developFragment = new QBU_DevelopFragment();
            developFragment.enableCustomerPortal(portal);
            ((SystemSettingActivity)mActivity).switchContentStack(developFragment, "");
        } else if (preference.getKey().equals("region_setting"))
        {
            Intent intent = new Intent();
            intent.setClass(mActivity, QBU_RegionSettingActivity.class);
            intent.putExtra("QBU_REGION_STYLE", QCL_RegionUtil.RegionStyle.STYLE_2);
            startActivityForResult(intent, REQUEST_REGION);
        } else if (preference.getKey().equals("download_folder_path"))
        {
            // The folder chooser opens only when the permission callback reports that access was
            // granted.
            checkStoragePermission(new PermissionCallback() {
                @Override
                public void checkPermissionStatus(boolean isGranted) {
                    if (!isGranted)
                        return;

                    changeFolderPath();
                }
            }, null);
        } else if (preference.getKey().equals("show_transfer_status_notification_system"))
        {
            // When isTiramisuOrLatter is true and push notification permission is missing, the
            // permission is asked for first, and system settings open only if it is then granted
            // and the channel is disabled; otherwise settings open directly, and onResume re-syncs
            // the switch afterwards.
            if (QCL_AndroidVersion.isTiramisuOrLatter() && !CommonResource.hasPushNotifyPermission(mActivity))
            {
                CommonResource.checkPushNotifyPermission(mActivity, false, new PermissionCallback() {
                    @Override
                    public void checkPermissionStatus(boolean isGranted)
                    {
                        if (isGranted && !QCL_NotificationHelper.isNotificationChannelEnabled(mActivity, "Qvideo_Channel_ID"))
                        {
                            QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
                        }
                    }
                });
            }
            else
            {
                QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Passes the current and the default download path to the chooser, which reports the chosen
     * folder to mChooseFolderCallback.
     */
    private void changeFolderPath()
    {
        String defaultFolderPath = SystemConfig.getDefaultDownloadPath(mActivity);
        String existPath = SystemConfig.getDownloadPath(mActivity);

        ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(mActivity, this, existPath, defaultFolderPath, mChooseFolderCallback);
    }

    /**
     * Dispatches on request code; this fragment also receives the codes used by the
     * folder-permission flows it starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_CODE_QID_LOGIN)
        {
            // The account list is rebuilt whatever the result, and the login outcome is only shown
            // as a debug toast.
            initQidAccountList();
            if (resultCode == Activity.RESULT_OK)
            {
                DebugToast.show(mActivity, "QID Login Success!", Toast.LENGTH_LONG);
            }
            else
            {
                DebugToast.show(mActivity, "QID Login Failed!", Toast.LENGTH_LONG);
            }
        }
        else if(requestCode == REQUEST_REGION)
        {
            initRegionSetting();
        }
        else if(requestCode == REQUEST_CODE_QID_LOGOUT)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Without result data, the sign-out uses a null account and keeps the device list,
                // because doNotClearDeviceList defaults to true.
                String accountName = null;
                boolean doNotClearDeviceList = true;
                if (data != null)
                {
                    accountName = data.getStringExtra("ACCOUNT_INFO");
                    doNotClearDeviceList = data.getBooleanExtra("KEEP_LOGOUT_DEVICE", true);
                }
                ((SystemSettingActivity)mActivity).signoutQidAccount(accountName, doNotClearDeviceList);
            }
            else
            {
                // A cancelled detail screen may still have changed account data, so the list is
                // re-read.
                initQidAccountList();
            }
        }
        else if (requestCode == 100)
        {
            //user choose request permission claimer folder
            if (resultCode == Activity.RESULT_OK)
            {
                // Assumes a RESULT_OK reply carries data; the chosen tree URI is turned into a
                // path and compared with the folder named in the host intent.
                Uri treeUri = data.getData();
                String chooseDir = QCL_SAFFunc.getAbsolutePath(mActivity, treeUri, true);
                // Both the chosen folder and the expected one go through StringUtil.formatDir, so
                // they are compared in the same form.
                chooseDir = StringUtil.formatDir(chooseDir);
                DebugLog.log("selectedDir:" + chooseDir);
                Intent intent = mActivity.getIntent();
                String permissionCheckDir = null;
                if (intent != null)
                {
                    if (intent.hasExtra(KEY_PERMISSION_CHECK_FOLDER))
                    {
                        permissionCheckDir = intent.getStringExtra(KEY_PERMISSION_CHECK_FOLDER);
                        permissionCheckDir = StringUtil.formatDir(permissionCheckDir);
                    }
                }
                // On a match the document permission is kept and the folder becomes the download
                // folder. Otherwise a dialog names the expected folder, and its OK button opens
                // the chooser again for that folder.
                if (permissionCheckDir != null && permissionCheckDir.equals(chooseDir))
                {
                    ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, data);
                    mChooseFolderCallback.onChooseFolderResult(permissionCheckDir);
                }
                else
                {
                    // Holds the expected folder from the intent, not the folder the user chose.
                    final String finalUserChooseDir = permissionCheckDir;
                    QBU_DialogManagerV2.showMessageDialog(mActivity,
                            mActivity.getString(R.string.folder_mismatch),
                            mActivity.getString(R.string.please_select_the_same_folder_as_below, permissionCheckDir),
                            R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    CommonResource.showCustomProgressDialog(getActivity(), false, null);
                                    ChooseFolderWithPermission.showChooseDocumentFolderForPermission(mActivity, finalUserChooseDir);
                                }
                            });
                }
            }
        }
        else if (requestCode == 102)
        {
            // The listener forwards only a non-empty path to the same callback the folder chooser
            // uses.
            DebugLog.log("1203 requestCode == QCL_SAFFunc.REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER");
            CommonResource.downloadFolderPermissionActivityResult(getContext(), getActivity(), new DownloadFolderPermissionListener() {
                @Override
                public void afterGetDownloadPermission(String downloadPath) {
                    if (downloadPath != null && !downloadPath.isEmpty())
                    {
                        //notify qvideo the path be changed
                        if (mChooseFolderCallback != null)
                        {
                            mChooseFolderCallback.onChooseFolderResult(downloadPath);
                        }
                    }
                }
            }, requestCode, resultCode, data);
        }

    }

    /**
     * The positive button of the out-of-space warning puts the size limit back to the index
     * captured before the change.
     */
    class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener {
        int mPreviousSelection;

        public OutOfSpaceClickPositiveButtonListener(int previousSelection) {
            this.mPreviousSelection = previousSelection;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mLocalFolderSizePreference != null) {
                // setValueIndex persists the value, so it comes back through
                // onSharedPreferenceChanged, which updates SystemConfig and the summary again.
                mLocalFolderSizePreference.setValueIndex(mPreviousSelection);
            }
        }
    }

    /**
     * Replaces the labels at indexes 6 to 11 with fixed resolution names plus the transcode
     * suffix, for example "720p (suffix)", and requires the resource array to have at least 12
     * items; the values array is installed unchanged.
     */
    private void initVideoResolutionSetting()
    {
        String[] resolutionNameList = getResources().getStringArray(R.array.resolution_item);
        String[] resolutionValueList = getResources().getStringArray(R.array.resolution_value);
        String prefix = " ("+getResources().getString(R.string.rt_transcode)+")";
        resolutionNameList[6] = "240p"+prefix;
        resolutionNameList[7] = "360p"+prefix;
        resolutionNameList[8] = "480p"+prefix;
        resolutionNameList[9] = "720p"+prefix;
        resolutionNameList[10] = "1080p"+prefix;
        resolutionNameList[11] = getString(R.string.str_original_quality)+prefix;
        mBtnVideoResolutionPreference.setEntries(resolutionNameList);
        mBtnVideoResolutionPreference.setEntryValues(resolutionValueList);
    }

    /**
     * Sets the player to "2" when nothing is stored yet or when bReset is true.
     */
    public void initPlayerSetting(boolean bReset)
    {
        if(mBtnVideoPlayerPreference != null)
        {
            String playerSetting = mBtnVideoPlayerPreference.getValue();
            DebugLog.log("initPlayerSetting: "+playerSetting);
            if (null == playerSetting || bReset) {
                mBtnVideoPlayerPreference.setValue("2");
            }
        }
    }

    /**
     * On API level 26 (O) or below, the alternate arrays are used and the light-mode summary
     * becomes the default; a missing value selects index 0.
     */
    private void initThemeSetting()
    {
        if(mThemePreference != null)
        {
            String[] themesNameList = getResources().getStringArray(R.array.theme_droplist);
            String[] themesValueList = getResources().getStringArray(R.array.theme_value);
            String defaultSummary = getResources().getString(R.string.system_default);
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O )
            {
                themesNameList = getResources().getStringArray(R.array.theme_droplist_2);
                themesValueList = getResources().getStringArray(R.array.theme_value_2);
                defaultSummary = getResources().getString(R.string.light_mode);
            }
            mThemePreference.setEntries(themesNameList);
            mThemePreference.setEntryValues(themesValueList);
            mThemePreference.setSummary(defaultSummary);
            String themeSetting = mThemePreference.getValue();
            DebugLog.log("initPlayerSetting: "+themeSetting);
            if (null == themeSetting) {
                mThemePreference.setValueIndex(0);
            }
        }
    }

    /**
     * Sums the lengths of the direct children of the internal and external cache directories
     * without descending into subfolders; for example, files of 1,000 and 3,000 bytes give 4,000.
     * It returns 0 when the activity is null.
     */
    private long getCacheSize()
    {
        long totalCacheSize = 0;
        if(null == mActivity)
            return 0;

        File cacheDir = mActivity.getCacheDir();
        if(cacheDir != null && cacheDir.listFiles() != null)
        {
            File[] files  = cacheDir.listFiles();
            for (File file : files)
            {
                totalCacheSize += file.length();
            }
        }

        cacheDir = mActivity.getExternalCacheDir();
        if(cacheDir != null && cacheDir.listFiles() != null)
        {
            File[] files  = cacheDir.listFiles();
            for (File file : files)
            {
                totalCacheSize += file.length();
            }
        }
        return  totalCacheSize;
    }

    /**
     * Holds no reference to a fragment and acts only through the static switch field, unchecking
     * it if it is checked when the broadcast arrives.
     */
    public static class MySettingReceiver extends BroadcastReceiver
    {
        public MySettingReceiver()
        {
            DebugLog.log("[QNAP]---MyReceiver");
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            DebugLog.log("[QNAP]---MySettingReceiver onReceive start");
            if(mNotificationPreference != null && mNotificationPreference.isChecked())
            {
                DebugLog.log("[QNAP]---MySettingReceiver onReceive setChecked false");
                mNotificationPreference.setChecked(false);
            }
        }
    }

    /**
     * The summary shows either the China or the global region label, depending on
     * QCL_RegionUtil.isInChina; it is refreshed when the region activity returns.
     */
    public void initRegionSetting()
    {
        if (mBtnRegion != null && mActivity != null)
        {
            if (QCL_RegionUtil.isInChina(mActivity))
            {
                mBtnRegion.setSummary(getResources().getString(R.string.qbu_region_china));
            }
            else
            {
                mBtnRegion.setSummary(getResources().getString(R.string.qbu_region_global));
            }
        }
    }

    /**
     * Shows the current download path; the folder callback calls it again after a new folder is
     * saved.
     */
    public void initDownloadPathSetting()
    {
        if (mBtnDownloadFolderPath != null && mActivity != null)
        {
            String downloadPath = SystemConfig.getDownloadPath(mActivity);
            mBtnDownloadFolderPath.setSummary(downloadPath);
        }
    }

    /**
     * Only works when the host activity is a QBU_Toolbar; with any other host, neither the
     * permission check nor the callback runs. A denial also shows a toast.
     */
    public void checkStoragePermission(PermissionCallback callback, String info){
        if(mActivity != null && mActivity instanceof QBU_Toolbar ){
            ((QBU_Toolbar)mActivity).setQbuDynamicPermission(new QBU_DynamicPermission(mActivity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if(callback != null) {
                        callback.checkPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> requestCodeList) {
                    if(callback != null){
                        callback.checkPermissionStatus(false);
                    }
                    Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    //no permission
                }
            }));
            // The request code passed to checkPermission is 250 when isTiramisuOrLatter is true,
            // and 200 otherwise.
            int permissionReqCode = 200;
            if (QCL_AndroidVersion.isTiramisuOrLatter())
            {
                permissionReqCode = 250;
            }
            ((QBU_Toolbar)mActivity).getQbuDynamicPermission().checkPermission(permissionReqCode, info, null, null);
        }
    }

    private void startGetCacheSizeThread()
    {
        // Runs the directory scan off the main thread, then hands the formatted size to
        // mHandlerCache for display.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = QCL_FileSizeConvert.convertToStringRepresentation(mActivity,getCacheSize());
                mHandlerCache.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * After storage permission is granted, a worker thread measures the download folder, appends
     * the usage to the limit summary on the UI thread, and shows the out-of-space dialog when
     * CommonResource.checkAvailableSize returns 1.
     */
    private void startGetDownloadFolderUsedSizeThread(int previousSelection)
    {
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void checkPermissionStatus(boolean isGranted) {
                if(isGranted)
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            f_local = new QCL_File(getActivity(), SystemConfig.getDownloadPath(mActivity));
                            // Keeps the zero-kilobyte text when the folder is missing or measuring
                            // it throws.
                            String localSize = "0"+getResources().getString(R.string.qcl_str_size_kb);
                            if (f_local != null && f_local.exists())
                            {
                                try {
                                    FileSizeConvert.getFileSize(f_local);
                                    localSize = QCL_FileSizeConvert.convertToStringRepresentation(mActivity, FileSizeConvert.getFileSize(f_local));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Skips all UI work once the fragment has been detached, since
                            // mActivity and the preferences may no longer be shown.
                            if (isAdded()) {
                                //show summary
                                final CharSequence localSummary = localSize;
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The usage is appended only once, so "1 GB" becomes "1
                                        // GB/<use folder label> 350 MB"; resetting the summary to
                                        // the plain label in onSharedPreferenceChanged lets a
                                        // later run append it again.
                                        String oldSummary = mLocalFolderSizePreference.getSummary().toString();
                                        if (!oldSummary.contains(getString(R.string.use_folder))) {
                                            oldSummary += "/" + getString(R.string.use_folder) + " " + localSummary;
                                            mLocalFolderSizePreference.setSummary(oldSummary);
                                        }
                                    }
                                });

                                //out of space warning
                                if (CommonResource.checkAvailableSize(mActivity, 0L) == 1) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_out_of_space, R.string.confirm, new OutOfSpaceClickPositiveButtonListener(previousSelection));
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            }
        }, null);
    }

    /**
     * Fetches each account's icon off the main thread with the flag set to true, then applies the
     * icons it got on the UI thread.
     */
    private class AsyncGetQidIconTask extends AsyncTask<HashMap<String, Preference>, Void, HashMap<Preference, Drawable>>
    {

        @Override
        protected HashMap<Preference, Drawable> doInBackground(HashMap<String, Preference>... hashMaps)
        {
            HashMap<Preference, Drawable> updateList = new HashMap<Preference, Drawable>();
            HashMap<String, Preference> qidMap = hashMaps[0];
            for (String qid : qidMap.keySet())
            {
                Preference qidPreference = qidMap.get(qid);
                if(QCL_NetworkCheck.networkIsAvailable(getActivity())==false)
                {
                    // Stops at the first check that finds no network, so accounts not yet reached
                    // keep their placeholder icon and initial letter, while icons already fetched
                    // are still applied.
                    break;
                }
                else
                {
                    Drawable icon = QCL_CloudUtil.getQIDIconDrawable(getActivity(), qid, true);
                    if (icon != null)
                    {
                        updateList.put(qidPreference, icon);
                    }
                }
            }
            return updateList;
        }

        @Override
        protected void onPostExecute(HashMap<Preference, Drawable> updatePreferences)
        {
            for (Preference preference : updatePreferences.keySet())
            {
                Drawable icon = updatePreferences.get(preference);
                preference.setIcon(icon);
                // Clears the initial letter that was set as the summary while the placeholder icon
                // was showing.
                preference.setSummary("");
            }
        }
    }
}
