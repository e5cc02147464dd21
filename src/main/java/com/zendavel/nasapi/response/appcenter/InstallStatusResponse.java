package com.zendavel.nasapi.response.appcenter;

import org.simpleframework.xml.Root;

/**
 * Progress of an app package install.
 */
@Root(strict = false)
public class InstallStatusResponse extends AppCenterResponse<Void> {
}
