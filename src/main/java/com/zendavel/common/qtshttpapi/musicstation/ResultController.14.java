package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class ResultController {
	/**
	 * Passed to the requests by the overloads that take no timeout argument.
	 */
	private int timeout = -1;
	private Context context;

	public boolean setBluetoothStop(Session session, String aid, String did, CommandResultController commandResultController, int timeout){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Null or empty arguments set 90 and return false without sending a request.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            // The scheme is left off this URL; whether the request uses https goes to
            // Command_Execution as a separate flag taken from session.getSSL(). Only did is
            // URL-encoded here; aid and the sid go into the query as given.
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=stop"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			// A null result skips parsing, so the code set at the end stays at the starting value
			// 80 rather than 91.
			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				// The reply is parsed only when the controller holds 81 after the request. Success
				// also needs a QDocRoot document whose status tag is exactly "1"; any other reply
				// sets 91.
				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothVolume( Session session, String aid, String did, int volumeValue, CommandResultController commandResultController ){
        boolean isSuccess = false;
        // Uses the controller's default timeout field.
        isSuccess = setBluetoothVolume( session, aid, did, volumeValue, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothVolume( Session session, String aid, String did, int volumeValue, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Volume must already be within 0 to 100, or the call stops here with 90.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") || volumeValue < 0 || volumeValue > 100){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        int tmpVolumeValue=0;
        try{
            if(volumeValue < 0)
                tmpVolumeValue = 0;
            else if(volumeValue > 100)
                tmpVolumeValue = 100;
            else
                tmpVolumeValue = volumeValue;

            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&v=%s&type=setvolume"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8"), tmpVolumeValue );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothRepeatMode( Session session, String aid, String did, int repeatMode, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothRepeatMode( session, aid, did, repeatMode, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothRepeatMode( Session session, String aid, String did, int repeatMode, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        // Only repeat modes 1, 2 and 3 get past this check.
        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") || repeatMode < 1 || repeatMode > 3){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        int tmpRepeatMode = 1;
        try{
            if(repeatMode > 0)
                tmpRepeatMode = repeatMode;
            else
                tmpRepeatMode = 1;

			msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&r=%s&type=setrepeatmode"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8"), tmpRepeatMode );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothConnectDevice( Session session, String aid, String did, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothConnectDevice( session, aid, did, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothConnectDevice( Session session, String aid, String did, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=conn"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

    public boolean setBluetoothDisconnectDevice( Session session, String aid, String did, CommandResultController commandResultController ){
        boolean isSuccess = false;
        isSuccess = setBluetoothDisconnectDevice( session, aid, did, commandResultController, timeout );
        return isSuccess;
    }

    public boolean setBluetoothDisconnectDevice( Session session, String aid, String did, CommandResultController commandResultController, int timeout ){
        String msg;
        String result[];
        boolean isSuccess = false;
        int rtn_code = 80;

        if( session == null || aid == null || aid.equals("") || did == null || did.equals("") ){
            if(commandResultController != null){
            	commandResultController.setErrorCode(90);
            }
           return isSuccess;
        }

        try{
            msg = String.format(Locale.US,"://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=disconn"
			            ,session.getServerHost(),session.getPortInt(), this.getMathRandom(), session.getSid(), aid, URLEncoder.encode( did , "UTF-8") );

            DebugLog.log("Command msg -> "+msg);

            boolean useSSL = session.getSSL().equals("https://")?true:false;
            result=Command_Execution(msg,timeout,commandResultController,useSSL,session.getServer());

			if(result!=null){
				DebugLog.log("result[0]: "+result[0]);

				if( commandResultController.getErrorCode() == 81 ){
					if( result[0].contains("QDocRoot") ){
						DocXMLParser docParser = new DocXMLParser(result[0].getBytes());

						String status = docParser.getTagValue("status");
						if(status != null && status.equals("1")){
							isSuccess = true;
							rtn_code = 81;
						}
					}
				}
				if( !isSuccess )
					rtn_code = 91;
			}
        } catch ( Exception e ){
            DebugLog.log(e);
            rtn_code = 88;
            isSuccess = false;
        }

		if(commandResultController != null){
			commandResultController.setErrorCode(rtn_code);
		}
		return isSuccess;

	}

	/**
	 * Builds the ports to try, keyed by their decimal text. The scanned port is always included,
	 * and the configured port is added when its text differs. The server's SSL setting "1" adds
	 * 443; any other setting adds 8080, unless already present. Example: scanned 8080, configured
	 * "8081", SSL "0" gives {"8080"->8080, "8081"->8081}, and 8080 is not added twice. Keys
	 * compare as text, so a configured "08080" adds a second entry with the same value 8080. A
	 * configured port that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	private HashMap<String,Integer> getPortCandidate(String connectAddr,String connectPort,Server server){
		int nasScanedPort = getSystemPort(connectAddr,connectPort,server);
		HashMap<String,Integer> portCandidate = new HashMap<String,Integer>();

        portCandidate.put(Integer.toString(nasScanedPort), nasScanedPort);
        if(!(Integer.toString(nasScanedPort).equals(connectPort))) {
        	portCandidate.put(connectPort, Integer.parseInt(connectPort));
        }
        
        boolean origIsSSL = server.getSSL().equals("1")?true:false;
        if(origIsSSL&&(portCandidate.get("443")==null))  { portCandidate.put("443", 443); }
        else if((!origIsSSL)&&(portCandidate.get("8080")==null)) { portCandidate.put("8080", 8080); }
		
		return portCandidate;
	}

	/**
	 * URLEncoder.encode writes a space as "+" and a literal plus as "%2B", so after encoding every
	 * "+" stands for a space. This rewrites those as "%20", for example "a+b" becomes "a%20b". A
	 * string with no "+" comes back unchanged.
	 */
	private String replaceBlank(String inputStr){
		String blankStr = "+";
		String uriStr = "%20" ;
		final String tmp_str;
		if(inputStr.contains(blankStr)){

			tmp_str = inputStr.replace(blankStr, uriStr);
		}
		else{
			tmp_str = inputStr;
		}
		return tmp_str;
	}

	private int getFileSize(String msg,int timeout,CommandResultController commandResultController){
		// The size lookup goes through Command with the context held by this controller; the
		// result comes from Command.getFileSize, which also reports through
		// commandResultController.
		Command httpConnection = new Command(context,msg,timeout);
		return httpConnection.getFileSize(commandResultController);
	}

	/**
	 * Holder for per-server details. Only the verified-period accessors are synchronized; the
	 * other fields have no locking, so threads sharing one instance must coordinate access to
	 * them.
	 */
	private static class ResultControllerInfo{
		private Server server = null;
		private int nasFirmwareVersion = 0;
		private String systemSID = "";
		private boolean isSystemAdmin = false;
		/**
		 * Starts at -1 until a period is set.
		 */
		private long verfiedPeriod = -1;

		public Server getServer() {
			return server;
		}
		public void setServer(Server server) {
			this.server = server;
		}
		public int getNasFirmwareVersion() {
			return nasFirmwareVersion;
		}
		public void setNasFirmwareVersion(int nasFirmwareVersion) {
			this.nasFirmwareVersion = nasFirmwareVersion;
		}
		public String getSystemSID() {
			return systemSID;
		}
		public void setSystemSID(String systemSID) {
			this.systemSID = systemSID;
		}
		public boolean isSystemAdmin() {
			return isSystemAdmin;
		}
		public void setSystemAdmin(boolean isSystemAdmin) {
			this.isSystemAdmin = isSystemAdmin;
		}
		synchronized public long getVerfiedPeriod() {
			return verfiedPeriod;
		}
		synchronized public void setVerfiedPeriod(long verfiedPeriod) {
			this.verfiedPeriod = verfiedPeriod;
		}
	}
}
