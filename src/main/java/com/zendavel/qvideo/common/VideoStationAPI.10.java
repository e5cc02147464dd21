package com.zendavel.qvideo.common;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.util.Locale;

/**
 * Authentication API for the video station: security code mail,
 * security question and language mapping handling, along with stubbed
 * security login and session methods.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI {
	private Context mContext = null;
	private QtsHttpServer mHttpServer = null;
	private QtsHttpSystem mHttpSystem = null;

	@Override
	public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController r) {
		String ip = r.getLastConnectionIP();
		String port = r.getLastConnectionPort();
		VlinkController1_1 vlinkController = r.getVlinkController();

		// 1 = sent, -1 = mail service disabled, 0 = other failure
		int ret = 0;
		try {
			QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(ip, server);

			mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, ip, port, vlinkController);
			mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
			ret = 1;
		} catch (QtsHttp2StepMailFailedToSendException e) {
			DebugLog.log(e);
			e.printStackTrace();
		} catch (QtsHttp2StepMailFailedServiceDisabledException e) {
			DebugLog.log(e);
			e.printStackTrace();
			ret = -1;
		} catch (Exception e) {
			DebugLog.log(e);
			e.printStackTrace();
		}

		// Runs whatever the send's outcome, so the emergency try count and limit reach the
		// controller even after a failed or refused mail. Failures here are only logged and never
		// change ret.
		try {
			// Uses the mHttpServer built just above, since that field is overwritten on every
			// call.
			mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
			if (mHttpSystem != null) {
				r.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
				r.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
			}
		} catch (Exception e) {
			DebugLog.log(e);
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController r) {
		// Stays "" when server is null or any step of the request throws.
		String retQuestion = "";
		if (server != null) {
			String ip = r.getLastConnectionIP();
			String port = r.getLastConnectionPort();
			VlinkController1_1 vlinkController = r.getVlinkController();

			try {
				QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(ip, server);
				mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, ip, port, vlinkController);

				retQuestion = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
			} catch (Exception e) {
				DebugLog.log(e);
				e.printStackTrace();
			}
		}
		return retQuestion;
	}

	/**
	 * Maps the device's default locale to the three-letter language code sent with the security
	 * question request. Any language not listed below gets "ENG".
	 */
	private String securityQuestionLanguageMapping() {
		String locallang = "";
		String counrty = "";

		try {
			locallang = Locale.getDefault().getLanguage();
			DebugLog.log("language = " + locallang);
			counrty = Locale.getDefault().getCountry();
			DebugLog.log("country is " + counrty);
		} catch (Exception e) {
			DebugLog.log("e = " + e);
			// This value matches no branch below, so it reaches the final default and also yields
			// "ENG".
			locallang = "ENG";
		}

		// Chinese is split by country: zh with TW gives "TCH", and zh with any other country, e.g.
		// CN or HK, gives "SCH". This language test is case-sensitive, unlike the branches after
		// it.
		if (locallang.equals("zh")) {
			if (counrty.equalsIgnoreCase("TW")) {
				return "TCH";
			} else {
				return "SCH";
			}
		} else if (locallang.equalsIgnoreCase("ja")) {
			return "JPN";
		} else if (locallang.equalsIgnoreCase("ro")) {
			return "ROM";
		} else if (locallang.equalsIgnoreCase("el")) {
			return "GRK";
		} else if (locallang.equalsIgnoreCase("de")) {
			return "GER";
		} else if (locallang.equalsIgnoreCase("es")) {
			return "SPA";
		} else if (locallang.equalsIgnoreCase("pl")) {
			return "POL";
		} else if (locallang.equalsIgnoreCase("nl")) {
			return "DUT";
		} else if (locallang.equalsIgnoreCase("cs")) {
			return "CZE";
		} else if (locallang.equalsIgnoreCase("it")) {
			return "ITA";
		} else if (locallang.equalsIgnoreCase("pt")) {
			return "POR";
		} else if (locallang.equalsIgnoreCase("hu")) {
			return "HUN";
		} else if (locallang.equalsIgnoreCase("fi")) {
			return "FIN";
		} else if (locallang.equalsIgnoreCase("fr")) {
			return "FRE";
		} else if (locallang.equalsIgnoreCase("ko")) {
			return "KOR";
		} else if (locallang.equalsIgnoreCase("th")) {
			return "THA";
		} else if (locallang.equalsIgnoreCase("ru")) {
			return "RUS";
		} else if (locallang.equalsIgnoreCase("da")) {
			return "DAN";
		} else if (locallang.equalsIgnoreCase("nb")) {
			return "NOR";
		} else if (locallang.equalsIgnoreCase("tr")) {
			return "TUR";
		} else if (locallang.equalsIgnoreCase("sv")) {
			return "SWE";
		} else if (locallang.equalsIgnoreCase("es")) {
			return "ESM";
		} else if (locallang.equalsIgnoreCase("en")) {
			return "ENG";
		} else {
			return "ENG";
		}
	}

	/**
	 * From here on, each method returns a constant without contacting the server or reading its
	 * arguments: null, true, 0 or false.
	 */
	@Override
	public QBW_SecurityLoginInfo cancelSecurityLogin(int sid, String code, QCL_Server server, QBW_CommandResultController controller) {
		return null;
	}

	@Override
	public QBW_SecurityLoginInfo startSecurityLogin(int sid, QCL_Server server, QBW_CommandResultController controller) {
		return null;
	}

	@Override
	public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController r) {
		return true;
	}

	@Override
	public int getQsyncSid(QCL_Session session, QBW_CommandResultController r) {
		return 0;
	}
	
	@Override
	public QCL_Session loginWithSecurityLogin(QBW_AuthInfo authinfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController r) {
		return null;

	}
	
	@Override
	public boolean logout(QCL_Session session, QBW_CommandResultController r) {
		return false;
		
	}
	@Override
	public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController r) {
		return false;
		
	}
}
