/*
 * Provides reads and writes on the certificate table on top of the locked helper. Each write
 * fetches the writable database, runs one statement matched on server_uid or over all rows, then
 * closes the database. Inserts and the default update stamp time_used with the current local time
 * first. Queries return an open cursor for the caller to close, or null after an error.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SSLCertificateDatabaseManager extends SQLiteDatabaseManager {
	public SSLCertificateDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public void deleteAll()
	{
		// deleteAll has no try block, so a failure here propagates to the caller, unlike the other
		// operations.
		SQLiteDatabase database = getWritableDatabase();
		database.delete(SSLCertificateDatabase.TABLENAME_CERTIFIVATE, null, null);
		database.close(); 
	}

	public void insert(ContentValues insertValues)
	{
		try
		{
			// The caller's ContentValues is changed in place to carry the timestamp.
			insertValues.put(SSLCertificateDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase database = getWritableDatabase();
			database.insert(SSLCertificateDatabase.TABLENAME_CERTIFIVATE, null, insertValues);
			database.close(); 
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			// On failure the helper is closed through the locked close, releasing its cached
			// database.
			super.close();
		}
	}

	public void update(ContentValues updateValues, String UID)
	{
		try
		{
			updateValues.put(SSLCertificateDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase database = getWritableDatabase();
			// Every row whose server_uid matches is updated, so duplicate entries for one server
			// all change.
			database.update(SSLCertificateDatabase.TABLENAME_CERTIFIVATE, updateValues, SSLCertificateDatabase.COLUMNNAME_SERVER_UID+"=?", new String[]{UID});
			database.close(); 
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
		}
	}

	public void update(ContentValues updateValues, String UID, boolean isUpdateTime)
	{
		try
		{
			// Passing false keeps the stored time_used, so the row keeps its place in
			// time_used-descending results.
			if(isUpdateTime)
			{
				updateValues.put(SSLCertificateDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			}
			SQLiteDatabase database = getWritableDatabase();
			database.update(SSLCertificateDatabase.TABLENAME_CERTIFIVATE, updateValues, SSLCertificateDatabase.COLUMNNAME_SERVER_UID+"=?", new String[]{UID});
			database.close();
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
		}
	}

	public void delete(String UID)
	{
		try
		{
			SQLiteDatabase database = getWritableDatabase();
			database.delete(SSLCertificateDatabase.TABLENAME_CERTIFIVATE, SSLCertificateDatabase.COLUMNNAME_SERVER_UID+"=?", new String[]{UID});
			database.close(); 
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
		}		
	}
	
    public Cursor queryAll()
    {
        return query();
    }

	public Cursor query()
	{
		// A null UID selects all rows in table order, without the time_used sort applied to a
		// single server's rows.
		return query(null);
	}

	public Cursor query(String UID)
	{
		Cursor c = null;
		
		try
		{
			SQLiteDatabase database = getReadableDatabase();
			if (UID == null)
			{
				c = database.query(
		                SSLCertificateDatabase.TABLENAME_CERTIFIVATE,
		                null,
		                null,
		                null,
		                null,
		                null,
		                null
		        );
			}
			else
			{
				c = database.query(
		        		SSLCertificateDatabase.TABLENAME_CERTIFIVATE,
		                null,
		                SSLCertificateDatabase.COLUMNNAME_SERVER_UID+"=?",
		                new String[]{UID},
		                null,
		                null,
		                SSLCertificateDatabase.COLUMNNAME_TIMEUSED+" DESC"
		        );
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			super.close();
		}
		// Null when the query threw, so callers must check before reading.
		return c;
	}

	/**
	 * Method to get the system date time
	 * @return Date time in the format: yyyy-MM-dd HH:mm:ss
	 */
	private String getDateTimeNow() {
		// Zero-padded fields in default-zone local time make text order match time order, which
		// sorting time_used as text relies on.
		SimpleDateFormat dataFormat = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		return dataFormat.format(date);
	}
}
