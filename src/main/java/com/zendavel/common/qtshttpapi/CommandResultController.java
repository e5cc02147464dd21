/*
 * Per-command state shared between the thread running a request and the thread that may cancel it.
 * It holds the error code and cancel flag, plus the live HttpURLConnection or VlinkController that
 * cancel() tears down. It also carries side results of a login (new IP, elapsed time, network
 * status, last IP and port, certificate common name, break flag, keyed extras) and the two-step
 * verification fields. A worker should register its connection or controller before the request so
 * cancel() can reach it.
 */
package com.zendavel.common.qtshttpapi;

import com.zendavel.debugtools.DebugLog;
import com.zendavel.tutkcontroller.VlinkController;

import java.net.HttpURLConnection;
import java.util.HashMap;

/*
 * This class is used to store the error code of command.
 */

public class CommandResultController
{
	private boolean cancel = false;
	/**
	 * Starts at 80, but reset() sets 2 and cancel() sets 94, so a fresh instance and a reset one
	 * report different codes.
	 */
	private int errorCode = 80;
	private HttpURLConnection httpURLConnection = null;
	private VlinkController vlinkController = null;
	private String newIP = "";
	private long progressTime = 0;
	/**
	 * Stays -1 until setNetworkStatusCode is called.
	 */
	private int networkStatusCode = -1;
	private String lastConnectionIP = "";
	private String lastConnectionPort = "";
	private String certificateCommonName = "";
	/**
	 * Accessed only inside synchronized methods, because HashMap itself is not synchronized.
	 */
	private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
	
	private boolean mBreakLogin = false;
	
	//two-step-verification
	private int lostPhone = -1;
	/**
	 * Unlike the fields above, the two-step verification fields have unsynchronized accessors, and
	 * reset() leaves them unchanged.
	 */
	private String securityCode = "";
	private String emergencyCode = "";
	private String securityAnswer = "";
	private String emergencyTryCount = "";
	private String emergencyTryLimit = "";
	
	/**
	 * Clears only the cancel flag, error code and the two request handles; IPs, timing, extras and
	 * verification fields survive.
	 */
	public synchronized void reset()
	{
		DebugLog.log("reset()");
		this.cancel = false;
		this.errorCode = 2;
		this.httpURLConnection = null;
		this.vlinkController = null;
	}
	
	public synchronized boolean isCancelled() {
		return cancel;
	}
	
	/**
	 * Flag and code are set under the lock. The disconnect and cancelRequest calls run on a new
	 * thread so the caller never blocks on them, and that thread reads the handles when it runs,
	 * not when cancel() was called.
	 */
	public synchronized void cancel() {
		cancel = true;
		this.errorCode = 94;
		new Thread(){
			public void run(){
				if(httpURLConnection!=null){
					httpURLConnection.disconnect();
					httpURLConnection = null;
				}
				if(vlinkController!=null){
					vlinkController.cancelRequest();
				}
			}
		}.start();
	}
	
	/**
	 * Leaves errorCode at whatever cancel() set.
	 */
	public synchronized void resetCancel()
	{
		cancel = false;
	}
	
	public synchronized int getErrorCode()
	{
		return errorCode;
	}
	
	public synchronized void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public synchronized void setHttpUrlConnection(HttpURLConnection httpURLConnection)
	{
		DebugLog.log("setHttpUrlConnection: " + httpURLConnection);
		this.httpURLConnection = httpURLConnection;
	}
	
	public synchronized VlinkController getVlinkController()
	{
		return vlinkController;
	}
	
	public synchronized void setVlinkController(VlinkController vlinkController)
	{
		this.vlinkController = vlinkController;
	}
	public synchronized String getNewIP()
	{
		return this.newIP;
	}
	public synchronized void setNewIP(String newIP)
	{
		this.newIP = newIP;
	}
	public synchronized void setLoginProcessTime(long time)
	{
		this.progressTime = time;
	}
	
	public synchronized long getLoginProcessTime()
	{
		return this.progressTime;
	}
	
	public synchronized void setNetworkStatusCode(int status)
	{
		this.networkStatusCode = status;
	}
	
	public synchronized int getNetworkStatusCode()
	{
		return this.networkStatusCode;
	}
	
	public synchronized void setLastConnectionIP(String connectIP)
	{
		this.lastConnectionIP = connectIP;
	}
	
	public synchronized String getLastConnectionIP()
	{
		return this.lastConnectionIP;
	}
	
	public synchronized void setLastConnectionPort(String connectPort)
	{
		this.lastConnectionPort = connectPort;
	}

	public synchronized String getLastConnectionPort()
	{
		return this.lastConnectionPort;
	}
	
	public synchronized String getCertificateCommonName() {
		return certificateCommonName;
	}
	
	public synchronized void setCertificateCommonName(String certificateCommonName) {
		this.certificateCommonName = certificateCommonName;
	}
	
	public synchronized boolean getBreakFlag() {
		return mBreakLogin;
	}
	
	public synchronized void setBreakFlag(boolean breakLogin) {
		this.mBreakLogin = breakLogin;
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public synchronized Object getExtraInfo(String key) {
		return mMapExtraInfo.get(key);
	}
	
	public synchronized void setExtraInfo(String key, Object obj) {
		mMapExtraInfo.put(key, obj);
	}

	//two-step-verification
	public int getLostPhone() {
		return lostPhone;
	}

	public void setLostPhone(int lostPhone) {
		this.lostPhone = lostPhone;
	}
	
	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getEmergencyCode() {
		return emergencyCode;
	}

	public void setEmergencyCode(String emergencyCode) {
		this.emergencyCode = emergencyCode;
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
	}

	public String getEmergencyTryCount() {
		return emergencyTryCount;
	}

	public void setEmergencyTryCount(String emergencyTryCount) {
		this.emergencyTryCount = emergencyTryCount;
	}

	public String getEmergencyTryLimit() {
		return emergencyTryLimit;
	}

	public void setEmergencyTryLimit(String emergencyTryLimit) {
		this.emergencyTryLimit = emergencyTryLimit;
	}
	
}
