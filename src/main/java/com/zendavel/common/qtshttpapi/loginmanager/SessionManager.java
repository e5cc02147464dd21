/*
 * Keeps logged-in NAS sessions per server and hands out copies of them, logging in again when no
 * stored session is usable. Sessions live in a two-level map from server unique ID to sid to
 * Session: the outer map's lock guards creating a per-server map, and each inner map's lock is
 * held while that map is scanned or while a login for that server runs. The five-argument
 * acquireSession reuses a matching session verified within the last three minutes, or verifies it
 * through AuthenticationAPI, drops failures and calls createNewSession. createNewSession tries the
 * remembered first-priority address, then the last connected address, and finally an ordered list
 * that prepareConnectList builds and probes; the address-taking acquire methods log in to one
 * given address instead. init must have stored a configuration first, since login, verify and
 * logout all go through the AuthenticationAPI it supplies.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.cerificate.CertificateHelper;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.zendavel.tutkcontroller.VlinkController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is shared through getSingletonObject. The force-verify flag and the reference count
 * are static; all other session state is held in instance fields.
 */
public class SessionManager {
    /**
     * Status results of the release methods: SUCCESS when something was released or cleared,
     * NOT_FOUND when no matching session was stored, INVALID_PARAM for a null server.
     */
    public static final int        SUCCESS                             = 0;
    public static final int        FAILED                              = 1;
    public static final int        NOT_FOUND                           = 2;
    public static final int        INVALID_PARAM                       = 3;
    
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "SessionManager configuration can not be initialized with null";
    
    /**
     * Always compared against a lower-cased host name or address with contains, so any
     * capitalisation of this word in a name counts as a match.
     */
    public static final String MYQNAPCLOUD_LOWER_CASE	= "myqnapcloud";
    
    /**
     * Incremented by acquireSingletonObject and decremented by releaseSingletonObject;
     * getSingletonObject leaves it unchanged.
     */
    private static int             mReferenceCount                     = 0;
    private static SessionManager  mThis                               = null;
    /**
     * Static, so a forced check requested through setForceSessionVerify applies to the next
     * stale-session test of whichever server is acquired first; acquireSession clears it after one
     * verify call.
     */
    private static boolean         mForceSessionVerify                 = false;
    /**
     * Outer key is Server.getUniqueID(), inner key is a session's sid. The outer map's monitor
     * guards the get-or-create of an inner map, and each inner map's monitor is held while it is
     * scanned or while a login for that server runs, so logins for one server wait for each other
     * while other servers proceed.
     */
    private ConcurrentHashMap <String, ConcurrentHashMap<String, Session> >
                                   mServerUidToSessionsMap             = new ConcurrentHashMap <String, ConcurrentHashMap<String, Session> >();
    
    private Context                 mContext                            = null;
    /**
     * Every login, verification and logout goes through this object, and it stays null until init
     * has run.
     */
    private AuthenticationAPI       mAuthAPI                            = null;
    private LoginStatusListener     mStatusListener                     = null;
    
    /**
     * Non-null once init has run; isInited reads only this field, and later init calls leave it
     * unchanged.
     */
    private SessionManagerConfiguration  mConfiguration                        = null;
    /**
     * Result holder shared by both two-step login methods. Each call overwrites it, and when a
     * call stops before logging in it returns whatever the previous call left here, which is an
     * empty Session at first.
     */
    private Session sessionTwoStep = new Session();
    
    /**
     * Window during which acquireSession hands back a stored session without asking the NAS again;
     * it is compared against whole seconds since Session.getVerifiedPeriod().
     */
    final public static int VERIFY_SESSION_INTERVAL_IN_SECONDS      = 3 * 60;           // 3 minutes
    
    /**
     * Lazily creates the single instance; the class lock makes concurrent first calls receive the
     * same object.
     */
    public static synchronized SessionManager getSingletonObject() {
        if (mThis == null) {
            mThis = new SessionManager();
        }
        return mThis;
    }
    
    /**
     * Counts a holder and returns the shared instance; each call is meant to be paired with
     * releaseSingletonObject.
     */
    public static synchronized SessionManager acquireSingletonObject() {
        mReferenceCount += 1;
        return getSingletonObject();
    }
    
    /**
     * Only lowers the count; the instance itself and its stored sessions stay in place.
     */
    public static synchronized void releaseSingletonObject() {
        mReferenceCount -= 1;
    }
    
