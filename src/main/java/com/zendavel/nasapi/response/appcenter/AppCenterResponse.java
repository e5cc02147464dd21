package com.zendavel.nasapi.response.appcenter;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Root;

/**
 * An app center answer; status is 0 when an answer came, 1 when none did.
 */
@Root(strict = false)
public class AppCenterResponse<T> extends Response<T> {

    public int status;
}
