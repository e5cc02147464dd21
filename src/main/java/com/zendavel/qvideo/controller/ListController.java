/*
 * Builds request URLs for the server's video API and CGI endpoints from a session or server,
 * fetches them over HTTP or HTTPS, and turns the replies into a domain/IP list, a CUID or a
 * downloaded subtitle file. getDomainList fetches through getRequest and getCuidByAuthLogin
 * through setRequest. Both fetchers read the whole body line by line into a string and register
 * the live connection with the optional QBW_CommandResultController so it can be cancelled. On
 * failure they record an error code there and return an empty string. downloadSubtitlefromServer
 * opens its own connection, streams bytes to a cache file and uses the shared static isloading
 * flag as its cancel switch and progressTemp as its progress value.
 */
package com.zendavel.qvideo.controller;

import android.app.Activity;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_CuidInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.talraren.filemanager.util.FileUtils;

public class ListController {
	/**
	 * Cancel switch for downloadSubtitlefromServer: callers set it true before a download and
	 * false to stop it. While it is false, the copy loop stops after its next read and the method
	 * returns null.
	 */
	public static boolean isloading;
	/**
	 * Percentage of the current subtitle download. It is reset to 0 at each start and updated
	 * after every chunk; being private, it is written only by this class.
	 */
	private static int progressTemp = 0;

