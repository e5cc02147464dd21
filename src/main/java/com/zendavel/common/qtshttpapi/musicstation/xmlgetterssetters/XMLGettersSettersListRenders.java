/*
 * Builds RenderDeviceInfo records from device elements, plus a status and a device count. A device
 * start creates a record, the field ends inside it set its values, and the device end appends it
 * to the list. Names are compared ignoring case.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersListRenders implements BaseSaxXMLParser {

    private String status = "";
    private String deviceCount = "";
    private ArrayList<RenderDeviceInfo> deviceList = new ArrayList<RenderDeviceInfo>();
    /**
     * Null before the first device start, so a field element outside any device element would call
     * a setter on null.
     */
    private RenderDeviceInfo deviceInfo = null;

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("device")) {
            deviceInfo = new RenderDeviceInfo();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("status")) {
            status = elementValue;
        } else if (localName.equalsIgnoreCase("deviceCount")) {
            // Raw text, independent of how many records the list ends up with.
            deviceCount = elementValue;
        } else if (localName.equalsIgnoreCase("device")) {
            deviceList.add(deviceInfo);
        } else if (localName.equalsIgnoreCase("deviceId")) {
            deviceInfo.setDeviceID(elementValue);
        } else if (localName.equalsIgnoreCase("deviceName")) {
            deviceInfo.setDeviceName(elementValue);
        } else if (localName.equalsIgnoreCase("type")) {
            // type and deviceType are separate elements mapped to separate setters.
            deviceInfo.setType(elementValue);
        } else if (localName.equalsIgnoreCase("mac")) {
            deviceInfo.setMac(elementValue);
        } else if (localName.equalsIgnoreCase("model")) {
            deviceInfo.setModel(elementValue);
        } else if (localName.equalsIgnoreCase("ip")) {
            deviceInfo.setIp(elementValue);
        } else if (localName.equalsIgnoreCase("maxVolume")) {
            deviceInfo.setMaxVolume(elementValue);
        } else if (localName.equalsIgnoreCase("deviceType")) {
            deviceInfo.setDeviceType(elementValue);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public ArrayList<RenderDeviceInfo> getDeviceList() {
        return deviceList;
    }
}
