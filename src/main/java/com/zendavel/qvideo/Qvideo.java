/*
 * Splash screen that prepares app-wide static settings and then routes to the tutorial or to
 * server login. onCreate reads an optional server from the launching intent and may start a
 * software-update check with a longer splash timeout. It closes a duplicate launcher instance,
 * sets the debug switches and starts the server controller's init on a worker thread.
 * initSystemConfig then copies preferences and screen metrics into Constants and SystemConfig, and
 * onCreate decides auto-login from them. getNextPageIntent builds the follow-on intent and passes
 * the server along.
 */
package com.zendavel.qvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.media.vlc.VLCOptions;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.login.ServerLogin;
import com.zendavel.qvideo.login.TutorialFragment;
import com.zendavel.qvideo.login.TutorialWithCommActivity;
import com.zendavel.qvideo.util.Constants;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateManager;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

public class Qvideo extends QBU_Splash {
	//Splash activity
	
    private static final int TIME_JUMPTONEXTPAGE = 5000;
	/**
	 * Assigned on the worker thread started in onCreate.
	 */
	private QBW_ServerController mServerController;
	/**
	 * Null when the launching intent has no "server" extra; it is passed on as-is.
	 */
	protected QCL_Server SelServer = null;
	private SharedPreferences mPreferences;
	
