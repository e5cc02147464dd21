package com.lanmetro.common.library.parser;

/**
 * Receives the elements of a NAS XML answer as a SAX parse meets them: each start and end tag
 * with the element's text.
 */
public interface QCL_BaseSaxXMLParser {

    void parserStartElement(String uri, String localName, String qName, String value);

    void parserEndElement(String uri, String localName, String qName, String value);
}
