package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Root;

/**
 * A cloud account service answer.
 */
@Root(strict = false)
public class QCloudResponse<T> extends Response<T> {
}
