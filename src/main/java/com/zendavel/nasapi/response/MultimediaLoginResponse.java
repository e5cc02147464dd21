package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Root;

/**
 * Answer of the multimedia login.
 */
@Root(strict = false)
public class MultimediaLoginResponse extends Response<Void> {
}
