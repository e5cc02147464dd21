/*
 * Defines the certificate table's name, columns and create statement, and implements the upgrade
 * hooks for that table. beforeUpgradeVersion copies every row, newest time_used first, into the
 * caller's list of string maps and then drops the table. afterUpgradeVersion inserts those maps
 * into a table the caller must have recreated in between. The list is the only state carried
 * across the drop, so both calls must be made in that order with the same list.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SSLCertificateDatabase implements DatabaseInterface {
	public final static String TABLENAME_CERTIFIVATE = "cerList";
	public final static String COLUMNNAME_ID = "_id";
    public final static String COLUMNNAME_TIMEUSED = "time_used";
	public final static String COLUMNNAME_SERVER_UID = "server_uid";
	public final static String COLUMNNAME_SERVER_ISSUERDN = "issuer_dn";
	public final static String COLUMNNAME_SERVER_NOTAFTER = "not_after";
	public final static String COLUMNNAME_SERVER_NOTBEFORE = "not_before";
	public final static String COLUMNNAME_SERVER_SUBJECTDN = "subject_dn";
	public final static String COLUMNNAME_SERVER_KEY = "public_key";



	/**
	 * The upgrade hooks do not save _id, so restored rows get fresh ids; only time_used and
	 * server_uid are declared not null.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_CERTIFIVATE + " ("
        + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
        + COLUMNNAME_TIMEUSED + " DATETIME not null, "
		+ COLUMNNAME_SERVER_UID + " text not null, "
		+ COLUMNNAME_SERVER_ISSUERDN + " text, "
		+ COLUMNNAME_SERVER_NOTAFTER + " text, "
		+ COLUMNNAME_SERVER_NOTBEFORE + " text, "
		+ COLUMNNAME_SERVER_SUBJECTDN + " text, "
		+ COLUMNNAME_SERVER_KEY + " text);";

	public SSLCertificateDatabase() {

	}

	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> arrayData) {
		// When either argument is null, nothing is read or dropped and the caller gets false.
		if(database == null || arrayData == null)
		{
			return false;
		}
		
		Cursor c = null;
		try
		{
			// Null columns selects every column; sorting by time_used descending puts the most
			// recently used certificate first in the list.
			c = database.query(TABLENAME_CERTIFIVATE, null, null, null, null, null, COLUMNNAME_TIMEUSED+" DESC");
			// An empty table skips the copy loop but still reaches the drop.
			if(c != null && c.moveToFirst())
			{
				do {
					HashMap<String, Object> data = new HashMap<String, Object>();
					int columnIndex = -1;
					String value = "";
					columnIndex = c.getColumnIndex(COLUMNNAME_TIMEUSED);
                    // A column is copied only if the cursor has it, so a table lacking a column
                    // yields maps without that key instead of failing.
                    if (-1 != columnIndex) {
                        value = c.getString(c.getColumnIndex(COLUMNNAME_TIMEUSED));
                        data.put(COLUMNNAME_TIMEUSED, value);
                    }


					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_UID);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_UID));
						data.put(COLUMNNAME_SERVER_UID, value);
					}

					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_ISSUERDN);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_ISSUERDN));
						data.put(COLUMNNAME_SERVER_ISSUERDN, value);
					}

					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_NOTAFTER);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_NOTAFTER));
						data.put(COLUMNNAME_SERVER_NOTAFTER, value);
					}


					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_NOTBEFORE);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_NOTBEFORE));
						data.put(COLUMNNAME_SERVER_NOTBEFORE, value);
					}

					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_SUBJECTDN);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_SUBJECTDN));
						data.put(COLUMNNAME_SERVER_SUBJECTDN, value);
					}

					columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_KEY);
					if (-1 != columnIndex) {
						value = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_KEY));
						data.put(COLUMNNAME_SERVER_KEY, value);
					}

					arrayData.add(data);
					// Calling moveToNext and then isAfterLast ends the loop after the last row; a
					// table of three rows appends three maps.
					c.moveToNext();
				} while (!c.isAfterLast());
			}	
			
			// The drop comes only after all rows are copied; if the query or copy throws, the
			// table stays and false is returned, with any rows copied so far left in the list.
			database.execSQL("DROP TABLE IF EXISTS "+TABLENAME_CERTIFIVATE);
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			return false;
		}
		finally
		{
			if(c != null)
				c.close();
		}
		
		return true;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> arrayData) {
		if(database == null || arrayData == null)
		{
			return false;
		}
		
		try
		{
			// An empty list inserts nothing and still returns true.
			if(arrayData != null && arrayData.size() > 0)
			{
				for(int i = 0 ; i< arrayData.size(); i++)
				{
					HashMap<String, Object> data = arrayData.get(i);
					
					ContentValues insertValues = new ContentValues();
                    String value = "";
                    // A missing or null key becomes an empty string, which satisfies the not-null
                    // time_used and server_uid columns; a non-String value makes the cast throw,
                    // ending the loop with false after the rows already inserted.
                    if(data.get(COLUMNNAME_TIMEUSED) != null)
                    {
                        value = (String) data.get(COLUMNNAME_TIMEUSED);
                    }
                    insertValues.put(COLUMNNAME_TIMEUSED,value);
					
					value = "";
					if(data.get(COLUMNNAME_SERVER_UID) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_UID);
					}
					insertValues.put(COLUMNNAME_SERVER_UID,value);

					value = "";
					if(data.get(COLUMNNAME_SERVER_ISSUERDN) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_ISSUERDN);
					}
					insertValues.put(COLUMNNAME_SERVER_ISSUERDN,value);

					value = "";
					if(data.get(COLUMNNAME_SERVER_NOTAFTER) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_NOTAFTER);
					}
					insertValues.put(COLUMNNAME_SERVER_NOTAFTER,value);

					value = "";
					if(data.get(COLUMNNAME_SERVER_NOTBEFORE) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_NOTBEFORE);
					}
					insertValues.put(COLUMNNAME_SERVER_NOTBEFORE,value);

					value = "";
					if(data.get(COLUMNNAME_SERVER_SUBJECTDN) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_SUBJECTDN);
					}
					insertValues.put(COLUMNNAME_SERVER_SUBJECTDN,value);

					value = "";
					if(data.get(COLUMNNAME_SERVER_KEY) != null)
					{
						value = (String) data.get(COLUMNNAME_SERVER_KEY);
					}
					insertValues.put(COLUMNNAME_SERVER_KEY,value);
					
					// insert reports a rejected row by returning -1 rather than throwing, and that
					// result is not checked, so only exceptions produce false.
					database.insert(TABLENAME_CERTIFIVATE, null, insertValues);
				}
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			return false;
		}
		
		return true;
	}
}
