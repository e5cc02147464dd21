/*
 * A mutable bean holding one CGI call record as string fields. Each field starts as the empty
 * string, so an unset field reads as "" rather than null. Each getter and setter simply reads or
 * writes its field, with no checks or conversion.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

/**
 * One CGI call to a NAS as an analytics record describes it.
 */
public class QCA_CgiInformation {
    private String cgi_provider = "";
    private String cgi_type = "";
    private String connect_type = "";
    /**
     * The time fields are plain strings, so they keep whatever format the caller sets; nothing
     * here parses them or checks them against each other.
     */
    private String start_time = "";
    private String end_time = "";
    /**
     * total_time is stored as text, not a number, so no rounding or unit is applied here.
     */
    private String total_time = "";
    private String result = "";
    /**
     * result and result_code are kept apart, and neither is checked against the other.
     */
    private String result_code = "";
    private String qproduct_nas_uuid = "";

    public String getCgi_provider() {
        return cgi_provider;
    }

    public void setCgi_provider(String cgi_provider) {
        this.cgi_provider = cgi_provider;
    }

    public String getCgi_type() {
        return cgi_type;
    }

    public void setCgi_type(String cgi_type) {
        this.cgi_type = cgi_type;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getQproduct_nas_uuid() {
        return qproduct_nas_uuid;
    }

    public void setQproduct_nas_uuid(String qproduct_nas_uuid) {
        this.qproduct_nas_uuid = qproduct_nas_uuid;
    }
}
