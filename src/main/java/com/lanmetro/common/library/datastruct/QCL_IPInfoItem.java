/*
 * Describes one candidate network route to a server: address, port and port kind, how the route
 * was found, ping time, and login and cloud-link details, and can be passed between Android
 * components as a Parcelable. There are four constructors: one from explicit values, a copy of
 * another item, one from a Parcel, and an empty one, and the last three start from the same
 * defaults. writeToParcel and the Parcel constructor list the fields in the same order, since a
 * Parcel is read back by position. Only the value constructor and setAddress pass the address
 * through the IPv6 helper, while copying and unparcelling take it as stored.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class QCL_IPInfoItem implements Parcelable {

    /**
     * Connection kinds kept in mConnectIPType; UNKNOWN is the starting value everywhere except in
     * the value constructor, which takes the kind from the caller.
     */
    public static final int UNKNOWN = 0;
    public static final int LANIP = 1;
    public static final int WANIP = 2;
    public static final int myQNAPcloud = 3;
    public static final int CloudLink = 4;
    public static final int CloudLinkRetry = 5;
    public static final int CloudLinkRelay = 6;
    public static final int DDNS = 7;
    public static final int RedirectIP = 8;

    /**
     * Port kinds kept in mPorttype; they reuse the numbers 1 to 3, so 2 means ExternalPort here
     * but WANIP among the connection kinds, and the groups must not be mixed.
     */
    public static final int ExternalPort = 2;
    public static final int InternalPort = 1;
    public static final int MappedPort = 3;
    public static final String TUTKaddr ="127.0.0.1";
    public static final String FirstTUTK = "my_qnap_cloud_link";
    public static final String SecondTUTK = "my_qnap_cloud_link_retry";

    /**
     * Values for checkCuidStatus; the field starts at 0, which equals CUID_NO_CHECK.
     */
    public static final int CUID_NO_CHECK = 0;
    public static final int CUID_CHECK_IS_THE_SAME = 1;
    public static final int CUID_CHECK_ONE_IS_EMPTY = 2;

    /**
     * Each initial value below is repeated in the copy, Parcel and empty constructors, so changing
     * a default means changing it in all four places.
     */
    private String mAddress;
    private String mPort;
    /**
     * Stays -1 until a ping time comes from the value constructor, a setter, a copy or a Parcel.
     */
    private int mPingTime = -1;
    private int mPorttype = InternalPort;
    private int mConnectIPType = UNKNOWN;
    private boolean mOneTry = false;
    private boolean mUseUserInputPort = false;
    private String mFirmware = "";
    private int urlStatus = 0x42;
    private int checkCuidStatus = 0;
    private String cuid = "";

    private String redirectIpAddress = "";
    private String redirectPort = "";
    private boolean isLoginDirect = false;
    private boolean supportNewLogin = false;
    private String hostName = "";
    private int myQNAPcloudLinkVersion = 2;
    private int myQNAPcloudLinkConnectType = -99;

    /**
     * The address goes through setAddress, so an IPv6 address given here reaches appendIPV6, while
     * the port and the other arguments are stored as given. Fields without a parameter keep their
     * declared defaults.
     */
    public QCL_IPInfoItem(String address, String port, int pingtime, int connectIPType, int porttype, boolean oneTry, boolean userInputPort) {
        mAddress = "";
        mPort = "";
        setAddress(address);
        mPort = port;
        mPingTime = pingtime;
        mPorttype = porttype;
        mConnectIPType = connectIPType;
        mOneTry = oneTry;
        mUseUserInputPort = userInputPort;
    }

    /**
     * Copies every field of IPInfo, and with null the item keeps the defaults set just above.
     * Address, port and firmware are wrapped in new String(...), which throws NullPointerException
     * if the source holds null for any of them, while the other strings are shared by reference.
     */
    public QCL_IPInfoItem(QCL_IPInfoItem IPInfo) {
        mAddress = "";
        mPort = "";
        mPingTime = -1;
        mPorttype = InternalPort;
        mConnectIPType = UNKNOWN;
        mOneTry = false;
        mUseUserInputPort = false;
        mFirmware = "";
        urlStatus = 0x42;
        checkCuidStatus = 0;
        cuid = "";
        redirectIpAddress = "";
        redirectPort = "";
        isLoginDirect = false;
        supportNewLogin = false;
        hostName = "";
        myQNAPcloudLinkVersion = 2;
        myQNAPcloudLinkConnectType = -99;
        if (IPInfo != null) {
            mAddress = new String(IPInfo.getAddress());
            mPort = new String(IPInfo.getPort());
            mPingTime = IPInfo.getPingTime();
            mPorttype = IPInfo.getPorttype();
            mConnectIPType = IPInfo.getConnectIPType();
            mOneTry = IPInfo.getOneTry();
            mUseUserInputPort = IPInfo.isUseUserInputPort();
            mFirmware = new String(IPInfo.getFirmware());
            urlStatus = IPInfo.getUrlStatus();
            checkCuidStatus = IPInfo.getCheckCuidStatus();
            cuid = IPInfo.getCuid();

            redirectIpAddress = IPInfo.getRedirectIpAddress();
            redirectPort = IPInfo.getRedirectPort();
            isLoginDirect = IPInfo.isLoginDirect();
            supportNewLogin = IPInfo.isSupportNewLogin();
            hostName = IPInfo.getHostName();
            myQNAPcloudLinkVersion= IPInfo.getMyQNAPcloudLinkVersion();
            myQNAPcloudLinkConnectType = IPInfo.getMyQNAPcloudLinkConnectType();
        }
    }

    /**
     * Rebuilds an item written by writeToParcel. Reads are positional, so each read must match the
     * write order and type exactly, and changing one side without the other shifts every later
     * field. Every default assigned above is then overwritten by a read.
     */
    public QCL_IPInfoItem(Parcel in){
        mAddress = "";
        mPort = "";
        mPingTime = -1;
        mPorttype = InternalPort;
        mConnectIPType = UNKNOWN;
        mOneTry = false;
        mUseUserInputPort = false;
        mFirmware = "";
        urlStatus = 0x42;
        checkCuidStatus = 0;
        cuid = "";
        redirectIpAddress = "";
        redirectPort = "";
        isLoginDirect = false;
        supportNewLogin = false;
        hostName = "";
        myQNAPcloudLinkVersion = 2;
        myQNAPcloudLinkConnectType = -99;
        mAddress = in.readString();
        mPort = in.readString();
        mPingTime = in.readInt();
        mPorttype = in.readInt();
        mConnectIPType = in.readInt();
        // Booleans travel as ints: only 1 reads as true and any other value reads as false.
        mOneTry = (in.readInt() == 1) ?true : false;
        mUseUserInputPort = (in.readInt() == 1) ?true : false;
        mFirmware = in.readString();
        urlStatus = in.readInt();
        checkCuidStatus = in.readInt();
        cuid = in.readString();
        redirectIpAddress = in.readString();
        redirectPort = in.readString();
        isLoginDirect = (in.readInt() == 1) ? true : false;
        supportNewLogin = (in.readInt() == 1) ? true : false;
        hostName = in.readString();
        myQNAPcloudLinkVersion= in.readInt();
        myQNAPcloudLinkConnectType = in.readInt();
    }

    /**
     * Empty item with the same defaults as the field declarations, meant to be filled through
     * setters.
     */
    public QCL_IPInfoItem() {
        mAddress = "";
        mPort = "";
        mPingTime = -1;
        mPorttype = InternalPort;
        mConnectIPType = UNKNOWN;
        mOneTry = false;
        mUseUserInputPort = false;
        mFirmware = "";
        urlStatus = 0x42;
        checkCuidStatus = 0;
        cuid ="";
        redirectIpAddress = "";
        redirectPort = "";
        isLoginDirect = false;
        supportNewLogin = false;
        hostName = "";
        myQNAPcloudLinkVersion = 2;
        myQNAPcloudLinkConnectType = -99;
    }

    public boolean getOneTry() {
        return mOneTry;
    }

    public void setOneTry(boolean isOneTry) {
        mOneTry = isOneTry;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * IPv6 addresses are handed to QCL_QNAPCommonResource.appendIPV6 before storing, and other
     * addresses are stored unchanged.
     */
    public void setAddress(String address) {
        mAddress = QCL_QNAPCommonResource.isIPV6(address) ? QCL_QNAPCommonResource.appendIPV6(address) : address;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String port) {
        mPort = port;
    }

    public int getPingTime() {
        return mPingTime;
    }

    public void setPingTime(int PingTime) {
        mPingTime = PingTime;
    }

    public int getPorttype() {
        return mPorttype;
    }

    public void setPorttype(int Porttype) {
        mPorttype = Porttype;
    }

    public int getConnectIPType() {
        return mConnectIPType;
    }

    public void setConnectIPType(int ConnectIPType) {
        mConnectIPType = ConnectIPType;
    }

    public boolean isUseUserInputPort() {
        return mUseUserInputPort;
    }

    public void setUseUserInputPort(boolean useUserInputPort) {
        mUseUserInputPort = useUserInputPort;
    }

    public int getUrlStatus() {
        return urlStatus;
    }

    public void setUrlStatus(int urlStatus) {
        this.urlStatus = urlStatus;
    }

    public String getFirmware() {
        return mFirmware;
    }

    public void setFirmware(String firmware) {
        mFirmware = firmware;
    }

    public String getCuid(){
        return cuid;
    }

    public void setCuid(String cuid){
        this.cuid = cuid;
    }

    public int getCheckCuidStatus(){
        return checkCuidStatus;
    }

    public void setCheckCuidStatus(int cuidStatus){
        checkCuidStatus = cuidStatus;
    }

    public String getRedirectIpAddress(){
        return redirectIpAddress;
    }

    public void setRedirectIpAddress(String IP){
        redirectIpAddress = IP;
    }

    public String getRedirectPort(){
        return redirectPort;
    }

    public void setRedirectPort(String port){
        redirectPort = port;
    }

    public boolean isLoginDirect(){
        return isLoginDirect;
    }

    public void setLoginDirect(boolean isLoginDirect){
        this.isLoginDirect = isLoginDirect;
    }

    public boolean isSupportNewLogin(){
        return supportNewLogin;
    }

    public void setSupportNewLogin(boolean supportNewLogin){
        this.supportNewLogin = supportNewLogin;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getMyQNAPcloudLinkVersion() {
        return myQNAPcloudLinkVersion;
    }

    public void setMyQNAPcloudLinkVersion(int myQNAPcloudLinkVersion) {
        this.myQNAPcloudLinkVersion = myQNAPcloudLinkVersion;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return myQNAPcloudLinkConnectType;
    }

    public void setMyQNAPcloudLinkConnectType(int myQNAPcloudLinkConnectType) {
        this.myQNAPcloudLinkConnectType = myQNAPcloudLinkConnectType;
    }

    /**
     * True only for CloudLink (4) and CloudLinkRetry (5); CloudLinkRelay (6), for example, returns
     * false.
     */
    public boolean isConnectByCloudLink(){
        return (mConnectIPType == CloudLink || mConnectIPType == CloudLinkRetry);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mAddress);
        out.writeString(mPort);
        out.writeInt(mPingTime);
        out.writeInt(mPorttype);
        out.writeInt(mConnectIPType);
        out.writeInt((mOneTry) ? 1:0);
        out.writeInt((mUseUserInputPort)? 1:0);
        out.writeString(mFirmware);
        out.writeInt(urlStatus);
        out.writeInt(checkCuidStatus);
        out.writeString(cuid);
        out.writeString(redirectIpAddress);
        out.writeString(redirectPort);
        out.writeInt((isLoginDirect) ? 1:0);
        out.writeInt((supportNewLogin) ? 1:0);
        out.writeString(hostName);
        out.writeInt(myQNAPcloudLinkVersion);
        out.writeInt(myQNAPcloudLinkConnectType);
    }

    /**
     * Android uses this to rebuild items. createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<QCL_IPInfoItem> CREATOR = new Parcelable.Creator<QCL_IPInfoItem>() {
        @Override
        public QCL_IPInfoItem createFromParcel(Parcel in) {
            return new QCL_IPInfoItem(in);
        }
        @Override
        public QCL_IPInfoItem[] newArray(int size) {
            return new QCL_IPInfoItem[size];
        }
    };
}
