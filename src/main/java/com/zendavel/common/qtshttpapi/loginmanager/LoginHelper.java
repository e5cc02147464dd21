/*
 * Probes candidate server addresses over HTTP or HTTPS and records a result code, elapsed time and
 * certificate common name for each one. checkAllUrlIsExist starts one thread per address, and each
 * thread calls checkUrlIsExist. That method builds the URL and calls setUrlRequest, which issues a
 * GET with 3-second connect and read timeouts. Each request has its own CommandResultController.
 * setUrlRequest writes an error code into it, chosen by success or by the exception type. The
 * thread then copies that code, the elapsed time and the common name into the shared IPInfoItem.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.CommandHelper;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class LoginHelper {

    /**
     * Returns the wall-clock milliseconds spent on one probe, and leaves the outcome code and
     * common name in ctx.
     */
    public static int checkUrlIsExist(Context context, String ip, String port, boolean SSL, String serverId, boolean passCertificate, CommandResultController ctx) {
        int status =-1;

        // Preset before the request. A cancelled request keeps this value, because every later
        // write in setUrlRequest first checks isCancelled.
        ctx.setErrorCode(66);

        Date dStart = new Date();
        boolean bCloudLink = ip.equals("cloudlink");
        try {
                if(bCloudLink){
                    // The "cloudlink" pseudo-address is probed on the loopback interface at the
                    // given port.
                    ip= "127.0.0.1";
                }

            if(SSL){
                String strHttps = "https://" + ip +":"+port;
                setUrlRequest(context, strHttps, true, ctx, serverId, passCertificate);
            }else{
                String strHttp = "http://" + ip +":"+port ;
                setUrlRequest(context, strHttp, false, ctx, serverId, passCertificate);
            }
            Date dStop = new Date();
            // Measured whether the request succeeded or failed. For example, a host that never
            // answers gives roughly 3000 here, from the connect timeout.
            status = (int) ( dStop.getTime() - dStart.getTime() );
        } catch (IllegalArgumentException e) {
            System.out.println("Problem, timeout was invalid:");
            e.printStackTrace();
            ctx.setErrorCode(67);
        }

        // Stays -1 only when an IllegalArgumentException escapes the request.
        return status;
    }


    /**
     * Pings every entry of PingList in parallel and returns those that finished within about three
     * seconds, in completion order rather than list order.
     */
    public static ArrayList<IPInfoItem> checkAllUrlIsExist(final Context context,ArrayList<IPInfoItem> PingList, final Server server){
        final ArrayList<IPInfoItem> TempList = new ArrayList<IPInfoItem>();
        boolean SSL;
        TempList.clear();
        // Any value other than "1" selects plain HTTP.
        if (server.getSSL().equals("1")) {
            SSL = true;
        } else {
            SSL = false;
        }

        int TotalSleep = 0;

        for (int i=0;i<PingList.size();i++){
            final IPInfoItem item=PingList.get(i);
            // SSL is assigned on two paths, so it is not effectively final. It is copied here so
            // the anonymous Runnable can capture it.
            final boolean sslEnabled = SSL;
            Thread _thread=new Thread(
                    new Runnable()
                    {
                        public void run(){
                            String serverId = "";
                            if (server != null)
                            {
                                serverId = server.getUniqueID();
                            }
                            // A fresh controller per thread keeps the threads' error codes and
                            // connections from overwriting each other.
                            CommandResultController ctx = new CommandResultController();
                            int i=checkUrlIsExist(context,item.getAddress(), item.getPort(),sslEnabled, serverId, false, ctx);
                            item.setCertificateCommonName(ctx.getCertificateCommonName());
                            item.setUrlStatus(ctx.getErrorCode());
                            item.setPingTime(i);
                            // Several ping threads may append at once, so every access to TempList
                            // goes through its lock.
                            synchronized (TempList) {
                                TempList.add(item);
                            }
                        }
                    }
            );
            _thread.start();
        }

        // Wait for all ping threads, giving up after about 3 seconds
        while(PingList.size()!=sizeOf(TempList)){
            // TotalSleep runs 0, 100, … 3000, and 3000 does not exceed 3001. The loop therefore
            // breaks at 3100 ms unless every thread has reported first.
            if (TotalSleep>3000+1)
                break;

            SystemClock.sleep(100);
            TotalSleep = TotalSleep + 100;

        }

        DebugLog.log("pingList.size():"+PingList.size()+" , TempList.size():"+TempList.size()+" , nTotalSleep:"+TotalSleep);

        ArrayList<IPInfoItem> ping = new ArrayList<IPInfoItem>();
        // Takes a snapshot under the lock. Threads still running after the timeout may still
        // update their IPInfoItem and append to TempList, but they do not change the returned
        // list.
        synchronized (TempList) {
            ping.addAll(TempList);
        }
        return ping;
    }

    /**
     * Reads the size under the same lock the worker threads use when adding.
     */
    static int sizeOf(ArrayList<?> list) {
        synchronized (list) {
            return list.size();
        }
    }


    /**
     * Sends a GET to url and returns the body with a newline after each line. It returns "" on
     * failure or cancellation. The outcome is reported only through ctx.
     */
    private static String setUrlRequest(Context context, String url, boolean is_SSL, CommandResultController ctx, String serverId, boolean passCertificate){
        StringBuilder response = null;
        String line = "";

        String apiUserAgentName = CommandHelper.getAPPUserAgentName(context);
        String AppVersion="";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, AppVersion stays empty and the User-Agent ends with a
			// trailing space.
			AppVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        HttpURLConnection urlConnection = null;
        HttpsURLConnection urlConnectionSSL = null;
        HttpRequestSSLUtil sslCheck = null;
        try {
            if(!is_SSL){
                URL urlRequest = new URL(url);
                // Create a new HttpURLConnection
                urlConnection = (HttpURLConnection) urlRequest.openConnection();
                // Disable request caching
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);

                // Typical GET request
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", apiUserAgentName+" "+AppVersion);

                // These 3-second limits bound each probe, which fits the roughly 3-second wait in
                // checkAllUrlIsExist.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);

                if (ctx != null)
                {
                    // The connection is exposed through ctx only while the request runs. The
                    // finally block clears it again.
                    ctx.setHttpUrlConnection(urlConnection);
                }

                BufferedReader rd  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                response = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    response.append(line  + "\n");

                    // Cancellation is checked after every line, so a long body can be abandoned
                    // part way. That discards the partial response.
                    if (ctx != null && ctx.isCancelled())
                    {
                        urlConnection.disconnect();
                        response = null;
                        break;
                    }
                }

                if (ctx != null && !ctx.isCancelled())
                {
                    // Set only when the whole body was read without cancellation.
                    ctx.setErrorCode(64);
                }

                rd.close();

            }else{
                URL urlRequest = new URL(url);
                urlConnectionSSL = (HttpsURLConnection) urlRequest.openConnection();
                // sslCheck is created only after openConnection succeeds. Its common name is read
                // at the end of this method.
                sslCheck = new HttpRequestSSLUtil(null, serverId, passCertificate);
                sslCheck.setConnectionInfo(urlConnectionSSL);
                urlConnectionSSL.setUseCaches(false);
                urlConnectionSSL.setDoOutput(false);
                urlConnectionSSL.setDoInput(true);


                // Typical GET request
                urlConnectionSSL.setRequestMethod("GET");
                urlConnectionSSL.setRequestProperty("User-Agent", apiUserAgentName+" "+AppVersion);

                urlConnectionSSL.setConnectTimeout(3000);
                urlConnectionSSL.setReadTimeout(3000);

                if (ctx != null)
                {
                    ctx.setHttpUrlConnection(urlConnectionSSL);
                }

                BufferedReader rd  = new BufferedReader(new InputStreamReader(urlConnectionSSL.getInputStream()));
                response = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    response.append(line  + "\n");

                    if (ctx != null && ctx.isCancelled())
                    {
                        urlConnectionSSL.disconnect();
                        response = null;
                        break;
                    }
                }

                if (ctx != null && !ctx.isCancelled())
                {
                    // Mirrors the success rule of the plain HTTP branch.
                    ctx.setErrorCode(64);
                }
                rd.close();


            }
        } catch (java.net.SocketTimeoutException e) {

            if (ctx != null && !ctx.isCancelled())
            {
                ctx.setErrorCode(66);
            }
            DebugLog.log(e);
        } catch (java.io.EOFException e) {

            if (ctx != null && !ctx.isCancelled()) {
                ctx.setErrorCode(67);
            }
            DebugLog.log(e);
        } catch (javax.net.ssl.SSLHandshakeException e) {

            if (ctx != null && !ctx.isCancelled())
            {
                // A failed TLS handshake gets the same code as a host-name mismatch below.
                ctx.setErrorCode(65);
            }

            DebugLog.log(e);
        } catch (java.net.ConnectException e) {

            if (ctx != null && !ctx.isCancelled())
            {
                ctx.setErrorCode(70);
            }

            DebugLog.log(e);
        } catch (IOException e) {

            if (ctx != null)
            {
                // Host name verification failure is reported as a certificate error
                if (e.getMessage() != null && e.getMessage().contains("was not verified"))
                {
                    if (!ctx.isCancelled())
                    {
                        ctx.setErrorCode(65);
                    }
                }
                else if (!ctx.isCancelled())
                {
                    // Any other I/O failure falls back to the same code as EOF.
                    ctx.setErrorCode(67);
                }
            }

            DebugLog.log(e);
        } catch (Exception e) {

            DebugLog.log(e);

            // Covers non-I/O failures such as a malformed URL argument.
            if (!ctx.isCancelled())
            {
                ctx.setErrorCode(67);
            }
        } finally {
            // Both branches clear the stored connection, so ctx never keeps a finished connection.
            if(is_SSL){
                if (ctx != null)
                {
                    ctx.setHttpUrlConnection(null);
                }
            }else{
                if (ctx != null)
                {
                    ctx.setHttpUrlConnection(null);
                }
            }
        }

        if (is_SSL)
        {
            // sslCheck is still null when the URL or openConnection threw. In that case no common
            // name is recorded.
            if (ctx != null && sslCheck != null)
            {
                ctx.setCertificateCommonName(sslCheck.getCommonName());
            }
        }

        // A cancelled read sets response to null, and a failure before reading never creates it.
        // Both cases yield "".
        return response != null ? response.toString() : "";
    }
}
