/*
 * Holds package-name string constants for a family of Android apps, grouped into release builds,
 * development builds and a few other related packages. The class has no methods or state, so it is
 * used only through direct reads of its public static fields.
 */
package com.lanmetro.common.library.util;

public class QCL_UtilDefine {

	//QNAP app package Name	
	public static final String APP_PACKAGE_NAME_QMANAGER		= "com.zendavel.qmanager";
	public static final String APP_PACKAGE_NAME_QMANAGERHD		= "com.zendavel.qmanagerhd";
	/**
	 * This id repeats a com segment after the shared prefix, unlike its neighbours, so any
	 * comparison must use the constant rather than a rebuilt string.
	 */
	public static final String APP_PACKAGE_NAME_QGET 			= "com.zendavel.com.qgetpro";
	public static final String APP_PACKAGE_NAME_QMUSIC			= "com.zendavel.qmusic";
	public static final String APP_PACKAGE_NAME_QMUSICHD		= "com.zendavel.qmusichd";
	public static final String APP_PACKAGE_NAME_QPHOTO			= "com.zendavel.qphoto";
	public static final String APP_PACKAGE_NAME_QPHOTOHD		= "com.zendavel.qphotohd";
	public static final String APP_PACKAGE_NAME_QVIDEO			= "com.zendavel.qvideo";
	public static final String APP_PACKAGE_NAME_QVIDEOHD		= "com.zendavel.qvideohd";
	public static final String APP_PACKAGE_NAME_QMEDIA			= "com.zendavel.qmedia";
	public static final String APP_PACKAGE_NAME_QMEDIA_TV		= "com.zendavel.qmediatv";
	public static final String APP_PACKAGE_NAME_QFILE			= "com.zendavel.qfile";
	public static final String APP_PACKAGE_NAME_QFILEHD			= "com.zendavel.qfilehd";
	public static final String APP_PACKAGE_NAME_QREMOTE			= "com.zendavel.qremote";
	public static final String APP_PACKAGE_NAME_QSYNC			= "com.zendavel.qsync";
    public static final String APP_PACKAGE_NAME_QSYNCPRO        = "com.zendavel.qsyncpro";
	/**
	 * Some release ids insert a mobile segment before the app name, so the ids do not all follow
	 * one prefix-plus-name pattern.
	 */
	public static final String APP_PACKAGE_NAME_QNOTES3			= "com.zendavel.mobile.qnotes3";
	public static final String APP_PACKAGE_NAME_QFILEPRO		= "com.zendavel.qfile.pro";
	public static final String APP_PACKAGE_NAME_KOICAST			= "com.zendavel.koicast";
	public static final String APP_PACKAGE_NAME_QMAIL			= "com.zendavel.qmail";

	public static final String APP_PACKAGE_NAME_QNAP_AUTHENTICATOR = "com.zendavel.qnapauthenticator";

	public static final String APP_PACKAGE_NAME_QVPN 			= "com.zendavel.qvpn";
	public static final String APP_PACKAGE_NAME_QSIRCH 			= "com.zendavel.qsirch";

	public static final String APP_PACKAGE_NAME_QUROUTER		= "com.zendavel.mobile.miro";
	public static final String APP_PACKAGE_NAME_QUMAGIE			= "com.zendavel.mobile.qumagie";

	public static final String APP_PACKAGE_NAME_QVRPRO 			= "com.zendavel.qvrproclient";

	/**
	 * Development-build ids use a prefix different from the release ids, so the two builds of one
	 * app have distinct application ids and can be told apart by package name.
	 */
	public static final String APP_PACKAGE_NAME_DEVELOP_QMANAGER		 = "qnap.com.qmanager";
	public static final String APP_PACKAGE_NAME_DEVELOP_QMANAGERHD 		 = "qnap.com.qmanagerhd";

	public static final String APP_PACKAGE_NAME_DEVELOP_QMUSIC			 = "qnap.com.qmusic";
	public static final String APP_PACKAGE_NAME_DEVELOP_QMUSICHD		 = "qnap.com.qmusichd";
	public static final String APP_PACKAGE_NAME_DEVELOP_QPHOTO			 = "qnap.com.qphoto";
	public static final String APP_PACKAGE_NAME_DEVELOP_QPHOTOHD		 = "qnap.com.qphotohd";
	public static final String APP_PACKAGE_NAME_DEVELOP_QVIDEO			 = "qnap.com.qvideo";
	public static final String APP_PACKAGE_NAME_DEVELOP_QVIDEOHD		 = "qnap.com.qvideohd";
	public static final String APP_PACKAGE_NAME_DEVELOP_QFILE			 = "qnap.com.qfile";
	public static final String APP_PACKAGE_NAME_DEVELOP_QFILEHD			 = "qnap.com.qfilehd";
	public static final String APP_PACKAGE_NAME_DEVELOP_QREMOTE			 = "qnap.com.qremote";
	public static final String APP_PACKAGE_NAME_DEVELOP_QSYNC			 = "qnap.com.qsync";
	public static final String APP_PACKAGE_NAME_DEVELOP_QMAIL			 = "qnap.com.qmail";

	/**
	 * The development and release constants for this app hold the same string, so a check against
	 * either one matches the same installed package.
	 */
	public static final String APP_PACKAGE_NAME_DEVELOP_QULALA			 = "com.zendavel.qulala";

	public static final String APP_PACKAGE_NAME_QULALA					 = "com.zendavel.qulala";

    //Other app package name
	public static final String APP_PACKAGE_NAME_QMANAGER_GENERIC = "com.mynasapp.genericqmanager";
	/**
	 * These ids fall outside the prefixes used above and must be matched separately from the
	 * release and development constants.
	 */
	public static final String APP_PACKAGE_NAME_QMANAGER_FUJITSU = "com.fujitsu.fujitsumanager";
	public static final String APP_PACKAGE_NAME_QFILE_GENERIC	 = "com.mynasapp.genericqfile";
	public static final String APP_PACKAGE_NAME_QFILE_FUJITSU 	 = "com.fujitsu.nasexplorer";

	

	
}
