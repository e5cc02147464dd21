/*
 * Parses an XML answer once into a DOM document and reads element text by tag name. getElements
 * copies each match into a document of its own. A later getTagValue on that part then looks only
 * inside that element, such as one item of a list.
 */
package com.zendavel.common.qtshttpapi.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads values out of an XML answer.
 */
public class CommonFunctions {
    /**
     * Null when parsing failed. Both readers then give empty results instead of throwing.
     */
    private Document document;

    private CommonFunctions(Document document) {
        this.document = document;
    }

    /**
     * Each element named tag, readable on its own.
     */
    public java.util.ArrayList<CommonFunctions> getElements(String tag) throws Exception {
        java.util.ArrayList<CommonFunctions> list = new java.util.ArrayList<CommonFunctions>();
        NodeList nodes = document == null ? null : document.getElementsByTagName(tag);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            // The deep import copies the node and its children into the new document, because a
            // node from another document cannot be appended directly.
            Document part = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            part.appendChild(part.importNode(nodes.item(i), true));
            list.add(new CommonFunctions(part));
        }
        return list;
    }

    public CommonFunctions(String xml) {
        try {
            // Null xml or malformed input lands in the catch and leaves document null.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text of the first element named tag, or "" when there is none.
     */
    public String getTagValue(String tag) {
        if (document == null) {
            return "";
        }
        NodeList list = document.getElementsByTagName(tag);
        // getTextContent joins the text of all descendants, so a tag with child elements gives
        // their text run together.
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }
}
