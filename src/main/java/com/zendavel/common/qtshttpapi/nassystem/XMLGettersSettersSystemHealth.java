package com.zendavel.common.qtshttpapi.nassystem;

import com.zendavel.common.parser.BaseSaxXMLParser;

/**
 * SAX callback parser that keeps the system health status of a sysinfo answer.
 */
public class XMLGettersSettersSystemHealth implements BaseSaxXMLParser {
	private String status = "";

	@Override
	public void parserStartElement(String sUri, String sName, String qName, String sValue) {
	}

	@Override
	public void parserEndElement(String sUri, String sName, String qName, String sValue) {
		if (sName.equalsIgnoreCase("status")) {
			status = sValue;
		}
	}

	public String getStatus() {
		return status;
	}
}
