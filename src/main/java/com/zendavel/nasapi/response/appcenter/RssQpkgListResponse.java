package com.zendavel.nasapi.response.appcenter;

import org.simpleframework.xml.Root;

/**
 * The app packages the online store offers.
 */
@Root(strict = false)
public class RssQpkgListResponse extends AppCenterResponse<Void> {
}
