package com.zendavel.common.qtshttpapi.musicstation;

import android.graphics.Bitmap;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultController {
    private int timeout = -1;

	/**
	 * Returns the cover bitmap, or null on any failure. An empty or null path sets 90 and a caught
	 * exception sets 88. An OutOfMemoryError is not an Exception, so it passes the catch and
	 * reaches the caller.
	 */
	public Bitmap getAudioCover(Session session,
			CommandResultController commandResultController,
			String imagePath, boolean largeImage, String cacheName,
			int timeout) throws OutOfMemoryError, Exception {
		Bitmap bitmapResult = null;

		if (imagePath != null && !imagePath.equals("")) {
			try {
				String msg = "";
				// Cache name of the small cover, used as a fallback when the large one is not found
				String msg2 = "";
				// A URL path is used only if it names a .png or carries "imagepath"; any other URL
				// returns null without setting an error code.
				if (imagePath.contains("http://")
						|| imagePath.contains("https://")) {
					int idxOfColon = imagePath.indexOf(":");
					if (imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					} else if (imagePath.contains("imagepath")) {
						int idx = imagePath.indexOf("=");
						String imagePathID = imagePath.substring(idx);

						if (!imagePathID.equals(""))
							msg = String.format(
									Locale.US,
									"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s",
									session.getServerHost(),
									session.getPortInt(),
									imagePathID, session.getSid());
						else
							return null;

						// Only the large request gets a fallback cache name; for small and .png
						// covers msg2 stays "".
						if (largeImage) {
							msg += "&size=l";
							msg2 = cacheName + "size=s";

							cacheName += "size=l";
						} else {
							msg += "&size=s";
							cacheName += "size=s";
						}
					} else
						return null;
				} else {
					if (largeImage) {
						msg = String
								.format(Locale.US,
										"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l",
										session.getServerHost(), session.getPortInt(), imagePath,
										session.getSid());
						msg2 = cacheName + "size=s";

						cacheName += "size=l";
					} else {
						msg = String
								.format(Locale.US,
										"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s",
										session.getServerHost(), session.getPortInt(), imagePath,
										session.getSid());

						cacheName += "size=s";
					}
				}

				boolean useSSL = false;
				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}

				DebugLog.log("command msg -> " + msg);
				// The scheme is left off msg, and useSSL is passed alongside it.
				bitmapResult = getBitmap_Execution(msg,
						commandResultController, timeout, useSSL, cacheName,
						session.getServer());
				// The retry uses the same URL and differs only in cache name. It is skipped when
				// the controller holds 81.
				if (bitmapResult == null
						&& commandResultController.getErrorCode() != 81) {
					bitmapResult = getBitmap_Execution(msg,
							commandResultController, timeout, useSSL, msg2,
							session.getServer());
				}
			} catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null)
					commandResultController.setErrorCode(88);
			}
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}

		return bitmapResult;
	}

	public String getImagePathUri(Session session,
			CommandResultController commandResultController,
			String imagePath, boolean largeImage) {
		String imagePathUri = ""; 
		if (imagePath != null && !imagePath.equals("")) {
			try {
				String msg = "";
				boolean useSSL = false;

				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}

				// Unlike getAudioCover, a path with "imagepath=" but no scheme also takes the ID
				// branch here.
				if (imagePath.contains("http://")
						|| imagePath.contains("https://")
						|| imagePath.contains("imagepath=")) {
					int idxOfColon = imagePath.indexOf(":");
					if (imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					} else if (imagePath.contains("imagepath")) {
						int idx = imagePath.indexOf("=");
						String imagePathID = imagePath.substring(idx);
						if (!imagePathID.equals(""))
							msg = String.format(
									Locale.US,
									"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s",
									session.getServerHost(),
									session.getPortInt(), imagePathID,
									session.getSid());
						else
							return imagePathUri; 

						if (largeImage) {
							msg += "&size=l";
						} else {
							msg += "&size=s";
						}
					} else
						return imagePathUri; 
				} else {
					if (largeImage) {
						msg = String
								.format(Locale.US,
										"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l",
										session.getServerHost(), session
												.getPortInt(), imagePath,
										session.getSid());
					} else {
						msg = String
								.format(Locale.US,
										"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s",
										session.getServerHost(), session
												.getPortInt(), imagePath,
										session.getSid());
					}
				}

				// The scheme follows the session's SSL setting, not the scheme written in
				// imagePath.
				if (useSSL) {
					msg = "https" + msg;
				} else {
					msg = "http" + msg;
				}

				imagePathUri = msg;
			} catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null)
					commandResultController.setErrorCode(88);
			}
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}

		return imagePathUri;
	}


	/**
	 * The timeout is 180000 without SSL and 240000 with it. A null session leaves it at -1, and
	 * the call below then ends in the catch with 88.
	 */
	public boolean addToPublicPlaylist(Session session,
			CommandResultController commandResultController, String playlistName,
			String playlistID, ArrayList<AudioEntry> itemList) {
		int timeout = -1;

		if (session != null) {
			boolean useSSL = false;

			if (session.getSSL().equals("https://")) {
				useSSL = true;
			}

			if (!useSSL) {
				timeout = 180000;
			} else {
				timeout = 240000;
			}
		}

		return addToPublicPlaylist(session, commandResultController,
				playlistName, playlistID, itemList, timeout);
	}

	public boolean addToPublicPlaylist(Session session,
			CommandResultController commandResultController, String playlistName,
			String playlistID, ArrayList<AudioEntry> itemList, int timeout) {
		boolean commandSuccess = false;

		// An empty itemList is not rejected. It goes out as one request whose postxml value is
		// empty.
		if (playlistName != null && itemList != null) {
			ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<ArrayList<AudioEntry>>();
			// Adding to an existing playlist sends large lists in chunks of limiteSize items
			int limiteSize = 600;
			// Splitting happens only for an existing playlist with more than 600 items; exactly
			// 600 stays one request. For example, 1250 items give count 2 + 1 = 3 chunks: 0-599,
			// 600-1199 and 1200-1249.
			if (playlistID != null && !playlistID.equals("")
					&& itemList.size() > limiteSize) {
				int count = itemList.size() / limiteSize;
				if (itemList.size() % limiteSize > 0) {
					count = count + 1;
				}

				ArrayList<AudioEntry> tmpItemList = new ArrayList<AudioEntry>();
				tmpItemList.addAll(itemList);

				for (int i = 0; i < count; i++) {
					List<AudioEntry> list = new ArrayList<AudioEntry>();

					if (i < (count - 1))
						list.addAll(tmpItemList.subList(i * limiteSize,
								(i * limiteSize) + limiteSize));
					else
						list.addAll(tmpItemList.subList(i * limiteSize,
								itemList.size()));

					list = (ArrayList<AudioEntry>) list;

					arrayItemList.add((ArrayList<AudioEntry>) list);
				}
			} else
				arrayItemList.add(itemList);

			// Chunks are sent in order, and chunks sent before a failure stay added.
			for (ArrayList<AudioEntry> item : arrayItemList) {
				try {
					StringBuilder itemPathBuilder = new StringBuilder();

					if (item.size() > 0) {
						itemPathBuilder.append("<datas>");
						for (int i = 0; i < item.size(); i++) {
							String file_name = item.get(i).getFileName();
							String file_type = item.get(i).getFileType();
							String extension = item.get(i).getExtension();
							String link_id = item.get(i).getLinkID();
							String song_id = item.get(i).getSongID();
							String image_path = item.get(i).getImagePath();
							String audio_playtime = item.get(i)
							.getAudioPlayTime();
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

							// Every field is wrapped in CDATA. A null getter value is written as
							// the text "null" by StringBuilder.
							itemPathBuilder.append("<data>")
							.append("<FileName>").append("<![CDATA[")
							.append(file_name).append("]]>")
							.append("</FileName>")
							.append("<FileType>").append("<![CDATA[")
							.append(file_type).append("]]>")
							.append("</FileType>")
							.append("<Extension>").append("<![CDATA[")
							.append(extension).append("]]>")
							.append("</Extension>")
							.append("<SongID>").append("<![CDATA[")
							.append(song_id).append("]]>")
							.append("</SongID>")
							.append("<LinkID>").append("<![CDATA[")
							.append(link_id).append("]]>")
							.append("</LinkID>")
							.append("<ImagePath>").append("<![CDATA[")
							.append(image_path).append("]]>")
							.append("</ImagePath>")
							.append("<audio_playtime>")
							.append("<![CDATA[")
							.append(audio_playtime).append("]]>")
							.append("</audio_playtime>")
							.append("<Title>").append("<![CDATA[")
							.append(title)
							.append("]]>").append("</Title>")
							.append("<Artist>").append("<![CDATA[")
							.append(artist).append("]]>")
							.append("</Artist>")
							.append("<Album>").append("<![CDATA[")
							.append(album).append("]]>")
							.append("</Album>")
							.append("<Albumartist>").append("<![CDATA[")
							.append(albumArtist).append("]]>")
							.append("</Albumartist>")
							.append("<Tracknumber>").append("<![CDATA[")
							.append(track_number).append("]]>")
							.append("</Tracknumber>")
							.append("<Genre>").append("<![CDATA[")
							.append(genre).append("]]>")
							.append("</Genre>")
							.append("<Year>").append("<![CDATA[")
							.append(year).append("]]>")
							.append("</Year>")
							.append("<favorite>").append("<![CDATA[")
							.append(favorite).append("]]>")
							.append("</favorite>")
							.append("<Formatid>").append("<![CDATA[")
							.append(formatID).append("]]>")
							.append("</Formatid>")
							.append("<FilePath>").append("<![CDATA[")
							.append(filePath).append("]]>")
							.append("</FilePath>")
							.append("<url>").append("<![CDATA[")
							.append(url).append("]]>")
							.append("</url>")
							.append("<MediaType>").append("<![CDATA[")
							.append(mediaType).append("]]>")
							.append("</MediaType>")
							.append("</data>");
						}
						itemPathBuilder.append("</datas>");
					}

					// The full query is built first and then split at "?", so every parameter goes
					// as post data. URL encoding turns any "?" in the name or XML into %3F, so the
					// encoded values add no extra split.
					String msg = String
					.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
							session.getServerHost(), session.getPortInt(), session
							.getSid(), session.getServerUserID(),
							URLEncoder.encode(playlistName, "UTF-8"),
							URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"),
							playlistID);

					if (msg != null && !msg.equals("")) {
						String[] stringArray = msg.split("\\?");
						String requestURL = "", postData = "";

						if (stringArray[0] != null)
							requestURL = stringArray[0];
						if (stringArray[1] != null)
							postData = stringArray[1];

						boolean useSSL = false;

						if (session.getSSL().equals("https://")) {
							useSSL = true;
						}

						DebugLog.log("Command msg -> " + requestURL);
						String[] result = Command_Execution(requestURL,
								postData, timeout, commandResultController,
								useSSL, session.getServer());
						// A null result leaves commandSuccess false and the error code as the
						// command left it, so the loop stops.
						if (result != null) {
							DebugLog.log("result[0]: " + result[0]);
							boolean errorOutofMaxNumber = false;

							// The body is parsed only when the controller holds 81. Status "1"
							// marks the chunk as added.
							if (commandResultController.getErrorCode() == 81) {
								if (result[0].contains("QDocRoot")) {
									DocXMLParser docXMLParser = new DocXMLParser(
											result[0].getBytes());
									String status = docXMLParser
									.getTagValue("status");

									if (status != null && status.equals("1")) {
										commandSuccess = true;
									} else {
										String error = docXMLParser
										.getTagValue("errorcode");

										// Server errorcode 8 maps to 100, and the flag keeps 91
										// from overwriting it.
										if (error != null && error.equals("8")) {
											if (commandResultController != null) {
												commandResultController.setErrorCode(100);
											}
											errorOutofMaxNumber = true;
										}
									}
								}
							}

							// Every other failure with a response, including a body without
							// QDocRoot, ends as 91.
							if (!commandSuccess && !errorOutofMaxNumber) {
								if (commandResultController != null)
									commandResultController.setErrorCode(91);
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
					if (commandResultController != null)
						commandResultController.setErrorCode(99);
					commandSuccess = false;
				} catch (Exception e) {
					DebugLog.log(e);
					if (commandResultController != null)
						commandResultController.setErrorCode(88);
					commandSuccess = false;
				}

				// Stop at the first chunk that was not added
				if (!commandSuccess) {
					break;
				}
			}
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}

		return commandSuccess;
	}

	/**
	 * This overload uses the field timeout, which stays -1, not the SSL-based values.
	 */
	public boolean addToPublicPlaylist(Session session,
			CommandResultController commandResultController, String playlistName,
			int[] linkIdList) {
		return addToPublicPlaylistMethod2(session, commandResultController,
				playlistName, linkIdList, timeout);
	}
	
	public boolean addToPublicPlaylistMethod2(Session session,
			CommandResultController commandResultController, String playlistName,
			int[] linkIdList, int timeout) {
		boolean result = false;

		if (playlistName != null && linkIdList != null) {
			try {
				String linklidListString = "";

				// The IDs are joined with commas, e.g. {3, 17, 42} gives "3,17,42"; an empty array
				// gives "". They are sent inside the URL, not as post data.
				if (linkIdList != null && linkIdList.length > 0) {
					for (int i = 0; i < linkIdList.length; i++) {
						linklidListString += linkIdList[i];
						
						if (i < (linkIdList.length - 1)) {
							linklidListString += ",";
						}
					}
				}

				String msg = String
						.format(Locale.US,
								"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
								session.getServerHost(), session.getPortInt(), session
										.getSid(), session.getServerUserID(),
								URLEncoder.encode(playlistName, "UTF-8"),
								linklidListString);

				if (msg != null && !msg.equals("")) {
					boolean useSSL = false;

					if (session.getSSL().equals("https://")) {
						useSSL = true;
					}

					DebugLog.log("Command msg -> " + msg);
					String[] stringArray = Command_Execution(msg, timeout,
							commandResultController, useSSL, session.getServer());

					if (stringArray != null) {
						DebugLog.log("result[0]: " + stringArray[0]);

						if (commandResultController.getErrorCode() == 81) {
							// A QDocRoot body whose status is not "1" returns false with the error
							// code unchanged. Only a body without QDocRoot sets 91.
							if (stringArray[0].contains("QDocRoot")) {
								DocXMLParser docXMLParser = new DocXMLParser(
										stringArray[0].getBytes());
								String status = docXMLParser
										.getTagValue("status");

								if (status != null && status.equals("1")) {
									return true;
								}
							} else {
								if (commandResultController != null)
									commandResultController.setErrorCode(91);
							}
						}
					}

				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				if (commandResultController != null)
					commandResultController.setErrorCode(99);
			} catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null)
					commandResultController.setErrorCode(88);
			}
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(90);
		}

		// This line is reached only on failure; success returns from inside the try.
		return result;
	}

	/**
	 * The same SSL-based timeout rule as addToPublicPlaylist applies here.
	 */
	public boolean addToUserPlaylist(Session session,
			CommandResultController commandResultController, String playlistName,
			String playlistID, ArrayList<AudioEntry> itemList) {
		int timeout = -1;

		if (session != null) {
			boolean useSSL = false;

			if (session.getSSL().equals("https://")) {
				useSSL = true;
			}

			if (!useSSL) {
				timeout = 180000;
			} else {
				timeout = 240000;
			}
		}

		return addToUserPlaylist(session, commandResultController,
				playlistName, playlistID, itemList, timeout);
	}
}
