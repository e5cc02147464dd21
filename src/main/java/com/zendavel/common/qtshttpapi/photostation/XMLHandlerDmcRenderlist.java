/*
 * Parses a render-device list response through SAX into a RenderDevicelist. startElement creates
 * the list at QDocRoot and a RenderDeviceInfo at each device element. At a playerStatus element it
 * attaches a new DmcPlayerStatus to the current device. characters buffers the text. endElement
 * uses the local name to send the text to the list, to the current device, or to that device's
 * player status, and it adds the device to the list when device closes. Because tempDevice is
 * shared across callbacks, a device's fields must appear between its start and end tags. Call
 * getDeviceList after parsing.
 */
package com.zendavel.common.qtshttpapi.photostation;

import com.zendavel.common.multizone.DmcPlayerStatus;
import com.zendavel.common.multizone.RenderDeviceInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerDmcRenderlist  extends DefaultHandler
{
	StringBuffer sb = new StringBuffer();
	/**
	 * Stays null until QDocRoot opens; the endElement branches for status, deviceCount and device
	 * write into it.
	 */
	RenderDevicelist data ;
	/**
	 * The device being filled. It is not cleared after it is added, so it keeps pointing at the
	 * last device until the next device element opens.
	 */
	private RenderDeviceInfo tempDevice=null;
	public RenderDevicelist getDeviceList()
	{
				return data;
	}
	public  void startElement(String uri,
				String localName,
				String qName,
				Attributes attributes)
				throws SAXException {
				// The buffer is emptied at every start tag, so an element's value is only the text
				// that comes after its own start tag.
				sb.delete(0, sb.length());

				if (localName.equals("QDocRoot")) {
						data = new RenderDevicelist();
				} 
				else if (localName.equals("device")) {
					tempDevice = new RenderDeviceInfo();
				}
				else if (localName.equals("playerStatus")) {
					// A playerStatus element that appears before any device element creates a
					// status object that is then dropped.
					DmcPlayerStatus newPlayStatus = new DmcPlayerStatus();
					if (tempDevice!=null)
						tempDevice.setDmcPlayerStatus(newPlayStatus);
				}
	}
	
	
	public  void endElement(String uri, String localName, String qName)
			     throws SAXException {
			     
			    String values = sb.toString();

		if (localName.equals("device")) {
			// The device is added only at its end tag, after all of its child elements have set
			// its fields.
			data.getDeviceList().add(tempDevice);
		}
		else if (localName.equals("status")) {
				data.setStatus(values);
		} else if (localName.equals("deviceCount")) {
				data.setDeviceCount(values);
		}else if (localName.equals("deviceName")) {
				tempDevice.setDeviceName(values);
		} else if (localName.equals("deviceId")) {
				tempDevice.setDeviceID(values);
		}else if (localName.equals("ip")) {
				tempDevice.setIp(values);
		} else if (localName.equals("type")) {
				tempDevice.setType(values);
		}else if (localName.equals("maxVolume")) {
				tempDevice.setMaxVolume(values);
		} else if (localName.equals("mac")) {
				tempDevice.setMac(values);
		}else if (localName.equals("deviceType")) {
				tempDevice.setDeviceType(values);
		} else if (localName.equals("active")) {
				tempDevice.setActive(values);
		}
		
		else
	    if (tempDevice!=null && tempDevice.getDmcPlayerStatus()!=null)
	   {
		   DmcPlayerStatus mPlayerStatus =tempDevice.getDmcPlayerStatus();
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
	}
	/**
	 * Text can arrive in several pieces for one element, so each piece is appended to the buffer.
	 */
	public  void characters(char ch[], int start, int length)
			 throws SAXException {
				 sb.append(ch, start, length);
	}
	 
}
