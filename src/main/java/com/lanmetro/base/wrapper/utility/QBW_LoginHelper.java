/*
 * Static helpers that probe a server before login, read its XML or JSON replies, and work out
 * which ports to connect on. checkUrlIsExist and probeUserInfo each build an authLogin.cgi URL and
 * send it through setUrlRequest, which does a GET and returns the body. setUrlRequest also records
 * the outcome as an integer error code on the QBW_CommandResultController it is given, and the
 * callers read that code back to describe failures. showSecurityUI uses probeUserInfo to decide
 * whether passwordless login info should be returned. getMappedInitPort and getPortInfo pick port
 * values from user input, cloud link info, the server record and the tunnel controller, and
 * isQtsCloudLicenseVailid queries a license CGI using the session id.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_ProbeUserInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QBW_LoginHelper {
    /**
     * Tag names looked up in the authLogin.cgi reply text. They are static but not final, so code
     * in this class could reassign them.
     */
    private static String RESPONSE_TAG_FIRMWARE = "firmware";
    private static String RESPONSE_TAG_NAME = "name";
    private static String RESPONSE_TAG_VERSION = "version";
    private static String RESPONSE_TAG_FUNCTION_SUPPORT = "function_support";
    private static String RESPONSE_TAG_PASSWORDLESS_LOGIN = "passwordless_login";
    private static String RESPONSE_TAG_CUID = "cuid";
    private static String RESPONSE_TAG_HOSTNAME = "hostname";
    /**
     * Public so callers can tell "server answered but sent no firmware tag" from a failed probe,
     * which leaves the firmware as an empty string.
     */
    public static String NO_FIRMWARE_RETURN = "no firmware info";
    private static String RESPONSE_TAG_HA_AS_ROLE = "ha_as_role";
    private static String RESPONSE_VALUE_HA_ROLE_PASSIVE = "passive";

    /**
     * Same probe with login timing always logged.
     */
    public static QBW_QuickLoginInfo checkUrlIsExist(Context ctx, QCL_IPInfoItem ipInfoItem, QCL_Server server, int timeout, QBW_CommandResultController ctx_ctl) {
        return checkUrlIsExist(ctx, ipInfoItem,  server, timeout, ctx_ctl, true);
    }
    /**
     * Never returns null. Firmware ends up as the parsed version, NO_FIRMWARE_RETURN, or "" on
     * failure or cuid mismatch. On a passive HA reply the method returns early, so setNasFirmware
     * is never called. The error code left on ctx_ctl is whatever setUrlRequest or the catch
     * blocks set.
     */
    public static QBW_QuickLoginInfo checkUrlIsExist(Context ctx, QCL_IPInfoItem ipInfoItem, QCL_Server server, int timeout, QBW_CommandResultController ctx_ctl, boolean logLoginTime) {

        QBW_QuickLoginInfo login_info = new QBW_QuickLoginInfo();
        String ip = ipInfoItem.getAddress();
        String port = ipInfoItem.getPort();
        // firmwareVersion is reported to the caller, pingResult only goes to the login time log
        String firmwareVersion = "", pingResult = "Unknown Error", destUrl = "";
        int processTime = 0;
        Date date = null;
        try {
            // A null getSSL() throws here and ends in the generic catch with "Exception Error".
            boolean bIsSSL = server.getSSL().equals("1") ? true : false;
            String cuid = server.getUniqueID();
            boolean isSelfSigned =  server.isSslCertificatePass();

            // Check-cuid status stays 2 unless the reply's cuid matches the stored one below,
            // which sets it to 1.
            login_info.setCheckCuidStatus(2);
            // 66: timeout, replaced by the request result
            ctx_ctl.setErrorCode(66);
            // Taken before the request, so processTime covers the whole round trip including
            // connect and read.
            date = new Date();
            if(bIsSSL){
                destUrl = "https://";
            }else{
                destUrl = "http://";
            }
            // The cloud link placeholder addresses are swapped for loopback, so the request goes
            // to the given port on this device.
            if(ip.equalsIgnoreCase("my_qnap_cloud_link") ||
                    ip.equalsIgnoreCase("my_qnap_cloud_link_retry")){
                ip = "127.0.0.1";
            }
            if (logLoginTime) {
                DebugLog.logLoginTimeStart(String.format("Ping %s", ip));
            }
            StringBuilder builder = new StringBuilder();
            builder.append(destUrl).append(ip).append(":").append(port).append("/cgi-bin/authLogin.cgi?");
            destUrl = builder.toString();
            // Overwrites the error code set just above when the request ends in success (64) or a
            // recognised failure.
            String xmlstring = setUrlRequest(ctx, destUrl, bIsSSL, ctx_ctl, cuid, isSelfSigned, timeout);
            DebugLog.log("0824 checkUrlIsExist => " + destUrl + ", errorCode:" + ctx_ctl.getErrorCode() + " , xmlstring: " + xmlstring);
            // An empty body means failure, and the cause is then read from ctx_ctl in the else
            // branch. If the server succeeds (code 64) but sends an empty body, pingResult stays
            // "Unknown Error".
            if (xmlstring != null && xmlstring.length() > 0) {
                pingResult = "";
                // Milliseconds; used only in the debug log.
                processTime = (int) (((new Date()).getTime() - date.getTime()));
                QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
                // A plain substring test over the whole reply, so the tag name appearing anywhere
                // in the text enters this branch.
                if(xmlstring.contains(RESPONSE_TAG_HA_AS_ROLE)){
                    String haAsRole = commonFunctions.getTagValue(RESPONSE_TAG_HA_AS_ROLE);
                    DebugLog.log("0824 putValidAddressToQueue. HA Role => " + haAsRole+" ,ip: "+ip);
                    // A passive HA node counts as unreachable. The finally block still logs, with
                    // pingResult already cleared to "".
                    if(haAsRole.equalsIgnoreCase(RESPONSE_VALUE_HA_ROLE_PASSIVE)){
                        DebugLog.log("0824 putValidAddressToQueue. HA Role is passive ,treat as ping fail => " + destUrl  );
                        return login_info;
                    }

                }
                // The same substring test decides between the placeholder and a DOM parse of the
                // firmware element.
                if(!xmlstring.contains(RESPONSE_TAG_FIRMWARE)){
                    firmwareVersion =   NO_FIRMWARE_RETURN;

                } else{
                    firmwareVersion = parseFirmwareVersion(commonFunctions.getDoc());
                    DebugLog.log("0824 putValidAddressToQueue. ping success => " + destUrl + " , firmware: " + firmwareVersion + ",processTime : " + processTime);
                }
                /**
                 * Desp: compare cuid.( if !isEmpty(cuid) )
                 * */
                if (xmlstring.contains(RESPONSE_TAG_CUID)) {
                    String cloudServerCuid = commonFunctions.getTagValue(RESPONSE_TAG_CUID);
                    login_info.setServerHostName(commonFunctions.getTagValue(RESPONSE_TAG_HOSTNAME));
                    // The hostname is recorded whenever the cuid tag exists; the cuid itself is
                    // compared only when the server record already holds one.
                    if(!TextUtils.isEmpty(server.getCuid())){
                        //we have uuid. => compare cuid.
                        login_info.setCuid(cloudServerCuid);
                        if(server.getCuid() != null && !server.getCuid().isEmpty()){
                            // Compared case-insensitively. A mismatch clears the firmware, so the
                            // caller sees the probe as failed.
                            if(cloudServerCuid.equalsIgnoreCase(server.getCuid())){
                                login_info.setCheckCuidStatus(1);
                            }else{
                                //compare fail, no firmware is reported
                                firmwareVersion = "";
                                pingResult = "Compare NAS UUID Fail";
                            }
                        }

                    }
                }

                /**
                 * option: function_support, for new login.
                 * */
                if(xmlstring.contains(RESPONSE_TAG_FUNCTION_SUPPORT)){
                	String function_support = commonFunctions.getTagValue(RESPONSE_TAG_FUNCTION_SUPPORT);
                	DebugLog.log("1011 function_support :" + function_support);
                    // True only when function_support contains "passwordless_login". When the tag
                    // is absent, the flag keeps the default of QBW_QuickLoginInfo.
                    login_info.setSupportNewLogin( !TextUtils.isEmpty(function_support) && function_support.contains(RESPONSE_TAG_PASSWORDLESS_LOGIN) ? true : false);
                }
                DebugLog.log("1011 SupportNewLogin :" + login_info.isSupportNewLogin());
            } else {
                // 65: invalid certificate, 128: SSL redirect
                if (ctx_ctl.getErrorCode() == 65) {
                    pingResult = "No Certificate";
                    DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_INVALID_CERTIFICATE=> " + destUrl);
                } else if (ctx_ctl.getErrorCode() == 128) {
                    DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_SSL_REDIRECT_ERROR=> " + destUrl);
                    login_info.setRedirectIpAddress(ctx_ctl.getRedirectIpAddress());
                    login_info.setRedirectPort(ctx_ctl.getRedirectPort());
                    pingResult = "SSL Redirect";
                } else if (ctx_ctl.getErrorCode() == 66) {
                    pingResult = "Timeout";
                } else if(ctx_ctl.getErrorCode() == 67 || ctx_ctl.getErrorCode() == 70) {
                    pingResult = "Exception Error";
                }
                DebugLog.log("0824 putValidAddressToQueue. ping fail => " + destUrl);

            }
        } catch (IllegalArgumentException iae) {
            DebugLog.log("0824 putValidAddressToQueue. ping fail => " + destUrl);
            System.out.println("Problem, timeout was invalid:");
            iae.printStackTrace();
            pingResult = "Exception Error";
            ctx_ctl.setErrorCode(67);
        } catch (Exception e) {
            pingResult = "Exception Error";
            DebugLog.log("putValidAddressToQueue. Exception" + e.getMessage());
        }finally {
            if (logLoginTime) {
                DebugLog.logLoginTimeEnd(String.format("Ping %s", ip + " > " + pingResult));
            }
        }
        // Not reached after the passive-role return.
        login_info.setNasFirmware(firmwareVersion);
        return login_info;
    }

    /**
     * Returns the body with "\n" after each line. It returns "" on any exception, on cancellation
     * or on a plain HTTP redirect. Error codes set: 64 after a full read, 128 for a redirect, 66
     * for a timeout, 65 for an SSL handshake failure or a "not verified" message, 70 for
     * ConnectException, and 67 for EOF or other failures. No code is written once the controller
     * reports cancelled.
     */
    private static String setUrlRequest(Context ctx, String destUrl, boolean isSSL, QBW_CommandResultController ctx_ctl, String cuid, boolean isSelfSinged, int _timeOutSecond)
    {

        // The User-Agent becomes "<brand> <versionName>". If the package lookup fails, the version
        // part is empty and a trailing space remains.
        String brand = QCL_CommandHelper.getAPPUserAgentName(ctx);
        String versionName = "";
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        HttpsURLConnection connection = null;
        String _returnValue = "" ;
        StringBuilder sbRtnString = null;
        
        
        try {
   
	        // The caller's timeout is in seconds. For example, 30 becomes 30000 ms for both the
	        // connect and the read timeouts.
	        int timeOutMillSecond = _timeOutSecond * 1000;
	        BufferedReader reader;
	
	 		if(!isSSL){
	       	   URL url = new URL(destUrl);
	          urlConnection = (HttpURLConnection) url.openConnection();
	 
			     urlConnection.setUseCaches(false);
			     urlConnection.setDoOutput(false);
			     urlConnection.setDoInput(true);
			     urlConnection.setRequestMethod("GET");
			     urlConnection.setRequestProperty("User-Agent", brand + " " + versionName);
			     urlConnection.setConnectTimeout(timeOutMillSecond);
			     urlConnection.setReadTimeout(timeOutMillSecond);
				// connect
				if(ctx_ctl != null)
				{
					// The connection stays on the controller only while the request runs; the
					// finally block clears it.
					ctx_ctl.setHttpUrlConnection(urlConnection);
				}
			
		 		 // getInputStream performs the connect and request, so timeouts and HTTP error
		 		 // statuses surface here as exceptions.
		 		 reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
 			
		 		
	 		}else{
				URL url = new URL(destUrl);
	 			connection = (HttpsURLConnection)url.openConnection();
	 			// The HTTPS connection is configured with the server cuid and the self-signed flag
	 			// before any request property is set.
	 			HttpRequestSSLUtil h = new HttpRequestSSLUtil(ctx, cuid, isSelfSinged);
	 			h.setConnectionInfo(connection);
		        connection.setUseCaches(false);
		        connection.setDoOutput(false);
		        connection.setDoInput(true);
		        connection.setRequestMethod("GET");
		        connection.setRequestProperty("User-Agent", brand + " " + versionName);
		        connection.setConnectTimeout(timeOutMillSecond);
		        connection.setReadTimeout(timeOutMillSecond);
				// connect
				if(ctx_ctl != null)
				{
					ctx_ctl.setHttpUrlConnection(connection);
				}
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			}
			// Only plain HTTP responses are checked for redirect info, after the response has
			// arrived. A found redirect returns "" with code 128, and checkUrlIsExist copies the
			// address and port from the controller.
			if(urlConnection != null && isSSL == false && destUrl != null && destUrl.startsWith("http:") && ctx_ctl.isCancelled() == false)
			{
				QCL_RedirectInfo redirectInfo = QCL_HelperUtil.getRedirectAddress(urlConnection, destUrl);
				if(redirectInfo != null)
				{
					// 128: SSL redirect
					ctx_ctl.setErrorCode(128);
					ctx_ctl.setRedirectIpAddress(redirectInfo.getRedirectIp());
					ctx_ctl.setRedirectPort(redirectInfo.getRedirectPort());
					_returnValue = "";
					return _returnValue;
				}
			}
			
					
	    	String line = null;
	    	sbRtnString = new StringBuilder();
	        // Cancellation is checked after each line. On cancel the connection is dropped and the
	        // builder nulled, so "" is returned and 64 is never set.
	        while ((line = reader.readLine()) != null) {
	            sbRtnString.append(line + "\n");

	            if(ctx_ctl != null && ctx_ctl.isCancelled() == true)
	            {
	            	if(!isSSL)
                    {
						urlConnection.disconnect();
					}
	            	else
	            	{
	            		connection.disconnect();
	            	}
					sbRtnString = null;
					break;
	            }
	        }
	        // Code 64 marks a complete, uncancelled read; callers treat a non-empty body as
	        // success rather than checking this code.
	        if(ctx_ctl != null && ctx_ctl.isCancelled() == false)
	        {
	        	ctx_ctl.setErrorCode(64);
	        }
	
	        // Closed only on the normal path. An exception thrown during reading skips this line.
	        reader.close();
        } catch (SocketTimeoutException e) {
			if(ctx_ctl != null && ctx_ctl.isCancelled() == false)
			{
				ctx_ctl.setErrorCode(66);
			}
			DebugLog.log(e);
		} catch (EOFException e) {
			if(ctx_ctl != null && ctx_ctl.isCancelled() == false)
			{
				ctx_ctl.setErrorCode(67);
			}
			DebugLog.log(e);
		} catch (SSLHandshakeException e) {
			if(ctx_ctl != null && ctx_ctl.isCancelled() == false)
			{
				ctx_ctl.setErrorCode(65);
			}
			DebugLog.log(e);
		}catch (ConnectException e) {
			if(ctx_ctl != null && ctx_ctl.isCancelled() == false)
			{
				ctx_ctl.setErrorCode(70);
			}
			DebugLog.log(e);
		}catch (IOException e) {
			// Any IOException not caught above, such as an HTTP error status, becomes 67 unless
			// its message mentions "not verified", which becomes 65.
			if(ctx_ctl != null)
			{
				if (e.getMessage().contains("not verified")) {
					if(ctx_ctl.isCancelled() == false) {
						ctx_ctl.setErrorCode(65);
					}
				} else {
					if(ctx_ctl.isCancelled() == false) {
						ctx_ctl.setErrorCode(67);
					}
				}
			}
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
			if(!ctx_ctl.isCancelled()) {
				ctx_ctl.setErrorCode(67);
			}
		} finally {
			if(ctx_ctl != null)
			{
				ctx_ctl.setHttpUrlConnection(null);
			}
		}
        // The builder is null after a cancel or when an exception came before it was created; both
        // give "".
        if(sbRtnString != null)
        {
			_returnValue = sbRtnString.toString();
		}
        return _returnValue;
	}
    /**
     * Returns null when the address logs in directly or the server already holds a qtoken.
     * Otherwise it probes (30 s) only if the address supports the new login, and falls back to an
     * empty QBW_ProbeUserInfo when it does not.
     */
    public static QBW_ProbeUserInfo showSecurityUI( Context ctx, QCL_Server server, QCL_IPInfoItem info, QBW_CommandResultController ctx_ctl){

        if(info.isLoginDirect()){
      	  return null;
        }
        if(TextUtils.isEmpty(server.getQtoken())){
      	  QBW_ProbeUserInfo probe_info = null;
      	  if(!info.isSupportNewLogin()){
      		  probe_info = new QBW_ProbeUserInfo();
      	  }else{
      		probe_info = probeUserInfo(ctx, info,  server, 30, ctx_ctl);

      	  }
      	  // The probe info is returned when passwordless is enabled, or when it is off and the
      	  // password UI has not been shown yet. For example, passwordless off with the password UI
      	  // already shown gives null.
      	  if((probe_info.isPasswordlessEnable() == false && server.isPWUIShown() == false) ||
      		  probe_info.isPasswordlessEnable()
      		  ){
      		return probe_info;
      	  }
        }
      return null;
    }
    
    /**
     * Asks the server for the user's passwordless settings. A JSON reply is mapped onto
     * QBW_ProbeUserInfo; an XML reply, an empty reply or a parse failure returns the
     * default-constructed instance.
     */
    public static QBW_ProbeUserInfo probeUserInfo(Context ctx, QCL_IPInfoItem item, QCL_Server server, int timeout, QBW_CommandResultController ctx_ctl){
  	  QBW_ProbeUserInfo info = new QBW_ProbeUserInfo();
  	  String ip = item.getAddress(), port = item.getPort(), destUrl;
  	  try {
	        
        	boolean bIsSSL = server.getSSL().equals("1") ? true : false;
        	String cuid = server.getUniqueID();
        	boolean isSelfSigned =  server.isSslCertificatePass();
              if(bIsSSL){
              	  destUrl = "https://";
              }else{
              	  destUrl = "http://";
              }
              if (ip.equalsIgnoreCase("my_qnap_cloud_link") ||
            		  ip.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                  ip = "127.0.0.1";
              }
              destUrl += ip + ":" + port + "/cgi-bin/authLogin.cgi?func=passwordless&op=8&user=" + server.getUsername();
  			
  			String xmlstring = setUrlRequest(ctx, destUrl, bIsSSL, ctx_ctl, cuid, isSelfSigned, timeout);
  			DebugLog.log("1011 probeUserInfo => " + destUrl + " , jsonString: " + xmlstring + " , passCertificate:" + isSelfSigned);
  			
  			if (xmlstring != null && !TextUtils.isEmpty(xmlstring)) {
						// A reply containing "QDocRoot version" is XML rather than the expected
						// JSON, so it is not parsed.
						if (!(xmlstring.contains("QDocRoot version"))) {
							try {
								ObjectMapper mapper = new ObjectMapper();
								// Unknown JSON fields are ignored and property names match
								// regardless of case, so extra or differently cased server fields
								// do not break parsing.
								mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
								mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
								info = mapper.readValue(xmlstring, QBW_ProbeUserInfo.class);
							} catch (Exception e) {
								DebugLog.log(e);
							}

						}
			} else {
	            // 65: invalid certificate, 128: SSL redirect
	            if (ctx_ctl.getErrorCode() == 65) {
	          	  ctx_ctl.setErrorCode(102);
	                DebugLog.log("1011 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_INVALID_CERTIFICATE=> " + destUrl);
	            } else if (ctx_ctl.getErrorCode() == 128) {
                    DebugLog.log("1011 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_SSL_REDIRECT_ERROR=> " + destUrl);
                    // On a redirect, the redirect IP is stored as the controller's last connection
                    // IP, and the default info is returned.
                    ctx_ctl.setLastConnectionIP(ctx_ctl.getRedirectIpAddress());
                }
			}			
		} catch (IllegalArgumentException iae) {
				DebugLog.log("1011 probeUserInfo => " + iae.getMessage());
				System.out.println("Problem, timeout was invalid:");
				iae.printStackTrace();
		} catch (Exception e) {
				DebugLog.log("1011 probeUserInfo =>" + e.getMessage());
		}
  		
		if(info !=null){
			// Reads fields of info.data directly, so this logging relies on data being non-null.
			DebugLog.log("1011 probeUserInfo  approve_login_en=> "        		+ info.data.approve_login_en);
			DebugLog.log("1011 probeUserInfo  last_passwordless_type=> "        + info.data.last_passwordless_type);
			DebugLog.log("1011 probeUserInfo  qrcode_en=> "        		     + info.data.qrcode_en);
			DebugLog.log("1011 probeUserInfo  passwordless_en=> "        	 + info.data.passwordless_en);
			DebugLog.log("1011 probeUserInfo  password_en=> "        		 + info.data.password_en);
			DebugLog.log("1011 probeUserInfo  status=> "        		     + info.status);
			DebugLog.log("1011 probeUserInfo  error_code=> "        		 + info.error_code);
		}
		
			return info;
	}
	 
    /**
     * Returns the trimmed text of the first version element inside the first firmware element. For
     * example, "<firmware><version> 5.1.0 </version></firmware>" gives "5.1.0". Each missing level
     * yields "" instead of throwing.
     */
    public static String parseFirmwareVersion(Document doc) {
        String version = "";
        if (doc != null) {
            // Normalizing merges adjacent text nodes, so item(0) below holds the whole version
            // text.
            doc.getDocumentElement().normalize();
            NodeList fwNodeList = doc.getElementsByTagName(RESPONSE_TAG_FIRMWARE);
            if (fwNodeList != null) {
                Element fwElem = (Element) (fwNodeList.item(0));
                if (fwElem != null && fwElem.hasChildNodes()) {
                    NodeList versionNode = fwElem.getElementsByTagName(RESPONSE_TAG_VERSION);
                    if (versionNode != null) {
                        Element versionElement = (Element) versionNode.item(0);
                        if (versionElement != null) {
                            NodeList versionNodeList = versionElement.getChildNodes();
                            if (versionNodeList != null && versionNodeList.item(0) != null) {
                                version = versionNodeList.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + version);
                                if (version != null) {
                                    version = version.trim();
                                } else {
                                    version = "";
                                }
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");
                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }

        return version;
    }

    /**
     * Same lookup for the firmware name element, but without per-level null checks. A missing
     * firmware or name element throws, is caught, and gives "".
     */
    public static String parseFirmwareName(Document doc) {
        String firmwareName = "";
        if (doc == null) {
            DebugLog.log("doc is null! wth!?");
            return firmwareName;
        }
        try {
            doc.getDocumentElement().normalize();
            NodeList fwNodeList = doc.getElementsByTagName(RESPONSE_TAG_FIRMWARE);
            Element fwElem = (Element) (fwNodeList.item(0));
            // name
            NodeList nameNode = fwElem.getElementsByTagName(RESPONSE_TAG_NAME);
            Element nameElem = (Element) (nameNode.item(0));
            NodeList versionNodeList = nameElem.getChildNodes();
            if (versionNodeList != null && versionNodeList.item(0) != null) {
                String nodeValue = versionNodeList.item(0).getNodeValue();
                DebugLog.log("Firmware Version: " + nodeValue);
                firmwareName = nodeValue.trim();
            } else {
                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return firmwareName;
    }
    /**
     * Chooses the internal port in this order: the SSL-off default for a null server, then a
     * positive manual port, then the cloud link mapped port for the current SSL mode, then
     * getPortInfo's internal port, and finally server.getPortInt().
     */
    public static int getMappedInitPort(QCL_Server qcl_server,VlinkController1_1 controller) {
        if(qcl_server == null){
            return QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
        }
        // The cloud link lookup is made before the manual-port check, though its result is only
        // used after it.
        QCL_Server mappedServer = QBW_CloudLinkInfoManager.getInstance().getServerCloudLinkInfo(qcl_server);
        if( !qcl_server.isUseAutoPort()) {
            try {
                // A non-numeric manual port such as "abc" is ignored and the search moves on to
                // cloud link info.
                int nPort = Integer.parseInt(qcl_server.getUserInputInternalPort());
                if (nPort > 0) return nPort;

            } catch (NumberFormatException e) {
            }
        }
        if (mappedServer != null) {
                if (qcl_server.isSSL()) {
                    if (mappedServer.getInternalHttpsPort() > 0) {
                        return mappedServer.getInternalHttpsPort();
                    }
                } else {
                    if (mappedServer.getInternalHttpPort() > 0) {
                        return mappedServer.getInternalHttpPort();
                    }
                }
        }
        //if server has no remote auto mapped ports or no cloud info
        try {
            // A parse failure here, including an empty string or an exception thrown inside
            // getPortInfo, falls through to getPortInt.
            String portStr = QBW_LoginHelper.getPortInfo(qcl_server,controller).internalPort;
            DebugLog.log("getMappedInitPort getPortInfo:"+portStr);
                return Integer.parseInt(portStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("getMappedInitPort default server.getPortInt"+qcl_server.getPortInt());
        return qcl_server.getPortInt();    }
    /**
     * Both ports start as server.getPort(). Manual mode takes the user inputs. In auto mode each
     * later source overrides earlier ones, but only with a positive or valid value: system port,
     * then the server's internal and external ports, then the tunnel controller's connection info.
     */
    public static PortInfo getPortInfo(QCL_Server server,VlinkController1_1 vLinkController) {
        PortInfo returnValue = new PortInfo();
        String internalPort = server.getPort();
        String externalPort = server.getPort();
        boolean isSSL = server.getSSL().equals("1") ? true : false;

            if (!server.isUseAutoPort()) {
                internalPort = server.getUserInputInternalPort();
                externalPort = server.getUserInputExternalPort();
            } else {//AUTO

                String port = isSSL ? server.getSystemSSLPort() : server.getSystemPort();
                // The system port is used only when it is non-empty and not "0" or "-1".
                if (!TextUtils.isEmpty(port) && !port.equals("0") &&  !port.equals("-1")) {
                    internalPort = port;
                    externalPort = port;
                }
                // For example, SSL auto mode with system SSL port "443", internal HTTPS port 8081,
                // external HTTPS port 0 and no controller gives internal "8081" and external
                // "443".
                if ((isSSL ?server.getInternalHttpsPort() : server.getInternalHttpPort()) > 0) {
                    internalPort = Integer.toString(isSSL ? server.getInternalHttpsPort() : server.getInternalHttpPort());
                }
                if ((isSSL ? server.getExternalHttpsPort() : server.getExternalHttpPort()) > 0) {
                    externalPort = Integer.toString(isSSL ? server.getExternalHttpsPort() : server.getExternalHttpPort());
                }

                if (vLinkController != null) {
                    CloudDeviceConnectionInfo connectionInfo = vLinkController.getCloudDeviceConnectionInfo();
                    int intPort = isSSL ? connectionInfo.getInternalSslPort() : connectionInfo.getInternalPort();
                    if (intPort > 0) {
                        internalPort = Integer.toString(intPort);
                    }
                    intPort = isSSL ? connectionInfo.getExternalSslPort() : connectionInfo.getExternalPort();
                    if (intPort > 0) {
                        externalPort = Integer.toString(intPort);
                    }
                }
                // A non-positive result is replaced by the user-entered port. Non-numeric text
                // throws NumberFormatException out of this method, which getMappedInitPort
                // catches.
                if(!internalPort.isEmpty() && Integer.parseInt(internalPort) <= 0){
                	internalPort = server.getUserInputInternalPort();
                }
                if(!externalPort.isEmpty() && Integer.parseInt(externalPort) <= 0){
                	externalPort = server.getUserInputExternalPort();
                }
            }

        returnValue.setInternalPort(internalPort);
        returnValue.setExternalPort(externalPort);
        return returnValue;
    }
    /**
     * Returns false for a null context or session and true for any model that isCloud does not
     * flag. Otherwise it returns true only when the license list holds a "vqtscloud" entry whose
     * status is "valid". Any exception gives false.
     */
    public static boolean isQtsCloudLicenseVailid(Context ctx, QCL_Session session) {
        boolean result = false;
        if (ctx == null || session == null)
            return result;

        if (!QCL_QNAPCommonResource.isQtsCloud(session.getServer().getDisplayModelName()))
            return true;


        try {
            String destUrl = "";
            // The pieces are joined with no "://" or ":" added, so getSSL() and getPort() must
            // already carry the scheme and separator.
            destUrl = session.getSSL()
                    + session.getServerHost()
                    + session.getPort()
                    + "/cgi-bin/qid/qlicenseRequest.cgi?"
                    + "cmd="
                    + "get_installed_license_list"
                    + "&sid="
                    + session.getSid();
            DebugLog.log("isQtsCloudLicenseVailid destUrl: " + destUrl);
            boolean bIsSSL = session.getServer().getSSL().equals("1") ? true : false;
            String cuid = session.getServer().getUniqueID();
            boolean isSelfSigned = session.getServer().isSslCertificatePass();
            // A fresh controller is used, so the error code of this request is not visible to
            // other callers. The timeout argument is read as seconds.
            String jsonString = QBW_LoginHelper.setUrlRequest(ctx, destUrl, bIsSSL, new QBW_CommandResultController(), cuid, isSelfSigned, 60000);
            DebugLog.log("isQtsCloudLicenseVailid jsonString: " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                QCL_JsonParser parser = new QCL_JsonParser(jsonString);
                if (parser.hasTagValue("result")) {
                    JSONArray result_array = null;
                    result_array = parser.getJsonArray("result");

                    String status = "";
                    JSONObject result_object = null;
                    for (int i = 0; i < result_array.length(); i++) {
                        result_object = result_array.getJSONObject(i);

                        // A missing status becomes "", which counts as not valid.
                        status = result_object.has("status") ? result_object.getString("status") : "";
                        DebugLog.log("");
                        if (result_object.has("license_info")) {
                            JSONObject license_info = result_object.getJSONObject("license_info");
                            String app_internal_name = "";
                            if (license_info.has("app_internal_name")) {
                                app_internal_name = license_info.getString("app_internal_name");
                                if (app_internal_name.equalsIgnoreCase("vqtscloud")) {
                                    if (status.equalsIgnoreCase("valid"))
                                        result = true;
                                    else
                                        result = false;
                                    // The first "vqtscloud" entry decides the result; later
                                    // entries are not examined.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("e = " + e);
        }

        return result;
    }
    /**
     * Holds the two port strings built by getPortInfo. Both start empty, and getMappedInitPort
     * reads the internalPort field directly.
     */
    public static class PortInfo{
        private String internalPort;
        private String externalPort;

        public PortInfo(){
            internalPort = "";
            externalPort = "";
        }
        public String getInternalPort() {
            return internalPort;
        }

        public void setInternalPort(String internalPort) {
            this.internalPort = internalPort;
        }

        public String getExternalPort() {
            return externalPort;
        }

        public void setExternalPort(String externalPort) {
            this.externalPort = externalPort;
        }

    }

    /**
     * Delegates to the CloudAPIController singleton.
     */
    public static boolean isQUTKPortValid(int serverPort){
    	return CloudAPIController.getInstance().isQUTKPortValid(serverPort);
    }
    
    /**
     * Delegates to the CloudAPIController singleton with the given mac and type.
     */
    public static int getQUTKNewMappedPort(String mac, int type){
    	return CloudAPIController.getInstance().getMappedPort(mac, type);
    }
    /**
     * Maps a connection type to a port type: 2, 3 and 7 give 2; 4 and 5 give 3; any other value,
     * including negatives, gives 1.
     */
    public static int getPortType(int connType){
		int port_type = 1;
		switch (connType) {
        case 2:
        case 3:
        case 7:
        	port_type = 2;
            break;
        case 4:
        case 5:
        	port_type = 3;
            break;
            default:
            	port_type = 1;
        }
		return port_type;
    }

}
