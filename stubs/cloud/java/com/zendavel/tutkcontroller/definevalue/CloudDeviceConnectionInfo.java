package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;

/**
 * Stand-in: how the cloud link relay (TUTK P2P) reaches one device. The relay can't be had here and
 * knows no devices, so an info stays as made: no vlink id, no ports, no addresses, not connected.
 */
public class CloudDeviceConnectionInfo {
    private String vlinkId = "";
    private String clientPublicIp = "";
    private int internalPort = 0;
    private int internalSslPort = 0;
    private int externalPort = 0;
    private int externalSslPort = 0;
    private boolean connectByQUTK = false;
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private ArrayList<String> lanIpV4List = new ArrayList<String>();
    private ArrayList<String> wanIpV4List = new ArrayList<String>();

    public String getVlinkId() {
        return vlinkId;
    }

    public String getClientPublicIp() {
        return clientPublicIp;
    }

    public int getInternalPort() {
        return internalPort;
    }

    public int getInternalSslPort() {
        return internalSslPort;
    }

    public int getExternalPort() {
        return externalPort;
    }

    public int getExternalSslPort() {
        return externalSslPort;
    }

    public boolean isConnectByQUTK() {
        return connectByQUTK;
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public ArrayList<String> getLanIpV4List() {
        return lanIpV4List;
    }

    public ArrayList<String> getWanIpV4List() {
        return wanIpV4List;
    }
}
