package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.multizone.MusicRemotePlaybackStatus;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps Music Station and system HTTP calls. Every method reports its outcome through the passed
 * CommandResultController's error code: 90 for missing inputs, 88 for a caught exception, 91 for a
 * reply without "QDocRoot". Callers must read that code, because a non-null result does not imply
 * success.
 */
public class ResultController {
    /**
     * Overloads without a timeout parameter pass this field's value, which is -1 unless
     * reassigned.
     */
    private int timeout = -1;
    private boolean canPublicPlaylistManager = false;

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

}
