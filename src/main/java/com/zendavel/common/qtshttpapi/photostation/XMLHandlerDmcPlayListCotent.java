/*
 * Builds a list of playlist items from XML as a SAX handler. characters collects text into sb,
 * which is cleared at each start element, so endElement reads the text of the element just closed.
 * QDocRoot creates the list, and each item adds a new PhotoPlayListItem with a fresh MediaEntry.
 * Item fields such as playlistID go to the item, and other recognized names inside an item go to
 * its MediaEntry. getData returns the list once parsing ends, or null if no QDocRoot was seen.
 */
package com.zendavel.common.qtshttpapi.photostation;

import com.zendavel.common.multizone.PhotoPlayListItem;
import com.zendavel.common.structobject.MediaEntry;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerDmcPlayListCotent extends DefaultHandler
{
	StringBuffer sb = new StringBuffer();
	ArrayList<PhotoPlayListItem> data = null;
	PhotoPlayListItem tPhotoListItem = null;
	MediaEntry mMediaEntry = null;
	int itemCount=0;
	public ArrayList<PhotoPlayListItem> getData() 
	{
	     return data;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		// For a leaf element, sb holds exactly its text at endElement; for a parent element, it
		// holds only the text since its last child opened.
		sb.delete(0, sb.length());
		
		if (localName.equals("QDocRoot")) 
		{
			// A second QDocRoot replaces the list. An item that arrives before any QDocRoot makes
			// data null, and add throws NullPointerException.
			data = new ArrayList<PhotoPlayListItem>();			
		}
		else if (localName.equals("item")) 
		{
			tPhotoListItem = new PhotoPlayListItem();
			data.add(tPhotoListItem);
		}

		// Runs for every item, so each item gets its own MediaEntry.
		if (localName.equals("item")) 
		{
			mMediaEntry = new MediaEntry();
			tPhotoListItem.setMediaEntry(mMediaEntry);
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		String values = sb.toString();
		// Item-level names are matched case-sensitively, and they are matched even after an item
		// closes, writing into the last item. Before the first item, tPhotoListItem is null and
		// these setters throw NullPointerException.
		if (localName.equals("playlistID")) {
			tPhotoListItem.setplaylistID(values);
		} else if (localName.equals("uuid")) {
			tPhotoListItem.setUuid(values);
		} else if (localName.equals("mediaType")) {
			// Because this check is case-sensitive and comes first, "mediaType" goes to the item,
			// while "MediaType" falls through to the MediaEntry branch below.
			tPhotoListItem.setMediaType(values);
		} else if (localName.equals("contentType")) {
			tPhotoListItem.setcontentType(values);
		} else if (localName.equals("content")) {
			tPhotoListItem.setContent(values);
		} else if (localName.equals("upnpID")) {
			tPhotoListItem.setUpnpID(values);
		} else if (localName.equals("orderNum")) {
			tPhotoListItem.setOrderNum(values);
		} else if (localName.equals("item")) {
			// Once an item closes, MediaEntry fields are ignored until the next item opens.
			mMediaEntry = null;
		} else if (mMediaEntry != null) 
		{
			// MediaEntry names are matched case-insensitively, unlike the item-level names above.
			if (localName.equalsIgnoreCase("id")) {
				mMediaEntry.setId(values);
			} else if (localName.equalsIgnoreCase("cFileName")) {
				mMediaEntry.setFileName(values);
			} else if (localName.equalsIgnoreCase("cPictureTitle")) {
				mMediaEntry.setPictureTitle(values);
			} else if (localName.equalsIgnoreCase("comment")) {
				mMediaEntry.setComment(values);
			} else if (localName.equalsIgnoreCase("mime")) {
				mMediaEntry.setMime(values);
			} else if (localName.equalsIgnoreCase("iFileSize")) {
				mMediaEntry.setFileSize(values);
			} else if (localName.equalsIgnoreCase("iWidth")) {
				mMediaEntry.setWidth(values);
			} else if (localName.equalsIgnoreCase("iHeight")) {
				mMediaEntry.setHeight(values);
			} else if (localName.equalsIgnoreCase("Duration")) {
				mMediaEntry.setDuration(values);
			} else if (localName.equalsIgnoreCase("YearMonth")) {
				mMediaEntry.setYearMonth(values);
			} else if (localName.equalsIgnoreCase("YearMonthDay")) {
				mMediaEntry.setYearMonthDay(values);
			} else if (localName.equalsIgnoreCase("dateTime")) {
				mMediaEntry.setDateTime(values);
			} else if (localName.equalsIgnoreCase("DateCreated")) {
				mMediaEntry.setDateCreated(values);
			} else if (localName.equalsIgnoreCase("DateModified")) {
				mMediaEntry.setDateModified(values);
			} else if (localName.equalsIgnoreCase("AddToDbTime")) {
				mMediaEntry.setAddToDbTime(values);
			} else if (localName.equalsIgnoreCase("ColorLevel")) {
				mMediaEntry.setColorLevel(values);
			} else if (localName.equalsIgnoreCase("longitude")) {
				mMediaEntry.setLongitude(values);
			} else if (localName.equalsIgnoreCase("latitude")) {
				mMediaEntry.setLatitude(values);
			} else if (localName.equalsIgnoreCase("location")) {
				mMediaEntry.setLocation(values);
			} else if (localName.equalsIgnoreCase("Orientation")) {
				mMediaEntry.setOrientation(values);
			} else if (localName.equalsIgnoreCase("ProtectionStatus")) {
				mMediaEntry.setProtectionStatus(values);
			} else if (localName.equalsIgnoreCase("lensInfo")) {
				mMediaEntry.setLensInfo(values);
			} else if (localName.equalsIgnoreCase("Aperture")) {
				mMediaEntry.setAperture(values);
			} else if (localName.equalsIgnoreCase("Exposure")) {
				mMediaEntry.setExposure(values);
			} else if (localName.equalsIgnoreCase("ISO")) {
				mMediaEntry.setISO(values);
			} else if (localName.equalsIgnoreCase("Maker")) {
				mMediaEntry.setMaker(values);
			} else if (localName.equalsIgnoreCase("Model")) {
				mMediaEntry.setModel(values);
			} else if (localName.equalsIgnoreCase("FocalLength")) {
				mMediaEntry.setFocalLength(values);
			} else if (localName.equalsIgnoreCase("WhiteBalance")) {
				mMediaEntry.setWhiteBalance(values);
			} else if (localName.equalsIgnoreCase("FlashFiring")) {
				mMediaEntry.setFlashFiring(values);
			} else if (localName.equalsIgnoreCase("MeteringMode")) {
				mMediaEntry.setMeteringMode(values);
			} else if (localName.equalsIgnoreCase("prefix")) {
				mMediaEntry.setPrefix(values);
			} else if (localName.equalsIgnoreCase("keywords")) {
				mMediaEntry.setKeywords(values);
			} else if (localName.equalsIgnoreCase("rating")) {
				mMediaEntry.setRating(values);
			} else if (localName.equalsIgnoreCase("MediaType")) {
				mMediaEntry.setMediaType(values);
			} else if (localName.equalsIgnoreCase("uid")) {
				mMediaEntry.setUid(values);
			} else if (localName.equalsIgnoreCase("ImportYearMonthDay")) {
				mMediaEntry.setImportYearMonthDay(values);
			} else if (localName.equalsIgnoreCase("new")) {
				mMediaEntry.setNew(values);
			} else if (localName.equalsIgnoreCase("V1080P")) {
				// A resolution flag is true only for the exact text "1"; "true", " 1" or an empty
				// value all give false.
				mMediaEntry.setV1080P(values.equals("1"));
			} else if (localName.equalsIgnoreCase("V720P")) {
				mMediaEntry.setV720P(values.equals("1"));
			} else if (localName.equalsIgnoreCase("V480P")) {
				mMediaEntry.setV480P(values.equals("1"));
			} else if (localName.equalsIgnoreCase("V360P")) {
				mMediaEntry.setV360P(values.equals("1"));
			} else if (localName.equalsIgnoreCase("V240P")) {
				mMediaEntry.setV240P(values.equals("1"));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		// SAX may deliver one element's text across several calls, so the pieces are appended
		// rather than replaced.
		sb.append(ch, start, length);
	}
}
