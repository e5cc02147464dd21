/*
 * Keeps a process-wide, in-memory map from server uid to SslCertification, backed by the
 * certificate database through CertificateController. loadCertificateFromDB replaces the map's
 * contents with the stored rows. getCertification reads only the map, so a lookup finds nothing
 * stored until a load or an add has run. addCertification and removeCertification change the map
 * and the database together. Methods given a null context fall back to the one set through
 * setContext.
 */
package com.zendavel.cerificate;

import android.content.Context;

import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CertificateHelper {

    /**
     * This is the fallback context; if it is null and the argument is also null,
     * CertificateController receives null.
     */
    private static Context appcontext = null;
    /**
     * ConcurrentHashMap lets threads read and write without outside locking, and it rejects null
     * keys and null values.
     */
    private static ConcurrentHashMap<String, SslCertification> mServerUidToCertificateMap = new ConcurrentHashMap<String, SslCertification>();

    public static boolean loadCertificateFromDB(Context context) {
        boolean loadResult = false;

        if (mServerUidToCertificateMap == null) {
            mServerUidToCertificateMap = new ConcurrentHashMap<String, SslCertification>();
        }
        // Clearing first means that entries deleted from the database vanish from the map on
        // reload, and that the map stays empty if the read returns nothing.
        mServerUidToCertificateMap.clear();

        CertificateController certController = new CertificateController((context == null) ? appcontext : context);
        ArrayList<SslCertification> certList = certController.getCertificationListFromDB();

        if (certList != null && certList.size() > 0) {
            for (int i = 0; i < certList.size(); i++) {
                // The map holds copies whose id is set to the server uid instead of the row _id,
                // and whose serverUid field is not set.
                SslCertification cert = new SslCertification();
                cert.setId(certList.get(i).getServerUid());
                cert.setIssuerDN(certList.get(i).getIssuerDN());
                cert.setNotAfter(certList.get(i).getNotAfter());
                cert.setNotBefore(certList.get(i).getNotBefore());
                cert.setPublicKey(certList.get(i).getPublicKey());
                cert.setSubjectDN(certList.get(i).getSubjectDN());

                mServerUidToCertificateMap.put(certList.get(i).getServerUid(), cert);
                // Becomes true once any row is loaded; a null or empty list leaves it false.
                loadResult = true;
            }
            DebugLog.log("0205 loadCertificateFromDB: db size:" + mServerUidToCertificateMap.size());
        } else {
            DebugLog.log("0205 loadCertificateFromDB: db size: 0 ");
        }
        return loadResult;
    }

    public static SslCertification getCertification(String serverId) {
        SslCertification cert = null;

        try {
            if (serverId != null && !serverId.isEmpty() && mServerUidToCertificateMap != null) {
                DebugLog.log(" 0205 getCertification() serverId::" + serverId);

                // This is a memory-only lookup, and an unknown id gives null.
                cert = mServerUidToCertificateMap.get(serverId);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return cert;
    }

    public static Boolean addCertification(String serverId, SslCertification cert, Context context) {
        Boolean addResult = false;

        try {
            if (serverId != null && !serverId.isEmpty() && mServerUidToCertificateMap != null && cert != null) {

                // When an entry already exists it is left as it is, and nothing is written to the
                // database.
                if (mServerUidToCertificateMap.get(serverId) == null) {
                    //NOT exist, new

                    DebugLog.log("0205 addCertification: ADD new serverId:" + serverId);

                    // The caller's object itself is stored, so later changes to cert show through
                    // getCertification.
                    mServerUidToCertificateMap.put(serverId, cert);
                    DebugLog.log("0205 addCertification: db size:" + mServerUidToCertificateMap.size());

                    CertificateController certController = new CertificateController((context == null) ? appcontext : context);
                    // The map is updated before the insert, so a failed insert, reported by
                    // newCertificateToDB as false, leaves the entry only in memory.
                    certController.newCertificateToDB(cert);
                } else {
                    //exist, update
                    DebugLog.log("0205 addCertification: update>should not happen !! serverId:" + serverId);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);

        }
        return addResult;
    }

    public static Boolean removeCertification(String serverId, Context context) {
        Boolean addResult = false;

        try {
            if (serverId != null && !serverId.isEmpty() && mServerUidToCertificateMap != null) {
                DebugLog.log(" 0205 removeCertification() serverId::" + serverId);

                // The map entry is removed before the database delete, so if the delete fails the
                // row comes back on the next load.
                mServerUidToCertificateMap.remove(serverId);

                CertificateController certController = new CertificateController((context == null) ? appcontext : context);
                certController.deleteCertificationFromDB(serverId);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return addResult;
    }


    public static Context getContext() {
        return appcontext;
    }

    public static void setContext(Context context) {
        // Set this before any call that passes a null context.
        appcontext = context;
    }

}
