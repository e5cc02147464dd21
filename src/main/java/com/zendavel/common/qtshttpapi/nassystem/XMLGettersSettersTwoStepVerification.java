/*
 * Copies the text of XML elements from a two-step verification exchange into string fields, with
 * one field per element name. Names are matched case-insensitively, and start events are ignored.
 * All values stay raw strings with no numeric or boolean conversion. A repeated element overwrites
 * the earlier value, and unmatched names change nothing.
 */
package com.zendavel.common.qtshttpapi.nassystem;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.debugtools.DebugLog;

public class XMLGettersSettersTwoStepVerification implements BaseSaxXMLParser {
	private String qtoken = "";
	private String authPassed = "";
	private String need_2sv = "";
	private String lost_phone = "";
	private String authSid = "";
	private String send_result = "";
	private String emergency_try_count = "";
	private String emergency_try_limit = "";
	private String security_question_no = "";
	private String security_question_text = "";
	private String system_question_text = "";
	
	StringBuffer sb = new StringBuffer();

	@Override
	public void parserStartElement(String sUri, String sName, String qName, String sValue) {

	}
	

	@Override
	public void parserEndElement(String sUri, String sName, String qName, String sValue) {
		// Events with a null name or value are dropped before any logging or matching.
		if(sValue != null && sName != null)
		{
			// Every accepted event is logged here, so even unmatched elements show up in the debug
			// log.
			DebugLog.log("elementValue = "+sValue+"\n localName = "+sName);
			if (sName.equalsIgnoreCase("qtoken")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setQtoken(sValue);
			}
			else if (sName.equalsIgnoreCase("authPassed")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setAuthPassed(sValue);
			}
			else if (sName.equalsIgnoreCase("need_2sv")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setNeed_2sv(sValue);
			}
			else if (sName.equalsIgnoreCase("lost_phone")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setLost_phone(sValue);
			}
			else if (sName.equalsIgnoreCase("authSid")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setAuthSid(sValue);
			}
			else if (sName.equalsIgnoreCase("send_result")) 
			{
				// From here down, most fields are stored without their own name = value log line
				// and rely on the general log above.
				setSend_result(sValue);
			}
			else if (sName.equalsIgnoreCase("emergency_try_count")) 
			{
				// Count and limit stay strings, e.g. "3" and "5", so a caller comparing them must
				// parse both and handle empty or non-numeric text.
				setEmergency_try_count(sValue);
			}
			else if (sName.equalsIgnoreCase("emergency_try_limit")) 
			{
				setEmergency_try_limit(sValue);
			}
			else if (sName.equalsIgnoreCase("security_question_no")) 
			{
				// The question number is kept as text alongside the question text; the two are not
				// linked or checked against each other here.
				setSecurity_question_no(sValue);
			}
			else if (sName.equalsIgnoreCase("security_question_text")) 
			{
				DebugLog.log(sName+" = "+sValue);
				setSecurity_question_text(sValue);
			}
			else if (sName.equalsIgnoreCase("system_question_text")) 
			{
				setSystem_question_text(sValue);
			}
		}
			
	}

	public String getQtoken() {
		return qtoken;
	}

	public void setQtoken(String qtoken) {
		this.qtoken = qtoken;
	}
	public String getAuthPassed() {
		return authPassed;
	}
	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}


	public String getNeed_2sv() {
		return need_2sv;
	}


	public void setNeed_2sv(String need_2sv) {
		this.need_2sv = need_2sv;
	}


	public String getLost_phone() {
		return lost_phone;
	}


	public void setLost_phone(String lost_phone) {
		this.lost_phone = lost_phone;
	}


	public String getAuthSid() {
		return authSid;
	}


	public void setAuthSid(String authSid) {
		this.authSid = authSid;
	}


	public String getSend_result() {
		return send_result;
	}


	public void setSend_result(String send_result) {
		this.send_result = send_result;
	}


	public String getEmergency_try_count() {
		return emergency_try_count;
	}


	public void setEmergency_try_count(String emergency_try_count) {
		this.emergency_try_count = emergency_try_count;
	}


	public String getEmergency_try_limit() {
		return emergency_try_limit;
	}


	public void setEmergency_try_limit(String emergency_try_limit) {
		this.emergency_try_limit = emergency_try_limit;
	}


	public String getSecurity_question_no() {
		return security_question_no;
	}


	public void setSecurity_question_no(String security_question_no) {
		this.security_question_no = security_question_no;
	}


	public String getSecurity_question_text() {
		return security_question_text;
	}


	public void setSecurity_question_text(String security_question_text) {
		this.security_question_text = security_question_text;
	}


	public String getSystem_question_text() {
		return system_question_text;
	}


	public void setSystem_question_text(String system_question_text) {
		this.system_question_text = system_question_text;
	}
}