	/**
	 * Returns null when the request yields an empty body or something throws before the list
	 * exists. Returns an empty QCL_DomainIPList when status is not 0, and otherwise one filled
	 * from the reply's tags. Any exception, including a non-numeric status, is caught and printed,
	 * and whatever has been filled so far is returned.
	 */
	public static QCL_DomainIPList getDomainList(QCL_Session session, QBW_CommandResultController commandResultController){
		QCL_DomainIPList qcl_DomainIPList = null;
			try {
			QCL_Session tempSession = session;
			String protocal = "http";
			// Only an SSL value of "1" on the server switches the URL to https, while getRequest
			// separately picks the connection class from session.getSSL().
			if (tempSession.getServer().getSSL().equals("1")){
				protocal = "https";
			}
			String serverhost = tempSession.getServerHost();
			int serverPort = tempSession.getPortInt();
			String sid = tempSession.getSid();
			String stringurl = "%s://%s:%s/video/api/utility.php?a=getAccessList&sid=%s&from=gphone";
			String destUrl = String.format(stringurl, protocal, serverhost, serverPort, sid);
			DebugLog.log("[QNAP]---destUrl:" + destUrl);

			String xmlString = getRequest(destUrl, session, commandResultController);
			if (xmlString.length() > 0) {
				QCL_CommonFunctions qcl_CommonFunctions = new QCL_CommonFunctions(xmlString);
				qcl_DomainIPList = new QCL_DomainIPList();
				int status = Integer.parseInt(qcl_CommonFunctions.getTagValue("status"));
				if(status == 0){
					String ipStr = qcl_CommonFunctions.getTagValue("LANIP_LIST");	//if get LANIP_LIST string is not empty
					if(!ipStr.isEmpty()){
						// A list such as a,b,c becomes three entries. split never returns null;
						// empty pieces between adjacent commas are kept, while trailing empty ones
						// are dropped.
						String[] strs = ipStr.split(",");
						if (strs != null) {
							ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(strs));
							qcl_DomainIPList.setLanIPs(arrayList);
						}
					}else{	//if get LANIP_LIST string is empty, try getting LANIP
						ipStr = qcl_CommonFunctions.getTagValue("LANIP");
						if(ipStr != null && !ipStr.isEmpty()){
							ArrayList<String> arrayList = new ArrayList<String>();
							arrayList.add(ipStr);
							qcl_DomainIPList.setLanIPs(arrayList);
						}
					}
					// MyCloudNAS and EXTIP are stored whenever the lookup is non-null, even when
					// empty, unlike the port tags below, which also skip empty values.
					ipStr = qcl_CommonFunctions.getTagValue("MyCloudNAS");
					if(ipStr != null){
						qcl_DomainIPList.setMyCloudNas(ipStr);
					}
					ipStr = qcl_CommonFunctions.getTagValue("EXTIP");
					if(ipStr != null){
						qcl_DomainIPList.setExtIP(ipStr);
					}
					ipStr = qcl_CommonFunctions.getTagValue("DDNS_LIST");	//if get DDNS_LIST string is not empty
					if(!ipStr.isEmpty()){
						String[] strs = ipStr.split(",");
						if (strs != null) {
							ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(strs));
							qcl_DomainIPList.setDdnsList(arrayList);
						}
					}else{	//if get DDNS_LIST string is empty, try getting DDNS
						ipStr = qcl_CommonFunctions.getTagValue("DDNS");
						if(ipStr != null && !ipStr.isEmpty()){
							ArrayList<String> arrayList = new ArrayList<String>();
							arrayList.add(ipStr);
							qcl_DomainIPList.setDdnsList(arrayList);
						}
					}

					ipStr = qcl_CommonFunctions.getTagValue("INNERPORT");
					if(ipStr != null && !ipStr.isEmpty()){
						qcl_DomainIPList.setInnerPort(ipStr);
					}
					ipStr = qcl_CommonFunctions.getTagValue("INNERPORT_SSL");
					if(ipStr != null && !ipStr.isEmpty()){
						qcl_DomainIPList.setInnerPortSsl(ipStr);
					}
					ipStr = qcl_CommonFunctions.getTagValue("EXTPORT");
					if(ipStr != null && !ipStr.isEmpty()){
						qcl_DomainIPList.setExternalPort(ipStr);
					}
					ipStr = qcl_CommonFunctions.getTagValue("EXTPORT_SSL");
					if(ipStr != null && !ipStr.isEmpty()){
						qcl_DomainIPList.setExternalPortSsl(ipStr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qcl_DomainIPList;
	}


	/*Get CUID*/
	public static QCL_CuidInfo getCuidByAuthLogin(QCL_Server server, String hostip, int port, String portString, QBW_CommandResultController commandResultController){
		// Calls authLogin.cgi on hostip and portString and returns a QCL_CuidInfo holding the
		// reply's cuid tag. The cuid is the empty string when the reply is empty, lacks the text
		// "cuid", or the call throws.
		QCL_CuidInfo mCuidInfo = new QCL_CuidInfo();
		String cuid = "";
		String xmlString = "";
		try{

			String destUrl = "";
			boolean needTryFriendlyName;

			// An SSL value of "0" picks plain http and needTryFriendlyName true, which in
			// setRequest means an HttpURLConnection plus the redirect check. Any other value goes
			// over https.
			if(server.getSSL().equals("0")){
				destUrl = "http://";
				needTryFriendlyName = true;
			}else{
				destUrl = "https://";
				needTryFriendlyName = false;
			}

			destUrl = destUrl + hostip + ":" + portString + "/cgi-bin/authLogin.cgi?";
			DebugLog.log("0824cuid destUrl: "+destUrl);
			xmlString = setRequest(null, server, destUrl, needTryFriendlyName, port, commandResultController);
			DebugLog.log("0824cuid xmlString: "+xmlString);
			// The raw text must contain "cuid" before the XML is parsed, so replies without it
			// leave cuid empty.
			if (!xmlString.isEmpty() && xmlString.contains("cuid")) {
				cuid = new QCL_CommonFunctions(xmlString.toString()).getTagValue("cuid");
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		mCuidInfo.setCuid(cuid);
		return mCuidInfo;
	}


	/**
	 * Fetches destUrl with GET and returns the body with each line ending in a newline, or "" on
	 * cancel, redirect or error. needTryFriendlyName, not the URL scheme, chooses the connection
	 * class: true casts to HttpURLConnection and false to HttpsURLConnection. An https flag on an
	 * http URL therefore fails the cast, and the generic catch returns "".
	 */
	public static String setRequest(QCL_Session session, QCL_Server server, String destUrl, boolean needTryFriendlyName, int port,QBW_CommandResultController commandResultController){
		StringBuilder result = null;
		BufferedReader read = null;
		HttpURLConnection connection = null;
		HttpsURLConnection httpsConnection = null;
		String response = "";
		try {

			if(needTryFriendlyName==true){
				connection = (HttpURLConnection) new URL(destUrl).openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");

				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}

				// Connecting waits up to 30 seconds and each read up to 60 seconds. A timeout
				// lands in the SocketTimeoutException branch and sets error code 84.
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(60000);
				// Registering the connection lets the controller reach the live request while it
				// runs. The finally block clears it again, including on the redirect return.
				if(commandResultController != null)
					commandResultController.setHttpUrlConnection(connection);

				// getInputStream sends the request and blocks for the response, so connection,
				// HTTP-status and certificate failures surface here as the exceptions caught
				// below.
				read = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			}else{
				httpsConnection = (HttpsURLConnection) new URL(destUrl).openConnection();
				// The ternaries take the unique ID and certificate-pass flag from server first,
				// then from the session's server. They fall back to an empty ID and false when
				// both are null.
				QCL_QNAPCommonResource.setConnectionInfo(httpsConnection, (server != null ? server.getUniqueID() : (session != null ? session.getServer().getUniqueID() : "")),(server != null ? server.isSslCertificatePass() : (session != null ? session.getServer().isSslCertificatePass() : false)), null);
				httpsConnection.setUseCaches(false);
				httpsConnection.setDoOutput(false);
				httpsConnection.setDoInput(true);
				httpsConnection.setRequestMethod("GET");

				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					httpsConnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}

				httpsConnection.setConnectTimeout(30000);
				httpsConnection.setReadTimeout(60000);
				if(commandResultController != null)
					commandResultController.setHttpUrlConnection(httpsConnection);

				read = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
			}

			// plain http requests may be redirected by the NAS to another address
			if (needTryFriendlyName && connection != null && destUrl != null && destUrl.startsWith("http:") && (commandResultController == null || !commandResultController.isCancelled())){
				QCL_RedirectInfo redirectAddress = QCL_HelperUtil.getRedirectAddress(connection, destUrl);
				if (redirectAddress != null){
					// When a redirect is found, error code 129 and the target IP and port are
					// stored on the controller, and "" is returned without reading the body.
					commandResultController.setErrorCode(129);
					commandResultController.setRedirectIpAddress(redirectAddress.getRedirectIp());
					commandResultController.setRedirectPort(redirectAddress.getRedirectPort());
					return "";
				}
			}
			result = new StringBuilder();
			String line = "";
			// Each line gets a trailing newline, so a two-line reply a, b yields "a\nb\n".
			// Cancellation is checked after every line; it disconnects whichever connection is
			// open and nulls result, so the method returns "" instead of partial text.
			while((line = read.readLine()) != null) {
				result.append(line+ "\n");
				if (commandResultController!=null && commandResultController.isCancelled()){
					if (needTryFriendlyName) {
						connection.disconnect();
					}else{
						httpsConnection.disconnect();
					}
					result = null;
					break;
				}
			}
			read.close();
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException, EOFException and SSLHandshakeException are IOException
			// subclasses, so they must be caught before the IOException branch to get their own
			// codes 84, 4 and 41.
			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(84);
			DebugLog.log(e);
		} catch (EOFException e) {
			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(4);
			DebugLog.log(e);
		} catch (SSLHandshakeException e) {
			DebugLog.log("[QNAP]---setRequest SSLHandshakeException");
			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(41);
			DebugLog.log(e);
		} catch (IOException e) {
			// IOException messages containing "not verified" map to code 41, like a handshake
			// failure; other I/O errors map to 2. Each branch skips the code when the controller
			// is already cancelled, so a user cancel is not reported as a failure.
			if (commandResultController != null) {
				if (e.getMessage() != null && e.getMessage().contains("not verified")) {
					if (!commandResultController.isCancelled())
						commandResultController.setErrorCode(41);
				}else{
					if (!commandResultController.isCancelled())
						commandResultController.setErrorCode(2);
				}
			}
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (commandResultController != null)
				commandResultController.setHttpUrlConnection(null);
		}
		// result stays null when reading was cancelled or an exception struck before the
		// StringBuilder was made, which leaves the empty response.
		if(result != null){
			response = result.toString();
		}

		return  response;
	}

	public static String getRequest(String destUrl, QCL_Session session, QBW_CommandResultController commandResultController){
		StringBuilder result = null;
		BufferedReader read = null;
		HttpURLConnection connection = null;
		HttpsURLConnection httpsConnection = null;
		String response = "";
		try {
			int https = 0;
			if(session.getSSL().equals("https://")){
				https = 1;
			}

			// Get response data.
			if(https==1){
				httpsConnection = (HttpsURLConnection) new URL(destUrl).openConnection();
				QCL_Server tempServer = session.getServer();
				// Certificate settings are applied only when the session has a server; otherwise
				// the connection keeps its default HTTPS setup.
				if(tempServer != null){
					QCL_QNAPCommonResource.setConnectionInfo(httpsConnection, tempServer.getUniqueID(), tempServer.isSslCertificatePass(), null);
				}
				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					httpsConnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}
				httpsConnection.setUseCaches(false);
				httpsConnection.setDoOutput(false);
				httpsConnection.setDoInput(true);
				httpsConnection.setRequestMethod("GET");
				httpsConnection.setConnectTimeout(30000);
				httpsConnection.setReadTimeout(60000);
				if(commandResultController != null)
					commandResultController.setHttpUrlConnection(httpsConnection);
				read = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
			}
			else{
				connection = (HttpURLConnection) new URL(destUrl).openConnection();
				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(60000);
				if(commandResultController != null)
					commandResultController.setHttpUrlConnection(connection);
				// getResponseCode already performs the request, so the following getInputStream
				// reads that same response.
				DebugLog.log ("Connection_response_code:"+connection.getResponseCode());

				read = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			}

			result = new StringBuilder();
			String line = "";
			while((line = read.readLine()) != null) {
				result.append(line+ "\n");
				if (commandResultController!=null && commandResultController.isCancelled()){
					// https is only ever 0 or 1, and 0 means the plain connection is the one that
					// was opened and must be disconnected.
					if (https==0) {
						connection.disconnect();
					}else{
						httpsConnection.disconnect();
					}
					result = null;
					break;
				}

			}
			read.close();

		} catch (SocketTimeoutException e) {
			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(84);
			DebugLog.log(e);
			return "";
		} catch (SSLHandshakeException e) {
			DebugLog.log("[QNAP]---getRequest SSLHandshakeException");
			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(41);
			DebugLog.log(e);
		} catch (IOException e) {

			if (commandResultController != null && !commandResultController.isCancelled())
				commandResultController.setErrorCode(2);
			DebugLog.log(e);
		} finally {
			if (commandResultController != null)
				commandResultController.setHttpUrlConnection(null);
		}

		if(result != null)
		{
			response = result.toString();
		}
		return  response;
	}

	
	/**
	 * Turns each "+" into "%20", so "my+movie+1" becomes "my%20movie%201". Strings without "+"
	 * come back unchanged, and a null str throws NullPointerException at contains.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str.contains("+")){
			dest = str.replace("+","%20");
		}else{
			dest = str;
		}
		return dest;
	} 

	/**
	 * Downloads the subtitle for selectedEntry as SRT into subtitle/<name>.srt under the external
	 * cache dir, or the internal cache dir when that is null, and returns the file.
	 * startTimeMiliSecond is sent as the ss parameter. Any caught exception, or isloading being
	 * false at the end, yields null.
	 */
	public static File downloadSubtitlefromServer(Activity context,QCL_Session session,VideoEntry selectedEntry,long startTimeMiliSecond) {
		String subTitleName = FileUtils.getFileNameFilterExtension(selectedEntry.getFilename());
		subTitleName += ".srt";
		DebugLog.log("[QNAP]---downloadSubtitlefromServer subTitleName:" + subTitleName);
		File subtitleTempFile;
		QCL_File tempDestFile;
		QCL_File tempDir;
		File tempFile = null;
		File extenalCache = context.getExternalCacheDir();
		if (extenalCache != null) {
			tempFile = extenalCache;
		}else{
			tempFile = context.getCacheDir();
		}
		tempDestFile = new QCL_File(context,tempFile.getAbsolutePath() + "/subtitle/"+subTitleName);
		subtitleTempFile = tempDestFile;

		tempDir = new QCL_File(context,tempFile.getAbsolutePath() + "/subtitle/");
		DebugLog.log("[QNAP]---downloadSubtitlefromServer tempDir:" + tempDir.getAbsolutePath());

		try {
			progressTemp = 0;
			// Any earlier file of the same name is deleted and a fresh empty one is created, so
			// content from an earlier download is not reused. mkdir creates only the last level,
			// which is enough because the cache dir itself already exists.
			if(tempDestFile.exists()){
				tempDestFile.delete();
			}
			if (!tempDir.exists()) {
				tempDir.mkdir();
			}
			tempDestFile.createNewFile();

			QCL_Session tempSession = session;
			String protocal = "http";
			if (tempSession.getServer().getSSL().equals("1")){
				protocal = "https";
			}

			String serverhost = tempSession.getServerHost();
			int serverPort = tempSession.getPortInt();
			String sid = tempSession.getSid();

			// For startTimeMiliSecond 90000 and media ID m, the query reads
			// ...&sid=s&ss=90000&f=m&from=gphone&e=UTF-8, because videoTimeParams is inserted
			// right after the sid.
			String videoTimeParams = "&ss=" + String.valueOf(startTimeMiliSecond);

			String stringurl = "%s://%s:%s/video/api/video.php?a=caption&mode=dl&vt=srt&sid=%s%s&f=%s&from=gphone&e=UTF-8";
			String destUrl = String.format(stringurl,protocal,serverhost,serverPort,sid,videoTimeParams,selectedEntry.getMediaId());

			int countfilesize = 0;
			float filesize = 0;
			InputStream inStream = null;
			boolean https = false;
			// The connection class follows session.getSSL(), while the URL scheme above follows
			// the server's SSL flag. The https branch casts to HttpsURLConnection, so it needs an
			// https URL.
			if(session.getSSL().equals("https://")){
				https = true;
			}

			if(https==true){
				HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(destUrl).openConnection();
				QCL_Server tempServer = session.getServer();
				if(tempServer != null){
					QCL_QNAPCommonResource.setConnectionInfo(httpsConnection, tempServer.getUniqueID(), tempServer.isSslCertificatePass(), null);
				}
				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					httpsConnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}
				httpsConnection.setUseCaches(false);
				httpsConnection.setDoOutput(false);
				httpsConnection.setDoInput(true);
				httpsConnection.setRequestMethod("GET");
				httpsConnection.setConnectTimeout(30000);
				httpsConnection.setReadTimeout(60000);
				inStream = httpsConnection.getInputStream();
				filesize = httpsConnection.getContentLength();
			}
			else{
				HttpURLConnection connection = (HttpURLConnection) new URL(destUrl).openConnection();
				if(SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0){
					connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
				}
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(60000);
				DebugLog.log ("Connection_response_code:"+connection.getResponseCode());

				inStream = connection.getInputStream();
				filesize = connection.getContentLength();
			}

			if (inStream == null) {
				return null;
			}
			FileOutputStream fop = new FileOutputStream(tempDestFile);
			byte[] buf = new byte[8192];
			int len = 0;
			int countlen = 0;
			while (true) {
				len = inStream.read(buf);
				// read returns -1 at end of stream, which ends the loop; a return of 0 also ends
				// it.
				if (len <= 0) {
					break;
				}
				// download cancelled
				if (!isloading) {
					// On cancel, both streams are closed here because the flush and close below
					// run only while isloading is still true. The partial file stays on disk and
					// the method returns null.
					fop.close();
					inStream.close();
					break;
				}
				fop.write(buf, 0, len);
				countlen += len;

				// With filesize 20000 and 8192 bytes read so far, progress is
				// (int)(8192/20000*100) = 40.
				countfilesize = (int) ((float)countlen/filesize*100);
				progressTemp = countfilesize;
			}

			if(isloading) {
				fop.flush();
				fop.close();
			}
			DebugLog.log("[QNAP]---downloadSubtitlefromServer()2 tempDestFile.lastModified():" + tempDestFile.lastModified());

		} catch (Exception e) {

			DebugLog.log(e);
			subtitleTempFile = null;
		}
		// isloading is read again here, so clearing it after the loop has finished still turns a
		// completed download into a null result.
		if(isloading){
			return subtitleTempFile;
		}else{
			return null;
		}
	}
	
	/**
	 * Classifies an extension by looking up its lower-cased form, so "MP3" is looked up as "mp3",
	 * in CommonResource's audio, video, photo and document maps in that order. The first map with
	 * a non-null entry wins, and "" is returned when none matches.
	 */
	public static String filterType(String type) {
		String result = "";
		String key = type.toLowerCase();
		if(CommonResource.AUDIO_TYPE_LIST.get(key)!=null) {
			result = "audio";
		} else if(CommonResource.VIDEO_TYPE_LIST.get(key)!=null) {
			result = "video";
		} else if(CommonResource.PHOTO_TYPE_LIST.get(key)!=null) {
			result = "image";
		} else if(CommonResource.DOCUMENT_TYPE_LIST.get(key)!=null) {
			result = "document";
		} 
		return result;
	}


}
