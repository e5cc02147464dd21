package com.lanmetro.common.library.login.myqnapcloudlink;

/**
 * A tunnel the cloud link opened to a NAS: the local port it is mapped to (0 when none) and how it
 * connects (direct or relayed).
 */
public class QCL_CloudLinkConnectInfo {
    private final int mMappedPort;
    private final int mConnectType;

    public QCL_CloudLinkConnectInfo(int mappedPort, int connectType) {
        mMappedPort = mappedPort;
        mConnectType = connectType;
    }

    public int getMappedPortInt() {
        return mMappedPort;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return mConnectType;
    }
}
