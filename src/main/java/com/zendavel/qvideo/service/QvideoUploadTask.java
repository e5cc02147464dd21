/*
 * Uploads one local video file to a video server as a Callable. call() checks its inputs and the
 * network, replaces the task's server with the matching stored server record, applies the
 * Wi‑Fi‑only rule and logs in through the shared session manager. It then builds an HTTP client,
 * posts the whole file as one multipart request and maps the reply to a ReturnCode. While the
 * request streams, the entity's writeTo updates the shared transferred‑bytes and speed fields that
 * getProgress and getAverageSpeed read. cancel() sets a flag checked by the write and read loops,
 * cancels the login and aborts the pending post. Observers get the result once per call from the
 * finally block.
 */
package com.zendavel.qvideo.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.service.QvideoTaskResult.ReturnCode;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_EasySSLSocketFactory;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.commons.codec.CharEncoding;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;

/**
 * Observable so listeners receive the finished QvideoTaskResult through notifyObservers, and
 * Callable so an executor can run call() and collect the same result.
 */
public class QvideoUploadTask extends Observable implements Callable<QvideoTaskResult>
{
	/**
	 * Replaced with a new QCL_Server in setServer, and again in call() once the stored record has
	 * been looked up.
	 */
	private QCL_Server 				mServer									= null;
	private TransferVideoItem		mFileItem								= null;
	private QCL_Session				mSession								= null;
	private String					mSrcFileName							= "";
	private String					mUploadId								= "";
	private String					mTempDstRootFolderPath					= "";
	private String					mCollectionId							= "";
	private String					mTargetPath								= "";	
	/**
	 * Appended as the r= query parameter, without URL encoding, only on the firmware branch that
	 * is checked against "4.3.0".
	 */
	private String					mUploadPolicy							= "";
	/**
	 * Counts body bytes of the file written so far; reset to 0 at the start of call(), in
	 * uploadFiletoServer and in retry(). It is the numerator of getProgress.
	 */
	private long 					mTransferedFileLengthInBytes 			= 0;
	/**
	 * Set from the file length in setLocalFileName and again in uploadFiletoServer; while it is 0,
	 * getProgress reports 0.
	 */
	private long 					mTotalFileLengthInBytes 				= 0;
	private float 					mAverageTransferSpeedInBytesPerSecond 	= 0;	
	private long 					mFileLastModifiedTime 					= 0;
	/**
	 * Only the value 1 turns on the Wi‑Fi‑only check, and only when the "wifi_only" preference is
	 * also true.
	 */
	private int						mNetworkPolicy							= 0;
	private int						mOverwritePolicy						= QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;	
	private Context					mContext								= null;
	/**
	 * Set by cancel() on the caller's thread and polled by the upload and reply‑reading loops;
	 * call() clears it at its start.
	 */
	private boolean					mCancel									= false;
	/**
	 * Set when the server's first file entry reports error "skip"; call() then reports SKIPPED
	 * instead of FAILED or CANCELED.
	 */
	private boolean					mSkip									= false;
	private HttpClient				mHttpClient								= null;
	/**
	 * The request in flight, kept so cancel() can abort it from another thread.
	 */
	private HttpPost				mHttpPost								= null;
	/**
	 * A new instance is made in each call(); its error code after acquireSession decides the login
	 * failure code, and cancel() cancels it.
	 */
	private QBW_CommandResultController		mCommandResultController		= null;
	/**
	 * Set by retry() and passed once to acquireSession, then cleared, so only the first login
	 * after a retry asks for it.
	 */
	private boolean					mGetCloudLinkInfo						= false;
	/**
	 * When true, both Wi‑Fi‑only checks in call() are bypassed.
	 */
	private boolean					mForce3GTransfer						= false;
	/**
	 * Created on the first call() from that call's server and reused by later calls as the login
	 * API.
	 */
	private VideoStationAPI			mVideoStationAPI						= null;
	/**
	 * Marks the server as SSL‑certificate‑passed before login, in addition to the server's own
	 * saved flag.
	 */
	private boolean					isSSLCertificatePass 					= false;
	
	public static final int START_CHUNKED_UPLOAD_STATUS_SUCCESS 				 	= 0;
	public static final int START_CHUNKED_UPLOAD_STATUS_WFM2_PERMISSION_DENY 	 	= 4;	
	public static final int START_CHUNKED_UPLOAD_STATUS_ERR_QBOX_NO_SUCH_USER    	= -4;
	public static final int START_CHUNKED_UPLOAD_STATUS_WFM2_OPEN_FILE_FAIL     	= 7;	
	
