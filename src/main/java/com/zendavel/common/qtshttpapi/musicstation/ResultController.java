package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.MD5;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.util.HashUtil;
import com.zendavel.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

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
}
