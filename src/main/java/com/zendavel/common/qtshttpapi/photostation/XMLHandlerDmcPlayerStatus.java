/*
 * Builds one DmcPlayerStatus from a SAX stream of player-status XML. startElement empties the
 * shared text buffer and creates a new status object when a QDocRoot element opens. characters
 * collects element text into the buffer. endElement passes that text to the setter whose field
 * matches the closing element's local name. Callers hand this handler to a SAX parser and call
 * getPlayerStatus after parsing; it returns null if no QDocRoot element was seen.
 */
package com.zendavel.common.qtshttpapi.photostation;

import com.zendavel.common.multizone.DmcPlayerStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerDmcPlayerStatus extends DefaultHandler
{
	/**
	 * Text gathered since the most recent start tag. It is shared by all three callbacks, so at a
	 * leaf element's end tag it holds exactly that element's text.
	 */
	StringBuffer sb = new StringBuffer();
	/**
	 * Stays null until QDocRoot opens; a later QDocRoot replaces it with a fresh object.
	 */
	DmcPlayerStatus mPlayerStatus=null;
	public DmcPlayerStatus getPlayerStatus()
	{
		return mPlayerStatus;
	}
	public  void startElement(String uri,
				String localName,
				String qName,
				Attributes attributes)
				throws SAXException {
				// Clearing at every start tag keeps earlier text out of the next value. For
				// example, "<volume>5</volume><mute>0</mute>" would otherwise give mute the value
				// "50".
				sb.delete(0, sb.length());

				if (localName.equals("QDocRoot")) {
						mPlayerStatus = new DmcPlayerStatus();
				}
	}
	
	
	public  void endElement(String uri, String localName, String qName)
			     throws SAXException {
			     
			    // Every value is passed on as a raw string with no conversion. End tags with other
			    // names are ignored. The setters assume QDocRoot has already opened, so that
			    // mPlayerStatus is set.
			    String values = sb.toString();

			    if (localName.equals("deviceName")) {
			    	mPlayerStatus.setDeviceName(values);
			    }
			    else if (localName.equals("playerState")) {
			    	mPlayerStatus.setPlayerState(values);
			    }
			    else if (localName.equals("playMode")) {
			    	mPlayerStatus.setPlayMode(values);
			    }
			    else if (localName.equals("playlistTitle")) {
			    	mPlayerStatus.setPlaylistTitle(values);
			    }
			    else if (localName.equals("appType")) {
			    	mPlayerStatus.setAppType(values);
			    }
			    else if (localName.equals("trackType")) {
			    	mPlayerStatus.setTrackType(values);
			    }
			    else if (localName.equals("trackContentType")) {
			    	mPlayerStatus.setTrackContentType(values);
			    }
			    else if (localName.equals("trackContent")) {
			    	mPlayerStatus.setTrackContent(values);
			    }
			    else if (localName.equals("currTrack")) {
			    	mPlayerStatus.setCurrTrack(values);
			    }
			    else if (localName.equals("totalTracks")) {
			    	mPlayerStatus.setTotalTracks(values);
			    }
			    else if (localName.equals("currTime")) {
			    	mPlayerStatus.setCurrTime(values);
			    }
			    else if (localName.equals("totalTime")) {
			    	mPlayerStatus.setTotalTime(values);
			    }
			    else if (localName.equals("playlistOwner")) {
			    	mPlayerStatus.setPlayListOwner(values);
			    }
			    else if (localName.equals("playlistTag")) {
			    	mPlayerStatus.setPlayListTag(values);
			    }
			    else if (localName.equals("volume")) {
			    	mPlayerStatus.setVolume(values);
			    }
			    else if (localName.equals("mute")) {
			    	mPlayerStatus.setMute(values);
			    }
	}
	/**
	 * A parser may split one element's text across several calls, so text is appended rather than
	 * replaced.
	 */
	public  void characters(char ch[], int start, int length)
			 throws SAXException {
				 sb.append(ch, start, length);
	}
	 
}
