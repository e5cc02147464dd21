package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.common.structobject.AudioListInfo;
import com.zendavel.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Wraps calls to the server API under /musicstation/api. Each call returns false, -1 or null on
 * failure and records an error code on the controller when one is given.
 */
public class ResultController {
	/**
	 * Overloads without a timeout argument pass this field on; the file download and file size
	 * calls always use it.
	 */
	private int timeout = -1;
	private boolean canMusicRemote = false;
	
	public boolean removePublicPlaylist(Session session, CommandResultController commandResultController, String linkID ){
		return removePublicPlaylist(session, commandResultController, linkID, timeout);
	}
	/**
	 * A null linkID sets 90 and returns false before any request is sent. The method returns true
	 * only when the code is 81 after the call and the reply's status tag is exactly "1".
	 */
	public boolean removePublicPlaylist(Session session, CommandResultController commandResultController, String linkID , int timeout){
		if (linkID == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			// The message starts at "://" with no scheme; whether SSL is used is passed separately
			// as useSSL, together with session.getServer().
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID);
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			// The sid value is masked before logging, so "...&sid=abc&linkid=5" is logged as
			// "...&sid=***&linkid=5".
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
		
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				// The body is parsed only when the controller holds 81 after the call. Any other
				// code stays as Command_Execution left it, and false is returned.
				if ( commandResultController.getErrorCode() == 81){
		
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						// A QDocRoot reply with any status other than "1" returns false without
						// changing the error code.
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						// A reply without QDocRoot is not parsed and is marked 91.
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			// Any exception, for example from a null session, ends with code 88 and false.
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}

		return false;
	}
	
	public boolean removeUserPlaylist(Session session, CommandResultController commandResultController, String linkID ){
		return removeUserPlaylist(session, commandResultController, linkID, timeout);
	}
	/**
	 * Same contract as removePublicPlaylist, but with type=user_playlist.
	 */
	public boolean removeUserPlaylist(Session session, CommandResultController commandResultController, String linkID , int timeout){
		if (linkID == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID);
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
		
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				if ( commandResultController.getErrorCode() == 81){
		
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}

		return false;
	}
	
