package com.zendavel.common.qtshttpapi.nassystem;

import com.zendavel.common.parser.BaseSaxXMLParser;

/**
 * SAX callback parser that keeps the display model name of a system information answer.
 */
public class XMLGettersSettersSystemInformation implements BaseSaxXMLParser {
	private String displaymodelname = "";

	@Override
	public void parserStartElement(String sUri, String sName, String qName, String sValue) {
	}

	@Override
	public void parserEndElement(String sUri, String sName, String qName, String sValue) {
		if (sName.equalsIgnoreCase("displayModelName")) {
			displaymodelname = sValue;
		}
	}

	public String getDisplaymodelname() {
		return displaymodelname;
	}
}
