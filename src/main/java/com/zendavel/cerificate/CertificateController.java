/*
 * Reads and writes SSL certificate records in a SQLite database named cert_db through
 * SSLCertificateDatabaseManager. It turns cursor rows into SslCertification objects and
 * SslCertification objects into ContentValues. Every method opens its own manager, runs one query,
 * insert, update or delete, and closes it. The methods are synchronized on the controller
 * instance, so they serialize calls only among callers that share the same controller. Exceptions
 * are logged through DebugLog instead of being thrown, and show up as a null or false result.
 */
package com.zendavel.cerificate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.debugtools.DebugLog;
import com.zendavel.sqldatabase.SSLCertificateDatabaseManager;

import java.util.ArrayList;

public class CertificateController {
    private Context context;
    /**
     * Each manager is given this name and version; the constructor sets them to the same values
     * these initializers give.
     */
    private int databaseVersion = 1;
    private String databaseName = "";


    public CertificateController(Context context)
    {
        this.context = context;
        this.databaseName = "cert_db";
        this.databaseVersion = 1;

    }

    /**
     * Returns null only when the manager's query gives no cursor. An empty table gives an empty
     * list, and an exception part-way through returns the certificates read so far.
     */
    public synchronized ArrayList<SslCertification> getCertificationListFromDB() {

        Cursor cursor;
        ArrayList<SslCertification> certList = null;
        SSLCertificateDatabaseManager certListDBManager = new SSLCertificateDatabaseManager(context, this.databaseName, null, this.databaseVersion);
        cursor =  certListDBManager.query();

        if ( cursor != null )
        {
            try
            {
                certList = new ArrayList<SslCertification>();
                if (cursor.moveToFirst()) {
                    do {
                        // Each column is read only if the cursor has it; a missing column leaves
                        // its field as the empty string. Here _id is read as an integer and then
                        // turned into text.
                        String id = "";

                        if (cursor.getColumnIndex("_id") != -1) {
                            id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                        }

                        String serverUID = "";
                        if (cursor.getColumnIndex("server_uid") != -1)
                        {
                            serverUID = cursor.getString(cursor.getColumnIndex("server_uid"));
                        }

                        String issuerDn = "";
                        if (cursor.getColumnIndex("issuer_dn") != -1) {
                            issuerDn = cursor.getString(cursor.getColumnIndex("issuer_dn"));
                        }

                        String notAfter = "";
                        if (cursor.getColumnIndex("not_after") != -1) {
                            notAfter = cursor.getString(cursor.getColumnIndex("not_after"));
                        }

                        String notBefore = "";
                        if (cursor.getColumnIndex("not_before") != -1) {
                            notBefore = cursor.getString(cursor.getColumnIndex("not_before"));
                        }

                        String subjectDn = "";
                        if (cursor.getColumnIndex("subject_dn") != -1) {
                            subjectDn = cursor.getString(cursor.getColumnIndex("subject_dn"));
                        }

                        String publicKey = "";
                        if (cursor.getColumnIndex("public_key") != -1) {
                            publicKey = cursor.getString(cursor.getColumnIndex("public_key"));
                        }

                        SslCertification cert = new SslCertification();
                        cert.setId(id);
                        cert.setServerUid(serverUID);
                        cert.setIssuerDN(issuerDn);
                        cert.setNotAfter(notAfter);
                        cert.setNotBefore(notBefore);
                        cert.setSubjectDN(subjectDn);
                        cert.setPublicKey(publicKey);

                        certList.add(cert);

                        // moveToNext followed by isAfterLast ends the loop after the last row;
                        // moveToFirst above has already ensured there is at least one row.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            }
            catch (Exception e) {
                DebugLog.log(e);
            }
            // The cursor is closed even after a caught exception, because the catch block does not
            // return.
            cursor.close();
        }
        certListDBManager.close();
        return certList;
    }


    /**
     * A null or empty serverID returns null without opening the database.
     */
    public synchronized SslCertification getCertificationFromDB(String serverID)
    {

        Cursor cursor;
        SslCertification cert = null;

        if (serverID == null || serverID.equals("")) {
            return null;
        }
        SSLCertificateDatabaseManager certListDBManager = new SSLCertificateDatabaseManager(context, this.databaseName, null, this.databaseVersion);
        // Only the first row returned for serverID is examined.
        cursor =  certListDBManager.query(serverID);
        if ( cursor != null )
        {
            try
            {
                if (cursor.moveToFirst()) {
                    String Uid = "";
                    if (cursor.getColumnIndex("server_uid") != -1) {
                        // server_uid is read as an integer and written out in decimal, so the
                        // match below succeeds only when serverID is that same plain decimal text.
                        // For example, a stored 42 matches "42" but not "042".
                        Uid = String.valueOf(cursor.getInt(cursor.getColumnIndex("server_uid")));
                    }
                    // When the uid does not match, cert stays null and null is returned.
                    if (Uid.equals(serverID)) {
                        String ID = "";
                        String issuerDn = "";
                        String notAfter = "";
                        String notBefore = "";
                        String subjectDn = "";
                        String publicKey = "";

                        if (cursor.getColumnIndex("_id") != -1) {
                            // Unlike the list method, _id is read here directly as a string.
                            ID = cursor.getString(cursor.getColumnIndex("_id"));
                        }

                        if (cursor.getColumnIndex("issuer_dn") != -1) {
                            issuerDn = cursor.getString(cursor.getColumnIndex("issuer_dn"));
                        }

                        if (cursor.getColumnIndex("not_after") != -1) {
                            notAfter = cursor.getString(cursor.getColumnIndex("not_after"));
                        }

                        if (cursor.getColumnIndex("not_before") != -1) {
                            notBefore = cursor.getString(cursor.getColumnIndex("not_before"));
                        }

                        if (cursor.getColumnIndex("subject_dn") != -1) {
                            subjectDn = cursor.getString(cursor.getColumnIndex("subject_dn"));
                        }

                        if (cursor.getColumnIndex("public_key") != -1) {
                            publicKey = cursor.getString(cursor.getColumnIndex("public_key"));
                        }

                        cert = new SslCertification();
                        cert.setId(ID);
                        cert.setServerUid(Uid);
                        cert.setIssuerDN(issuerDn);
                        cert.setNotAfter(notAfter);
                        cert.setNotBefore(notBefore);
                        cert.setSubjectDN(subjectDn);
                        cert.setPublicKey(publicKey);
                    }
                }
            }
            catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        certListDBManager.close();
        return cert;

    }

    /**
     * Returns true when the manager calls finish without an exception; it does not report whether
     * any row was removed.
     */
    public synchronized boolean deleteCertificationFromDB(String serverID) {

        boolean result = false;
        SSLCertificateDatabaseManager certListDBManager;
        try {
            certListDBManager = new SSLCertificateDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            certListDBManager.delete(serverID);
            certListDBManager.close();
            result = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * A null or empty serverID, or a null cert, returns false without touching the database.
     */
    public synchronized boolean updateCertificateToDB(String serverID, SslCertification cert, boolean dateTimeUpdate) {

        boolean result = false;

        if (serverID == null || serverID.equals("") || cert == null) {
            return false;
        }

        try {
            SSLCertificateDatabaseManager certListDBManager;
            ContentValues values = new ContentValues();
            String serverUID = cert.getServerUid();
            // All six columns come from cert, including server_uid, which can differ from the
            // serverID passed separately to the manager.
            values.put("server_uid", serverUID);

            String issuerDn = cert.getIssuerDN();
            values.put("issuer_dn", issuerDn);

            String notAfter = cert.getNotAfter();
            values.put("not_after", notAfter);

            String notBefore = cert.getNotBefore();
            values.put("not_before", notBefore);

            String subjectDn = cert.getSubjectDN();
            values.put("subject_dn", subjectDn);

            String publicKey = cert.getPublicKey();
            values.put("public_key", publicKey);

            certListDBManager = new SSLCertificateDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            // serverID and dateTimeUpdate are handed to the manager unchanged; this class does not
            // read dateTimeUpdate.
            certListDBManager.update(values, serverID, dateTimeUpdate);

            certListDBManager.close();
            // true means only that no exception was thrown along the way.
            result = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * A null cert returns false; otherwise the same six columns as the update path are inserted,
     * and _id is not among the values.
     */
    public synchronized boolean newCertificateToDB(SslCertification cert)
    {
        boolean result = false;

        if (cert == null) {
            return false;
        }
        try
        {
            SSLCertificateDatabaseManager certListDBManager;
            ContentValues values = new ContentValues();
            String serverUID = cert.getServerUid();
            values.put("server_uid", serverUID);

            String issuerDn = cert.getIssuerDN();
            values.put("issuer_dn", issuerDn);

            String notAfter = cert.getNotAfter();
            values.put("not_after", notAfter);

            String notBefore = cert.getNotBefore();
            values.put("not_before", notBefore);

            String subjectDn = cert.getSubjectDN();
            values.put("subject_dn", subjectDn);

            String publicKey = cert.getPublicKey();
            values.put("public_key", publicKey);

            certListDBManager = new SSLCertificateDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            certListDBManager.insert(values);
            certListDBManager.close();
            result = true;
        }
        catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

}
