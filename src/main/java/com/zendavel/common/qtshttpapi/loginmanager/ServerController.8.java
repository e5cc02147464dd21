package com.zendavel.common.qtshttpapi.loginmanager;
import android.content.Context;

import com.zendavel.common.R;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.common.util.HelperUtil;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerController {

	/**
	 * Stays null unless assigned. While it is null, getAppName returns "".
	 */
	private Context context = null;

	/**
	 * get server node 
	 * @param doc
	 * @param server
	 * @param ServerID
	 * @return Element
	 */
	private Element getServerNodeInfo(Document doc, Server server, String ServerID) {
		// The element is created by doc but not attached to it. The caller has to append the
		// returned node.
		Element elServer = doc.createElement("Server");

		// When server is null the result is an empty "Server" element with no children. The ID is
		// not written either.
		if (server != null) {
			//prepare value
			String ServerName = server.getName();
			String ServerHost = server.getHost();
			String username = server.getUsername();
			// The password is written in encoded form, using the version from
			// getSecurityVersion(). Whatever decodes this node later has to use the same version.
			String password = DatabaseUtil.passwordEncode(server.getPassword(),getSecurityVersion());
			String localip = server.getLocalIPstring();
			String mycloudnas = server.getMycloudnas();
			String ddns = server.getDDNS();
			String externalip = server.getExternalIP();
			String rememberPW = server.getDoRememberPassword();
			String port = server.getPort();
			String web_dav_port = server.getWebDavPort();
			String Msecure = server.getSSL();
			String modifiedTime = server.getModifiedTime();
			String photoAutoUploadPath = server.getPhotoAutoUploadPath();
			String NASUID = server.getNASUid();
			String FWversion = server.getFWversion();
			String MAC0 = server.getMAC0();
			int InternalHttpPort = server.getInternalHttpPort();
			int InternalHttpsPort = server.getInternalHttpsPort();
			int ExternalHttpPort = server.getExternalHttpPort();
			int ExternalHttpsPort = server.getExternalHttpsPort();
			String lastConnectIP = server.getLastConnectAddr();
			String lastConnectPort = server.getLastConnectPort();
			// Both address lists are flattened into one text value each by ConverIPListToString.
			String alreadytryIPList = ConverIPListToString(server.GetAlreadytryList());
			String connectIPList = ConverIPListToString(server.GetConnectList());
			int lastConnectType = server.getLastConnectType();
			boolean isRememberLoginFirstPriority = server.isRememberLoginFirstPriority();
			int loginFirstPriority = server.getLoginFirstPriority();
			String FileStationAppVersion = server.getFileStationAppVersion();
			String modelName = server.getModelName();
			String internalModelName = server.getInternalModelName();
			String displayModelName = server.getDisplayModelName();
			boolean isQGenie = server.isQGenie();
			boolean isGuestLogin = server.isGuestLogin();

			boolean isUseAutoPort = server.isUseAutoPort();
			String UserInputInternalPort = server.getUserInputInternalPort();
			String UserInputExternalPort = server.getUserInputExternalPort();
			int UserUseInputPortMode = server.getHostUseInputPortMode();
			String SystemPort = server.getSystemPort();
			String SystemSSL = server.getSystemSSLPort();
			boolean isUnknownDomainIP = server.isUnknownDomainIP();
			boolean isSSLCertificatePass = server.isSslCertificatePass();

			Element elServerID = doc.createElement("ID");
			Element elServerName = doc.createElement("ServerName");
			Element elServerHost = doc.createElement("ServerHost");
			Element elUsername = doc.createElement("username");
			Element elPassword = doc.createElement("password");
			Element elLocalIP = doc.createElement("localip");
			Element elMycloudnas = doc.createElement("mycloudnas");
			Element elDDNS = doc.createElement("ddns");
			Element elExternalIP = doc.createElement("externalip");
			// The tag names below are the stored format. "autoLogin" holds the remember-password
			// flag, and "useSSL" holds getSSL(). Renaming a tag changes what gets written.
			Element elRememberPW = doc.createElement("autoLogin");
			Element elPort = doc.createElement("port");
			Element elMsecure = doc.createElement("useSSL");
			Element elLoginRefresh = doc.createElement("loginRefresh");
			Element elSongCacheNumber = doc.createElement("SongCacheNumber"); 
			Element elWebDavPort = doc.createElement("WebDavPort");
			Element elModifiedTime = doc.createElement("ModifiedTime");
			Element elPhotoAutoUploadPath = doc.createElement("PhotoAutoUploadPath"); 
			Element elNASUID = doc.createElement("NASUID");
			Element elFWversion = doc.createElement("FWversion");
			Element elMAC0 = doc.createElement("MAC0");
			Element elInternalHttpPort = doc.createElement("InternalHttpPort");
			Element elInternalHttpsPort = doc.createElement("InternalHttpsPort");
			Element elExternalHttpPort = doc.createElement("ExternalHttpPort");
			Element elExternalHttpsPort = doc.createElement("ExternalHttpsPort");
			Element elLastConnectIP = doc.createElement("LastConnectAddr");
			Element elLastConnectPort = doc.createElement("LastConnectPort");
			Element elAlreadyTryAddressList = doc.createElement("AlreadyTryAddressList");
			Element elConnectList = doc.createElement("connectList");
			Element elLastConnectType = doc.createElement("LastConnectType");
			Element elIsRememberLoginFirstPriority = doc.createElement("RememberLoginFirstPriority");
			Element elLoginFirstPriority = doc.createElement("LoginFirstPriority");
			Element elFileStationAppVersion = doc.createElement("FileStationAppVersion");
			Element elModelName = doc.createElement("ModelName");
			Element elInternalModelName = doc.createElement("InternalModelName");
			Element elDisplayModelName = doc.createElement("DisplayModelName");
			Element elIsQGenie = doc.createElement("isQGenie");
			Element elIsGuestLogin = doc.createElement("isGuestLogin");

			Element elIsUseAutoPort = doc.createElement("useAutoPort");
			Element elUserInputInternalPort = doc.createElement("userInputInternalPort");
			Element elUserInputExternalPort = doc.createElement("userInputExternalPort");
			Element elUserUseInputPortMode = doc.createElement("userInputPortMode");
			Element elSystemPort = doc.createElement("SystemPort");
			Element elSystemSSL = doc.createElement("SystemSSLPort");
			Element elUnknownDomainIP = doc.createElement("unknownDomainIP");
			Element elSSLCertificatePass = doc.createElement("sslCertificatePass");

			// The ID comes from the ServerID argument, not from the server object. The caller
			// decides the identifier stored for each entry.
			elServerID.appendChild(doc.createTextNode(ServerID));
			elServerName.appendChild(doc.createTextNode(ServerName));
			elServerHost.appendChild(doc.createTextNode(ServerHost));
			elUsername.appendChild(doc.createTextNode(username));
			elPassword.appendChild(doc.createTextNode(password));
			elRememberPW.appendChild(doc.createTextNode(rememberPW));
			elPort.appendChild(doc.createTextNode(port));
			elMsecure.appendChild(doc.createTextNode(Msecure));
			elLocalIP.appendChild(doc.createTextNode(localip));
			elMycloudnas.appendChild(doc.createTextNode(mycloudnas));
			elDDNS.appendChild(doc.createTextNode(ddns));
			elExternalIP.appendChild(doc.createTextNode(externalip));
			elLoginRefresh.appendChild(doc.createTextNode(server.getLoginRefresh()));
			// Always written as the fixed value "500", whatever the server holds.
			elSongCacheNumber.appendChild(doc.createTextNode("500"));
			elWebDavPort.appendChild(doc.createTextNode(web_dav_port));
			elModifiedTime.appendChild(doc.createTextNode(modifiedTime));
			elPhotoAutoUploadPath.appendChild(doc.createTextNode(photoAutoUploadPath));
			elNASUID.appendChild(doc.createTextNode(NASUID));
			elFWversion.appendChild(doc.createTextNode(FWversion));
			elMAC0.appendChild(doc.createTextNode(MAC0));

			// The int ports are written as decimal text, so 8080 becomes "8080". The outer
			// String.valueOf gets a String and leaves it unchanged.
			String strPortTmep = String.valueOf(InternalHttpPort);
			elInternalHttpPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(InternalHttpsPort);
			elInternalHttpsPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(ExternalHttpPort);
			elExternalHttpPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(ExternalHttpsPort);
			elExternalHttpsPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			elLastConnectIP.appendChild(doc.createTextNode(lastConnectIP));
			elLastConnectPort.appendChild(doc.createTextNode(lastConnectPort));
			elAlreadyTryAddressList.appendChild(doc.createTextNode(alreadytryIPList));
			elConnectList.appendChild(doc.createTextNode(connectIPList));

			strPortTmep = String.valueOf(lastConnectType);
			elLastConnectType.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			// Booleans are stored as "1" for true and "0" for false. The other flags below use the
			// same encoding.
			elIsRememberLoginFirstPriority.appendChild(doc.createTextNode(isRememberLoginFirstPriority ? "1" : "0"));

			strPortTmep = String.valueOf(loginFirstPriority);
			elLoginFirstPriority.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));
			elFileStationAppVersion.appendChild(doc.createTextNode(FileStationAppVersion));
			elModelName.appendChild(doc.createTextNode(modelName));
			elInternalModelName.appendChild(doc.createTextNode(internalModelName));
			elDisplayModelName.appendChild(doc.createTextNode(displayModelName));
			elIsQGenie.appendChild(doc.createTextNode(isQGenie ? "1" : "0"));
			elIsGuestLogin.appendChild(doc.createTextNode(isGuestLogin ? "1" : "0"));

			elIsUseAutoPort.appendChild(doc.createTextNode(isUseAutoPort ? "1" : "0"));
			elUserInputInternalPort.appendChild(doc.createTextNode(UserInputInternalPort));
			elUserInputExternalPort.appendChild(doc.createTextNode(UserInputExternalPort));

			strPortTmep = String.valueOf(UserUseInputPortMode);
			elUserUseInputPortMode.appendChild(doc.createTextNode(strPortTmep));
			elSystemPort.appendChild(doc.createTextNode(SystemPort));
			elSystemSSL.appendChild(doc.createTextNode(SystemSSL));
			elUnknownDomainIP.appendChild(doc.createTextNode(isUnknownDomainIP?"1":"0"));
			elSSLCertificatePass.appendChild(doc.createTextNode(isSSLCertificatePass?"1":"0"));

			// Child order in the XML follows this append sequence, not the order the elements were
			// created in. For example, password comes before autoLogin, and port comes before
			// localip.
			elServer.appendChild(elServerID);
			elServer.appendChild(elServerName);
			elServer.appendChild(elServerHost);
			elServer.appendChild(elUsername);
			elServer.appendChild(elPassword);
			elServer.appendChild(elRememberPW);
			elServer.appendChild(elPort);
			elServer.appendChild(elMsecure);
			elServer.appendChild(elLocalIP);
			elServer.appendChild(elMycloudnas);
			elServer.appendChild(elDDNS);
			elServer.appendChild(elExternalIP);
			elServer.appendChild(elLoginRefresh);
			elServer.appendChild(elSongCacheNumber);
			elServer.appendChild(elWebDavPort);
			elServer.appendChild(elModifiedTime);
			elServer.appendChild(elPhotoAutoUploadPath);
			elServer.appendChild(elNASUID);
			elServer.appendChild(elFWversion);
			elServer.appendChild(elMAC0);
			elServer.appendChild(elInternalHttpPort);
			elServer.appendChild(elInternalHttpsPort);
			elServer.appendChild(elExternalHttpPort);
			elServer.appendChild(elExternalHttpsPort);
			elServer.appendChild(elLastConnectIP);
			elServer.appendChild(elLastConnectPort);
			elServer.appendChild(elAlreadyTryAddressList);
			elServer.appendChild(elConnectList);
			elServer.appendChild(elLastConnectType);
			elServer.appendChild(elIsRememberLoginFirstPriority);
			elServer.appendChild(elLoginFirstPriority);
			elServer.appendChild(elFileStationAppVersion);
			elServer.appendChild(elModelName);
			elServer.appendChild(elInternalModelName);
			elServer.appendChild(elDisplayModelName);
			elServer.appendChild(elIsQGenie);
			elServer.appendChild(elIsGuestLogin);

			elServer.appendChild(elIsUseAutoPort);
			elServer.appendChild(elUserInputInternalPort);
			elServer.appendChild(elUserInputExternalPort);
			elServer.appendChild(elUserUseInputPortMode);
			elServer.appendChild(elSystemPort);
			elServer.appendChild(elSystemSSL);
			elServer.appendChild(elUnknownDomainIP);
			elServer.appendChild(elSSLCertificatePass);
		}
		return elServer;
	}

	/**
	 * Returns the localized name of the host app by matching its package name without regard to
	 * case. Returns "" when context is null or no package matches.
	 */
	private String getAppName() {
		String appName = "";
		if(this.context != null){
			// getVlinkAppPackageName is called again for each branch. Only the first match sets
			// appName.
			if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qmusic"))
				appName = context.getString(com.zendavel.common.R.string.qmusic);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qphoto"))
				appName = context.getString(com.zendavel.common.R.string.qphoto);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qvideo"))
				appName = context.getString(com.zendavel.common.R.string.qvideo);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qmanager"))
				appName = context.getString(com.zendavel.common.R.string.qmanager);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qfile"))
				appName = context.getString(com.zendavel.common.R.string.qfile);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qphotohd"))
				appName = context.getString(com.zendavel.common.R.string.qphotohd);
		}

		return appName;
	}

	/**
	 * Declared over Object, but every element is cast to Server, so sorting a list that holds
	 * anything else throws ClassCastException.
	 */
	class DateModifiedComparator implements Comparator<Object>{
		public int compare(final Object arg0, final Object arg1){
			final String it1 = ((Server)arg0).getModifiedTime();
			final String it2 = ((Server)arg1).getModifiedTime();

			final String s1 = it1;
			final String s2 = it2;

			// Sorts newest first by comparing the modified-time strings in reverse, ignoring case.
			// The comparison is by text, not by number, so "9" sorts ahead of "10" because '9' >
			// '1'. Only a fixed-width time format gives true newest-first order. A null modified
			// time throws here.
			return s2.toLowerCase().compareTo(s1.toLowerCase());
		}
	}

}