	public static final int GET_CHUNKED_UPLOAD_STATUS_SUCCESS 				 	= 0;
	public static final int GET_CHUNKED_UPLOAD_STATUS_WFM2_FILE_NO_EXIST 	 	= 5;
	public static final int GET_CHUNKED_UPLOAD_STATUS_ERR_QBOX_NO_SUCH_USER    	= -4;
	
	/**
	 * The three fields below are built by initHttpClient; deinitHttpClient shuts the connection
	 * manager down and sets it to null.
	 */
	private HttpContext			mHttpContext;	
	private HttpParams			mHttpParams;
	private ThreadSafeClientConnManager mClientConnectionManager;
	
	
	/**
	 * Every return inside the try still runs the finally block, which shuts down the connection
	 * manager and notifies observers with the result. Any exception becomes EXCEPTIONTHROWN with
	 * the exception attached.
	 */
	@Override
	public QvideoTaskResult call()
	{
		// Clears a cancel left over from an earlier run, so a reused or retried task can upload
		// again.
		mCancel = false;
		DebugLog.log("[QNAP]---QvideoTaskResult call()++++++++");
		mTransferedFileLengthInBytes 	= 0;
		QvideoTaskResult result			= null;
		mHttpClient						= null;
		mHttpPost						= null;	
		// A fresh controller per run means cancel() only interrupts the login of the current run.
		mCommandResultController		= new QBW_CommandResultController ();
		
		try
		{
			result	   = new QvideoTaskResult();
			result.	mFileItem = mFileItem;
			mFileItem.mTransferStatus = TransferVideoItem.UPLOADING;	
			//check user input values for upload
			if( mServer == null )
			{
				result.setError( ReturnCode.INVALIDPARAM );
				return result;
			}
			
			if( mSrcFileName.length() <= 0 )
			{
				result.setError( ReturnCode.INVALIDPARAM );
				return result;
			}
			
			if( mFileItem == null )
			{
				result.setError( ReturnCode.INVALIDPARAM );
				return result;
			}	
						
			if( mContext == null )
			{
				DebugLog.log("[QNAP]---mContext == null");
				result.setError( ReturnCode.INVALIDPARAM );
				return result;				
			}	
			
			// The shared session manager performs the login below, so the task cannot proceed
			// without it.
			if( QBW_SessionManager.getSingletonObject() == null )
			{
				result.setError( ReturnCode.INVALIDPARAM );
				return result;
			}
				
			// Check Network
			if ( QCL_NetworkCheck.networkIsAvailable(mContext) == false )
			{
				mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED;
				result.setError( ReturnCode.FAILED );
				return result;
			}
			
			// Prefers the stored server record with the same unique ID; the task's own copy is
			// used only when no stored record matches.
			QBW_ServerController serverControlManager = ServerControlManager.getInstance(mContext); 
			QCL_Server server =serverControlManager.getServerByUniqueID(mServer.getUniqueID());
			if (server == null)
			{
				DebugLog.log("[QNAP]---server is null!!!");
				server = mServer;
			}
			DebugLog.log("[QNAP]---QvideoUploadTask mServer.getID(): " + server.getID());
			DebugLog.log("[QNAP]---QvideoUploadTask mServer.getUniqueID(): " + server.getUniqueID());
			DebugLog.log("[QNAP]---QvideoUploadTask mServer.getHost(): " + server.getHost());
			
			// When the stored record's remember flag is not "1", it gets the password carried by
			// the task, so login uses the password the task was given.
			if(!server.getDoRememberPassword().equals("1"))
			{
				server.setPassword(mServer.getPassword());
			}
		
			mServer  = new QCL_Server (server);
			
			// Fails before login when all of these hold: not forced, the "wifi_only" preference is
			// true (default from SystemConfig), the network policy is 1, and the network is
			// available but not CONNECTIVE_LAN. On mobile data with the preference on and policy
			// 1, the result is FAILED_WIFI_ONLY.
			if ( !mForce3GTransfer )
			{
				SharedPreferences pref = mContext.getSharedPreferences("qvideo_preferences" , Context.MODE_PRIVATE);
				if (pref.getBoolean( "wifi_only",SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE ) == true )
				{
					if (mNetworkPolicy == 1)
					{
						if (QCL_NetworkCheck.isAvailable() && !(QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_LAN))
						{							
							mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
							result.setError( ReturnCode.FAILED_WIFI_ONLY );
							return result;
						}
					}
				}
			}
			
			//SSL certificate info in the task
			if (isSSLCertificatePass || mServer.isHasSSLLoginPass())
			{
				DebugLog.log("[QNAP]---QvideoUploadTask isSSLCertificatePass == true.");
				mServer.setSslCertificatePass(true);
			}
			else
			{
				DebugLog.log("[QNAP]---QvideoUploadTask isSSLCertificatePass == false.");
			}
			
			//Login	
			if (mVideoStationAPI == null)
				mVideoStationAPI = new VideoStationAPI(mContext, mServer);
			// Login uses redirect support and the task's VideoStationAPI as the authentication
			// API.
			QBW_SessionManagerConfiguration sessionManagerConfig = new QBW_SessionManagerConfiguration.Builder(mContext)
					                                             .setSupportRedirect(true)
					                                             .setAuthenticationAPI(mVideoStationAPI)
					                                             .build();
			
			mSession = QBW_SessionManager.getSingletonObject().acquireSession (mServer, false, mGetCloudLinkInfo, mCommandResultController, sessionManagerConfig);
			//reset the flag
			mGetCloudLinkInfo = false;
			// Login counts as failed on a null session, an empty session id, or any non‑zero
			// controller error code. If cancel() ran meanwhile, no error is set here and the
			// result goes back as constructed.
			if( (mSession == null) || (mSession.getSid().length() <= 0) || mCommandResultController.getErrorCode() != 0  )
			{
				if( !mCancel )
				{
					if( mCommandResultController.getErrorCode() == 3)
					{
						result.setError( ReturnCode.AUTHFAILED ); //login failed because of the password
					}
					else if( mCommandResultController.getErrorCode() == 41)
					{
						result.setError( ReturnCode.FAILED_SSLCERTIFICATE ); 
					}
					else
						result.setError( ReturnCode.FAILED );
				}
				return result;
			}
			
			//setHttpClient			
			initHttpClient();
			
			// initHttpClient must run first, because uploadFiletoServer reads mHttpClient and
			// mHttpContext and needs mSession for the ports.
			boolean uploadResult = false;
			uploadResult = uploadFiletoServer();
			
			// The finally block calls this again; the second call does nothing because the manager
			// is already null.
			deinitHttpClient();

			if( uploadResult )//file all uploaded
			{				
				result.setError( ReturnCode.SUCCESS );
				return result;
			}
			else 
			{
				// A server "skip" takes priority over cancel when the upload returns false.
				if( mSkip )
				{
					result.setError( ReturnCode.SKIPPED );
					return result;
				}
				else if( !mCancel )
				{	
					result.setError( ReturnCode.FAILED );//upload failed due to unknown reason
					return result;					
				}
				else
				{
					//caller canceled the upload task
					if (!mForce3GTransfer)
					{
						// A cancel that happens while the connection is not LAN, with the
						// Wi‑Fi‑only rules in force, is reported as FAILED_WIFI_ONLY and marks the
						// item that way, not as CANCELED.
						if (QCL_NetworkCheck.isAvailable())
						{
							if (!(QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_LAN))
							{
								SharedPreferences pref = mContext.getSharedPreferences("qvideo_preferences" , Context.MODE_PRIVATE);
								if (pref.getBoolean( "wifi_only",SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE ) == true )
								{
									if (mNetworkPolicy == 1)
									{
										mFileItem.mTransferStatus = TransferVideoItem.DONE_FAILED_WIFI_ONLY;
										result.setError( ReturnCode.FAILED_WIFI_ONLY );
										return result;
									}
								}
							}
						}
					}
										
					result.setError( ReturnCode.CANCELED );
					return result;					
				}
			}	
		
		} 
		catch (Exception e) 
		{
			DebugLog.log(e);
			result.setError( ReturnCode.EXCEPTIONTHROWN );
			result.setException(e);
		} 
		finally 
		{			
			deinitHttpClient();
			
			//observers are notified on every path
			setChanged();
			notifyObservers(result);
			
			DebugLog.log("[QNAP]-----------");
		}
		
		return result;
	}
	
