package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.R;
import com.zendavel.common.sqldatabase.DownloadDatabase;
import com.zendavel.common.sqldatabase.DownloadDatabaseManager;
import com.zendavel.common.sqldatabase.GlobalValueDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabase;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.UploadDatabase;
import com.zendavel.common.sqldatabase.UploadDatabaseManager;
import com.zendavel.common.util.DialogManager;
import com.zendavel.debugtools.DebugLog;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class ServerController {
     private  boolean usingDatabase;
     private Context context;
     private String databaseName;
     private int databaseVersion;
     /**
      * These fields are static, so every ServerController shares them. The synchronized getters
      * lock on the instance, not the class.
      */
     private static int securityStatus = 0;
     private static boolean inited = false;
     private static boolean initing = false;

    /**
     * Rewrites every stored server row through ServerListDatabase's before/after upgrade pair,
     * then records security version 1. The row rewrite is skipped when the list is empty, but the
     * version is still stored.
     */
    private boolean onUpgradeSecurityVersionForDB() {
        DebugLog.log("onUpgradeSecurityVersion()");
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                ServerListDatabase serverListDatabase = new ServerListDatabase();
                // afterUpgradeVersion runs only when beforeUpgradeVersion returns true, and it
                // works on the rows collected into arrayServerData.
                if (serverListDatabase.beforeUpgradeVersion(db, arrayServerData)) {
                    serverListDatabase.afterUpgradeVersion(db, arrayServerData);
                }
            }
            if (globalValueDB != null) {
                globalValueDB.updateSecurityVersion(1);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Both managers are closed after the try, whether it succeeded or failed.
        serverListDBManager.close();
        globalValueDB.close();
        return upgradeSuccess;
    }

    private boolean onUpgradeSecurityVersionForXML() {
        boolean upgradeSuccess = false;
        try {
            int currentSecurityVersion = 1;
            // The server list is read before the version is rewritten and before any server is
            // deleted, so the loop works from a snapshot the deletes below do not change.
            ArrayList<Server> serverList = getServerList();
            setSecurityVersion(Integer.toString(currentSecurityVersion));
            if (serverList != null && serverList.size() > 0) {
                Iterator<Server> ir = serverList.iterator();
                while (ir.hasNext()) {
                    Server serverItem = ir.next();
                    String serverID = serverItem.getUniqueID();
                    // A server is re-created under the same unique ID only after its delete
                    // succeeds. A failed delete leaves the old entry as it is, and the loop moves
                    // on.
                    if (deleteServer(serverID)) {
                        newServerById(serverID, serverItem, false);
                    } else {
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }
                }
            }
            // This reports success even if some deletes failed or setSecurityVersion returned
            // false. Only an exception gives false.
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return upgradeSuccess;
    }

    /**
     * Writes the version into gloable.xml as
     * <securityVersion><versionNum>1</versionNum></securityVersion> under the root element.
     * Returns false when any step throws.
     */
    private boolean setSecurityVersion(String version) {
        boolean write;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                Document document = builder.parse(inStream);
                Element serverListNode = document.getDocumentElement();
                // Check is there securityVersion node
                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }
                // Define Element
                Element securityVersionNode = document.createElement("securityVersion");
                Element versionNum = document
                        .createElement("versionNum");
                Text versionNumText = document.createTextNode(version);
                versionNum.appendChild(versionNumText);
                securityVersionNode.appendChild(versionNum);
                // The element is appended to the existing root, whatever its name. Only a new file
                // gets a gloableValue root.
                serverListNode.appendChild(securityVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            } else {
                // For an empty file, this starts a fresh document whose gloableValue root holds
                // only this version.
                Document document = builder.newDocument();
                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);
                Element securityVersionNode = document.createElement("securityVersion");
                Element versionNum = document.createElement("versionNum");
                Text versionNumText = document.createTextNode(version);
                versionNum.appendChild(versionNumText);
                securityVersionNode.appendChild(versionNum);
                gloableNode.appendChild(securityVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            write = false;
        }
        return write;
    }

    private boolean onDowngradeSecurityVersion() {
        if (usingDatabase) {
            return onDowngradeSecurityVersionForDB();
        } else {
            return onDowngradeSecurityVersionForXML();
        }
    }

    /**
     * Writes the same security version 1 the upgrade writes, then tells the user existing
     * connections cannot be used. Success is set before the dialog, so an exception while showing
     * it still returns true.
     */
    private boolean onDowngradeSecurityVersionForDB() {
        DebugLog.log("onDowngradeSecurityVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateSecurityVersion(1);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    /**
     * The XML downgrade rewrites every server the same way as the XML upgrade, then shows the same
     * message as the database path.
     */
    private boolean onDowngradeSecurityVersionForXML() {
        boolean downgradeSuccess = false;
        int currentSecurityVersion = 1;
        try {
            ArrayList<Server> serverList = getServerList();
            setSecurityVersion(Integer.toString(currentSecurityVersion));
            if (serverList != null && serverList.size() > 0) {
                Iterator<Server> ir = serverList.iterator();
                while (ir.hasNext()) {
                    Server serverItem = ir.next();
                    String serverID = serverItem.getUniqueID();
                    if (deleteServer(serverID)) {
                        newServerById(serverID, serverItem, false);
                    } else {
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }
                }
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downgradeSuccess;
    }

    private boolean onUpgradeDatabaseVersion() {
        if (usingDatabase) {
            return onUpgradeDatabaseVersionForDB();
        } else {
            return onUpgradeDatabaseVersionForXML();
        }
    }

    /**
     * Reuses the ServerListDatabase before/after pair, then records database version 4. The
     * version is recorded even when there are no servers.
     */
    private boolean onUpgradeDatabaseVersionForDB() {
        DebugLog.log("onUpgradeDatabaseVersion()");
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                ServerListDatabase serverListDatabase = new ServerListDatabase();
                if (serverListDatabase.beforeUpgradeVersion(db, arrayServerData)) {
                    serverListDatabase.afterUpgradeVersion(db, arrayServerData);
                }
                db.close();
            }
            if (globalValueDB != null) {
                globalValueDB.updateDatabaseVersion(4);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return upgradeSuccess;
    }

    /**
     * XML storage only records database version 4. No server data is rewritten here.
     */
    private boolean onUpgradeDatabaseVersionForXML() {
        boolean upgradeSuccess = false;
        int currentDatabaseVersion = 4;
        try {
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return upgradeSuccess;
    }

    private boolean onDowngradeDatabaseVersion() {
        if (usingDatabase) {
            return onDowngradeDatabaseVersionForDB();
        } else {
            return onDowngradeDatabaseVersionForXML();
        }
    }

    /**
     * Stores the same database version 4 the upgrade writes, then shows the message. As in the
     * security downgrade, success is already true before the dialog.
     */
    private boolean onDowngradeDatabaseVersionForDB() {
        DebugLog.log("onDowngradeDatabaseVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateDatabaseVersion(4);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    private boolean onDowngradeDatabaseVersionForXML() {
        boolean downgradeSuccess = false;
        int currentDatabaseVersion = 4;
        try {
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downgradeSuccess;
    }

    /**
     * Runs on the database only, regardless of usingDatabase. The transfer tables are left alone
     * when there are no servers, but transfer status version 1 is stored either way.
     */
    private boolean onUpgradeTransferStatusVersion() {
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                // The unique-ID list must be filled before DownloadDatabase and UploadDatabase are
                // built, since both receive it in their constructors.
                serverListDBManager.queryAllServerUniqueID(db, arrayServerData);
                DebugLog.log("Download Database upgrade");
                DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(context,
                        databaseName, null, databaseVersion);
                int downloadListNum = downloadDBManager.getCount(null, null);
                if (downloadListNum > 0) {
                    ArrayList<HashMap<String, Object>> downloadListData = new ArrayList<HashMap<String, Object>>();
                    DownloadDatabase downloadListDatabase = new DownloadDatabase(arrayServerData);
                    // The download and upload rows go through the same db handle taken from
                    // serverListDBManager, which was opened on the same databaseName.
                    if (downloadListDatabase.beforeUpgradeVersion(db, downloadListData)) {
                        downloadListDatabase.afterUpgradeVersion(db, downloadListData);
                    }
                }
                DebugLog.log("Upload Database upgrade");
                UploadDatabaseManager uploadDBManager = new UploadDatabaseManager(context,
                        databaseName, null, databaseVersion);
                int uploadListNum = uploadDBManager.getCount(null, null);
                if (uploadListNum > 0) {
                    ArrayList<HashMap<String, Object>> uploadListData = new ArrayList<HashMap<String, Object>>();
                    UploadDatabase uploadListDatabase = new UploadDatabase(arrayServerData);
                    if (uploadListDatabase.beforeUpgradeVersion(db, uploadListData)) {
                        uploadListDatabase.afterUpgradeVersion(db, uploadListData);
                    }
                }
                // The handle is closed only after both transfer tables are done.
                db.close();
            }
            if (globalValueDB != null) {
                globalValueDB.updateTransferStatusVersion(1);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return upgradeSuccess;
    }

    private boolean onDowngradeTransferStatusVersion() {
        DebugLog.log("onDowngradeTransferStatusVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateTransferStatusVersion(1);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    /**
     * Stores the value as direct text, <databaseVersion>4</databaseVersion>, with no versionNum
     * child. getDatabaseVersionFromXML reads it back in this shape.
     */
    private boolean setDatabaseVersion(String version) {
        boolean write;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                Document document = builder.parse(inStream);
                Element serverListNode = document.getDocumentElement();
                // Check is there databaseVersion node
                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }
                // Define Element
                Element databaseVersionNode = document.createElement("databaseVersion");
                Text versionNumText = document.createTextNode(version);
                databaseVersionNode.appendChild(versionNumText);
                serverListNode.appendChild(databaseVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            } else {
                Document document = builder.newDocument();
                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);
                Element databaseVersionNode = document.createElement("databaseVersion");
                Text versionNumText = document.createTextNode(version);
                databaseVersionNode.appendChild(versionNumText);
                gloableNode.appendChild(databaseVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            write = false;
        }
        return write;
    }

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized boolean isIniting() {
        return initing;
    }

    public synchronized int getStatus() {
        return securityStatus;
    }

    private int getSecurityVersion() {
        if (usingDatabase) {
            return getSecurityVersionFromDB();
        } else {
            return getSecurityVersionFromXML();
        }
    }

    private int getSecurityVersionFromDB() {
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int securityVersion = globalValueDB.getSecurityVersion();
        globalValueDB.close();
        return securityVersion;
    }

    /**
     * Returns 0 when the file is empty or unparsable, when no securityVersion has a non-empty
     * versionNum, or when the value is not numeric. The first securityVersion that has a value
     * wins.
     */
    private int getSecurityVersionFromXML() {
        int securityVersion = 0;
        try {
            String versionNum = "";
            String xmlString = FileController.read(context, "gloable.xml");
            DebugLog.log("ServerController - xmlString: " + xmlString);
            if (xmlString.length() > 0) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xmlString));
                Document document = builder.parse(inStream);
                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        NodeList nodeList = serverNodeList.item(i).getChildNodes();
                        for (int j = 0; j < nodeList.getLength(); j++) {
                            String tempServerID = null;
                            if (nodeList.item(j).getNodeName().equals("versionNum")) {
                                if (nodeList.item(j).getFirstChild() != null) {
                                    tempServerID = nodeList.item(j).getFirstChild()
                                            .getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    versionNum = tempServerID;
                                    // This break leaves only the child loop. The outer loop stops
                                    // at the check below.
                                    break;
                                }
                            }
                        }
                        if (versionNum.length() > 0) {
                            securityVersion = Integer.parseInt(versionNum);
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return securityVersion;
    }

    private int getDatabaseVersion() {
        if (usingDatabase) {
            return getDatabaseVersionFromDB();
        } else {
            return getDatabaseVersionFromXML();
        }
    }

    private int getDatabaseVersionFromDB() {
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int globalValueDatabaseVersion = globalValueDB.getDatabaseVersion();
        globalValueDB.close();
        return globalValueDatabaseVersion;
    }

    /**
     * Returns 0 for an empty file or a non-numeric value. Only the first child of the first
     * databaseVersion element is read.
     */
    private int getDatabaseVersionFromXML() {
        int versionNum = 0;
        try {
            String xmlString = FileController.read(context, "gloable.xml");
            DebugLog.log("ServerController - xmlString: " + xmlString);
            if (xmlString.length() > 0) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xmlString));
                Document document = builder.parse(inStream);
                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");
                if (serverNodeList != null) {
                    String tempServerID = serverNodeList.item(0).getFirstChild().getNodeValue();
                    if (tempServerID != null && tempServerID.length() > 0) {
                        versionNum = Integer.parseInt(tempServerID);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return versionNum;
    }

    /**
     * Always read from the database, even when usingDatabase is false.
     */
    private int getTransferStatusVersion() {
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int globalValueDatabaseVersion = globalValueDB.getTransferStatusVersion();
        globalValueDB.close();
        return globalValueDatabaseVersion;
    }

    /**
     * Returns "" when no server is stored, in either storage mode.
     */
    public synchronized String getLatestServerUniqueID() {
        if (usingDatabase) {
            return getLatestServerUniqueIDFromDB();
        } else {
            return getLatestServerUniqueIDFromXML();
        }
    }

    /**
     * "Latest" here means whichever row query() returns first. Its _id is read as an int and
     * returned as a decimal string. The result is "" when the cursor is null or has no rows.
     */
    private String getLatestServerIDFromDB() {
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        Cursor cursor;
        String lastId = "";
        cursor = serverListDBManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        serverListDBManager.close();
        return lastId;
    }

    /**
     * After the newest-first sort, element 0 is the server with the largest modified-time string.
     * The result is "" when there are no servers.
     */
    private String getLatestServerIDFromXML() {
        ArrayList<Server> serverList = getServerList();
        String id = "";
        if (serverList != null && serverList.size() > 0) {
            Collections.sort(serverList, new DateModifiedComparator());
            id = serverList.get(0).getID();
        }
        return id;
    }

    private String getLatestServerUniqueIDFromXML() {
        ArrayList<Server> serverList = getServerList();
        String uniqueID = "";
        if (serverList != null && serverList.size() > 0) {
            Collections.sort(serverList, new DateModifiedComparator());
            uniqueID = serverList.get(0).getUniqueID();
        }
        return uniqueID;
    }

    /**
     * Takes unique_id from the first row query() returns. The result is "" when the cursor is null
     * or has no rows.
     */
    private String getLatestServerUniqueIDFromDB() {
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        Cursor cursor;
        String lastUniqueID = "";
        cursor = serverListDBManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastUniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        serverListDBManager.close();
        return lastUniqueID;
    }

    // Orders servers by modified time, newest first
    class DateModifiedComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            Server it1 = (Server) o1;
            Server it2 = (Server) o2;
            String s1 = it1.getModifiedTime();
            String s2 = it2.getModifiedTime();
            // The arguments are compared in reverse, s2 against s1, so the larger string sorts
            // first. With modified times "300" and "120", the "300" server comes first. The order
            // is by string, not number, so "90" sorts ahead of "300". Lowercasing makes letter
            // case irrelevant, and a null modified time throws.
            String r = s2.toLowerCase();
            return r.compareTo(s1.toLowerCase());
        }
    }
}
