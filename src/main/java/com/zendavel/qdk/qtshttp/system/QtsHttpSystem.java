package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.qmediacs.MCStatusResult;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;
import java.util.ArrayList;

import com.zendavel.common.qtshttpapi.util.CommonFunctions;

/**
 * The NAS system as a login found it: session id, identity, firmware and the account's rights.
 */
public class QtsHttpSystem {
    private String mSid = "";
    private String mCuid = "";
    private String mModelName = "";
    private String mDisPlayModelName = "";
    private String mFWversion = "";
    private String mIsAdmin = "";
    private String mQtoken = "";
    private String mEmergencyTryCount = "";
    private String mEmergencyTryLimit = "";

    /**
     * Reads the values from the login's XML answer.
     */
    public QtsHttpSystem(String sid, CommonFunctions answer) {
        mSid = sid;
        update(answer);
    }

    public void update(CommonFunctions answer) {
        mCuid = answer.getTagValue("cuid");
        mModelName = answer.getTagValue("modelName");
        mDisPlayModelName = answer.getTagValue("displayModelName");
        mFWversion = answer.getTagValue("version");
        mIsAdmin = answer.getTagValue("isAdmin");
        mQtoken = answer.getTagValue("qtoken");
        mEmergencyTryCount = answer.getTagValue("emergency_try_count");
        mEmergencyTryLimit = answer.getTagValue("emergency_try_limit");
    }

    public String getSid() {
        return mSid;
    }

    public String getCuid() {
        return mCuid;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDisPlayModelName() {
        return mDisPlayModelName;
    }

    public String getFWversion() {
        return mFWversion;
    }

    public String getIsAdmin() {
        return mIsAdmin;
    }

    public String getQtoken() {
        return mQtoken;
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public void logout() {
        mSid = "";
    }
    private String mSystemInfo = "";

    public String getSystemInfo() {
        return mSystemInfo;
    }

    private boolean mZfsSupport;

    public boolean isZfsSupport() {
        return mZfsSupport;
    }
}
