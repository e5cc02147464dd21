/*
 * Static helpers for a NAS login flow: they sort a host string into a bare device name, a
 * myQNAPcloud name, a DDNS name or a numeric IPv4-style address, compare addresses, and report
 * when the domains a server returns differ from those stored on the Server. They also reset a
 * Server for a new login, pick a drawable for a model name and pass HTTPS connections to
 * HttpRequestSSLUtil. The only shared state is the constant suffix. checkIsSameNAS builds on
 * getFullHostName, checkIsMyQNAPcloud and both address comparisons, checkIsDDNS calls
 * checkIsMyQNAPcloud first, and checkIsLanExternalIP relies on countOccurrences.
 */
package com.zendavel.common.qtshttpapi.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zendavel.cerificate.CertificateHelper;
import com.zendavel.common.R;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.util.HttpRequestSSLUtil;

import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class QNAPCommonResource {
	/**
	 * Lower-case suffix appended to dotless device names and searched for in checkIsMyQNAPcloud,
	 * which lowercases its input so "NAS.MyQNAPcloud.com" still matches.
	 */
	public static final String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";
	/**
	 * Prefers the external cache directory and falls back to the internal one; the result is an
	 * empty string for a null context or when both directories are null.
	 */
	public static String getAvailableCacheDirPath(Context context)
	{
		String cacheDirPath = "";
		if (context != null)
		{
			if (context.getExternalCacheDir() != null)
			{
				cacheDirPath = context.getExternalCacheDir().toString();
			}
			else if (context.getCacheDir() != null)
			{
				cacheDirPath = context.getCacheDir().toString();
			}
		}
		return cacheDirPath;
	}
	public static String getFullHostName(Server selServer) {
		String hostName="";
		if(selServer!=null) {
	        if (!selServer.getHost().isEmpty()) {
	            hostName = selServer.getHost();
	            if (!hostName.isEmpty() && hostName.indexOf(".") == -1) {
	                hostName = new StringBuilder(String.valueOf(selServer.getHost())).append(QNAPCommonResource.MYQNAPCLOUD_FULL_PATH)
	                        .toString();
	            }
	        }
		}
		return hostName;
    }
	/**
	 * Same dotless test as getFullHostName without building the name, so it is true exactly when
	 * getFullHostName would append the suffix.
	 */
	public static boolean checkHostIsDeviceName(Server selServer) {
		boolean isDeviceName=false;
		if(selServer!=null) {
            if (!selServer.getHost().isEmpty()) {
                String hostName = selServer.getHost();
                if (!hostName.isEmpty() && hostName.indexOf(".")==-1) {
                    isDeviceName=true;
                }
            }
		}
		return isDeviceName;
	}
	public static boolean checkIsDDNS(String host){
		boolean result = false;
		if(host!=null && !host.isEmpty())
		{
			//check if it is myqnapcloud format => not DDNS
			if(checkIsMyQNAPcloud(host)){
				return result;
			}
			// charAt(0) and the last index are in range because empty strings were excluded above.
			if(host.charAt(0)!='.' && host.charAt(host.length()-1)!='.')
			{
				//check if there is .
				if(host.indexOf(".")!=-1)
				{
					//if there is at least one English character in the host string, it is DDNS.
					for(int i=0;i<host.length();i++)
					{
						if(host.charAt(i)>='A' && host.charAt(i)<='Z'
						|| host.charAt(i)>='a' && host.charAt(i)<='z')
						{
							result = true;
							break;
						}

					}
				}
			}
		}
		return result;
	}
	public static boolean checkIsLanExternalIP(String host)
	{
		boolean result=false;
		if(host!=null && host.isEmpty()==false)
		{
			//check how many . exist,if it is IP,it has 3 .
			if(QNAPCommonResource.countOccurrences(host,".")==3)
			{
				//there is no space in the head or tail of string.
				if(host.charAt(0)!=' ' && host.charAt(host.length()-1)!=' ')
				{
					//check each character,every character must be 0~9 or .
					result = true;
					for(int i=0;i<host.length();i++)
					{
						if(host.charAt(i)<'0' || host.charAt(i)>'9')
						{
							if(host.charAt(i)!='.')
							{
								result = false;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}
	public static int countOccurrences(String findInString, String findString) {
	    int i = 0;
	    int index = 0;

	    while((index = findInString.indexOf(findString, index)) != -1) {
	        index += findString.length();
	        i++;
	    }

	    return i;
	}
	/**
	 * True when the lowercased string contains the suffix anywhere, not only at its end.
	 */
	public static boolean checkIsMyQNAPcloud(String myQNAPcloudStr){
		boolean result=false;
		if(myQNAPcloudStr!=null && !myQNAPcloudStr.isEmpty())
		{
			result=true;
			if(!myQNAPcloudStr.toLowerCase().contains(MYQNAPCLOUD_FULL_PATH))
				result = false;
		}
		return result;
	}

	/**
	 * Strict comparison: two nulls or one null give false, two empty strings give true, one empty
	 * gives false, otherwise a case-insensitive equality decides; the lint suppression covers
	 * toLowerCase without a locale.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean checkIPTheSame(String address1, String address2) {
		boolean result = false;
		if (address1 != null && address2 != null) {
			if (address1.isEmpty() && address2.isEmpty()) {
				result = true;
			} else if (!address1.isEmpty() && !address2.isEmpty()) {
				if (address1.toLowerCase().equals(address2.toLowerCase()))
					result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

    /**
     * Lenient variant: any null gives false, but if either side is empty the pair counts as the
     * same, so ("", "nas.example.org") is true here while checkIPTheSame returns false.
     */
    public static boolean checkTwoAddressIsTheSame(String address1, String address2) {
        boolean result = true;
        if (address1 != null && address2 != null) {
            if (!address1.isEmpty() && !address2.isEmpty()) {
                if (!address1.toLowerCase().equals(address2.toLowerCase()))
                    result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
    //domains[1]: MyQNAPCloudDomain, domains[2]: DynamicDomain
    public static String checkIsSameNAS(Context ct, Server server, String[] domains){
		String errorString = "";
		String errorItem = "";
		if(server!=null) {
			// The myQNAPcloud check runs only when ErrorCode.validNASFWversion accepts "4.0.0"
			// against the server firmware and a reported domain exists; it then needs either an
			// earlier confirmed match or a non-empty reported domain.
			if (ErrorCode.validNASFWversion("4.0.0", server.getFWversion()) && domains[1] != null) {
				if (server.isSameNasConfirmSuccess() || !domains[1].isEmpty()) {
					if (server.getMycloudnas().isEmpty()) {
						// With no stored myQNAPcloud name the host is used instead, and only when
						// it is in myQNAPcloud form: "mynas" expands to "mynas.myqnapcloud.com"
						// and must equal domains[1] ignoring case, while a plain IP host is never
						// flagged.
						String host = QNAPCommonResource.getFullHostName(server);
						if(QNAPCommonResource.checkIsMyQNAPcloud(host) && QNAPCommonResource.checkIPTheSame(host, domains[1]) == false)
							errorItem = "myQNAPcloud";
					} else {
						if(QNAPCommonResource.checkIPTheSame(server.getMycloudnas(), domains[1]) == false){
							errorItem = "myQNAPcloud";
						}					
					}
				}
			}
			if (server.isUnknownDomainIP() == false && domains[2] != null) {
				// The lenient comparison means an empty stored or reported DDNS never raises a
				// mismatch.
				if (QNAPCommonResource.checkTwoAddressIsTheSame(server.getDDNS(), domains[2]) == false) {
					// A newline separates the items only when the first is present, giving
					// "myQNAPcloud\nDDNS" when both differ.
					errorItem += (!errorItem.isEmpty() ? "\n" : "") + "DDNS";
				}
			}
			if (!errorItem.isEmpty()) {
				errorString = ct.getResources().getString(R.string.login_wrong_nas, errorItem);
			}
		}
		return errorString;
	}
	public static Server cleanSever(Server oldServer, Context context){
		// The stored certificate is removed under the old server's unique ID before the copy is
		// made; oldServer must be non-null.
		CertificateHelper.removeCertification(oldServer.getUniqueID(), context);
		Server newServer=null;
		// The reset calls below all act on the new instance built from oldServer and clear the
		// identity fields learned from the device, the same-NAS confirmation and both connect
		// lists.
		newServer=new Server(oldServer);			
		newServer.setMAC0("");				
		newServer.setModelName("");			
		newServer.setFWversoin("");
        newServer.setInternalModelName("");
        newServer.setDisplayModelName("");
		newServer.setIsQGenie(false);
		newServer.setSameNasConfirmSuccess(false);
		newServer.CleanAlreadyConnectList();
		newServer.CleanConnectList();
		return newServer;
	}
	/**
	 * Check NAS TS/VS series to get number of bay to decide the images of NAS
	 * @param modelName
	 * @return nasImageResourceId
     */
	public static int getImageIdFromModelName(String modelName){

		// This default is the result for null or empty names, for unmatched series and for bay
		// counts with no branch below.
		int nasImageResourceId = R.drawable.ic_nas_unknown;
		DebugLog.log("Input NAS Model Name: " + (modelName != null ? modelName.trim() : null));
		if(modelName != null && !modelName.equals("")){

			String seriesString = "";
			String number = "";

			String modelNameLowerCase = modelName.toLowerCase();

			if(modelNameLowerCase.startsWith("tgb") || modelNameLowerCase.startsWith("qgenie")){

				DebugLog.log("NAS Model: Qgenie");
				nasImageResourceId = R.drawable.ic_qgenie;

			} else{

				// For a name of only dashes, such as "-", split returns an empty array and the
				// else branch below keeps the unknown icon.
				String[] splitString = modelNameLowerCase.split("-"); // e.g. "ts-453a" -> "ts", "453a"
				if(splitString != null && splitString.length > 0){

					seriesString = splitString[0];
					DebugLog.log("SeriesString: " + seriesString);
					if(seriesString.startsWith("is")){
						DebugLog.log("NAS Model: IS Series");
						nasImageResourceId = R.drawable.ic_nas_is;
					} else if(seriesString.startsWith("hs")){
						DebugLog.log("NAS Model: HS Series");
						nasImageResourceId = R.drawable.ic_nas_hs;
					} else{
						// Names without a second part, such as "ts", keep the unknown icon.
						if(splitString.length > 1 && splitString[1] != null && !splitString[1].toString().equals("")){
							number = splitString[1];
							boolean isU_Series = false;
							boolean isMini_Series = false;
							// The "u" test comes first, so a part containing both "u" and "mini"
							// is handled as U-series; "453u" in "ts-453u-rp" sets the U flag.
							if(number.contains("u")){
								isU_Series = true;
							} else if(number.contains("mini")){
								isMini_Series = true;
							}
							Pattern digitNonDigits = Pattern.compile("[^0-9]");
							// Drops every non-digit, e.g. "453a" becomes "453"; "mini" alone
							// becomes "" and reaches the unknown branch.
							number = digitNonDigits.matcher(number).replaceAll("").trim();

							if(number != null && number.isEmpty()==false){

								if(seriesString.startsWith("ts") || seriesString.startsWith("gs") || seriesString.startsWith("cs") || seriesString.startsWith("ss")
								   || seriesString.startsWith("tvs")){
									// Bays come from the digits divided by 100: "453" gives 4 and
									// "1685" gives 16, which maps to ic_nas_4u with U or ic_nas_10
									// without. Counts of 3, 7 or 9 without U keep the unknown
									// icon, and a digit run too long for an int makes parseInt
									// throw.
									int numberBay = Integer.parseInt(number)/100;

									if(isU_Series){
										if(numberBay > 0 && numberBay <= 4){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS U-Series 1~4 bay");
											nasImageResourceId = R.drawable.ic_nas_1u;
										} else if(numberBay > 4 && numberBay <= 8){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS U-Series 5~8 bay");
											nasImageResourceId = R.drawable.ic_nas_2u;
										} else if(numberBay > 8 && numberBay <= 12){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS U-Series 9~12 bay");
											nasImageResourceId = R.drawable.ic_nas_3u;
										} else if(numberBay > 12){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS U-Series 12 bay above");
											nasImageResourceId = R.drawable.ic_nas_4u;
										}
									} else if(isMini_Series){
										if(numberBay > 0){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Mini Series 1 bay above");
											nasImageResourceId = R.drawable.ic_nas_mini;
										}
									} else{
										if(numberBay == 1){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 1 bay");
											nasImageResourceId = R.drawable.ic_nas_1;
										} else if(numberBay == 2){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 2 bay");
											nasImageResourceId = R.drawable.ic_nas_2;
										} else if(numberBay == 4){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 4 bay");
											nasImageResourceId = R.drawable.ic_nas_4;
										} else if(numberBay == 5){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 5 bay");
											nasImageResourceId = R.drawable.ic_nas_5;
										} else if(numberBay == 6){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 6 bay");
											nasImageResourceId = R.drawable.ic_nas_6;
										} else if(numberBay == 8){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 8 bay");
											nasImageResourceId = R.drawable.ic_nas_8;
										} else if(numberBay >= 10){
											DebugLog.log("NAS Model: TS, GS, CS, SS, TVS Series 10 bay");
											nasImageResourceId = R.drawable.ic_nas_10;
										}
									}
								} else if(seriesString.startsWith("vs")){
									// "8000" gives 8 and "2012" gives 2, then the same U, mini and
									// plain bay ranges as above apply.
									int numberBay = Integer.parseInt(number)/1000; // ex:VS-8000U-RP (no display bay information)
									if(isU_Series) {
										if (numberBay > 0 && numberBay <= 4) {
											DebugLog.log("NAS Model: VS U-Series 1~4 bay");
											nasImageResourceId = R.drawable.ic_nas_1u;
										} else if (numberBay > 4 && numberBay <= 8) {
											DebugLog.log("NAS Model: VS U-Series 5~8 bay");
											nasImageResourceId = R.drawable.ic_nas_2u;
										} else if (numberBay > 8 && numberBay <= 12) {
											DebugLog.log("NAS Model: VS U-Series 9~12 bay");
											nasImageResourceId = R.drawable.ic_nas_3u;
										} else if (numberBay > 12) {
											DebugLog.log("NAS Model: VS U-Series 12 bay above");
											nasImageResourceId = R.drawable.ic_nas_4u;
										}
									} else if(isMini_Series){
										if(numberBay > 0){
											DebugLog.log("NAS Model: VS Mini Series 1 bay above");
											nasImageResourceId = R.drawable.ic_nas_mini;
										}
									}else {
										if (numberBay == 1) {
											DebugLog.log("NAS Model: VS Series 1 bay");
											nasImageResourceId = R.drawable.ic_nas_1;
										} else if (numberBay == 2) {
											DebugLog.log("NAS Model: VS Series 2 bay");
											nasImageResourceId = R.drawable.ic_nas_2;
										} else if (numberBay == 4) {
											DebugLog.log("NAS Model: VS Series 4 bay");
											nasImageResourceId = R.drawable.ic_nas_4;
										} else if (numberBay == 5) {
											DebugLog.log("NAS Model: VS Series 5 bay");
											nasImageResourceId = R.drawable.ic_nas_5;
										} else if (numberBay == 6) {
											DebugLog.log("NAS Model: VS Series 6 bay");
											nasImageResourceId = R.drawable.ic_nas_6;
										} else if (numberBay == 8) {
											DebugLog.log("NAS Model: VS Series 8 bay");
											nasImageResourceId = R.drawable.ic_nas_8;
										} else if (numberBay >= 10) {
											DebugLog.log("NAS Model: VS Series 10 bay");
											nasImageResourceId = R.drawable.ic_nas_10;
										}
									}
								}
							}
							else {
								DebugLog.log("NAS Model: Unknown");
								nasImageResourceId = R.drawable.ic_nas_unknown;
							}
						}
					}
				}
				else {
					DebugLog.log("NAS Model: Unknown");
					nasImageResourceId = R.drawable.ic_nas_unknown;
				}

			}
		}

		return nasImageResourceId;
	}
	
	/**
	 * Hands the connection to HttpRequestSSLUtil with the server ID and hostname-verification
	 * flag; any exception is only logged, so the caller gets no signal that setup failed.
	 */
	public static void setConnectionInfo(HttpsURLConnection urlConnection, String serverUniqueID, boolean isVerifyHostName, Context ct) {
		try {
			DebugLog.log("setConnectionInfo called, serverID :" + serverUniqueID );
			HttpRequestSSLUtil certificateCheck=new HttpRequestSSLUtil(ct,serverUniqueID,isVerifyHostName);				
			certificateCheck.setConnectionInfo(urlConnection);
		} catch (Exception e) {
			DebugLog.log(e);
		}		
	}
}
