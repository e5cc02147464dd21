package com.lanmetro.base.wrapper.loginmanager.controller;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QBW_ServerController {
    /**
     * Builds a QCL_Server from one saved-server XML element. It never returns null: a non-element
     * node, an empty element or a parse error all still produce a server, filled with the defaults
     * declared below.
     */
    private QCL_Server getServerInfoFromNode(Node n) {
        // Every string field starts as "" so that an absent or empty tag can be passed straight to
        // the constructor and setters without null checks. WebDavPort is the exception: it
        // defaults to "80".
        String serverHost = "", ID = "", serverName = "", username = "", password = "",
                autologin = "", port = "", useSSL = "", localip = "", mycloudnas = "", ddns = "",
                externalip = "", songCacheNumber = "", loginRefresh = "", webDavPort = "80",
                modifiedTime = "", photoAutoUploadPath = "", nasUID = "", FWversion = "", mac0 = "", FileStationAppVersion = "",
                ModelName = "", InternalModelName = "", DisplayModelName = "", openinUploadPath = "",
                LastConnectAddr = "", LastConnectPort = "", AlreadyTryAddressList = "", connectList = "";
        int loginScurce = 0, loginFirstPriority = 0, InternalHttpPort = 0, InternalHttpsPort = 0,
                ExternalHttpPort = 0, ExternalHttpsPort = 0, songCacheCount = 0;
        // These defaults survive unless a matching tag holds non-empty text, so a record without
        // webPort or webSSLPort still reports 80 and 8081.
        int UserInputPortMode = 0, webPort = 80, webSSLPort = 8081;
        boolean isQGenie = false, isGuestLogin = false, useAutoPort = true, unknownDomainIp = false,
                sslCertificatePass = false, hasSSLLoginPass = false, isTvRemoteServer = false, isOpeninServer = false;
        boolean rememberLoginFirstPriority = false;
        // User-input ports stay as strings, with "-1" when the tag is absent. The system ports
        // default to the shared SSL-off and SSL-on constants rather than "".
        String UserInputInternalPort = "-1", UserInputExternalPort = "-1", SystemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF, ipSystemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON,
                UniqueID = "", pairID = "", macList = "", groupUID = "", qtoken = "";
        // Records whether an unknownDomainIP tag with a value was actually read. Without this
        // flag, "tag absent" and "tag set to 0" could not be told apart at the end.
        int unknownDomainIpSet = 0;
        // Any parse error stops reading further child nodes; values read so far are kept.
        try {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                NodeList nl = n.getChildNodes();
                // Shared by the numeric port/type fields below and not reset between them.
                String tempNumber = "";
                // Child order does not matter; every name is checked against every child. If a tag
                // appears twice, the later non-empty value replaces the earlier one. Unknown tags,
                // and text or whitespace nodes between elements, fall through all branches and are
                // ignored.
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i).getNodeName().equals("ID")) {
                        // Only the first child's text is read, and an empty text value leaves the
                        // field at its default. Most values are trimmed, so "  nas  " is stored as
                        // "nas".
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ID = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ServerName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    serverName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ServerHost")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    serverHost = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("username")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    username = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("password")) {
                        // Unlike the other fields, the password is not trimmed. Leading or
                        // trailing whitespace is kept as part of the stored value that
                        // passwordDecode receives below.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    password = nl.item(i).getFirstChild().getNodeValue();
                    } else if (nl.item(i).getNodeName().equals("autoLogin")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    autologin = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("port")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    port = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("useSSL")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    useSSL = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("localip")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    localip = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("mycloudnas")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    mycloudnas = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ddns")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ddns = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("externalip")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    externalip = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("loginRefresh")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    loginRefresh = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("SongCacheNumber")) {
                        // The count is parsed as soon as the tag is read. Text such as "abc" makes
                        // Integer.parseInt throw, which ends the whole loop and leaves every later
                        // tag at its default.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    songCacheNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (songCacheNumber != null) {
                                if (!songCacheNumber.equals("")) {
                                    songCacheCount = Integer.parseInt(songCacheNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("WebDavPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    webDavPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ModifiedTime")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    modifiedTime = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("PhotoAutoUploadPath")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    photoAutoUploadPath = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("NASUID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    nasUID = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("FWversion")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    FWversion = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("MAC0")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    mac0 = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("InternalHttpPort")) {
                        // The four HTTP/HTTPS port branches, LastConnectType and userInputPortMode
                        // trim before parsing, so " 8080 " becomes 8080. A non-numeric or
                        // out-of-int-range value throws and stops the reading of any later
                        // children.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    InternalHttpPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("InternalHttpsPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    InternalHttpsPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("ExternalHttpPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    ExternalHttpPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("ExternalHttpsPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    ExternalHttpsPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("LastConnectAddr")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    LastConnectAddr = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("LastConnectPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    LastConnectPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("AlreadyTryAddressList")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    AlreadyTryAddressList = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("connectList")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    connectList = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("LastConnectType")) {
                        // The stored connection type goes into loginScurce, which the constructor
                        // receives as its loginScurce argument.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    loginScurce = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("RememberLoginFirstPriority")) {
                        // Flags are stored as text. Only the exact string "1" means true, so
                        // "true" or "yes" read as false. An empty value leaves the default
                        // untouched.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            rememberLoginFirstPriority = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("LoginFirstPriority")) {
                        // This parse uses its own local string, so an empty LoginFirstPriority
                        // never picks up a value left over from the shared tempNumber.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            loginFirstPriority = Integer.parseInt(temp);
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("FileStationAppVersion")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    FileStationAppVersion = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("InternalModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    InternalModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("DisplayModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    DisplayModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("isQGenie")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isQGenie = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("isGuestLogin")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isGuestLogin = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("useAutoPort")) {
                        // useAutoPort is the only flag that defaults to true. A missing or empty
                        // tag keeps it true, while "0" or any other non-"1" text turns it off.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            useAutoPort = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("userInputInternalPort")) {
                        // The user-entered ports are copied as text without parsing, so any
                        // string, including a non-numeric one, passes through unchanged.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    UserInputInternalPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("userInputExternalPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    UserInputExternalPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("userInputPortMode")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    UserInputPortMode = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("SystemPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    SystemPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("SystemSSLPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ipSystemSSLPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("unknownDomainIP")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            // Setting the flag here makes an explicit value, even
                                            // "0", win over the localip-based fallback applied
                                            // when the server is built.
                                            unknownDomainIp = temp.equals("1");
                                            unknownDomainIpSet = 1;
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("openinUploadPath")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    openinUploadPath = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("sslCertificatePass")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            sslCertificatePass = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("uniqueID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    UniqueID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("webPort")) {
                        // webPort and webSSLPort parse from a fresh local string, so an empty tag
                        // keeps 80 or 8081 instead of reusing an earlier value. Non-numeric text
                        // still throws and ends the loop.
                        if (nl.item(i).hasChildNodes()) {
                            String tempWebPort = "";
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempWebPort = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempWebPort != null) {
                                if (!tempWebPort.equals("")) {
                                    webPort = Integer.parseInt(tempWebPort);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("webSSLPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            String tempWebSSLPort = "";
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempWebSSLPort = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempWebSSLPort != null) {
                                if (!tempWebSSLPort.equals("")) {
                                    webSSLPort = Integer.parseInt(tempWebSSLPort);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("pairID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    pairID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("macList")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    macList = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("hasSSLLoginPass")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String tempData = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (tempData != null) {
                                        if (!tempData.equals("")) {
                                            hasSSLLoginPass = tempData.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("groupUID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    groupUID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("isTVRemoteServer")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isTvRemoteServer = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("isOpeninServer")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isOpeninServer = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("qtoken")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    qtoken = nl.item(i).getFirstChild().getNodeValue().trim();
                    }
                }
            } // end of node type is element_node
        } catch (Exception exception) {
            // After logging, construction continues with whatever was read before the failure.
            // Callers therefore get a partly defaulted server rather than an exception.
            DebugLog.log(exception);
        }

        // The constructor arguments are positional and mostly strings. Swapping two neighbours,
        // for example LastConnectAddr and LastConnectPort, still compiles but stores each value in
        // the wrong field. The password is passed through passwordDecode here, so the XML holds
        // only the encoded form.
        QCL_Server server = new QCL_Server(ID, serverName, serverHost, username, QCL_DatabaseUtil.passwordDecode(password, 1),
                autologin, port, useSSL, localip, mycloudnas, ddns, externalip, songCacheCount,
                loginRefresh, webDavPort, modifiedTime, false, photoAutoUploadPath, nasUID, FWversion,
                mac0, InternalHttpPort, InternalHttpsPort, ExternalHttpPort, ExternalHttpsPort,
                LastConnectAddr, LastConnectPort, AlreadyTryAddressList, connectList, loginScurce,
                rememberLoginFirstPriority, loginFirstPriority);
        // Fields beyond the constructor's parameters are applied through setters. Each receives
        // either its parsed value or its declared default, never null.
        server.setFileStationAppVersion(FileStationAppVersion);
        server.setModelName(ModelName);
        server.setInternalModelName(InternalModelName);
        server.setDisplayModelName(DisplayModelName);
        server.setIsQGenie(isQGenie);
        server.setIsGuestLogin(isGuestLogin);
        server.setUseAutoPort(useAutoPort);
        server.setUserInputInternalPort(UserInputInternalPort);
        server.setUserInputExternalPort(UserInputExternalPort);
        server.setHostUseInputPortMode(UserInputPortMode);
        server.setSystemPort(SystemPort);
        server.setSystemSSLPort(ipSystemSSLPort);
        server.setSslCertificatePass(sslCertificatePass);
        server.setHasSSLLoginPass(hasSSLLoginPass);
        server.setUniqueID(UniqueID);
        // The integer web ports are turned back into strings for the setters. With no tags
        // present, these become "80" and "8081".
        server.setWebPort(String.valueOf(webPort));
        server.setWebSSLPort(String.valueOf(webSSLPort));
        server.setPairID(pairID);
        // The raw macList text is handed over as read, and it is "" when the tag is missing or
        // empty.
        server.setMacList(ConverStringToMacArrayList(macList));
        server.setGroupUID(groupUID);
        server.setUnknownDomainIP((unknownDomainIpSet == 0) ? localip.isEmpty() : unknownDomainIp);
        server.setOpeninUploadPath(openinUploadPath);
        server.setTVRemoteServer(isTvRemoteServer);
        server.setOpeninServer(isOpeninServer);
        server.setQtoken(qtoken);
        return server;
    }

}
