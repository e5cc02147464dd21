/*
 * Reads back rows cached in a per-class SQLite table, tagged with a responseId, and maps them into
 * the public fields of item objects by reflection. sort, and loadItemList, which is sort with no
 * order, query this responseId's rows into a held cursor. getItem then fills a caller-supplied
 * object from one row, and getItemCount reports the number of rows. clearCache deletes this
 * response's rows and close releases the cursor; finalize runs both. Queries and deletes happen
 * only when a context was supplied.
 */
package com.zendavel.apiframework.response;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.log.Logger;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Response<T> {

    public static final String FIELD_RESPONSEID="responseId";

    public Exception e;

    protected Context ctx;

    /**
     * Defaults to the construction time in milliseconds, and this value is the key that selects
     * this response's rows; setResponseId overrides it.
     */
    protected long responseId=System.currentTimeMillis();

    protected Class<T> itemCls;

    /**
     * Holds the last non-empty query result and stays null until a sort finds rows.
     */
    protected Cursor cursor;

    public long getResponseId() {
        return responseId;
    }

    protected Response() {
    }

    protected Response(Context ctx, Class<T> itemCls) {
        this();
        this.ctx = ctx;
        this.itemCls = itemCls;
    }

    /**
     * Opened on the first sort and reused by later sorts; clearCache fetches its own handle.
     */
    private SQLiteDatabase db;

    public void loadItemList() {
        sort(null);
    }

    public void sort(String order) {
        sort(order, true);
    }

    /**
     * Without a context this does nothing, and the held cursor stays as it was.
     */
    public void sort(String order, boolean asc) {
        if(ctx!=null) {
            List<String> list = new ArrayList<String>();
            // The projection comes from the public non-static fields, quoted, with one leading
            // underscore removed. For example, field _id becomes column "id" and name stays
            // "name".
            for(Field field: itemCls.getFields()) {
                if(!Modifier.isStatic(field.getModifiers())) {
                    String fieldName = field.getName();
                    if(fieldName.startsWith("_")) {
                        fieldName = fieldName.substring(1);
                    }
                    list.add("\""+fieldName+"\"");
                }

            }
            String[] projection = new String[list.size()];
            list.toArray(projection);

            if(db==null) {
                db = NasApiDbHelper.getDatabase(ctx);
            }

            String orderArgu=null;
            if(order!=null) {
                // For example, sort("name", false) orders by "name DESC"; a null order leaves the
                // row order to SQLite.
                orderArgu=order+(asc?" ASC":" DESC");
            }

            Cursor cursor = db.query("'"+itemCls.getName()+"'", projection, "responseId = ?",
                    new String[]{String.valueOf(responseId)}, null, null, orderArgu);


            // The new cursor replaces and closes the old one only when it has rows. An empty
            // result is closed and the previous cursor, if any, is kept, so getItemCount can still
            // report earlier rows.
            if(cursor.moveToFirst()) {
                Cursor tmp = this.cursor;
                this.cursor=cursor;
                if(tmp!=null) {
                    tmp.close();
                }
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when nothing is loaded or index lies outside 0..count-1; otherwise it fills t
     * in place and returns it.
     */
    public T getItem(int index, T t) {
        if(cursor!=null && cursor.moveToPosition(index)) {
            for(Field field: t.getClass().getFields()) {
                try {
                    if(!Modifier.isStatic(field.getModifiers())) {
                        Class<?> type = field.getType();
                        String typeName = type.getSimpleName();
                        String fieldName = field.getName();
                        // responseId is the tag column rather than item data, so it is never
                        // copied into the item.
                        if(fieldName.equals("responseId")) {
                            continue;
                        }
                        if(fieldName.startsWith("_")) {
                            fieldName = fieldName.substring(1);
                        }
                        // A missing column or a failed set is caught below for that field and
                        // logged, and the remaining fields are still filled.
                        int columnIndex = cursor.getColumnIndexOrThrow(fieldName);

                        if(typeName.equals("String")) {
                            String value = cursor.getString(columnIndex);
                            field.set(t, value);
                        } else if(typeName.equals("Integer") || typeName.equals("int")) {
                            field.set(t, cursor.getInt(columnIndex));
                        } else if(typeName.equals("Boolean") || typeName.equals("boolean")){
                            // Booleans are read as text: "true" in any letter case gives true, and
                            // null or any other text gives false.
                            String result = cursor.getString(columnIndex);
                            boolean b = false;
                            if(result!=null) {
                                b=Boolean.parseBoolean(result);
                            }
                            field.set(t, b);
                        } else if(typeName.equals("Double") || typeName.equals("double")) {
                            field.set(t, cursor.getDouble(columnIndex));
                        } else if(typeName.equals("Float") || typeName.equals("float")) {
                            field.set(t, cursor.getFloat(columnIndex));
                        } else if(typeName.equals("Long") || typeName.equals("long")) {
                            field.set(t, cursor.getLong(columnIndex));
                        } else {
                            // A field of any type not handled by these branches keeps its existing
                            // value in t.
                            Logger.i(t.getClass().getName(), "Field type not found: "+typeName);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception respone) {
                    Logger.i("Respone",respone.toString());
                }
            }

            return t;
        } else {
            return null;
        }

    }

    public int getItemCount() {
        return cursor!=null?cursor.getCount():0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearCache();
        close();
    }

    protected void close() {
        if(cursor!=null) {
            cursor.close();
        }
    }

    public void setResponseId(long responseId) {
        this.responseId = responseId;
    }

    public void clearCache() {
        Logger.i("Test", "clear cache!");
        if(ctx!=null) {
            SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
            // Deletes every row in this class's table that carries this responseId; the returned
            // count is only logged.
            int count = db.delete("'"+itemCls.getName()+"'", "responseId= ? ",
                    new String[] {String.valueOf(responseId)});
            Logger.i(getClass().getName(), "Delete response id: "+responseId);
            Logger.i(getClass().getName(), "Delete db count: "+count);
        }

    }
}