	public QCL_Server getServer()
	{
		return new QCL_Server (mServer);
	} 
	
	public void setServer( QCL_Server server )
	{
		mServer = new QCL_Server (server);
	}
	
    public TransferVideoItem getFileItem()
    {
    	return mFileItem;
    }
    
    
    public void setFileItem(TransferVideoItem item)
    {
    	mFileItem = item;
    }
	
	public QCL_Session getUser()
	{
		return mSession;
	}
	
	/**
	 * A null argument clears the session; otherwise a new QCL_Session is built from the one given.
	 */
	public void setUser( QCL_Session user )
	{
		if(user != null)
			mSession = new QCL_Session(user);
		else
			mSession = null;
	}	

	public String getServerHost()
	{
		if( mServer != null )
			return mServer.getHost();
		else
			return null;
	}	
	
	public String getServerName()
	{
		if( mServer != null )
			return mServer.getName();
		else
			return null;
	}
	
	public String getLocalFileName()
	{
		return new String (mSrcFileName);
	}
	
	/**
	 * mContext is passed to QCL_File, so setContext should be called first. If the file does not
	 * exist, the total length keeps its previous value until uploadFiletoServer reads it again.
	 */
	public void setLocalFileName(String srcFileName)
	{
		mSrcFileName = new String(srcFileName);
	
		QCL_File file = new QCL_File (mContext,mSrcFileName);	
		if( file.exists() )
		{
			mTotalFileLengthInBytes = file.length();
		}
	}
	
