package com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef;

/**
 * An answer of the setup CGI read by CgiUnAuth; no caller reads its values yet.
 */
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordResult {
}
