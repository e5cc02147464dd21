package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceStatus;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothPairConnectDevice;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothScanDevice;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.common.structobject.AudioListInfo;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Wraps the Music Station HTTP API calls for Bluetooth devices and playlists. Each call reports
 * its outcome through CommandResultController: 90 for missing arguments, 81 for success, 89 when
 * the server answers with a status other than "1", 91 for an unusable reply, 87 when no reply
 * arrives and 88 when an exception is thrown.
 */
public class ResultController {
    /**
     * Timeout used by the overloads that take no timeout argument; it starts at -1.
     */
    private int timeout = -1;

    /**
     * @getBluetoothScanDevice                    Get Bluetooth nearby device
     * @param session                             Session
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult getBluetoothScanDevice(Session session, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult res = null;

        if (session == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode;
        try {
            // The URL has no scheme; the https flag passed to Command_Execution decides it. count
            // carries getMathRandom(), so each request URL differs.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=scan",
                    session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());

            DebugLog.log("Command msg -> " + msg);

            String[] result = Command_Execution(msg, timeout, commandResultController,
                    session.getSSL().equals("https://"), session.getServer());
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);

                // Command_Execution leaves its transport result in the controller, so 81 there
                // together with a QDocRoot body is needed before the reply is parsed.
                if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                    res = new QTSHttpMusicAPIResult();

                    BaseSaxXMLParser dataList =  new XMLGettersSettersBluetoothScanDevice();
                    BaseSaxXMLParser savaXML = dataList;
                    // The parser fills the handler object it is given, and getParseData returns it
                    // holding the parsed fields.
                    SaxXMLParser savaXmlParser = new SaxXMLParser(result[0].getBytes(), savaXML);
                    dataList = (XMLGettersSettersBluetoothScanDevice)savaXmlParser.getParseData();

                    final XMLGettersSettersBluetoothScanDevice data = (XMLGettersSettersBluetoothScanDevice)dataList;

                    // Status "1" is success for bluetooth_api.php; any other status gives 89 and
                    // an empty result object.
                    if (data.getStatus().equals("1")) {
                        res.bluetoothDeviceCount = data.getTotal();
                        res.bluetoothDeviceList.addAll(data.getBluetoothDeviceInfoList());

                        errorCode = 81;
                    } else {
                        errorCode = 89;
                    }
                } else {
                    errorCode = 91;
                }
            } else {
                errorCode = 87;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @bluetoothPairConnectDevice                Bluetooth pair connect device
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(Session session, String adapterId, String deviceId, CommandResultController commandResultController) {
        return bluetoothPairConnectDevice(session, adapterId, deviceId, commandResultController, timeout);
    }

    /**
     * @bluetoothPairConnectDevice                Bluetooth pair connect device
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(Session session, String adapterId, String deviceId, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult res = null;

        if (session == null || adapterId == null || deviceId == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode;
        try {
            // adapterId and deviceId are inserted into the query unencoded, so they must already
            // be URL-safe.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=pair",
                    session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(),
                    adapterId, deviceId);

            DebugLog.log("Command msg -> " + msg);

            String[] result = Command_Execution(msg, timeout, commandResultController,
                    session.getSSL().equals("https://"), session.getServer());
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);

                if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                    res = new QTSHttpMusicAPIResult();

                    BaseSaxXMLParser dataList =  new XMLGettersSettersBluetoothPairConnectDevice();
                    BaseSaxXMLParser savaXML = dataList;
                    SaxXMLParser savaXmlParser = new SaxXMLParser(result[0].getBytes(), savaXML);
                    dataList = (XMLGettersSettersBluetoothPairConnectDevice)savaXmlParser.getParseData();

                    final XMLGettersSettersBluetoothPairConnectDevice data = (XMLGettersSettersBluetoothPairConnectDevice)dataList;

                    if (data.getStatus().equals("1")) {
                        // Pairing yields one device, stored as the single entry of
                        // bluetoothDeviceList.
                        res.bluetoothDeviceList.add(data.getBluetoothDeviceInfo());

                        errorCode = 81;
                    } else {
                        errorCode = 89;
                    }
                } else {
                    errorCode = 91;
                }
            } else {
                errorCode = 87;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @bluetoothRemoveDevice                     Bluetooth remove device
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @return boolean
     */
    public boolean bluetoothRemoveDevice(Session session, String adapterId, String deviceId, CommandResultController commandResultController) {
        return bluetoothRemoveDevice(session, adapterId, deviceId, commandResultController, timeout);
    }

