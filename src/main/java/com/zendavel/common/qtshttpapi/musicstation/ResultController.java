package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.JsonParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceHistory;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceStatus;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothPairConnectDevice;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothScanDevice;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.MD5;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.util.HashUtil;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.common.structobject.AudioListInfo;
import com.zendavel.common.multizone.MusicRemotePlaybackStatus;
import com.zendavel.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

// Builds Music Station API request strings for media lists, folders and search, and parses
// the returned XML into AudioEntry and AudioListInfo objects.

/*
 * Builds the list and detail request URLs of the music station media list API and hands
 * each of them on to the shared media list call.
 */

/**
 * Sends add and create requests to the music station mediatool API and reports failures through
 * the controller's error code: 90 for missing arguments, 99 for an encoding failure, 88 for any
 * other exception, 91 for a reply that is not a success, and 100 when the server answers a user
 * playlist add with errorcode 8.
 */

/**
 * Wraps calls to the server API under /musicstation/api. Each call returns false, -1 or null on
 * failure and records an error code on the controller when one is given.
 */

/**
 * Each request method returns a boolean and reports failure through the controller's error code.
 * The shown methods set 90 when input is rejected, 91 when the reply does not confirm status "1",
 * and 88 when an exception is caught. The overloads without a timeout parameter use the field
 * below.
 */

/**
 * Wraps Music Station and system HTTP calls. Every method reports its outcome through the passed
 * CommandResultController's error code: 90 for missing inputs, 88 for a caught exception, 91 for a
 * reply without "QDocRoot". Callers must read that code, because a non-null result does not imply
 * success.
 */

/**
 * Sends playback, playlist and transport commands to the music player service
 * and turns the replies into results and error codes.
 */

/**
 * Wraps Music Station and NAS HTTP calls. Each method builds a URL without its scheme
 * ("://host:port/...") and passes an SSL flag to Command_Execution. It then writes an error code
 * into the CommandResultController. In this class 81 is success, 90 is an argument rejected before
 * any request, 88 is a thrown exception and 91 is a reply that was not accepted.
 */

/**
 * Wraps the Music Station HTTP API calls for Bluetooth devices and playlists. Each call reports
 * its outcome through CommandResultController: 90 for missing arguments, 81 for success, 89 when
 * the server answers with a status other than "1", 91 for an unusable reply, 87 when no reply
 * arrives and 88 when an exception is thrown.
 */

public class ResultController {
    private static final String MUSIC_STATION_ID = "musicStation";
    private static final String TUTK_TUNNEL_HOST = "127.0.0.1";
    private static final String TAG = "ResultController - ";
    private static final String ENC = "UTF-8";
    public static final int USER_ACCOUNT_SYSTEM = 1;
    public static final int USER_ACCOUNT_STATION = 2;
    private static final int VERIFY_INTERVAL_IN_SECONDS = 600;
    private static ResultController resultControllerThis = new ResultController();
    private Context context;
    /**
     * Timeout used by every overload that takes none. Nothing in this class assigns it, so those
     * calls always pass -1.
     */
	/**
	 * Overloads without a timeout argument forward this value, which starts at -1.
	 */
    /**
     * Every overload without a timeout argument passes this field on; nothing in this class ever
     * reassigns it.
     */
	/**
	 * Used only by the overload that takes a link id array and no timeout.
	 */
	/**
	 * Overloads without a timeout argument pass this field on; the file download and file size
	 * calls always use it.
	 */
	/**
	 * This is the default for every overload without a timeout argument. Nothing in this class
	 * assigns it again.
	 */
    /**
     * Overloads without a timeout parameter pass this field's value, which is -1 unless
     * reassigned.
     */
	/** The default timeout of a HTTP request */
	/**
	 * Passed as is to Command_Execution by every overload that takes no timeout.
	 */
    /**
     * Timeout used by the overloads that take no timeout argument; it starts at -1.
     */
	/**
	 * Passed to the requests by the overloads that take no timeout argument.
	 */
    private int timeout = -1;
    private boolean canMusicRemote = false;
    private boolean canPublicPlaylistManager = false;
    private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();

    public ResultController() {
    }

    public ResultController(Context context) {
        this.context = context;
    }

    public static ResultController getInstance() {
        return resultControllerThis;
    }

    public void init(Context context) {
        this.context = context;
    }

    // Station accounts use a salted MD5 hash, system accounts a Base64 encoded password.
    private String passwordEnc(String userName, String userPWD, String hostIP, String port, CommandResultController commandResultController, boolean useSSL, Server server) {
        String password = "";
        try {
            int accountSetting = checkLoginAccountSetting(userName, hostIP, port, commandResultController, useSSL, server);
            if (accountSetting == USER_ACCOUNT_STATION) {
                String combinedPassword = "qmsv2" + userPWD + "f1231";
                String passwordMD5 = MD5.getMD5(combinedPassword.getBytes());
                password = "qmsv2.@" + passwordMD5;
            } else if (accountSetting == USER_ACCOUNT_SYSTEM) {
                Base64 base64 = new Base64();
                String passwordBase64 = new String(base64.encode(userPWD.getBytes(ENC)));
                password = passwordBase64;
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(99);
            }
        }
        return password;
    }

