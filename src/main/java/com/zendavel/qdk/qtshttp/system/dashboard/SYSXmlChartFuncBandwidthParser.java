/*
 * Collects per-interface network bandwidth entries from SAX callbacks into a list of BandwidthInfo
 * objects. A start tag whose name contains eth, bond, wlan or tbtbr opens a fresh current entry.
 * Later end tags fill it with rx, tx, dname and QA-port values, and its closing tag gives it a
 * display name, stamps the last parsed interval and appends it. All state is shared across
 * callbacks, so document order matters: bandwidth_interval and BridgeCount only affect interfaces
 * closed after them. Bond, wlan and tbtbr entries close only on the tag whose suffix equals the
 * next expected counter (bond0, then bond1). Counters are never reset, so numbering continues if
 * an instance is reused.
 */
package com.zendavel.qdk.qtshttp.system.dashboard;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlChartFuncBandwidthParser implements QCL_BaseSaxXMLParser {

    /**
     * Created lazily on the first start callback with a non-null tag and value, so getEthList
     * returns null until then unless setEthList supplied a list.
     */
    private ArrayList<BandwidthInfo> ethList = null;
    /**
     * The entry currently being filled; it is replaced at each matching start tag and appended to
     * ethList by reference when its closing tag ends.
     */
    private BandwidthInfo bandwidthInfo = null;
    //xmlTag's data value
    private int bandwidthInterval = 5;
    private int ethCount = 0;
    private int bridgeCount = 0;
    /**
     * Set by is_QA_port and consumed by the next eth entry without a dname, which then gets a USB
     * name and clears the flag.
     */
    private boolean isQAPort = false;
    /**
     * True from an eth start tag until the generic eth end branch runs, so that branch closes at
     * most one entry per start.
     */
    private boolean inEth = false;

    /**
     * Per-kind counters number the default display names, and for bond, wlan and tbtbr they also
     * select which suffixed tag counts as the closing tag.
     */
    private int ethNumber = 0;
    private int usbNumber = 0;
    private int bondNumber = 0;
    private int wlanNumber = 0;
    private int tbtbrNumber = 0;
    private String[] eth_index_list;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        if (value == null || localName == null) return;

        // These are substring tests, so a tag like eth_count also opens a new entry.
        if (localName.contains("eth")) {
            inEth = true;
            bandwidthInfo = new BandwidthInfo();
        } else if (localName.contains("bond")) {
            bandwidthInfo = new BandwidthInfo();
        } else if (localName.contains("wlan")) {
            bandwidthInfo = new BandwidthInfo();
        } else if (localName.contains("tbtbr")) {
            bandwidthInfo = new BandwidthInfo();
        }

        if(ethList == null){
            ethList = new ArrayList<BandwidthInfo>();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if(value==null || localName==null)return;

        // For scalar settings, a value that fails to parse is logged and the previous value is
        // kept.
        if (localName.equalsIgnoreCase("bandwidth_interval")) {
            try {
                bandwidthInterval = Integer.parseInt(value);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } else if (localName.equalsIgnoreCase("eth_count")) {
            try {
                ethCount = Integer.parseInt(value);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } else if (localName.equalsIgnoreCase("BridgeCount")) {
            try {
                bridgeCount = Integer.parseInt(value);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } else if (localName.equalsIgnoreCase("is_QA_port")) {
            bandwidthInfo.setIsQAPort(value);
            if (value.equals("1"))
                isQAPort = true;
            else
                isQAPort = false;
        }else if (localName.equalsIgnoreCase("rx")) {
            bandwidthInfo.setRx(value);
        }else if (localName.equalsIgnoreCase("tx")) {
            bandwidthInfo.setTx(value);
        }else if (localName.equalsIgnoreCase("bond" + String.valueOf(bondNumber))) {
            if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length()>0){
                bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
            }else{
                String[] bond_eth = value.split(",");
                String nic_no_str = "";
                for (int i = 0; i < bond_eth.length; i++) {
                    try {
                        int index = Integer.parseInt(bond_eth[i]);
                        nic_no_str = nic_no_str + (index + 1);
                        if (i + 1 < bond_eth.length)
                            nic_no_str = nic_no_str + "+";
                    } catch (Exception e) {
                        DebugLog.log(e);
                        nic_no_str = nic_no_str + String.valueOf(i + 1);
                        if (i + 1 < bond_eth.length)
                            nic_no_str = nic_no_str + "+";
                    }
                }
                bandwidthInfo.getNameList().add("LAN " + nic_no_str);
            }
            bandwidthInfo.setBandwidthInterval(bandwidthInterval);
            ethList.add(bandwidthInfo);
            bondNumber++;
        }else if(localName.equalsIgnoreCase("wlan" + String.valueOf(wlanNumber)) || localName.equalsIgnoreCase("wlan " + String.valueOf(wlanNumber)) ){
            if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length()>0){
                bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
            }else{
                bandwidthInfo.getNameList().add("Wi-Fi " + String.valueOf(wlanNumber + 1));
            }
            bandwidthInfo.setBandwidthInterval(bandwidthInterval);
            ethList.add(bandwidthInfo);
            wlanNumber++;
        }else if (localName.equalsIgnoreCase("tbtbr" + String.valueOf(tbtbrNumber))) {
            if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length()>0) {
                bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
            }else {
                // Names are numbered only when a BridgeCount parsed earlier exceeds 1.
                if (bridgeCount > 1)
                    bandwidthInfo.getNameList().add("Thunderbolt " + String.valueOf(tbtbrNumber + 1));
                else
                    bandwidthInfo.getNameList().add("Thunderbolt");
            }
            bandwidthInfo.setBandwidthInterval(bandwidthInterval);
            ethList.add(bandwidthInfo);
            tbtbrNumber++;
        }else if (localName.equalsIgnoreCase("dname")) {
            bandwidthInfo.setDname(value);
        }else if (localName.contains("eth") && inEth) {
            inEth = false;
            if (bandwidthInfo == null || bandwidthInfo.getRx() == null || bandwidthInfo.getRx().length() <= 0 || bandwidthInfo.getTx()== null || bandwidthInfo.getTx().length()<=0) {
                return;
            }

            if (bandwidthInfo.getDname() != null && bandwidthInfo.getDname().length() > 0) {
                bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
            } else if(isQAPort){
                bandwidthInfo.getNameList().add("USB " + String.valueOf(usbNumber + 1));
                usbNumber++;
                isQAPort = false;
            }else {
                bandwidthInfo.getNameList().add("LAN " + String.valueOf(ethNumber + 1));
                ethNumber++;
            }
            bandwidthInfo.setBandwidthInterval(bandwidthInterval);
            ethList.add(bandwidthInfo);
        }
    }

    public ArrayList<BandwidthInfo> getEthList(){
        return ethList;
    }

    public void setEthList(ArrayList<BandwidthInfo> ethList){
        this.ethList = ethList;
    }
}
