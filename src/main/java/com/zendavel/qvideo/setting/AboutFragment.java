/*
 * Customises the shared about screen from QBU_AboutFragment. init picks which numeric about items
 * appear, and the remaining overrides supply the tutorial and update fragments, logo, requirement
 * page, license activity and style. useCustomerPortal starts the support portal, filling in NAS
 * details when the hosting activity provides them. onActivityResult resets the inherited click
 * counter after request code 6 when debug logging is configured but the log reporter is off.
 */
package com.zendavel.qvideo.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.login.TutorialFragment;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public class AboutFragment extends QBU_AboutFragment {

    @Override
    protected boolean init(ViewGroup container) {
        super.init(container);
        try {
            // The debug build additionally shows item -1009
            if (DebugLog.isEnableDebugMode(getActivity(), false) && QnapDeviceIcon.getDebugConfig() != null) {
                // Requires both debug mode and a non-null debug config from QnapDeviceIcon; if
                // either is missing, the else list is used.
                setAboutItemsSupported(new int[]{-1000, -1001, -1002, -1007, -1003, -1004, -1005, -1006, -1009, -1010, -1011, -1012});
            } else {
                setAboutItemsSupported(new int[]{-1000, -1001, -1002, -1007, -1003, -1004, -1005, -1006, -1010, -1011, -1012});
            }
            // The version view gets this fragment as its click listener, so taps on it reach this
            // fragment's click handling; a missing view is simply skipped.
            View feedbackView = container.findViewById(R.id.qbu_IDTV_Version);
            if (feedbackView != null) {
                feedbackView.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when the try block throws.
        return true;
    }

    @Override
    protected Fragment getTutorialFragment() {
        return new TutorialFragment();
    }

    @Override
    protected int getLogoId() {
        return R.drawable.ic_icon_logo_qvideo;
    }

    @Override
    protected String getRequirementFileName() {
        return "requirement.html";
    }

    @Override
    protected void showLicensePage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getContext(), LicenseDeclareActivity.class);
        startActivity(intent);
    }

    @Override
    protected Fragment getSoftwareUpdateFragment() {
        return new SoftwareUpdateFragment();
    }

    @Override
    protected Class<?> getTutorialClass() {
        return null;
    }

    @Override
    protected Class<?> getSoftwareUpdateClass() {
        return null;
    }

    @Override
    protected String getCustomAppName() {
        return null;
    }

    @Override
    protected String getDisclaimerAppendString() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 6 is handled here. The reset happens when the DEBUG_LOG string is
        // exactly "true" and the log reporter is not enabled for the DEBUG_LOG_FILTER string.
        if (requestCode == 6) {
            boolean debugEnable = getActivity().getString(R.string.DEBUG_LOG).equals("true");
            String filter = getActivity().getString(R.string.DEBUG_LOG_FILTER);
            if (debugEnable && !LogReporter.isLogReorterEnabled(getActivity().getApplicationContext(), filter)) {
                nClickCounter = 0;
            }
        }
    }

    @Override
    protected boolean useCustomerPortal(int supportID) {
        QCP_CustomerPortal qcp_customerPortal = new QCP_CustomerPortal(supportID);
        // NAS and station details are copied only when the hosting activity implements
        // QBU_INASDetailInfo, as AboutQvideoWithComm does; otherwise the portal starts with just
        // the support ID.
        if (getActivity() instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo inasDetailInfo = (QBU_INASDetailInfo) getActivity();
            qcp_customerPortal.setFirmware(inasDetailInfo.getFirmwareVersion());
            qcp_customerPortal.setNasModel(inasDetailInfo.getNASModel());
            qcp_customerPortal.setNasDisplay(inasDetailInfo.getNASDisplay());
            qcp_customerPortal.setStationName(inasDetailInfo.getStationName());
            qcp_customerPortal.setStationVersion(inasDetailInfo.getStationVersion());
            qcp_customerPortal.setSupportStyleVersion(QCP_DefineValue.SupportStyle.STYLE_2);
        }
        qcp_customerPortal.start(getContext());
        // Always returns true after starting the portal.
        return true;
    }

    @Override
    protected AboutStyle getAboutStyle() {
        return AboutStyle.STYLE_2;
    }
}
