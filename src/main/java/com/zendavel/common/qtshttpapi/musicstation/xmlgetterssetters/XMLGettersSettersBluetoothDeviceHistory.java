/*
 * Builds a list of Bluetooth device records, plus the response status and total, from parse events
 * keyed by element local name, compared ignoring case. A data start creates a fresh record, the
 * field elements fill it, and the data end appends it to the list. Events must arrive in that
 * nesting order.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.BluetoothDeviceInfo;
import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersBluetoothDeviceHistory implements BaseSaxXMLParser {

    private String status = "";
    private String total = "";
    private ArrayList<BluetoothDeviceInfo> bluetoothDeviceInfoList = new ArrayList<BluetoothDeviceInfo>();
    /**
     * This is the record being filled, and it is null until the first data start, so a field
     * element seen before any data element would call a setter on null.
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
        // Branch order matters: because status is checked first, a status element always sets the
        // response status, even inside a data block.
        if (localName.equalsIgnoreCase("status")) {
            status = elementValue;
        } else if (localName.equalsIgnoreCase("Total")) {
            // Kept as raw text and never compared with the list, so a Total of 3 with two data
            // blocks still leaves a list of size 2.
            total = elementValue;
        } else if (localName.equalsIgnoreCase("data")) {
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
