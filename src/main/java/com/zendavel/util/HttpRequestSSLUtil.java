/*
 * Acts as both the TLS trust manager and the hostname check for HttpsURLConnection, with one
 * verifyStatus field shared between them. setConnectionInfo installs the hostname verifier and a
 * TLS socket factory built on this object. During the handshake, checkServerTrusted optionally
 * stores the server's leaf certificate, records its common name, asks the platform's default trust
 * managers and, if they reject the chain, compares it with the certificate kept for serverId. The
 * status it leaves decides what the hostname verifier accepts, and the handshake check runs before
 * verify on the same connection.
 */
package com.zendavel.util;

import android.content.Context;

import com.zendavel.cerificate.CertificateHelper;
import com.zendavel.cerificate.SslCertification;
import com.zendavel.debugtools.DebugLog;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequestSSLUtil implements X509TrustManager{
	public static final int DEFAULT_TIMEOUT = 6000;
	public static final int STATE_VERIFY_NONE = 0;
	public static final int STATE_VERIFY_CERTIFICATE_VALID = 1;
	public static final int STATE_VERIFY_WHITE_LIST = 2;
	public static final int STATE_VERIFY_FAIL = 3;

	public static final int STATE_RESULT_OK = 1;
	public static final int STATE_RESULT_ERROR = 2;
	public static final int STATE_NETWORK_DISCONNECTED = 3;
	public static final int STATE_CONNECTION_TIMEOUT = 4;
	public static final int STATE_UNEXCEPTED_EXCEPTION = 8;

	public static final String DEFAULT_COMMANDSSL = "https://127.0.0.1/";

	private Context context;
	
    private TrustManager trustManager[];
	/**
	 * Starts at STATE_VERIFY_FAIL, so until a handshake or setVerifierState changes it the
	 * hostname verifier rejects every host.
	 */
	private int verifyStatus = STATE_VERIFY_FAIL;

	private boolean keepCertificate = false;
	private String commonName = "";
	private String serverId = "";
	
	public HttpRequestSSLUtil(Context context, String serverid ,boolean keepCertification) {
		super();
		
		// A null context stays unset; it is only passed to CertificateHelper when storing or
		// removing certificates.
		if(context != null)
		{
			this.context = context;	
		}
		keepCertificate = keepCertification;
		serverId = serverid;
	}
	
	public HttpRequestSSLUtil(Context context) {
		this(context,"",false);
	}
	
	public HttpRequestSSLUtil(Context context ,String serverid) {
		this(context,serverid,false);
	}
	
	public String getCommonName()
	{
		return this.commonName;
	}
	
	public void setConnectionInfo(HttpsURLConnection urlConnection)
	{
		if(urlConnection != null)
		{
			urlConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                	boolean result = false;
                	
                	if(verifyStatus == STATE_VERIFY_WHITE_LIST || verifyStatus == STATE_VERIFY_NONE)
                	{
                		result = true;
                	}
                	else if(verifyStatus == STATE_VERIFY_CERTIFICATE_VALID)
                	{
                		if(commonName != null && !commonName.isEmpty() && commonName.equals(hostname))
                		{
                			result = true;
                		}
                	}
                	
                    return result;
                }
            });
		}
		
    	SSLContext context = null;
    	if (trustManager == null) {
    		// This instance is the only trust manager, so every connection set up here shares
    		// verifyStatus and commonName.
    		trustManager = new TrustManager[]{this}; 
    	}

    	try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManager, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			DebugLog.log(e);
		} catch (KeyManagementException e) {
			DebugLog.log(e);
		}
    	
    	if(urlConnection != null)
    	{
    		urlConnection.setSSLSocketFactory(context.getSocketFactory());	
    	}
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		DebugLog.log(" checkClientTrusted() called");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType)
			throws CertificateException {
		DebugLog.log(" checkServerTrusted() called");

		// With STATE_VERIFY_NONE every chain is accepted without storing it or updating
		// commonName.
		if( STATE_VERIFY_NONE == verifyStatus )
		{
			return;
		}
		
		assert(cert != null);
		if(cert == null)
		{
			verifyStatus = STATE_VERIFY_FAIL;
			throw new java.lang.IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}

		// Only the leaf certificate cert[0] is saved, as strings of its fields, under serverId.
		if(keepCertificate){
			SslCertification sslCerificateInfo = new SslCertification();
			sslCerificateInfo.setServerUid(serverId);
			sslCerificateInfo.setIssuerDN(cert[0].getIssuerDN().toString());
			sslCerificateInfo.setNotAfter(cert[0].getNotAfter().toString());
			sslCerificateInfo.setNotBefore(cert[0].getNotBefore().toString());
			sslCerificateInfo.setPublicKey(cert[0].getPublicKey().toString());
			sslCerificateInfo.setSubjectDN(cert[0].getSubjectDN().toString());
			
			// An entry from CertificateHelper.addWhiteList holds no certificate yet: keep this one in its place
			SslCertification keptCertificate = CertificateHelper.getCertification(serverId);
			if(keptCertificate != null && (keptCertificate.getPublicKey() == null || keptCertificate.getPublicKey().isEmpty()))
			{
				CertificateHelper.removeCertification(serverId, this.context);
			}
			CertificateHelper.addCertification(serverId, sslCerificateInfo, this.context);
			
			// Set before the system check; if that check then passes, the status stays whitelisted
			// because the final assignment runs only without keepCertificate.
			verifyStatus = STATE_VERIFY_WHITE_LIST;
		}
		
		String subject = cert[0].getSubjectDN().toString();

		// Extract the common name (CN) from the subject DN
		if(subject != null && !subject.isEmpty())
		{
			// For a subject of CN=host.example, O=Org the text after CN= is cut at the first
			// comma, giving host.example; a subject without CN= leaves commonName as set by an
			// earlier handshake.
			int index = subject.indexOf("CN=");
			
			if(index >= 0)
			{
				subject = subject.substring(index+3);
				index = subject.indexOf(",");
				
				if(index >= 0)
				{
					commonName = subject.substring(0, index);
				}
				else
				{
					commonName = subject;
				}
			}
		}

		assert(cert.length > 0);
		if(cert.length <= 0)
		{
			verifyStatus = STATE_VERIFY_FAIL;
			throw new java.lang.IllegalArgumentException("checkServerTrusted: X509Certificate is empty");			
		}

		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");

			trustManagerFactory.init((KeyStore) null);
			TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();

			// Every default trust manager must accept the chain; the first rejection lands in the
			// CertificateException branch.
			for (TrustManager t : trustManagers) {
				((X509TrustManager)t).checkServerTrusted(cert, authType);
			}
		} catch(CertificateException e) {
			// Not trusted by the system: accept only if it matches the certificate kept for this server
			if( checkChain(cert) )
			{
				verifyStatus = STATE_VERIFY_WHITE_LIST;
			}
			else
			{
				verifyStatus = STATE_VERIFY_FAIL;
				
				DebugLog.log(e);
				throw new CertificateException(e);
			}
			
			// Returning here skips the final assignment, so a chain accepted only through the kept
			// certificate stays STATE_VERIFY_WHITE_LIST.
			return;
		} catch (Exception e) {
			verifyStatus = STATE_VERIFY_FAIL;
			DebugLog.log(e);
			throw new CertificateException(e);
		}

		// A system-trusted chain without keepCertificate is marked valid, which makes the hostname
		// verifier demand a CN match.
		if(!keepCertificate)
		{
			verifyStatus = STATE_VERIFY_CERTIFICATE_VALID;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		DebugLog.log(" getAcceptedIssuers() called");		
		return null;
	}

	public void setVerifierState(int verifyState)
	{
		verifyStatus = verifyState;
	}
	
	/**
	 * Accepts only when an entry exists for serverId and the leaf's public key and subject strings
	 * both equal the stored ones; issuer and validity dates are not compared.
	 */
	private boolean checkChain(X509Certificate[] chain)
	{
		boolean result = true;
		
		SslCertification sslCerificateInfo = CertificateHelper.getCertification(serverId);
		if(sslCerificateInfo == null)
		{
			result = false;
		}
		else if(!chain[0].getPublicKey().toString().equals(sslCerificateInfo.getPublicKey())
				|| !chain[0].getSubjectDN().toString().equals(sslCerificateInfo.getSubjectDN()))
		{
			result = false;
		}

		return result;
	}
}
