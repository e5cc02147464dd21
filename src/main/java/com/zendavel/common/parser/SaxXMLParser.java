/*
 * Parses an XML byte array as soon as it is constructed and forwards every element to a
 * BaseSaxXMLParser callback: first a start call with an empty value, then an end call with the
 * text collected. getParseData afterward returns that same callback, cast to the caller's type.
 */
package com.zendavel.common.parser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML answer and hands each element to parseData: its start, then its end with the text
 * it held.
 */
public class SaxXMLParser {
    private BaseSaxXMLParser mParseData;

    public SaxXMLParser(byte[] xml, BaseSaxXMLParser parseData) {
        mParseData = parseData;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
                private StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Resetting here means a parent keeps only the text after its last child, so
                    // <a>x<b>y</b>z</a> ends a with "z".
                    text = new StringBuilder();
                    mParseData.parserStartElement(uri, localName, qName, "");
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    mParseData.parserEndElement(uri, localName, qName, text.toString());
                    text = new StringBuilder();
                }
            });
        } catch (Exception e) {
            // Failures are only printed, and the constructor returns normally; elements read
            // before the error have already reached the callback.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseSaxXMLParser> T getParseData() {
        // Unchecked cast: asking for a type other than the one passed in fails with
        // ClassCastException at the caller's assignment.
        return (T) mParseData;
    }
}
