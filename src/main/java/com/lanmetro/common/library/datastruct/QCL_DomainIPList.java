/*
 * Holds the addresses a NAS reports for itself and reshapes them for other classes.
 * setDomainIPList copies another instance field by field. getLanIPsHashMap turns the LAN list into
 * the position-keyed map that QCL_Server keeps. getMyqnapcloudDeviceName derives the device part
 * of the cloud name through QCL_QNAPCommonResource.
 */
package com.lanmetro.common.library.datastruct;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The addresses a NAS reports for itself: LAN IPs, DDNS names, cloud name, WAN IP and the
 * inner and external ports. Ports are the text the NAS sent, "" when not reported.
 */
public class QCL_DomainIPList {
    private ArrayList<String> lanIPs = new ArrayList<String>();
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private String myCloudNas = "";
    private String extIP = "";
    private String innerPort = "";
    private String innerPortSsl = "";
    private String externalPort = "";
    private String externalPortSsl = "";

    public void setDomainIPList(QCL_DomainIPList list) {
        // Both lists are copied into new ArrayLists, so a later add or remove on either instance's
        // list does not reach the other. The source list must not be null.
        lanIPs = new ArrayList<String>(list.lanIPs);
        ddnsList = new ArrayList<String>(list.ddnsList);
        myCloudNas = list.myCloudNas;
        extIP = list.extIP;
        innerPort = list.innerPort;
        innerPortSsl = list.innerPortSsl;
        externalPort = list.externalPort;
        externalPortSsl = list.externalPortSsl;
    }

    public ArrayList<String> getLanIPs() {
        return lanIPs;
    }

    public void setLanIPs(ArrayList<String> lanIPs) {
        // Unlike setDomainIPList, this keeps the caller's list itself, so later changes made
        // through either reference are seen by both.
        this.lanIPs = lanIPs;
    }

    /** The LAN IPs by position ("0", "1", ...), the form QCL_Server.setLocalIP takes. */
    public HashMap<String, String> getLanIPsHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < lanIPs.size(); i++)
            map.put(String.valueOf(i), lanIPs.get(i));
        return map;
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public void setDdnsList(ArrayList<String> ddnsList) {
        this.ddnsList = ddnsList;
    }

    public String getMyCloudNas() {
        return myCloudNas;
    }

    public void setMyCloudNas(String myCloudNas) {
        this.myCloudNas = myCloudNas;
    }

    /** The device part of the cloud name; "" when the name is not a cloud one. */
    public String getMyqnapcloudDeviceName() {
        return QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(myCloudNas);
    }

    public String getExtIP() {
        return extIP;
    }

    public void setExtIP(String extIP) {
        this.extIP = extIP;
    }

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String innerPort) {
        this.innerPort = innerPort;
    }

    public String getInnerPortSsl() {
        return innerPortSsl;
    }

    public void setInnerPortSsl(String innerPortSsl) {
        this.innerPortSsl = innerPortSsl;
    }

    public String getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(String externalPort) {
        this.externalPort = externalPort;
    }

    public String getExternalPortSsl() {
        return externalPortSsl;
    }

    public void setExternalPortSsl(String externalPortSsl) {
        this.externalPortSsl = externalPortSsl;
    }
}