    /**
     * @bluetoothRemoveDevice                     Bluetooth remove device
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return boolean
     */
    public boolean bluetoothRemoveDevice(Session session, String adapterId, String deviceId, CommandResultController commandResultController, int timeout) {
        boolean res = false;

        if (session == null || adapterId == null || deviceId == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode = 80;
        try {
            // adapterId and deviceId are inserted unencoded, as in pairing.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=remove",
                    session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(),
                    adapterId, deviceId);

            DebugLog.log("Command msg -> " + msg);

            String[] result = Command_Execution(msg, timeout, commandResultController,
                    session.getSSL().equals("https://"), session.getServer());
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);

                if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                    DocXMLParser xmlparser = new DocXMLParser(result[0].getBytes());
                    String status = xmlparser.getTagValue("status");
                    if (status != null && status.equals("1")) {
                        res = true;
                        errorCode = 81;
                    }
                }

                // Unlike the other Bluetooth calls, a reply with a non-"1" status also gives 91
                // here, not 89.
                if (!res) {
                    errorCode = 91;
                }
            } else {
                errorCode = 87;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @getBluetoothDeviceStatus                  Get Bluetooth device status
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(Session session, String adapterId, String deviceId, CommandResultController commandResultController) {
        return getBluetoothDeviceStatus(session, adapterId, deviceId, commandResultController, timeout);
    }

    /**
     * @getBluetoothDeviceStatus                  Get Bluetooth device status
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(Session session, String adapterId, String deviceId, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult res = null;

        if (session == null || adapterId == null || deviceId == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode;
        try {
            // type=get_one asks for a single device; the result goes into bluetoothDeviceStatus,
            // not the device list.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&aid=%s&did=%s&type=get_one",
                    session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(),
                    adapterId, deviceId);

            DebugLog.log("Command msg -> " + msg);

            String[] result = Command_Execution(msg, timeout, commandResultController,
                    session.getSSL().equals("https://"), session.getServer());
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);

                if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                    res = new QTSHttpMusicAPIResult();

                    BaseSaxXMLParser dataList =  new XMLGettersSettersBluetoothDeviceStatus();
                    BaseSaxXMLParser savaXML = dataList;
                    SaxXMLParser savaXmlParser = new SaxXMLParser(result[0].getBytes(), savaXML);
                    dataList = (XMLGettersSettersBluetoothDeviceStatus)savaXmlParser.getParseData();

                    final XMLGettersSettersBluetoothDeviceStatus data = (XMLGettersSettersBluetoothDeviceStatus)dataList;

                    if (data.getStatus().equals("1")) {
                        res.bluetoothDeviceStatus = data.getBluetoothDeviceInfo();

                        errorCode = 81;
                    } else {
                        errorCode = 89;
                    }
                } else {
                    errorCode = 91;
                }
            } else {
                errorCode = 87;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @setBluetoothPlayList                      Set Bluetooth playlist
     * @param session                             Session
     * @param playbackList                        Playback list
     * @param deviceID                            Bluetooth device id
     * @param commandResultController             CommandResultController
     * @return boolean
     */
    public boolean setBluetoothPlayList(Session session, ArrayList<AudioEntry> playbackList, String deviceID, CommandResultController commandResultController) {
        return setBluetoothPlayList(session, playbackList, deviceID, commandResultController, timeout);
    }

    /**
     * @setBluetoothPlayList                      Set Bluetooth playlist
     * @param session                             Session
     * @param playbackList                        Playback list
     * @param deviceID                            Bluetooth device id
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return boolean
     */
    public boolean setBluetoothPlayList(Session session, ArrayList<AudioEntry> playbackList, String deviceID, CommandResultController commandResultController, int timeout) {
        boolean res = false;

        if (session == null || playbackList == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode = 80;

        // Split the playlist into chunks of at most limiteSize items, one request per chunk
        int limiteSize = 600;
        int currentCount;
        int countMod;
        ArrayList<ArrayList<AudioEntry>> arrayItemList = new ArrayList<>();
        // Example with 600 per chunk: 1250 items give 1250 / 600 = 2 with remainder 50, so 3
        // chunks of 0-599, 600-1199 and 1200-1249. Exactly 1200 items give 2 full chunks and no
        // extra one.
        if (playbackList.size() > limiteSize) {
            currentCount = playbackList.size() / limiteSize;
            countMod = playbackList.size() % limiteSize;
            if (countMod > 0) {
                currentCount = currentCount + 1;
            }
            ArrayList<AudioEntry> tmpItemList = new ArrayList<>();
            // The chunks are built as subList views over this copy and then copied into their own
            // lists.
            tmpItemList.addAll(playbackList);
            for (int p = 0; p < currentCount; p++) {
                ArrayList<AudioEntry> list = new ArrayList<>();
                if (p < currentCount - 1) {
                    list.addAll(tmpItemList.subList(p * limiteSize, p * limiteSize + limiteSize));
                } else {
                    // The last chunk runs to the end of the list, so it holds the remainder, or a
                    // full 600 when the size divides evenly.
                    list.addAll(tmpItemList.subList(p * limiteSize, playbackList.size()));
                }
                arrayItemList.add(list);
            }
        } else {
            // A list of 600 or fewer items is sent as the caller's own list in one request. An
            // empty list still sends one request with an empty <datas></datas>.
            arrayItemList.add(playbackList);
        }

        // Post the chunks in order and stop at the first one that does not succeed
        for(ArrayList<AudioEntry> item : arrayItemList){
            // Reset for each chunk, so after the loop res is true only if every chunk was
            // accepted.
            res = false;
            try {
                StringBuilder itemPathBuilder = new StringBuilder();
                itemPathBuilder.append("<datas>");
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
                    // Values go inside CDATA, so characters such as < and & need no escaping. A
                    // null field is appended as the text "null".
                    itemPathBuilder.append("<data>")
                            .append("<FileName>")
                            .append("<![CDATA[")
                            .append(file_name)
                            .append("]]>")
                            .append("</FileName>")
                            .append("<FileType>")
                            .append("<![CDATA[")
                            .append(file_type)
                            .append("]]>")
                            .append("</FileType>")
                            .append("<Extension>")
                            .append("<![CDATA[")
                            .append(extension)
                            .append("]]>")
                            .append("</Extension>")
                            .append("<SongID>")
                            .append("<![CDATA[")
                            .append(song_id)
                            .append("]]>")
                            .append("</SongID>")
                            .append("<LinkID>")
                            .append("<![CDATA[")
                            .append(link_id)
                            .append("]]>")
                            .append("</LinkID>")
                            .append("<ImagePath>")
                            .append("<![CDATA[")
                            .append(image_path)
                            .append("]]>")
                            .append("</ImagePath>")
                            .append("<audio_playtime>")
                            .append("<![CDATA[")
                            .append(audio_playtime)
                            .append("]]>")
                            .append("</audio_playtime>")
                            .append("<Title>")
                            .append("<![CDATA[")
                            .append(title)
                            .append("]]>")
                            .append("</Title>")
                            .append("<Artist>")
                            .append("<![CDATA[")
                            .append(artist)
                            .append("]]>")
                            .append("</Artist>")
                            .append("<Album>")
                            .append("<![CDATA[")
                            .append(album)
                            .append("]]>")
                            .append("</Album>")
                            .append("<Albumartist>")
                            .append("<![CDATA[")
                            .append(albumArtist)
                            .append("]]>")
                            .append("</Albumartist>")
                            .append("<Tracknumber>")
                            .append("<![CDATA[")
                            .append(track_number)
                            .append("]]>")
                            .append("</Tracknumber>")
                            .append("<Genre>")
                            .append("<![CDATA[")
                            .append(genre)
                            .append("]]>")
                            .append("</Genre>")
                            .append("<Year>")
                            .append("<![CDATA[")
                            .append(year)
                            .append("]]>")
                            .append("</Year>")
                            .append("<favorite>")
                            .append("<![CDATA[")
                            .append(favorite)
                            .append("]]>")
                            .append("</favorite>")
                            .append("<Formatid>")
                            .append("<![CDATA[")
                            .append(formatID)
                            .append("]]>")
                            .append("</Formatid>")
                            .append("<FilePath>")
                            .append("<![CDATA[")
                            .append(filePath)
                            .append("]]>")
                            .append("</FilePath>")
                            .append("<url>")
                            .append("<![CDATA[")
                            .append(url)
                            .append("]]>")
                            .append("</url>")
                            .append("<MediaType>")
                            .append("<![CDATA[")
                            .append(mediaType)
                            .append("]]>")
                            .append("</MediaType>")
                            .append("</data>");
                }

                itemPathBuilder.append("</datas>");

                // The XML travels URL-encoded in postxml. A null deviceID makes URLEncoder.encode
                // throw, and that is reported as 88 by the generic catch.
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=3&type=currplaylist",
                        session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(),
                        URLEncoder.encode(deviceID, "UTF-8"), URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"));

                String requestURL;
                String postData;

                if (null != msg && !msg.equals("")) {
                    // URLEncoder turns any '?' in the encoded values into %3F, so the split should
                    // find only the template's '?'. Part 0 is the endpoint and part 1 becomes the
                    // POST body, which keeps the large playlist out of the URL.
                    String[] stringArray = msg.split("\\?");
                    requestURL = (stringArray[0] != null) ? stringArray[0] : "";
                    postData = (stringArray[1] != null) ? stringArray[1] : "";

                    DebugLog.log("Command msg -> " + requestURL);

                    // This overload sends postData as a request body. The other calls in this
                    // class put everything in the URL.
                    String[] result = Command_Execution(requestURL, postData, timeout, commandResultController,
                            session.getSSL().equals("https://"), session.getServer());
                    if (result != null) {
                        DebugLog.log("result[0]: " + result[0]);

                        if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                            DocXMLParser xmlparser = new DocXMLParser(result[0].getBytes());
                            String status = xmlparser.getTagValue("status");
                            // The save endpoint uses status "0" for success, unlike the Bluetooth
                            // endpoints, which use "1".
                            if (status != null && status.equals("0")) {
                                res = true;
                                errorCode = 81;
                            }
                        }

                        // Any reply that is not a successful status becomes 91. If
                        // Command_Execution returns null, errorCode keeps its earlier value: 80 on
                        // the first chunk, or 81 after an accepted chunk.
                        if (!res) {
                            errorCode = 91;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                errorCode = 99;
                res = false;
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                res = false;
            }

            // Written after every chunk, so the controller ends up holding the code of the last
            // chunk attempted.
            if (commandResultController != null) {
                commandResultController.setErrorCode(errorCode);
            }

            // Stops at the first failed chunk. Chunks already accepted by the server are not
            // rolled back.
            if (!res) {
                break;
            }
        }

        return res;
    }

    /**
     * @getBluetoothPlaylist                      Get Bluetooth Playlist
     * @param session                             Session
     * @param deviceID                            Bluetooth device id
     * @param commandResultController             CommandResultController
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult getBluetoothPlaylist(Session session, String deviceID, CommandResultController commandResultController) {
        return getBluetoothPlaylist(session, deviceID, commandResultController, timeout);
    }

    /**
     * @getBluetoothPlaylist                      Get Bluetooth Playlist
     * @param session                             Session
     * @param deviceID                            Bluetooth device id
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return QTSHttpMusicAPIResult
     */
    public QTSHttpMusicAPIResult getBluetoothPlaylist(Session session, String deviceID, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult res = null;

        // An empty deviceID is rejected here, although the setter above does not check it.
        if (session == null || deviceID == null || deviceID.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode;
        // Only UnsupportedEncodingException is caught here. Other exceptions from getMediaList or
        // from the path check reach the caller, and no error code is set for them.
        try {
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=bluetooth&type=nowplaying",
                    session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(deviceID, "UTF-8"));

            res =  getMediaList(msg, session, commandResultController, timeout);
            // The firmware check compares strings lexicographically, not numerically. "3.8.1"
            // sorts below "4.0.0", and so does "10.0.0", because '1' sorts before '4'.
            if(res!=null && session.getFirmwareVersion().compareTo("4.0.0") < 0){
                AudioListInfo audioListInfo = (AudioListInfo)res.getResultData();
                if(audioListInfo != null){
                    ArrayList<AudioEntry> fileList = audioListInfo.getAudioEntryList();
                    // Below that firmware, only the first entry's path is inspected. If it lies
                    // under "/share/HDA_DATA", the whole list is dropped and null is returned. The
                    // error code from getMediaList is left as it was, so it can still read 81.
                    if(fileList != null && fileList.size() > 0 && fileList.get(0).getFilePath().contains("/share/HDA_DATA")){
                        res = null;
                    }
                }
            }
            // Passes on the code that getMediaList left in the controller; the write below stores
            // it again unchanged.
            errorCode = commandResultController.getErrorCode();
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @setBluetoothPlay                          Set Bluetooth play
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param linkId                              Link ID
     * @param repeatMode                          Repeat mode
     * @param seekTime                            Seek time
     * @param volume                              Volume
     * @param commandResultController             CommandResultController
     * @return boolean
     */
    public boolean setBluetoothPlay(Session session, String adapterId, String deviceId, String linkId,
                                    int repeatMode, int seekTime, int volume, CommandResultController commandResultController) {
        return setBluetoothPlay(session, adapterId, deviceId, linkId,
                repeatMode, seekTime, volume, commandResultController, timeout);
    }

    /**
     * @setBluetoothPlay                          Set Bluetooth play
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceId                            Device ID
     * @param linkId                              Link ID
     * @param repeatMode                          Repeat mode
     * @param seekTime                            Seek time
     * @param volume                              Volume
     * @param commandResultController             CommandResultController
     * @param timeout                             Timeout
     * @return boolean
     */
    public boolean setBluetoothPlay(Session session, String adapterId, String deviceId, String linkId,
                                    int repeatMode, int seekTime, int volume, CommandResultController commandResultController, int timeout) {
        boolean res = false;

        // Empty strings are rejected as well as nulls.
        if (session == null || adapterId == null || adapterId.equals("") || deviceId == null
                || deviceId.equals("") || linkId == null || linkId.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return res;
        }

        int errorCode = 80;
        try {
            // Only deviceId is URL-encoded; adapterId and linkId must already be URL-safe.
            // repeatMode, seekTime and volume are sent as plain decimal numbers.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&f=%s&r=%s&s=%s&v=%s&type=play",
                    session.getServerHost(), session.getPortInt(), getMathRandom(),
                    session.getSid(), adapterId, URLEncoder.encode(deviceId, "UTF-8"), linkId, repeatMode, seekTime, volume);

            DebugLog.log("Command msg -> " + msg);

            String[] result = Command_Execution(msg, timeout, commandResultController,
                    session.getSSL().equals("https://"), session.getServer());
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);

                if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
                    DocXMLParser xmlparser = new DocXMLParser(result[0].getBytes());
                    String status = xmlparser.getTagValue("status");
                    if (status != null && status.equals("1")) {
                        res = true;
                        errorCode = 81;
                    }
                }

                // If Command_Execution returns null, errorCode stays 80 rather than 87.
                if (!res) {
                    errorCode = 91;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
            res = false;
        }

        if (commandResultController != null) {
            commandResultController.setErrorCode(errorCode);
        }

        return res;
    }

    /**
     * @setBluetoothStop                          Set Bluetooth stop
     * @param session                             Session
     * @param adapterId                           Adapter ID
     * @param deviceID                            Bluetooth device id
     * @param commandResultController             CommandResultController
     * @return boolean
     */
    public boolean setBluetoothStop(Session session, String adapterId, String deviceID, CommandResultController commandResultController) {
        // Uses the field timeout, like the other short overloads.
        return setBluetoothStop(session, adapterId, deviceID, commandResultController, timeout);
    }

}
