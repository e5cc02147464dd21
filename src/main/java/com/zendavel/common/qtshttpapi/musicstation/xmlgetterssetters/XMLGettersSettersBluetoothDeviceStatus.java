/*
 * Collects one Bluetooth device's state and the response status from element-end events, matching
 * local names ignoring case. A single record exists from construction, and each recognised element
 * overwrites one of its fields. If the document repeats a field, the last value wins and the
 * getter still returns that same object. Start events are ignored because nothing needs creating
 * per element.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.BluetoothDeviceInfo;
import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersBluetoothDeviceStatus implements BaseSaxXMLParser {

    private String status = "";
    /**
     * Created up front so the setters never run on null; fields with no matching element keep
     * whatever default the record class gives them.
     */
    private BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo();

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("status")) {
            // The status goes only into this field, not into the device record.
            status = elementValue;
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
        } else if (localName.equalsIgnoreCase("volume")) {
            bluetoothDeviceInfo.setVolume(elementValue);
        } else if (localName.equalsIgnoreCase("sourcepath")) {
            bluetoothDeviceInfo.setSourcePath(elementValue);
        } else if (localName.equalsIgnoreCase("lastplayedtime")) {
            // Unlike the pair-connect parser, this one also reads lastplayedtime.
            bluetoothDeviceInfo.setLastPlayedTime(elementValue);
        } else if (localName.equalsIgnoreCase("repeatmode")) {
            bluetoothDeviceInfo.setRepeatMode(elementValue);
        }
    }

    public String getStatus() {
        return status;
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo() {
        return bluetoothDeviceInfo;
    }
}