    /**
     * Takes context, AuthenticationAPI and listener from the first non-null configuration only. A
     * null configuration throws IllegalArgumentException even when the manager is already
     * initialised.
     */
    public void init(SessionManagerConfiguration configuration) {
        //validate input arguments
        if(configuration == null){
        	throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        
        //At the first time, the library uses the input arguments to initialize.
        //If all variable has been initialized, we doesn't initialize them again.
        if(mConfiguration == null){
        	// Because this block runs only once, a listener set through setLoginStatusListener
        	// before the first init is replaced here by the configuration's listener.
        	mConfiguration 		= configuration;
        	mContext       		= configuration.context;
        	mAuthAPI       		= configuration.authAPI;
        	mStatusListener   	= configuration.statusListener;
        	
        	// Called with the newly stored context; the returned value is discarded.
        	NetworkCheck.networkIsAvailable(mContext);
        }        
    }
    
    /**
     * True once init has stored a configuration; the five-argument acquireSession uses it to
     * decide whether to call init itself.
     */
    public boolean isInited(){
    	boolean isInited = false;
    	
    	if(mConfiguration != null){
    		isInited = true;
    	}
    	
    	return isInited;
    }
    
    /**
     * Returns true when the server's map already holds a session for which isUserSessionCreated
     * holds: same credentials, a scheme consistent with the SSL flag and an equal Server. As a
     * side effect an empty per-server map is registered when none exists. Any exception, such as
     * one from a null server, is logged and yields false; ctx is not used.
     */
    public boolean checkSession(Server server, CommandResultController ctx) {
    	boolean Found = false;
        try {
            String   uniqueID            = server.getUniqueID();
            ConcurrentHashMap <String, Session> sidToUserMap0 = null;
            ConcurrentHashMap <String, Session> sidToUserMap  = null;
            
            // Get-or-create under the outer lock, so two threads cannot each install their own map
            // for the same unique ID and lose the sessions stored in the other one.
            synchronized (mServerUidToSessionsMap){
                sidToUserMap0 = mServerUidToSessionsMap.get(uniqueID);
                if (sidToUserMap0 == null) {
                    // we don't have it in our management map, so create a new one and update the map
                    sidToUserMap0 = new ConcurrentHashMap <String, Session>();
                    mServerUidToSessionsMap.put(uniqueID, sidToUserMap0);
                }
                sidToUserMap = sidToUserMap0;
            }
            
            // Holding the inner lock makes this scan wait for any login running for the same
            // server, since the create methods hold the same lock during login.
            synchronized (sidToUserMap) {
                for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
                    Session newUser = entry.getValue();
                    
                    //Found a user session be created.
                    if (newUser != null) {
                        if (isUserSessionCreated(server, newUser)){
                            Found = true;
                            break;
                        }else
                        	{
                        		DebugLog.log("isUserSessionCreated fail");    
                        	}
                    }
                }
                
                
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return Found;
    }

	// private functions
	private Session createNewSession(Server server, IPInfoItem  connectAddr, ConcurrentHashMap <String, Session> sidToUserMap, CommandResultController ctx) {
        DebugLog.log("createNewSession2");
        Session sessionNew = new Session();
        ArrayList<IPInfoItem>  element_ConnectList = new ArrayList<IPInfoItem>();
        // The do/while(false) lets each check leave with break and fall through to the single
        // return.
        do {
            if (sidToUserMap == null){
				break;
			}
            
            // The given address is the only candidate, so login has nothing else to fall back to.
            element_ConnectList.add(connectAddr);
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            DebugLog.log("createNewSession2 AuthController.login start");
			// Clears earlier results from ctx so the error code read after login belongs to this
			// attempt.
			if (ctx != null){
				ctx.reset();
			}
            // The per-server lock is held for the whole login, so concurrent acquire calls for the
            // same server wait instead of logging in in parallel.
            synchronized (sidToUserMap) {
                sessionNew = mAuthAPI.login((new AuthInfo.Builder(mContext)).setServer(server)
                                                                                    .setIPInfoList(element_ConnectList)
                                                                                    .setLoginStatusListener(mStatusListener)
                                                                                    .setCheckUrl(false)
                                                                                    .build(), ctx);
                DebugLog.log("createNewSession2 AuthController.login end");
				// Stops on any code checkLoginError lists and on 41 or 49; from here on ctx's
				// error code is read directly, so a non-null ctx is required.
				if(checkLoginError(ctx.getErrorCode()) || ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
					break;
				}
				if (ctx != null && ctx.isCancelled()){
					break;
				}
                // Code 13 from login is remembered because the ctx.reset below would clear it; it
                // is written back after the Qsync step so the caller still sees it.
                boolean IsWFMenable = true;
                if (ctx != null && ctx.getErrorCode() == 13){
					IsWFMenable = false;
				}
                if (sessionNew != null && sessionNew.getSid().length() > 0) {
					if (ctx != null && ctx.isCancelled()){
						break;
					}
                    // The Qsync sid is fetched only when ErrorCode.validNASFWversion accepts the
                    // firmware against "4.0.0" and code 13 was not reported; ctx is reset to 0
                    // first, so getQsyncSid's outcome is what remains there.
                    if (ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion()) && IsWFMenable) {
						if (ctx != null) {
							ctx.reset();
							ctx.setErrorCode(0);
						}
                        mAuthAPI.getQsyncSid(sessionNew, ctx);
                    }
                    if (!IsWFMenable) {
						ctx.setErrorCode(13);
					}
                    // Stored only after the non-empty sid check above, so this method never adds
                    // an entry under an empty key.
                    sidToUserMap.put(sessionNew.getSid(), sessionNew);
                }
            }
        } while (false);
        return sessionNew;
    }
    
	/**
	 * Same steps as the one-address login, but it calls loginTwoStepVerificationSecurityCode,
	 * keeps the result in the shared field sessionTwoStep and stores it without the firmware or
	 * Qsync step. The cancellation value is logged before any null check, so ctx must be non-null.
	 */
	private Session createNewSessionTwoStepVerification(Server server, IPInfoItem  connectAddr, ConcurrentHashMap <String, Session> sidToUserMap, CommandResultController ctx) {
        DebugLog.log("createNewSessionTwoStepVerification");
        ArrayList<IPInfoItem>  element_ConnectList = new ArrayList<IPInfoItem>();
        do {
        	if (sidToUserMap == null){
				break;
			}
            
            element_ConnectList.add(connectAddr);
            DebugLog.log("createNewSessionTwoStepVerification ctx.isCancelled() = " + ctx.isCancelled());
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            DebugLog.log("createNewSessionTwoStepVerification AuthController.login start");
			if (ctx != null){
				ctx.reset();
			}
            // Held across the login for the same reason as in createNewSession: one login per
            // server at a time.
            synchronized (sidToUserMap) {
                sessionTwoStep = mAuthAPI.loginTwoStepVerificationSecurityCode((new AuthInfo.Builder(mContext)).setServer(server)
                                                                                    .setIPInfoList(element_ConnectList)
                                                                                    .setLoginStatusListener(mStatusListener)
                                                                                    .setCheckUrl(false)
                                                                                    .build(), ctx);
                DebugLog.log("sessionTwoStep = " + sessionTwoStep);
                DebugLog.log("createNewSession2 AuthController.login end");
                // Same stop rule as the password login: a listed login error, 41 or 49 leaves the
                // method returning the session exactly as login produced it.
                if(checkLoginError(ctx.getErrorCode()) || ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
                    break;
                }
                if (ctx != null && ctx.isCancelled()){
                    break;
                }
                if (ctx != null && ctx.isCancelled()){
                    break;
                }
                // Stored without a firmware check or a getQsyncSid call, unlike the password
                // login.
                sidToUserMap.put(sessionTwoStep.getSid(), sessionTwoStep);
            }
        } while (false);
        return sessionTwoStep;
    }

	/**
	 * Identical flow to createNewSessionTwoStepVerification except that the login goes through
	 * loginTwoStepVerificationSecurityAnswer; both methods write the same sessionTwoStep field.
	 */
	private Session createNewSessionTwoStepVerificationUseAnswer(Server server, IPInfoItem  connectAddr, ConcurrentHashMap <String, Session> sidToUserMap, CommandResultController ctx) {
        DebugLog.log("createNewSessionTwoStepVerification");
        ArrayList<IPInfoItem>  element_ConnectList = new ArrayList<IPInfoItem>();
        do {
        	if (sidToUserMap == null){
				break;
			}

            element_ConnectList.add(connectAddr);
            DebugLog.log("createNewSessionTwoStepVerification ctx.isCancelled() = " + ctx.isCancelled());
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            DebugLog.log("createNewSessionTwoStepVerification AuthController.login start");
			if (ctx != null){
				ctx.reset();
			}
            synchronized (sidToUserMap) {
                sessionTwoStep = mAuthAPI.loginTwoStepVerificationSecurityAnswer((new AuthInfo.Builder(mContext)).setServer(server)
                                                                                    .setIPInfoList(element_ConnectList)
                                                                                    .setLoginStatusListener(mStatusListener)
                                                                                    .setCheckUrl(false)
                                                                                    .build(), ctx);
                DebugLog.log("sessionTwoStep = " + sessionTwoStep);
                DebugLog.log("createNewSession2 AuthController.login end");
                if(checkLoginError(ctx.getErrorCode()) || ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
                    break;
                }
                if (ctx != null && ctx.isCancelled()){
                    break;
                }
                if (ctx != null && ctx.isCancelled()){
                    break;
                }
                sidToUserMap.put(sessionTwoStep.getSid(), sessionTwoStep);
            }
        } while (false);
        return sessionTwoStep;
    }

	/**
	 * Retries the server's last connected address and port. It first fills in a last connect type
	 * that is still 0 by matching the address, then adds at most one item according to
	 * connectivity type, and calls login with the whole list, which may also hold items added
	 * earlier by connectFirstPriority. Login is called even when nothing was added.
	 */
	private Session connectLastAddress(Server server,VlinkController vlinkController,ArrayList<IPInfoItem> element_ConnectList2,
			CommandResultController ctx) {
		Session sessionNew = null;
		String strConnectAddress;
        String strConnectPort;
        int nLastType = 0;
        do
        {
            strConnectAddress = server.getLastConnectAddr();
            strConnectPort = server.getLastConnectPort();
            nLastType = server.getLastConnectType();
            int nType = NetworkCheck.getConnectiveType();
            
            // Example: host "mynas" with getMycloudnas() "mynas.myqnapcloud.com" becomes
            // "mynas.myqnapcloud.com"; a host that already contains a dot, or an empty host, is
            // kept as it is.
            String hostFullName = server.getHost();
            boolean bCheckUrl 		= false;
            boolean bIsDuplicate 	= false;
            if(hostFullName.isEmpty() == false){
            	int occurance = hostFullName.indexOf(".");
            	if ((occurance == -1) && (server.getMycloudnas().equals(server.getHost()+".myqnapcloud.com"))){
            		hostFullName = server.getHost()+".myqnapcloud.com";
            	}
            }
            
            // classify a last connect type that was not stored yet
            if(nLastType == 0){
            	if (strConnectAddress.equals(server.getMycloudnas()) || strConnectAddress.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
                    nLastType = 3;
                    server.setLastConnectType(nLastType);
                }else if (strConnectAddress.equals(server.getDDNS())) {
                    nLastType = 7;
                    server.setLastConnectType(nLastType);
                }else if (strConnectAddress.equals(server.getExternalIP())) {
                    nLastType = 2;
                    server.setLastConnectType(nLastType);
                }else if (strConnectAddress.equals("127.0.0.1")) {
                    nLastType = 4;
                    server.setLastConnectType(nLastType);
                }else{
                	for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()){
                            if (strConnectAddress.equals(entry.getValue())){
                                nLastType = 1;
                                server.setLastConnectType(nLastType);
                                break;
                            }
                     }
                }
            }
            
            // The connectivity type comes from NetworkCheck.getConnectiveType(); any value other
            // than 2 or 3 adds no item before login.
            if( nType == 2 )
            {
            	// only a local address is retried here
            	if(server.getLastConnectType() == 1){
            		// Without auto-port LoginUtil.getConnetItem builds the item; with auto-port
            		// the stored last port is used directly and bCheckUrl is turned on for the
            		// login call.
            		if (!server.isUseAutoPort()) {
            			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, strConnectAddress, bIsDuplicate, server.getLastConnectType(), true);
            			element_ConnectList2.add(element_Connect);
					}else{
						IPInfoItem  element_Connect = new IPInfoItem(strConnectAddress, strConnectPort, -1, server.getLastConnectType(), 1, bIsDuplicate, false);
            			bCheckUrl = true;
            			element_ConnectList2.add(element_Connect);
					}
            	}
            }
            else if( nType == 3)
            {
                int nLastConnectType = server.getLastConnectType();
                // Type 0 is allowed here, so a last address that matched nothing above is still
                // retried under connectivity 3; last types 1 and 4 are not.
                if(nLastConnectType == 0 || nLastConnectType == 2 || nLastConnectType == 3 || nLastConnectType == 7)
                {
                	if (!server.isUseAutoPort()) {
            			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, strConnectAddress, bIsDuplicate, server.getLastConnectType(), false);
            			element_ConnectList2.add(element_Connect);
					}else{
						IPInfoItem  element_Connect = new IPInfoItem(strConnectAddress, strConnectPort, -1, server.getLastConnectType(), 2, bIsDuplicate, false);
            			bCheckUrl = true;
            			element_ConnectList2.add(element_Connect);
					}
                	DebugLog.log("connectLastAddress start " + "lastAddress:" + strConnectAddress + "lastPort:" + strConnectPort);
                }
            }
            
