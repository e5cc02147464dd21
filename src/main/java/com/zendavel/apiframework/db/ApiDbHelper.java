package com.zendavel.apiframework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache database of parsed answers: one table per item class, named by its class name, with a
 * column per public field (leading underscore dropped) plus responseId. Tables are made on first use.
 */
public class ApiDbHelper extends SQLiteOpenHelper {

    public ApiDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void createTable(SQLiteDatabase db, Class<?> cls) {
        Map<String, Class<?>> fields = new LinkedHashMap<String, Class<?>>();
        fields.put("'responseId'", Long.class);
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                String name = field.getName().startsWith("_") ? field.getName().substring(1) : field.getName();
                if (!name.equals("responseId")) {
                    fields.put("'" + name + "'", field.getType() == String.class ? String.class : Object.class);
                }
            }
        }
        db.execSQL(DbCmdUtil.createTableCmd(cls.getName(), fields));
    }
}
