package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sends playback, playlist and transport commands to the music player service
 * and turns the replies into results and error codes.
 */
public class ResultController {

	/** The default timeout of a HTTP request */
	private int timeout = -1;

	/**
	 * Set the playback list of a audio renderer
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param playbackList The playback list want to set to the audio renderer
	 * @param renderID The unique render IDs of the renderer needs to be set
	 * @param timeout The timeout that uses for the session
	 * @return True if set successfully; False otherwise.
	 */
	public boolean setDmcPlaybackList(Session session, CommandResultController commandResultController,
									  ArrayList<AudioEntry> playbackList, String renderID, int timeout) {
		// Stays 80 when the request returns no result. That chunk then counts as failed and the
		// loop stops with code 80.
		int errorCode = 80;
		boolean reVal = false;
		// Only session and playbackList are checked here. renderID goes straight to
		// URLEncoder.encode, and any exception from that ends in code 88 through the generic
		// catch.
		if (session != null && playbackList != null) {
			ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<>();
			// Lists over 600 entries are sent in chunks of at most 600, one request per chunk. For
			// example, 1250 entries give count = 1250 / 600 = 2, plus 1 for the remainder of 50,
			// so the chunks are 0-600, 600-1200 and 1200-1250.
			int limiteSize = 600;
			boolean needPartition = playbackList.size() > limiteSize;
			if (needPartition) {
				int count = playbackList.size() / limiteSize;
				if (playbackList.size() % limiteSize > 0) {
					count++;
				}

				ArrayList<AudioEntry> tmpItemList = new ArrayList<>();
				// Chunks are cut from a copy, so each chunk holds its own list.
				tmpItemList.addAll(playbackList);
				for (int i = 0; i < count; i++) {
					ArrayList<AudioEntry> list = new ArrayList<>();
					if (i < count - 1) {
						list.addAll(tmpItemList.subList(i * limiteSize, i * limiteSize + limiteSize));
					} else {
						list.addAll(tmpItemList.subList(i * limiteSize, playbackList.size()));
					}
					arrayItemList.add(list);
				}
			} else {
				// Below the limit the caller's own list is sent, without a copy.
				arrayItemList.add(playbackList);
			}
			for (ArrayList<AudioEntry> item : arrayItemList) {
				try {
					StringBuilder itemPath = new StringBuilder();
					itemPath.append("<datas>");
					for (int i = 0; i < item.size(); i++) {
						String file_name = item.get(i).getFileName();
						String file_type = item.get(i).getFileType();
						String extension = item.get(i).getExtension();
						String link_id = item.get(i).getLinkID();
						String song_id = item.get(i).getSongID();
						String image_path = item.get(i).getImagePath();
						String audio_playtime = item.get(i).getAudioPlayTime();
						String title = item.get(i).getTitle();
						String artist = item.get(i).getArtist();
						String album = item.get(i).getAlbum();
						String track_number = item.get(i).getTrackNumber();
						String genre = item.get(i).getGenre();
						String year = item.get(i).getYear();
						String favorite = item.get(i).getFavorite();
						String url = item.get(i).getUrl();
						String formatID = item.get(i).getFormatID();
						String mediaType = item.get(i).getMediaType();
						String albumArtist = item.get(i).getAlbumArtist();
						String filePath = item.get(i).getFilePath();

						// Each field is wrapped in CDATA so its text needs no XML escaping. A null
						// field is appended as the literal text "null".
						itemPath.append("<data>")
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
								.append("<Genre>").append("<![CDATA[").append(genre).append("]]>").append("</Genre>")
								.append("<Year>").append("<![CDATA[").append(year).append("]]>").append("</Year>")
								.append("<favorite>").append("<![CDATA[").append(favorite).append("]]>").append("</favorite>")
								.append("<Formatid>").append("<![CDATA[").append(formatID).append("]]>").append("</Formatid>")
								.append("<FilePath>").append("<![CDATA[").append(filePath).append("]]>").append("</FilePath>")
								.append("<url>").append("<![CDATA[").append(url).append("]]>").append("</url>")
								.append("<MediaType>").append("<![CDATA[").append(mediaType).append("]]>").append("</MediaType>")
								.append("</data>");
					}
					itemPath.append("</datas>");

					// The placeholders are, in order: host, port, the random count, sid,
					// URL-encoded renderID, and the URL-encoded XML as postxml.
					String msg = String.format(Locale.US, PARAM_DMC_SET_PLAYBACKLIST,
							session.getServerHost(), session.getPortInt(), getMathRandom(),
							session.getSid(), URLEncoder.encode(renderID, "UTF-8"), URLEncoder.encode(itemPath.toString(), "UTF-8"));
					if (msg != null && !msg.equals("")) {
						// The query part is sent as POST data
						String[] stringArray = msg.split("\\?");
						String requestURL = stringArray[0] != null ? stringArray[0] : "";
						String post_data = stringArray[1] != null ? stringArray[1] : "";
						// Only the part before '?' is logged, so the sid and payload stay out of
						// the log.
						DebugLog.log("Command msg -> " + requestURL);
						String[] result = Command_Execution(requestURL, post_data, timeout,
								commandResultController, session.getSSL().equals("https://"), session.getServer());
						if (result != null) {
							DebugLog.log("result[0]: " + result[0]);
							// A chunk succeeds only when three things hold: the controller holds
							// 81 after the request, the reply contains QDocRoot, and its status
							// tag is "0". Anything else falls through to 91.
							if (commandResultController.getErrorCode() == 81) {
								if (result[0].contains("QDocRoot")) {
									DocXMLParser parser = new DocXMLParser(result[0].getBytes());
									String status = parser.getTagValue("status");
									if (status != null) {
										if (status.equals("0")) {
											reVal = true;
											errorCode = 81;
										}
									}
								}
							}
							if (!reVal)
								errorCode = 91;
						}
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding failure gives 99 here, while the list getters use 88 for the
					// same case.
					DebugLog.log(e);
					errorCode = 99;
					reVal = false;
				} catch (Exception e) {
					DebugLog.log(e);
					errorCode = 88;
					reVal = false;
				}
				// The code is set after every chunk, so the controller ends with the code of the
				// last chunk tried. On failure that is the failing chunk's code.
				if (commandResultController != null)
					commandResultController.setErrorCode(errorCode);
				// Stops at the first failed chunk. Chunks already accepted stay on the server, so
				// a false return can still leave part of the list stored.
				if (!reVal)
					break;
			}
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		// True only if every chunk was accepted, because the loop breaks on the first failure. An
		// empty list still sends one request with an empty <datas></datas> element.
		return reVal;
	}

	/**
	 * The template starts at "://" and carries no scheme. savetoserver=4 and type=currplaylist are
	 * fixed for every chunk.
	 */
	private final static String PARAM_DMC_SET_PLAYBACKLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist";

	/**
	 * Get playback list of a audio renderer that is connected via DLNA
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @return The instance of QTSHttpMusicAPIResult
	 */
	public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return getDlnaPlaybackList(session, commandResultController, renderID, timeout);
	}

	/**
	 * Get playback list of a audio renderer that is connected via DLNA
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @param timeout The timeout that uses for the session
	 */
	public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		int errorCode = 80;
		QTSHttpMusicAPIResult reVal = null;
		// A null or empty renderID is rejected with 90 before any request is made.
		if (session != null && renderID != null && !renderID.equals("")) {
			try {
				// The last argument fills source=. It is the only difference from the AirPlay
				// request, whose template is identical.
				String msg = String.format(Locale.US, PARAM_DLNA_GETPLAYBACKLIST,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"), "dlna");
				reVal = getMediaList(msg, session, commandResultController, timeout);
				if (reVal != null) {
					// Before firmware 4.0.0, a list whose first file lies in /share/HDA_DATA is discarded
					if (session.getFirmwareVersion().compareTo("4.0.0") < 0) {
						// This assumes the result data is a HashMap whose "GetFileList" entry is
						// an array of HashMaps. Any other shape throws, and this method does not
						// catch it.
						HashMap[] list = (HashMap[]) ((HashMap) reVal.getResultData()).get("GetFileList");
						if (list.length > 0) {
							HashMap<String, String> data = list[0];
							// Only the first entry's FilePath is checked. A match discards the
							// whole list and the method returns null.
							if (data.get("FilePath").contains("/share/HDA_DATA"))
								reVal = null;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			// The code written here is 80 unless encoding failed. It replaces whatever
			// getMediaList left on the controller.
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * This template is the same as PARAM_AIRPLAY_GETPLAYBACKLIST. Only the source value passed in
	 * differs.
	 */
	private final static String PARAM_DLNA_GETPLAYBACKLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying";

	/**
	 * Get playback list of a audio renderer that is connected via AirPlay
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @return The instance of QTSHttpMusicAPIResult
	 */
	public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return getAirplayPlaybackList(session, commandResultController, renderID, timeout);
	}

	/**
	 * Get playback list of a audio renderer that is connected via AirPlay
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @param timeout The timeout that uses for the session
	 */
	public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		int errorCode = 80;
		QTSHttpMusicAPIResult reVal = null;
		if (session != null && renderID != null && !renderID.equals("")) {
			try {
				// Sends source=airplay through the same template and list parsing as the DLNA
				// request.
				String msg = String.format(Locale.US, PARAM_AIRPLAY_GETPLAYBACKLIST,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"), "airplay");
				reVal = getMediaList(msg, session, commandResultController, timeout);
				if (reVal != null) {
					// Before firmware 4.0.0, a list whose first file lies in /share/HDA_DATA is discarded
					if (session.getFirmwareVersion().compareTo("4.0.0") < 0) {
						// This makes the same shape assumption as the DLNA path, and a different
						// shape throws to the caller.
						HashMap[] list = (HashMap[]) ((HashMap) reVal.getResultData()).get("GetFileList");
						if (list.length > 0) {
							HashMap<String, String> data = list[0];
							if (data.get("FilePath").contains("/share/HDA_DATA"))
								reVal = null;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are, in order: host, port, count, sid, did, source.
	 */
	private final static String PARAM_AIRPLAY_GETPLAYBACKLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying";

	/**
	 * Get the current status of a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @return The instance of QTSHttpMusicAPIResult
	 */
	public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return getDmcPlayerStatus(session, commandResultController, renderID, timeout);
	}

	/**
	 * Get the current status of a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to get
	 * @param timeout The timeout that uses for the session
	 */
	public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		QTSHttpMusicAPIResult reVal = null;
		if (session != null && renderID != null && !renderID.equals("")) {
			// Every branch below assigns this, so the controller always gets a definite code.
			int errorCode;
			try {
				String msg = String.format(Locale.US, PARAM_DMC_GETPLAYERSTATUS,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"));
				// Only the part before '?' is logged, so the sid is not written out.
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				boolean useSSL = false;
				if (session.getSSL().equals("https://"))
					useSSL = true;
				String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							// The result object exists before the status check. So a reply with a
							// nonzero status still returns a non-null result, with dmcPlayerStatus
							// unset, and code 89.
							reVal = new QTSHttpMusicAPIResult();

							BaseSaxXMLParser parserData = new XMLGettersSettersDmcPlayerStatus();
							SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
							XMLGettersSettersDmcPlayerStatus data = (XMLGettersSettersDmcPlayerStatus) parser.getParseData();
							// Status "0" gives 81. Any other status gives 89, which tells a server
							// refusal apart from a bad reply (91).
							if (data.getStatus().equals("0")) {
								reVal.dmcPlayerStatus = data.getDmcPlayerStatus();
								errorCode = 81;
							} else {
								errorCode = 89;
							}
						} else {
							// A reply without QDocRoot is treated like a failed request.
							errorCode = 91;
						}
					} else {
						errorCode = 91;
					}
				} else {
					errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are, in order: host, port, count, sid, and the URL-encoded renderID as d.
	 */
	private final static String PARAM_DMC_GETPLAYERSTATUS = "://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s";

	/**
	 * Play files on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play files on it
	 * @param fid The ID of the file to play
	 * @param repeatMode The repeat mode
	 * @param seekTime The position to start playing from
	 * @param volume The volume
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPlay(Session session, CommandResultController commandResultController, String renderID, String fid, int repeatMode, int seekTime, int volume) {
		// Delegates with the class default timeout of -1.
		return setDmcPlay(session, commandResultController, renderID, fid, repeatMode, seekTime, volume, timeout);
	}

	/**
	 * Play files on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play files on it
	 * @param fid The ID of the file to play
	 * @param repeatMode The repeat mode
	 * @param seekTime The position to start playing from
	 * @param volume The volume
	 * @param timeout The timeout that uses for the session
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPlay(Session session, CommandResultController commandResultController, String renderID, String fid, int repeatMode, int seekTime, int volume, int timeout) {
		boolean reVal = false;
		// Both renderID and fid must be non-empty. Otherwise the code is 90 and nothing is sent.
		if (session != null && renderID != null && !renderID.equals("") && fid != null && !fid.equals("")) {
			int errorCode = 80;
			try {
				// Unlike renderID, fid is inserted without URL encoding. repeatMode, seekTime and
				// volume are printed as plain decimal integers.
				String msg = String.format(Locale.US, PARAM_DMC_PLAYNOWPLAYING,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"), fid, repeatMode, seekTime, volume);
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				String[] result = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());
							String status = parser.getTagValue("status");
							if (status != null) {
								if (status.equals("0")) {
									reVal = true;
									errorCode = 81;
								}
							}
						}
					}
					// Any failed condition above, including a missing or nonzero status, gives 91.
					// When the request returns no result, the code stays 80.
					if (!reVal)
						errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are, in order: host, port, count, sid, d=renderID, f=fid, r=repeatMode,
	 * s=seekTime, v=volume.
	 */
	private final static String PARAM_DMC_PLAYNOWPLAYING = "://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s";

	/**
	 * Stop the playback of a audio renderer.
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to stop playback
	 * @return true if success; false otherwise
	 */
	public boolean setDmcStop(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return setDmcStop(session, commandResultController, renderID, timeout);
	}

	/**
	 * Stop the playback of a audio renderer.
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to stop playback
	 * @param timeout The timeout that uses for the session
	 * @return true if success; false otherwise
	 */
	public boolean setDmcStop(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		boolean reVal = false;
		if (session != null && renderID != null && !renderID.equals("")) {
			int errorCode = 80;
			try {
				String msg = String.format(Locale.US, PARAM_DMC_STOP,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"));
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				String[] result = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Success has the same three conditions as play: code 81 on the controller,
					// QDocRoot in the reply, and status "0".
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());
							String status = parser.getTagValue("status");
							if (status != null) {
								if (status.equals("0")) {
									reVal = true;
									errorCode = 81;
								}
							}
						}
					}
					if (!reVal)
						errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are host, port, count, sid, d. Stop, pause, next and prev differ only in
	 * the a= value.
	 */
	private final static String PARAM_DMC_STOP = "://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s";

	/**
	 * Pause the playback of a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to pause playback
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPause(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return setDmcPause(session, commandResultController, renderID, timeout);
	}

	/**
	 * Pause the playback of a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to pause playback
	 * @param timeout The timeout that uses for the session
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPause(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		boolean reVal = false;
		if (session != null && renderID != null && !renderID.equals("")) {
			int errorCode = 80;
			try {
				String msg = String.format(Locale.US, PARAM_DMC_PAUSE,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"));
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				String[] result = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Success has the same three conditions as play: code 81 on the controller,
					// QDocRoot in the reply, and status "0".
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());
							String status = parser.getTagValue("status");
							if (status != null) {
								if (status.equals("0")) {
									reVal = true;
									errorCode = 81;
								}
							}
						}
					}
					if (!reVal)
						errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are host, port, count, sid, d, with a=pause.
	 */
	private final static String PARAM_DMC_PAUSE = "://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s";

	/**
	 * Play next song on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play next song
	 * @return true if success; false otherwise
	 */
	public boolean setDmcNext(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return setDmcNext(session, commandResultController, renderID, timeout);
	}

	/**
	 * Play next song on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play next song
	 * @param timeout The timeout that uses for the session
	 * @return true if success; false otherwise
	 */
	public boolean setDmcNext(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		boolean reVal = false;
		if (session != null && renderID != null && !renderID.equals("")) {
			int errorCode = 80;
			try {
				String msg = String.format(Locale.US, PARAM_DMC_NEXT,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"));
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				String[] result = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Success has the same three conditions as play: code 81 on the controller,
					// QDocRoot in the reply, and status "0".
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());
							String status = parser.getTagValue("status");
							if (status != null) {
								if (status.equals("0")) {
									reVal = true;
									errorCode = 81;
								}
							}
						}
					}
					if (!reVal)
						errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are host, port, count, sid, d, with a=next.
	 */
	private final static String PARAM_DMC_NEXT = "://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s";

	/**
	 * Play previous song on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play previous song
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPrevious(Session session, CommandResultController commandResultController, String renderID) {
		// Delegates with the class default timeout of -1.
		return setDmcPrevious(session, commandResultController, renderID, timeout);
	}

	/**
	 * Play previous song on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to play previous song
	 * @param timeout The timeout that uses for the session
	 * @return true if success; false otherwise
	 */
	public boolean setDmcPrevious(Session session, CommandResultController commandResultController, String renderID, int timeout) {
		boolean reVal = false;
		if (session != null && renderID != null && !renderID.equals("")) {
			int errorCode = 80;
			try {
				String msg = String.format(Locale.US, PARAM_DMC_PREVIOUS,
						session.getServerHost(), session.getPortInt(), getMathRandom(),
						session.getSid(), URLEncoder.encode(renderID, "UTF-8"));
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				String[] result = Command_Execution(msg, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Success has the same three conditions as play: code 81 on the controller,
					// QDocRoot in the reply, and status "0".
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser parser = new DocXMLParser(result[0].getBytes());
							String status = parser.getTagValue("status");
							if (status != null) {
								if (status.equals("0")) {
									reVal = true;
									errorCode = 81;
								}
							}
						}
					}
					if (!reVal)
						errorCode = 91;
				}
			} catch (Exception e) {
				DebugLog.log(e);
				errorCode = 88;
			}
			if (commandResultController != null)
				commandResultController.setErrorCode(errorCode);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}
		return reVal;
	}

	/**
	 * The placeholders are host, port, count, sid, d. The action name sent is "prev", not
	 * "previous".
	 */
	private final static String PARAM_DMC_PREVIOUS = "://%s:%d/musicstation/api/dmc.php?a=prev&count=%s&sid=%s&d=%s";

	/**
	 * Seek a time on a audio renderer.
	 *
	 * @param session The session use for the method
	 * @param commandResultController The object of CommandResultController
	 * @param renderID The unique render IDs of the renderer needs to seek
	 * @param seekTime The position to seek to
	 * @return true if success; false otherwise
	 */
	public boolean setDmcSeek(Session session, CommandResultController commandResultController, String renderID, int seekTime) {
		// Delegates with the class default timeout of -1 to the overload that takes a timeout.
		return setDmcSeek(session, commandResultController, renderID, seekTime, timeout);
	}
}
