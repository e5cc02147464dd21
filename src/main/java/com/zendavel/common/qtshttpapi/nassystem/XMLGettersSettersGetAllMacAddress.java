/*
 * Collects a network count and a list of MAC address strings from XML parse callbacks. A start of
 * AllMacAddress resets the list and marks that parsing is inside that element. Each end event
 * records NetworkNumber or macAddress. While inside AllMacAddress, it also appends the value of
 * any element named eth0 up to eth(N-1). NetworkNumber must be parsed before the eth elements,
 * because the loop bound is read again at every end event.
 */
package com.zendavel.common.qtshttpapi.nassystem;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersGetAllMacAddress implements BaseSaxXMLParser {
	private int NetworkNumber = 0;
	private ArrayList<String> allMacAddressList = new ArrayList<String>();
	private String macAddress = "";
	private boolean InItem = false;
	@Override
	public void parserStartElement(String sUri, String sName, String qName, String sValue) {
		if (sName.equalsIgnoreCase("AllMacAddress")) {
			// A new AllMacAddress element replaces the list, so addresses gathered earlier by this
			// instance are dropped.
			allMacAddressList = new ArrayList<String>();	
			InItem = true;
		}
	}

	@Override
	public void parserEndElement(String sUri, String sName, String qName, String sValue) {
		if (sName.equalsIgnoreCase("NetworkNumber")) {
			DebugLog.log(sName+" = "+sValue);
			// Integer.parseInt throws NumberFormatException for an empty, null or non-numeric
			// value.
			setNetworkNumber(Integer.parseInt(sValue));
		}
		else if(sName.equalsIgnoreCase("macAddress"))
		{
			setMacAddress(sValue);
		}
		else if (sName.equalsIgnoreCase("AllMacAddress")) {
			DebugLog.log(sName+" = "+sValue);
			InItem = false;
		}
		if(getNetworkNumber()>0)
		{
			// Collect eth0..ethN values while inside the AllMacAddress element
			for(int i=0; i<getNetworkNumber(); i++)
			{
				// With NetworkNumber 2, an end tag "eth1" matches at i=1 and is added, while
				// "eth2" matches no index and is skipped; nothing is added once AllMacAddress has
				// closed.
				if (sName.equalsIgnoreCase("eth"+String.valueOf(i)) && InItem) {
					DebugLog.log(sName+" = "+sValue);
					allMacAddressList.add(sValue);	
				}
			}
			DebugLog.log("allMacAddressList = " + allMacAddressList);
		}
	}
	public int getNetworkNumber() {
		return NetworkNumber;
	}
	public void setNetworkNumber(int networkNumber) {
		NetworkNumber = networkNumber;
	}
	public ArrayList<String> getAllMacAddressList() {
		return allMacAddressList;
	}
	public void setAllMacAddressList(ArrayList<String> allMacAddressList) {
		this.allMacAddressList = allMacAddressList;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
