package com.zendavel.apiframework.response;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;

/**
 * Inserts ContentValues rows into the table named by cls's fully qualified class name. It reuses
 * the compiled statement while the column list stays the same.
 */
public class InsertHelper {

    private SQLiteDatabase db;

    private SQLiteStatement statement;

    private Class<?> cls;

    private String sql;

    public InsertHelper(SQLiteDatabase db, Class<?> cls){
        this.db = db;
        this.cls = cls;
    }

    public void insert(ContentValues values){
        StringBuilder columns = new StringBuilder();
        StringBuilder vars = new StringBuilder();
        String column;
        int index = 0;

        for(Map.Entry<String, Object> entry : values.valueSet()){
            column = entry.getKey();
            columns.append(column+",");

            vars.append("?,");
        }

        // Drops the trailing comma. Empty values leave nothing to drop, and this throws
        // StringIndexOutOfBoundsException.
        columns.deleteCharAt(columns.length()-1);
        vars.deleteCharAt(vars.length()-1);

        String nsql = "INSERT INTO '"+ cls.getName() +"' ( "+ columns.toString() + " ) VALUES ( "+ vars.toString()  + " );";
        // recompile only when the column set changes
        if(!nsql.equals(sql)){
            sql = nsql;
            statement = this.db.compileStatement(sql);
        }

        statement.clearBindings();

        index = 0;
        // Walks valueSet in the same order as the column list above, so placeholders line up with
        // columns.
        for(Map.Entry<String, Object> entry : values.valueSet()){
            // Byte arrays are bound as blobs, and every other value as its toString() text (a
            // Boolean as "true"/"false", as Response reads it back); a null value throws
            // NullPointerException here.
            Object value = entry.getValue();
            if(value instanceof byte[]){
                statement.bindBlob(++index, (byte[]) value);
            } else {
                statement.bindString(++index, value.toString());
            }
        }

        statement.execute();
    }
}