	public void setRemoteFolderPath( String dstFolderName )
	{
		
	}

	/**
	 * Null is stored as "" so the isEmpty checks in uploadFiletoServer can run on it directly.
	 */
	public void setCollectionId (String CollectionId){
		if(CollectionId == null){
			mCollectionId = "";
		} else {
			mCollectionId = CollectionId;
		}
		
	}
	
	/**
	 * Sent URL‑encoded as the d= parameter when building the upload URL.
	 */
	public void setTargetPath(String targetPath){
		mTargetPath = targetPath;
	}
	
	public void setUploadPolicy(String uploadPolicy){
		mUploadPolicy = uploadPolicy;
	}
	
	
	public String getRemoteFolderPath()
	{
		return new String( "" );
	}
	
	/**
	 * The result is truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
	 * It reaches 100 only when transferred equals total.
	 */
	public int getProgress()
	{
		if( mTotalFileLengthInBytes > 0 )
			return (int)( ( (float)mTransferedFileLengthInBytes / mTotalFileLengthInBytes) * 100 );
		else
			return 0;
	}
	
	public long getTransferedFileLengthInBytes()
	{
		return mTransferedFileLengthInBytes;
	}
	
	public void setTransferedFileLengthInBytes( long length )
	{
		mTransferedFileLengthInBytes = length;
	}

	public long getTotalFileLengthBytes()
	{
		return mTotalFileLengthInBytes;
	}
	
	public void setTotalFileLengthBytes( long length )
	{
		mTotalFileLengthInBytes = length;
	}
	
	public float getAverageSpeed()
	{
		return mAverageTransferSpeedInBytesPerSecond;
	}
	
	public void setAverageSpeed( float speed )
	{
		mAverageTransferSpeedInBytesPerSecond = speed;
	}	
	
	public int getNetworkPolicy()
	{
		return mNetworkPolicy;
	}
	
	public void setNetworkPolicy( int policy )
	{
		mNetworkPolicy = policy;
	}	
	
	public int getOverwritePolicy()
	{
		return mOverwritePolicy;
	}
	
	public void setOverwritePolicy( int policy )
	{
		mOverwritePolicy = policy;
	}	
	
	public boolean isForce3GTransfer()
	{
		return mForce3GTransfer;
	}
	
	public void setForce3GTransfer( boolean force3GTransfer )
	{
		mForce3GTransfer = force3GTransfer;
	}
	