    private int checkLoginAccountSetting(String userName, String connectAdrr, String port, CommandResultController commandResultController, boolean useSSL, Server server) {
        try {
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?",
                    connectAdrr, Integer.parseInt(port));
            DebugLog.log("Command msg -> " + msg);
            String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, server);
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);
                if (commandResultController.getErrorCode() == 81) {
                    if (result[0].contains("QDocRoot")) {
                        BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
                        SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                        XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin) parser.getParseData();
                        String auth = data.getAuth();
                        String version = data.getBuiltinFirmwareVersion();
                        DebugLog.log("FW version: " + version);
                        if (auth != null && !auth.equals("") && (userName.equals("admin") || Integer.parseInt(auth) == 1)) {
                            return USER_ACCOUNT_SYSTEM;
                        } else {
                            return USER_ACCOUNT_STATION;
                        }
                    } else {
                        if (commandResultController != null) {
                            commandResultController.setErrorCode(91);
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(88);
            }
        }
        return -1;
    }

    private String getMathRandom() {
        return Double.toString(Math.random());
    }

    public QTSHttpMusicAPIResult Authentication(String hostIP, String port
            , Server server, CommandResultController commandResultController) {
        return Authentication(hostIP, port, server, timeout, commandResultController);
    }

    public QTSHttpMusicAPIResult Authentication(String hostIP, String port
            , Server server, int timeout, CommandResultController commandResultController) {
        QTSHttpMusicAPIResult apiResult = new QTSHttpMusicAPIResult();
        if (hostIP != null && !hostIP.equals("") && port != null && !port.equals("")
                && server != null && server.getUsername() != null && !server.getUsername().equals("") && server.getPassword() != null) {
            try {
                boolean useSSL;
                if (server.getSSL().equals("1")) {
                    useSSL = true;
                } else {
                    useSSL = false;
                }
                String userName = server.getUsername();
                String password = server.getPassword();
                String encodePassword = passwordEnc(userName, password, hostIP, port, commandResultController, useSSL, server);

                if (encodePassword != null) {
                    String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?act=login&id=%s&password=%s",
                            hostIP, Integer.parseInt(port), URLEncoder.encode(userName, ENC), URLEncoder.encode(encodePassword, ENC));
                    // Credentials are left out of the log.
                    DebugLog.log("Command msg -> " + msg.substring(0, msg.indexOf("&id=")));
                    String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, server);
                    if (result != null) {
                        DebugLog.log("result[0]: " + result[0]);
                        if (commandResultController.getErrorCode() == 81) {
                            if (result[0].contains("QDocRoot")) {
                                BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
                                SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                                XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin) parser.getParseData();
                                AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();
                                String status = data.getStatus();
                                String isAdmin = data.getIsAdmin();
                                if (isAdmin.equals("") && userName.equals("admin")) {
                                    isAdmin = "1";
                                }
                                String usr_id = data.getUserId();
                                String sid = data.getSID();
                                String upnp = data.getUPNP();
                                String localplayback = data.getLocalPlayback();
                                String playlistManager = data.getPlaylistManager();
                                String internetRadio = data.getInternetRadio();
                                String id3TagEditor = data.getID3TagEditor();
                                canMusicRemote = localplayback.equals("1");
                                canPublicPlaylistManager = playlistManager.equals("1");
                                String account = data.getAccount();
                                String firmwareVersion = data.getBuiltinFirmwareVersion();
                                String msVersion = data.getMSVersion();
                                String usedSystemAccount = data.getUsedSystemAccount();
                                String appVersion = data.getAppVersion();
                                String socialSharing = data.getSocialSharing();
                                String email = data.getEmail();
                                String homes = data.getHomes();
                                String recycle = data.getRecycle();
                                String qsync = data.getQsync();
                                authLoginResultInfo.setStatus(status);
                                authLoginResultInfo.setIsAdmin(isAdmin);
                                authLoginResultInfo.setUserId(usr_id);
                                authLoginResultInfo.setSid(sid);
                                authLoginResultInfo.setUpnp(upnp);
                                authLoginResultInfo.setLocalPlayback(localplayback);
                                authLoginResultInfo.setPlaylistManager(playlistManager);
                                authLoginResultInfo.setInternetRadio(internetRadio);
                                authLoginResultInfo.setId3TagEditor(id3TagEditor);
                                authLoginResultInfo.setAccount(account);
                                authLoginResultInfo.setBuiltinFirmwareVersion(firmwareVersion);
                                authLoginResultInfo.setMsVersion(msVersion);
                                authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
                                authLoginResultInfo.setAppVersion(appVersion);
                                authLoginResultInfo.setSocialSharing(socialSharing);
                                authLoginResultInfo.setEmail(email);
                                authLoginResultInfo.setHomes(homes);
                                authLoginResultInfo.setRecycle(recycle);
                                authLoginResultInfo.setQsync(qsync);

                                apiResult.setResultData(authLoginResultInfo);
                            } else {
                                apiResult.setResultData(result[0]);
                                if (commandResultController != null) {
                                    commandResultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (commandResultController != null) {
                    commandResultController.setErrorCode(88);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult getLoginInfo(String hostIP, String port
            , Server server, CommandResultController commandResultController) {
        return getLoginInfo(hostIP, port, server, timeout, commandResultController);
    }

    public QTSHttpMusicAPIResult getLoginInfo(String hostIP, String port
            , Server server, int timeout, CommandResultController commandResultController) {
        QTSHttpMusicAPIResult apiResult = new QTSHttpMusicAPIResult();
        if (hostIP != null && !hostIP.equals("") && port != null && !port.equals("")) {
            try {
                boolean useSSL;
                if (server.getSSL().equals("1")) {
                    useSSL = true;
                } else {
                    useSSL = false;
                }

                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?act=login",
                        hostIP, Integer.parseInt(port));
                DebugLog.log("Command msg -> " + msg);
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, server);
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                            XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin) parser.getParseData();
                            AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();
                            String status = data.getStatus();
                            String isAdmin = data.getIsAdmin();
                            String usr_id = data.getUserId();
                            String sid = data.getSID();
                            String upnp = data.getUPNP();
                            String localplayback = data.getLocalPlayback();
                            String playlistManager = data.getPlaylistManager();
                            String internetRadio = data.getInternetRadio();
                            String id3TagEditor = data.getID3TagEditor();
                            canMusicRemote = localplayback.equals("1");
                            canPublicPlaylistManager = playlistManager.equals("1");
                            String account = data.getAccount();
                            String firmwareVersion = data.getBuiltinFirmwareVersion();
                            String msVersion = data.getMSVersion();
                            String usedSystemAccount = data.getUsedSystemAccount();
                            String appVersion = data.getAppVersion();
                            String socialSharing = data.getSocialSharing();
                            String email = data.getEmail();
                            String homes = data.getHomes();
                            String recycle = data.getRecycle();
                            String qsync = data.getQsync();
                            authLoginResultInfo.setStatus(status);
                            authLoginResultInfo.setIsAdmin(isAdmin);
                            authLoginResultInfo.setUserId(usr_id);
                            authLoginResultInfo.setSid(sid);
                            authLoginResultInfo.setUpnp(upnp);
                            authLoginResultInfo.setLocalPlayback(localplayback);
                            authLoginResultInfo.setPlaylistManager(playlistManager);
                            authLoginResultInfo.setInternetRadio(internetRadio);
                            authLoginResultInfo.setId3TagEditor(id3TagEditor);
                            authLoginResultInfo.setAccount(account);
                            authLoginResultInfo.setBuiltinFirmwareVersion(firmwareVersion);
                            authLoginResultInfo.setMsVersion(msVersion);
                            authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
                            authLoginResultInfo.setAppVersion(appVersion);
                            authLoginResultInfo.setSocialSharing(socialSharing);
                            authLoginResultInfo.setEmail(email);
                            authLoginResultInfo.setHomes(homes);
                            authLoginResultInfo.setRecycle(recycle);
                            authLoginResultInfo.setQsync(qsync);
                            apiResult.setResultData(authLoginResultInfo);
                        } else {
                            apiResult.setResultData(result[0]);
                            if (commandResultController != null) {
                                commandResultController.setErrorCode(91);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (commandResultController != null) {
                    commandResultController.setErrorCode(88);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        }
        return apiResult;
    }

    public String[] Command_Execution(String msg, CommandResultController commandResultController, boolean useSSL
            , Server server) {
        String[] ss;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            String commandMsg = auth.getCommand();
            if (commandMsg.contains("&id=")) {
                int index = commandMsg.indexOf("&id=");
                commandMsg = commandMsg.substring(0, index);
            }
            DebugLog.log("command-ssl result:" + commandMsg);
            ss = auth.execute("GET", commandResultController);
        } else {
            Command auth = new Command(context, msg, timeout);
            String commandMsg = auth.getCommand();
            if (commandMsg.contains("&id=")) {
                int index = commandMsg.indexOf("&id=");
                commandMsg = commandMsg.substring(0, index);
            }
            DebugLog.log("command result:" + commandMsg);
            ss = auth.execute("GET", commandResultController);
        }
        return ss;
    }

    public String[] Command_Execution(String msg, int timeout, CommandResultController commandResultController
            , boolean useSSL, Server server) {
        String[] ss;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            String commandMsg = auth.getCommand();
            if (commandMsg.contains("&id=")) {
                int index = commandMsg.indexOf("&id=");
                commandMsg = commandMsg.substring(0, index);
            }
            DebugLog.log("command-ssl result:" + commandMsg);
            ss = auth.execute("GET", commandResultController);
        } else {
            Command auth = new Command(context, msg, timeout);
            String commandMsg = auth.getCommand();
            if (commandMsg.contains("&id=")) {
                int index = commandMsg.indexOf("&id=");
                commandMsg = commandMsg.substring(0, index);
            }
            DebugLog.log("command result:" + commandMsg);
            ss = auth.execute("GET", commandResultController);
        }
        return ss;
    }

    public String[] Command_Execution(String requestURL, String postData
            , CommandResultController commandResultController, boolean useSSL, Server server) {
        return useSSL ?
                new Command_SSL(context, requestURL, postData, timeout, server).execute("POST", commandResultController) :
                new Command(context, requestURL, postData, timeout).execute("POST", commandResultController);
    }

    public String[] Command_Execution(String requestURL, String postData, int timeout
            , CommandResultController commandResultController, boolean useSSL, Server server) {
        return useSSL ?
                new Command_SSL(context, requestURL, postData, timeout, server).execute("POST", commandResultController) :
                new Command(context, requestURL, postData, timeout).execute("POST", commandResultController);
    }

    public Bitmap getBitmap_Execution(String msg, CommandResultController commandResultController, int timeout, boolean useSSL, String cacheName, Server server)
            throws OutOfMemoryError, Exception {
        if (cacheName != null && !cacheName.equals("")) {
            cacheName = HashUtil.computeSha256HexString(cacheName);
        }
        Bitmap bitmapExecute;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            DebugLog.log("command-ssl -> " + auth.getCommand());
            bitmapExecute = auth.getBitmapExecute(cacheName, commandResultController);
        } else {
            Command auth = new Command(context, msg, timeout);
            DebugLog.log("command -> " + auth.getCommand());
            bitmapExecute = auth.getBitmapExecute(cacheName, commandResultController);
        }
        return bitmapExecute;
    }

    public int getFile_Execution(String msg, int timeout, File downloadFile, PercentageListener percentageListener
            , boolean useSSL, Server server) {
        int fileExecute;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            DebugLog.log("command-ssl -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile);
        } else {
            Command auth = new Command(context, msg, timeout);
            DebugLog.log("command -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile);
        }
        return fileExecute;
    }

    public int getFile_Execution(String msg, File downloadFile, PercentageListener percentageListener
            , CommandResultController commandResultController, boolean useSSL, Server server) {
        int fileExecute;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            DebugLog.log("command-ssl -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile, true, commandResultController);
        } else {
            Command auth = new Command(context, msg, timeout);
            DebugLog.log("command -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile, true, commandResultController);
        }
        return fileExecute;
    }

    public int getFile_Execution(String msg, int timeout, File downloadFile, PercentageListener percentageListener
            , CommandResultController commandResultController, boolean useSSL, boolean overwrite, Server server) {
        int fileExecute;
        if (useSSL) {
            Command_SSL auth = new Command_SSL(context, msg, timeout, server);
            DebugLog.log("command-ssl -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile, overwrite, commandResultController);
        } else {
            Command auth = new Command(context, msg, timeout);
            DebugLog.log("command -> " + auth.getCommand());
            auth.setPercentageListener(percentageListener);
            fileExecute = auth.getFileExecute(downloadFile, overwrite, commandResultController);
        }
        return fileExecute;
    }

    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(Session session, CommandResultController commandResultController) {
        return getHostnameAndExternalIpAddress(session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(Session session, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (session == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            try {
                boolean useSSL;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                } else {
                    useSSL = false;
                }
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone",
                        session.getServerHost(), session.getPortInt(), session.getSid());
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            apiResult = new QTSHttpMusicAPIResult();
                            BaseSaxXMLParser parserData = new XMLGettersSettersMediaTool();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                            XMLGettersSettersMediaTool data = (XMLGettersSettersMediaTool) parser.getParseData();
                            DomainIPList domainIPList = new DomainIPList();
                            domainIPList.setStatus(data.getStatus());
                            domainIPList.setLanIPs(data.getLanIPs());
                            domainIPList.setMyCloudNas(data.getMyCloudNas());
                            domainIPList.setDDNS(data.getDDNS());
                            domainIPList.setExtIP(data.getExtIP());

                            apiResult.setResultData(domainIPList);
                        } else {
                            if (commandResultController != null) {
                                commandResultController.setErrorCode(91);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (commandResultController != null) {
                    commandResultController.setErrorCode(88);
                }
            }
        }
        return apiResult;
    }

    /**
     * Sends one request and parses the XML reply into an AudioListInfo. It returns null when input
     * is missing, when the call gives no result, when the controller code is not 81, or when the
     * body lacks QDocRoot. Once QDocRoot is seen, a result object is returned, and it carries data
     * only when the status is "1".
     */
    private QTSHttpMusicAPIResult getMediaList(String msg, Session session, CommandResultController commandResultController, int timeout)
    {
    	QTSHttpMusicAPIResult apiResult = null;
    	// A null session or a null or empty msg sends nothing and sets code 90.
    	if(session != null && msg != null && !msg.equals(""))
    	{
    		int errorCode;
    		try
    		{
    			boolean useSSL;
    			if(session.getSSL().equals("https://"))
    				useSSL = true;
    			else
    				useSSL = false;
    			// Mask the session id before logging the request
    			DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
    			// A null result leaves the controller code as the call left it and returns null.
    			String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
    			if(result != null)
    			{
    				DebugLog.log("result[0]: " + result[0]);
    				// Parsing goes ahead only on code 81. Any other code is left in the controller
    				// for the caller to read.
    				if(commandResultController.getErrorCode() == 81)
    				{
    					if(result[0].contains("QDocRoot"))
    					{
    						apiResult = new QTSHttpMusicAPIResult();
    						BaseSaxXMLParser parserData = new XMLGettersSettersMediaList();
    						// Parsing happens inside the try, so a malformed body, like any other
    						// exception here, ends in code 88.
    						XMLGettersSettersMediaList data = (XMLGettersSettersMediaList) new SaxXMLParser(result[0].getBytes(), parserData).getParseData();
    						// Any status other than "1" gives code 89 and a result object with no
    						// data set.
    						if(data.getStatus().equals("1"))
    						{
    							int count = data.getDataCount();
    							AudioListInfo audioListInfo = new AudioListInfo();
    							// With a zero count no entries are built, but an empty
    							// AudioListInfo is still set on the result, so the caller gets
    							// data rather than null.
    							if(count > 0)
    							{
    								int totalCounts;
    								// A missing or empty total, page or page size counts as 0. A
    								// non-numeric value makes parseInt throw, which ends in code
    								// 88.
    								if(data.getTotalCounts() != null && !data.getTotalCounts().equals(""))
    									totalCounts = Integer.parseInt(data.getTotalCounts());
    								else
    									totalCounts = 0;
    								int curPage;
    								if(data.getCurrentPage() != null && !data.getCurrentPage().equals(""))
    									curPage = Integer.parseInt(data.getCurrentPage());
    								else
    									curPage = 0;
    								int pageSize;
    								if(data.getPageSize() != null && !data.getPageSize().equals(""))
    									pageSize = Integer.parseInt(data.getPageSize());
    								else
    									pageSize = 0;
    								ArrayList<AudioEntry> audioEntryList = new ArrayList<>();
    								for(int i = 0; i < count; i++)
    								{
    									// Each field comes from its own parsed list at index i. An
    									// empty list gives an empty string for every entry.
    									String fileName = data.getFileName().size() > 0 ? (String) data.getFileName().get(i) : "";
    									String fileType = data.getFileType().size() > 0 ? (String) data.getFileType().get(i) : "";
    									String extension = data.getExtension().size() > 0 ? (String) data.getExtension().get(i) : "";
    									String linkID = data.getLinkID().size() > 0 ? (String) data.getLinkID().get(i) : "";
    									String songID = data.getSongID().size() > 0 ? (String) data.getSongID().get(i) : "";
    									// Full image URL; the result is not used
    									String.format(Locale.US, (useSSL ? "https" : "http") + "://%s:%d/musicstation/"
    											+ (data.getImagePath().size() > 0 ? (String) data.getImagePath().get(i) : ""),
    											session.getServerHost(), session.getPortInt());
    									String imagePathOrg = data.getImagePath().size() > 0 ? (String) data.getImagePath().get(i) : "";
    									String audioPlayTime = data.getAudioPlayTime().size() > 0 ? (String) data.getAudioPlayTime().get(i) : "";
    									String title = data.getTitle().size() > 0 ? (String) data.getTitle().get(i) : "";
    									String artist = data.getArtist().size() > 0 ? (String) data.getArtist().get(i) : "";
    									String album = data.getAlbum().size() > 0 ? (String) data.getAlbum().get(i) : "";
    									String trackNumber = data.getTrackNumber().size() > 0 ? (String) data.getTrackNumber().get(i) : "";
    									String genre = data.getGenre().size() > 0 ? (String) data.getGenre().get(i) : "";
    									String year = data.getYear().size() > 0 ? (String) data.getYear().get(i) : "";
    									String favorite = data.getFavorite().size() > 0 ? (String) data.getFavorite().get(i) : "";
    									String path = (useSSL ? "https" : "http") + "://" + session.getServerHost() + ":" + session.getPortInt();
    									path += "/musicstation/api/as_get_file_api.php?sid=" + session.getSid() + "&f=" + linkID + "&ext=" + extension + "&from=gphone";
    									String albumArtist = data.getAlbumArtist().size() > 0 ? (String) data.getAlbumArtist().get(i) : "";
    									String url = data.getURL().size() > 0 ? (String) data.getURL().get(i) : "";
    									String formatID = data.getFormatId().size() > 0 ? (String) data.getFormatId().get(i) : "";
    									String mediaType = data.getMediaType().size() > 0 ? (String) data.getMediaType().get(i) : "";
    									String filePath = data.getFilePath().size() > 0 ? (String) data.getFilePath().get(i) : "";
    									// These fields are checked against i, so a list shorter
    									// than count gives empty strings for the trailing entries.
    									String did = data.getDid().size() > i ? (String) data.getDid().get(i) : "";
    									String rating = data.getRating().size() > i ? (String) data.getRating().get(i) : "";
    									String iOrderNr = data.getIOrderNr().size() > i ? (String) data.getIOrderNr().get(i) : "";
    									String useCount = data.getUseCount().size() > i ? (String) data.getUseCount().get(i) : "";
    									String publicValue = data.getPublicValue().size() > 0 ? (String) data.getPublicValue().get(i) : "";
    									String disc = data.getDisc().size() > i ? (String) data.getDisc().get(i) : "";
    									String order = data.getOrder().size() > i ? (String) data.getOrder().get(i) : "";
    									String prefix = data.getPrefix().size() > i ? (String) data.getPrefix().get(i) : "";
    									AudioEntry audioEntry = new AudioEntry();
    									audioEntry.setFileName(fileName);
    									audioEntry.setFileType(fileType);
    									audioEntry.setExtension(extension);
    									audioEntry.setLinkID(linkID);
    									audioEntry.setSongID(songID);
    									audioEntry.setImagePath(imagePathOrg);
    									audioEntry.setAudioPlayTime(audioPlayTime);
    									audioEntry.setTitle(title);
    									audioEntry.setArtist(artist);
    									audioEntry.setAlbum(album);
    									audioEntry.setTrackNumber(trackNumber);
    									audioEntry.setGenre(genre);
    									audioEntry.setYear(year);
    									audioEntry.setFavorite(favorite);
    									audioEntry.setPath(path);
    									audioEntry.setAlbumArtist(albumArtist);
    									audioEntry.setUrl(url);
    									audioEntry.setFormatID(formatID);
    									audioEntry.setMediaType(mediaType);
    									audioEntry.setFilePath(filePath);
    									audioEntry.setDid(did);
    									audioEntry.setRating(rating);
    									audioEntry.setiOrderNr(iOrderNr);
    									audioEntry.setUseCount(useCount);
    									audioEntry.setPublicValue(publicValue);
    									audioEntry.setDisc(disc);
    									audioEntry.setOrder(order);
    									audioEntry.setPrefix(prefix);
    									audioEntryList.add(audioEntry);
    								}
    								// When the server gives no total, the number of entries on
    								// this page is used. For example, 20 entries and no total give
    								// totalCounts 20.
    								if(totalCounts == 0)
    									totalCounts = audioEntryList.size();
    								audioListInfo.setTotalCounts(totalCounts);
    								audioListInfo.setCurPage(curPage);
    								audioListInfo.setPageSize(pageSize);
    								audioListInfo.setAudioEntryList(audioEntryList);
    							}
    							apiResult.setResultData(audioListInfo);
    						}
    						else
    						{
    							// Status was not "1".
    							errorCode = 89;
    							if(commandResultController != null)
    							{
    								commandResultController.setErrorCode(errorCode);
    							}
    						}
    					}
    					else
    					{
    						// The body did not contain QDocRoot.
    						errorCode = 91;
    						if(commandResultController != null)
    						{
    							commandResultController.setErrorCode(errorCode);
    						}
    					}
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			DebugLog.log(e);
    			// Any exception in the request or parse ends in code 88, even when a result object
    			// was already created.
    			errorCode = 88;
    			if(commandResultController != null)
    			{
    				commandResultController.setErrorCode(errorCode);
    			}
    		}
    	}
    	else
    	{
    		if(commandResultController != null)
    		{
    			commandResultController.setErrorCode(90);
    		}
    	}
    	return apiResult;
    }
    
    public QTSHttpMusicAPIResult getRandomSongList(Session session, CommandResultController commandResultController, int counts)
    {
	    return getRandomSongList(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomSongList(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // counts is appended as given, with no range check.
	    msg += "?act=random&type=songs&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(Session session, CommandResultController commandResultController)
    {
	    return getRandomOneArtistSongList(session, commandResultController, timeout);   
    }
    
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(Session session, CommandResultController commandResultController, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // This request carries no counts parameter, so the number of songs returned is up to the
	    // server.
	    msg += "?act=random&type=artist_songs&sid=" + session.getSid(); 
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(Session session, CommandResultController commandResultController)
    {
	    return getRandomOneAlbumSongList(session, commandResultController, timeout);   
    }
    
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(Session session, CommandResultController commandResultController, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=album_songs&sid=" + session.getSid(); 
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomArtists(Session session, CommandResultController commandResultController, int counts)
    {
	    return getRandomArtists(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomArtists(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=artist&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomAlbums(Session session, CommandResultController commandResultController, int counts)
    {
    	return getRandomAlbums(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomAlbums(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=album&sid=" + session.getSid() + "&counts=" + counts;    
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomGenre(Session session, CommandResultController commandResultController, int counts)
    {
    	return getRandomGenre(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomGenre(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=genre&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getSearchSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String queryKeyword, String queryType)
    {
    	return getSearchSongList(session, commandResultController, pageSize, currentPage, queryKeyword, queryType, timeout);
    }
    
    public QTSHttpMusicAPIResult getSearchSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String queryKeyword, String queryType, int timeout)
    {
    	QTSHttpMusicAPIResult retResult = null;
    	// A null keyword or query type sends nothing and sets code 90.
    	if(queryKeyword != null && queryType != null)
    	{
		    //Prepare the initial msg
		    String msg = "";
		    
		    try 
		    {
			    msg = "://" + session.getServerHost() + ":" + session.getPortInt();
			    msg += "/musicstation/api/medialist_api.php?act=search";
			    // The keyword is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". The query
			    // type is appended as given.
			    msg += "&q=" + URLEncoder.encode(queryKeyword, "UTF-8");
			    msg += "&qt="+queryType;
			    msg += "&sid=" + session.getSid();
			    // Paging is added only when pageSize is positive, and a negative page is clamped
			    // to 0. For example, pageSize 50 with currentPage -1 gives
			    // "&pagesize=50&currpage=0". With pageSize 0 neither parameter is sent.
			    if(pageSize > 0)
			    {
				    msg += "&pagesize=" + pageSize;
				    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
			    }
		    } 
		    catch (UnsupportedEncodingException e) 
		    {
			    // If encoding fails, msg keeps whatever was built before the failure, and the
			    // request below is still sent.
			    DebugLog.log(e);
		    } 
		    retResult = getMediaList(msg, session, commandResultController, timeout);
    	}
    	else
    	{
    		if(commandResultController != null)
    		{
    			commandResultController.setErrorCode(90);
    		}
    	}
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getSearchTuneinRadio(Session session, CommandResultController commandResultController, String queryKeyword, int timeout)
    {
	    QTSHttpMusicAPIResult retResult = null;
	    // A null keyword sends nothing and sets code 90.
	    if(queryKeyword != null)
	    {
		    //Prepare the command
		    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
		    try
		    {
			    msg += "/musicstation/api/medialist_api.php?act=search&type=tunein&q=" + URLEncoder.encode(queryKeyword, "UTF-8") + "&sid=" + session.getSid();
		    }
		    catch (UnsupportedEncodingException e)
		    {
			    DebugLog.log(e);
		    }

		    retResult = getMediaList(msg, session, commandResultController, timeout);
	    }
	    else
	    {
	    	if(commandResultController != null)
    		{
	    		commandResultController.setErrorCode(90);
    		}
	    }
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    return getFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Lists folders with no linkid, unlike getFolderDetailInfoList, which sends one.
	    msg += "?act=list&type=folder&sid=" + session.getSid();
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    // Sort field and direction are sent only when non-null, each verbatim.
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderDetailInfoList(Session session, CommandResultController commandResultController, String folderID, int pageSize, int currentPage, String sortType, String sortDirection)
    {
    	return getFolderDetailInfoList(session, commandResultController, folderID, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderDetailInfoList(Session session, CommandResultController commandResultController, String folderID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	QTSHttpMusicAPIResult retResult = null;
	    // A null or empty folder id sends nothing and sets code 90.
	    if(folderID != null && !folderID.equals(""))
	    {
		    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
		    msg += "/musicstation/api/medialist_api.php";
		    // folderID selects the folder whose contents are listed.
		    msg += "?act=list&type=folder&linkid=" + folderID + "&sid=" + session.getSid();
		    if(pageSize > 0)
		    {
			    msg += "&pagesize=" + pageSize;
			    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
		    }
		    if(sortType != null)
			    msg += "&sortBy=" + sortType;
		    if(sortDirection != null)
			    msg += "&desc=" + sortDirection;
		    retResult = getMediaList(msg, session, commandResultController, timeout);
	    }
	    else
	    {
	    	if(commandResultController != null)
    		{
	    		commandResultController.setErrorCode(90);
    		}
	    }
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    return getPrivateCollectionFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Same request as getFolderList, plus folder=private.
	    msg += "?act=list&type=folder&sid=" + session.getSid() + "&folder=private";
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getQsyncFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    // Delegates to getSyncFolderList with the class timeout.
	    return getSyncFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getSyncFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Same request as getFolderList, plus folder=qsync.
	    msg += "?act=list&type=folder&sid=" + session.getSid() + "&folder=qsync"; 
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
    	return getSongList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }

	public QTSHttpMusicAPIResult getSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		// Each URL starts at "://" with no scheme, and host, port and sid come from the session.
		// Locale.US keeps the %d port in ASCII digits whatever the device locale is.
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid());

		// Paging is all or nothing. With a pageSize of 0 or less, neither pagesize nor currpage is
		// sent.
		if(pageSize > 0)
		{
		    // A negative page is clamped to 0, so pageSize 20 with currentPage -3 appends
		    // "&pagesize=20&currpage=0".
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		// The sort values are appended exactly as given, with sortBy before desc. A null value
		// leaves its parameter out.
		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getArtistList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    // The timeout field is passed through so this call behaves like the overload that takes a
	    // timeout.
	    return getArtistList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getArtistList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}
		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getArtistDetailInfoList(Session session, CommandResultController commandResultController, String artistID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getArtistDetailInfoList(session, commandResultController, artistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getArtistDetailInfoList(Session session, CommandResultController commandResultController, String artistID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		// The artist ID goes into linkid with no check. A null artistID is formatted by %s as the
		// text "null".
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid(), artistID);

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getAlbumList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage<0?0:currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumDetailInfoList(Session session, CommandResultController commandResultController, String albumID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getAlbumDetailInfoList(session, commandResultController, albumID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumDetailInfoList(Session session, CommandResultController commandResultController, String albumID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult albumDetailInfoListResult = null;
		// A null or empty album ID ends the call here with no request sent, and the method returns
		// null.
		if(albumID==null || albumID.equals("")){
			// A missing ID is reported as error code 90
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), albumID);

			if(pageSize > 0)
			{
			    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
			}

			if(sortType != null)
			    urlString += "&sortBy=" + sortType;
			if(sortDirection != null)
			    urlString += "&desc=" + sortDirection;
			// The result is assigned only on this branch. Any path that skips it returns null.
			albumDetailInfoListResult = getMediaList(urlString, session, commandResultController, timeout);
		}
		// A caller must handle null even when commandResultController was null and so no error
		// code was recorded.
		return albumDetailInfoListResult;
	}

	public QTSHttpMusicAPIResult getGenreList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getGenreList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getGenreList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session, CommandResultController commandResultController, String genreID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getGenreDetailInfoList(session, commandResultController, genreID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session, CommandResultController commandResultController, String genreID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		// As in the artist detail, genreID is put into linkid unchecked, and null becomes the text
		// "null".
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid(), genreID);

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRecentNewList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getRecentNewList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getRecentNewList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	/**
	 * The now playing list sends no paging or sort parameters.
	 */
	public QTSHttpMusicAPIResult getNowPlayingList(Session session, CommandResultController commandResultController) {
	    return getNowPlayingList(session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getNowPlayingList(Session session, CommandResultController commandResultController, int timeout) {
		 // The only query values are the fixed act and type plus the session sid.
		 String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s"
			 	, session.getServerHost(), session.getPortInt(), session.getSid());

		 return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session, CommandResultController commandResultController) {
	    return getRandomPlayListSongs(session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session, CommandResultController commandResultController, int timeout) {
		// This request uses act=random instead of act=list, so the server picks the songs and no
		// paging or sort is sent.
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());
		return getMediaList(urlString, session, commandResultController, timeout);
	}

	/**
	 * The playlist methods take currPage before pageSize, while the detail methods take pageSize
	 * before currentPage. Swapping them at a call site still compiles.
	 */
	public QTSHttpMusicAPIResult getPublicPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    return getPublicPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getPublicPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection, int timeout) {
		String requestUrl;
		String currPageString;
		String reqPageSizeString;

		// Playlist paging differs from the list methods. Here a value of 0 or less becomes an
		// empty string, not 0, and the parameter is still sent.
		if(currPage > 0){
			currPageString = Integer.toString(currPage);
		}else{
			currPageString = "";
		}

		if(pageSize > 0){
			reqPageSizeString = Integer.toString(pageSize);
		}else{
			reqPageSizeString = "";
		}

		// currpage comes before pagesize and both are always present. For example, currPage 0 with
		// pageSize 50 yields "&currpage=&pagesize=50".
		requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString);

		if(sortType != null)
		    requestUrl += "&sortBy=" + sortType;
		if(sortDirection != null)
		    requestUrl += "&desc=" + sortDirection;

		return getMediaList(requestUrl, session, commandResultController, timeout);
	}

	/**
	 * The detail overload orders its arguments as pageSize, then currentPage, which is the reverse
	 * of getPublicPlaylist.
	 */
	public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection) {
	    return getPublicPlaylistDetail(session, commandResultController, playlistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult publicPlaylistDetailResult = null;
		// An empty or null playlist ID sets error code 90 when a controller is given and returns
		// null without a request.
		if(playlistID==null || playlistID.equals("")){
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String requestUrl;
			String currPageString;
			String reqPageSizeString;

			// A page of 0 is sent as an empty value here, just like a negative page.
			if(currentPage > 0){
				currPageString = Integer.toString(currentPage);
			}else{
				currPageString = "";
			}
			if(pageSize > 0){
				reqPageSizeString = Integer.toString(pageSize);
			}else{
				reqPageSizeString = "";
			}


			// linkid is added last, after the paging pair, so the playlist ID always ends the
			// formatted part of the query.
			requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s"
					, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString, playlistID);

			if(pageSize > 0)
			{
			    requestUrl += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage <= 0 ? 0 : currentPage)).toString();
			}

			if(sortType != null)
			    requestUrl += "&sortBy=" + sortType;
			if(sortDirection != null)
			    requestUrl += "&desc=" + sortDirection;

				publicPlaylistDetailResult =  getMediaList(requestUrl, session, commandResultController, timeout);
			}
		return publicPlaylistDetailResult;
	}

	public QTSHttpMusicAPIResult getUserPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    return getUserPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}
	/**
	 * The user playlist list has the same parameter layout as the public one, and only the type
	 * value differs.
	 */
	public QTSHttpMusicAPIResult getUserPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection, int timeout) {
		String requestUrl;
		String currPageString;
		String reqPageSizeString;

		// A currPage of 0 or less is sent as "&currpage=" with no value, not omitted.
		if(currPage > 0){
			currPageString = Integer.toString(currPage);
		}else{
			currPageString = "";
		}

		if(pageSize > 0){
			reqPageSizeString = Integer.toString(pageSize);
		}else{
			reqPageSizeString = "";
		}

		// With currPage 2 and pageSize 0 the query carries "&currpage=2&pagesize=".
		requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString);


		if(sortType != null)
		    requestUrl += "&sortBy=" + sortType;
		if(sortDirection != null)
		    requestUrl += "&desc=" + sortDirection;

		return getMediaList(requestUrl, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection) {
	    return getUserPlaylistDetail(session, commandResultController, playlistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult userPlaylistDetailResult = null;
		// This check matches the public playlist detail. A missing ID gives error code 90 and a
		// null result.
		if(playlistID==null || playlistID.equals("")){
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String requestUrl;
			String currPageString;
			String reqPageSizeString;

			// Page and size values of 0 or less turn into empty strings, not 0.
			if(currentPage > 0){
				currPageString = Integer.toString(currentPage);
			}else{
				currPageString = "";
			}
			if(pageSize > 0){
				reqPageSizeString = Integer.toString(pageSize);
			}else{
				reqPageSizeString = "";
			}
			// The playlist ID follows the paging pair as linkid, and sort parameters are appended
			// after it.
			requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s"
					, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString, playlistID);

			if(sortType != null)
			    requestUrl += "&sortBy=" + sortType;
			if(sortDirection != null)
			    requestUrl += "&desc=" + sortDirection;

			// The result is assigned only when an ID was given, so the rejected path returns null.
			userPlaylistDetailResult = getMediaList(requestUrl, session, commandResultController, timeout);
		}
		return userPlaylistDetailResult;
	}

	public QTSHttpMusicAPIResult getPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    // The timeout field is forwarded so this call matches the overloads that take an explicit
	    // timeout.
	    return getPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}

    /**
     * Fetches one page of all playlists. It returns null when the session is null, the request
     * gives nothing back, or the reply is not code 81. Details go to errorStatus, which must be
     * non-null once a reply arrives.
     */
    public QTSHttpMusicAPIResult getPlaylist(Session session, CommandResultController errorStatus, int currpage, int pagesize, String sortBy, String isDesc, int timeout)
    {
        QTSHttpMusicAPIResult result = null;
        String strCurrPage = "", strPageSize = "";
        int errorCode =0;
        if(session == null) {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        else
        {
            // A page number or page size of zero or less is sent as an empty value ("currpage="),
            // not left out.
            if(currpage > 0)
                strCurrPage = Integer.toString(currpage);
            if(pagesize > 0)
                strPageSize = Integer.toString(pagesize);

            // The scheme is left off on purpose. The URL starts at "://" and Command_Execution is
            // told separately, through tInputSSL, whether to use SSL. sortBy and isDesc are
            // appended without URL encoding.
            String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone", session.getServerHost(), session.getPortInt(), getMathRandom(), strCurrPage, strPageSize, session.getSid());
            if(sortBy != null)
                msg = msg + "&sortBy=" + sortBy;
            if(isDesc != null)
                msg = msg + "&desc=" + isDesc;
            try
            {
                boolean tInputSSL = false;
                if(session.getSSL().equals("https://"))
                    tInputSSL = true;
                DebugLog.log("Command msg -> " + msg);
                String[] tmpStr = Command_Execution(msg, timeout, errorStatus, tInputSSL,session.getServer());

                if(tmpStr != null)
                {
                    DebugLog.log("result[0]: " + tmpStr[0]);
                    // errorStatus is read without a null check, so a null errorStatus throws and
                    // the result stays null.
                    errorCode = errorStatus.getErrorCode();
                    // Only code 81 leads to parsing. Any other code is left as Command_Execution
                    // set it, and null is returned.
                    if(errorCode == 81) {
                        if(tmpStr[0].contains("QDocRoot") ) {
                            // The result is created before the status check. A status other than
                            // "1", or a later exception, still returns this non-null object with
                            // no result data, so callers must check errorStatus too.
                            result = new QTSHttpMusicAPIResult();
                            BaseSaxXMLParser handler = new XMLGettersSettersMediaList_Playlist();
                            SaxXMLParser parser = new SaxXMLParser(tmpStr[0].getBytes(), handler);
                            XMLGettersSettersMediaList_Playlist getterSetter = (XMLGettersSettersMediaList_Playlist)parser.getParseData();
                            String status = getterSetter.getStatus();
                            // A missing status tag throws here and is reported as 88, not 89.
                            if(status.equals("1"))
                            {
                                int sizeCount = getterSetter.getDataCount();
                                AudioListInfo audioListInfo = new AudioListInfo();
                                // A count of zero still returns an empty AudioListInfo as the
                                // result data, not null.
                                if(sizeCount > 0)
                                {
                                    int totalCounts = 0,curPage = 0,pageSize = 0;
                                    // A missing or empty number becomes 0. A non-numeric value
                                    // throws NumberFormatException, which is reported as 88.
                                    if(getterSetter.getTotalCounts() != null && !getterSetter.getTotalCounts().equals(""))
                                        totalCounts = Integer.parseInt(getterSetter.getTotalCounts());
                                    if(getterSetter.getCurrentPage() != null && !getterSetter.getCurrentPage().equals(""))
                                        curPage = Integer.parseInt(getterSetter.getCurrentPage());
                                    if(getterSetter.getPageSize() != null && !getterSetter.getPageSize().equals(""))
                                        pageSize = Integer.parseInt(getterSetter.getPageSize());

                                    String tFileName = "";
                                    String tFileType = "";
                                    String tTitle = "";
                                    String tLinkID = "";
                                    String tImagePathPrefix = "";
                                    String tImagePath = "";
                                    String tExpiration = "";
                                    String tIsExpired = "";
                                    String tOwner = "";
                                    String tShared = "";
                                    String tPublic = "";
                                    String tEditbyo = "";
                                    String tPlType = "";
                                    String tDateCreated = "";

                                    ArrayList<AudioEntry> tAudioEntryList = new ArrayList<>();
                                    for( int i=0; i<sizeCount ;++i)
                                    {
                                        // Each field list is either empty, giving "", or indexed
                                        // at i. A non-empty list shorter than sizeCount throws and
                                        // ends as error 88.
                                        tFileName = (getterSetter.getFileName().size() > 0) ? getterSetter.getFileName().get(i) : "";
                                        tFileType = (getterSetter.getFileType().size() > 0) ? getterSetter.getFileType().get(i) : "";
                                        tTitle = (getterSetter.getTitle().size() > 0) ? getterSetter.getTitle().get(i) : "";
                                        tLinkID = (getterSetter.getLinkID().size() > 0) ? getterSetter.getLinkID().get(i) : "";
                                        tImagePathPrefix = String.format(Locale.US,(tInputSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + ((getterSetter.getImagePath().size() > 0)?getterSetter.getImagePath().get(i):""), session.getServerHost(), session.getPortInt());
                                        tImagePath = (getterSetter.getImagePath().size() > 0)?getterSetter.getImagePath().get(i):"";
                                        tExpiration = (getterSetter.getExpiration().size() > 0)?getterSetter.getExpiration().get(i):"";
                                        tIsExpired = (getterSetter.getIsExpired().size() > 0)?getterSetter.getIsExpired().get(i):"";
                                        tOwner = (getterSetter.getOwner().size() > 0)?getterSetter.getOwner().get(i):"";
                                        tShared = (getterSetter.getShared().size() > 0)?getterSetter.getShared().get(i):"";
                                        tPublic = (getterSetter.getPublicValue().size() > 0)?getterSetter.getPublicValue().get(i):"";
                                        tEditbyo = (getterSetter.getEditbyo().size() > 0)?getterSetter.getEditbyo().get(i):"";
                                        tPlType = (getterSetter.getPlType().size() > 0)?getterSetter.getPlType().get(i):"";
                                        tDateCreated = (getterSetter.getDateCreated().size() > 0)?getterSetter.getDateCreated().get(i):"";

                                        AudioEntry entry = new AudioEntry();
                                        entry.setFileName(tFileName);
                                        entry.setFileType(tFileType);
                                        entry.setTitle(tTitle);
                                        entry.setLinkID(tLinkID);
                                        entry.setImagePath(tImagePath);
                                        entry.setExpiration(tExpiration);
                                        entry.setIsExpired(tIsExpired);
                                        entry.setOwner(tOwner);
                                        entry.setShared(tShared);
                                        entry.setPublicValue(tPublic);
                                        entry.setEditbyo(tEditbyo);
                                        entry.setPlType(tPlType);
                                        entry.setDateCreated(tDateCreated);

                                        tAudioEntryList.add(entry);
                                    }
                                    audioListInfo.setTotalCounts(totalCounts > 0 ? totalCounts : sizeCount);
                                    audioListInfo.setCurPage(curPage);
                                    audioListInfo.setPageSize(pageSize);
                                    audioListInfo.setAudioEntryList(tAudioEntryList);
                                }
                                result.setResultData(audioListInfo);
                            }
                            else {
                                errorCode = 89;
                                if(errorStatus != null)
                                    errorStatus.setErrorCode(errorCode);
                            }
                        }
                        else {
                            errorCode = 91;
                            if(errorStatus != null)
                                errorStatus.setErrorCode(errorCode);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
        }
        return result;
    }

    /**
     * Same as the overload below, using the timeout field.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(Session session, CommandResultController errorStatus, String pl_id, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getPlaylistDetail(session,errorStatus,pl_id,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Lists the entries of one playlist. A null or empty pl_id sets 90 and sends nothing. session
     * is dereferenced unchecked, so a null one throws to the caller.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(Session session, CommandResultController errorStatus, String pl_id, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        QTSHttpMusicAPIResult result = null;
        String strCurrPage = "", strPageSize = "";
        if(pl_id != null && !pl_id.equals(""))
        {
            if(currentPage > 0)
                strCurrPage = Integer.toString(currentPage);
            if(pageSize > 0)
                strPageSize = Integer.toString(pageSize);

            String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist", session.getServerHost(), session.getPortInt(), getMathRandom(), strCurrPage, pl_id, strPageSize, session.getSid());
            if(sortBy != null)
                msg = msg + "&sortBy=" + sortBy;
            if(isDesc != null)
                msg = msg + "&desc=" + isDesc;

            result = getMediaList(msg, session, errorStatus, timeout);

        }else {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        return result;
    }

    public boolean savePlaylist(Session session, CommandResultController errorStatus, String pl_id, PlaylistConfig config) {
        return savePlaylist(session,errorStatus,pl_id,config,timeout);
    }

    /**
     * Saves playlist settings. It returns true only when the reply holds status "1". Any null
     * among session, pl_id and config sets 90 without a request.
     */
    public boolean savePlaylist(Session session, CommandResultController errorStatus, String pl_id, PlaylistConfig config, int timeout) {
        int errorCode =0;
        boolean saveResult = false;
        if(session != null && pl_id != null && config != null)
        {
            try
            {
                // Never filled, so the request always carries an empty "config=".
                String tConfig = "";
                String tEditbyo = "";
                String tPlType = "";
                String tShare = "";
                String tOpened = "";
                String tExpire = "";
                String tPlname = "";
                String tQtswall = "";
                tEditbyo = config.getEditBy();
                tPlType = config.getPlayListType();
                tShare = config.getShare();
                tOpened = config.getOpened();
                tExpire = config.getExpire();
                tPlname = config.getPlaylistName();

                tQtswall = config.getQtswall();
                // Only expire and the trimmed playlist name are URL-encoded. The other values go
                // in raw and must not contain '&', '=' or '?'. A null name or expire throws: a
                // null expire as 88, a null name as 88 from trim.
                String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",session.getServerHost(),session.getPortInt(),tConfig,getMathRandom(),tEditbyo,URLEncoder.encode(tExpire,"UTF-8"),tOpened,pl_id,tPlType,URLEncoder.encode(tPlname.trim(),"UTF-8"),tQtswall,tShare, session.getSid());
                if(msg != null && !msg.equals(""))
                {
                    DebugLog.log("Command msg -> " + msg);
                    // split into request URL and POST data
                    String[] strArray = msg.split("\\?");
                    String strActMethod = "";
                    String strStrRcv = "";
                    if(strArray[0] != null)
                        strActMethod = strArray[0];
                    if(strArray[1] != null)
                        strStrRcv = strArray[1];
                    boolean tInputSSL = false;
                    if(session.getSSL().equals("https://"))
                        tInputSSL = true;
                    String[] tmpStr = Command_Execution(strActMethod, strStrRcv, timeout, errorStatus, tInputSSL,session.getServer());
                    if(tmpStr != null)
                    {
                        DebugLog.log("result[0]: " + tmpStr[0]);
                        // errorStatus must be non-null here, or the call throws and returns false
                        // with no error code set.
                        errorCode = errorStatus.getErrorCode();
                        if(errorCode == 81) {
                            if(tmpStr[0].contains("QDocRoot") ) {
                                DocXMLParser parser =  new DocXMLParser(tmpStr[0].getBytes());
                                String status = parser.getTagValue("status");
                                // A status other than "1" returns false without setting any error
                                // code, unlike getPlaylist, which sets 89.
                                if(status != null && status.equals("1")) {
                                    saveResult = true;
                                }
                            }
                            else {
                                errorCode = 91;
                                if(errorStatus != null)
                                    errorStatus.setErrorCode(errorCode);
                            }
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.log(e);
                errorCode = 99;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
            catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
        }else {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        return saveResult;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, String sortBy, String isDesc) {
        return getMyFavorite(session,errorStatus,sortBy,isDesc,timeout);
    }

    /**
     * Sends no paging parameters, so the page the server returns is up to the server. session must
     * be non-null.
     */
    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(sortBy != null)
            msg = msg + "&sortBy=" + sortBy;
        if(isDesc != null)
            msg = msg + "&desc=" + isDesc;
        QTSHttpMusicAPIResult result = getMediaList(msg, session, errorStatus, timeout);

        return result;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getMyFavorite(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        // Paging is sent only for a positive pageSize, and a negative page is raised to 0. For
        // example, pageSize 50 with currentPage -3 gives "&pagesize=50&currpage=0". Zero is passed
        // through here, while getPlaylist sends an empty value for it.
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getFrequentelyPlay(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type get_play_ranking.
     */
    public QTSHttpMusicAPIResult getFrequentelyPlay(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=get_play_ranking&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getTrashCan(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type recycle.
     */
    public QTSHttpMusicAPIResult getTrashCan(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=recycle&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getPrivateCollection(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type personalcollection.
     */
    public QTSHttpMusicAPIResult getPrivateCollection(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=personalcollection&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getQsync(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getQsync(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type qsync.
     */
    public QTSHttpMusicAPIResult getQsync(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=qsync&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    /**
     * Uses the timeout field. OutOfMemoryError is declared so callers can handle a bitmap that is
     * too large separately from other failures.
     */
    public Bitmap getAudioCover(Session session, CommandResultController controller, String imagePath, boolean largeImage, String cacheName) throws OutOfMemoryError, Exception {
        return getAudioCover(session,controller,imagePath,largeImage,cacheName,timeout);
    }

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

    public boolean moveToPrivateCollection(Session session, CommandResultController commandResultController, String linkidlist, int timeout){
        boolean ret = false;
        int errorcode;
        if (linkidlist == null || linkidlist.equals("")) {
            errorcode = 90;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
            return ret;
        }

        try {
            // the timeout grows with the number of 10-character chunks in the list
            int maxLimiteSize = 10;
            int size = linkidlist.length()/maxLimiteSize;
            int moduloResult = linkidlist.length()%maxLimiteSize;
            if (moduloResult>0)  size += 1;

            int total_timeout = timeout * size;

            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=move&type=home&count=%s&sid=%s&linkidlist=%s",
                                       session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(linkidlist,"UTF-8"));
            if (msg == null || msg.equals(""))
                return false;
            DebugLog.log("Command msg -> " + msg);

            boolean isEnableSSL = false;
            if (session.getSSL().equals("https://"))
                isEnableSSL = true;
            String[] resultString = Command_Execution(msg, total_timeout, commandResultController, isEnableSSL, session.getServer());
            if (resultString != null) {
                DebugLog.log("result[0]: " + resultString[0]);
                if (commandResultController.getErrorCode() == 81){
                    //command executed, raw is xml
                    if (resultString[0].contains("QDocRoot") == true){
                        String _result = new DocXMLParser(resultString[0].getBytes()).getTagValue("status");
                        if (_result != null && _result.equals("1")){
                            ret = true;
                            errorcode = 81;
                            if (commandResultController != null)
                                commandResultController.setErrorCode(errorcode);
                        }
                    }
                }

                if (!ret){
                    errorcode = 91;
                    if (commandResultController != null)
                        commandResultController.setErrorCode(errorcode);
                }
            }else{
                errorcode = 87;
                if (commandResultController != null)
                    commandResultController.setErrorCode(errorcode);
            }
        }catch (Exception e){
            DebugLog.log(e);
            errorcode = 88;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
            ret = false;
        }

        return ret;
    }

    public boolean moveToPublicArea(Session session, CommandResultController commandResultController, String linkidlist){
        return moveToPublicArea(session, commandResultController, linkidlist, timeout);
    }

    public boolean moveToPublicArea(Session session, CommandResultController commandResultController, String linkidlist, int timeout){
        boolean ret = false;
        int errorcode;
        if (linkidlist == null || linkidlist.equals("")) {
            errorcode = 90;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
            return ret;
        }

        try {
            // the timeout grows with the number of 10-character chunks in the list
            int maxLimiteSize = 10;
            int size = linkidlist.length()/maxLimiteSize;
            int moduloResult = linkidlist.length()%maxLimiteSize;
            if (moduloResult>0)  size += 1;

            int total_timeout = timeout * size;

            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=move&type=multimedia&count=%s&sid=%s&linkidlist=%s",
                                       session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(linkidlist,"UTF-8"));

            if (msg == null || msg.equals(""))
                return false;
            DebugLog.log("Command msg -> " + msg);

            boolean isEnableSSL = false;
            if (session.getSSL().equals("https://"))
                isEnableSSL = true;
            String[] resultString = Command_Execution(msg, total_timeout, commandResultController, isEnableSSL, session.getServer());
            if (resultString != null) {
                DebugLog.log("result[0]: " + resultString[0]);
                if (commandResultController.getErrorCode() == 81){
                    //command executed, raw is xml
                    if (resultString[0].contains("QDocRoot") == true){
                        String _result = new DocXMLParser(resultString[0].getBytes()).getTagValue("status");
                        if (_result != null && _result.equals("1")){
                            ret = true;
                        }
                    }
                }

                if (!ret){
                    errorcode = 91;
                    if (commandResultController != null)
                        commandResultController.setErrorCode(errorcode);
                }
            }else{
                errorcode = 87;
                if (commandResultController != null)
                    commandResultController.setErrorCode(errorcode);
            }
        }catch (Exception e){
            DebugLog.log(e);
            errorcode = 88;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
            ret = false;
        }

        return ret;
    }

    private QTSHttpMusicAPIResult getSystemAuthLoginInfo(String connectAddr,String connectPort,Server server,CommandResultController commandResultController){
        QTSHttpMusicAPIResult httpMusicAPIResult = null;
        int errorcode;

        if (server==null)
        {
            errorcode = 90;
            if (commandResultController!=null)
                commandResultController.setErrorCode(errorcode);
            return httpMusicAPIResult;
        }

        try {
            String username = replaceBlank(URLEncoder.encode(server.getUsername(), "UTF-8"));
            String encodePassword = "";
            //Use base64 encode: password
            Base64 base64 = new Base64();
            try {
                encodePassword = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                DebugLog.log(unsupportedEncodingException);
            }

            String ipAddress = server.getHost();
            if (connectAddr!=null &&  !connectAddr.equals(""))
                ipAddress = connectAddr;

            HashMap<String, Integer> authPortCandidate = getPortCandidate(connectAddr,connectPort,server);
            for (Map.Entry<String, Integer> entry : authPortCandidate.entrySet())
            {
                int port = entry.getValue();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1",
                                           ipAddress, port, username, encodePassword);

                DebugLog.log("Command msg -> " + msg.replace("pwd=" + encodePassword + "&", "pwd=***&"));
                boolean isSSLEnable = false;
                if (server.getSSL().equals("1"))
                {
                    isSSLEnable = true;
                }

                String[] resultString = Command_Execution(msg, timeout, commandResultController, isSSLEnable, server);
                if (resultString!=null)
                {
                    DebugLog.log("result[0]: " + resultString[0]);
                    if (commandResultController.getErrorCode() == 81)
                    {
                        httpMusicAPIResult = new QTSHttpMusicAPIResult();
                        if (resultString[0].contains("QDocRoot") == true){
                            SystemAuthLoginResultInfo systemAuthLoginResultInfo =  new SystemAuthLoginResultInfo();
                            BaseSaxXMLParser baseSaxXMLParser = new XMLGettersSettersAuthLogin();
                            SaxXMLParser saxXMLParser = new SaxXMLParser(resultString[0].getBytes(), baseSaxXMLParser);

                            XMLGettersSettersAuthLogin xmlGettersSettersAuthLogin=null;
                            xmlGettersSettersAuthLogin = (XMLGettersSettersAuthLogin) saxXMLParser.getParseData();

                            //Get Data ======================================
                            String version = xmlGettersSettersAuthLogin.getVersion();
                            String build = xmlGettersSettersAuthLogin.getBuild();
                            String webPort = xmlGettersSettersAuthLogin.getWebPort();
                            String webSSLPort = xmlGettersSettersAuthLogin.getWebSSLPort();
                            String systemPort = xmlGettersSettersAuthLogin.getSystemPort();
                            String systemSSLPort = xmlGettersSettersAuthLogin.getSystemSSLPort();
                            String msv2WebEnabled = xmlGettersSettersAuthLogin.getMsv2WebEnabled();
                            String msv2WebSSLEnabled = xmlGettersSettersAuthLogin.getMsv2WebSSLEnabled();
                            String multimediaEnabled = xmlGettersSettersAuthLogin.getMultimediaEnabled();
                            String webEnabled = xmlGettersSettersAuthLogin.getWebEnable();
                            String webSSLEnabled = xmlGettersSettersAuthLogin.getWebSSLEnable();
                            String musicEnabled = xmlGettersSettersAuthLogin.getMusicStationEnable();
                            String authpassed = xmlGettersSettersAuthLogin.getAuthPassed();
                            String authsid = xmlGettersSettersAuthLogin.getAuthSid();
                            String isAdmin = xmlGettersSettersAuthLogin.getIsAdmin();
                            String errorValue = xmlGettersSettersAuthLogin.getErrorValue();
                            String modelName = xmlGettersSettersAuthLogin.getModelName();
                            String internalModelName = xmlGettersSettersAuthLogin.getInternalModelName();
                            String displayModelName = xmlGettersSettersAuthLogin.getDisplayModelName();
                            String deviceModelName = xmlGettersSettersAuthLogin.getDeviceModelName();


                            //Set Data =================================================
                            systemAuthLoginResultInfo.setVersion(version);
                            systemAuthLoginResultInfo.setBuild(build);
                            systemAuthLoginResultInfo.setWebPort(webPort);
                            systemAuthLoginResultInfo.setWebSSLPort(webSSLPort);
                            systemAuthLoginResultInfo.setSystemPort(systemPort);
                            systemAuthLoginResultInfo.setSystemSSLPort(systemSSLPort);
                            systemAuthLoginResultInfo.setMsv2WebEnabled(msv2WebEnabled);
                            systemAuthLoginResultInfo.setMsv2WebSSLEnabled(msv2WebSSLEnabled);
                            systemAuthLoginResultInfo.setMultimediaEnabled(multimediaEnabled);
                            systemAuthLoginResultInfo.setWebEnable(webEnabled);
                            systemAuthLoginResultInfo.setWebSSLEnable(webSSLEnabled);
                            systemAuthLoginResultInfo.setMusicStationEnable(musicEnabled);
                            systemAuthLoginResultInfo.setAuthPassed(authpassed);
                            systemAuthLoginResultInfo.setAuthSid(authsid);
                            systemAuthLoginResultInfo.setIsAdmin(isAdmin);
                            systemAuthLoginResultInfo.setErrorValue(errorValue);
                            systemAuthLoginResultInfo.setModelName(modelName);
                            systemAuthLoginResultInfo.setInternalModelName(internalModelName);
                            systemAuthLoginResultInfo.setDisplayModelName(displayModelName);
                            systemAuthLoginResultInfo.setDeviceModelName(deviceModelName);

                            httpMusicAPIResult.setResultData(systemAuthLoginResultInfo);

                            return httpMusicAPIResult;
                        }else{
                            httpMusicAPIResult.setResultData(resultString[0]);
                            errorcode = 91;
                            if (commandResultController != null)
                                commandResultController.setErrorCode(errorcode);
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            errorcode = 88;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
        }

        return httpMusicAPIResult;
    }

    public boolean isSystemAdmin(String connectAddr,String connectPort,Server server,CommandResultController commandResultController){
        boolean isAdmin = false;
        String result = "";

        try {

            if (server.getUsername().equalsIgnoreCase("admin")){
                isAdmin = true;
                return isAdmin;
            }

            String encodePassword = "";
            //Use base64 encode: password
            Base64 base64 = new Base64();
            try {
                encodePassword = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                DebugLog.log(unsupportedEncodingException);
            }

            String ipAddress = server.getHost();
            if (connectAddr!=null &&  !connectAddr.equals(""))
                ipAddress = connectAddr;

            HashMap<String, Integer> authPortCandidate = getPortCandidate(connectAddr,connectPort,server);
            for (Map.Entry<String, Integer> entry : authPortCandidate.entrySet())
            {
                int port = entry.getValue();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1",
                                           ipAddress, port, server.getUsername(), encodePassword);

                DebugLog.log("Command msg -> " + msg.replace("pwd=" + encodePassword + "&", "pwd=***&"));
                boolean isSSLEnable = false;
                if (server.getSSL().equals("1"))
                {
                    isSSLEnable = true;
                }

                String[] resultString = Command_Execution(msg, timeout, commandResultController, isSSLEnable, server);
                if (resultString!=null)
                {
                    DebugLog.log("result[0]: " + resultString[0]);
                    if (commandResultController.getErrorCode() == 81)
                    {
                        if (resultString[0].contains("QDocRoot") == true){
                            BaseSaxXMLParser baseSaxXMLParser = new XMLGettersSettersAuthLogin();
                            SaxXMLParser saxXMLParser = new SaxXMLParser(resultString[0].getBytes(), baseSaxXMLParser);

                            XMLGettersSettersAuthLogin xmlGettersSettersAuthLogin=null;
                            xmlGettersSettersAuthLogin = (XMLGettersSettersAuthLogin) saxXMLParser.getParseData();

                            //Get Data ======================================
                            result = xmlGettersSettersAuthLogin.getIsAdmin();
                        }
                    }
                }
            }

        }catch (Exception e){
            DebugLog.log(e);
        }

        if (result!=null && result.equals("1"))
            isAdmin = true;

        return isAdmin;
    }

    public boolean isWebServiceEnable(String connectAddr,String connectPort,Server server,CommandResultController commandResultController){
        boolean ret = false;
        try {
            ret = true;
            QTSHttpMusicAPIResult httpMusicAPIResult = getSystemAuthLoginInfo(connectAddr,connectPort,server,commandResultController);
            if (commandResultController.getErrorCode() == 81){
                if (server.isSSL()){
                    if (!((SystemAuthLoginResultInfo)httpMusicAPIResult.getResultData()).getWebSSLEnable().equals("1")){
                        ret = false;
					}
                }else{
                    String webEnable;
                    if(((SystemAuthLoginResultInfo)httpMusicAPIResult.getResultData()).getVersion().compareToIgnoreCase("4.1.0")>=0){
                        webEnable = ((SystemAuthLoginResultInfo)httpMusicAPIResult.getResultData()).getWebEnable();
                    }else{
                        webEnable = ((SystemAuthLoginResultInfo)httpMusicAPIResult.getResultData()).getMsv2WebEnabled();
                    }
                    if (!webEnable.equals("1")){
                    ret = false;
                    }
                }
            }else{
                ret = true;
                // probe the Music Station login API; a 404 means the web server is off
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?",connectAddr,Integer.valueOf(connectPort));
                DebugLog.log("Command msg -> " + msg);
                boolean isSSLEnable = false;
                if (server.getSSL().equals("1"))
                    isSSLEnable = true;
                String[] resultString = Command_Execution(msg, timeout, commandResultController, isSSLEnable, server);
                if (resultString != null) {
                    DebugLog.log("result[0]: " + resultString[0]);
                }
                if (commandResultController.getErrorCode() == 97 && commandResultController.getNetworkStatusCode() == 404){
                    ret = false;
                }
            }

            if (!ret)
                commandResultController.setNetworkStatusCode(404);
            else
                commandResultController.setNetworkStatusCode(200);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return ret;
    }

    public boolean webServerEnable(String connectAddr,String connectPort,Server server,CommandResultController commandResultController)
    {
        return webServerEnable(connectAddr,connectPort,server,commandResultController,this.timeout);
    }
    public boolean webServerEnable(String connectAddr,String connectPort,Server server,CommandResultController commandResultController,int timeout){
        int errorcode;
        try {
            String sid=getSystemAuthSID(connectAddr,connectPort,server,commandResultController);
            String webPort = "80";
            String webSSLPort = "8081";
            QTSHttpMusicAPIResult qtsHttpMusicAPIResult = getSystemAuthLoginInfo(connectAddr,connectPort,server,commandResultController);
			if (qtsHttpMusicAPIResult != null && qtsHttpMusicAPIResult.getResultData() != null) {
				webPort = ((SystemAuthLoginResultInfo)qtsHttpMusicAPIResult.getResultData()).getWebPort();
				webSSLPort = ((SystemAuthLoginResultInfo)qtsHttpMusicAPIResult.getResultData()).getWebSSLPort();
            }

            HashMap<String, Integer> systemPortCandidate = getPortCandidate(connectAddr,connectPort,server);
            for (Map.Entry<String, Integer> entry : systemPortCandidate.entrySet())
            {
                int port = entry.getValue();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s",
                                           connectAddr,port,webPort,webSSLPort,sid);

                DebugLog.log("Command msg -> " + msg);
                boolean isSSLEnable = false;
                if (server.getSSL().equals("1"))
                {
                    isSSLEnable = true;
                }

                String[] resultString = Command_Execution(msg, timeout, commandResultController, isSSLEnable, server);
                if (resultString!=null)
                {
                    DebugLog.log("result[0]: " + resultString[0]);
                    if (commandResultController.getErrorCode() == 81){
                        if (resultString[0].contains("QDocRoot") == true){
                            BaseSaxXMLParser baseSaxXMLParser = new XMLGettersSettersNetworkRequest();
                            SaxXMLParser saxXMLParser = new SaxXMLParser(resultString[0].getBytes(), baseSaxXMLParser);
                            XMLGettersSettersNetworkRequest xmlGettersSetters = (XMLGettersSettersNetworkRequest)saxXMLParser.getParseData();
                            String authpassed = xmlGettersSetters.getAuthPassed();
                            if (authpassed.equals("1")){
                                server.setWebPort(webPort);
                                server.setWebSSLPort(webSSLPort);
                                if(isSSLEnable){
                                    server.setPort(webSSLPort);
                                }else{
                                    server.setPort(webPort);
                                }
                                return true;
                            }
                        }else{
                            errorcode = 91;
                            if (commandResultController != null)
                                commandResultController.setErrorCode(errorcode);
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            errorcode = 88;
            if (commandResultController != null)
                commandResultController.setErrorCode(errorcode);
        }

        return false;
    }

    private int getSystemPort(String address,String port,Server server)
    {
        int systemPort =Integer.parseInt(server.getSystemPort());
        if (server.isSSL())
            systemPort = Integer.parseInt(server.getSystemSSLPort());

        if (address.equalsIgnoreCase("127.0.0.1"))
            systemPort = Integer.parseInt(port);
        else if (address.equalsIgnoreCase(server.getMycloudnas())
                 || address.equalsIgnoreCase(server.getDDNS())
                 || address.equalsIgnoreCase(server.getExternalIP()))
        {
            if (server.isSSL())
            {
                if (server.getExternalHttpsPort()>0)
                    systemPort=server.getExternalHttpsPort();
            }else{
                if (server.getExternalHttpPort()>0)
                    systemPort=server.getExternalHttpPort();
            }
        }
        else
        {
            if (server.isSSL())
            {
                if (server.getInternalHttpsPort()>0)
                    systemPort=server.getInternalHttpsPort();
            }else{
                if (server.getInternalHttpPort()>0)
                    systemPort=server.getInternalHttpPort();
            }
        }
        return systemPort;
    }

    private String getSystemAuthSID(String connectAddress,String Connectport,Server server,CommandResultController commandResultController){
        int errorcode;
        String authsid = null;
        try {

            ResultControllerInfo resultControllerInfo = null;

            synchronized (serverUidToResultControllerInfoMap) {
                resultControllerInfo = serverUidToResultControllerInfoMap.get(server.getUniqueID());
                if (resultControllerInfo == null) {
                    DebugLog.log("info is null");
                    resultControllerInfo = new ResultControllerInfo();
                    resultControllerInfo.setServer(server);
                    serverUidToResultControllerInfoMap.put(server.getUniqueID(), resultControllerInfo);
                }
            }

            Server _server = resultControllerInfo.getServer();
            if(_server.equals(server) && !resultControllerInfo.getSystemSID().equals("")){
                boolean doUpdate = false;
                //Init state
                if (resultControllerInfo.getVerfiedPeriod()<0) {
                    doUpdate = true;
                //Validate time over 10 min
                } else if ((int) ((float) (SystemClock.uptimeMillis() - resultControllerInfo.getVerfiedPeriod()) / 1000.0F) > 600) {
                    doUpdate = true;
                }
                if (!doUpdate){
                    errorcode = 81;
                    authsid = resultControllerInfo.getSystemSID();
                    if (commandResultController != null)
                        commandResultController.setErrorCode(errorcode);

                    return authsid;
                }
            }

            String encodePassword="";
            //Use base64 encode: password
            Base64 base64 = new Base64();
            try {
                encodePassword = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                DebugLog.log(unsupportedEncodingException);
            }

            HashMap<String, Integer> authPortCandidate = getPortCandidate(connectAddress,Connectport,server);
            for (Map.Entry<String, Integer> entry : authPortCandidate.entrySet())
            {
                int port = entry.getValue();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1",
                                           connectAddress, port, server.getUsername(), encodePassword);
                DebugLog.log("Command msg -> " + msg.replace("pwd=" + encodePassword + "&", "pwd=***&"));
                boolean isSSLEnable = false;
                if (server.getSSL().equals("1"))
                {
                    isSSLEnable = true;
                }

                String[] resultString = Command_Execution(msg, timeout, commandResultController, isSSLEnable, server);
                if (resultString!=null)
                {
                    DebugLog.log("result[0]: " + resultString[0]);
                    if (commandResultController.getErrorCode() == 81)
                    {
                        if (resultString[0].contains("QDocRoot") == true){
                            BaseSaxXMLParser baseSaxXMLParser = new XMLGettersSettersAuthLogin();
                            SaxXMLParser saxXMLParser = new SaxXMLParser(resultString[0].getBytes(), baseSaxXMLParser);

                            XMLGettersSettersAuthLogin xmlGettersSettersAuthLogin=null;
                            xmlGettersSettersAuthLogin = (XMLGettersSettersAuthLogin) saxXMLParser.getParseData();

                            //Get Data ======================================
                            authsid = xmlGettersSettersAuthLogin.getAuthSid();
                            if (resultControllerInfo!=null)
                                resultControllerInfo.setSystemSID(authsid);
                            resultControllerInfo.setVerfiedPeriod(SystemClock.uptimeMillis());
                            return authsid;
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            errorcode = 88;
            if (commandResultController!=null)
                commandResultController.setErrorCode(errorcode);
        }

        DebugLog.log("getSystemAuthSID: "+authsid);
        return authsid;
    }

    /**
     * Shared by all as_localplayback.php calls. The result is null unless Command_Execution leaves
     * the controller at 81. If parsing throws after apiResult was created, the caller gets a
     * result with no data and code 88.
     */
    private QTSHttpMusicAPIResult getAsLocalPlaybackInfo(String msg, Session session, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (session != null && msg != null) {
            int errorCode;
            try {
                DebugLog.log("Command msg -> " + msg);
                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                // Messages start at "://" with no scheme; the SSL choice travels separately as
                // useSSL.
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    // Any code other than 81 is left as Command_Execution set it, and apiResult
                    // stays null.
                    if (commandResultController.getErrorCode() == 81) {
                        apiResult = new QTSHttpMusicAPIResult();
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        // A reply without "QDocRoot" is still returned, as the raw string instead
                        // of a map, so callers must check for code 91 before casting.
                        if (result[0].contains("QDocRoot")) {
                            BaseSaxXMLParser parserData = new XMLGettersSettersAsLocalPlayback();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);

                            XMLGettersSettersAsLocalPlayback data = (XMLGettersSettersAsLocalPlayback) parser.getParseData();

                            String status = data.getStatus();
                            String action = data.getAction();
                            String volume = data.getVolume();
                            String sourcepath = data.getSourcePath();
                            String filepath = data.getFilePath();
                            // Empty times become "0", so a parsed status with no position yields
                            // t=0 when fed back into musicRemotePlay.
                            String lastplayedtime = data.getLastPlayedTime().equals("") ? "0" : data.getLastPlayedTime();
                            String checksoundenable = data.getCheckSoundEnable();
                            String nextmusic = data.getNextMusic();
                            String repeatmode = data.getRepeatMode();
                            String pausetime = data.getPauseTime().equals("") ? "0" : data.getPauseTime();
                            String totaltime = data.getTotalTime().equals("") ? "0" : data.getTotalTime();
                            String errorcode = data.getErrorCode();

                            // These keys match the ones the HashMap overload of musicRemotePlay
                            // reads (lastplayedtime, sourcepath, volume, repeatmode). A status map
                            // from getMusicRemotePlaybackStatus can therefore be replayed
                            // directly.
                            hash.put("status", status);
                            hash.put("action", action);
                            hash.put("volume", volume);
                            hash.put("sourcepath", sourcepath);
                            hash.put("filepath", filepath);
                            hash.put("lastplayedtime", lastplayedtime);
                            hash.put("checksoundenable", checksoundenable);
                            hash.put("nextmusic", nextmusic);
                            hash.put("repeatmode", repeatmode);
                            hash.put("pausetime", pausetime);
                            hash.put("totaltime", totaltime);
                            hash.put("errorcode", errorcode);

                            apiResult.setResultData(hash);
                        } else {
                            errorCode = 91;
                            apiResult.setResultData(result[0]);
                            if (commandResultController != null) {
                                commandResultController.setErrorCode(errorCode);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(errorCode);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController) {
        return getMusicRemotePlaybackStatus(session, commandResultController, timeout);
    }

    /**
     * Reads the current remote playback state. The map keys are those filled in
     * getAsLocalPlaybackInfo.
     */
    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController, int timeout) {
        String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s", session.getServerHost(),
                session.getPortInt(), session.getSid());
        return getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus) {
        return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
    }

    /**
     * Starts remote playback from a status object. A null status sets 90 and sends nothing. p is
     * always empty and ss always 0.
     */
    public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (playbackStatus == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            // Numbers are sent as their decimal text, e.g. volume 40 and last played time 95 give
            // v=40&t=95.
            String offset = String.valueOf(playbackStatus.getLastPlayedTime());
            String sourcePath = playbackStatus.getSourcePath();
            String volumeValue = String.valueOf(playbackStatus.getVolume());
            String repeat = String.valueOf(playbackStatus.getRepeatMode());

            // sourcePath is inserted into the query exactly as stored, with no encoding in this
            // method.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(),
                    session.getPortInt(), session.getSid(), offset, volumeValue, sourcePath, session.getServerUserID(), repeat);
            apiResult = getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus) {
        return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
    }

    /**
     * Same request as the status-object overload, built from a map such as the one
     * getAsLocalPlaybackInfo returns.
     */
    public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (playbackStatus == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            // Values must be Strings. Any other type throws ClassCastException here, outside any
            // try, so it reaches the caller. A missing key yields null, which String.format writes
            // as the text "null".
            String offset = (String) playbackStatus.get("lastplayedtime");
            String sourcePath = (String) playbackStatus.get("sourcepath");
            String volumeValue = (String) playbackStatus.get("volume");
            String repeat = (String) playbackStatus.get("repeatmode");

            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(),
                    session.getPortInt(), session.getSid(), offset, volumeValue, sourcePath, session.getServerUserID(), repeat);
            apiResult = getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController) {
        return musicRemoteStop(session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController, int timeout) {
        String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s", session.getServerHost(),
                session.getPortInt(), session.getSid());
        return getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volumeValue) {
        return setMusicRemoteVolume(session, commandResultController, volumeValue, timeout);
    }

    public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volumeValue, int timeout) {

        // The int volume is sent as plain decimal text, e.g. 75 gives v=75.
        String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s", session.getServerHost(),
                session.getPortInt(), session.getSid(), String.valueOf(volumeValue));

        return getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode) {
        return setMusicRemoteRepeatMode(session, commandResultController, repeatMode, timeout);
    }

    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode, int timeout) {
        String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s", session.getServerHost(),
                session.getPortInt(), session.getSid(), repeatMode);
        return getAsLocalPlaybackInfo(msg, session, commandResultController, timeout);
    }

    public boolean canPublicPlaylistManager() {
        return canPublicPlaylistManager;
    }

    /**
     * Returns the NAS mac address read from net_setting. Unlike the other methods, the result
     * object is never null; its data stays unset when login fails or no port answers.
     */
    public QTSHttpMusicAPIResult getNASMac0Info(String connectAddr, String connectPort, Server server, CommandResultController commandResultController) {
        QTSHttpMusicAPIResult apiResult = new QTSHttpMusicAPIResult();
        if (server == null || connectAddr == null || connectPort == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            int errorCode;
            try {
                QTSHttpMusicAPIResult resultData = getSystemAuthLoginInfo(connectAddr, connectPort, server, commandResultController);
                // Continues only when the system auth login ended with code 81 and produced a
                // non-empty auth sid.
                if (commandResultController.getErrorCode() == 81) {

                    String systemAuthSid = ((SystemAuthLoginResultInfo) resultData.getResultData()).getAuthSid();
                    if (systemAuthSid != null && !systemAuthSid.equals("")) {
                        HashMap<String, Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
                        // Every candidate port is tried with no early exit. A later reply
                        // overwrites the mac and the error code from an earlier one, and HashMap
                        // iteration gives no fixed order.
                        for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
                            int port = entry.getValue();
                            String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s", connectAddr, port, getMathRandom(), systemAuthSid);
                            DebugLog.log("Command msg -> " + msg);
                            boolean useSSL = false;
                            if (server.getSSL().equals("1")) {
                                useSSL = true;
                            }
                            String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, server);
                            // Reset per port, so a port whose reply lacks "QDocRoot" stores an
                            // empty mac.
                            String mac0 = "";
                            if (result != null) {
                                DebugLog.log("result[0]: " + result[0]);
                                if (commandResultController.getErrorCode() == 81) {
                                    if (result[0].contains("QDocRoot")) {
                                        DocXMLParser parser = new DocXMLParser(result[0].getBytes());
                                        mac0 = parser.parser("macAddress");
                                        apiResult.setResultData(mac0);
                                    } else {
                                        errorCode = 91;
                                        apiResult.setResultData(mac0);
                                        if (commandResultController != null) {
                                            commandResultController.setErrorCode(errorCode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(errorCode);
                }
            }
        }
        return apiResult;
    }

    /**
     * Returns the system auth login result only when its code is 81; otherwise null, with the code
     * left as the login step set it.
     */
    public QTSHttpMusicAPIResult getSystemAuthInfo(String connectAddr, String connectPort, Server server, CommandResultController commandResultController) {
        QTSHttpMusicAPIResult apiResult = null;
        if (server == null || connectAddr == null || connectPort == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            int errorCode;
            try {
                QTSHttpMusicAPIResult resultData = getSystemAuthLoginInfo(connectAddr, connectPort, server, commandResultController);
                if (commandResultController.getErrorCode() == 81) {
                    apiResult = resultData;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(errorCode);
                }
            }
        }
        return apiResult;
    }

    /**
     * Returns true only when the reply parses and its status is "1". Any other status leaves the
     * controller at 81 but returns false.
     */
    public boolean logout(Session session, CommandResultController commandResultController) {
        boolean isLogoutSuccessful = false;
        if (session == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            int errorCode;
            try {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?act=logout&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
                DebugLog.log("Command msg -> " + msg);
                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                            XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin) parser.getParseData();
                            if (data.getStatus().equals("1")) {
                                isLogoutSuccessful = true;
                            }
                        } else {
                            errorCode = 91;
                            if (commandResultController != null) {
                                commandResultController.setErrorCode(errorCode);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(errorCode);
                }
            }
        }
        return isLogoutSuccessful;
    }

    /**
     * The return value, not the error code, tells whether the sid is usable. A reply reporting a
     * lost login still leaves the code at 81.
     */
    public boolean verifySIDValid(Session session, CommandResultController commandResultController) {
        boolean isValid = false;
        if (session == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            int errorCode;
            try {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?act=checkstatus&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
                DebugLog.log("Command msg -> " + msg);
                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            BaseSaxXMLParser parserData = new XMLGettersSettersAsLocalPlayback();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);

                            XMLGettersSettersAsLocalPlayback data = (XMLGettersSettersAsLocalPlayback) parser.getParseData();

                            // The sid counts as invalid if any of three markers appears: error
                            // code "NOTLOGIN" or "98", or error message "Not Login". All
                            // comparisons ignore case.
                            if (!data.getErrorCode().equalsIgnoreCase("NOTLOGIN") && !data.getErrorCode().equalsIgnoreCase("98") && !data.getErrorMsg().equalsIgnoreCase("Not Login")) {
                                isValid = true;
                                // Sets 81 explicitly so that a valid result always pairs with code
                                // 81.
                                commandResultController.setErrorCode(81);
                            }
                        } else {
                            errorCode = 91;
                            if (commandResultController != null) {
                                commandResultController.setErrorCode(errorCode);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(errorCode);
                }
            }
        }
        return isValid;
    }

    /**
     * Refreshes firmware version and ports on server from the system auth login. The return is
     * false only for missing inputs. A failed login still returns true, so callers must check the
     * controller's code.
     */
    public boolean updateServerInfo(Server server, String connectAddr, String connectPort, CommandResultController commandResultController) {
        boolean updated = true;
        if (server == null || connectAddr == null || connectPort == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
            updated = false;
        } else {
            QTSHttpMusicAPIResult resultData = getSystemAuthLoginInfo(connectAddr, connectPort, server, commandResultController);
            // Server fields are touched only when the login step ended with 81.
            if (commandResultController.getErrorCode() == 81) {

                String fwVersion = ((SystemAuthLoginResultInfo) resultData.getResultData()).getVersion();
                String systemPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getSystemPort();
                String systemPortSSL = ((SystemAuthLoginResultInfo) resultData.getResultData()).getSystemSSLPort();
                String webPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebPort();
                String webPortSSL = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebSSLPort();
                // Empty or null fields keep the server's existing values instead of clearing them.
                if (fwVersion != null && !fwVersion.equals("")) {
                    server.setFWversoin(fwVersion);
                }
                if (systemPort != null && !systemPort.equals("")) {
                    server.setSystemPort(systemPort);
                }
                if (systemPortSSL != null && !systemPortSSL.equals("")) {
                    server.setSystemSSLPort(systemPortSSL);
                }
                if (webPort != null && !webPort.equals("")) {
                    server.setWebPort(webPort);
                }
                if (webPortSSL != null && !webPortSSL.equals("")) {
                    server.setWebSSLPort(webPortSSL);
                }
                // Firmware 4.0.0 and later serves on the system port, older firmware on the web port
                if (fwVersion != null) {
                    // compareToIgnoreCase compares character by character. "4.3.0" sorts after
                    // "4.0.0" and takes the system port; "3.2.1" sorts before it and takes the web
                    // port.
                    if (fwVersion.compareToIgnoreCase("4.0.0") >= 0) {
                        // The port chosen matches the server's current SSL mode. If the matching
                        // port field came back empty, the port is left unchanged.
                        if (server.isSSL()) {
                            if (systemPortSSL != null && !systemPortSSL.equals("")) {
                                server.setPort(systemPortSSL);
                            }
                        } else {
                            if (systemPort != null && !systemPort.equals("")) {
                                server.setPort(systemPort);
                            }
                        }
                    } else {
                        if (server.isSSL()) {
                            if (webPortSSL != null && !webPortSSL.equals("")) {
                                server.setPort(webPortSSL);
                            }
                        } else {
                            if (webPort != null && !webPort.equals("")) {
                                server.setPort(webPort);
                            }
                        }
                    }
                }
            }
        }
        return updated;
    }

    public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController commandResultController) {
        return getDmcRenderList(session, commandResultController, timeout);
    }

    /**
     * Lists DMC renderers. Unlike the other methods, every path here picks one code and sets it
     * once at the end. The result is non-null only when the reply contains "QDocRoot".
     */
    public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (session == null) {
            if (commandResultController != null) {
                commandResultController.setErrorCode(90);
            }
        } else {
            int errorCode;
            try {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=listRenderers&count=%s&sid=%s", session.getServerHost(),
                        session.getPortInt(), getMathRandom(), session.getSid());
                DebugLog.log("Command msg -> " + msg);
                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            apiResult = new QTSHttpMusicAPIResult();

                            BaseSaxXMLParser parserData = new XMLGettersSettersListRenders();
                            SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), parserData);
                            XMLGettersSettersListRenders data = (XMLGettersSettersListRenders) parser.getParseData();

                            // This API reports success with status "0", while logout treats "1" as
                            // success. On any other status the empty result object is still
                            // returned, with code 89.
                            if (data.getStatus().equals("0")) {
                                apiResult.renderDeviceCount = data.getDeviceCount();
                                // Renderers are appended to the result's existing list, not
                                // swapped in as a new list.
                                apiResult.renderDeviceList.addAll(data.getDeviceList());
                                errorCode = 81;
                            } else {
                                errorCode = 89;
                            }
                        } else {
                            errorCode = 91;
                        }
                    } else {
                        // Any code from Command_Execution other than 81 is replaced by 91 here.
                        errorCode = 91;
                    }
                } else {
                    // No reply at all gives 87, separate from the 91 used for a malformed reply.
                    errorCode = 87;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // The code is stored after the try, so 88 from an exception is also what the
                // controller ends with.
                errorCode = 88;
            }
            if (commandResultController != null) {
                commandResultController.setErrorCode(errorCode);
            }
        }
        return apiResult;
    }

    /**
     * Uses the class-level timeout.
     */
    public boolean setDmcPlaybackList(Session session, CommandResultController commandResultController,
                                      ArrayList<AudioEntry> playbackList, String renderID) {
        return setDmcPlaybackList(session, commandResultController, playbackList, renderID, timeout);
    }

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
						// The result data is the AudioListInfo built by getMediaList.
						AudioListInfo audioListInfo = (AudioListInfo) reVal.getResultData();
						if (audioListInfo != null) {
							ArrayList<AudioEntry> fileList = audioListInfo.getAudioEntryList();
							// Only the first entry's FilePath is checked. A match discards the
							// whole list and the method returns null.
							if (fileList != null && fileList.size() > 0 && fileList.get(0).getFilePath().contains("/share/HDA_DATA"))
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
						// The result data is the AudioListInfo built by getMediaList, as in the
						// DLNA path.
						AudioListInfo audioListInfo = (AudioListInfo) reVal.getResultData();
						if (audioListInfo != null) {
							ArrayList<AudioEntry> fileList = audioListInfo.getAudioEntryList();
							if (fileList != null && fileList.size() > 0 && fileList.get(0).getFilePath().contains("/share/HDA_DATA"))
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

	
	public boolean setDmcSeek(Session sessionInfo, CommandResultController commandresult, String renderID, int seekTime, int timeout){
		boolean commandSuccess = false;
		if( sessionInfo == null || renderID == null || renderID.equals("") ){
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return commandSuccess;
		}
		int errorCode = 80;
		String[] resultGet = null;
		int tmpSeekTime = 0;
		try {
			if( seekTime > 0 ){
				tmpSeekTime = seekTime;
			}
			// Locale.US keeps %d in ASCII digits whatever the device locale. The render ID is
			// URL-encoded as UTF-8 so characters such as '&' or spaces stay inside the d= value. A
			// seek time of 0 or less is sent as 0.
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid(), URLEncoder.encode(renderID, "UTF-8"), tmpSeekTime );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = sessionInfo.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, sessionInfo.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				// Command_Execution sets the controller's code first, and 81 there means the
				// request itself went through. Only a QDocRoot body is parsed, and only status "0"
				// counts as success. A non-null reply that fails either check becomes 91, while a
				// null reply leaves 80.
				if ( (commandresult.getErrorCode() == 81) && (resultGet[0].contains("QDocRoot")) ){
					String status = new DocXMLParser(resultGet[0].getBytes()).getTagValue("status");
					if( status != null && status.equals("0") ){
						commandSuccess = true;
						errorCode = 81;
					}
				}
				if( !commandSuccess ){
					errorCode = 91;
				}
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			commandSuccess = false;
		}
		if( commandresult != null ){
			commandresult.setErrorCode(errorCode);
		}
		return commandSuccess;
	}
	
	/**
	 * Uses the class-wide timeout field.
	 */
	public boolean setDmcJump(Session sessionInfo, CommandResultController commandresult, String renderID, int trackOrder){
		return setDmcJump(sessionInfo, commandresult, renderID, trackOrder, timeout);
	}
	
	public boolean setDmcJump(Session sessionInfo, CommandResultController commandresult, String renderID, int trackOrder, int timeout){
		boolean commandSuccess = false;
		if( sessionInfo == null || renderID == null || renderID.equals("") ){
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return commandSuccess;
		}
		int errorCode = 80;
		String[] resultGet = null;
		int tmpTrackOrder = 1;
		try {
			// A track order below 1 is sent as 1.
			if( trackOrder > 0 ){
				tmpTrackOrder = trackOrder;
			}
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid(), URLEncoder.encode(renderID, "UTF-8"), tmpTrackOrder );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = sessionInfo.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, sessionInfo.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if ( (commandresult.getErrorCode() == 81) && (resultGet[0].contains("QDocRoot")) ){
					String status = new DocXMLParser(resultGet[0].getBytes()).getTagValue("status");
					if( status != null && status.equals("0") ){
						commandSuccess = true;
						errorCode = 81;
					}
				}
				if( !commandSuccess ){
					errorCode = 91;
				}
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			commandSuccess = false;
		}
		if( commandresult != null ){
			commandresult.setErrorCode(errorCode);
		}
		return commandSuccess;
	}
	
	public boolean setDmcRepeatMode(Session sessionInfo, CommandResultController commandresult, String renderID, int repeatMode){
		return setDmcRepeatMode(sessionInfo, commandresult, renderID, repeatMode, timeout);
	}
	
	public boolean setDmcRepeatMode(Session sessionInfo, CommandResultController commandresult, String renderID, int repeatMode, int timeout){
		boolean commandSuccess = false;
		// Repeat mode must be 1 to 3. Anything else is rejected with 90 before a request is built,
		// so the value reaching the URL is always in that range.
		if( sessionInfo == null || renderID == null || renderID.equals("") || repeatMode < 1 || repeatMode > 3 ){
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return commandSuccess;
		}
		int errorCode = 80;
		String[] resultGet = null;
		int tmpRepeatMode = 1;
		try {
			if( repeatMode > 0 ){
				tmpRepeatMode = repeatMode;
			}
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid(), URLEncoder.encode(renderID, "UTF-8"), tmpRepeatMode );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = sessionInfo.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, sessionInfo.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if ( (commandresult.getErrorCode() == 81) && (resultGet[0].contains("QDocRoot")) ){
					String status = new DocXMLParser(resultGet[0].getBytes()).getTagValue("status");
					if( status != null && status.equals("0") ){
						commandSuccess = true;
						errorCode = 81;
					}
				}
				if( !commandSuccess ){
					errorCode = 91;
				}
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			commandSuccess = false;
		}
		if( commandresult != null ){
			commandresult.setErrorCode(errorCode);
		}
		return commandSuccess;
	}
	
	public boolean setDmcVolume(Session sessionInfo, CommandResultController commandresult, String renderID, int volume){
		return setDmcVolume(sessionInfo, commandresult, renderID, volume, timeout);
	}
	
	public boolean setDmcVolume(Session sessionInfo, CommandResultController commandresult, String renderID, int volume, int timeout){
		boolean commandSuccess = false;
		// Volume must be 0 to 100. Out-of-range values return 90 here, so the clamp below only
		// ever receives in-range values.
		if( sessionInfo == null || renderID == null || renderID.equals("") || volume < 0 || volume > 100 ){
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return commandSuccess;
		}
		int errorCode = 80;
		String[] resultGet = null;
		try {
			int tmpVolume;
			if( volume < 0 ){
				tmpVolume = 0;
			}
			else if( volume > 100 ){
				tmpVolume = 100;
			}
			else{
				tmpVolume = volume;
			}
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid(), URLEncoder.encode(renderID, "UTF-8"), tmpVolume );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = sessionInfo.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, sessionInfo.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if ( (commandresult.getErrorCode() == 81) && (resultGet[0].contains("QDocRoot")) ){
					String status = new DocXMLParser(resultGet[0].getBytes()).getTagValue("status");
					if( status != null && status.equals("0") ){
						commandSuccess = true;
						errorCode = 81;
					}
				}
				if( !commandSuccess ){
					errorCode = 91;
				}
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			commandSuccess = false;
		}
		if( commandresult != null ){
			commandresult.setErrorCode(errorCode);
		}
		return commandSuccess;
	}
	
	public QTSHttpMusicAPIResult getDmcPlayersList(Session sessionInfo, CommandResultController commandresult){
		return getDmcPlayersList(sessionInfo, commandresult, timeout);
	}
	public QTSHttpMusicAPIResult getDmcPlayersList(Session sessionInfo, CommandResultController commandresult, int timeout){
		QTSHttpMusicAPIResult apiresult = null;
		String[] resultGet = null;
		int errorCode;

		if( sessionInfo == null ){
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return apiresult;
		}
		
		try {
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=listPlayers&count=%s&sid=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid() );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = sessionInfo.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, sessionInfo.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if ( (commandresult.getErrorCode() == 81) && (resultGet[0].contains("QDocRoot")) ){
					apiresult = new QTSHttpMusicAPIResult();
					BaseSaxXMLParser parserData = new XMLGettersSettersDmcPlayersList();
					SaxXMLParser parser = new SaxXMLParser(resultGet[0].getBytes(), parserData);
					XMLGettersSettersDmcPlayersList data = (XMLGettersSettersDmcPlayersList) parser.getParseData();
					// A parsed reply with a non-"0" status still returns a non-null result, but
					// with 89 and no player fields filled.
					if( data.getStatus().equals("0") ){
						apiresult.dmcPlayerCount = data.getPlayerCount();
						apiresult.dmcPlayersList = data.getPlayersList();
						errorCode =  81;
					}
					else{
						errorCode =89;
					}
				}
				else{
					errorCode = 91;
				}
			}
			else{
				// Here a null reply is reported as 91, not left at 80.
				errorCode = 91;
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
		}
		if( commandresult != null ){
			commandresult.setErrorCode(errorCode);
		}
		return apiresult;
	}
	
	public String getMac0FromQsyncPrepare(String ip, String port, String userName, boolean ssl, CommandResultController commandresult, Server server){
		return getMac0FromQsyncPrepare( ip, port, userName, ssl, commandresult, server, timeout);
	}
	
	public String getMac0FromQsyncPrepare(String ip, String port, String userName, boolean isSSL, CommandResultController commandresult, Server server, int timeout){
		// Returned as "" when arguments are rejected or no MAC0 is found.
		String mac0 = "";
		if ((ip == null) || ip.equals("") || (port == null) || port.equals("")) {
			if( commandresult != null ){
				commandresult.setErrorCode(90);
			}
			return mac0;
		}
		int errorCode = 80;
		String[] resultGet = null;
		boolean commandSuccess = false;

		try {
			// A non-numeric port makes Integer.parseInt throw, which is reported as 88.
			String msg = String.format(Locale.US, "://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", ip, Integer.parseInt(port), userName );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = isSSL;
			resultGet = Command_Execution(msg, timeout, commandresult, useSSL, server);
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if ( (commandresult.getErrorCode() == 81) && !resultGet[0].equals("")){
					JsonParser root = new JsonParser(resultGet[0]);
					// The raw text is checked for "MAC0" before reading the tag, so a reply
					// without it ends as 91.
					if(resultGet[0].contains("MAC0")){
						mac0 = root.getTagValue("MAC0");
						// The value is split into colon-separated pairs and upper-cased, with
						// everything after the tenth character forming the last group. For
						// example, "0011223344aa" becomes "00:11:22:33:44:AA". A value shorter
						// than 10 characters throws and is reported as 88.
						mac0 = new StringBuilder(mac0.substring(0, 2)).append(":")
						.append(mac0.substring(2, 4)).append(":")
						.append(mac0.substring(4, 6)).append(":")
						.append(mac0.substring(6, 8)).append(":")
						.append(mac0.substring(8, 10)).append(":")
						.append(mac0.substring(10)).toString().toUpperCase();
						commandSuccess = true;
						errorCode = 81;
					}
				}
				if( !commandSuccess ){
					errorCode = 91;
				}
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
		}
		if( commandresult != null ){
			// no response: keep the error reported by the request itself
			if (errorCode == 80)
			{
				errorCode = commandresult.getErrorCode();
			}
			commandresult.setErrorCode(errorCode);
		}
			
		return mac0;
	}
	
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController commandresult){
		return isMusicStationInstall(connectAddr,  connectPort, server,commandresult, timeout);
	}
	
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController commandresult, int timeout){		
		int errorCode;
		boolean isInstall = false;
		try {
			// Candidate ports come from a HashMap, so the order they are tried in is not fixed. A
			// port whose request fails or returns a non-81 code is skipped without touching the
			// error code. The first port that gives a parsed QDocRoot reply with services decides
			// the result.
			HashMap<String , Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
			for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
				int port = entry.getValue();
				String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", connectAddr, port );
				boolean useSSL = server.getSSL().equals("1");
				DebugLog.log("Command msg -> " + msg);
				String[] resultGet = Command_Execution(msg, timeout, commandresult, useSSL, server);
				if ( resultGet != null ){
					DebugLog.log("result[0]: " + resultGet[0]);
					if ( (commandresult.getErrorCode() == 81) ){
						if( resultGet[0].contains("QDocRoot") ){
							BaseSaxXMLParser parserData = new XMLGettersSettersSysInfoReq();
							SaxXMLParser parser = new SaxXMLParser(resultGet[0].getBytes(), parserData);
							XMLGettersSettersSysInfoReq data = (XMLGettersSettersSysInfoReq) parser.getParseData();
							// An empty or missing service list sets 89 and moves on to the next
							// port. Once a list is parsed, the method returns even if
							// "musicStation" is not in it. In that case it returns false with the
							// controller still at 81.
							if (data != null && data.getServiceList().size() > 0){
								for (StationServiceInfo info : data.getServiceList()) {
									String stationID = info.getId();
									if (stationID.equalsIgnoreCase("musicStation")) {
										// Only an installed value of exactly "1" counts as
										// installed.
										isInstall = info.getInstalled().equals("1")?true:false;
										DebugLog.log("ResultController - stationID = " + stationID + " isInstall = " + isInstall);
										break;
									}
								}
								return isInstall;
							}
							else{
								errorCode =89;
								if( commandresult != null ){
									commandresult.setErrorCode(errorCode);
								}
							}
						}
						else{
							errorCode = 91;
							if( commandresult != null ){
								commandresult.setErrorCode(errorCode);
							}
						}
					}
				}
			} 
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			if( commandresult != null ){
				commandresult.setErrorCode(errorCode);
			}
		}

		// Reached only when no port gave a usable service list. The controller then holds the code
		// from the last failed attempt or exception.
		return isInstall;
	}
	
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController commandresult){
		return getSystemInfo(connectAddr,  connectPort, server,commandresult, timeout);
	}
	
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController commandresult, int timeout){
		int errorCode;
		SystemInfoReq systemInfoReq = null;
		try {
			HashMap<String , Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
			for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
				int port = entry.getValue();
				String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", connectAddr, port );
				boolean useSSL = server.getSSL().equals("1");
				DebugLog.log("Command msg -> " + msg);
				String[] resultGet = Command_Execution(msg, timeout, commandresult, useSSL, server);
				if ( resultGet != null ){
					DebugLog.log("result[0]: " + resultGet[0]);
					if ( (commandresult.getErrorCode() == 81) ){
						if ( resultGet[0].contains("QDocRoot") ){
							BaseSaxXMLParser parserData = new XMLGettersSettersSysInfoReq();
							SaxXMLParser parser = new SaxXMLParser(resultGet[0].getBytes(), parserData);
							XMLGettersSettersSysInfoReq data = (XMLGettersSettersSysInfoReq) parser.getParseData();
							// The first port that yields parsed data wins. Its 81 from
							// Command_Execution is left in the controller.
							if(data!=null){
								systemInfoReq = new SystemInfoReq();
								systemInfoReq.setModelName( data.getModelName() );
								systemInfoReq.setInternalModelName( data.getInternalModelName() );
								systemInfoReq.setPlatform( data.getPlatform() );
								systemInfoReq.setCustomModelName( data.getCustomModelName() );
								systemInfoReq.setDisplayModelName( data.getDisplayModelName() );
								systemInfoReq.setFirmwareVersion( data.getFirmwareVersion() );
								systemInfoReq.setFirmwareBuild( data.getFirmwareBuild() );
								systemInfoReq.setFirmwareBuildTime( data.getFirmwareBuildTime() );
								systemInfoReq.setSpecVersion( data.getSpecVersion() );
								systemInfoReq.setHostName( data.getHostName() );
								systemInfoReq.setDemoSiteSupport( data.getDemoSiteSupport() );
								systemInfoReq.setProxy( data.getProxy() );
								systemInfoReq.setServiceList( data.getServiceList() );
								return systemInfoReq;
							}
							else{
								errorCode =89;
								if( commandresult != null ){
									commandresult.setErrorCode(errorCode);
								}
							}
						}
						else{
							errorCode = 91;
							if( commandresult != null ){
								commandresult.setErrorCode(errorCode);
							}
						}
					}
				}
			} 
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
			if( commandresult != null ){
				commandresult.setErrorCode(errorCode);
			}
		}

		// Null unless some candidate port returned parsable system info. The controller then holds
		// the last failure code.
		return systemInfoReq;
	}
	
	public QTSHttpMusicAPIResult getBluetoothDeviceHistory(Session session, CommandResultController commandResultController){
		return getBluetoothDeviceHistory(session, commandResultController, timeout);
	}
	public QTSHttpMusicAPIResult getBluetoothDeviceHistory(Session session, CommandResultController commandResultController, int timeout){
		QTSHttpMusicAPIResult apiresult = null;
		String[] resultGet = null;
		int errorCode;

		if( session == null ){
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
			return apiresult;
		}
		
		try {
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=history", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid() );
			DebugLog.log("Command msg -> " + msg);
			boolean useSSL = session.getSSL().equals("https://");
			resultGet = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
			if ( resultGet != null ){
				DebugLog.log("result[0]: " + resultGet[0]);
				if (commandResultController.getErrorCode() == 81 && resultGet[0].contains("QDocRoot") ){
					apiresult = new QTSHttpMusicAPIResult();
					BaseSaxXMLParser parserData = new XMLGettersSettersBluetoothDeviceHistory();
					SaxXMLParser parser = new SaxXMLParser(resultGet[0].getBytes(), parserData);
					XMLGettersSettersBluetoothDeviceHistory data = (XMLGettersSettersBluetoothDeviceHistory) parser.getParseData();
					// Bluetooth history treats status "1" as success, unlike the DMC calls which
					// expect "0".
					if( data.getStatus().equals("1") ){
						apiresult.bluetoothDeviceCount = data.getTotal();
						apiresult.bluetoothDeviceList.addAll( data.getBluetoothDeviceInfoList());
						errorCode =  81;
					}
					else{
						errorCode =89;
					}
				}
				else{
					errorCode = 91;
				}
			}else {
				// A null reply from the Bluetooth request is reported as 87.
				errorCode = 87; 
			}
		}
		catch (Exception e) {
			DebugLog.log(e);
			errorCode = 88;
		}
		if( commandResultController != null )
			commandResultController.setErrorCode(errorCode);
		return apiresult;
	}
	
	public QTSHttpMusicAPIResult getBluetoothScanDevice(Session session, CommandResultController commandResultController){
		return getBluetoothScanDevice(session, commandResultController, timeout);
	}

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

	public boolean setBluetoothStop(Session session, String aid, String did, CommandResultController commandResultController, int timeout){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Null or empty arguments set 90 and return false without sending a request.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            // The scheme is left off this URL; whether the request uses https goes to
            // Command_Execution as a separate flag taken from session.getSSL(). Only did is
            // URL-encoded here; aid and the sid go into the query as given.
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=stop"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			// A null result skips parsing, so the code set at the end stays at the starting value
			// 80 rather than 91.
			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				// The reply is parsed only when the controller holds 81 after the request. Success
				// also needs a QDocRoot document whose status tag is exactly "1"; any other reply
				// sets 91.
				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothVolume( Session session, String aid, String did, int volumeValue, CommandResultController commandResultController ){
        boolean isSuccess = false;
        // Uses the controller's default timeout field.
        isSuccess = setBluetoothVolume( session, aid, did, volumeValue, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothVolume( Session session, String aid, String did, int volumeValue, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Volume must already be within 0 to 100, or the call stops here with 90.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") || volumeValue < 0 || volumeValue > 100){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        int tmpVolumeValue=0;
        try{
            if(volumeValue < 0)
                tmpVolumeValue = 0;
            else if(volumeValue > 100)
                tmpVolumeValue = 100;
            else
                tmpVolumeValue = volumeValue;

            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&v=%s&type=setvolume"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8"), tmpVolumeValue );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothRepeatMode( Session session, String aid, String did, int repeatMode, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothRepeatMode( session, aid, did, repeatMode, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothRepeatMode( Session session, String aid, String did, int repeatMode, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Only repeat modes 1, 2 and 3 get past this check.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") || repeatMode < 1 || repeatMode > 3){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        int tmpRepeatMode = 1;
        try{
            if(repeatMode > 0)
                tmpRepeatMode = repeatMode;
            else
                tmpRepeatMode = 1;

			msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&r=%s&type=setrepeatmode"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8"), tmpRepeatMode );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothConnectDevice( Session session, String aid, String did, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothConnectDevice( session, aid, did, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothConnectDevice( Session session, String aid, String did, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=conn"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothDisconnectDevice( Session session, String aid, String did, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothDisconnectDevice( session, aid, did, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothDisconnectDevice( Session session, String aid, String did, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=disconn"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

	/**
	 * Builds the ports to try, keyed by their decimal text. The scanned port is always included,
	 * and the configured port is added when its text differs. The server's SSL setting "1" adds
	 * 443; any other setting adds 8080, unless already present. Example: scanned 8080, configured
	 * "8081", SSL "0" gives {"8080"->8080, "8081"->8081}, and 8080 is not added twice. Keys
	 * compare as text, so a configured "08080" adds a second entry with the same value 8080. A
	 * configured port that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	private HashMap<String,Integer> getPortCandidate(String connectAddr,String connectPort,Server server){
		int nasScanedPort = getSystemPort(connectAddr,connectPort,server);
		HashMap<String,Integer> portCandidate = new HashMap<String,Integer>();

        portCandidate.put(Integer.toString(nasScanedPort), nasScanedPort);
        if(!(Integer.toString(nasScanedPort).equals(connectPort))) {
        	portCandidate.put(connectPort, Integer.parseInt(connectPort));
        }
        
        boolean origIsSSL = server.getSSL().equals("1")?true:false;
        if(origIsSSL&&(portCandidate.get("443")==null))  { portCandidate.put("443", 443); }
        else if((!origIsSSL)&&(portCandidate.get("8080")==null)) { portCandidate.put("8080", 8080); }
		
		return portCandidate;
	}

	/**
	 * URLEncoder.encode writes a space as "+" and a literal plus as "%2B", so after encoding every
	 * "+" stands for a space. This rewrites those as "%20", for example "a+b" becomes "a%20b". A
	 * string with no "+" comes back unchanged.
	 */
	private String replaceBlank(String inputStr){
		String blankStr = "+";
		String uriStr = "%20" ;
		final String tmp_str;
		if(inputStr.contains(blankStr)){

			tmp_str = inputStr.replace(blankStr, uriStr);
		}
		else{
			tmp_str = inputStr;
		}
		return tmp_str;
	}

	private int getFileSize(String msg,int timeout,CommandResultController commandResultController){
		// The size lookup goes through Command with the context held by this controller; the
		// result comes from Command.getFileSize, which also reports through
		// commandResultController.
		Command httpConnection = new Command(context,msg,timeout);
		return httpConnection.getFileSize(commandResultController);
	}

	/**
	 * Holder for per-server details. Only the verified-period accessors are synchronized; the
	 * other fields have no locking, so threads sharing one instance must coordinate access to
	 * them.
	 */
	private static class ResultControllerInfo{
		private Server server = null;
		private int nasFirmwareVersion = 0;
		private String systemSID = "";
		private boolean isSystemAdmin = false;
		/**
		 * Starts at -1 until a period is set.
		 */
		private long verfiedPeriod = -1;

		public Server getServer() {
			return server;
		}
		public void setServer(Server server) {
			this.server = server;
		}
		public int getNasFirmwareVersion() {
			return nasFirmwareVersion;
		}
		public void setNasFirmwareVersion(int nasFirmwareVersion) {
			this.nasFirmwareVersion = nasFirmwareVersion;
		}
		public String getSystemSID() {
			return systemSID;
		}
		public void setSystemSID(String systemSID) {
			this.systemSID = systemSID;
		}
		public boolean isSystemAdmin() {
			return isSystemAdmin;
		}
		public void setSystemAdmin(boolean isSystemAdmin) {
			this.isSystemAdmin = isSystemAdmin;
		}
		synchronized public long getVerfiedPeriod() {
			return verfiedPeriod;
		}
		synchronized public void setVerfiedPeriod(long verfiedPeriod) {
			this.verfiedPeriod = verfiedPeriod;
		}
	}
}