	public boolean removePlaylistSongs(Session session, CommandResultController commandResultController, String  playlistLinkID, ArrayList<AudioEntry> itemList) {
		return removePlaylistSongs(session, commandResultController, playlistLinkID, itemList, timeout);
	}
	/**
	 * Needs session, playlistLinkID and itemList to be non-null; otherwise it sets 90 and returns
	 * false.
	 */
	public boolean removePlaylistSongs(Session session, CommandResultController commandResultController, String  playlistLinkID, ArrayList<AudioEntry> itemList, int timeout) {
		if (session != null && playlistLinkID != null && itemList != null){
			// Songs are sent in chunks of at most 50 per request
			ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<ArrayList<AudioEntry>>();
			
			// With 120 items, count is 120/50 = 2, plus 1 for the remainder of 20, so 3. The
			// chunks are items 0–49, 50–99 and 100–119.
			if (itemList.size() > 50){
				int count = itemList.size()/50;
				if (itemList.size()%50 > 0){
					count += 1;
				}
				ArrayList<AudioEntry> tmpItemList = new ArrayList<AudioEntry>();
				tmpItemList.addAll(itemList);
				for (int i = 0;i < count ;i++ ){
					ArrayList<AudioEntry> list = new ArrayList<AudioEntry>();
					if(i < count - 1 ){
						list.addAll(tmpItemList.subList((i*50), (i*50)+50));
					}else{
						list.addAll(tmpItemList.subList((i*50), itemList.size()));
					}
					arrayItemList.add(list);
				}
			}else{
				// Up to 50 items go in a single request. An empty list still sends one request
				// whose XML is "<datas></datas>".
				arrayItemList.add(itemList);
			}
			
			boolean commandSuccess = false;
			for (ArrayList<AudioEntry> item: arrayItemList) {
				try{
					StringBuilder itemPathBuilder = new StringBuilder();
								
					itemPathBuilder.append("<datas>");
								
					for (int i = 0; i < item.size(); i++) {
						String orderID = item.get(i).getSongID();
						String linkID = item.get(i).getLinkID();
						String order = item.get(i).getOrder();
									
						// Each value is wrapped in CDATA. A null getter result is appended as the
						// text "null" by StringBuilder.
						itemPathBuilder.append("<data>").append("<SongID>").append("<![CDATA[").append(orderID).append("]]>").append("</SongID>").append("<LinkID>").append("<![CDATA[").append(linkID).append("]]>").append("</LinkID>").append("<Order>").append("<![CDATA[").append(order).append("]]>").append("</Order>").append("</data>");
					}
					itemPathBuilder.append("</datas>");
					
					// URL-encoding the XML turns any '?' in it into %3F. The split below then sees
					// only the '?' before the query string.
					String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), playlistLinkID, URLEncoder.encode(itemPathBuilder.toString(),"UTF-8"));
					if (msg != null && !msg.equals("")){
						String requestURL = "";
						String postData = "";
						
						// The part before '?' becomes the request URL, and the rest, including sid
						// and the item XML, is sent as post data.
						String[] stringArray = msg.split("\\?");
						if(stringArray[0] != null){
							requestURL = stringArray[0];
						}
						
						if(stringArray[1] != null){
							postData = stringArray[1];
						}
						boolean useSSL ;
						if ( session.getSSL().equals("https://")) useSSL = true;
						else useSSL = false;
						// Only the path is logged, so neither sid nor the item XML reaches the
						// log.
						DebugLog.log("Command msg -> "+requestURL);
										
						String[] result = this.Command_Execution( requestURL , postData , timeout, commandResultController, useSSL , session.getServer());
						if(result != null){
							DebugLog.log("result[0]: "+result[0]);
							if ( commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")){
								DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
								String value = parser.getTagValue("status");
								if (value != null && value.equals("1")){
									commandSuccess = true;
								}
							}
				
							if (!commandSuccess){
								if (commandResultController != null){
									commandResultController.setErrorCode(91);
								}
							}
						}
					}
				}
				catch ( UnsupportedEncodingException e ) {
					DebugLog.log(e);
					if (commandResultController != null){
						commandResultController.setErrorCode(99);
					}
					commandSuccess = false;
				}
				catch ( Exception e ) {
					DebugLog.log(e);
					if (commandResultController != null){
						commandResultController.setErrorCode(88);
					}
					commandSuccess = false;
				}
				// Stop at the first chunk that does not succeed
				if (!commandSuccess){
					break;
				}
			}
			// Chunks sent before a failing one are not undone here, so false can mean that part of
			// the list was already removed.
			return commandSuccess;
		}
		if (commandResultController != null){
			commandResultController.setErrorCode(90);
		}
		return false;
	}
	
	
	public boolean deletePlaylist(Session session, CommandResultController commandResultController, String linkID ){
		return deletePlaylist(session, commandResultController, linkID, timeout);
	}
	/**
	 * Deletes via type=playlist, with linkID sent as linkidlist and count taken from getMathRandom
	 * on each call. The success rules are the same as removePublicPlaylist.
	 */
	public boolean deletePlaylist(Session session, CommandResultController commandResultController, String linkID , int timeout){
		if (linkID == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String count = getMathRandom();
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone", session.getServerHost(), session.getPortInt(), count, linkID, session.getSid());
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
		
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				if ( commandResultController.getErrorCode() == 81){
		
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}

		return false;
	}
	
	
	public boolean addMyFavorite(Session session, CommandResultController commandResultController, String postXML ){
		return addMyFavorite(session, commandResultController, postXML, timeout);
	}
	/**
	 * Sent as a URL plus post data, like removePlaylistSongs. postXML is inserted into the message
	 * as given, with no encoding here.
	 */
	public boolean addMyFavorite(Session session, CommandResultController commandResultController, String postXML , int timeout){
		if (postXML == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), postXML);
			// The whole message, including postXML, is logged, with only sid masked.
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			if (msg != null && !msg.equals("")){
				
				String requestURL = "";
				String postData = "";
				
				// Only stringArray[1] is posted. If postXML holds a raw '?', everything after it
				// is dropped from the post data.
				String[] stringArray = msg.split("\\?");
				if(stringArray[0] != null){
					requestURL = stringArray[0];
				}
				
				if(stringArray[1] != null){
					postData = stringArray[1];
				}
				boolean useSSL ;
				if ( session.getSSL().equals("https://")) useSSL = true;
				else useSSL = false;
								
				String[] result = this.Command_Execution( requestURL , postData , timeout, commandResultController, useSSL , session.getServer());
				if(result != null){
					DebugLog.log("result[0]: "+result[0]);
					if ( commandResultController.getErrorCode() == 81){
						if (result[0].contains("QDocRoot"))
						{
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
							String value = parser.getTagValue("status");
							if (value != null && value.equals("1")){
								return true;
							}
						}
						else{
							if (commandResultController != null){
								commandResultController.setErrorCode(91);
							}
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}

		return false;
	}
	
	public boolean addMyFavorite(Session session, CommandResultController commandResultController, int[] linkidList){
		return addMyFavoriteMethod2(session, commandResultController, linkidList, timeout);
	}
	/**
	 * Sends the ids as a comma-separated linkidlist; the success rules are the same as the postXML
	 * overload.
	 */
	public boolean addMyFavoriteMethod2(Session session, CommandResultController commandResultController, int[] linkidList, int timeout ){
		if (linkidList == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String linklidListString = "";
		
			// For {3, 7, 12} the string is "3,7,12". An empty array gives "", and the request is
			// still sent.
			for ( int index = 0; index < linkidList.length; index++){
				linklidListString += linkidList[index];
				if (index<linkidList.length-1){
					linklidListString += ",";
				}
			}
			
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linklidListString );
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				if ( commandResultController.getErrorCode() == 81){
				
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
		return false;
	}
	
	public boolean removeMyFavorite(Session session, CommandResultController commandResultController, String postXML ){
		return removeMyFavorite(session, commandResultController, postXML, timeout);
	}
	/**
	 * Unlike addMyFavorite, postXML stays inside msg and is passed whole to Command_Execution, not
	 * split into URL and post data.
	 */
	public boolean removeMyFavorite(Session session, CommandResultController commandResultController, String postXML , int timeout){
		if (postXML == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), postXML);
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				if ( commandResultController.getErrorCode() == 81){
				
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
		return false;
	}
	public boolean removeMyFavorite(Session session, CommandResultController commandResultController, int[] linkidList){
		return removeMyFavoriteMethod2(session, commandResultController, linkidList, timeout);
	}
	/**
	 * Mirrors addMyFavoriteMethod2 with act=delete, using the same comma joining of linkidList.
	 */
	public boolean removeMyFavoriteMethod2(Session session, CommandResultController commandResultController, int[] linkidList, int timeout ){
		if (linkidList == null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		try{
			String linklidListString = "";
		
			for ( int index = 0; index < linkidList.length; index++){
				linklidListString += linkidList[index];
				if (index<linkidList.length-1){
					linklidListString += ",";
				}
			}
			
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linklidListString );
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			String[] result = this.Command_Execution( msg , timeout, commandResultController, useSSL , session.getServer());
			if(result != null){
				DebugLog.log("result[0]: "+result[0]);
				if ( commandResultController.getErrorCode() == 81){
				
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser parser = new DocXMLParser(result[0].getBytes());	
						String value = parser.getTagValue("status");
						if (value != null && value.equals("1")){
							return true;
						}
					}
					else{
						if (commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
		return false;
	}

	/**
	 * Returns -1 when any of session, downloadFile, ext or linkID is null (code 90) or when an
	 * exception occurs (code 88). Otherwise it returns what getFile_Execution returns. Uses the
	 * timeout field, not a parameter.
	 */
	public int getFileFromServer(Session session, CommandResultController commandResultController, File downloadFile,  String ext, String linkID, PercentageListener percentageListener, boolean overwrite) {
		if ( session == null || downloadFile == null || ext == null || linkID== null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return -1;
		}
		int result = -1;
		try{			
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, ext);
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			boolean useSSL ;
			if ( session.getSSL().equals("https://")) useSSL = true;
			else useSSL = false;
			result = getFile_Execution( msg , timeout, downloadFile, percentageListener,commandResultController, useSSL, overwrite , session.getServer());
			
		}	
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
		return result;
	}
	
	/**
	 * Builds the same URL as getFileFromServer. The size stays -1 on null inputs (code 90) or on
	 * an exception (code 88).
	 */
	public int getFileSizeFromServer(Session session, CommandResultController commandResultController, String ext, String linkID){
		int size = -1;
		if (session == null || ext == null || linkID== null){
			if (commandResultController != null){
				commandResultController.setErrorCode(90);
			}
			return size;
		}
		
		try{			
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, ext);
			DebugLog.log("Command msg -> "+msg.replaceAll("sid=[^&]*", "sid=***"));
			size = getFileSize( msg , timeout, commandResultController);
			
		}	
		catch ( Exception e ) {
			DebugLog.log(e);
			if (commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
		return size;
	}
	
	
	public void cancelGetFileFromServer(){
		
	}

	public boolean canMusicRemote(){
		return this.canMusicRemote;
	}
	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController commandResultController){
		return getMusicRemotePlaybackList(session, commandResultController,  timeout);
	}
	/**
	 * Lists the "nowplaying" entries for source=usb. session is used without a null check.
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController commandResultController, int timeout){
		String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
		QTSHttpMusicAPIResult apiResult = getMediaList(msg, session, commandResultController, timeout);
		if (apiResult != null){
			// compareTo orders the firmware strings as text, so "3.8.1" runs the check below while
			// "4.0.0" and "4.1.2" skip it.
			if (session.getFirmwareVersion().compareTo("4.0.0") < 0){
				AudioListInfo audioListInfo = (AudioListInfo ) apiResult.getResultData();
				if(audioListInfo != null){
					ArrayList<AudioEntry> fileList = audioListInfo.getAudioEntryList();
					if ( fileList != null && fileList.size() > 0){
						// Only the first entry is inspected. If its path contains
						// "/share/HDA_DATA", the whole result is discarded and null is returned.
						if (fileList.get(0).getFilePath().contains("/share/HDA_DATA")){
							apiResult =null;
						}
					}
				}
			}
		}
		return apiResult;
	}
	public boolean setMusicRemotePlaybackList(Session session, CommandResultController commandResultController, ArrayList<AudioEntry> playbackList){
		return setMusicRemotePlaybackList(session, commandResultController,playbackList, timeout);
	}
}
