package com.zendavel.common.parser;

/**
 * Receives the elements of an XML answer that SaxXMLParser reads: the name and its text.
 */
public interface BaseSaxXMLParser {
    void parserStartElement(String uri, String localName, String qName, String value);

    void parserEndElement(String uri, String localName, String qName, String value);
}
