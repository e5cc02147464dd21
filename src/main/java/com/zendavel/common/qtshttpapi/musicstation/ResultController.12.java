package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.JsonParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceHistory;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import com.zendavel.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps Music Station and NAS HTTP calls. Each method builds a URL without its scheme
 * ("://host:port/...") and passes an SSL flag to Command_Execution. It then writes an error code
 * into the CommandResultController. In this class 81 is success, 90 is an argument rejected before
 * any request, 88 is a thrown exception and 91 is a reply that was not accepted.
 */
public class ResultController {
	/**
	 * Passed as is to Command_Execution by every overload that takes no timeout.
	 */
	private int timeout = -1;
	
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
			String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&v=%s", sessionInfo.getServerHost(), sessionInfo.getPortInt(), getMathRandom(), sessionInfo.getSid(), URLEncoder.encode(renderID, "UTF-8"), tmpVolume );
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
}
