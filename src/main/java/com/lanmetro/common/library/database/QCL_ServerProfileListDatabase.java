package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The profile each saved server is synced with (table serverprofilelist), and a view that adds
 * the server's name from serverlist. Only the sync app creates them (QCL_SQLiteDatabaseManager).
 */
public class QCL_ServerProfileListDatabase extends QCL_TableUpgradeDatabase {
    public static final String TABLENAME_SERVERPROFILELIST = "serverprofilelist";
    public static final String VIEWNAME_SERVERPROFILELIST = "serverprofilelistview";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVERPROFILELIST + " ("
            + "_id INTEGER primary key autoincrement, server_unique_id text not null, profile text, time_used DATETIME);";
    public static final String CREATE_VIEW_SQL = "CREATE VIEW if not exists " + VIEWNAME_SERVERPROFILELIST
            + " AS SELECT p._id, p.server_unique_id, p.profile, p.time_used, s.name FROM " + TABLENAME_SERVERPROFILELIST
            + " p LEFT JOIN serverlist s ON p.server_unique_id = s.unique_id;";

    public QCL_ServerProfileListDatabase() {
        super(TABLENAME_SERVERPROFILELIST);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_VIEW_SQL);
    }
}