    @Override
	protected Intent getNextPageIntent() {
        Intent nextPage = new Intent();
            nextPage.putExtra("server",SelServer);
            // A first launch gives 0 and goes to the tutorial; otherwise 1 goes to ServerLogin
            // with action "navigatelogin".
            Constants.secondLaunch = (TutorialFragment.isFirstLaunchApp(this)) ? 0 : 1;
            if (Constants.secondLaunch == 1) {
                nextPage.setAction("navigatelogin");
                nextPage.setClass(this,ServerLogin.class);
            } else {
                nextPage.setClass(this,TutorialWithCommActivity.class);
            }
        return nextPage;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent tempIntent = getIntent();
        
        QnapDeviceIcon.setChina(QCL_RegionUtil.isInChina(this));
        
        if(tempIntent != null){
        	SelServer = (QCL_Server) tempIntent.getParcelableExtra("server");
        }

        // When auto-update is on, the splash timeout is set to 5000 ms before the update status
        // check starts.
        if(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(this)) {
            setTimeout(TIME_JUMPTONEXTPAGE);
            QBW_SoftwareUpdateManager.setAppInitLaunch();
            QBW_SoftwareUpdateManager.getSoftwareUpdateStatus(this, "");
        }

        // When the launcher icon starts a new instance on top of an existing task, finishing
        // returns the user to that task; the early return skips all setup below.
        if (!isTaskRoot())
        {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // The resolved debug mode drives the log, the toast and the log reporter together.
        SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = DebugLog.isEnableDebugMode(getApplicationContext(),SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        DebugLog.setEnable(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        DebugToast.setEnable(SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        LogReporter.isLogReorterEnabled(this,getString(R.string.DEBUG_LOG_FILTER));

        new Thread(new Runnable() {
            @Override
            public void run() {
                mServerController = ServerControlManager.getInstance(Qvideo.this);
                mServerController.init();
            }
        }).start();


        // Must come before the auto-login check, which reads the AUTO_LOGIN value loaded here.
        initSystemConfig();

        if (SystemConfig.AUTO_LOGIN) {
            ServerLogin.useAutoLogin = true;
        } else
            ServerLogin.useAutoLogin = false;

        // A controller status of 2 overrides the preference and turns auto-login off.
        if (mServerController != null && mServerController.getStatus() == 2) {
            ServerLogin.useAutoLogin = false;
        }

        // Only debuggable builds read the debug_toast preference (default 0); other builds force
        // 0.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SharedPreferences settings = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            SystemConfig.ENABLE_DEBUG_TOAST = settings.getInt("debug_toast", 0);
        } else
            SystemConfig.ENABLE_DEBUG_TOAST = 0;
    }
	
	private void initSystemConfig(){	
		mPreferences = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);

        // Large layouts get 3 portrait and 4 landscape grid rows. Normal layouts keep the existing
        // row counts and use high-quality drawables only at DENSITY_HIGH (240 dpi) or above, so
        // 320 dpi gives true and 160 dpi gives false.
        if(getResources().getBoolean(R.bool.isLarge)) {
            Constants.LOAD_HIGH_QUALITY_DRAWABLE = true;
            Constants.SCREEN_SIZE = "large";
            Constants.GRID_ROW_NUMBER_PORTRAIT = 3;
            Constants.GRID_ROW_NUMBER_LANDSCAPE = 4;
        } else {
            Constants.SCREEN_SIZE = "normal";
            int screenDensity = getScreenDensity();
            if(screenDensity >= DisplayMetrics.DENSITY_HIGH){
                Constants.LOAD_HIGH_QUALITY_DRAWABLE = true;
            } else {
                Constants.LOAD_HIGH_QUALITY_DRAWABLE = false;
            }
        }
        com.lanmetro.debugtools.DebugLog.log("[QNAP]---Constants.GRID_ROW_NUMBER_LANDSCAPE:"+ Constants.GRID_ROW_NUMBER_LANDSCAPE);
        // Copies the landscape row count, for example 4 on a large layout.
        Constants.SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER = Constants.GRID_ROW_NUMBER_LANDSCAPE;
		// Called only for its log line; the return value is not used.
		getScreenDpi();

        // Defaults to hardware acceleration on when the key is unset.
        SystemConfig.ENABLE_HARDWARE_ACCELERATED = mPreferences.getBoolean("enable_iomx", true);
        VLCOptions.setHareWareAccelerated(SystemConfig.ENABLE_HARDWARE_ACCELERATED);
        // On a first run the flag is absent and reads false, so both keys are written true; later
        // runs read the stored show_360_button.
        if(!(mPreferences.getBoolean("enable_default_360",false))){
            mPreferences.edit().putBoolean("enable_default_360",true).apply();
            mPreferences.edit().putBoolean("show_360_button", true).apply();
            SystemConfig.SHOW_360_BUTTON = true;
        }else{
            SystemConfig.SHOW_360_BUTTON = mPreferences.getBoolean("show_360_button", true);
        }
        //disable 360 button on x86_64 or Koibot devices
        if(QCL_ABI_Helper.isSupported("x86_64") || QCL_AndroidDevice.isKoibotDevice()){
            // Writing enable_default_360 back to false makes the next launch take the first-run
            // branch again, which this block then turns off again.
            SystemConfig.SHOW_360_BUTTON = false;
            mPreferences.edit().putBoolean("enable_default_360",false).apply();
            mPreferences.edit().putBoolean("show_360_button", false).apply();
        }
        // Defaults to false; onCreate reads this value right after this method returns.
        SystemConfig.AUTO_LOGIN = mPreferences.getBoolean("auto_login", false);
        QCL_NetworkCheck.networkIsAvailable(this);
        Constants.HAS_SERVERLOGIN_PAGE = mPreferences.getBoolean("serverlogin_page", false);
        com.lanmetro.debugtools.DebugLog.log("[QNAP]---HAS_SERVERLOGIN_PAGE:"+ Constants.HAS_SERVERLOGIN_PAGE);

        SystemConfig.appUserAgentName = QCL_CommandHelper.getAPPUserAgentName(this);
        if(getResources().getBoolean(R.bool.isLarge)) {
            // Defaults to pinned on large layouts and unpinned otherwise. commit writes the value
            // back at once, so the key exists afterward.
            SystemConfig.PIN_THE_LEFT_PANEL = mPreferences.getBoolean("pin_the_left_panel", true);
            mPreferences.edit().putBoolean("pin_the_left_panel", SystemConfig.PIN_THE_LEFT_PANEL).commit();
        }else{
            SystemConfig.PIN_THE_LEFT_PANEL = mPreferences.getBoolean("pin_the_left_panel", false);
            mPreferences.edit().putBoolean("pin_the_left_panel", SystemConfig.PIN_THE_LEFT_PANEL).commit();
        }
        // On TAS devices the download size and auto-login are reset, and wifi_only is forced to
        // false in the same preferences file.
        if(QCL_BoxServerUtil.isTASDevice()){
            CommonResource.resetTASDownloadFolderSize(this);
            CommonResource.resetTASAutoLogin(this);
            SharedPreferences prefs = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            prefs.edit().putBoolean("wifi_only", false).commit();
        }
        // The context is set before certificates are loaded from the database.
        CertificateHelper.setContext(this.getApplicationContext());
        CertificateHelper.loadCertificateFromDB(this);
	}

	/**
	 * Returns the logical density scale factor, such as 2.0, not a dpi value.
	 */
	private float getScreenDpi(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float screenDpi = displayMetrics.density ;
		com.lanmetro.debugtools.DebugLog.log("[QNAP]---getScreenDpi density:"+ screenDpi);

        return screenDpi;
    }
    
    /**
     * Returns densityDpi of the default display, such as 320, which the 240-dpi threshold above is
     * compared against.
     */
    private int getScreenDensity(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenDensity = displayMetrics.densityDpi;
        com.lanmetro.debugtools.DebugLog.log("[QNAP]---getScreenDensity screenDensity:"+ screenDensity);
        
        return screenDensity;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.splash_horizontal;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.splash_vertical;
    }
}
