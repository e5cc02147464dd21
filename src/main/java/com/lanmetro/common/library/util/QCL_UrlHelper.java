package com.lanmetro.common.library.util;

/**
 * Web pages the About screen opens.
 */
public class QCL_UrlHelper {
    private static final String SITE = "https://www.zendavel.com";

    /** The FAQ page of the app named appName, in the device language. */
    public static String getAppFAQLink(String appName) {
        return SITE + "/" + QCL_HelperUtil.getLanguageString(true) + "/how-to/faq/app/" + appName;
    }

    /** The public register of China ICP licences. */
    public static String getIcpLink() {
        return "https://beian.miit.gov.cn/";
    }
}
