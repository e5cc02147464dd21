/*
 * A mutable holder of one interface's traffic figures. Every value is text except the integer
 * sampling interval, and each string starts empty. Setters store what they are given without
 * checks.
 */
package com.zendavel.qdk.qtshttp.system.dashboard;

import java.util.ArrayList;

/**
 * Traffic of one network interface: its names, received and sent amounts and the sampling
 * interval.
 */
public class BandwidthInfo {
    private String isQAPort = "";
    private String rx = "";
    private String tx = "";
    private String dname = "";
    private int bandwidthInterval;
    /**
     * Has no setter. Callers add names through the list that getNameList returns, which is this
     * object's own list, not a copy.
     */
    private ArrayList<String> nameList = new ArrayList<String>();

    public String getIsQAPort() {
        return isQAPort;
    }

    public void setIsQAPort(String isQAPort) {
        this.isQAPort = isQAPort;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public int getBandwidthInterval() {
        return bandwidthInterval;
    }

    public void setBandwidthInterval(int bandwidthInterval) {
        this.bandwidthInterval = bandwidthInterval;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }
}
