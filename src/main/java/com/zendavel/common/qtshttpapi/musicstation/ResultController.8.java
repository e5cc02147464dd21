package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request method returns a boolean and reports failure through the controller's error code.
 * The shown methods set 90 when input is rejected, 91 when the reply does not confirm status "1",
 * and 88 when an exception is caught. The overloads without a timeout parameter use the field
 * below.
 */
public class ResultController {
	/**
	 * This is the default for every overload without a timeout argument. Nothing in this class
	 * assigns it again.
	 */
	private int timeout = -1;
	// =========================================================================
	// =========================================================================
	//	Mediatool Part
	/**
	 * Set remote control playback list.
	 * <p>This API method is to set the playback list for remote control.
	 * </p>
	 * 
	 * @param session
	 * @param commandResultController is used to hold the error code.
	 * @param itemList the audio entries of the playback list; they are sent in chunks of at most 600 entries.
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if successful; false otherwise.
	 */
	public boolean setMusicRemotePlaybackList(Session session, CommandResultController commandResultController, ArrayList<AudioEntry> itemList, int timeout)
	{
			
		boolean ret = false;

		// Only session and itemList are checked. An empty itemList passes and sends one request
		// whose body is "<datas></datas>".
		if(session==null||itemList==null){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}
		
		ArrayList<List<AudioEntry>> arrayItemList = new ArrayList<List<AudioEntry>>();
		
		//Makesure to split itemList by the limite size. 
		int limiteSize = 600;
		// A list of exactly 600 entries is not split. Splitting starts at 601.
		if(itemList.size()>limiteSize){
			
			// Ceiling division gives the chunk count. For example, 1250 entries gives 1250/600 = 2
			// with remainder 50, so count is 3. The chunks are then [0,600), [600,1200) and
			// [1200,1250). With 1200 entries the remainder is 0, so count stays 2.
			int count = itemList.size()/limiteSize;
			if(itemList.size()%limiteSize>0){
				count++;
			}
			
			ArrayList<AudioEntry> tmpItemList = new ArrayList<AudioEntry>();
			// The sub-lists are views of this copy. Each one is then copied into its own list, so
			// no chunk shares storage with the caller's list.
			tmpItemList.addAll(itemList);
			
			for(int i=0;i<count;i++){
				List<AudioEntry> list = new ArrayList<AudioEntry>();
				
				// Only the last chunk ends at size(). Every earlier chunk spans exactly limiteSize
				// entries.
				if(i<count-1){
					list.addAll(tmpItemList.subList(i*limiteSize, i*limiteSize+limiteSize));
				}else{
					list.addAll(tmpItemList.subList(i*limiteSize, itemList.size()));
				}
				
				list = (ArrayList<AudioEntry>)list;
				arrayItemList.add(list);
			}
		}else{
			// An unsplit list is sent as the caller's own list object.
			arrayItemList.add(itemList);
		}
		
		// Chunks are sent in order. The first failing chunk returns false at once, and chunks sent
		// before it are not undone.
		for(List<AudioEntry> item:arrayItemList){
			
			// each chunk has to report its own success
			ret = false;
			try{	
				StringBuilder itemPathBuilder = new StringBuilder();
				itemPathBuilder.append("<datas>");
				for(int i= 0; i< item.size(); i++){
					
					String fileName = item.get(i).getFileName();
					
					DebugLog.log("setMusicRemotePlaybackList: fileName = "+fileName);
					
					String songID = item.get(i).getSongID();
					String linkID = item.get(i).getLinkID();
					
								
					// Only SongID and LinkID reach the server. The file name is read just for
					// logging.
					itemPathBuilder.append("<data>")
							.append("<SongID>").append("<![CDATA[").append(songID).append("]]>").append("</SongID>")	
							.append("<LinkID>").append("<![CDATA[").append(linkID).append("]]>").append("</LinkID>")
							.append("</data>");
				}
				itemPathBuilder.append("</datas>");
	
				String saveToServer = "2";
				// This is a plain String comparison. Versions ordering before "4.0.0" as text send
				// savetoserver=1, and all others send 2.
				if(session.getFirmwareVersion().compareTo("4.0.0")<0){
					saveToServer = "1";
				}
				
				// The URL starts at "://" with no scheme. HTTPS is chosen by the SSL flag passed
				// to Command_Execution. The XML travels URL-encoded in postxml.
				String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s", 
						session.getServerHost() ,session.getPortInt(), session.getSid(), session.getServerUserID(), 
						saveToServer, URLEncoder.encode(itemPathBuilder.toString(),"UTF-8"));
				
				// After URL encoding, the XML contains no literal '?'. This split therefore
				// separates the CGI path from the query string, as long as the host, sid and user
				// ID contain no '?'.
				String [] command = msg.split("\\?");
				String CGI = "";
				if(command[0]!=null){
					CGI = command[0];
				}
				String Parameters ="";
				if(command[1]!=null){
					Parameters =  command[1];
				}
				
				boolean SSL_Enable = (session.getSSL().equals("https://"))?true:false;
				
				if(msg != null && !msg.equals("")){
					DebugLog.log("Command msg -> "+CGI);
					DocXMLParser xmlParser = null;
					// Path and query are passed separately here. Most other methods pass the whole
					// msg to the five-argument overload.
					String ret_Data[] = Command_Execution(CGI, Parameters, timeout, commandResultController, SSL_Enable, session.getServer());
					if(ret_Data!=null) {
						DebugLog.log("result[0]: "+ret_Data[0]);
						// A chunk counts as done only if all three hold: the controller holds 81
						// after the call, the body contains "QDocRoot", and its status tag is "1".
						// If ret_Data is null, no code is set here, so the controller keeps
						// whatever Command_Execution left.
						if(commandResultController.getErrorCode() == 81
								&& ret_Data[0].contains("QDocRoot")) {
							xmlParser = new DocXMLParser(ret_Data[0].getBytes());
							String mp_status =  xmlParser.getTagValue("status");
							if(mp_status != null){
								if(mp_status.equals("1")){
									ret = true;
								}
							}
						}
						if(!ret){
							if(commandResultController != null){
								commandResultController.setErrorCode(91);
							}
						}
					}
				}
					
			}catch (UnsupportedEncodingException e) {
				// This catch must stay before the general one, because
				// UnsupportedEncodingException is a subclass of Exception. It sets 99 instead of
				// 88.
				DebugLog.log(e);
				ret = false;
				if(commandResultController != null){
					commandResultController.setErrorCode(99);
				}
			}catch (Exception e) {
				DebugLog.log(e);
				ret = false;
				if(commandResultController != null){
					commandResultController.setErrorCode(88);
				}
			}
			
			if(!ret){
				return ret;
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends the Music Station enable request to the candidate ports of the host.
	 * 
	 * @param connectAddr host IP or domain
	 * @param connectPort host port
	 * @param server {@link Server}
	 * @param commandResultController is used to hold the error code.
	 * @return true if the host answers that the request passed; false otherwise.   
	 */
	public boolean musicStationEnable(String connectAddr ,String connectPort, Server server, CommandResultController commandResultController){
		// This overload uses the default timeout field.
		return musicStationEnable(connectAddr, connectPort, server, commandResultController, this.timeout);
	}


	/**
	 * Sends the Music Station enable request to the candidate ports of the host.
	 * <p>The ports are tried in turn until one of them returns an auth result.
	 * </p>
	 *
	 * @param connectAddr host IP or domain
	 * @param connectPort host port
	 * @param server {@link Server}
	 * @param commandResultController is used to hold the error code.
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if the host answers that the request passed; false otherwise.
	 */
	public boolean musicStationEnable(String connectAddr ,String connectPort, Server server, CommandResultController commandResultController, int timeout){
		boolean result = false;
		
		// Only server is checked. connectAddr and connectPort go into the requests as given.
		if(server == null){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return result;
		}
		
		try{
            // One system SID is fetched up front and reused for every candidate port.
            String systemSID = getSystemAuthSID(connectAddr, connectPort, server, commandResultController);
			HashMap<String, Integer> mPortCandidate = getPortCandidate(connectAddr, connectPort,server);

			// HashMap gives no iteration order, so the order in which ports are tried is not
			// fixed. An empty map returns false without setting an error code.
			Iterator<Map.Entry<String, Integer>> entries = mPortCandidate.entrySet().iterator();

			while (entries.hasNext()){



				Map.Entry<String, Integer> entry = entries.next();
				int port = entry.getValue().intValue();


                String msg = String.format(Locale.US,"://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s",connectAddr, port, systemSID);
                DebugLog.log("Command msg -> "+msg);
                // One SSL setting from server applies to every candidate port.
                boolean SSL_Enable = server.getSSL().equals("1");

                String ret_Data[] = Command_Execution(msg, timeout, commandResultController, SSL_Enable, server);
                if(ret_Data!=null) {
                    DebugLog.log("result[0]: "+ret_Data[0]);
                    // Replies that are null, not 81 or lack "QDocRoot" fall through to the next
                    // port. Afterwards the controller keeps the last code that Command_Execution
                    // set.
                    if(commandResultController.getErrorCode() == 81
                            && ret_Data[0].contains("QDocRoot")) {
                        SaxXMLParser xmlParser;
                        BaseSaxXMLParser data;
                        String authPassed = "";


                        data = new XMLGettersSettersAPPRequest();
                        xmlParser = new SaxXMLParser(ret_Data[0].getBytes(), data);
                        XMLGettersSettersAPPRequest xmlAppRequest = (XMLGettersSettersAPPRequest) xmlParser.getParseData();

                        // An empty AuthPassed sets 89 and moves on to the next port. Any non-empty
                        // value ends the loop, and only "1" gives true.
                        if(!xmlAppRequest.getAuthPassed().equals("")){
                            authPassed = xmlAppRequest.getAuthPassed();
                        }else{
                            if(commandResultController!=null){
                                commandResultController.setErrorCode(89);
                            }
                            continue;
                        }

                        if(authPassed.equals("1")){
                            result = true;
                        }
                        break;
                    }
                }


			}
		}catch(Exception e){
			// Any exception, including one on the first port, stops the remaining ports and sets
			// 88.
			DebugLog.log(e);
			if(commandResultController!=null){
				commandResultController.setErrorCode(88);
			}
		}
		return result;
	}
	
	/**
	 * Change all audio ID tag by entry.
	 * <p>This API allows user to change all audio ID tag by entry.
	 * </p>
	 * 
	 * @param session
	 * @param songIDlist file song identify code
	 * @param entries Audio entry include change id3 item
	 * @param commandResultController is used to hold the error code.
	 * @return true if successful; false otherwise.
	 */
	public boolean saveID3Info(Session session, CommandResultController commandResultController, String songIDlist, AudioEntry entries)
	{
		// This overload uses the default timeout field.
		return saveID3Info(session, commandResultController, songIDlist, entries, timeout);
	}


    /**
     * Change all audio ID tag by entry.
     * <p>This API allows user to change all audio ID tag by entry.
     * </p>
     *
     * @param session
     * @param songIDlist file song identify code
     * @param entries Audio entry include change id3 item
     * @param commandResultController is used to hold the error code.
     * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
     * @return true if successful; false otherwise.
     */
	public boolean saveID3Info(Session session, CommandResultController commandResultController, String songIDlist, AudioEntry entries, int timeout)
	{
			
		boolean ret = false;

		// session is not checked here. A null session throws inside the try and ends as 88.
		if(songIDlist==null||entries==null){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}
		
		try{	
			StringBuilder itemPathBuilder = new StringBuilder();
			itemPathBuilder.append("<datas>");

			String file_name = entries.getFileName();
			String file_type = entries.getFileType();
			String extension = entries.getExtension();
			String link_id = entries.getLinkID();
			String song_id = entries.getSongID();
			String image_path = entries.getImagePath();
			String audio_playtime = entries.getAudioPlayTime();
			String title = entries.getTitle();
			String artist = entries.getArtist();
			String album = entries.getAlbum();
			String track_number = entries.getTrackNumber();
			String genre = entries.getGenre();
			String year = entries.getYear();
			String favorite = entries.getFavorite();
			entries.getUrl();
			String formatID = entries.getFormatID();
			String mediaType = entries.getMediaType();
			String albumArtist = entries.getAlbumArtist();
			String filePath = entries.getFilePath();
			String disc = entries.getDisc();
			String userCount = entries.getUseCount();
			String rating = entries.getRating();

			// Every field is wrapped in CDATA. A null getter result is written as the text "null",
			// because StringBuilder.append(String) does that.
			itemPathBuilder
					.append("<data>")
					.append("<SongIDList>").append("<![CDATA[").append(songIDlist).append("]]>").append("</SongIDList>")
					.append("<FileName>").append("<![CDATA[").append(file_name).append("]]>").append("</FileName>")
					.append("<FileType>").append("<![CDATA[").append(file_type).append("]]>").append("</FileType>")
					.append("<Extension>").append("<![CDATA[").append(extension).append("]]>").append("</Extension>")
					.append("<SongID>").append("<![CDATA[").append(song_id).append("]]>").append("</SongID>")
					.append("<LinkID>").append("<![CDATA[").append(link_id).append("]]>").append("</LinkID>")
					.append("<ImagePath>").append("<![CDATA[").append(image_path).append("]]>").append("</ImagePath>")
					.append("<audio_playtime>").append("<![CDATA[").append(audio_playtime).append("]]>").append("</audio_playtime>")
					.append("<Title>").append("<![CDATA[").append(title).append("]]>").append("</Title>")
					.append("<Artist>").append("<![CDATA[").append(artist).append("]]>").append("</Artist>")
					.append("<Album>").append("<![CDATA[").append(album).append("]]>").append("</Album>")
					.append("<Albumartist>").append("<![CDATA[").append(albumArtist).append("]]>").append("</Albumartist>")
					.append("<Tracknumber>").append("<![CDATA[").append(track_number).append("]]>").append("</Tracknumber>")
					.append("<Disc>").append("<![CDATA[").append(disc).append("]]>").append("</Disc>")
					.append("<Genre>").append("<![CDATA[").append(genre).append("]]>").append("</Genre>")
					.append("<Year>").append("<![CDATA[").append(year).append("]]>").append("</Year>")
					.append("<UseCount>").append("<![CDATA[").append(userCount).append("]]>").append("</UseCount>")
					.append("<favorite>").append("<![CDATA[").append(favorite).append("]]>").append("</favorite>")
					.append("<Rating>").append("<![CDATA[").append(rating).append("]]>").append("</Rating>")
					.append("<Formatid>").append("<![CDATA[").append(formatID).append("]]>").append("</Formatid>")
					.append("<FilePath>").append("<![CDATA[").append(filePath).append("]]>").append("</FilePath>")
					.append("<MediaType>").append("<![CDATA[").append(mediaType).append("]]>").append("</MediaType>")
					.append("</data>");
			itemPathBuilder.append("</datas>");

			// Unlike the playlist request, this one sends no usr_id or savetoserver, and it adds
			// count from getMathRandom().
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=save&type=id3&count=%s&sid=%s&postxml=%s", session.getServerHost() ,
					session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(itemPathBuilder.toString(),"UTF-8"));
			
			String [] command = msg.split("\\?");
			String CGI = "";
			if(command[0]!=null){
				CGI = command[0];
			}
			String Parameters ="";
			if(command[1]!=null){
				Parameters =  command[1];
			}
			
			boolean SSL_Enable = (session.getSSL().equals("https://"))?true:false;
			
			if(msg != null && !msg.equals("")){
				DebugLog.log("Command msg -> "+CGI);
				DocXMLParser xmlParser = null;
				String ret_Data[] = Command_Execution(CGI, Parameters, timeout, commandResultController, SSL_Enable, session.getServer());
				if(ret_Data!=null) {
					DebugLog.log("result[0]: "+ret_Data[0]);
					if(commandResultController.getErrorCode() == 81
							&& ret_Data[0].contains("QDocRoot")) {
						xmlParser = new DocXMLParser(ret_Data[0].getBytes());
						String mp_status =  xmlParser.getTagValue("status");
						if(mp_status != null){
							if(mp_status.equals("1")){
								ret = true;
							}
						}
					}
					if(!ret){
						if(commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
				
		}catch (UnsupportedEncodingException e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(99);
			}
		}catch (Exception e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
			
		return ret;
	}
	
	
	/**
	 * Change the Rating and favorite of a file.
	 * <p>This API allows user to change the rating and favorite attribute of a file.
	 * </p>
	 * 
	 * @param session
	 * @param commandResultController
	 * @param fileLinkID file link identify code
	 * @param rating the new rating
	 * @param favorite the new favorite flag
	 * @return true if successful; false otherwise.
	 */
	public boolean changeRating(Session session, CommandResultController commandResultController, String fileLinkID, String rating, String favorite)
	{
		// This overload uses the default timeout field.
		return changeRating(session, commandResultController, fileLinkID, rating, favorite, timeout);
	}


	/**
	 * Change the Rating and favorite of a file.
	 * <p>This API allows user to change the rating and favorite attribute of a file.
	 * </p>
	 *
	 * @param session
	 * @param commandResultController
	 * @param fileLinkID file link identify code
	 * @param rating the new rating
	 * @param favorite the new favorite flag
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if successful; false otherwise.
	 */
	public boolean changeRating(Session session, CommandResultController commandResultController, String fileLinkID, String rating, String favorite, int timeout)
	{
		boolean ret = false;

		// favorite is not checked. A null favorite is formatted into the query as "null".
		if(fileLinkID==null||rating==null){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}

		try{
			// linkid, rating and favorite are inserted as given, without URL encoding. Callers
			// must pass values that already fit in a query string. mediatype is always 0.
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=save&type=rating&count=%s&sid=%s&linkid=%s&rating=%s&favorite=%s&mediatype=0", session.getServerHost() ,
					session.getPortInt(), getMathRandom(), session.getSid(), fileLinkID, rating, favorite);

			if(msg != null && !msg.equals("")){
				DebugLog.log("Command msg -> "+msg);
				DocXMLParser xmlParser = null;
				String ret_Data[] = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if(ret_Data!=null) {
					DebugLog.log("result[0]: "+ret_Data[0]);
					if(commandResultController.getErrorCode() == 81
							&& ret_Data[0].contains("QDocRoot")) {
						xmlParser = new DocXMLParser(ret_Data[0].getBytes());
						String mp_status =  xmlParser.getTagValue("status");
						if(mp_status != null){
							if(mp_status.equals("1")){
								ret = true;
							}
						}
					}
					if(!ret){
						if(commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}

		}catch (Exception e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}

		return ret;
	}
	
	/**
	 * Delete a file or files to trash.
	 * 
	 * @param session
	 * @param commandResultController
	 * @param linkidlist link IDs of the files.
	 * @return true if successful; false otherwise.
	 */
	public boolean deleteFile(Session session, CommandResultController commandResultController, String linkidlist)
	{
		// This overload uses the default timeout field.
		return deleteFile(session, commandResultController, linkidlist, timeout);
	}
	
	/**
	 * Delete a file or files to trash.
	 * <p>This API allows user to delete file to trash.
	 * </p>
	 * 
	 * @param session
	 * @param commandResultController
	 * @param linkidlist link IDs of the files; the list is URL encoded before it is sent.
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if successful; false otherwise.
	 */
	public boolean deleteFile(Session session, CommandResultController commandResultController, String linkidlist, int timeout)
	{
			
		boolean ret = false;

		// Both null and "" are rejected with 90 before any request is made.
		if(linkidlist==null || linkidlist.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}
		
		try{	
			// linkidlist is URL-encoded, so separators inside it stay within the single linkidlist
			// parameter.
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=file&count=%s&sid=%s&linkidlist=%s", session.getServerHost() ,
					session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(linkidlist,"UTF-8"));
			
			if(msg != null && !msg.equals("")){
				DebugLog.log("Command msg -> "+msg);
				DocXMLParser xmlParser = null;
				String ret_Data[] = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if(ret_Data!=null) {
					DebugLog.log("result[0]: "+ret_Data[0]);
					if(commandResultController.getErrorCode() == 81
							&& ret_Data[0].contains("QDocRoot")) {
						xmlParser = new DocXMLParser(ret_Data[0].getBytes());
						String mp_status =  xmlParser.getTagValue("status");
						if(mp_status != null){
							if(mp_status.equals("1")){
								ret = true;
							}
						}
					}
					if(!ret){
						if(commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
				
		}catch (Exception e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
			
		return ret;
	}
	
	/**
	 * Recovery a file or files from trash.
	 * 
	 * @param session
	 * @param commandResultController
	 * @param linkidlist link IDs of the files.
	 * @return true if successful; false otherwise.
	 */
	public boolean recoveryFile(Session session, CommandResultController commandResultController, String linkidlist)
	{
		// This overload uses the default timeout field.
		return recoveryFile(session, commandResultController, linkidlist, timeout);
	}
	
	/**
	 * Recovery a file or files from trash.
	 * 
	 * @param session
	 * @param commandResultController
	 * @param linkidlist link IDs of the files; the list is URL encoded before it is sent.
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if successful; false otherwise.
	 */
	public boolean recoveryFile(Session session, CommandResultController commandResultController, String linkidlist, int timeout)
	{
			
		boolean ret = false;

		// Both null and "" are rejected with 90 before any request is made.
		if(linkidlist==null || linkidlist.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}
		
		try{	
			// act=recovery carries no type parameter, unlike delete and clean. linkidlist is
			// URL-encoded as in deleteFile.
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=recovery&count=%s&sid=%s&linkidlist=%s", session.getServerHost() ,
					session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(linkidlist,"UTF-8"));
			
			if(msg != null && !msg.equals("")){
				DebugLog.log("Command msg -> "+msg);
				DocXMLParser xmlParser = null;
				String ret_Data[] = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if(ret_Data!=null) {
					DebugLog.log("result[0]: "+ret_Data[0]);
					if(commandResultController.getErrorCode() == 81
							&& ret_Data[0].contains("QDocRoot")) {
						xmlParser = new DocXMLParser(ret_Data[0].getBytes());
						String mp_status =  xmlParser.getTagValue("status");
						if(mp_status != null){
							if(mp_status.equals("1")){
								ret = true;
							}
						}
					}
					if(!ret){
						if(commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
				
		}catch (Exception e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
			
		return ret;
	}
	
	/**
	 * Delete files from trash completely.
	 * 
	 * @param session
	 * @param commandResultController is used to hold the error code.
	 * @param linkidlist link IDs of the files.
	 * @return true if successful; false otherwise.
	 */
	public boolean clearTrashCan(Session session, CommandResultController commandResultController, String linkidlist)
	{
		// This overload uses the default timeout field.
		return clearTrashCan(session, commandResultController, linkidlist, timeout);
	}
	
	/**
	 * Delete files from trash completely.
	 * 
	 * @param session
	 * @param commandResultController is used to hold the error code.
	 * @param linkidlist link IDs of the files; the list is URL encoded before it is sent.
	 * @param timeout The value indicates the maximum time to wait for socket read operations, in milliseconds.
	 * @return true if successful; false otherwise.
	 */
	public boolean clearTrashCan(Session session, CommandResultController commandResultController, String linkidlist, int timeout)
	{
			
		boolean ret = false;

		// Both null and "" are rejected with 90 before any request is made.
		if(linkidlist==null || linkidlist.equals("")){
			if(commandResultController!=null){
				commandResultController.setErrorCode(90);
			}
			return ret;
		}
		
		try{	
			// act=clean removes entries from the trash. linkidlist is URL-encoded as in
			// deleteFile.
			String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=clean&type=file&count=%s&sid=%s&linkidlist=%s", session.getServerHost() ,
					session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(linkidlist,"UTF-8"));
			
			if(msg != null && !msg.equals("")){
				DebugLog.log("Command msg -> "+msg);
				DocXMLParser xmlParser = null;
				String ret_Data[] = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if(ret_Data!=null) {
					DebugLog.log("result[0]: "+ret_Data[0]);
					if(commandResultController.getErrorCode() == 81
							&& ret_Data[0].contains("QDocRoot")) {
						xmlParser = new DocXMLParser(ret_Data[0].getBytes());
						String mp_status =  xmlParser.getTagValue("status");
						if(mp_status != null){
							if(mp_status.equals("1")){
								ret = true;
							}
						}
					}
					if(!ret){
						if(commandResultController != null){
							commandResultController.setErrorCode(91);
						}
					}
				}
			}
				
		}catch (Exception e) {
			DebugLog.log(e);
			ret = false;
			if(commandResultController != null){
				commandResultController.setErrorCode(88);
			}
		}
			
		return ret;
	}
	
	/**
	 * Move files to personal music collection.
	 * 
	 * @param session
	 * @param commandResultController is used to hold the error code.
	 * @param linkidlist link IDs of the files.
	 * @return true if successful; false otherwise.
	 */
	public boolean moveToPrivateCollection(Session session, CommandResultController commandResultController, String linkidlist)
	{
		// This overload uses the default timeout field.
		return moveToPrivateCollection(session, commandResultController, linkidlist, timeout);
	}
}
