package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Sends add and create requests to the music station mediatool API and reports failures through
 * the controller's error code: 90 for missing arguments, 99 for an encoding failure, 88 for any
 * other exception, 91 for a reply that is not a success, and 100 when the server answers a user
 * playlist add with errorcode 8.
 */
public class ResultController {

	/**
	 * Used only by the overload that takes a link id array and no timeout.
	 */
	private int timeout = -1;

    /**
     * Adds entries to a user playlist. Returns true when the final request sent reports status 1.
     * Lists are split into chunks of 600 only when playlistID is non-empty.
     */
    public boolean addToUserPlaylist(Session session, CommandResultController commandResultController,
    								 String playlistName, String playlistID, ArrayList<AudioEntry> itemList,
                                     int timeout) {
		int errorCode = -1;
    	if(playlistName != null && itemList != null) {
    		boolean ret = false;
			int limiteSize = 600;
			ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<>();
			// With no playlistID, the whole list goes out as one request whatever its size.
			if (playlistID == null || playlistID.equals("") || itemList.size() <= limiteSize) {
				arrayItemList.add(itemList);
			} else {
				// This rounds up. For example, 1450 entries give 2 + 1 = 3 chunks: 0-600, 600-1200
				// and 1200-1450.
				int count = itemList.size() / limiteSize;
				if ((itemList.size() % limiteSize) > 0) {
					count += 1;
				}
				ArrayList<AudioEntry> tmpItemList = new ArrayList<>();
				tmpItemList.addAll(itemList);

				for(int i = 0; i< count; i++){
					List<AudioEntry> list = new ArrayList<>();
					if (i < count - 1) {
						list.addAll(tmpItemList.subList(i * limiteSize, i * limiteSize + limiteSize));
					} else {
						list.addAll(tmpItemList.subList(i * limiteSize, itemList.size()));
					}
					// The cast holds because list was created as an ArrayList just above.
					arrayItemList.add((ArrayList<AudioEntry>) list);
				}
			}
			for (ArrayList<AudioEntry> item : arrayItemList) {
				try {
					StringBuilder itemPathBuilder = new StringBuilder();
					// An empty chunk sends an empty postxml with no datas wrapper at all.
					if(item.size()>0) {
						itemPathBuilder.append("<datas>");
						for (int i = 0; i < item.size(); i++) {
							String file_name = item.get(i).getFileName(), file_type = item.get(i).getFileType(), extension = item.get(i).getExtension();
							String link_id = item.get(i).getLinkID(), song_id = item.get(i).getSongID(), image_path = item.get(i).getImagePath();
							String audio_playtime = item.get(i).getAudioPlayTime(), title = item.get(i).getTitle(), artist = item.get(i).getArtist();
							String album = item.get(i).getAlbum(), track_number = item.get(i).getTrackNumber(), genre = item.get(i).getGenre();
							String year = item.get(i).getYear(), favorite = item.get(i).getFavorite(), url = item.get(i).getUrl(), formatID = item.get(i).getFormatID();
							String mediaType = item.get(i).getMediaType(), albumArtist = item.get(i).getAlbumArtist(), filePath = item.get(i).getFilePath();

							// Values are placed inside CDATA unescaped. A null getter result is
							// sent as the text "null".
							itemPathBuilder.append("<data>")
									.append("<FileName><![CDATA[").append(file_name).append("]]></FileName>")
									.append("<FileType><![CDATA[").append(file_type).append("]]></FileType>")
									.append("<Extension><![CDATA[").append(extension).append("]]></Extension>")
									.append("<SongID><![CDATA[").append(song_id).append("]]></SongID>")
									.append("<LinkID><![CDATA[").append(link_id).append("]]></LinkID>")
									.append("<ImagePath><![CDATA[").append(image_path).append("]]></ImagePath>")
									.append("<audio_playtime><![CDATA[").append(audio_playtime).append("]]></audio_playtime>")
									.append("<Title><![CDATA[").append(title).append("]]></Title>")
									.append("<Artist><![CDATA[").append(artist).append("]]></Artist>")
									.append("<Album><![CDATA[").append(album).append("]]></Album>")
									.append("<Albumartist><![CDATA[").append(albumArtist).append("]]></Albumartist>")
									.append("<Tracknumber><![CDATA[").append(track_number).append("]]></Tracknumber>")
									.append("<Genre><![CDATA[").append(genre).append("]]></Genre>")
									.append("<Year><![CDATA[").append(year).append("]]></Year>")
									.append("<favorite><![CDATA[").append(favorite).append("]]></favorite>")
									.append("<Formatid><![CDATA[").append(formatID).append("]]></Formatid>")
									.append("<FilePath><![CDATA[").append(filePath).append("]]></FilePath>")
									.append("<url><![CDATA[").append(url).append("]]></url>")
									.append("<MediaType><![CDATA[").append(mediaType).append("]]></MediaType>")
									.append("</data>");
						}
						itemPathBuilder.append("</datas>");
					}
					String msg = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
							session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(),
							URLEncoder.encode(playlistName, "UTF-8"),
							URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"), playlistID);
					if (msg != null && !msg.equals("")) {
						// URLEncoder turns '?' into %3F, so the encoded values cannot split here.
						// Index 0 is the address and index 1 is the query, which is sent as the
						// POST body rather than in the URL.
						String[] stringArray = msg.split("\\?");
						String requestURL = "";
						if(stringArray[0] != null){
							requestURL = stringArray[0];
						}
						String postData = "";
						if(stringArray[1] != null){
							postData = stringArray[1];
						}
						boolean useSSL;
						if (session.getSSL().equals("https://")) {
							useSSL = true;
						} else {
							useSSL = false;
						}
						DebugLog.log("Command msg -> " + requestURL);
						// When no result comes back, no code is set here and the controller keeps
						// whatever the request left.
						String[] result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL, session.getServer());
						boolean errorOutofMaxNumber = false;
						if (result != null) {
							DebugLog.log("result[0]: " + result[0]);
							// The reply is parsed only when the request left code 81 on the
							// controller.
							if (commandResultController.getErrorCode() == 81) {
								if (result[0].contains("QDocRoot")) {
									DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
									String status = docXMLParser.getTagValue("status");
									if (status != null && status.equals("1")) {
										ret = true;
									} else {
										String error = docXMLParser.getTagValue("errorcode");
										if (error != null && error.equals("8")) {
											errorCode = 100;
											if (commandResultController != null) {
												commandResultController.setErrorCode(errorCode);
											}
											// Flagged so that the generic 91 below does not
											// overwrite the 100.
											errorOutofMaxNumber = true;
										}
									}
								}
							}
							if (!ret && !errorOutofMaxNumber) {
								errorCode = 91;
								if (commandResultController != null) {
									commandResultController.setErrorCode(errorCode);
								}
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
					errorCode = 99;
					if (commandResultController != null) {
						commandResultController.setErrorCode(errorCode);
					}
					ret = false;
				} catch (Exception e) {
					DebugLog.log(e);
					errorCode = 88;
					if (commandResultController != null) {
						commandResultController.setErrorCode(errorCode);
					}
					ret = false;
				}
				// Chunks sent before this one stay added on the server.
				if (!ret) {
					// stop at the first chunk that failed
					break;
				}
			}
    		return ret;
		}else{
			errorCode = 90;
			if (commandResultController != null){
				commandResultController.setErrorCode(errorCode);
			}
			return false;
		}
	}

    /**
     * Passes the field timeout, which is -1.
     */
    public boolean addToUserPlaylist(Session session, CommandResultController commandResultController,
    		                         String playlistName, int[] linkIDList) {
    	return addToUserPlaylistMethod2(session, commandResultController, playlistName, linkIDList, timeout);
    }

    /**
     * Adds songs by link id in a single request. The whole URL, query included, is passed to the
     * request as one string instead of being split into address and body.
     */
    public boolean addToUserPlaylistMethod2(Session session, CommandResultController commandResultController,
                                     String playlistName, int[] linkIDList,
                                     int timeout) {
		int errorCode = -1;
    	if(playlistName != null && linkIDList != null){
    		boolean ret = false;
    		try {
    			String linklidListString = "";
    			// For example, {3, 7, 9} becomes "3,7,9". An empty array sends an empty
    			// linkidlist.
    			if(linkIDList != null && linkIDList.length>0){
    				for(int i = 0; i < linkIDList.length; i++){
    					linklidListString += linkIDList[i];
    					if(i < linkIDList.length-1){
    						linklidListString += ",";
    					}
    				}
    			}
    			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
    					session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), URLEncoder.encode(playlistName, "UTF-8"), linklidListString);
    			if(msg!=null && !msg.equals("")) {
    				boolean useSSL;
    				if (session.getSSL().equals("https://")) {
    					useSSL = true;
    				} else {
    					useSSL = false;
    				}
    				// log only the address, the query holds the session id
    				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
    				String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
    				if (result != null) {
    					DebugLog.log("result[0]: " + result[0]);
    					// The 91 is set only when the reply lacks QDocRoot. A QDocRoot reply whose
    					// status is not 1 returns false with the controller's code left as it was.
    					if(commandResultController.getErrorCode() == 81){
    						if(result[0].contains("QDocRoot")) {
	    						DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
	    						String status = docXMLParser.getTagValue("status");
	    						if(status != null && status.equals("1")) {
	    							ret = true;
	    						}
    						} else {
								errorCode = 91;
								if (commandResultController != null) {
									commandResultController.setErrorCode(errorCode);
								}
							}
    					}
    				}
    			}
    		} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				errorCode = 99;
				if (commandResultController != null) {
					commandResultController.setErrorCode(errorCode);
				}
			} catch (Exception e) {
    			DebugLog.log(e);
    			errorCode = 88;
    			if(commandResultController != null){
    				commandResultController.setErrorCode(errorCode);
    			}
    		}
    		return ret;
    	}else{
    		errorCode = 90;
    		if (commandResultController != null){
    			commandResultController.setErrorCode(errorCode);
    		}
        	return false;
    	}
    }
    

	public QTSHttpMusicAPIResult newPlaylist(Session session, CommandResultController commandResultController,
			PlaylistConfig playlistConfig, ArrayList<AudioEntry> itemList) {
		// A plain connection gets 180000 and https gets 240000. A null session keeps -1, and the
		// overload then ends in 88 once it reaches the session inside its try block.
		int timeout = -1;
		if (session != null) {
			boolean useSSL;
			if (session.getSSL().equals("https://")) {
				useSSL = true;
			} else {
				useSSL = false;
			}
			if (!useSSL) {
				timeout = 180000;
			} else {
				timeout = 240000;
			}
		}
		return newPlaylist(session, commandResultController, playlistConfig, itemList, timeout);
	}

	/**
	 * Creates a playlist from playlistConfig. Returns a result holding the status and the new
	 * playlistid only when status is 1; in every other case it returns null.
	 */
	public QTSHttpMusicAPIResult newPlaylist(Session session, CommandResultController commandResultController,
			PlaylistConfig playlistConfig, ArrayList<AudioEntry> itemList, int timeout) {
    	
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = null;
    	int errorCode = -1;
    	if(playlistConfig != null && itemList != null) {
			try {
				StringBuilder itemPathBuilder = new StringBuilder();
				// The datas element is always sent empty. itemList is only checked for null, and
				// its entries are not sent.
				itemPathBuilder.append("<datas>");
				itemPathBuilder.append("</datas>");
				String config = "", editbyo = playlistConfig.getEditBy(),
				playlistType = playlistConfig.getPlayListType(), share = playlistConfig.getShare(),
				opened = playlistConfig.getOpened(), expire = playlistConfig.getExpire(),
				playlistName = playlistConfig.getPlaylistName(), qtswall = playlistConfig.getQtswall();

				String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
						session.getServerHost(), session.getPortInt(), config, getMathRandom(), editbyo, URLEncoder.encode(expire, "UTF-8"), opened,
						playlistType, URLEncoder.encode(playlistName.trim(), "UTF-8"), URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"), qtswall, share, session.getSid());
				if(msg!=null && !msg.equals("")) {
					// log only the address, the query holds the session id
					DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
					String[] stringArray = msg.split("\\?");
					String requestURL = "";
					if(stringArray[0] != null){
						requestURL = stringArray[0];
					}
					String postData = "";
					if(stringArray[1] != null){
						postData = stringArray[1];
					}
					boolean useSSL;
					if (session.getSSL().equals("https://")) {
						useSSL = true;
					} else {
						useSSL = false;
					}
					String[] result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL, session.getServer());
					if(result!=null) {
						DebugLog.log("result[0]: " + result[0]);
						if(commandResultController.getErrorCode() == 81){
							if(result[0].contains("QDocRoot")) {
								DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
								String status = docXMLParser.getTagValue("status");

								if(status != null && status.equals("1")) {
									qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();
									String playlistID = docXMLParser.getTagValue("playlistid");
									
									PlaylistResultInfo playlistResultInfo = new PlaylistResultInfo();
									playlistResultInfo.setStatus(status);
									playlistResultInfo.setPlaylistID(playlistID);
									
									qtsHttpMusicAPIResult.setResultData(playlistResultInfo);
								}
							} else {
								errorCode = 91;
								if (commandResultController != null) {
									commandResultController.setErrorCode(errorCode);
								}
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				errorCode = 99;
				if (commandResultController != null) {
					commandResultController.setErrorCode(errorCode);
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
				if (commandResultController != null) {
					commandResultController.setErrorCode(errorCode);
				}
			}
    	} else {
    		errorCode = 90;
    		if(commandResultController != null){
    			commandResultController.setErrorCode(errorCode);
    		}
    	}
		return qtsHttpMusicAPIResult;
    }

	/**
	 * Picks the timeout from the session's scheme the same way newPlaylist does, then delegates.
	 */
	public boolean addToPlaylist(Session session, CommandResultController commandResultController,
			String playlistID, ArrayList<AudioEntry> itemList) {

		int timeout = -1;
		if (session != null) {
			boolean useSSL;
			if (session.getSSL().equals("https://")) {
				useSSL = true;
			} else {
				useSSL = false;
			}
			if (!useSSL) {
				timeout = 180000;
			} else {
				timeout = 240000;
			}
		}
		return addToPlaylist(session, commandResultController, playlistID, itemList, timeout);
	}

	/**
	 * Appends entries to an existing playlist in chunks of at most 600. Returns true when the
	 * final request sent reports status 1.
	 */
	public boolean addToPlaylist(Session session, CommandResultController commandResultController,
			String playlistID, ArrayList<AudioEntry> itemList, int timeout) {
		int errorCode = -1;
		if (playlistID != null && itemList != null) {
			boolean ret = false;
			int limiteSize = 600;
			ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<>();
			if (itemList.size() <= limiteSize) {
				arrayItemList.add(itemList);
			} else {
				int count = itemList.size() / limiteSize;
				if ((itemList.size() % limiteSize) > 0) {
					count += 1;
				}
				ArrayList<AudioEntry> tmpItemList = new ArrayList<>();
				tmpItemList.addAll(itemList);

				for(int i = 0; i< count; i++){
					List<AudioEntry> list = new ArrayList<>();
					if (i < count - 1) {
						list.addAll(tmpItemList.subList(i * limiteSize, i * limiteSize + limiteSize));
					} else {
						list.addAll(tmpItemList.subList(i * limiteSize, itemList.size()));
					}
					arrayItemList.add((ArrayList<AudioEntry>) list);
				}
			}
			for (ArrayList<AudioEntry> item : arrayItemList) {
				try {
					StringBuilder itemPathBuilder = new StringBuilder();
					// Unlike the user playlist path, an empty list still sends "<datas></datas>".
					itemPathBuilder.append("<datas>");
					for (int i = 0; i < item.size(); i++) {
						String file_name = item.get(i).getFileName(), file_type = item.get(i).getFileType(), extension = item.get(i).getExtension();
						String link_id = item.get(i).getLinkID(), song_id = item.get(i).getSongID(), image_path = item.get(i).getImagePath();
						String audio_playtime = item.get(i).getAudioPlayTime(), title = item.get(i).getTitle(), artist = item.get(i).getArtist();
						String album = item.get(i).getAlbum(), track_number = item.get(i).getTrackNumber(), genre = item.get(i).getGenre();
						String year = item.get(i).getYear(), favorite = item.get(i).getFavorite();
						// The url is read but never used. This request's data carries no url
						// element, and it adds Disc and UseCount, which the user playlist request
						// lacks.
						item.get(i).getUrl();
						String formatID = item.get(i).getFormatID();
						String mediaType = item.get(i).getMediaType(), albumArtist = item.get(i).getAlbumArtist(), filePath = item.get(i).getFilePath();
						String disc = item.get(i).getDisc();
						String userCount = item.get(i).getUseCount();

						itemPathBuilder.append("<data>")
								.append("<FileName><![CDATA[").append(file_name).append("]]></FileName>")
								.append("<FileType><![CDATA[").append(file_type).append("]]></FileType>")
								.append("<Extension><![CDATA[").append(extension).append("]]></Extension>")
								.append("<SongID><![CDATA[").append(song_id).append("]]></SongID>")
								.append("<LinkID><![CDATA[").append(link_id).append("]]></LinkID>")
								.append("<ImagePath><![CDATA[").append(image_path).append("]]></ImagePath>")
								.append("<audio_playtime><![CDATA[").append(audio_playtime).append("]]></audio_playtime>")
								.append("<Title><![CDATA[").append(title).append("]]></Title>")
								.append("<Artist><![CDATA[").append(artist).append("]]></Artist>")
								.append("<Album><![CDATA[").append(album).append("]]></Album>")
								.append("<Albumartist><![CDATA[").append(albumArtist).append("]]></Albumartist>")
								.append("<Tracknumber><![CDATA[").append(track_number).append("]]></Tracknumber>")
								.append("<Disc><![CDATA[").append(disc).append("]]></Disc>")
								.append("<Genre><![CDATA[").append(genre).append("]]></Genre>")
								.append("<Year><![CDATA[").append(year).append("]]></Year>")
								.append("<UseCount><![CDATA[").append(userCount).append("]]></UseCount>")
								.append("<favorite><![CDATA[").append(favorite).append("]]></favorite>")
								.append("<Formatid><![CDATA[").append(formatID).append("]]></Formatid>")
								.append("<FilePath><![CDATA[").append(filePath).append("]]></FilePath>")
								.append("<MediaType><![CDATA[").append(mediaType).append("]]></MediaType>")
								.append("</data>");
					}
					itemPathBuilder.append("</datas>");
					String count = getMathRandom();
					String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone",
							session.getServerHost(), session.getPortInt(), count, playlistID,
							URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"), session.getSid());
					if (msg != null && !msg.equals("")) {
						String[] stringArray = msg.split("\\?");
						String requestURL = "";
						if(stringArray[0] != null){
							requestURL = stringArray[0];
						}
						String postData = "";
						if(stringArray[1] != null){
							postData = stringArray[1];
						}
						boolean useSSL = session.getSSL().equals("https://");
						DebugLog.log("Command msg -> " + requestURL);
						String[] result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL, session.getServer());
						if (result != null) {
							DebugLog.log("result[0]: " + result[0]);
							if (commandResultController.getErrorCode() == 81) {
								if (result[0].contains("QDocRoot")) {
									DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
									String status = docXMLParser.getTagValue("status");
									if (status != null && status.equals("1")) {
										ret = true;
									}
								}
							}
							// Any reply that is not a status-1 QDocRoot, including one where the
							// controller code was not 81, is reported as 91 and overwrites the
							// earlier code.
							if (!ret) {
								errorCode = 91;
								if (commandResultController != null) {
									commandResultController.setErrorCode(errorCode);
								}
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
					errorCode = 99;
					if (commandResultController != null) {
						commandResultController.setErrorCode(errorCode);
					}
					ret = false;
				} catch (Exception e) {
					DebugLog.log(e);
					errorCode = 88;
					if (commandResultController != null) {
						commandResultController.setErrorCode(errorCode);
					}
					ret = false;
				}
				if (!ret) {
					// stop at the first chunk that failed
					break;
				}
			}
			return ret;
		}else{
			errorCode = 90;
			if (commandResultController != null){
				commandResultController.setErrorCode(errorCode);
			}
			return false;
		}
	}
}
