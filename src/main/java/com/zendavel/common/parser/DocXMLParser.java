/*
 * Parses one XML document, from a string or a byte array, into a DOM Document at construction;
 * every lookup method then reads that shared Document by tag name. Lookups search the whole
 * document in document order and take the first match, except where an index is given. The indexed
 * variants fall back to the first match when the index is past the end. Values are the first child
 * node's text, usually trimmed, and "" when nothing matches. A failed parse is only logged and
 * leaves doc null, and only getTagValue checks for that, so callers of the other lookups should
 * first confirm getDoc() is non-null.
 */
package com.zendavel.common.parser;

import com.zendavel.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DocXMLParser
{	
	private String xmlString;	
	private DocumentBuilderFactory factory;
	private DocumentBuilder db;
	private InputSource inStream;
	/**
	 * Result of the constructor's parse; stays null if parsing or parser setup threw.
	 */
	private Document doc;

	// Resolves every external entity to empty content so no outside resource is loaded
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Reads from a character stream, so the string's characters are parsed as they are, with no
	 * byte decoding; any exception is logged and swallowed.
	 */
	public DocXMLParser(String xmlString)
	{
		this.xmlString = xmlString;		
		try {
			factory = DocumentBuilderFactory.newInstance();
			db = factory.newDocumentBuilder();
			// Must be installed before parse(), because DOCTYPE entity references are resolved
			// while parsing.
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(xmlString));
			doc = db.parse(inStream);	
		} catch (Exception e) {
			
			DebugLog.log(e);
		}
	}
	
	/**
	 * Parsing from an InputStream lets the parser detect the encoding from the bytes themselves,
	 * such as the XML declaration.
	 */
	public DocXMLParser(byte[] byteArray)
	{
		this.xmlString = byteArray.toString();
		try {
			
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
			factory = DocumentBuilderFactory.newInstance();
			db = factory.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			doc = db.parse(byteArrayInputStream);
		
		} catch (Exception e) {
			
			DebugLog.log(e);
		}
	}
	
	/**
	 * Returns "" when doc is null, no element has the tag, or the element has no children; for
	 * <name> Bob </name> it returns "Bob".
	 */
	public final String getTagValue(String tag)
	{
		String sTagValue = "";
		
		if (doc != null)
		{
			Element subElement = (Element) doc.getElementsByTagName(tag).item(0);
			if (subElement!=null && subElement.hasChildNodes())
			{
				if (subElement.getFirstChild().getNodeValue().length() > 0)
					sTagValue = subElement.getFirstChild().getNodeValue().trim();
			}
		}
		
		if (sTagValue == null)
			sTagValue = "";

		return sTagValue;
	}
	
	/**
	 * Reads the first element with nodeName anywhere in the document; an absent element or
	 * attribute yields "" and a found value is trimmed.
	 */
	public final String getAttribute(String nodeName,String attributeName)
	{
		String attributeValue = "";
			
		Node subElement = doc.getElementsByTagName(nodeName).item(0);
		if (subElement == null)
			return attributeValue;
		NamedNodeMap attributes = subElement.getAttributes();
			
		for(int i =0;i<attributes.getLength();i++)
		{
			if(attributes.item(i).getNodeName().equals(attributeName))
			{
				attributeValue = attributes.item(i).getNodeValue().trim();
			}
		}
		return attributeValue;
	}
	
	public final Document getDoc()
	{
		return doc;
	}
	
	/**
	 * Counts every matching element at any depth, nested ones included.
	 */
	public final int getXMLNodeCount(String rootTag)
	{
		NodeList nList = doc.getElementsByTagName(rootTag);
		if(nList != null)
		{
			return nList.getLength();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * If there are 3 matches and index is 5, the first match is used; a negative index makes
	 * item() return null, so the result is "".
	 */
	public final String getTagValueByIndex(String rootTag, int index)
	{
		NodeList nList = doc.getElementsByTagName(rootTag);
		Node node = null;
		if(nList != null)
		{
			if(index < nList.getLength())
			{
				node = nList.item(index);
			}
			else
			{
				node= nList.item(0);
			}
		}
		String returnString = "";
		if(node != null)
		{
			if(node.getFirstChild() != null)
			{
				returnString = node.getFirstChild().getNodeValue().trim();
			}
		}
		return returnString;
	}
	
	/**
	 * Same result as getTagValueByIndex with index 0.
	 */
	public final String parser(String tag)
	{
		NodeList nList = doc.getElementsByTagName(tag);
		Node node = null;
		if(nList != null)
		{
			node = nList.item(0);
		}
		String returnString = "";
		if(node != null)
		{
			if(node.getFirstChild() != null)
			{
				returnString = node.getFirstChild().getNodeValue().trim();
			}
		}
		return returnString;
	}
	
	/**
	 * When the first element named tag has children and tag is non-empty, the list always has
	 * exactly length entries; otherwise it is empty. For <list><a>1</a><b>2</b></list> with length
	 * 3 the result is ["1","2",""].
	 */
	public final ArrayList<String> getTagArrayList(String tag, int length)
	{
		NodeList nList = doc.getElementsByTagName(tag);
		ArrayList<String> tagArrayList = new ArrayList<String>();
		Element e = (Element) nList.item(0);
		String sTagValue = "";
		if (e!=null && e.hasChildNodes() && tag != null && !tag.equals(""))
		{
			NodeList subList = e.getChildNodes();

			// k is kept across iterations, so each j takes the next element child, skipping
			// whitespace text and comment nodes; once element children run out, the remaining
			// entries are "".
			for (int j=0, k=0; j<length; j++)
			{
				Element ee = null;
				while (k < subList.getLength() && ee == null)
				{
					Node child = subList.item(k++);
					if (child.getNodeType() == Node.ELEMENT_NODE)
						ee = (Element) child;
				}
				sTagValue = "";
				
				if (ee!=null && ee.hasChildNodes())
				{
					if (ee.getFirstChild().getNodeValue().length() > 0)
						sTagValue = ee.getFirstChild().getNodeValue().trim();
				}
				
				DebugLog.log(tag + " child " + j + " = " + sTagValue);
				tagArrayList.add(sTagValue);
			}
		}
		return tagArrayList;
	}
	
	/**
	 * Picks the root as getTagValueByIndex does, then counts nodeTag descendants at any depth
	 * beneath it; returns 0 when there is no root, the root has no children, or nodeTag is null or
	 * empty.
	 */
	public final int xmlNodeCount(String rootTag, int index, String nodeTag)
	{
		int returnCount = 0;
		NodeList nList = doc.getElementsByTagName(rootTag);
		Element rootElement = null;
		if(nList != null)
		{
			if(index < nList.getLength())
			{
				rootElement = (Element) nList.item(index);
			}
			else
			{
				rootElement = (Element) nList.item(0);
			}
		}
		
		if (rootElement!= null && rootElement.hasChildNodes() && nodeTag != null && !nodeTag.equals(""))
		{
			NodeList subList = rootElement.getElementsByTagName(nodeTag);
			if(subList != null)
			{
				returnCount = subList.getLength();
			}
		}
		
		return returnCount;
		
	}
	
	public final String xmlParser(String rootTag, int index, String nodeTag) throws DOMException
	{
		NodeList nList = doc.getElementsByTagName(rootTag);
		try {
				Element rootElement = null;
				if(nList!=null)
				{
					if(index < nList.getLength())
					{
						rootElement = (Element) nList.item(index);
					}
					else
					{
						rootElement = (Element) nList.item(0);
					}
				}
				
				String sTagValue = "";
				if (rootElement!= null && rootElement.hasChildNodes() && nodeTag != null && !nodeTag.equals(""))
				{
					NodeList subList = rootElement.getElementsByTagName(nodeTag);
			
					if (subList != null)
					{
						Node sNode = subList.item(0);
						if(sNode != null)
						{
							if (sNode.getFirstChild() != null)
							{
								// Unlike the other getters, this value is returned untrimmed.
								sTagValue = sNode.getFirstChild().getNodeValue();
							}
						}
					}
				}
				return sTagValue;
			} catch (Exception e) {
			
				e.printStackTrace();	
				try {
					return"";
				} catch (Exception e1) {
			
					e1.printStackTrace();
				}
			}
		
		return "";

	}
}
