/*
 * Streams an XML list answer into the cache database and the response object in one pass.
 * startDocument creates itemCls's table and insert helper, so it must run before any element
 * arrives. characters collects text into sb, which startElement clears. While values is non-null
 * the parser is inside an item and its children become columns. Outside an item, elements fill the
 * response's public int, long or String fields.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.db.ApiDbHelper;
import com.zendavel.apiframework.response.InsertHelper;
import com.zendavel.apiframework.response.Response;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for list answers: an element named like itemCls (any case) is one item, stored as a
 * row tagged with the response id; its child elements fill the columns named like itemCls's
 * public fields (a leading underscore on the field is dropped). Other elements set the response's
 * public field of that name.
 */
public class ItemXmlHandler<R extends Response<?>> extends DefaultHandler {
    protected Class<?> itemCls;
    protected R rs;
    protected SQLiteDatabase db;
    protected StringBuilder sb = new StringBuilder();
    private InsertHelper helper;
    private ContentValues values;

    public ItemXmlHandler(Class<?> itemCls, R rs, SQLiteDatabase db) {
        this.itemCls = itemCls;
        this.rs = rs;
        this.db = db;
    }

    @Override
    public void startDocument() throws SAXException {
        ApiDbHelper.createTable(db, itemCls);
        helper = new InsertHelper(db, itemCls);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here makes an element's text what followed the last start tag, e.g.
        // <total>12</total> yields 12.
        sb = new StringBuilder();
        if (localName.equalsIgnoreCase(itemCls.getSimpleName())) {
            values = new ContentValues();
            // Each row carries the response id, so rows from different answers in the same table
            // can be told apart.
            values.put("responseId", rs.getResponseId());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = sb.toString().trim();
        if (values != null) {
            if (localName.equalsIgnoreCase(itemCls.getSimpleName())) {
                helper.insert(values);
                values = null;
            } else if (field(itemCls, localName) != null || field(itemCls, "_" + localName) != null) {
                values.put("'" + localName + "'", value);
            }
        } else {
            Field f = field(rs.getClass(), localName);
            // Empty text leaves the field at its default. A value that fails to parse, such as abc
            // for an int field, is printed and skipped. Fields of any type other than int, long
            // and String are never set.
            if (f != null && !value.isEmpty()) {
                try {
                    Class<?> type = f.getType();
                    if (type == int.class) {
                        f.setInt(rs, Integer.parseInt(value));
                    } else if (type == long.class) {
                        f.setLong(rs, Long.parseLong(value));
                    } else if (type == String.class) {
                        f.set(rs, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getField sees public fields only, inherited ones included, and its name match is
     * case-sensitive, unlike the item element match.
     */
    private static Field field(Class<?> cls, String name) {
        try {
            return cls.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
