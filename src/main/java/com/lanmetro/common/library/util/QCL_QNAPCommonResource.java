/*
 * Holds shared constants and static helpers for reaching a NAS: region-dependent cloud-domain
 * suffixes and system ports, model-name prefix tests, host and IP parsing and comparison, and a
 * few Android view and broadcast utilities. The mutable static fields start with the global values
 * and are switched to the China values only when updateMyqnapcloudDefString runs, so readers of
 * those fields see the region only after that call. The address checks build on one another:
 * checkIsLanIP first requires checkIsLanExternalIP, which counts dots with countOccurrences, and
 * getFullHostName relies on isIPV6 and appendIPV6. checkIsSameNAS combines getDeviceNameFromServer
 * and checkTwoAddressListIsTheSame into a localized mismatch message.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.R;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class QCL_QNAPCommonResource {

    public static final String TYPE_QUWAKEUP = "QWU";
    public static final String TYPE_QTSCLOUD = "qtscloud";
    public static final String TYPE_VQTS = "vqts";
    public static String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";  // not final, changed by region
    /**
     * Also reassigned by updateMyqnapcloudDefString, starting from the global alpha suffix.
     */
    public static String MYQNAPCLOUD_ALPHA_FULL_PATH = ".alpha-myqnapcloud.com";

    public static final String MYQNAPCLOUD_FULL_PATH_GLOBAL = ".myqnapcloud.com";
    public static final String MYQNAPCLOUD_FULL_PATH_CHINA = ".myqnapcloud.cn";
    public static final String MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL = ".alpha-myqnapcloud.com";
    public static final String MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA = ".alpha-myqnapcloud.cn";

    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * The trailing ".c" lets a single substring test in getDeviceNameFromMyqnapcloudDDNS match
     * both the .com and the .cn suffix.
     */
    public static final String MYQNAPCLOUD_LOWER_CASE_CONFIEM = ".myqnapcloud.c";
    public static final String MYQNAPCLOUD_LOWER_CASE_CONFIEM_ALPHA = ".alpha-myqnapcloud.c"; //myqnapcloud alpha environment will be [.alpha-myqnapcloud.com]
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";

    public static final String SYSTEM_PORT_SSL_OFF_GLOBAL = "8080";
    public static final String SYSTEM_PORT_SSL_ON_GLOBAL = "443";
    public static final String SYSTEM_PORT_SSL_OFF_CHINA = "5000";
    public static final String SYSTEM_PORT_SSL_ON_CHINA = "5001";

    /**
     * Integer twins of the string ports above, for callers that need a number.
     */
    public static final int SYSTEM_PORT_SSL_OFF_GLOBAL_INT = 8080;
    public static final int SYSTEM_PORT_SSL_ON_GLOBAL_INT = 443;
    public static final int SYSTEM_PORT_SSL_OFF_CHINA_INT = 5000;
    public static final int SYSTEM_PORT_SSL_ON_CHINA_INT = 5001;

    public static String SYSTEM_PORT_SSL_OFF = SYSTEM_PORT_SSL_OFF_GLOBAL;  // not final, changed by region
    public static String SYSTEM_PORT_SSL_ON = SYSTEM_PORT_SSL_ON_GLOBAL;  // not final, changed by region
    /**
     * The retry ports always hold the other region's ports. By default these are the China ports,
     * and updateMyqnapcloudDefString swaps them whenever it swaps the primary ones.
     */
    public static String SYSTEM_PORT_SSL_OFF_RETRY = SYSTEM_PORT_SSL_OFF_CHINA;
    public static String SYSTEM_PORT_SSL_ON_RETRY = SYSTEM_PORT_SSL_ON_CHINA;
    public static int SYSTEM_PORT_SSL_OFF_INT = SYSTEM_PORT_SSL_OFF_GLOBAL_INT;
    public static int SYSTEM_PORT_SSL_ON_INT = SYSTEM_PORT_SSL_ON_GLOBAL_INT;

    public static String tutkLogPath = "";

    // The values depend on the device region, so they are set at runtime.
    public static void updateMyqnapcloudDefString(Context context){
        // The region is read once, so every field below is set from the same answer.
        boolean isInChina = QCL_RegionUtil.isInChina(context);
        MYQNAPCLOUD_FULL_PATH = (isInChina ? MYQNAPCLOUD_FULL_PATH_CHINA : MYQNAPCLOUD_FULL_PATH_GLOBAL);
        MYQNAPCLOUD_ALPHA_FULL_PATH = (isInChina ? MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA : MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL);
        SYSTEM_PORT_SSL_OFF = (isInChina ? SYSTEM_PORT_SSL_OFF_CHINA : SYSTEM_PORT_SSL_OFF_GLOBAL);
        SYSTEM_PORT_SSL_ON = (isInChina ? SYSTEM_PORT_SSL_ON_CHINA : SYSTEM_PORT_SSL_ON_GLOBAL);
        // The retry ports get the opposite region's value, so a failed first attempt can try the
        // other region's port.
        SYSTEM_PORT_SSL_OFF_RETRY = (isInChina ? SYSTEM_PORT_SSL_OFF_GLOBAL : SYSTEM_PORT_SSL_OFF_CHINA);
        SYSTEM_PORT_SSL_ON_RETRY = (isInChina ? SYSTEM_PORT_SSL_ON_GLOBAL : SYSTEM_PORT_SSL_ON_CHINA);
        SYSTEM_PORT_SSL_OFF_INT = (isInChina ? SYSTEM_PORT_SSL_OFF_CHINA_INT : SYSTEM_PORT_SSL_OFF_GLOBAL_INT);
        SYSTEM_PORT_SSL_ON_INT = (isInChina ? SYSTEM_PORT_SSL_ON_CHINA_INT : SYSTEM_PORT_SSL_ON_GLOBAL_INT);
    }

    public static String getHintPortText(Context ct, boolean isSSLon){
        boolean isInChina = QCL_RegionUtil.isInChina(ct);
        String tmpResString = ct.getString(R.string.hint_port);
        // Only occurrences of "8080" in the hint text are replaced, and the region is read
        // directly rather than from the mutable fields, so this works before
        // updateMyqnapcloudDefString runs. In China, 8080 becomes 5001 with SSL or 5000 without.
        // Globally, SSL off leaves the text unchanged and SSL on gives 443.
        if(isInChina) return tmpResString.replace(SYSTEM_PORT_SSL_OFF_GLOBAL, (isSSLon ? SYSTEM_PORT_SSL_ON_CHINA : SYSTEM_PORT_SSL_OFF_CHINA));
        if(!isSSLon) return tmpResString;
        return tmpResString.replace(SYSTEM_PORT_SSL_OFF_GLOBAL, SYSTEM_PORT_SSL_ON_GLOBAL);
    }

    /*
    External cache dir is prefer.
    Use internal cache dir as backup.
     */
    public static String getAvailableCacheDirPath(Context ct){
        // Stays empty when the context is null or neither cache directory is available.
        String ans = "";
        if (ct != null) {
            if (ct.getExternalCacheDir() != null) {
                ans = ct.getExternalCacheDir().toString();
            } else if (ct.getCacheDir() != null) {
                ans = ct.getCacheDir().toString();
            }
        }
        return ans;
    }

    /**
     * A case-insensitive prefix test, so both "ES1640dc" and "es1640" are true. Null or empty
     * gives false.
     */
    public static boolean isESNAS(String modelName) {
        if ( modelName == null || modelName.isEmpty() ) {
            return false;
        } else {
            return modelName.toLowerCase().startsWith("es");
        }
    }

    public static boolean isQboat(String modelName) {
        if ( modelName == null || modelName.isEmpty() ) {
            return false;
        } else {
            // The same lowercase prefix test as isESNAS, with "qb".
            return modelName.toLowerCase().startsWith("qb");
        }
    }

    public static boolean isIPV6(String ipAddress) {
        if ( ipAddress == null || ipAddress.isEmpty() ) {
            return false;
        } else {
            // The only test is whether a colon is present.
            if ( ipAddress.indexOf(":") > -1 ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Wraps an IPv6 address in brackets, adding only the missing side, so "fe80::1" and "[fe80::1"
     * both become "[fe80::1]". Non-IPv6 input comes back unchanged, and null or empty input gives
     * "".
     */
    public static String appendIPV6(String ipAddress) {
        String fixedAddr = ipAddress;
        if ( fixedAddr == null || fixedAddr.isEmpty() ) {
            return "";
        } else {
            if ( isIPV6(fixedAddr) ) {
                if ( !fixedAddr.startsWith("[") ) {
                    fixedAddr = "[" + fixedAddr;
                }
                if ( !fixedAddr.endsWith("]") ) {
                    fixedAddr = fixedAddr + "]";
                }
                return fixedAddr;
            } else {
                return ipAddress;
            }
        }
    }

    public static String getFullHostName(QCL_Server selServer) {
        String fixedHost = "";
        // A null server or an empty host leaves the result as "".
        if ( selServer == null || selServer.getHost().isEmpty() ) {

        } else {
            fixedHost = selServer.getHost();
            // Brackets are added unless this is a TAS device and the server was flagged as a TV
            // remote found automatically, in which case the host is returned as stored.
            if ( !fixedHost.isEmpty() && (!QCL_BoxServerUtil.isTASDevice() || !selServer.isTVRemoteByAuto()) ) {
                if ( isIPV6(fixedHost) ) {
                    fixedHost = appendIPV6(selServer.getHost());
                }
            }
        }
        return fixedHost;
    }

    public static boolean checkIsDDNS(String input) {
        if ( input != null && !input.isEmpty() ) {
            if ( (input.charAt(0) != '.') && (input.charAt(input.length() - 1) != '.') && (input.indexOf(".") != -1 ) ) {
                for ( int i = 0 ; i < input.length() ; i++ ) {
                    if ( (input.charAt(i) >= 'A' && input.charAt(i) <= 'Z') || (input.charAt(i) >= 'a' && input.charAt(i) <= 'z') ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean checkIsLanExternalIP(String input) {
        if ( input == null || input.isEmpty() ) {
            return false;
        } else {
            if ( countOccurrences(input, ".") != 3 ) {
                return false;
            }
            if ( (input.charAt(0) != ' ') && (input.charAt(input.length() - 1) != ' ') ) {
                for ( int i = 0 ; i < input.length() ; i++ ) {
                    if ( (input.charAt(i) >= '0') && (input.charAt(i) <= '9') || (input.charAt(i) == '.') ) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean checkIsLanIP(String input) {

        boolean isLanIP = false;
        int firstIPPart = 0;
        int secondIPPart = 0;

        if ( !checkIsLanExternalIP(input) ) {
            return false;
        }
        // Escaped because split takes a regex, in which a bare dot would match every character.
        String[] ipList = input.split("\\.");
        if ( ipList.length == 4 ) {
            int tmpValue = 0;
            for ( int i = 0 ; i < 4 ; i++ ) {
                if ( ipList[i] != null && !ipList[i].isEmpty() ) {
                    tmpValue = Integer.parseInt(ipList[i]);
                } else {
                    tmpValue = 0;
                }
                if ( tmpValue < 0 || tmpValue > 255 ) {
                    isLanIP = false;
                    break;
                }
                if ( i == 0 ) {
                    firstIPPart = tmpValue;
                } else if ( i == 1 ) {
                    secondIPPart = tmpValue;
                }

                // This re-runs after every octet, but from the second octet on the first two parts
                // are fixed, so the decision is settled there unless a later octet is out of
                // range.
                if ( firstIPPart == 10 ) {
                    isLanIP = true;
                } else if ( firstIPPart == 172 ) {
                    if ( secondIPPart >= 16 && secondIPPart <= 31 ) {
                        isLanIP = true;
                    }
                } else if ( firstIPPart == 192 ) {
                    if ( secondIPPart == 168 ) {
                        isLanIP = true;
                    }
                }
            }
        }
        return isLanIP;
    }

    public static int countOccurrences(String container, String content) {
        int lastIndex = 0;
        int count = 0;

        while(lastIndex != -1){

            lastIndex = container.indexOf(content,lastIndex);

            if(lastIndex != -1){
                count ++;
                lastIndex += content.length();
            }
        }

        return count;
    }

    /**
     * Null on either side gives false. Two empty strings match. Exactly one empty string does not
     * match. Otherwise the comparison ignores case.
     */
    public static boolean checkIPTheSame(String ip1, String ip2) {
        boolean isSame = true;
        if ( ip1 == null || ip2 == null ) {
            isSame = false;
        } else {
            if ( ip1.isEmpty() && ip2.isEmpty() ) {
                isSame = true;
            } else if ( !ip1.isEmpty() && !ip2.isEmpty() ) {
                if ( ip1.toLowerCase().equals(ip2.toLowerCase()) ) {
                    isSame = true;
                } else {
                    isSame = false;
                }
            } else {
                isSame = false;
            }
        }
        return isSame;
    }

    public static boolean checkTwoAddressIsTheSame(String domain1, String domain2) {
        if ( domain1 == null || domain2 == null ) {
            return false;
        } else {
            // Null on either side gives false, but if either string is empty the result is true,
            // so ("", "a.com") counts as the same. Otherwise the comparison ignores case.
            return !(!domain1.isEmpty() && !domain2.isEmpty()) || domain1.toLowerCase().equals(domain2.toLowerCase());
        }
    }

    /**
     * Null or empty lists count as the same, because there is nothing to compare. Otherwise a
     * single case-insensitive common entry is enough, so ["a.com", "b.com"] against ["B.COM"]
     * gives true.
     */
    public static boolean checkTwoAddressListIsTheSame(ArrayList<String> addrList1, ArrayList<String> addrList2) {
        if ( addrList1 == null || addrList2 == null ) {
            return true;
        } else {
            boolean isTheSame = false;
            if ( addrList1.isEmpty() || addrList2.isEmpty() ) {
                return true;
            }
            for ( String str1 : addrList1 ) {
                for ( String str2 : addrList2 ) {
                    if ( str1.equalsIgnoreCase(str2) ) {
                        isTheSame = true;
                        break;
                    }
                }
                if ( isTheSame ) {
                    break;
                }
            }
            return isTheSame;
        }
    }

    /**
     * Returns "" when the server and the domain info agree or either is null. Otherwise it returns
     * the login_wrong_nas message filled with the mismatched categories, one per line.
     */
    public static String checkIsSameNAS(final Context ct, QCL_Server currentServer, final QCL_DomainIPList currentServerDomain) {
        String listOfCollision = "";

        if ( currentServer == null || currentServerDomain == null ) {
            return "";
        }
        if ( currentServer != null ) {
            String tmpServerDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(currentServer);
            // Device names are compared only when both are present, so a missing name never counts
            // as a mismatch.
            if ( !TextUtils.isEmpty(tmpServerDeviceName) && !TextUtils.isEmpty(currentServerDomain.getMyqnapcloudDeviceName()) ) {
                if ( !tmpServerDeviceName.equalsIgnoreCase(currentServerDomain.getMyqnapcloudDeviceName()) ) {
                    listOfCollision += "myQNAPcloud";
                }
            }
            // DDNS lists are compared only when the server's domain or IP is known. Because null
            // or empty lists count as the same, a mismatch needs two non-empty lists with no entry
            // in common.
            if ( !currentServer.isUnknownDomainIP() && currentServerDomain.getDdnsList() != null ) {
                if ( !checkTwoAddressListIsTheSame(currentServer.getDdnsList(), currentServerDomain.getDdnsList()) ) {
                    // Adds a newline separator only when the device-name mismatch was already
                    // recorded.
                    if ( !listOfCollision.isEmpty() ) {
                        listOfCollision += "\n";
                    }
                    listOfCollision += "DDNS";
                }
            }
        }
        if ( !listOfCollision.isEmpty() ) {
            return ct.getResources().getString(R.string.login_wrong_nas, listOfCollision);
        } else {
            return "";
        }

    }

    /**
     * The stored certificate for the old unique ID is removed first. The identity, model, firmware
     * and login fields are then cleared on a new QCL_Server built from oldServer, and that new
     * instance is returned.
     */
    public static QCL_Server cleanSever(QCL_Server oldServer, Context ct) {
        CertificateHelper.removeCertification(oldServer.getUniqueID(), ct);
        QCL_Server tmpServer = new QCL_Server(oldServer);
        tmpServer.setMAC0("");
        tmpServer.setCuid("");
        tmpServer.setDeviceName("");
        tmpServer.setModelName("");
        tmpServer.setFWversoin("");
        tmpServer.setInternalModelName("");
        tmpServer.setDisplayModelName("");
        tmpServer.setIsQGenie(false);
        tmpServer.setSameNasConfirmSuccess(false);
        tmpServer.cleanLoginRelatedList();
        tmpServer.setTVRemoteServer(false);
        return tmpServer;
    }

    /**
     * Delegates to {@link HttpRequestSSLUtil#setConnectionInfo(HttpsURLConnection)}.
     */
    public static void setConnectionInfo(HttpsURLConnection ct, String uniqueId,  boolean useDefName, Context context) {
        // Any exception from building or applying the SSL settings is only logged, so the
        // connection goes on unchanged.
        try {
            final HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context, uniqueId, useDefName);
            sslUtil.setConnectionInfo(ct);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The old background is recycled before the new resource is set. A null view is ignored.
     */
    public static void setAndRecycleBackground(final View v, final int resID) {

        if (v == null) {
            return;
        }
        recycleBackground(v);
        v.setBackgroundResource(resID);
    }

    public static void recycleBackground(final View v) {

        if (v != null && v.getBackground() != null) {


            try {
                // Only a BitmapDrawable background has its bitmap recycled. Any other drawable
                // throws ClassCastException and instead has its callback detached.
                Bitmap bitmap = ((BitmapDrawable) v.getBackground()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (ClassCastException e) {
                v.getBackground().setCallback(null);
            }
        }
    }

    /**
     * This function will convert a mac address string to a 6 byte long
     * array of bytes giving the values of the MAC address.
     *
     * NOTE: No DNS resolution of LAN host names is done by this function.
     *
     * @param macaddr  This string should have the form
     *   "00-AA-BB-CC-DD-EE" or "00:AA:BB:CC:DD:EE" for example.
     *
     * @return This function returns the 6 byte of bytes giving the
     *   values of each data byte of the MAC address.  The will be in
     *   the same order that they appear in macaddr (most to least
     *   significant).  If the conversion is not possible (because of
     *   unexpected characters in macaddr, etc.), then the function will
     *   throw an IllegalArgumentException.
     */
    public static byte[] getMacBytes(String macaddr) throws IllegalArgumentException {
        byte[] bytes = new byte[6];
        // Splits on either ":" or "-", so mixed separators are also accepted. For
        // "00:AA:BB:CC:DD:EE", the last part "EE" parses to 238 and is stored as the byte -18.
        String[] hex = macaddr.split("(\\:|\\-)");
        if (hex.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try {
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }

    /**
     * To check if the server is QuWakeUp or not.
     * @param server
     * @return true, if the model name of this server starts with TYPE_QUWAKEUP
     */
    public static boolean isQuWakeUpDevice(QCL_Server server){
        // A null server or an empty model name gives false before the string overload is called.
        if (server == null || TextUtils.isEmpty(server.getModelName())) return false;
        return isQuWakeUpDevice(server.getModelName());
    }

    /**
     * To check if the modelName is QuWakeUp or not.
     * @param modelName
     * @return true, if the model name starts with TYPE_QUWAKEUP
     */
    public static boolean isQuWakeUpDevice(String modelName){
        if (TextUtils.isEmpty(modelName)) return false;
        // Uppercases first, so the "QWU" prefix matches regardless of case.
        return modelName.toUpperCase().startsWith(TYPE_QUWAKEUP);
    }

    /**
     * @param modelName
     * @return true, if the model name starts with TYPE_QTSCLOUD (case-insensitive)
     */
    public static boolean isQtsCloud(String modelName){
        if (TextUtils.isEmpty(modelName)) return false;
        return modelName.toLowerCase().startsWith(TYPE_QTSCLOUD);
    }


    /**
     * @param modelName
     * @return true, if the model name starts with TYPE_VQTS (case-insensitive)
     */
    public static boolean isVqts(String modelName){
        if (TextUtils.isEmpty(modelName)) return false;
        return modelName.toLowerCase().startsWith(TYPE_VQTS);
    }


    /**
     * @param modelName
     * @return true, if the model is a QTS cloud or vQTS one
     */
    public static boolean isNoPhysicalDevice(String modelName){
        if (TextUtils.isEmpty(modelName)) return false;
        // The emptiness check is repeated in both callees, so this is true exactly when either
        // prefix test passes.
        return isQtsCloud(modelName) || isVqts(modelName);
    }

    public static void stopKoibotWackUpService(Context context) {
        try {
            // The broadcast is sent only when isKoibotDevice returns true. Any failure is printed
            // and ignored.
            if (QCL_AndroidDevice.isKoibotDevice()) {
                Intent intent = new Intent("q2w");
                intent.putExtra("message", "StopWackUpService");
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkIsDeviceName(String input) {
        if ( TextUtils.isEmpty(input) ) {
            return false;
        }
        if ( input.contains(".") || input.contains(":") ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prefers the stored device name, falls back to the host when it looks like a bare name, and
     * otherwise returns "". A null server also gives "".
     */
    public static String getDeviceNameFromServer(QCL_Server server) {
        if ( server == null ) {
            return "";
        }
        if ( !TextUtils.isEmpty(server.getDeviceName()) ) {
            return server.getDeviceName();
        } else if ( checkIsDeviceName(server.getHost()) ) {
            return server.getHost();
        } else {
            return "";
        }
    }

    public static String getDeviceNameFromMyqnapcloudDDNS(String tmpddns) {
        if ( TextUtils.isEmpty(tmpddns) ) {
            return "";
        }
        try {
            String tmpCaseDDNS = tmpddns.toLowerCase();
            // Matching uses the lowercase copy, but the name is cut from the original, so its case
            // is kept. For example, "Box1" followed by the cloud suffix yields "Box1".
            if ( tmpCaseDDNS.contains(MYQNAPCLOUD_LOWER_CASE_CONFIEM) || tmpCaseDDNS.contains(MYQNAPCLOUD_LOWER_CASE_CONFIEM_ALPHA) ) {
                int dotIndex = tmpddns.indexOf(".");
                if ( dotIndex == -1 ) {
                    return "";
                }
                return tmpddns.substring(0, dotIndex);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

}
