package com.zendavel.nasapi.response.appcenter;

import org.simpleframework.xml.Root;

/**
 * Answer of an app package request.
 */
@Root(strict = false)
public class QpkgResponse<T> extends AppCenterResponse<T> {
}
