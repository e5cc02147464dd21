package com.zendavel.common.qtshttpapi.musicstation;

import android.os.SystemClock;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

public class ResultController {
    private int timeout = -1;
    private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();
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
}
