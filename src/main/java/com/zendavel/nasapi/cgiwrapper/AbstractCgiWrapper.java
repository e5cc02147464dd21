package com.zendavel.nasapi.cgiwrapper;

import android.content.Context;

import com.zendavel.util.HttpRequestSSLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the CGI wrappers: hostUrl is scheme, host and port from the config; createRestTemplate
 * gives a client with the config's timeout, SSL check and XML parsing of answers.
 */
public abstract class AbstractCgiWrapper {
    protected Context ctx;
    protected RequestConfig config;
    protected String hostUrl;

    public AbstractCgiWrapper(Context ctx, RequestConfig config) {
        this.ctx = ctx;
        this.config = config;
        hostUrl = (config.getIsSSL() ? "https" : "http") + "://" + config.getHost() + ":" + config.getPort();
    }

    /**
     * A random number for a request's count parameter, so no cache answers it.
     */
    protected String getMathRandom() {
        return String.valueOf((long) (Math.random() * 1000000000L));
    }

    protected RestTemplate createRestTemplate() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                if (connection instanceof HttpsURLConnection) {
                    new HttpRequestSSLUtil(ctx, config.getServerID(), config.shouldKeepCertificate())
                            .setConnectionInfo((HttpsURLConnection) connection);
                }
                super.prepareConnection(connection, httpMethod);
            }
        };
        factory.setConnectTimeout(config.getTimedout());
        factory.setReadTimeout(config.getTimedout());
        RestTemplate template = new RestTemplate(factory);
        template.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
        template.getMessageConverters().add(new StringHttpMessageConverter());
        return template;
    }
}
