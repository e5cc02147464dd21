/*
 * Turns the response's list of Bluetooth devices into BluetoothDeviceInfo records, along with a
 * status and a total. A data start opens a new record, the following field ends fill it, and the
 * data end appends it, so nesting order decides what lands in the list. Local names are matched
 * ignoring case.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.BluetoothDeviceInfo;
import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersBluetoothScanDevice implements BaseSaxXMLParser {

    private String status = "";
    private String total = "";
    private ArrayList<BluetoothDeviceInfo> bluetoothDeviceInfoList = new ArrayList<BluetoothDeviceInfo>();
    /**
     * Null until the first data start, so a Deviceid or other field end arriving earlier would
     * dereference null.
     */
    private BluetoothDeviceInfo bluetoothDeviceInfo = null;

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("data")) {
            bluetoothDeviceInfo = new BluetoothDeviceInfo();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("status")) {
            status = elementValue;
        } else if (localName.equalsIgnoreCase("Total")) {
            // Stored as text; it neither checks nor sizes the list.
            this.total = elementValue;
        } else if (localName.equalsIgnoreCase("data")) {
            // Adds whatever record is current, so two data ends with no start between them would
            // add the same object twice.
            bluetoothDeviceInfoList.add(bluetoothDeviceInfo);
        } else if (localName.equalsIgnoreCase("Deviceid")) {
            bluetoothDeviceInfo.setDeviceID(elementValue);
        } else if (localName.equalsIgnoreCase("Name")) {
            bluetoothDeviceInfo.setName(elementValue);
        } else if (localName.equalsIgnoreCase("Adapterid")) {
            bluetoothDeviceInfo.setAdapterId(elementValue);
        } else if (localName.equalsIgnoreCase("Playing")) {
            bluetoothDeviceInfo.setPlaying(elementValue);
        } else if (localName.equalsIgnoreCase("Connected")) {
            bluetoothDeviceInfo.setConnected(elementValue);
        } else if (localName.equalsIgnoreCase("Paired")) {
            bluetoothDeviceInfo.setPaired(elementValue);
        } else if (localName.equalsIgnoreCase("State")) {
            bluetoothDeviceInfo.setState(elementValue);
        } else if (localName.equalsIgnoreCase("Auto")) {
            bluetoothDeviceInfo.setAuto(elementValue);
        } else if (localName.equalsIgnoreCase("checkbluetoothenable")) {
            // Elements such as volume or sourcepath are not mapped here, unlike in the
            // single-device parsers, so they are dropped.
            bluetoothDeviceInfo.setCheckBluetoothEnable(elementValue);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public ArrayList<BluetoothDeviceInfo> getBluetoothDeviceInfoList() {
        return bluetoothDeviceInfoList;
    }
}
