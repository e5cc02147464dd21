package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.debugtools.DebugLog;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerController {

    /**
     * Builds a Server from the child elements of one stored server node. Children that are missing
     * or have no text keep the defaults declared below. This method never returns null: even after
     * a parse failure a Server is built from whatever was read.
     */
    private Server getServerInfoFromNode(Node serverNode) {
        // Text fields default to an empty string, numeric fields to 0 and flags to false. The port
        // and mode fields further down are the exceptions, since they carry non-empty defaults of
        // their own.
        String ID = "";
        String serverName = "";
        String serverHost = "";
        String username = "";
        String password = "";
        String rememberPassword = "";
        String port = "";
        String useSSL = "";
        String local_ips = "";
        String mycloudnas = "";
        String ddns = "";
        String external_ip = "";
        String loginRefresh = "";
        String songCacheNumberTemp = "";
        // No child element feeds enableQsync, so the constructor always receives false here.
        boolean enableQsync = false;
        int songCacheNumber = 0;
        // Port 80 is what the Server gets when no WebDavPort element with text is present.
        String webDavPort = "80";
        String modifiedTime = "";
        String photoAutoUploadPath = "";
        String nas_uid = "";
        String FWversion = "";
        String MAC0 = "";
        String HttpPortTemp = "";
        int internalHttpPort = 0;
        int internalHttpsPort  = 0;
        int externalHttpPort  = 0;
        int externalHttpsPort  = 0;
        String lastConnectAddr = "";
        String lastConnectPort = "";
        String alreadyTryList = "";
        String connectList = "";
        int lastConnectType = 0;
        boolean rememberLoginFirstPriority = false;
        int loginFirstPriority = 0;
        String fileStationAppVersion = "";
        String modelName = "";
        String internalModelName = "";
        String displayModelName = "";
        boolean isQGenie = false;
        boolean isGuestLogin = false;

        // Auto port defaults to on. The user-input ports default to "-1", and the system ports
        // default to 8080 and 443, whenever the matching element is absent.
        boolean useAutoPort = true;
        String userInputInternalPort = "-1";
        String userInputExternalPort = "-1";
        int hostUseInputPortMode = 0;
        String systemPort = "8080";
        String systemSSLPort = "443";
        boolean unknownDomainIP = false;
        // Records whether unknownDomainIP was actually stored in the XML. Without it, an explicit
        // "0" could not be told apart from a missing element, and the local-IP fallback after the
        // loop would overwrite it.
        boolean hasUnknownDomainIpFlag = false;
        boolean sslCertificatePass = false;
        // One try covers the whole scan. Any exception, for example Integer.parseInt on a
        // non-numeric port, stops the loop, so later children keep their defaults while earlier
        // ones stay as read.
        try{
            // For a node that is not an element (text, comment), nothing is read and every field
            // keeps its default.
            if(serverNode.getNodeType()==Node.ELEMENT_NODE){
                NodeList nodeList = serverNode.getChildNodes();
                // Children are visited in document order, so a repeated element name overwrites
                // the earlier value. Whitespace text nodes and unrecognised names match no branch
                // and are skipped. Only the first child of each element is read as its text.
                for(int j=0; j<nodeList.getLength();j++){
                    if(nodeList.item(j).getNodeName().equals("ID")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                                ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ServerName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            serverName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ServerHost")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            serverHost = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("username")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            username = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("password")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            // The password is kept untrimmed, so any leading or trailing
                            // characters reach passwordDecode exactly as stored.
                            password = nodeList.item(j).getFirstChild().getNodeValue();
                        }
                    } else if(nodeList.item(j).getNodeName().equals("autoLogin")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            rememberPassword = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("port")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            port = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("useSSL")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            useSSL = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("localip")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            local_ips = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("mycloudnas")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            mycloudnas = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ddns")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            ddns = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("externalip")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            external_ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("loginRefresh")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            loginRefresh = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("SongCacheNumber")){
                        // The text is trimmed before parsing because Integer.parseInt rejects
                        // surrounding spaces: " 20 " becomes 20. A value such as "20a" throws and
                        // ends the scan.
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                                songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            // An empty element leaves songCacheNumber at 0 rather than throwing.
                            if(songCacheNumberTemp != null && !songCacheNumberTemp.equals("")) {
                                songCacheNumber = Integer.parseInt(songCacheNumberTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("WebDavPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            webDavPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ModifiedTime")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            modifiedTime = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("PhotoAutoUploadPath")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            photoAutoUploadPath = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("NASUID")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            nas_uid = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("FWversion")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            FWversion = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("MAC0")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            MAC0 = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("InternalHttpPort")){
                        // The four port elements are parsed to int the same way: "8080" or " 8080
                        // " both give 8080. A value outside int range or with a sign-free
                        // non-digit throws and ends the scan.
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")) {
                                internalHttpPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("InternalHttpsPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                internalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ExternalHttpPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ExternalHttpsPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectAddr")){
                        // The last-connect address, port and both address lists stay as raw
                        // strings; nothing here splits or validates them.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            lastConnectAddr =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            lastConnectPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("AlreadyTryAddressList")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            alreadyTryList =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("connectList")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            connectList =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectType")){
                        // The stored LastConnectType is taken as a plain int with no range check.
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() !=0 ){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                lastConnectType = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("RememberLoginFirstPriority")){
                        // Only the exact text "1" means true. Any other non-empty text, including
                        // "true", sets the flag to false, and an absent element leaves it at
                        // false.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                            String isRemember = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if(isRemember != null && !isRemember.equals("")){
                                if(isRemember.equals("1")){
                                    rememberLoginFirstPriority = true;
                                } else{
                                    rememberLoginFirstPriority = false;
                                }
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("LoginFirstPriority")){
                        // A non-numeric LoginFirstPriority throws and ends the scan like the other
                        // numeric fields.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                            String firstPriority = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if(firstPriority != null && !firstPriority.equals("")){
                                loginFirstPriority = Integer.parseInt(firstPriority);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("FileStationAppVersion")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            fileStationAppVersion =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("ModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            modelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("InternalModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            internalModelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("DisplayModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            displayModelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("isQGenie")){
                        // Same "1"-only rule as RememberLoginFirstPriority.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strIsQGenie = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strIsQGenie != null && !strIsQGenie.equals("")) {
                                if (strIsQGenie.equals("1")) {
                                    isQGenie = true;
                                } else {
                                    isQGenie = false;
                                }
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("isGuestLogin")){
                        // Same "1"-only rule as RememberLoginFirstPriority.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strIsGuestLogin = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strIsGuestLogin != null && !strIsGuestLogin.equals("")) {
                                if (strIsGuestLogin.equals("1")) {
                                    isGuestLogin = true;
                                } else {
                                    isGuestLogin = false;
                                }
                            }
                        }
                    }
                    //user custom port
                    else if(nodeList.item(j).getNodeName().equals("useAutoPort")){
                        // Because this flag defaults to true, only an element holding something
                        // other than "1" turns auto port off.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strUseAutoPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strUseAutoPort != null && !strUseAutoPort.equals("")) {
                                if (strUseAutoPort.equals("1")) {
                                    useAutoPort = true;
                                } else {
                                    useAutoPort = false;
                                }
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputInternalPort")){
                        // The user-input ports remain strings, so "-1" survives as the marker for
                        // an absent value.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            userInputInternalPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputExternalPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            userInputExternalPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputPortMode")){
                        // The stored userInputPortMode element feeds hostUseInputPortMode and is
                        // parsed as an int.
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() !=0 ){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                hostUseInputPortMode = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("SystemPort")){
                        // System ports are kept as strings and are not checked to be numeric.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            systemPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("SystemSSLPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            systemSSLPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("unknownDomainIP")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String unknownIP = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (unknownIP != null && !unknownIP.equals("")) {
                                if (unknownIP.equals("1")) {
                                    unknownDomainIP = true;
                                } else {
                                    unknownDomainIP = false;
                                }
                                // Set only when the element had text, so the fallback after the
                                // loop does not replace a stored "0" or "1".
                                hasUnknownDomainIpFlag = true;
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("sslCertificatePass")){
                        // Same "1"-only rule; sslCertificatePass stays false when the element is
                        // absent.
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String certificatePass = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (certificatePass != null && !certificatePass.equals("")) {
                                if (certificatePass.equals("1")) {
                                    sslCertificatePass = true;
                                } else {
                                    sslCertificatePass = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // The failure is only logged; the method still goes on to build and return a Server.
            DebugLog.log(e);
        }

        // passwordDecode runs outside the try, so anything it throws reaches the caller instead of
        // being logged here. It receives the raw stored password together with
        // getSecurityVersion().
        Server newServer = new Server(ID, serverName, serverHost, username,
                DatabaseUtil.passwordDecode(password, getSecurityVersion()),
                rememberPassword, port, useSSL, local_ips, mycloudnas, ddns, external_ip,
                songCacheNumber, loginRefresh,webDavPort,modifiedTime, enableQsync
                ,photoAutoUploadPath, nas_uid, FWversion, MAC0
                , internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort
                , lastConnectAddr, lastConnectPort, alreadyTryList
                , connectList, lastConnectType, rememberLoginFirstPriority
                , loginFirstPriority);
        // Fields the constructor does not take are applied through setters. They get whatever
        // values were reached before any failure.
        newServer.setFileStationAppVersion(fileStationAppVersion);
        newServer.setModelName(modelName);
        newServer.setInternalModelName(internalModelName);
        newServer.setDisplayModelName(displayModelName);
        newServer.setIsQGenie(isQGenie);
        newServer.setIsGuestLogin(isGuestLogin);
        newServer.setUseAutoPort(useAutoPort);
        newServer.setUserInputInternalPort(userInputInternalPort);
        newServer.setUserInputExternalPort(userInputExternalPort);
        newServer.setHostUseInputPortMode(hostUseInputPortMode);

        newServer.setSystemPort(systemPort);
        newServer.setSystemSSLPort(systemSSLPort);
        newServer.setSslCertificatePass(sslCertificatePass);
        // Without a stored flag, a server without local IPs counts as an unknown domain/IP
        if (!hasUnknownDomainIpFlag) {
            if (local_ips.isEmpty()) {
                unknownDomainIP = true;
            } else {
                unknownDomainIP = false;
            }
        }
        newServer.setUnknownDomainIP(unknownDomainIP);
        return newServer;
    }


}
