/*
 * Sends requests to a NAS's CGI endpoints and reports each outcome through two channels. The
 * parsed XML object goes to a ResultEventObjectListener with status 1, or null with status 8. A
 * CommandResultController receives an error code and can be polled for cancellation. Each request
 * method except setRequest follows the same sequence: return early if already cancelled, derive
 * SSL from the scheme prefix stored on the Session or Server, format a URL without a scheme, call
 * HelperFunction.Command_Execution, check cancellation again, then parse result[0] with
 * SaxXMLParser. setRequest instead opens the HTTP or HTTPS connection itself and returns the body
 * text.
 */
package com.zendavel.common.qtshttpapi.nassystem;

import android.content.Context;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.photostation.HelperFunction;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class ResultController 
{
	final private static int USER_ACCOUNT_SYSTEM 		= 1;
	final private static int USER_ACCOUNT_STATION		= 2;
	private static final String ENC 			= "UTF-8";
	private static final String HEADER_TYPE_SET = "application/text; charset=utf-8"; 
	private static final String HEADER_TYPE_SET_2 = "application/xml"; 
	final public static String HEADER_TYPE		= "Content-Type";
	final public static String HEADER_TYPE_2	= "Accept";
	final public static String KEY_SORT_ITEM    = "SortItem";
    final public static String KEY_SORT_ORDER	= "SortOrder";
	/**
	 * The four STATE_ values are distinct powers of two, so they can be OR-ed into one bit set;
	 * for example 2 | 8 = 10 carries both the host flag and the password flag.
	 */
	final public static int STATE_PRECONDITION_PASS	= 1;
	final public static int STATE_HOSTIP_INVALID	= 2;
	final public static int STATE_USERID_INVALID	= 4;
	final public static int STATE_USERPWD_INVALID	= 8;
	/**
	 * setRequest compares its loginMethod argument against METHOD_TUTK_TUNNEL and
	 * METHOD_TUTK_TUNNEL_RETRY to pick longer timeouts; every other METHOD_ value gets TIMEOUT.
	 */
	final public static int METHOD_HOST		= 0;
	final public static int METHOD_LOCAL	= 1;
	final public static int METHOD_MYCLOUDNAS	= 2;
	final public static int METHOD_DDNS		= 3;
	final public static int METHOD_EXTERNAL	= 4;
	final public static int METHOD_TUTK_TUNNEL	= 5;
	final public static int METHOD_TUTK_TUNNEL_RETRY	= 6;
	final public static int TIMEOUT_CONECTION	= 3600000;      //1 hour
	final public static int TIMEOUT_SOCKET		= 3600000;      //1 hour
	/**
	 * Default connect and read timeout in milliseconds, used by setRequest and by every request
	 * method in this class.
	 */
	final public static int TIMEOUT				= 30000;      //30 seconds
	private long time_getsid					= 0;
	private Session mSession;
	private String session_id;
	private Command command ;
	private Command_SSL commandSSL;
	private Context context ;
	private String serverUserId = "";
	/**
	 * Starts as USER_ACCOUNT_SYSTEM; no method in this class assigns it.
	 */
	private int loginAccountSetting = USER_ACCOUNT_SYSTEM;
	/**
	 * A null context leaves the field null. That null is then handed to Command_Execution by every
	 * request method.
	 */
	public ResultController(Context context)
	{
		if(context != null){
			this.context = context;
		}
	}
	public Session getSession(){
		return mSession;
	}
	
	public void setLoginInfo(String hostIP,int port,boolean isSSL, String firmware, String sid){
		mSession = new Session();
		mSession.setServerHost(hostIP);
		mSession.setPortInt(port);
		mSession.setSid(sid);
		mSession.setFirmwareVersion(firmware);		
		if(isSSL)
			mSession.setSSL("https://");
		else
			mSession.setSSL("http://");
	}
	/**
	 * Sets only host, port and scheme on a new Session. Sid and firmware stay at whatever a new
	 * Session holds until setLoginInfo replaces the whole object.
	 */
	public ResultController(Context context,String hostIP,int port,boolean isSSL , String userID, String userPWS)
	{
		this(context);
		mSession = new Session();
		mSession.setServerHost(hostIP);
		mSession.setPortInt(port);
		if(isSSL)
			mSession.setSSL("https://");
		else
			mSession.setSSL("http://");
	}
	
	/**
	 * Delegates to the private overload with the 30,000 ms default.
	 */
	public void Authentication(Session session,CommandResultController Index)
	{
		Authentication(session,Index,TIMEOUT);
	}
	
	/**
	 * Performs no network call. It only records a code on Index: 90 when session is null, 80
	 * otherwise. With a null Index it has no effect.
	 */
	private void Authentication(Session session,CommandResultController Index,int commandTimeout)
	{
		int errCode = 80;
		if(session == null){
			if( Index != null )
				Index.setErrorCode( 90 );
		}
		else{
			if( Index != null )
				Index.setErrorCode( errCode );
		}
	}
	
	/**
	 * Fetches url with GET and returns the body, with each line terminated by '\n'. It returns ""
	 * on any caught I/O error, on cancellation or on an empty body, so the result is never null.
	 * With domainFlag false the URL must be https, because the cast to HttpsURLConnection would
	 * otherwise throw ClassCastException, which none of the catch clauses handle. With domainFlag
	 * true an https URL still works, since HttpsURLConnection extends HttpURLConnection, but
	 * setConnectionInfo is then skipped.
	 */
	public String setRequest(Session user, Server server, String url , boolean domainFlag, int loginMethod, CommandResultController Index)
	{
		String result = null;
		StringBuilder sb = null;
		String line = null;
		BufferedReader rd = null;
		HttpsURLConnection sslconnection = null;
		HttpURLConnection httpconnection = null;
		try {
			if(domainFlag)
			{
				httpconnection = (HttpURLConnection)new URL(url).openConnection();
				httpconnection.setUseCaches(false);
				httpconnection.setDoOutput(false);
				httpconnection.setDoInput(true);
				httpconnection.setRequestMethod("GET");
				// Timeout tiers for the plain branch: 120,000 ms for METHOD_TUTK_TUNNEL_RETRY,
				// 60,000 ms for METHOD_TUTK_TUNNEL, otherwise TIMEOUT (30,000 ms). Both connect
				// and read use the same value.
				if(loginMethod == ResultController.METHOD_TUTK_TUNNEL_RETRY){
					DebugLog.log("loginMethod: "+loginMethod);
					httpconnection.setConnectTimeout(120000);
					httpconnection.setReadTimeout(120000);
				}
				else if(loginMethod == ResultController.METHOD_TUTK_TUNNEL){
					DebugLog.log("loginMethod: "+loginMethod);
					httpconnection.setConnectTimeout(60000);
					httpconnection.setReadTimeout(60000);
				}
				else {
					httpconnection.setConnectTimeout(TIMEOUT);
					httpconnection.setReadTimeout(TIMEOUT);
				}
				// Registering the connection before connect() gives the controller a handle to it
				// while the call blocks. The finally block clears it again on every path.
				if( Index != null )
					Index.setHttpUrlConnection(httpconnection);
				httpconnection.connect();
				rd = new BufferedReader(new InputStreamReader(
						httpconnection.getInputStream()));

				sb = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					// readLine strips line terminators, so '\n' is re-added; a body "a\r\nb"
					// becomes "a\nb\n".
					sb.append(line + '\n');
					// a cancelled command drops the partial response
					if( Index != null && Index.isCancelled() )
					{
						httpconnection.disconnect();
						sb = null;
						break;
					}
				}
			}
			else
			{
				final String NO_DATA = new String();
				sslconnection = (HttpsURLConnection)new URL(url).openConnection();		
				// Prefers the explicit server, then the session's server, and falls back to
				// NO_DATA when both are null. The certificate flag follows the same order, falling
				// back to false.
				final String uniqueID = (null != server) ? server.getUniqueID() : ((null != user) ? user.getServer().getUniqueID() : NO_DATA);	
				final boolean isSslCertificatePass = (null != server) ? server.isSslCertificatePass() : ((null != user) ? user.getServer().isSslCertificatePass() : false);
				
				DebugLog.log( "isCertificatePass = "+ isSslCertificatePass );
				// Runs before any request property is set and before connect(), so whatever
				// HttpRequestSSLUtil applies is in place before the handshake. No context is
				// available here, so null is passed.
				ResultController.setConnectionInfo(sslconnection, uniqueID, isSslCertificatePass, null );

				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(false);
				sslconnection.setDoInput(true);
				sslconnection.setRequestMethod("GET");
				// Same timeout tiers as the plain branch: 120,000, 60,000 or 30,000 ms.
				if(loginMethod == ResultController.METHOD_TUTK_TUNNEL_RETRY){
					DebugLog.log("loginMethod: "+loginMethod);
					sslconnection.setConnectTimeout(120000);
					sslconnection.setReadTimeout(120000);
				}
				else if(loginMethod == ResultController.METHOD_TUTK_TUNNEL){
					DebugLog.log("loginMethod: "+loginMethod);
					sslconnection.setConnectTimeout(60000);
					sslconnection.setReadTimeout(60000);
				}
				else {
					sslconnection.setConnectTimeout(TIMEOUT);
					sslconnection.setReadTimeout(TIMEOUT);
				}
				if( Index != null )
					Index.setHttpUrlConnection(sslconnection);
				sslconnection.connect();

				rd = new BufferedReader(new InputStreamReader(
						sslconnection.getInputStream()));

				sb = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					sb.append(line + '\n');
					// a cancelled command drops the partial response
					if( Index != null && Index.isCancelled() )
					{
						sslconnection.disconnect();
						sb = null;
						break;
					}
				}
			}
			// Reached after a normal end of stream and after a cancellation break. In the
			// cancelled case sb is null, so the method returns "".
			rd.close(); 

		}catch(SocketTimeoutException e){
			if( Index != null && !Index.isCancelled() )	
				Index.setErrorCode(2);
			e.printStackTrace();
			DebugLog.log(e);
		}catch(EOFException e){
			if( Index != null && !Index.isCancelled() )	
				Index.setErrorCode(4);
			e.printStackTrace();
			DebugLog.log(e);
		}catch(SSLHandshakeException e){
			if( Index != null && !Index.isCancelled() )	
				Index.setErrorCode(41);
			e.printStackTrace();
			DebugLog.log(e);
		}catch(IOException e){
			// A general IOException whose message contains "was not verified" is filed under the
			// same code as a handshake failure (41). Any other IOException gets the timeout code
			// (2).
			if( Index != null )	
			{
				if( e.getMessage().contains("was not verified") )
				{
					if( !Index.isCancelled() )
						Index.setErrorCode(41);
				}
				else
				{
					if( !Index.isCancelled() )
						Index.setErrorCode(2);
				}
			}
			e.printStackTrace();
			DebugLog.log(e);
		} finally {
			// Runs on success, cancellation and exceptions alike, so the controller never keeps a
			// connection this method has finished with.
			if( Index != null )
				Index.setHttpUrlConnection(null);
			
		}
		if(sb != null){
			result = sb.toString();
		}
		// Collapses both null (error or cancel) and an empty body into "".
		if( result == null || result.length() == 0 )
			return "";
		return result;
	}
	
	/**
	 * Builds an HttpRequestSSLUtil from context, uniqueID and the certificate flag and lets it
	 * configure the connection. Any exception is logged and swallowed, so the caller carries on
	 * with the connection either way.
	 */
	public static void setConnectionInfo(HttpsURLConnection connection, String uniqueID, boolean isCertificatePass, Context context)
	{
		try
		{
			HttpRequestSSLUtil httpRequestSSL = new HttpRequestSSLUtil(context,uniqueID,isCertificatePass);
			httpRequestSSL.setConnectionInfo(connection);
		} catch (Exception e)
		{
			e.printStackTrace();
			DebugLog.log(e);
		}
	}
	
	/**
	 * Delegates with TIMEOUT as commandTimeout.
	 */
	public void getSystemInfomation(Session session, ResultEventObjectListener listener, CommandResultController Index)
	{
		getSystemInfomation(session,listener,Index,TIMEOUT);
	}
	
	private void getSystemInfomation(Session session, ResultEventObjectListener listener, CommandResultController Index, int commandTimeout)
	{
		int errCode = 80;
		int timeout = commandTimeout;
		// Cancellation is checked at entry, before the request and after it, so a command
		// cancelled at any of those points returns without calling the listener or setting a code.
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		try
		{
			int randomnumber = 0;
			
			// The URL starts at "://" with no scheme; the scheme choice travels separately as
			// isSSL. For host "myhost", port 8080 and sid "abc" this yields
			// "://myhost:8080/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=0&sid=abc".
			String destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=%d&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),randomnumber,session.getSid());
			DebugLog.log("get system destUrl = " + destUrl);
			if(Index != null && Index.isCancelled())
				return;
			
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			// A command cancelled during Command_Execution returns here, so the listener never
			// sees its result.
			if(Index != null && Index.isCancelled())
				return;
			
			// result[0] holds the body text. If it is null the listener gets 8. A parse failure is
			// caught by the inner try and also gives 8, so errCode stays 80 in both cases.
			if( result[0] != null )
			{
				XMLGettersSettersSystemInformation XMLObject = null;
				DebugLog.log("get system result[0] length = " + result[0].length() );
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					
					BaseSaxXMLParser XmlObj = new XMLGettersSettersSystemInformation();
					// The handler object is passed in and the cast assumes getParseData hands back
					// an object of that same type. A different type or a null return would throw
					// inside the inner try and lead to status 8.
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
	                XMLObject = (XMLGettersSettersSystemInformation)parse.getParseData();
                    // Read only for logging; a null parse result would fail here and be reported
                    // as status 8.
                    String displaymodelname = XMLObject.getDisplaymodelname();
                   
                    DebugLog.log("get system displaymodelname = "+ displaymodelname );
                    listener.executeFinished(1, XMLObject);
				} catch(Exception e)
				{
					e.printStackTrace();
					listener.executeFinished(8, null);
				}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			// Reached when something outside the parse block throws, for example
			// Command_Execution. The listener is not called on this path, and Index gets 88
			// instead of 80.
			DebugLog.log(e);
			errCode = 88;
		}
		// On the normal path Index receives 80 whether the listener was given 1 or 8.
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Same flow as getSystemInfomation, but it adds sysHealth=1 to the query and parses into
	 * XMLGettersSettersSystemHealth. The timeout is fixed at TIMEOUT.
	 */
	public void getSystemHealth(Session session, ResultEventObjectListener listener, CommandResultController Index)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		try
		{
			int randomnumber = 0;
			
			// Five arguments fill the five conversions in order; the trailing "1" fills the
			// sysHealth placeholder.
			String destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=%d&sid=%s&sysHealth=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),randomnumber,session.getSid(), "1");
			DebugLog.log("get system destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;

			if( result[0] != null )
			{				
				XMLGettersSettersSystemHealth XMLObject = null;
				DebugLog.log("get system result[0] length = " + result[0].length() );
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersSystemHealth();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersSystemHealth)parse.getParseData();
	                String status = XMLObject.getStatus();
	
	                DebugLog.log("get system  status = "+ status);
	                listener.executeFinished(1, XMLObject);
	
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Requests the bandwidth chart and parses the response with the same
	 * XMLGettersSettersSystemHealth handler as getSystemHealth.
	 */
	public void getBandwidthInformation(Session session, ResultEventObjectListener listener, CommandResultController Index)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		try
		{
			int randomnumber = 0;
			
			// %4$s takes the fourth argument explicitly, so host and port fill the two plain %s
			// and sid lands in sid=. randomnumber, the third argument, is skipped.
			String destUrl = String.format("://%s:%s/cgi-bin/management/chartReq.cgi?chart_func=bandwidth&sid=%4$s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),randomnumber,session.getSid());
			DebugLog.log("get system destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			if( result[0] != null )
			{				
				XMLGettersSettersSystemHealth XMLObject = null;
				DebugLog.log("get system result[0] length = " + result[0].length() );
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersSystemHealth();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersSystemHealth)parse.getParseData();
	                String status = XMLObject.getStatus();
	
	                DebugLog.log("get system  status = "+ status);
	                listener.executeFinished(1, XMLObject);
	
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Queries the notification subfunction and parses the reply into
	 * XMLGettersSettersPushNotification. The full body is logged before parsing.
	 */
	public void getServerCreatePairStatus(Session session, ResultEventObjectListener listener, CommandResultController Index)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		try
		{
			// Three %s fill in order: host, port, sid.
			String destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),session.getSid());
			DebugLog.log("destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			if( result[0] != null )
			{				
				XMLGettersSettersPushNotification XMLObject = null;
				DebugLog.log("get system result[0] = " + result[0] );
				DebugLog.log("get system result[0] length = " + result[0].length() );
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersPushNotification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersPushNotification)parse.getParseData();
	
	                listener.executeFinished(1, XMLObject);
	
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}

	/**
	 * Seven of the fields are URL-encoded and then have '+' turned into %20. device_and_app_id,
	 * language and enable are inserted as given, so they must already be URL-safe. The seven
	 * encoded arguments must be non-null: URLEncoder.encode throws NullPointerException, which
	 * these catch clauses do not handle, and the call sits outside the outer try.
	 */
	public void createPNPair(Session session, ResultEventObjectListener listener, CommandResultController Index,
			String deviceType,
			String os_type,
			String os_version,
			String app_id,
			String app_version,
			String user_name,
			String device_and_app_id,
			String language,
			String enable,
			String device_name)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		String deviceTypeTempTage="";
		String os_typeTempTage="";
		String os_versionTempTage="";
		String app_idTempTage="";
		String app_versionTempTage="";
		String user_nameTempTage="";
		String device_nameTempTage="";
		
		try {
			// Example: "my phone" encodes to "my+phone", and replaceBlank turns that into
			// "my%20phone". A literal '+' in the input is encoded as %2B first, so it is not
			// affected.
			deviceTypeTempTage=URLEncoder.encode(deviceType, ENC);
			deviceTypeTempTage=replaceBlank(deviceTypeTempTage);

		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			os_typeTempTage=URLEncoder.encode(os_type, ENC);
			os_typeTempTage=replaceBlank(os_typeTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			os_versionTempTage=URLEncoder.encode(os_version, ENC);
			os_versionTempTage=replaceBlank(os_versionTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			app_idTempTage=URLEncoder.encode(app_id, ENC);
			app_idTempTage=replaceBlank(app_idTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			app_versionTempTage=URLEncoder.encode(app_version, ENC);
			app_versionTempTage=replaceBlank(app_versionTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			user_nameTempTage=URLEncoder.encode(user_name, ENC);
			user_nameTempTage=replaceBlank(user_nameTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			device_nameTempTage=URLEncoder.encode(device_name, ENC);
			device_nameTempTage=replaceBlank(device_nameTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
        
		try
		{
			// Thirteen %s conversions match thirteen arguments position by position. Adding a
			// query parameter means adding a placeholder and an argument at the same position.
			String destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationCreate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),deviceTypeTempTage,os_typeTempTage,os_versionTempTage,app_idTempTage,app_versionTempTage,user_nameTempTage,device_and_app_id,language,enable,device_nameTempTage, session.getSid());
			DebugLog.log("get system destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			if( result[0] != null )
			{				
				XMLGettersSettersPushNotification XMLObject = null;
				DebugLog.log("create pair result[0] = " + result[0] );
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersPushNotification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersPushNotification)parse.getParseData();
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Same as createPNPair, with pair_id inserted as given just before sid.
	 */
	public void updatePNPair(Session session, ResultEventObjectListener listener, CommandResultController Index,
			String deviceType,
			String os_type,
			String os_version,
			String app_id,
			String app_version,
			String user_name,
			String device_and_app_id,
			String language,
			String enable,
			String device_name,
			String pair_id)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		String deviceTypeTempTage="";
		String os_typeTempTage="";
		String os_versionTempTage="";
		String app_idTempTage="";
		String app_versionTempTage="";
		String user_nameTempTage="";
		String device_nameTempTage="";
		
		try {
			deviceTypeTempTage=URLEncoder.encode(deviceType, ENC);
			deviceTypeTempTage=replaceBlank(deviceTypeTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			os_typeTempTage=URLEncoder.encode(os_type, ENC);
			os_typeTempTage=replaceBlank(os_typeTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			os_versionTempTage=URLEncoder.encode(os_version, ENC);
			os_versionTempTage=replaceBlank(os_versionTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			app_idTempTage=URLEncoder.encode(app_id, ENC);
			app_idTempTage=replaceBlank(app_idTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			app_versionTempTage=URLEncoder.encode(app_version, ENC);
			app_versionTempTage=replaceBlank(app_versionTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			user_nameTempTage=URLEncoder.encode(user_name, ENC);
			user_nameTempTage=replaceBlank(user_nameTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			device_nameTempTage=URLEncoder.encode(device_name, ENC);
			device_nameTempTage=replaceBlank(device_nameTempTage);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try
		{
			// Fourteen %s conversions: host, port, the ten fields, pair_id, then sid.
			String destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationUpdate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&pair_id=%s&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),deviceTypeTempTage,os_typeTempTage,os_versionTempTage,app_idTempTage,app_versionTempTage,user_nameTempTage,device_and_app_id,language,enable,device_nameTempTage, pair_id, session.getSid());
			DebugLog.log("update pair destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			
			// Logged before the null check, so a null body appears in the log as "null".
			DebugLog.log( " result[0] = "+result[0] );
			if( result[0] != null )
			{				
				XMLGettersSettersPushNotification XMLObject = null;
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersPushNotification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersPushNotification)parse.getParseData();
					DebugLog.log("XMLGettersSettersPushNotification data pair id = "+XMLObject.getPairID());
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Looks up one pairing by pair_id, which is inserted without encoding, and parses the reply
	 * into XMLGettersSettersPushNotification.
	 */
	public void queryPNPair(Session session, ResultEventObjectListener listener, CommandResultController Index,String pair_id)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		
		DebugLog.log("session.getServerHost() = "+ session.getServerHost() );
		DebugLog.log("session.getPortInt() = "+ session.getPortInt() );
		DebugLog.log("session.getSid() = "+ session.getSid() );
		
		try
		{
			String destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationQuery&pair_id=%s&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),pair_id,session.getSid());
			DebugLog.log("destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			
			DebugLog.log("query pair result[0] = " + result[0] );
			if( result[0] != null )
			{				
				XMLGettersSettersPushNotification XMLObject = null;
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersPushNotification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersPushNotification)parse.getParseData();
					DebugLog.log( "XMLGettersSettersPushNotification data = "+XMLObject );
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	/**
	 * Unlike the other session-based methods, it does not log host, port or sid before the
	 * request. The rest of the flow matches queryPNPair.
	 */
	public void deletePNPair(Session session, ResultEventObjectListener listener, CommandResultController Index,String pair_id)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}

		try
		{
			String destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationDelete&pair_id=%s&sid=%s"
					,session.getServerHost(), (String.valueOf(session.getPortInt())),pair_id,session.getSid());
			DebugLog.log("destUrl = " + destUrl );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			
			DebugLog.log( "result[0] = "+result[0] );
			if( result[0] != null )
			{				
				XMLGettersSettersPushNotification XMLObject = null;
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersPushNotification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersPushNotification)parse.getParseData();
					DebugLog.log("XMLGettersSettersPushNotification data pair id = "+XMLObject.getPairID());
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}

	/**
	 * Works from a Server instead of a Session and sends no sid. The host, port and SSL prefix all
	 * come from the Server. The username is inserted as given, and the password goes through
	 * PasswordEncode.ezEncode and then replaceBlank.
	 */
	public void sendEmergencyCodeByEmail(Server server, ResultEventObjectListener listener, CommandResultController Index)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = server.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}
		

		try
		{
			
			DebugLog.log("server.getUsername() = "+ server.getUsername() );
			String destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?send_mail=1&user=%s&pwd=%s&serviceKey=1&service=1"
					,server.getHost(), (String.valueOf(server.getPortInt())),server.getUsername(),replaceBlank(PasswordEncode.ezEncode(server.getPassword())));
			// Only host and port are logged here, not destUrl, which contains the encoded
			// password.
			DebugLog.log("send_mail request to " + server.getHost() + ":" + server.getPortInt() );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			
			DebugLog.log("result[0] = "+result[0]);
			if( result[0] != null )
			{				
				// Result is parsed into XMLGettersSettersTwoStepVerification; getAuthPassed is
				// read only for the log line.
				XMLGettersSettersTwoStepVerification XMLObject = null;
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersTwoStepVerification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersTwoStepVerification)parse.getParseData();
			        DebugLog.log("passed is" +XMLObject.getAuthPassed());
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}
	
	/**
	 * Same URL shape as sendEmergencyCodeByEmail, but with get_question=1 and q_lang added
	 * unencoded. The result is parsed into XMLGettersSettersTwoStepVerification.
	 */
	public void getSecurityQuestion(Server server, ResultEventObjectListener listener, CommandResultController Index,String q_lang)
	{
		int errCode = 80;
		int timeout = TIMEOUT;
		if(Index != null && Index.isCancelled())
			return;
		boolean isSSL = server.getSSL().equals("https://");
		if(isSSL)
		{
			isSSL = true;
			timeout = TIMEOUT;
		}

		try
		{
			
			DebugLog.log("server.getUsername() = "+ server.getUsername() );
			String destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?get_question=1&user=%s&pwd=%s&q_lang=%s&serviceKey=1&service=1"
					,server.getHost(), (String.valueOf(server.getPortInt())),server.getUsername(),replaceBlank(PasswordEncode.ezEncode(server.getPassword())), q_lang);
			DebugLog.log("get_question request to " + server.getHost() + ":" + server.getPortInt() + ", q_lang = " + q_lang );
			if(Index != null && Index.isCancelled())
				return;
			DebugLog.log( "" );
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, timeout, Index);
			
			if(Index != null && Index.isCancelled())
				return;
			
			DebugLog.log("result[0] = "+result[0]);
			if( result[0] != null )
			{				
				XMLGettersSettersTwoStepVerification XMLObject = null;
				ByteArrayInputStream bs = new ByteArrayInputStream(result[0].getBytes());
				try
				{
					BaseSaxXMLParser XmlObj = new XMLGettersSettersTwoStepVerification();
					SaxXMLParser parse = new SaxXMLParser(result[0].getBytes(),XmlObj);
			        XMLObject = (XMLGettersSettersTwoStepVerification)parse.getParseData();
			        // Read for logging only; a null parse result fails here and the listener gets
			        // 8.
			        DebugLog.log("Security Question No. is " +XMLObject.getSecurity_question_no());
	                listener.executeFinished(1, XMLObject);
	            } catch (Exception e) 
	            { 
	            	e.printStackTrace();
	            	listener.executeFinished(8, null);
		       	}
			}
			else
			{
				listener.executeFinished(8, null);
			}
			
		}catch(Exception e){
			DebugLog.log(e);
			errCode = 88;
		}
		if( Index != null )
			Index.setErrorCode(errCode);
	}

	// URLEncoder turns spaces into '+'; they are sent as %20 instead
	private String replaceBlank(String str) {
		String dest = "";
		// Every '+' is rewritten, and a string without one is returned as is. Since callers apply
		// this after URLEncoder, only encoded spaces are changed. A null str throws
		// NullPointerException.
		if (str.contains("+")) {
			dest = str.replace("+", "%20");
		} else
			dest = str;
		return dest;
	}

}
