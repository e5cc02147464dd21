/*
 * Streams the XML body through a namespace-aware SAX parser whose handler writes into the shared
 * response object and database, all inside one database transaction. Parse failures are stored on
 * the response rather than thrown. The item list is loaded afterwards either way.
 */
package com.zendavel.apiframework.response;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.nasapi.cgiwrapper.cgi.ItemXmlHandler;

import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML answer into response: top-level values into its public fields, each itemCls
 * element into a row of the cache table. Returns response with its item list loaded.
 */
public class XmlResponseExtractor<I, R extends Response<?>> implements ResponseExtractor<R> {
    protected Class<?> itemCls;
    protected R response;
    protected SQLiteDatabase db;

    public XmlResponseExtractor(Class<?> itemCls, R response, SQLiteDatabase db) {
        this.itemCls = itemCls;
        this.response = response;
        this.db = db;
    }

    /**
     * Factory for the SAX handler; subclasses can override it to supply a different one, and it
     * gets the same item class, response and database.
     */
    public DefaultHandler createXmlHandler() {
        return new ItemXmlHandler<R>(itemCls, response, db);
    }

    @Override
    public R extractData(ClientHttpResponse clientHttpResponse) throws IOException {
        // Rows written by the handler are committed only if parsing reaches
        // setTransactionSuccessful; any exception leaves the transaction unmarked, so
        // endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(clientHttpResponse.getBody(), createXmlHandler());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, from parser setup, I/O or the handler, ends up here, and extractData
            // still returns normally. Callers must check response.e to tell a failed parse from an
            // empty one.
            response.e = e;
        } finally {
            db.endTransaction();
        }
        response.loadItemList();
        return response;
    }
}
