package com.zendavel.nasapi.response.appcenter;

import org.simpleframework.xml.Root;

/**
 * Answer about one app package.
 */
@Root(strict = false)
public class QpkgItemResponse extends QpkgResponse<Void> {
}
