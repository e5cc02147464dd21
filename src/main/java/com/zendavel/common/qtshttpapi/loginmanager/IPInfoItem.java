/*
 * Describes one candidate way to reach a server: an address and port string, a ping time, a
 * port-type code and a connection-type code, a one-try flag, a user-input-port flag, a URL status
 * and a certificate common name. Each value has a plain getter and setter with no checks.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

public class IPInfoItem
{

    /**
     * Connection-type codes stored in mConnectIPType.
     */
    public static final int UNKNOWN = 0;
    public static final int LANIP = 1;
    public static final int WANIP = 2;
    public static final int myQNAPcloud = 3;
    public static final int CloudLink = 4;
    public static final int CloudLinkRetry = 5;
    public static final int CloudLinkRelay = 6;
    public static final int DDNS = 7;
    /**
     * Port-type codes for mPorttype; their numbers 1 to 3 overlap the connection-type codes, so
     * the field that holds a value decides its meaning.
     */
    public static final int InternalPort = 1;
    public static final int ExternalPort = 2;
    public static final int MappedPort = 3;
    public static final String TUTKaddr = "127.0.0.1";
    public static final String FirstTUTK = "cloudlink";
    public static final String SecondTUTK = "cloudlinkretry";
    private String mAddress = "";
    private String mPort = "";
    /**
     * Stays -1 until a ping time is set.
     */
    private int mPingTime = -1;
    private int mPorttype = InternalPort;
    private int mConnectIPType = UNKNOWN;
    private boolean mOneTry = false;
    private boolean mUseUserInputPort = false;
    /**
     * Starts at 0x42 until setUrlStatus changes it.
     */
    private int urlStatus = 0x42;
    private String certificateCommonName = "";
    
    /**
     * Leaves the ping time at -1, the port type at InternalPort and the connection type at
     * UNKNOWN.
     */
    public IPInfoItem()
    {
        this.mAddress = "";
        this.mPort = "";
    }
    
    /**
     * Takes connectIPtype before porttype, the reverse of the field order, so swapped arguments
     * would compile silently.
     */
    public IPInfoItem(String address, String port, int pingtime, int connectIPtype, 
            int porttype, boolean oneTry, boolean useUserInputPort){
        this.mAddress = address;
        this.mPort = port;
        this.mPingTime = pingtime;
        this.mPorttype = porttype;
        this.mConnectIPType = connectIPtype;
        this.mOneTry = oneTry;
        this.mUseUserInputPort = useUserInputPort;
    }
    public boolean getOneTry(){
        return this.mOneTry;
    }
    
    public void setOneTry(boolean isOneTry){
        this.mOneTry = isOneTry;
    }

    public String getAddress()
    {
        return this.mAddress;
    }
    public void setAddress(String address)
    {
        this.mAddress = address;
    }
    
    public String getPort()
    {
        return this.mPort;
    }
    public void setPort(String port)
    {
        this.mPort = port;
    }
    public int getPingTime()
    {
        return this.mPingTime;
    }
    public void setPingTime(int PingTime)
    {
        this.mPingTime = PingTime;
    }
    public int getPorttype()
    {
        return this.mPorttype;
    }
    public void setPorttype(int Porttype)
    {
        this.mPorttype = Porttype;
    }
    public int getConnectIPType()
    {
        return this.mConnectIPType;
    }
    public void setConnectIPType(int ConnectIPType)
    {
        this.mConnectIPType = ConnectIPType;
    }
    
    public boolean isUseUserInputPort() {
        return this.mUseUserInputPort;
    }
    
    public void setUseUserInputPort(boolean useUserInputPort){
        this.mUseUserInputPort = useUserInputPort;
    }
    
    public int getUrlStatus()
    {
        return this.urlStatus;
    }

    public void setUrlStatus(int urlStatus)
    {
        this.urlStatus = urlStatus;
    }
    
    public String getCertificateCommonName()
    {
        return this.certificateCommonName;
    }

    public void setCertificateCommonName(String commonName)
    {
        this.certificateCommonName = commonName;
    }
}
