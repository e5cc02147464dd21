/*
 * Fills one Bluetooth device record and a response status from element-end events, matching local
 * names ignoring case. The record is built with the object, each recognised element overwrites one
 * of its fields, and start events do nothing. The mapping is the same as the device-status
 * parser's except that lastplayedtime is not read, so that element is ignored here.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.BluetoothDeviceInfo;
import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersBluetoothPairConnectDevice implements BaseSaxXMLParser {

    private String status = "";
    /**
     * The same record serves the whole parse, so two device blocks yield one record holding the
     * later values, not two records.
     */
    private BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo();

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        // Checked first, so a status element anywhere, nested or not, sets the response status and
        // never the record.
        if (localName.equalsIgnoreCase("status")) {
            this.status = elementValue;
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
        } else if (localName.equalsIgnoreCase("repeatmode")) {
            // Any name not listed, including unknown or misspelt tags, falls through with no
            // effect.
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
