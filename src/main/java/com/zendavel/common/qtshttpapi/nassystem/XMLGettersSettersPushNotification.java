/*
 * Stores push-notification and pairing fields from XML end-element callbacks; start events do
 * nothing. Element names are matched case-insensitively, and text values are kept as strings. The
 * two flags are set only from the exact values "1" and "0". Every pair_id is appended to
 * pairIDList, and the most recent one is also kept in pairID.
 */
package com.zendavel.common.qtshttpapi.nassystem;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersPushNotification implements BaseSaxXMLParser{
	private String authPassed = "";
	private boolean isPushNotificationSupport = false;
	private boolean isCanCreatePair = false;
	private String pairID = "";
	private ArrayList<String> pairIDList = new ArrayList<String>();
	private String valueReturn = "";
	private String error_code = "";
	
	@Override
	public void parserStartElement(String sUri, String sName, String qName, String sValue) {

	}
	

	@Override
	public void parserEndElement(String sUri, String sName, String qName, String sValue) {
		// Events with a null name or value are skipped entirely, so no field changes for them.
		if(sValue != null && sName != null)
		{
			if (sName.equalsIgnoreCase("authPassed")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setAuthPassed(sValue);
			}
			else if(sName.equalsIgnoreCase("isMessengerEnabled"))
			{
				DebugLog.log(sName+" = "+sValue);
				// Any value other than "1" or "0" leaves the flag as it was, which is false until
				// first set.
				if(sValue.equals("1"))
					setIsCanCreatePair(true);
				else if(sValue.equals("0"))
					setIsCanCreatePair(false);
			}
			else if(sName.equalsIgnoreCase("pushNotificationSupport"))
			{
				DebugLog.log(sName+" = "+sValue);
				if(sValue.equals("1"))
					setPushNotificationSupport(true);
				else if(sValue.equals("0"))
					setPushNotificationSupport(false);
			}
			else if(sName.equalsIgnoreCase("pair_id"))
			{
				DebugLog.log(sName+" = "+sValue);
				setPairID(sValue);
				// The list is never reset here, so parsing twice with one instance accumulates ids
				// from both runs; after setPairIDList(null), ids still reach pairID but are not
				// collected.
				if(pairIDList != null)
					pairIDList.add(sValue);
				DebugLog.log("pairIDList = " +pairIDList);
			}
			else if(sName.equalsIgnoreCase("return"))
			{
				DebugLog.log(sName+" = "+sValue);
				setValueReturn(sValue);
			}
			else if(sName.equalsIgnoreCase("error_code"))
			{
				DebugLog.log(sName+" = "+sValue);
				setError_code(sValue);
			}
		}
			
	}

	public String getAuthPassed() {
		return authPassed;
	}
	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}

	public boolean isPushNotificationSupport() {
		return isPushNotificationSupport;
	}

	public void setPushNotificationSupport(boolean isPushNotificationSupport) {
		this.isPushNotificationSupport = isPushNotificationSupport;
	}


	public boolean getIsCanCreatePair() {
		return isCanCreatePair;
	}

	/**
	 * Takes a Boolean, so passing null throws NullPointerException on unboxing.
	 */
	public void setIsCanCreatePair(Boolean isCanCreatePair) {
		this.isCanCreatePair = isCanCreatePair;
	}
	
	public String getPairID() {
		return pairID;
	}

	public void setPairID(String pairID) {
		this.pairID = pairID;
	}
	
	/**
	 * Writes the same field as setIsCanCreatePair, but with a primitive argument.
	 */
	public void setCanCreatePair(boolean codeId) {
		this.isCanCreatePair = codeId;
	}
	
	public ArrayList<String> getPairIDList() {
		return pairIDList;
	}

	public void setPairIDList(ArrayList<String> pairIDList) {
		// Stores the given list reference itself, so later pair_id values are appended to the
		// caller's list.
		this.pairIDList = pairIDList;
	}

	public String getValueReturn() {
		return valueReturn;
	}

	public void setValueReturn(String valueReturn) {
		this.valueReturn = valueReturn;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
}
