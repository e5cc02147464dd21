/*
 * Builds a SQLite CREATE TABLE IF NOT EXISTS statement from a map of column names to Java types,
 * puts an autoincrement _id key column first, and logs the statement before returning it.
 */
package com.zendavel.apiframework.db;

import com.zendavel.apiframework.log.Logger;

import java.util.Map;

public class DbCmdUtil {
    public static String createTableCmd(String tbName, Map<String, Class<?>> fields) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS '"+tbName+"' ( \n");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        int c = 0;
        int size = fields.keySet().size();
        // Columns follow the map's iteration order, and each Java simple type name picks a SQLite
        // type. For example, {name: String, size: Double} gives "name TEXT, size REAL", and any
        // type not listed falls to BLOB.
        for(String field: fields.keySet()) {
            Class<?> type = fields.get(field);
            String typeName = type.getSimpleName();
            String declare;
            if(typeName.equals("String"))
                declare=field+" TEXT";
            else if(typeName.equals("Integer"))
                declare=field+" INTEGER";

            else if(typeName.equals("Date") || typeName.equals("Boolean"))
                declare=field+" NUMERIC";
            else if(typeName.equals("Double") || typeName.equals("Float"))
                declare=field+" REAL";
            else
                declare=field+" BLOB";

            // The counter c leaves out the separator after the last column, so the list ends just
            // before " );".
            c++;
            if(c!=size) {
                declare+=", ";
            }

            sb.append(declare);
        }

        sb.append(" );");
        Logger.i(ApiDbHelper.class.getSimpleName(), "create cmd: "+sb.toString());
        return sb.toString();
    }
}
