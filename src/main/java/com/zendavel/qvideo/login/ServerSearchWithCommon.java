/*
 * Configures the inherited server-search screen through overridden hooks that choose pages, flags,
 * icons and styles, and routes results and back navigation. goToEditNASPage opens EditServer in
 * add mode and waits for a result. onActivityResult closes this screen on RESULT_OK for the two
 * add-server codes. For code 10 it either goes through checkServerLoginPage or finishes, depending
 * on Constants.HAS_SERVERLOGIN_PAGE. The back key and the home arrow both go through
 * checkServerLoginPage. onStart registers a device-icon observer that redraws the inherited server
 * list on the main thread.
 */
package com.zendavel.qvideo.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.setting.AboutQvideoWithComm;
import com.zendavel.qvideo.util.Constants;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class ServerSearchWithCommon extends QBW_SearchNas {
    /**
     * Both request codes get the same handling in onActivityResult: RESULT_OK finishes this screen
     * and RESULT_CANCELED leaves it open.
     */
    public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 1;

    @Override
    protected boolean isEndOfLifeApp(){
        return false;
    }

    /**
     * End of service is reported as true while end of life stays false; the base class decides
     * what each flag changes.
     */
    @Override
    protected boolean isEndOfServiceApp(){
        return true;
    }

    @Override
    protected Class<?> getServerEditPageClass(){
        return EditServer.class;
    }

    @Override
    protected Class<?> getAboutPageClass(){
        return AboutQvideoWithComm.class;
    }
    @Override
    protected Class<?> getQidLoginPageClass() {
        return QBW_QidLogin.class;
    }

    /**
     * Returns null instead of a list, so no extra runtime permissions are supplied from here.
     */
    @Override
    protected ArrayList<Integer> getDynamicPermissionList() {
        return null;
    }
    /**
     * 0 is Android's null resource id, so this hook and the two background hooks below supply no
     * drawable.
     */
    @Override
    protected int getIDimgIcon() {
        return 0;
    }
    @Override
    protected boolean isNeedQidLogin() {
        return true;
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    @Override
    protected int getServerStateBackground() {
        return 0;
    }

    /**
     * No startup-wizard page is supplied, while a region page and region style are.
     */
    @Override
    protected Class<?> getStartupWizardPageClass() {
        return null;
    }

    @Override
    protected Class<?> getRegionSettingPageClass() {
        return QBU_RegionSettingActivity.class;
    }
    @Override
    protected QCL_RegionUtil.RegionStyle getRegionSettingStyle(){
        return QCL_RegionUtil.RegionStyle.STYLE_2;
    }

    @Override
    protected void goToEditNASPage(QCL_Server server){
        Intent it = new Intent(ServerSearchWithCommon.this, this.getServerEditPageClass());
        if(server == null){
            server = null;
        }

        // The edit page receives add mode, the server that was picked (possibly null) and error
        // code 0, and its result comes back under REQUESTCODE_ADDSERVERFROMSERVERSEARCH.
        it.putExtra("addServer", true);
        it.putExtra("server",server);
        it.putExtra("errorCode", 0);
        startActivityForResult(it, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---ServerSearchWithCommon onActivityResult requestCode:" + requestCode);
        DebugLog.log("[QNAP]---ServerSearchWithCommon onActivityResult resultCode:" + resultCode);
        // super runs first, so the base class sees every result before the branches below act on
        // it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_ADDSERVERFROMSERVERSEARCH:
                if (resultCode == RESULT_CANCELED) {
                } else if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            case REQUESTCODE_ADDSERVERMANUALLY:
                if (resultCode == RESULT_CANCELED) {
                } else if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            // result of the QID login page
            case 10:
                if (resultCode == RESULT_CANCELED) {
                } else if(resultCode == RESULT_OK){
                    // With no server-login page yet, ServerLogin is set up and opened; otherwise
                    // this screen finishes and returns to the existing one.
                    if (!Constants.HAS_SERVERLOGIN_PAGE){
                        checkServerLoginPage();
                    }
                    else {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The home arrow takes the same path as the back key, and the base class still gets
            // the event afterwards.
            case android.R.id.home:
                checkServerLoginPage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * When HAS_SERVERLOGIN_PAGE is false, CommonResource.initServerLogin runs before
     * ServerLogin.createIntent, then this screen finishes. Otherwise the default back behaviour of
     * the base class applies.
     */
    private void checkServerLoginPage() {
        if (!Constants.HAS_SERVERLOGIN_PAGE) {
            DebugLog.log("[QNAP]---first init ServerLogin");
            CommonResource.initServerLogin(this);
            Intent it = ServerLogin.createIntent(this);
            startActivity(it);
            finish();
        } else {
            DebugLog.log("[QNAP]---second init later");
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is handled on key up and returns true, so the base class never sees the back
            // key-up; every other key goes to super.
            case KeyEvent.KEYCODE_BACK: {
                checkServerLoginPage();
                return true;
            }
            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception while registering the observer is only printed, and the screen keeps
        // working without live icon refreshes.
        try {
            QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
                @Override
                public void onDeviceIconDataChanged() {
                    DebugLog.log("DeviceIcon DB changed!!");
                    // Posting to the main looper keeps notifyDataSetChanged on the UI thread,
                    // whichever thread delivers the callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post( new Runnable(){
                        public void run(){
                            mServerListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