	/**
	 * Puts the item back to WAITING and clears progress and speed. The next call() asks the
	 * session manager for cloud link info once.
	 */
	public void retry()
	{
		mGetCloudLinkInfo = true;
		mFileItem.mTransferStatus = TransferVideoItem.WAITING;
		setTransferedFileLengthInBytes( 0 );
		setAverageSpeed( 0 );		
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * The flag stops the streaming loops and the controller stops the login. Aborting the
	 * in‑flight post runs on a new thread, so cancel() returns without waiting for the abort.
	 */
	public void cancel()
	{
		mCancel	= true;
		
		if( mCommandResultController != null )
			mCommandResultController.cancel();
		
		new Thread()
		{
			@Override
			public void run()
			{
				// If no post exists yet, or it was already aborted, there is nothing to abort and
				// only the flag takes effect.
				if( null != mHttpPost )
				{	
					mHttpPost.abort();
					mHttpPost = null;
				}			

			}
		}.start();
	}	
	
	
	public boolean isCancelled()
	{
		return mCancel;
	}
	
	/**
	 * Registers http and https on the session's port, or on the default ports when there is no
	 * session; the https factory gets the context and the server's unique ID. The pool allows 10
	 * connections in total and 3 per route, and uses HTTP/1.1 with a UTF‑8 content charset.
	 * Connections time out after 30 s; reads time out after 60 s for plain http and 120 s
	 * otherwise.
	 */
	private void initHttpClient()
	{					
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		String strUniqueID = "";
		if (null != mServer)
		{
			strUniqueID = mServer.getUniqueID();
		}
		if (mSession == null)
		{
			schemeRegistry.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),  QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT ));     
			schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(mContext, strUniqueID),  QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT ));
		}
		else
		{
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), mSession.getPortInt()));     
			schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(mContext, strUniqueID), mSession.getPortInt()));         
		}		
	
		mHttpParams = new BasicHttpParams();
		mHttpParams.setParameter("http.conn-manager.max-total", new Integer(10));
		mHttpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(3));	
		// With expect‑continue off, the body is sent immediately instead of waiting for a 100
		// Continue reply.
		mHttpParams.setParameter("http.protocol.expect-continue", Boolean.FALSE);
		HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(mHttpParams, "utf8");  //Default "ISO-8859-1"
						
		//Set the timeout in milliseconds until a connection is established.    
		int connectionTimeout = 30 * 1000;     
		HttpConnectionParams.setConnectionTimeout(mHttpParams, connectionTimeout);  //timeout = 30s
		//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is  the timeout for waiting for data.    
		int socketTimeout = -1;
		if( mSession.getSSL().equals("http://") )
			socketTimeout = 60 * 1000;
		else           	
			socketTimeout = 120 * 1000;
		
		HttpConnectionParams.setSoTimeout(mHttpParams, socketTimeout);   //timeout = 60s or 120s
		
		// Create an HttpClient with the ThreadSafeClientConnManager.    
		// This connection manager must be used if more than one thread will   use the HttpClient.   
		
		mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
		
		mHttpContext = new BasicHttpContext();
	
		mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);	
	}
	
	/**
	 * Safe to call repeatedly: it does nothing once the manager has been set to null.
	 */
	private void deinitHttpClient() {
		if( null != mClientConnectionManager )
		{
			mClientConnectionManager.shutdown();
			mClientConnectionManager = null;
		}	
	}
	
	/**
	 * Builds a single‑file multipart body with the fixed boundary "*****": a part header naming
	 * the file, the raw file bytes, then the closing boundary. The boundary must match the content
	 * type that uploadFiletoServer passes in.
	 */
	class UploadFileEntity extends AbstractHttpEntity implements Cloneable 
	{
		private File mFile;
		private String mRequestHeader;
		private String mRequestTailer;
		private String mNewFileName;
		
		public UploadFileEntity(File file, String pboundary, String newFileName) 
		{
			mFile = file;
			
			// A null or empty new name falls back to the file's own name, which then appears in
			// the part's filename.
			if(TextUtils.isEmpty(newFileName)) {
				mNewFileName = mFile.getName();
			} else {
				mNewFileName = newFileName;
			}
			
            // pboundary is the whole Content-Type value, such as
            // "multipart/form-data;boundary=*****", not just the boundary text.
            setContentType(pboundary);            

            String fileName = mNewFileName;
            String ext = "";
            // The extension is taken only when a dot is neither first nor last. "Clip.MP4" gives
            // "mp4" and the header "Content-Type: video/mp4"; ".hidden" or "clip." gives an empty
            // extension, so the header reads "video/".
            int index = fileName.lastIndexOf('.');
            if ((index > 0) && (index < (fileName.length() -1))) 
            {
            	ext = fileName.substring(index + 1).toLowerCase();
            }
            
            DebugLog.log("1210 update file name : "+fileName);
            mRequestHeader = "--*****\r\n" +            		
                    "Content-Disposition: form-data;" +
                    "name=\"files[]\";" + "filename=\"" + fileName + "\"" + "\r\n" + 
                    "Content-Type: video/"+ ext + "\r\n" + 
                    "\r\n" ;
	
			mRequestTailer = "\r\n--*****--\r\n";
		} 
		
		
		public InputStream getContent() throws IOException, IllegalStateException
		{ 
			return new FileInputStream(mFile);
		}
		
		

		/**
		 * Because the request is not chunked, this value is sent as Content-Length and must match
		 * what writeTo produces. A 150‑byte header, the 13‑character tailer and a 1,000,000‑byte
		 * file give 1,000,163. It returns -1 if the header cannot be encoded.
		 */
		public long getContentLength() 
		{
			try
			{
				long headerLength = 0;	
				headerLength = mRequestHeader.getBytes("UTF-8").length;			
				long contentLength = 0;
				
				contentLength = headerLength + mRequestTailer.length() + mFile.length();
				return contentLength;			
			}
			catch( Exception e )
			{
				DebugLog.log(e);
				return -1;
			}
		}

		public boolean isRepeatable()
		{
			return true;
		}

		/**
		 * Writes the header, then the file in 4 KB blocks, updating the shared byte count and
		 * average speed after each block, then the tailer. The loop ends early when cancel() sets
		 * the flag. Both the file stream and the given output stream are closed in the finally
		 * block.
		 */
		public void writeTo(OutputStream outstream) throws IOException {
			if (outstream == null) {
	            throw new IllegalArgumentException
                    ("Output stream may not be null");
		    }	
					
			InputStream instream = new FileInputStream(mFile);
            
            try
            {            
            	long startTime = SystemClock.uptimeMillis ();
           		byte[] tmp = new byte[4096];//4K
	            int length = 0;			
	            
	            outstream.write( mRequestHeader.getBytes("UTF-8") ); 
	            int count = 1;
	            while( !mCancel && (length = instream.read(tmp)) != -1 ) 
	    		{
        			// Once the recorded total has been sent, a block read after that point is not
        			// written and the body ends.
        			if( mTransferedFileLengthInBytes >= mTotalFileLengthInBytes )
        				break;	
        			
        			count++;
        			// count starts at 1 and is incremented before the test, so a collection is
        			// requested on the 99th, 199th, … block, about every 400 KB.
        			if (count % 100 == 0)
        				System.gc();
					outstream.write(tmp, 0, length);
			        mTransferedFileLengthInBytes += length;
			        // If less than a millisecond has passed, seconds is 0 and the float division
			        // gives Infinity for that update.
			        float seconds = (SystemClock.uptimeMillis () - startTime) / 1000.0F;
	    			mAverageTransferSpeedInBytesPerSecond = mTransferedFileLengthInBytes / seconds;	    			
	    		}
	            
	            outstream.write( mRequestTailer.getBytes() );	            
	            outstream.flush();	    		
            }
            finally
            {            
            	outstream.close();
            	instream.close();
            }
        }
        
        public boolean isStreaming()
        {
        	return false;
        }
 
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
        
    }
	
	
	/**
	 * Delegates to uploadFiletoServer, which resets the counters and sends the whole file from
	 * byte 0.
	 */
	private boolean resumeUploadFiletoServer()
	{
		return uploadFiletoServer();
	}

	/**
	 * Returns true on HTTP 200 when the first "files" entry has status "0", or when the reply has
	 * no files entry with a status. It returns false for a missing local file, any other HTTP
	 * status, a non‑zero file status, or any exception, including the one thrown when cancel()
	 * aborts the request. A file error of "skip" also sets mSkip.
	 */
	private boolean uploadFiletoServer()
	{
		DebugLog.log("[QNAP]---uploadFiletoServer() called");
		
		try 
		{  
			QCL_File file = new QCL_File( mContext,mSrcFileName );
			if( file.exists() )
			{
				// Counters restart at zero for every attempt, so progress and speed describe only
				// this request.
				mTransferedFileLengthInBytes = 0;
				mTotalFileLengthInBytes = file.length();
				mAverageTransferSpeedInBytesPerSecond = 0;
				DebugLog.log("[QNAP]---uploadFile.getPath(): " + file.getPath() );
				DebugLog.log("[QNAP]---mTotalFileLengthInBytes: " + mTotalFileLengthInBytes );
				String destUrl = null;
				
				String https = "http";
	    		if( mSession.getSSL().equals("https://") )
	    			https = "https";
	    		
	    		// When the session firmware passes validNASFWversion for "4.3.0", the URL carries
	    		// d (encoded target path), r (upload policy), sid, and album if a collection is
	    		// set. Otherwise a collection gives album+sid, a target path gives d+sid, and
	    		// neither gives sid plus h from the item's user policy.
	    		if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", mSession.getFirmwareVersion()))
				{
					destUrl = https + String.format("://%s:%s/video/api/upload.php?d=%s&r=%s&sid=%s&from=gphone",
							mSession.getServerHost(),
							mSession.getPortInt(),
							URLEncoder.encode(mTargetPath, CharEncoding.UTF_8),
							mUploadPolicy,
							mSession.getSid());
					
					if( mCollectionId != null && !mCollectionId.isEmpty() )
						destUrl = destUrl + "&album=" + mCollectionId;
					
				}
				else if (mCollectionId.isEmpty())
			        {
			        	if (mTargetPath != null && !mTargetPath.isEmpty())
					{
						DebugLog.log("[QNAP]---uploadFile mTargetPath:" + mTargetPath);
				        	String destFolderPath = URLEncoder.encode(mTargetPath, CharEncoding.UTF_8);
				        	DebugLog.log("[QNAP]---BaseFragment upload() encode folder path:"+destFolderPath);	
				        	destUrl = https + String.format("://%s:%s/video/api/upload.php?d=%s&sid=%s&from=gphone",
				        			mSession.getServerHost(),
				        			mSession.getPortInt(),
				        			destFolderPath,
				        			mSession.getSid());	
					}
				        else
				        {			        		
						destUrl = https + String.format("://%s:%s/video/api/upload.php?sid=%s&h=%s",
								mSession.getServerHost(),
								mSession.getPortInt(),
								mSession.getSid(),
								mFileItem.getUserPolicy());
				        }			
			        }
			        else
			        {
				    	destUrl = https + String.format("://%s:%s/video/api/upload.php?album=%s&sid=%s&from=gphone",
						mSession.getServerHost(),
						mSession.getPortInt(),
						mCollectionId,
						mSession.getSid());
			        }
				
				// On firmware that passes the "4.2.0" check, the file's modification time in whole
				// seconds is appended after "@". For 86400123 ms this gives "&mtime=%4086400",
				// because the "@" is URL‑encoded.
				if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", mSession.getFirmwareVersion()))
				{
					long lastModifiedTime = file.lastModified();	
					destUrl += "&mtime=" + URLEncoder.encode(("@" + Long.toString(lastModifiedTime/1000)),"utf-8");
				}
				
				//the session id is masked in the log
				DebugLog.log("[QNAP]---uploadFiletoServer destUrl:" + destUrl.replace(mSession.getSid(), "***"));			
				mHttpPost = new HttpPost(destUrl);
				
				// The boundary here must equal the "--*****" markers the entity writes.
				UploadFileEntity reqEntity = new UploadFileEntity(file, "multipart/form-data;boundary=*****", mFileItem.getNewFileName());
				
				// Not chunked, so the client sends Content-Length from getContentLength and
				// streams the body through writeTo.
				reqEntity.setChunked(false);
				reqEntity.setContentEncoding("UTF-8");
	            
				DebugLog.log("[QNAP]---uploadFiletoServer contentLength: " + reqEntity.getContentLength() );
					        
				mHttpPost.setEntity(reqEntity);			        
				
	            // Blocks until the server responds; the body is written from this thread through
	            // UploadFileEntity.writeTo.
	            HttpResponse response = mHttpClient.execute(mHttpPost,mHttpContext);
	            StatusLine statusLine = response.getStatusLine();
	            if( statusLine.getStatusCode() == 200) 
	            {
					// Bytes are read one at a time and each is cast to a char, so multi‑byte UTF‑8
					// text appears as separate chars. A cancel stops the reading and leaves a
					// partial reply.
					InputStream in = response.getEntity().getContent();
					StringBuffer out = new StringBuffer();
					// read char by char and invoke gc periodically
					int count = 1;
					int c;
					while( !mCancel && (c = in.read()) != -1)
					{
						count++;
						if (count % 100 == 0)
							System.gc();
						out.append((char) c);
					}
					String jstring = out.toString().trim();
	            	
	            	DebugLog.log("[QNAP]---response:" + jstring);
	            	
					QCL_JsonParser parser = new QCL_JsonParser(jstring);
					// For a reply such as
					// {"files":[{"status":"0","fullPath":"/share/Multimedia/a/b.mp4"}]} the method
					// returns true and passes fullPath to updateUploadDestPath.
					if(parser.hasTagValue("files")){
					    JSONArray fiesJsonArray;
                        fiesJsonArray = parser.getJsonArray("files");
                        if(fiesJsonArray != null && fiesJsonArray.length() > 0 && fiesJsonArray.getJSONObject(0).has("status")){
                            if(fiesJsonArray.getJSONObject(0).getString("status").equals("0")){
                            	if(mFileItem != null && fiesJsonArray.getJSONObject(0).has("fullPath")){
                            		String targetPath = fiesJsonArray.getJSONObject(0).getString("fullPath");
                            		updateUploadDestPath(targetPath);
                            	}	                            	
                                return true;
                            } else {
                                if(fiesJsonArray.getJSONObject(0).has("error") && fiesJsonArray.getJSONObject(0).getString("error").equals("skip")){
                                    mSkip = true;
                                }
                                return false;
                            }
                        }
					}
					// A 200 reply without a "files" tag, or whose first entry has no status,
					// counts as success.
					return true;
	             }
	             else 
	             {	            	 
	            	 DebugLog.log("[QNAP]---statusLine.getStatusCode(): " + statusLine.getStatusCode() );
	             }
			}
			
        } 
		catch (Exception e) 
        {
			DebugLog.log(e);
        }
        return false;
	}
		
	/**
	 * Changes the item only if this exact item object is in the upload service's list and already
	 * has a non‑empty target path. The path is then replaced by the folder parsed from the
	 * server's fullPath.
	 */
	private void updateUploadDestPath(String targetPath){
		if(targetPath == null || targetPath.isEmpty() )
			return;
		
		UploadService service = CommonResource.getUploadService();
		
		if(service != null){
			ArrayList<TransferVideoItem> uploadList = service.getUploadList();
			for(int i = 0; i < uploadList.size(); i++)
			{
				if(mFileItem == uploadList.get(i))
				{
					//for specific path upload
					if(mFileItem.getTargetPath()!= null && !mFileItem.getTargetPath().isEmpty()){
						mFileItem.setTargetPath(parseDestPath(targetPath));
					}
					return;
				}
			}
			
		}
	}
	
	/**
	 * "/share/Multimedia/a/b.mp4" loses the "/share/" prefix and its final character, giving
	 * "Multimedia/a/b.mp", and is then cut after the last slash to "Multimedia/a/".
	 * "/Public/x.mp4" has no prefix and becomes "/Public/". A path with no slash is returned as is
	 * after any prefix removal.
	 */
	private String parseDestPath(String targetPath){
		String pattern = "/share/";
		if(targetPath.startsWith(pattern))
		{
			targetPath = targetPath.substring(pattern.length(), targetPath.length() -1);
		}
		int indx = targetPath.lastIndexOf("/");
		if(indx != -1)
		{
			targetPath = targetPath.substring(0,indx + 1);
		}					
		return targetPath;
	}

	/**
	 * Builds a two‑part body: a "Filename" field holding a backslash and the file name, then a
	 * "Filedata" part sent as application/octet-stream. The file content starts at the current
	 * transferred byte count, so the body resumes where an earlier write stopped.
	 */
	class ChunkedUploadFileEntity extends AbstractHttpEntity implements Cloneable 
	{
		private File mFile;
		private String mRequestHeader;
		private String mRequestTailer;
		
		public ChunkedUploadFileEntity(File file, String pboundary) 
		{
			mFile = file;
	        setContentType(pboundary);            
	        
            mRequestHeader = "--*****\r\n" +            		
            		"Content-Disposition: form-data; name=\"Filename\"\r\n" + 
            		"\r\n" +
            		"\\" + mFile.getName() + "\r\n" +
            		"--*****\r\n" +
	        		"Content-Disposition: form-data; name=\"Filedata\"; " +
                    "filename=\"" + mFile.getName() + "\"" + "\r\n" + 
                    "Content-Type: application/octet-stream\r\n" + 
                    "\r\n";
	
			mRequestTailer = "\r\n--*****--\r\n";
		} 
		
		public InputStream getContent() throws IOException, IllegalStateException{
			return new FileInputStream(mFile);
		}		

		public long getContentLength() 
		{
			try
			{
				long headerLength = 0;	
				headerLength = mRequestHeader.getBytes("UTF-8").length;			
				long contentLength = 0;
				// The bytes already sent are subtracted. A 220‑byte header, the 13‑character
				// tailer, a 10,000‑byte file and 4,000 bytes done give 6,233.
				contentLength = headerLength + mRequestTailer.length() + mFile.length() - mTransferedFileLengthInBytes;
				return contentLength;			
			}
			catch( Exception e )
			{
				DebugLog.log(e);
				return -1;
			}
		}

		public boolean isRepeatable(){
			return true;
		}

		public void writeTo(OutputStream outstream) throws IOException 
		{
			if (outstream == null) {
	            throw new IllegalArgumentException
                    ("Output stream may not be null");
		    }						
			InputStream instream = new FileInputStream(mFile);
            try
            {            
            	long startTime = SystemClock.uptimeMillis ();
           		byte[] tmp = new byte[4096];//4K
	            int length = 0;
	            
	            outstream.write( mRequestHeader.getBytes("UTF-8") );
	            RandomAccessFile in=new RandomAccessFile(mFile,"rw");
	            // Seeking to the transferred count means only the remaining bytes follow the
	            // header, which matches getContentLength.
	            in.seek(mTransferedFileLengthInBytes);
	            int count = 1;
	            while( !mCancel && (length = in.read(tmp)) != -1 ) 
	    		{
        			if( mTransferedFileLengthInBytes >= mTotalFileLengthInBytes )
        				break;
        			count++;
        			if (count % 100 == 0)
        				System.gc();
					outstream.write(tmp, 0, length);
			        mTransferedFileLengthInBytes += length;
	    			float seconds = (SystemClock.uptimeMillis () - startTime) / 1000.0F;
	    			mAverageTransferSpeedInBytesPerSecond = mTransferedFileLengthInBytes / seconds;
	    		}
	            in.close();
	            outstream.write( mRequestTailer.getBytes() );
	            outstream.flush();	    		
            }
            finally
            {            
            	outstream.close();
            	instream.close();
            }
        }
        
        public boolean isStreaming(){
        	return false;
        }
 
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
	
	public boolean isSSLCertificatePass() {
		return isSSLCertificatePass;
	}

	/**
	 * Read at the start of call(), where a true value marks the server as SSL‑certificate‑passed
	 * before login.
	 */
	public void setSSLCertificatePass(boolean isSSLCertificatePass) {
		this.isSSLCertificatePass = isSSLCertificatePass;
	}
	
	/**
	 * Turns each "+" into "%20", so "a+b" becomes "a%20b". A string without "+" comes back
	 * unchanged.
	 */
	private static String replaceBlank(String str) {
	    String dest = "";
	    if (str.contains("+")) {
	        dest = str.replace("+", "%20");
	    } else {
	    	dest = str;
	    }

	    return dest;
	}
}
