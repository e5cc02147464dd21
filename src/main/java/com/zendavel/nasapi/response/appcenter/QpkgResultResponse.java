package com.zendavel.nasapi.response.appcenter;

import org.simpleframework.xml.Root;

/**
 * Answer of installing, removing or listing app packages.
 */
@Root(strict = false)
public class QpkgResultResponse extends AppCenterResponse<Void> {
}
