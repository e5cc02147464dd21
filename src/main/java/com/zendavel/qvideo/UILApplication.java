/*
 * Sets up process-wide state when the app process starts. It stores the application context in a
 * static field, initialises helper libraries with it, reads the installed version name, registers
 * a connectivity receiver, applies the saved theme and toolbar defaults, and may install Conscrypt
 * as the first security provider. Static getters then expose the version, the stored context and
 * one shared ChromeCastManager to the rest of the app. getQvideoApplicationContext returns null
 * until onCreate has run.
 */
package com.zendavel.qvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;

import androidx.multidex.MultiDexApplication;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.media.vlc.util.VLC_ContextHelper;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qvideo.util.CustomDefaultUncaughtHandler;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.customerportallibrary.qid.QCP_Toolbar;
import com.lanmetro.debugtools.DebugLog;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class UILApplication extends MultiDexApplication{
    /**
     * Cast receiver id handed to ChromeCastManager.initialize on the first getCastManager call and
     * returned unchanged by getCastAppId.
     */
    private static  String APPLICATION_ID = "YOUR_CAST_APP_ID";

    /**
     * Returned by getVersion until onCreate replaces it, and kept if the package lookup in
     * onCreate throws.
     */
    private static String mVersion = "1.0.0";

    private BroadcastReceiver mConnectivityReceiver;

    /**
     * Set first thing in onCreate so that code without a Context of its own can use the static
     * getter; null before that.
     */
    private static Context applicationContext = null;

    private static ChromeCastManager  mCastMgr =null;

    @Override
    public void onCreate(){
        try{
            applicationContext = getApplicationContext();
            VLC_ContextHelper.initContext(this);
            // Only getPackageInfo here throws the checked NameNotFoundException caught below. If
            // it does, every later step in this try block is skipped, but super.onCreate and
            // CommonResource.init still run.
            mVersion = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            QnapDeviceIcon.initContext(this);
            QCL_QNAPCommonResource.updateMyqnapcloudDefString(this.getApplicationContext());
            QBW_QidHelper.updateAllQIDInfoByThread(this.getApplicationContext());
            QBW_SessionManager.setSupportQuickChangeIp(true);
            Thread.setDefaultUncaughtExceptionHandler(new CustomDefaultUncaughtHandler());

            CommonResource.checkResolutionSetting(this.getApplicationContext());

            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mConnectivityReceiver = new ConnectivityChangeBroadcastReceiver();
            // Registered on the application, so it stays registered for the process; onTerminate
            // is the only place that unregisters it.
            registerReceiver(mConnectivityReceiver, filter);

            setThemeMode();
            enableUX_2();
            try {
                long pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
                DebugLog.log("pageSize = " + pageSize);
                // Conscrypt is inserted only when both tests pass. For example, Android 10 (API
                // 29) with 4096-byte pages inserts it at priority 1, while Android 11 or a
                // 16384-byte page size logs the skip message instead.
                if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) && (pageSize <= 4096)) {
                    // Load Conscrypt library to the system
                    Security.insertProviderAt(Conscrypt.newProvider(), 1);
                    DebugLog.log("Conscrypt provider loaded (v2.5.3)");
                } else {
                    DebugLog.log("Skip Conscrypt: system provider already TLS 1.3 / or 16KB page-size");
                }
            } catch (Exception e) {
                // Caught here so that a sysconf or provider failure only prints a stack trace and
                // the privacy listener below is still registered.
                e.printStackTrace();
            }

            //Load storage info and create the download folder when the user accepts the privacy agreement.
            QCL_NewPrivacyUtil.setUserAcceptListener(applicationContext, (ACCEPT) -> {
                // Storage info and the download folder are set up only on acceptance; a false
                // value does nothing.
                if(ACCEPT) {
                    QCL_SAFFunc.getStorageInfo(this);
                    CommonResource.createDownloadFolder(this);
                }
            });

        }catch(PackageManager.NameNotFoundException e){
            DebugLog.log(e);
        }
        // Runs after the try block whatever the outcome of the package lookup, and before
        // CommonResource.init.
        super.onCreate();
        DebugLog.log("init CommonResource");
        CommonResource.init();
    }

    private void setThemeMode() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            String themeMode = sharedPreferences.getString("theme_mode", SystemConfig.getDefaultThemeString());
            SystemConfig.changeAppTheme(themeMode);
            // Writes back the value just read, so on first launch the default theme string is
            // persisted; commit writes synchronously. Any exception in these steps is only logged.
            sharedPreferences.edit().putString("theme_mode", themeMode).commit();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void enableUX_2 (){
        // Both toolbar libraries get the same flag, background drawable and navigation-icon
        // drawable.
        QBU_Base.ToolbarDefaultLayout toolbar_defailt_layout = new QBU_Base.ToolbarDefaultLayout(true, R.drawable.ic_bg_main, R.drawable.ic_icon_nav_menu_dark);
        QBU_Base.setToolbarDefaultLayout(toolbar_defailt_layout);
        //Customer portal library toolbar
        QCP_Toolbar.ToolbarDefaultLayout _defToolbarLayout = new QCP_Toolbar.ToolbarDefaultLayout(true, R.drawable.ic_bg_main, R.drawable.ic_icon_nav_menu_dark);
        QCP_Toolbar.setToolbarDefaultLayout(_defToolbarLayout);
        QCL_AndroidDevice.setSupportUIRounded(true);
        QCL_AndroidDevice.setSupportBottomSheetMenu(true);
    }

    public static String getVersion(){
        return mVersion;
    }

    public static class Config{
        public static final boolean DEVELOPER_MODE = false;
    }
    /**
     * Creates the shared manager on the first call only. Every call, including the first, then
     * replaces its context with the caller's, so the manager holds whichever context asked last.
     */
    public static ChromeCastManager getCastManager(Context con){
        if(mCastMgr == null){
            mCastMgr = ChromeCastManager.initialize(con,APPLICATION_ID);
        }
        mCastMgr.setContext(con);
        return mCastMgr;
    }

    public static String getCastAppId(){
        return APPLICATION_ID;
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        // Null when onCreate threw before the receiver was created, in which case there is nothing
        // to unregister.
        if(mConnectivityReceiver != null){
            unregisterReceiver(mConnectivityReceiver);
        }

    }

    static public Context getQvideoApplicationContext(){
        return applicationContext;
    }
}