            // Login receives the complete list, including whatever the caller placed in it before
            // this method ran.
            sessionNew = mAuthAPI.login(new AuthInfo.Builder(mContext).setServer(server)
            														  .setVlinkController(vlinkController)
            														  .setIPInfoList(element_ConnectList2)
            														  .setLoginStatusListener(mStatusListener)
            														  .setCheckUrl(bCheckUrl)
            														  .build(), ctx);
           
            
        }while(false); 
        return sessionNew;
	}
	
	/**
	 * Builds candidates from the remembered first-priority type and logs in only if at least one
	 * was added, returning null otherwise. Priority 1 uses the local IPs, falling back to the host
	 * name; 3 the cloud name; 7 DDNS; 2 the external IP; 4 a cloudlink entry. Any other value adds
	 * nothing. Items here are built with the duplicate flag true, unlike in connectLastAddress.
	 */
	private Session connectFirstPriority(Server server,VlinkController vlinkController,ArrayList<IPInfoItem> element_ConnectList2, CommandResultController ctx) {
		Session sessionNew = null;
        int nFirstPriority;
        do{
        	nFirstPriority = server.getLoginFirstPriority();
        	
        	String hostFullName = server.getHost();
            boolean bIsDuplicate = true;
        
        	if(hostFullName.isEmpty() == false){
            	int occurance = hostFullName.indexOf(".");
            	if ((occurance == -1) && (server.getMycloudnas().equals(server.getHost()+".myqnapcloud.com"))){
            		hostFullName = server.getHost()+".myqnapcloud.com";
            	}
            }
        	// Local IPs are added only while connectivity is type 2; the type is read again for
        	// each entry.
        	if(nFirstPriority == 1){
        		boolean bHasLanIP = false;
                for (Map.Entry<String, String > entry : server.getLocalIP().entrySet())
                {
                    String connectIP = entry.getValue();
                    
                    int nType = NetworkCheck.getConnectiveType();
                    
                    if(nType == 2 )
                    {
                    	if (!server.isUseAutoPort()) {
                			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, connectIP, bIsDuplicate, 1, true);
                			element_ConnectList2.add(element_Connect);
    					}else{
    						IPInfoItem  element_Connect = new IPInfoItem(connectIP, server.getPort(), -1, 1, 1, bIsDuplicate, false);
                			element_ConnectList2.add(element_Connect);
    					}
                    	bHasLanIP = true;
                    }
                    
                }
                // When no local IP was added, the host itself is tried as type 1 if
                // QNAPCommonResource.checkIsLanExternalIP accepts it.
                if (bHasLanIP == false && QNAPCommonResource.checkIsLanExternalIP(hostFullName)==true) {
					
					if (!server.isUseAutoPort()) {
	        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, hostFullName, bIsDuplicate, 1, true);
	        			element_ConnectList2.add(element_Connect);
					}else{
						IPInfoItem  element_Connect = new IPInfoItem(hostFullName, server.getPort(), -1, 1, 1, bIsDuplicate, false);
	        			element_ConnectList2.add(element_Connect);
					}
        		}
        	}else if(nFirstPriority == 3){
        		if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getMycloudnas(), bIsDuplicate, 3, false);
        			element_ConnectList2.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getMycloudnas(), server.getPort(), -1, 3, 2, bIsDuplicate, false);
        			element_ConnectList2.add(element_Connect);
				}
        	}else if(nFirstPriority == 7){
        		if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getDDNS(), bIsDuplicate, 7, false);
        			element_ConnectList2.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getDDNS(), server.getPort(), -1, 7, 2, bIsDuplicate, false);
        			element_ConnectList2.add(element_Connect);
				}
        	}else if(nFirstPriority == 2){
        		if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getExternalIP(), bIsDuplicate, 2, false);
        			element_ConnectList2.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getExternalIP(), server.getPort(), -1, 2, 2, bIsDuplicate, false);
        			element_ConnectList2.add(element_Connect);
				}
        	}else if(nFirstPriority == 4){
        		// This cloudlink entry carries an empty port, unlike the ones prepareConnectList
        		// builds from getMappedLocalPort.
        		IPInfoItem  element_Connect = new IPInfoItem("cloudlink", "", -1, 4, 3, bIsDuplicate, false);
        		element_ConnectList2.add(element_Connect);
        	}
        	
        	// An empty list skips login, so sessionNew stays null and the caller moves on to the
        	// last address.
        	if(element_ConnectList2.size() > 0){
        		sessionNew = mAuthAPI.login((new AuthInfo.Builder(mContext)).setServer(server).setVlinkController(vlinkController).setIPInfoList(element_ConnectList2).setLoginStatusListener(mStatusListener).setCheckUrl(false).build(), ctx);
        	}
        } while (false);
        return sessionNew;
	}
	
	
	/**
	 * Full login path used by the five-argument acquireSession. It fetches cloud link info and,
	 * when GetAlreadytryList is empty, tries the first-priority address and then the last address.
	 * If those fail, or a retry is in progress, it builds a candidate list with
	 * prepareConnectList, records its address order on the server and logs in. A successful
	 * session is stored in sidToUserMap; acquireSession ignores the return value and reads the map
	 * instead.
	 */
	private Session createNewSession(Server server, ConcurrentHashMap <String, Session> sidToUserMap, CommandResultController ctx, boolean getCloudLinkInfo) {
		Session sessionNew = new Session();
		do
        {
            if (ctx != null && ctx.isCancelled()){
				break;
			}
            if (sidToUserMap == null){
				break;
			}
            
            // The per-server lock is held through cloud link lookup, probing and login, so a
            // second acquireSession for the same server waits and then finds the stored session.
            synchronized (sidToUserMap) {
            	ArrayList<IPInfoItem>  element_ConnectList = new ArrayList<IPInfoItem>();
            	
            	
            	VlinkInfoConfiguration cloudLinkConfig = new VlinkInfoConfiguration.Builder().setServer(server)
                															  				 .setLoginStatusListener(mStatusListener)
                															  				 .setContext(mContext)
                															  				 .build();
            	// getCloudLinkInfo is passed through to CloudLinkInfoManager; the controller is
            	// also put on ctx so later code reading ctx sees the same one.
            	VlinkController vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(cloudLinkConfig, ctx, getCloudLinkInfo);
                boolean bPrepareConnectListNeedPing = false;
                if(ctx != null){
                	ctx.setVlinkController(vlinkController);
                }
                
        		// An empty already-tried list marks a fresh attempt; only then are the two quick
        		// guesses tried before any probing.
        		if(server.GetAlreadytryList().size() == 0){
        			if (server.isRememberLoginFirstPriority()) {
        				DebugLog.log("createNewSession - connectFirstPriority");
                		sessionNew = connectFirstPriority(server, vlinkController, element_ConnectList, ctx);
					}
        			
        			if (ctx != null && ctx.isCancelled()){
    					break;
    				}
        			
        			if(sessionNew != null){
        				// Codes 41 and 49 end the attempt right after the first-priority login,
        				// before the last address is tried.
        				if(ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
        					break;
        				}
        			}
        			
            		// connectLastAddress runs only when both the last address and port are
            		// non-empty. It appends to the same element_ConnectList, so the first-priority
            		// items are sent again along with the last address.
            		if(sessionNew == null || (sessionNew != null && sessionNew.getSid().length() <= 0)){
            			if((server.getLastConnectAddr().equals("") || server.getLastConnectPort().equals("")) != true){
            				DebugLog.log("createNewSession - connectLastAddress");
            				sessionNew = connectLastAddress(server, vlinkController, element_ConnectList, ctx);
            			}
            			// When both guesses fail, the candidate list below is rebuilt with probing
            			// instead of being reordered from the stored address order.
            			if(sessionNew == null || (sessionNew != null && sessionNew.getSid().length() <= 0)){
            				bPrepareConnectListNeedPing = true;
            			}
            		}
            		
            		if(sessionNew != null){
        				if(checkLoginError(ctx.getErrorCode()) || ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
        					break;
        				}
        			}
            		
            		boolean IsWFMenable = true;
            		if (ctx != null && ctx.getErrorCode() == 13)
            			IsWFMenable = false;
            		
            		if (ctx != null && ctx.isCancelled()){
            			break;
            		}
            		
            		// On success the session is completed and stored, and the break skips the
            		// whole probing path.
            		if(sessionNew != null && sessionNew.getSid().length() > 0){
            			
                        if (ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion())) {
                        	
                            if(IsWFMenable == true){
                            	if (ctx != null){
		                        			ctx.reset();
		                        			ctx.setErrorCode(0);
                            	}
                            }
                            
                            mAuthAPI.getQsyncSid(sessionNew, ctx);
                            
                        }
                        // Restores code 13 after getQsyncSid, whose own result may have replaced
                        // it in ctx.
                        if(IsWFMenable == false){
							ctx.setErrorCode(13);
						}
                        
                        sidToUserMap.put(sessionNew.getSid(), sessionNew);
                        
            			break;
            		}		
				}
        		
        		DebugLog.log("prepareConnectList start");
				// The connection-type notice is sent only while debug logging is enabled.
				if (DebugLog.getEnable()){
					if(mStatusListener != null){
						mStatusListener.notifyConnectionTypeChange("prepare Connect List");
					}
				}
				// Reuse path: during retries, with a stored connect list and no need to probe,
				// candidates are rebuilt without probing and then ordered to follow the stored
				// address order. Stored addresses that prepareConnectList no longer produces are
				// dropped. element_ConnectList is empty at this point, because the guess block
				// only runs while the already-tried list is empty.
				if(server.GetAlreadytryList().size() > 0 && bPrepareConnectListNeedPing == false && server.GetConnectList().size() > 0){
					ArrayList<String> listTemp = server.GetConnectList();
					ArrayList<IPInfoItem> tempList = prepareConnectList(server, vlinkController, false, ctx);
					for(String ip : listTemp){
						for(IPInfoItem item : tempList){
							if(item.getAddress().equals(ip)){
								element_ConnectList.add(item);
								break;
							}
						}
					}
				}else{
					// Fresh path: candidates are probed, and their address order is saved with
					// SetConnectList so the reuse path can follow it on the next attempt.
					element_ConnectList = prepareConnectList(server, vlinkController, true, ctx);
					ArrayList<String> NewConnectList = new ArrayList<String>();
					
					boolean bUseHTTPS = false;
					if(server.getSSL().equals("1")){
						bUseHTTPS = true;
					}
					
					// Counted only over HTTPS. Example: statuses [65, 66, 65] give no 64 or 69 and
					// two 65s, so ctx gets 41, the last connection IP is cleared and an empty
					// Session is returned without a login; [65, 64] goes on to login. The other
					// counters do not affect the decision.
					if (bUseHTTPS == true) {
						int nSuccess64Count = 0;
	            		int nSuccess69Count = 0;
	            		int nSslcertificateerrorCount = 0;
	            		int nTimeoutCount = 0;
	            		int nFailCount = 0;
	            		int nUrlCommonNameError = 0;
	            		
	            		for (IPInfoItem ConnectItem : element_ConnectList) {
	            			
	            			if(ConnectItem.getUrlStatus() == 64){
	            				nSuccess64Count++;
	            			}else if(ConnectItem.getUrlStatus() == 69){
	            				nSuccess69Count++;
	            			}else if(ConnectItem.getUrlStatus() == 65){
	            				nSslcertificateerrorCount++;
	            			}else if(ConnectItem.getUrlStatus() == 66){
	            				nTimeoutCount++;
	            			}else if(ConnectItem.getUrlStatus() == 67){
	            				nFailCount++;
	            			}else if(ConnectItem.getUrlStatus() == 68){
	            				nUrlCommonNameError++;
	            			}
	            		}
	            		
	            		// every reachable address failed only on its certificate
	            		if(nSuccess64Count == 0 && nSuccess69Count == 0){
	            			if(nSslcertificateerrorCount > 0){
		            			ctx.setErrorCode(41);
		            			ctx.setLastConnectionIP("");
		            			sessionNew = new Session();
		            			break;
		            		}
	            		}
					}
					
					for (IPInfoItem ConnectItem : element_ConnectList) {
						NewConnectList.add(ConnectItem.getAddress());
					}
					// The old list is cleared before the new order is set.
					server.CleanConnectList();
					server.SetConnectList(NewConnectList);
				}
				if (ctx != null && ctx.isCancelled()){
					break;
				}
				
				DebugLog.log("prepareConnectList end");
				// An empty candidate list ends with code 2 and an empty Session instead of a login
				// call.
				if((element_ConnectList.size() == 0)){
					ctx.setErrorCode(2);
					DebugLog.log("prepareConnectList LOGIN_NO_NETWORK ");
					sessionNew = new Session();
	        		break;
	        	}
				
				if (ctx != null && ctx.isCancelled()){
					break;
				}
				
				// Reset so codes left by probing do not mix with the result of the login that
				// follows.
				if (ctx != null){
					ctx.reset();
				}
				
				DebugLog.log("AuthController.login start ");
				
				// Final login over the whole ordered list, with the vlink controller passed along.
				sessionNew = mAuthAPI.login(new AuthInfo.Builder(mContext).setServer(server).setIPInfoList(element_ConnectList).setLoginStatusListener(mStatusListener).setVlinkController(vlinkController).setCheckUrl(false).build(), ctx);
				DebugLog.log("AuthController.login end ");
				if (ctx != null && ctx.isCancelled()){
					break;
				}
				
        		if(sessionNew != null){
    				if(checkLoginError(ctx.getErrorCode()) || ctx.getErrorCode() == 41 || ctx.getErrorCode() == 49){
    					break;
    				}
    			}
        		boolean IsWFMenable = true;
        		if (ctx != null && ctx.getErrorCode() == 13)
        			IsWFMenable = false;
        		
        		// Same completion as the guess path: an optional Qsync sid, then the session is
        		// stored under its sid.
        		if(sessionNew != null && sessionNew.getSid().length() > 0){
        			if (ctx != null && ctx.isCancelled()){
        				break;
        			}
        			
        			if (ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion())) {
        				
                        if(IsWFMenable == true && ctx != null){
	                        	ctx.reset();
	                        	ctx.setErrorCode(0);
                        }
                        
                        mAuthAPI.getQsyncSid(sessionNew, ctx);
                        
                    }
        			
                    sidToUserMap.put(sessionNew.getSid(), sessionNew);
        			
        		}
		} 
        }while(false);
		return sessionNew;
	}
	
	/**
	 * Returns true for exactly 16 codes, after which every caller stops trying further addresses;
	 * 41 and 49 are checked separately by each caller.
	 */
	private boolean checkLoginError(int errorCode) {
		if(errorCode == 15 ||
		   errorCode == 14 ||
		   errorCode == 3  ||
		   errorCode == 23 ||
		   errorCode == 24 ||
		   errorCode == 20 ||
		   errorCode == 21 ||
		   errorCode == 37 ||
		   errorCode == 32 ||
		   errorCode == 33 ||
		   errorCode == 35 ||
		   errorCode == 17 ||
		   errorCode == 18 ||
		   errorCode == 36 ||
		   errorCode == 25 ||
		   errorCode == 40)
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds the ordered candidate address list for a login. It picks internal and external ports,
	 * may refresh LAN IPs and a tunnel port from the vlink controller, then adds cloud name, DDNS,
	 * cloudlink, external IP, host and local IPs without repeating an address. Connectivity 2 and
	 * all other types take separate branches with different ordering. Probing through
	 * LoginHelper.checkAllUrlIsExist runs for every type except 2; under type 2 it runs only when
	 * bPrepareConnectListNeedPing is true, otherwise the unprobed list comes back in insertion
	 * order.
	 */
	private ArrayList<IPInfoItem> prepareConnectList(Server server, VlinkController vlinkController, boolean bPrepareConnectListNeedPing, CommandResultController ctx) {
        NetworkCheck.networkIsAvailable(mContext);
        
        ArrayList <IPInfoItem> element_ConnectList0 = new ArrayList <IPInfoItem>();
        
        int nType = NetworkCheck.getConnectiveType();
        
        String hostFullName = QNAPCommonResource.getFullHostName(server);
        
        // Clear any entries because we're going to redo it again!
        element_ConnectList0.clear();
        
        // Port example with auto-port off, SSL "1" and getPort() "8080": a vlink HTTPS external
        // port of 443 wins; if vlink reports 0 and getExternalHttpsPort() is 8443, "8443" is used;
        // if both are 0, "8080" stays. Internal ports follow the same rule, and with no vlink
        // controller both stay at getPort(). With auto-port on, the user-entered ports are used
        // and vlink is ignored.
        String strInternalPort = server.getPort();
        String strExternalPort = server.getPort();
        if(server.isUseAutoPort()){
        	strInternalPort = server.getUserInputInternalPort();
        	strExternalPort = server.getUserInputExternalPort();
        }else{
        	if (vlinkController != null){

        		if(server.getSSL().equals("1")){
        			int nHttpsPort = vlinkController.getHttpsExternalServicePort();
        			if (nHttpsPort > 0)
        				strExternalPort = Integer.toString(nHttpsPort);
        			else if(server.getExternalHttpsPort() > 0){
        				strExternalPort = Integer.toString(server.getExternalHttpsPort());
        			}
        			
        			nHttpsPort = vlinkController.getHttpsInternalServicePort();
        			if (nHttpsPort > 0)
        				strInternalPort = Integer.toString(nHttpsPort);
        			else if(server.getInternalHttpsPort() > 0){
        				strInternalPort = Integer.toString(server.getInternalHttpsPort());
        			}
        		}else{
            		int nHttpPort = vlinkController.getHttpExternalServicePort();
            		if (nHttpPort > 0){
            			strExternalPort = Integer.toString(nHttpPort);
            		}else if(server.getExternalHttpPort() > 0){
            			strExternalPort = Integer.toString(server.getExternalHttpPort());
            		}
            		nHttpPort = vlinkController.getHttpInternalServicePort();
            		if (nHttpPort > 0){
            			strInternalPort = Integer.toString(nHttpPort);
            		}else if(server.getInternalHttpPort() > 0){
            			strInternalPort = Integer.toString(server.getInternalHttpPort());
            		}
        		}
        	}
        }
        
        // The host name wins over the cloud name; when neither contains the word, vlinkHostName
        // stays empty and no LAN refresh or tunnel setup happens below.
        String vlinkHostName = "";
    	if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
    		vlinkHostName = server.getHost();
    	else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
    		vlinkHostName = server.getMycloudnas();

        HashMap<String, String> Local_IPs = new HashMap<String, String>();
        // LAN IPs reported by vlink replace the server's local IPs only under connectivity 2 with
        // probing requested; otherwise Local_IPs stays empty, which the type 2 branch below relies
        // on.
        if (nType == 2 && bPrepareConnectListNeedPing && vlinkHostName != null && vlinkHostName.length()>0){
        	if (vlinkController != null){
        		Local_IPs = vlinkController.getLanIPs();
            	server.setLocalIP(Local_IPs);
        	}
        }

        // Opens a tunnel port mapped to the internal port. Integer.parseInt throws
        // NumberFormatException for a non-numeric port, which reaches the catch in acquireSession.
        // Each acquireSingletonObject is paired with a releaseSingletonObject, and only a positive
        // mapped port is saved, so a failed add leaves the server's previous mapping in place.
        if (vlinkHostName != null && vlinkHostName.length()>0 && vlinkController != null){
        	int nPort = Integer.parseInt(strInternalPort);
        	if (vlinkController.getVlinkId().length() > 0) {
        		TutkTunnelWrapper.acquireSingletonObject().reconnect(vlinkController.getVlinkId());
        		TutkTunnelWrapper.releaseSingletonObject();
        		int mappedLocalPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getVlinkId(), nPort);
        		TutkTunnelWrapper.releaseSingletonObject();
        		if (mappedLocalPort > 0) {
        			server.setVlinkId(vlinkController.getVlinkId());
        			server.setMappedLocalPort(mappedLocalPort);
        		}
        	}
        }
        
        // bIsInternal below is true only for host type 1; type 0 means not yet known and is
        // classified from the host name.
        int nHostType = server.getDuplicateHostInfoType();
        boolean bUseHTTPS;
        if(server.getSSL().equals("1")){
        	bUseHTTPS = true;
        }else{
        	bUseHTTPS = false;
        }
        
        // Branch for every connectivity other than 2. Insertion order is cloud name, DDNS,
        // cloudlink, external IP, host as type 3, host under other types, then local IPs; the
        // probe results then re-sort it.
        if( nType != 2)
        {
            if(!server.getMycloudnas().isEmpty() && checkConflict(element_ConnectList0, server.getMycloudnas()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getMycloudnas(), false, 3, false);
        			element_ConnectList0.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getMycloudnas(), strExternalPort, -1, 3, 2, false, false);
        			element_ConnectList0.add(element_Connect);
				}
            }
            
            if(!server.getDDNS().isEmpty() && checkConflict(element_ConnectList0, server.getDDNS()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getDDNS(), false, 7, false);
        			element_ConnectList0.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getDDNS(), strExternalPort, -1, 7, 2, false, false);
        			element_ConnectList0.add(element_Connect);
				}
            }
            
            if (server.isQGenie() == false){
            	boolean bhasMyqnapcloud = false;
            	if (!server.getMycloudnas().isEmpty() && server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
            		bhasMyqnapcloud = true;
            	}else if (hostFullName.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
            		bhasMyqnapcloud = true;
            	}
            	// The cloudlink entry uses getMappedLocalPort, which is whatever the tunnel setup
            	// stored, possibly during an earlier call.
            	if (bhasMyqnapcloud){
            		IPInfoItem  element_Connect = new IPInfoItem("cloudlink", Integer.toString(server.getMappedLocalPort()), -1, 4, 3, false, false);
            		element_ConnectList0.add(element_Connect);
            	}
            }
            
            if(!server.getExternalIP().isEmpty() && checkConflict(element_ConnectList0, server.getExternalIP()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getExternalIP(), false, 2, false);
        			element_ConnectList0.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getExternalIP(), strExternalPort, -1, 2, 2, false, false);
        			element_ConnectList0.add(element_Connect);
				}
            }
            
            // First host pass adds the host only when it resolves to type 3; other types are left
            // to the second pass.
            if(checkConflict(element_ConnectList0, server.getHost()) != true){
            	boolean bIsInternal = true;
            	if(nHostType != 1){
            		bIsInternal = false;
            	}
            	if (nHostType == 0){
            		if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
            			bIsInternal = false;
            			nHostType = 3;
            		}else {
            			bIsInternal = true;
            			nHostType = 1;
            		}
            	}
            	if (nHostType == 3){
                    if (!server.isUseAutoPort()) {
            			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, hostFullName, false, nHostType, bIsInternal);
            			element_ConnectList0.add(element_Connect);
					}else{
						IPInfoItem  element_Connect = new IPInfoItem(hostFullName, bIsInternal?strInternalPort:strExternalPort, -1, nHostType, bIsInternal?1:2, false, false);
            			element_ConnectList0.add(element_Connect);
					}
            	}
            }
            
            // Second host pass: under connectivity 3 a server with duplicate host info skips the
            // host. Otherwise an unknown type becomes 3 for the cloud word, 7 when
            // QNAPCommonResource.checkIsDDNS accepts the full name, or 1.
            if(checkConflict(element_ConnectList0, server.getHost()) != true){
            	boolean bHasHostName = true;
            	if(nType == 3){
            		if(server.hasDuplicateHostInfo() == true){
            			bHasHostName = false;
            		}else{
            			bHasHostName = true;
            		}
            	}
            	if(bHasHostName){
            		boolean bIsInternal = true;
                	if(nHostType != 1){
                		bIsInternal = false;
                	}
                	if (nHostType == 0){
                		if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
                			bIsInternal = false;
                			nHostType = 3;
                		}else if (QNAPCommonResource.checkIsDDNS(hostFullName)){
                			bIsInternal = false;
                			nHostType = 7;
                		}else {
                			bIsInternal = true;
                			nHostType = 1;
                		}
                	}
                	if (!server.isUseAutoPort()) {
            			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, hostFullName, false, nHostType, bIsInternal);
            			element_ConnectList0.add(element_Connect);
					}else{
						IPInfoItem  element_Connect = new IPInfoItem(hostFullName, bIsInternal?strInternalPort:strExternalPort, -1, nHostType, bIsInternal?1:2, false, false);
            			element_ConnectList0.add(element_Connect);
					}
            	}
            }
            
            if(server.getLocalIP().size() != 0){
                for (Map.Entry<String, String > entry : server.getLocalIP().entrySet()){
                    String connectIP = entry.getValue();
                    if(checkConflict(element_ConnectList0, connectIP) != true){
                    	// The continue skips the auto-port item, so each local IP is added once.
                    	if (!server.isUseAutoPort()) {
                			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, connectIP, false, 1, true);
                			element_ConnectList0.add(element_Connect);
                			continue;
    					}
                    	IPInfoItem  element_Connect = new IPInfoItem(connectIP, strInternalPort, -1, 1, 1, false, false);
                    	element_ConnectList0.add(element_Connect);
                    }
                }
            }
            
            // The items are probed through LoginHelper.checkAllUrlIsExist, and its results are
            // matched back by address to copy ping time, URL status and certificate common name
            // onto the local items.
            ArrayList<IPInfoItem> tempIPList = new ArrayList<IPInfoItem>();
            tempIPList.addAll(element_ConnectList0);
            ArrayList<IPInfoItem> originalIPList = LoginHelper.checkAllUrlIsExist(mContext, element_ConnectList0, server);
            
            for(IPInfoItem IPitem : tempIPList){
            	for(IPInfoItem Newitem : originalIPList){
            		if(IPitem.getAddress().equals(Newitem.getAddress())){
            			IPitem.setPingTime(Newitem.getPingTime());
            			IPitem.setUrlStatus(Newitem.getUrlStatus());
            			IPitem.setCertificateCommonName(Newitem.getCertificateCommonName());
            			break;
            		}
            	}
            	DebugLog.log("IPitem: " + IPitem.getAddress() + ",setPingTime:" + IPitem.getPingTime() + ",getUrlStatus:" + IPitem.getUrlStatus() + ",name:" + IPitem.getCertificateCommonName());
            }
            
            // HTTPS status adjustment: with isSslCertificatePass every 65 becomes 69; otherwise a
            // 64 whose certificate common name is not exactly the DDNS name, cloud name or host
            // becomes 68.
            if(bUseHTTPS == true){
            	for(IPInfoItem IPitem : tempIPList){
            		if(server.isSslCertificatePass()){
            			if(IPitem.getUrlStatus() == 65){
            				IPitem.setUrlStatus(69);
            			}
            			continue;
            		}
            		if(IPitem.getUrlStatus() == 64 && checkCommonName(server, IPitem.getCertificateCommonName()) == false){
            			IPitem.setUrlStatus(68);
            		}
            	}
            }
            
            element_ConnectList0.clear();
            // Reversing and then walking indices downward visits items in their original order,
            // and removing index i only shifts later items, so the walk stays correct. Example:
            // [A, B, C] reversed is [C, B, A], read at 2, 1, 0 as A, B, C.
            Collections.reverse(tempIPList);
            
            // local addresses first, successful before accepted-certificate ones
            for(int i = tempIPList.size() - 1; i >= 0; i--){
            	IPInfoItem IPitem = tempIPList.get(i);
            	if(IPitem.getConnectIPType() == 1 && IPitem.getUrlStatus() == 64){
            		element_ConnectList0.add(IPitem);
            		tempIPList.remove(IPitem);
            	}
            }
            for(int i = tempIPList.size() - 1; i >= 0; i--){
            	IPInfoItem IPitem = tempIPList.get(i);
            	if(IPitem.getConnectIPType() == 1 && IPitem.getUrlStatus() == 69){
            		element_ConnectList0.add(IPitem);
            		tempIPList.remove(IPitem);
            	}
            }
            // Only type 1 is singled out, so every other type, the cloudlink entry included,
            // competes here in original order.
            for(int i = tempIPList.size() - 1; i >= 0; i--){
            	IPInfoItem IPitem = tempIPList.get(i);
            	if(IPitem.getConnectIPType() != 1 && IPitem.getUrlStatus() == 64){
            		element_ConnectList0.add(IPitem);
            		tempIPList.remove(IPitem);
            	}
            }
            for(int i = tempIPList.size() - 1; i >= 0; i--){
            	IPInfoItem IPitem = tempIPList.get(i);
            	if(IPitem.getConnectIPType() != 1 && IPitem.getUrlStatus() == 69){
            		element_ConnectList0.add(IPitem);
            		tempIPList.remove(IPitem);
            	}
            }
            // Items with any other status keep their relative order at the end; checkConflict
            // prevents a second copy of an address.
            for(IPInfoItem IPitem : tempIPList){
            	if(checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
            		element_ConnectList0.add(IPitem);
            	}
            }
            // Any probe result whose address is not already present is appended last.
            for(IPInfoItem IPitem : originalIPList){
            	if(checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
            		element_ConnectList0.add(IPitem);
            	}
            }
            return element_ConnectList0;
        }
        
        // Connectivity 2 branch: local IPs from vlink and then from the server come first,
        // followed by host, cloud name, DDNS, cloudlink and external IP. bLastIsLan records
        // whether the last connected address is one of those local IPs.
        if(nType == 2)
        {
        	boolean bLastIsLan = false;
        	ArrayList<IPInfoItem> tempIPList = new ArrayList<IPInfoItem>();
        	HashMap<String, String> addIPList = new HashMap<String, String>();
        	
        	if (Local_IPs != null && Local_IPs.size() > 0) {
                for (Map.Entry<String, String> entry : Local_IPs.entrySet())
                {
                	// addIPList de-duplicates by value across both local IP sources, so an address
                	// reported by vlink and also stored on the server appears once, built from the
                	// vlink entry.
                	if(!addIPList.containsValue(entry.getValue())){
                		if (!server.isUseAutoPort()) {
                			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, entry.getValue(), false, 1, true);
                			tempIPList.add(element_Connect);
    					}else{
    						IPInfoItem  element_Connect = new IPInfoItem(entry.getValue(), strInternalPort, -1, 1, 1, false, false);
                			tempIPList.add(element_Connect);
    					}
                		addIPList.put(entry.getValue(), entry.getValue());
                		if(server.getLastConnectAddr().equals(entry.getValue())){
                			bLastIsLan = true;
                		}
                	}
                }
            }
        	
        	if(server.getLocalIP().size() > 0)
            {
                for (Map.Entry<String, String > entry : server.getLocalIP().entrySet())
                {
                	if(!addIPList.containsValue(entry.getValue())){
                		if (!server.isUseAutoPort()) {
                			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, entry.getValue(), false, 1, true);
                			tempIPList.add(element_Connect);
    					}else{
    						IPInfoItem  element_Connect = new IPInfoItem(entry.getValue(), strInternalPort, -1, 1, 1, false, false);
                			tempIPList.add(element_Connect);
    					}
                		addIPList.put(entry.getValue(), entry.getValue());
                		if(server.getLastConnectAddr().equals(entry.getValue())){
                			bLastIsLan = true;
                		}
                	}
                }
            }
        	
        	// Host classification mirrors the second host pass of the other branch, without the
        	// duplicate-host skip.
        	if(checkConflict(tempIPList, server.getHost()) != true){
        		boolean bIsInternal = true;
            	if(nHostType != 1){
            		bIsInternal = false;
            	}
            	if (nHostType == 0){
            		if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
            			bIsInternal = false;
            			nHostType = 3;
            		}else if (QNAPCommonResource.checkIsDDNS(hostFullName)){
            			bIsInternal = false;
            			nHostType = 7;
            		}else {
            			bIsInternal = true;
            			nHostType = 1;
            		}
            	}
            	if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, hostFullName, false, nHostType, bIsInternal);
        			tempIPList.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(hostFullName, bIsInternal?strInternalPort:strExternalPort, -1, nHostType, bIsInternal?1:2, false, false);
        			tempIPList.add(element_Connect);
				}
        	}
        	
        	if(!server.getMycloudnas().isEmpty() && checkConflict(tempIPList, server.getMycloudnas()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getMycloudnas(), false, 3, false);
        			tempIPList.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getMycloudnas(), strExternalPort, -1, 3, 2, false, false);
        			tempIPList.add(element_Connect);
				}
            }
        	
        	if(!server.getDDNS().isEmpty() && checkConflict(tempIPList, server.getDDNS()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getDDNS(), false, 7, false);
        			tempIPList.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getDDNS(), strExternalPort, -1, 7, 2, false, false);
        			tempIPList.add(element_Connect);
				}
            }
        	
        	// Here cloudlink is added whenever vlinkHostName is non-empty, whereas the other
        	// branch decides from the cloud name or the full host name.
        	if (server.isQGenie() == false && !vlinkHostName.isEmpty()){
        		IPInfoItem  element_Connect = new IPInfoItem("cloudlink", Integer.toString(server.getMappedLocalPort()), -1, 4, 3, false, false);
        		tempIPList.add(element_Connect);
        	}
        	
        	if(!server.getExternalIP().isEmpty() && checkConflict(tempIPList, server.getExternalIP()) != true){
                if (!server.isUseAutoPort()) {
        			IPInfoItem  element_Connect = LoginUtil.getConnetItem(server, hostFullName, server.getExternalIP(), false, 2, false);
        			tempIPList.add(element_Connect);
				}else{
					IPInfoItem  element_Connect = new IPInfoItem(server.getExternalIP(), strExternalPort, -1, 2, 2, false, false);
        			tempIPList.add(element_Connect);
				}
            }
        	
        	element_ConnectList0.clear();
        	
        	// Without probing, the insertion order is returned unchanged at the end of this
        	// branch.
        	if(bPrepareConnectListNeedPing){
        		IPInfoItem lastConnectIPInfoItem = null;
        		ArrayList<IPInfoItem> newTempList = new ArrayList<IPInfoItem>();
        		newTempList.addAll(tempIPList);
        		// The probe helper is given its own list object, while tempIPList keeps the items
        		// that receive the probe results.
        		ArrayList<IPInfoItem> originalIPList = LoginHelper.checkAllUrlIsExist(mContext, newTempList, server);
        		
        		for(IPInfoItem IPitem : tempIPList){
        			for(IPInfoItem Newitem : originalIPList){
        				if(IPitem.getAddress().equals(Newitem.getAddress())){
        					IPitem.setPingTime(Newitem.getPingTime());
        					IPitem.setUrlStatus(Newitem.getUrlStatus());
        					IPitem.setCertificateCommonName(Newitem.getCertificateCommonName());
        					break;
        				}
        			}
        			DebugLog.log("IPitem: " + IPitem.getAddress() + ",setPingTime:" + IPitem.getPingTime() + ",getUrlStatus:" + IPitem.getUrlStatus() + ",name:" + IPitem.getCertificateCommonName());
        		}
        		
        		// In this branch a certificate stored for the server's unique ID through
        		// CertificateHelper counts like isSslCertificatePass: either one turns 65 into 69,
        		// and the common name is checked only when both are absent.
        		if (bUseHTTPS == true) {
        			for (IPInfoItem IPitem : tempIPList) {
        				if(server.isSslCertificatePass() == false && CertificateHelper.getCertification(server.getUniqueID()) == null){
        					if(IPitem.getUrlStatus() == 64 && checkCommonName(server, IPitem.getCertificateCommonName()) == false){
        						IPitem.setUrlStatus(68);
        					}
        					continue;
        				}
        				if(IPitem.getUrlStatus() == 65){
        					IPitem.setUrlStatus(69);
        				}
        			}
        		}
        		
        		// the last connected LAN address goes first
        		if(bLastIsLan){
        			// The item matching the last address is remembered in lastConnectIPInfoItem
        			// even when its status does not qualify. The break directly after remove keeps
        			// the for-each iterator from advancing over the modified list, which would
        			// throw ConcurrentModificationException.
        			for(IPInfoItem IPitem : tempIPList){
        				if(IPitem.getAddress().equals(server.getLastConnectAddr())){
        					lastConnectIPInfoItem = IPitem;
        					if(IPitem.getUrlStatus() == 64){
        						element_ConnectList0.add(IPitem);
        						tempIPList.remove(IPitem);
        						break;
        					}
        				}
        			}
        		}
        		if(bLastIsLan){
        			for(IPInfoItem IPitem : tempIPList){
        				if(IPitem.getAddress().equals(server.getLastConnectAddr())){
        					lastConnectIPInfoItem = IPitem;
        					if(IPitem.getUrlStatus() == 69){
        						element_ConnectList0.add(IPitem);
        						tempIPList.remove(IPitem);
        						break;
        					}
        				}
        			}
        		}
        		
        		// At most one more local item with 64, then one with 69, is promoted; each loop
        		// stops at its first hit.
        		for(IPInfoItem IPitem : tempIPList){
        			if(IPitem.getConnectIPType() == 1 && IPitem.getUrlStatus() == 64 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        				tempIPList.remove(IPitem);
        				break;
        			}
        		}
        		for(IPInfoItem IPitem : tempIPList){
        			if(IPitem.getConnectIPType() == 1 && IPitem.getUrlStatus() == 69 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        				tempIPList.remove(IPitem);
        				break;
        			}
        		}
        		
        		// When the last address is not local, it is promoted after the local picks if its
        		// status qualifies.
        		if(!bLastIsLan){
        			for(IPInfoItem IPitem : tempIPList){
        				if(IPitem.getAddress().equals(server.getLastConnectAddr()) && IPitem.getUrlStatus() == 64 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        					element_ConnectList0.add(IPitem);
        					tempIPList.remove(IPitem);
        					break;
        				}
        			}
        		}
        		if(!bLastIsLan){
        			for(IPInfoItem IPitem : tempIPList){
        				if(IPitem.getAddress().equals(server.getLastConnectAddr()) && IPitem.getUrlStatus() == 69 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        					element_ConnectList0.add(IPitem);
        					tempIPList.remove(IPitem);
        					break;
        				}
        			}
        		}
        		
        		// successIPList is the same list object, not a copy. Remaining items with 64, then
        		// with 69, are added, except type 3, which is held back for later.
        		ArrayList<IPInfoItem> successIPList = tempIPList;
        		for(IPInfoItem IPitem : successIPList){
        			if(IPitem.getUrlStatus() == 64 && IPitem.getConnectIPType() != 3 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        			}
        		}
        		for(IPInfoItem IPitem : successIPList){
        			if(IPitem.getUrlStatus() == 69 && IPitem.getConnectIPType() != 3 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        			}
        		}
        		
        		// nothing reachable: fall back to the last connected non-local address
        		if(element_ConnectList0.size() == 0){
        			// A remembered last item of type 1 is never used as the fallback; when no item
        			// was remembered but a last address exists, the list is searched for it.
        			if(lastConnectIPInfoItem != null){
        				if(lastConnectIPInfoItem.getConnectIPType() != 1){
        					element_ConnectList0.add(lastConnectIPInfoItem);
        					tempIPList.remove(lastConnectIPInfoItem);
        				}
        			}else if(server.getLastConnectAddr().equals("") != true){
        				for(IPInfoItem IPitem : tempIPList){
        					if(IPitem.getAddress().equals(server.getLastConnectAddr())){
        						lastConnectIPInfoItem = IPitem;
        						if(lastConnectIPInfoItem.getConnectIPType() != 1){
        							element_ConnectList0.add(lastConnectIPInfoItem);
        							tempIPList.remove(lastConnectIPInfoItem);
        						}
        						break;
        					}
        				}
        			}
        		}
        		
        		// One type 3 item goes next, then every remaining item in order, then any extra
        		// probe results, each skipping addresses already present.
        		for(IPInfoItem IPitem : tempIPList){
        			if(IPitem.getConnectIPType() == 3 && checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        				tempIPList.remove(IPitem);
        				break;
        			}
        		}
        		for(IPInfoItem IPitem : tempIPList){
        			if(checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        			}
        		}
        		for(IPInfoItem IPitem : originalIPList){
        			if(checkConflict(element_ConnectList0, IPitem.getAddress()) != true){
        				element_ConnectList0.add(IPitem);
        			}
        		}
        		return element_ConnectList0;
        	}
        	// Unprobed result: insertion order exactly as built above.
        	element_ConnectList0 = tempIPList;
        }
        return element_ConnectList0;
    }
    
    /**
     * Probes every address on its own thread and returns the items in completion order with ping
     * times set. It waits in 500 ms steps while fewer items have come back than were requested: at
     * most 7 sleeps, 3500 ms, since the loop runs while the total is at most 3001. Items still
     * pending then are missing from the list at that moment; their threads append to it later. ctx
     * is not used.
     */
    static ArrayList<IPInfoItem> pingTable(ArrayList <IPInfoItem>  pingList, CommandResultController ctx)
	{
		final ArrayList <IPInfoItem> TempList;
		
		TempList = new ArrayList <IPInfoItem>();        

		TempList.clear();
		for(int i = 0; i < pingList.size(); i++)
		{
			final IPInfoItem ItemTemp = pingList.get(i);
			Thread PingThread = new Thread(new Runnable() {
	    	public void run() {
	    		int nTime = pingAddr(ItemTemp.getAddress());
	    		ItemTemp.setPingTime(nTime);
				// Each thread adds under the list's lock, since ArrayList itself has no protection
				// against concurrent add.
				synchronized (TempList) {
					TempList.add(ItemTemp);
				}
				}
	    	});
	    	PingThread.start();
		}
		
		// wait a little more than 3 seconds for the replies
		int nTotalSleep = 0;
		while (pingList.size() != LoginHelper.sizeOf(TempList) && nTotalSleep <= 3001)  {
			// sleep half a second
			SystemClock.sleep(500);
			nTotalSleep += 500;
		}	
		
		// The caller's list is emptied; the returned list holds the same item objects.
		pingList.clear();
		return TempList;
	}
    
    /**
     * Same as pingTable, but each probe and the overall wait use timeOut. Example: timeOut 2000
     * allows sleeps at totals 0, 500, 1000, 1500 and 2000, so up to 2500 ms of waiting.
     */
    static ArrayList<IPInfoItem> pingTableExt(ArrayList <IPInfoItem>  pingList, CommandResultController ctx, final int timeOut)
	{
		final ArrayList <IPInfoItem> TempList;
		
		TempList = new ArrayList <IPInfoItem>();        

		TempList.clear();
		for(int i = 0; i < pingList.size(); i++)
		{
			final IPInfoItem ItemTemp = pingList.get(i);
			Thread PingThread = new Thread(new Runnable() {
	    	public void run() {
	    		int nTime = pingAddressTime(ItemTemp.getAddress(), timeOut);
	    		ItemTemp.setPingTime(nTime);
				synchronized (TempList) {
					TempList.add(ItemTemp);
				}
				}
	    	});
	    	PingThread.start();
		}
		
		// wait until every reply arrived or the timeout passed
		int nTotalSleep = 0;
		while (pingList.size() != LoginHelper.sizeOf(TempList) && nTotalSleep <= timeOut + 1)  {
			// sleep half a second
			SystemClock.sleep(500);
			nTotalSleep += 500;
		}	
		
		pingList.clear();
		return TempList;
	}
    
    /**
     * Resolves the name and tests reachability with a 2000 ms InetAddress.isReachable timeout,
     * returning the elapsed milliseconds, or -1 when the name does not resolve, the host is not
     * reachable in time, or an error occurs. Name resolution is outside that timeout.
     */
    static int pingAddr(String hostAddress) {
		InetAddress inetAddress = null;
		int nPingTime = -1;
		try {
			inetAddress = InetAddress.getByName(hostAddress);
		} catch (UnknownHostException e) {
			System.out.println("Problem, unknown host:");
			DebugLog.log(e);
		}
		if (inetAddress != null) {
			try {
				Date start = new Date();
				if (inetAddress.isReachable(2000)) {
					Date stop = new Date();
					nPingTime = (int) (stop.getTime() - start.getTime());
				} 
			} catch (IOException e) {
				System.out.println("Problem, a network error has occurred:");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				System.out.println("Problem, timeout was invalid:");
				e.printStackTrace();
			}
		}		
		return nPingTime;
	}
    
    
    /**
     * As pingAddr, but with the given timeout in milliseconds; a negative timeout makes
     * isReachable throw IllegalArgumentException, which is caught and yields -1.
     */
    static int pingAddressTime(String hostAddress, int timeOut) {
		InetAddress inetAddress = null;
		int nPingTime = -1;
		try {
			inetAddress = InetAddress.getByName(hostAddress);
		} catch (UnknownHostException e) {
			System.out.println("Problem, unknown host:");
			DebugLog.log(e);
		}
		if (inetAddress != null) {
			try {
				Date start = new Date();
				if (inetAddress.isReachable(timeOut)) {
					Date stop = new Date();
					nPingTime = (int) (stop.getTime() - start.getTime());
				} 
			} catch (IOException e) {
				System.out.println("Problem, a network error has occurred:");
				DebugLog.log(e);
			} catch (IllegalArgumentException e) {
				System.out.println("Problem, timeout was invalid:");
				DebugLog.log(e);
			}
		}		
		return nPingTime;
	}

    
    
    
    /**
     * Linear search by exact, case-sensitive string equality of addresses; an empty list gives
     * false.
     */
    private boolean checkConflict(ArrayList<IPInfoItem> connectList, String addr){
    	boolean bHasIP = false;
    	for(IPInfoItem ConnectItem : connectList){
    		String connectAddr = ConnectItem.getAddress();
    		if(connectAddr.equals(addr)){
    			bHasIP = true;
    			break;
    		}
    	}
    	return bHasIP;
    }
    
    /**
     * Replaces the listener passed to later AuthInfo and VlinkInfoConfiguration builds; a first
     * init after this call overwrites it with the configuration's listener.
     */
    public void setLoginStatusListener(LoginStatusListener listener){
    	mStatusListener = listener;
    }

    

    
    /**
     * Whether need to forcibly check session for some maintenance purpose
     *
     * @return the boolean that indicates whether force verify is needed
     */
    public boolean getForceSessionVerify() {
        return mForceSessionVerify;
    }
    
    /**
     * Set whether session will be forcibly verified before being returned to caller (whether to skip <b>acquireSession</b> function)
     */
    public void setForceSessionVerify(boolean forceVerify) {
        mForceSessionVerify = forceVerify;
    }

	private boolean isUserSessionCreated(Server server, Session session) {
		boolean isEqual = false;
		do{
			if(server == null || session == null){
				break;
			}
			
			if((!server.getUsername().equals(session.getUsername()) || !server.getPassword().equals(session.getPassword()))){
				break;
			}

			if(		(server.getSSL().equals("1") && session.getSSL().equals("http://")) || 
					(server.getSSL().equals("0") && session.getSSL().equals("https://"))	){
				break;
			}
			
			Server serverTemp = session.getServer();
			
			if(serverTemp != null){
				isEqual = server.equals(serverTemp);
				DebugLog.log("isEqual: " + isEqual);
			}
		}while(false);
		
		return isEqual;
	}
	
	/**
	 * True only when addr exactly equals the DDNS name, the cloud name or the host.
	 */
	private boolean checkCommonName(Server server, String addr){
		boolean isCorrectCommonName = false;
		
		if(server.getDDNS().equals(addr)){
			isCorrectCommonName = true;
		}else if(server.getMycloudnas().equals(addr)){
			isCorrectCommonName = true;
		}else if(server.getHost().equals(addr)){
			isCorrectCommonName = true;
		}
		
		return isCorrectCommonName;
	}

	/**
	 * Logs in to one given address without trying to reuse a stored session, then refreshes the
	 * server's stored addresses and returns a copy of the first map entry matching the server. It
	 * returns an empty Session on a null server, cancellation, failed login or any exception. The
	 * copy need not be the session just created if another matching one was already stored.
	 */
	public Session acquireSession(Server server, IPInfoItem connectAddr, CommandResultController ctx) {
		Session mySession = new Session();
		try {
		do{
			if(server == null){
				break;
			}
			
			String   uniqueID = server.getUniqueID();
			
			ConcurrentHashMap <String, Session> sidToUserMap0 = null;
            ConcurrentHashMap <String, Session> sidToUserMap = null;
            
            synchronized (mServerUidToSessionsMap){
                sidToUserMap0 = mServerUidToSessionsMap.get(uniqueID);
                if (sidToUserMap0 == null) {
                    // we don't have it in our management map, so create a new one and update the map
                    sidToUserMap0 = new ConcurrentHashMap <String, Session>();
                    mServerUidToSessionsMap.put(uniqueID, sidToUserMap0);
                }
                sidToUserMap = sidToUserMap0;
            }

			Session sessionNew = createNewSession(server, connectAddr, sidToUserMap, ctx);
			
			boolean bCancelled = false;
            if (ctx != null)
            	bCancelled = ctx.isCancelled();

			// After a non-cancelled attempt, non-empty DDNS, external IP and cloud name from the
			// persisted copy replace the in-memory ones, local IPs are taken only when the
			// in-memory set is empty, and the result is saved back with updateServer. This runs
			// even when login failed.
			if(bCancelled != true){
				ServerController serverController = new ServerController(mContext);
				if(serverController != null){
					Server origServer = serverController.getServer(uniqueID);
					if((origServer != null) && server.equals(origServer)){
						if(origServer.getDDNS().equals("") == false){
							server.setDDNS(origServer.getDDNS());
						}
						if(origServer.getExternalIP().equals("") != true){
							server.setExternalIP(origServer.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && origServer.getLocalIP().size() > 0){
							server.setLocalIP(origServer.getLocalIP());
						}
						if(origServer.getMycloudnas().equals("") != true){
							server.setMycloudnas(origServer.getMycloudnas());
						}
						serverController.updateServer(uniqueID, server);
					}
				}

				// Update the mgt map
                mServerUidToSessionsMap.put(uniqueID, sidToUserMap);
				
				// The map is scanned instead of using sessionNew directly; the stored entry gets
				// the current Server, and the caller receives a new Session built from it.
				if (sessionNew != null && sessionNew.getSid().length() > 0) {
					synchronized (sidToUserMap) {
	                    for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
	                    	Session user = entry.getValue();
		                        boolean isEqual = isUserSessionCreated(server, user);
								if(isEqual){
									user.setServer(server);
									mySession = new Session(user);
									break;
								}
		                    }
		            }
				}
			}
		}while(false);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return mySession;
	}
	

	/**
	 * Two-step counterpart of the address-taking acquireSession: the security-code login result is
	 * stored, the server's addresses are refreshed in the same way, and a copy of the first
	 * matching stored session is returned.
	 */
	public Session acquireSessionTwoStepVerification(Server server, IPInfoItem connectAddr, CommandResultController ctx) {
		Session mySession = new Session();
		try {
		do{
			if(server == null){
				break;
			}
			
			String   uniqueID = server.getUniqueID();
			
			ConcurrentHashMap <String, Session> sidToUserMap0 = null;
            ConcurrentHashMap <String, Session> sidToUserMap = null;
            
            synchronized (mServerUidToSessionsMap){
                sidToUserMap0 = mServerUidToSessionsMap.get(uniqueID);
                if (sidToUserMap0 == null) {
                    // we don't have it in our management map, so create a new one and update the map
                    sidToUserMap0 = new ConcurrentHashMap <String, Session>();
                    mServerUidToSessionsMap.put(uniqueID, sidToUserMap0);
                }
                sidToUserMap = sidToUserMap0;
            }

			Session sessionNew = createNewSessionTwoStepVerification(server, connectAddr, sidToUserMap, ctx);
			DebugLog.log("newSession = " + sessionNew);
			
            boolean bCancelled = false;
            if (ctx != null)
            	bCancelled = ctx.isCancelled();

			if(bCancelled != true){
				ServerController serverController = new ServerController(mContext);
				if(serverController != null){
					Server origServer = serverController.getServer(uniqueID);
					if((origServer != null) && server.equals(origServer)){
						if(origServer.getDDNS().equals("") == false){
							server.setDDNS(origServer.getDDNS());
						}
						if(origServer.getExternalIP().equals("") != true){
							server.setExternalIP(origServer.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && origServer.getLocalIP().size() > 0){
							server.setLocalIP(origServer.getLocalIP());
						}
						if(origServer.getMycloudnas().equals("") != true){
							server.setMycloudnas(origServer.getMycloudnas());
						}
						serverController.updateServer(uniqueID, server);
					}
				}

				// Update the mgt map
                mServerUidToSessionsMap.put(uniqueID, sidToUserMap);
				
				if (sessionNew != null && sessionNew.getSid().length() > 0) {
					synchronized (sidToUserMap) {
	                    for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
	                    	Session user = entry.getValue();
	                    	DebugLog.log("isUserSessionCreated = " + isUserSessionCreated(server, user));
		                        boolean isEqual = isUserSessionCreated(server, user);
								if(isEqual){
									user.setServer(server);
									mySession = new Session(user);
									break;
								}
		                    }
		            }
				}
			}
		}while(false);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return mySession;
	}
	

	/**
	 * Same as acquireSessionTwoStepVerification, but logs in with the security answer.
	 */
	public Session acquireSessionTwoStepVerificationUseAnswer(Server server, IPInfoItem connectAddr, CommandResultController ctx) {
		Session mySession = new Session();
		try {
		do{
			if(server == null){
				break;
			}
			
			String   uniqueID = server.getUniqueID();
			
			ConcurrentHashMap <String, Session> sidToUserMap0 = null;
            ConcurrentHashMap <String, Session> sidToUserMap = null;
            
            synchronized (mServerUidToSessionsMap){
                sidToUserMap0 = mServerUidToSessionsMap.get(uniqueID);
                if (sidToUserMap0 == null) {
                    // we don't have it in our management map, so create a new one and update the map
                    sidToUserMap0 = new ConcurrentHashMap <String, Session>();
                    mServerUidToSessionsMap.put(uniqueID, sidToUserMap0);
                }
                sidToUserMap = sidToUserMap0;
            }

			Session sessionNew = createNewSessionTwoStepVerificationUseAnswer(server, connectAddr, sidToUserMap, ctx);
			DebugLog.log("newSession = " + sessionNew);
			
            boolean bCancelled = false;
            if (ctx != null)
            	bCancelled = ctx.isCancelled();

			if(bCancelled != true){
				ServerController serverController = new ServerController(mContext);
				if(serverController != null){
					Server origServer = serverController.getServer(uniqueID);
					if((origServer != null) && server.equals(origServer)){
						if(origServer.getDDNS().equals("") == false){
							server.setDDNS(origServer.getDDNS());
						}
						if(origServer.getExternalIP().equals("") != true){
							server.setExternalIP(origServer.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && origServer.getLocalIP().size() > 0){
							server.setLocalIP(origServer.getLocalIP());
						}
						if(origServer.getMycloudnas().equals("") != true){
							server.setMycloudnas(origServer.getMycloudnas());
						}
						serverController.updateServer(uniqueID, server);
					}
				}

				// Update the mgt map
                mServerUidToSessionsMap.put(uniqueID, sidToUserMap);
				
				if (sessionNew != null && sessionNew.getSid().length() > 0) {
					synchronized (sidToUserMap) {
	                    for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
	                    	Session user = entry.getValue();
	                    	DebugLog.log("isUserSessionCreated = " + isUserSessionCreated(server, user));
		                        boolean isEqual = isUserSessionCreated(server, user);
								if(isEqual){
									user.setServer(server);
									mySession = new Session(user);
									break;
								}
		                    }
		            }
				}
			}
		}while(false);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return mySession;
	}
	
	

	/**
	 * These overloads pass no configuration, so they rely on init having run; otherwise init
	 * throws on the null configuration, the exception is caught, and an empty Session comes back.
	 */
	public Session acquireSession(Server server, CommandResultController ctx) {
		return acquireSession(server, false, false, ctx, null);
	}
	
	/**
	 * checkStatus makes a reusable session first pass validateStationStatus before its age is
	 * considered.
	 */
	public Session acquireSession(Server server, CommandResultController ctx, boolean checkStatus) {
		return acquireSession(server, checkStatus, false, ctx, null);
	}

	/**
	 * getCloudLinkInfo only matters when a new login is needed; it is forwarded to
	 * CloudLinkInfoManager.getVlinkInfo.
	 */
	public Session acquireSession(Server server, boolean getCloudLinkInfo, CommandResultController ctx) {
		return acquireSession(server, false, getCloudLinkInfo, ctx, null);
	}

	
    /**
     * Main entry: returns a copy of a usable stored session or logs in anew. A matching stored
     * session is reused without network traffic if verified within
     * VERIFY_SESSION_INTERVAL_IN_SECONDS and no forced check is pending, otherwise it is checked
     * with AuthenticationAPI.verify, and failures are removed. Only sessions whose device IP
     * passes NetworkCheck.sameDomain can be kept. Otherwise createNewSession runs and the result
     * is read back from the map; an empty Session means failure, with the reason in ctx.
     */
    public Session acquireSession(Server server, boolean checkStatus, boolean getCloudLinkInfo, CommandResultController ctx, SessionManagerConfiguration configuration) {
    	Session mySession = new Session();
        try {
        	// A missing configuration here makes init throw IllegalArgumentException, which the
        	// catch below logs before the empty Session is returned.
        	if(isInited() == false){
        		//initialize the SessionManager library that has possibility to be initialized by acquireSession() in Server.getWebAPIServerURL() or other functions.
        		init(configuration);
        	}
        	
            do {
                if (server == null){
					break;
				}
                
                // The age test below subtracts Session.getVerifiedPeriod() from this uptime value
                // in milliseconds.
                long      currPeriod = SystemClock.uptimeMillis();
                String    uniqueID   = server.getUniqueID();
                String    sidTobeRemoved;
                ConcurrentHashMap <String, Session> sidToUserMap0 = null;
                ConcurrentHashMap <String, Session> sidToUserMap = null;
                
                //use this variable to hold all dirty sessions
                ArrayList <String> sidList = new ArrayList <String>();
                
                synchronized (mServerUidToSessionsMap){
                    sidToUserMap0 = mServerUidToSessionsMap.get(uniqueID);
                    if (sidToUserMap0 == null) {
                        // we don't have it in our management map, so create a new one and update the map
                        sidToUserMap0 = new ConcurrentHashMap <String, Session>();
                        mServerUidToSessionsMap.put(uniqueID, sidToUserMap0);
                    }
                    sidToUserMap = sidToUserMap0;
                }

                synchronized (sidToUserMap) {
                    for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
                    	Session user = entry.getValue();
                        
                    	//Found a null user session.
                        if (user == null){
                        	continue;
                        }
                        
                        //Firstly, we check the session dirty or not, that's ip address change or not, that's domain/port/isUseAutoport change or not.(all dirty factors).
                        if (!isUserSessionCreated(server, user)){
                        	continue;
                        }
                        
                        //Secondly, we check whether the session be vaild or not.
                        if (user.getSid().length() > 0) {
                            boolean isUserVerified = false;
                            // When NetworkCheck.sameDomain rejects the device IP, isUserVerified
                            // stays false and the session is marked for removal.
                            if (NetworkCheck.sameDomain(user.getDeviceIP())){
                            	boolean isStationOk = true;
                                if (checkStatus){
									isStationOk = mAuthAPI.validateStationStatus(user, ctx);
								}
                                
                                if (isStationOk) {
                                    //whether a time-out occurred(ex: LAN mode).
                                    float timeDiff = (float)(currPeriod - user.getVerifiedPeriod())/1000;
                                    // Example: verified at uptime 100000 ms and now 250000 ms
                                    // gives 150 s, so it is reused; now 290000 ms gives 190 s, so
                                    // it is verified again. The cast truncates, so 180.9 s still
                                    // counts as 180 and is reused.
                                    if ((int)timeDiff <= VERIFY_SESSION_INTERVAL_IN_SECONDS && !getForceSessionVerify()) {
                                        // verified recently enough, reuse it without asking the NAS again
                                        if (ctx != null) {
        									ctx.setErrorCode(0);
        								}
                                        // Name changes on the Server are copied into the stored
                                        // session before a copy is returned.
                                        if (!user.getServerName().equals(server.getName())) {
        									user.setServerName(server.getName());
        								}
                                        user.setServer(server);
                                        return new Session(user);
                                    }
                                    // The force flag is cleared after one verify whatever its
                                    // result, so a request triggers a single network check.
                                    isUserVerified = mAuthAPI.verify(user, ctx);
                                    setForceSessionVerify(false);
                                } 
                            }
                            if (!isUserVerified) {            
                                // ok so this session is no longer valid, so we need to either remove it because nobody is using it, or
                                // mark it for removal later.  We'll mark it for now because iterating and removal at the same time messes up
                                // the loop too much because of Concurrency.  Later on, we can safely clean up.
                                sidTobeRemoved = user.getSid();
                                sidList.add(sidTobeRemoved);
                                continue;
                            }
                            // we got one, so hooray!
                            // let's update any time-changed fields (ddns, last connect addr etc.)
                            if (ctx != null) {
								ctx.setErrorCode(0);
							}
                            if (!user.getServerName().equals(server.getName())) {
								user.setServerName(server.getName());
							}
                            // Only a freshly verified session sets setSameNasConfirmSuccess; the
                            // recent-reuse path above does not.
                            server.setSameNasConfirmSuccess(true);
                            user.setServer(server);
                            return new Session(user);
                        }
                    }
                }
                
                // Marked sids are removed after the inner lock is released, and only those
                // collected in this call.
                do {
                    if (sidList.size() == 0){
						break;
					}
                    
                    for (String sid_to_be_removed : sidList) {
                        sidToUserMap.remove(sid_to_be_removed);
                    }
                    sidList.clear();
                } while (false);
  
                // when we reach here, either the session is invalid, or it's the beginning
                // of the loop and we dont have any
                //so create a new session for the server, add to mapSessionPersister, channels, and return the Session
                createNewSession(server, sidToUserMap, ctx, getCloudLinkInfo);
                
                // Once every address in the stored connect list appears among the already-tried
                // values, that list is cleared, so the next attempt starts again with the
                // first-priority and last-address guesses; an empty connect list counts as all
                // done.
                boolean bAllDone = true;
                for( String ip : server.GetConnectList()){
                	if(server.GetAlreadytryList().containsValue(ip) != true){
                		bAllDone = false;
                		break;
                	}
                }
                if(bAllDone){
					server.CleanAlreadyConnectList();
				}
                
                boolean bCancelled = false;
                if (ctx != null)
                	bCancelled = ctx.isCancelled();

                // Same refresh of persisted addresses as in the address-taking acquire methods,
                // then the first matching stored session is copied; if the login stored nothing,
                // mySession stays empty.
                if(bCancelled != true){
                    ServerController serverController = new ServerController(mContext);
                    if(serverController != null){
                        Server tmpServer = serverController.getServer(uniqueID);
                        if(tmpServer != null && server.equals(tmpServer)){
                            if(tmpServer.getDDNS().equals("") != true){
                                server.setDDNS(tmpServer.getDDNS());
                            }
                            if(tmpServer.getExternalIP().equals("") != true){
                                server.setExternalIP(tmpServer.getExternalIP());
                            }
                            if(server.getLocalIP().size() == 0 && tmpServer.getLocalIP().size() > 0){
                                server.setLocalIP(tmpServer.getLocalIP());
                            }
                            if(tmpServer.getMycloudnas().equals("") != true){
                                server.setMycloudnas(tmpServer.getMycloudnas());
                            }
                            serverController.updateServer(uniqueID, server);
                        }
                    }

                    // Update the mgt map
                    mServerUidToSessionsMap.put(uniqueID, sidToUserMap);
                    
                    synchronized (sidToUserMap) {
						for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
							Session user = entry.getValue();
							
							boolean isEqual = isUserSessionCreated(server, user);
		                    if(isEqual){
		                    	user.setServer(server);
                                mySession = new Session(user);
		                    	break;
		                    }
	                    }
					}
				}
            } while (false);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return mySession;

    }
	
	/**
	 * Drops the session from its server's map without logging out. session.getServer() must be
	 * non-null, and nothing here catches the resulting exception.
	 */
	public void removeSession(Session session) {
		do{
			if(session == null){
				break;
			}

			ConcurrentHashMap <String, Session> sidToUserMap = mServerUidToSessionsMap.get(session.getServer().getUniqueID());
            if(sidToUserMap != null){
            	sidToUserMap.remove(session.getSid());
            }
		}while(false);
	}
	

    /**
     * Logs out the stored session whose sid equals user's, removes it, and drops the server's
     * entry once its map is empty. It locks this instance rather than the maps, and user must be
     * non-null since its sid selects the entry.
     */
    public synchronized int releaseSession(Server server, Session user, CommandResultController ctx) {
        int status = NOT_FOUND;
        do {
            if (server == null) {
                status = INVALID_PARAM;
                break;
            }
            
            ConcurrentHashMap <String, Session> sidToUserMap;
            sidToUserMap = mServerUidToSessionsMap.get(server.getUniqueID());
            // NOT_FOUND when the server has no stored sessions or none under that sid.
            if (sidToUserMap == null || sidToUserMap.size() == 0) {
                break;
            }
            
            Session targetUser = sidToUserMap.get(user.getSid());
            
            if (targetUser != null) {
            	if(targetUser.getSid() != null)
            	{
            		mAuthAPI.logout(targetUser, ctx);
            	}
                
                sidToUserMap.remove(targetUser.getSid());
                
                // After this removal, a concurrent acquire that still holds the emptied map
                // re-registers it with its own put after login.
                if (sidToUserMap.size() == 0){
					mServerUidToSessionsMap.remove(server.getUniqueID());
				}
                
                status = SUCCESS;
            }
        } while (false);
        return status;
    }

    /**
     * Logs out every stored session of one server that has a non-empty sid, then forgets all of
     * them; SUCCESS is returned whatever logout reported.
     */
    public int releaseAllSessions(Server server, CommandResultController ctx) {
        int status = NOT_FOUND;
        String uniqueID = "";
        do {
            if (server == null) {
                status = INVALID_PARAM;
                break;
            }
            uniqueID = server.getUniqueID();
            ConcurrentHashMap <String, Session> sidToUserMap;
            sidToUserMap = mServerUidToSessionsMap.get(uniqueID);
            if (sidToUserMap == null || sidToUserMap.size() == 0) {
                break;
            }
            
            // The inner lock makes this wait for any login currently running for the same server.
            synchronized (sidToUserMap){
                for (Map.Entry<String, Session> entry : sidToUserMap.entrySet()){
                	Session targetUser = entry.getValue();
                    if (targetUser == null){
						continue;
					}
                    
                    // logout of the session
                    if (targetUser.getSid() != null && targetUser.getSid().length() > 0) {
                    	mAuthAPI.logout(targetUser, ctx);
                    }
                }
            }
            
            // remove the query key out of the SIDTOUSER table
            sidToUserMap.clear();
            
            // remove the server key out of the SERVER-SID table
            mServerUidToSessionsMap.remove(uniqueID);

            // we can't be 100% sure unless the caller asks for the status, so we just say that it worked
            status = SUCCESS;
        } while (false);
        return status;
    }

	/**
	 * Logs out every stored session of every server while holding the outer map's lock, so
	 * get-or-create in the other methods waits until all logouts finish; it always returns
	 * SUCCESS.
	 */
	public int releaseAll(CommandResultController ctx) {
		synchronized (mServerUidToSessionsMap){
			  for (Map.Entry<String, ConcurrentHashMap<String, Session>> entryUidAndUser : mServerUidToSessionsMap.entrySet()){
				  ConcurrentHashMap <String, Session> sidToUserMap = entryUidAndUser.getValue();
				  synchronized (sidToUserMap){
	                for (Map.Entry<String, Session> entrySidAndUser : sidToUserMap.entrySet()){
		                	Session targetUser = entrySidAndUser.getValue();
		                    if (targetUser == null){
								continue;
							}
		                    
		                    // logout of the session
		                    if (targetUser.getSid() != null && targetUser.getSid().length() > 0) {
		                        mAuthAPI.logout(targetUser, ctx);
		                    }
	                }
				  }
	            // remove the query key out of the SIDTOUSER table
	            sidToUserMap.clear();
			  }
		}
		
		// remove every server key out of the SERVER-SID table
		mServerUidToSessionsMap.clear();
		
		// we can't be 100% sure unless the caller asks for the status, so we just say that it worked
	    return SUCCESS;
	}

}
