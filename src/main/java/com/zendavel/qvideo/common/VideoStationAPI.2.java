package com.zendavel.qvideo.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;
import com.lanmetro.debugtools.DebugLog;

/**
 * Authenticates against the system first, then against Video Station, over each candidate address
 * in turn. The last server objects and login info are kept in fields for use after login.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI {
	private Context mContext = null;
	private QCL_Session mSession = null;
	private QtsHttpServer mHttpServer = null;
	private VSStationInfo mVideoLoginInfo = null;
	private QtsHttpSystem mHttpSystem = null;
	private QtsHttpCancelController mControl = new QtsHttpCancelController();
	private VideoStation mVideoStation;

	@Override
	public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController resultController) {
		QCL_Session session = new QCL_Session();
		QtsHttpCancelController control = new QtsHttpCancelController();
		VlinkController1_1 vlinkController = authInfo.getVlinkController();
		QCL_Server server = authInfo.getServer();
		QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();

		try {
			DebugLog.log("[QNAP]---login() IPInfoList size:" + authInfo.getIPInfoList().size());
			for (QCL_IPInfoItem item : authInfo.getIPInfoList()) {

				// Reset for every address. Only the already-tried skip below sets it back to true.
				resultController.setContinueLogin(false);

				if (resultController != null && resultController.isCancelled())
					return session;

				String connectAddr = item.getAddress();
				// Lowercased so the link marker comparisons below match whatever case the item
				// uses.
				connectAddr = connectAddr.toLowerCase();
				if (TextUtils.isEmpty(connectAddr))
					continue;

				int connectType = item.getConnectIPType();
				int connectMethod = 0;
				DebugLog.log("[QNAP]---login() connectAddr:" + connectAddr);
				DebugLog.log("[QNAP]---login() connectType:" + connectType);
				String connectPort = item.getPort();
				// A port below 1 means "use the server's saved port". For example, item port "0"
				// with server port "8080" gives "8080". A non-numeric port throws, and the catch
				// below ends the whole login with error 2.
				if (Integer.valueOf(connectPort) < 1) {
					connectPort = server.getPort();
				}

				// Skips an address and port pair already attempted, unless the item is marked
				// one-try or its type is 5. Type 5 is always attempted again.
				if (!item.getOneTry() && server.isAlreadyTry(connectAddr, connectPort) == true && connectType != 5) {
					resultController.setContinueLogin(true);
					continue;
				} else if (resultController != null && resultController.isCancelled()) {
					return session;
				}

				// myQNAPcloud link connections go through the local tunnel
				if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry")) {
					// Both link markers go to loopback. Type 5 is recorded as login method 6 and
					// any other type as method 5 (see setLoginMethod below).
					if (connectType == 5) {
						connectAddr = "127.0.0.1";
						connectMethod = 6;
					} else {
						connectAddr = "127.0.0.1";
						connectMethod = 5;
					}
				}

				updateLoginStatusToUI(listener, connectAddr, connectPort, item.getMyQNAPcloudLinkVersion(), item.getMyQNAPcloudLinkConnectType());

				if (resultController != null && resultController.isCancelled())
					return session;

				// Recorded before the attempt, so the controller reports the values of the last
				// address tried even when it fails.
				resultController.setLastMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
				resultController.setLastMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
				session.setMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
				session.setMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
				// Saved identity, compared later with the one the NAS reports to confirm this is
				// the same device.
				String strNasUniqueID = server.getCuid();
				DebugLog.log("[QNAP]---==== setRequest start ==");
				if (connectAddr.equals("127.0.0.1")) {
				}
				DebugLog.log("[QNAP]---==== setRequest start connectAddr:" + connectAddr);
				DebugLog.log("[QNAP]---==== setRequest start to call Authentication port:" + connectPort);
				DebugLog.log("[QNAP]---==== setRequest start server.getUniqueID():" + server.getUniqueID());
				QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, server);
				mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, connectAddr, connectPort, vlinkController);
				if (resultController != null && resultController.isCancelled())
					return session;
				DebugLog.log("==== setRequest start ==");
				// Expected to set mHttpSystem. The status is replaced by the Video Station login
				// below.
				String status = loginWithSystem(server, connectAddr, connectType, false, control, resultController);
				server.addAlreadyTryAddress(item.getAddress(), connectPort);


				resultController.setLastConnectionIP(connectAddr);
				resultController.setLastConnectionPort(connectPort);
				server.addAlreadyTryAddress(item.getAddress(), connectPort);

				String strNasCuid = "";
				String modelName = "";
				String displayModelName = "";
				String firmwareVersion = "";
				if (mHttpSystem != null) {
					if (resultController != null && resultController.isCancelled())
						return session;
					// Starts from the item's id. A non-empty id reported by the NAS takes
					// priority.
					strNasCuid = item.getCuid();
					QCL_NASRelatedInfo nasRelatedInfo = updateRelatedNasInfo(control);
					if (nasRelatedInfo != null) {
						if (TextUtils.isEmpty(nasRelatedInfo.getCuid()) == false) {
							strNasCuid = nasRelatedInfo.getCuid();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getFwVersion()) == false) {
							firmwareVersion = nasRelatedInfo.getFwVersion();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getModelname()) == false) {
							modelName = nasRelatedInfo.getModelname();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getDisplayModelname()) == false) {
							displayModelName = nasRelatedInfo.getDisplayModelname();
						}
					}

					DebugLog.log("login strNasCuid:" + strNasCuid);
					DebugLog.log("login firmwareVersion:" + firmwareVersion);
					DebugLog.log("login modelName:" + modelName);
					DebugLog.log("login displayModelName:" + displayModelName);

					boolean bSameNasConfirmSuccess = false;
					boolean bCheckMAC0Success = true;
					// The check fails only when both ids are known and differ. If either is empty
					// it passes, but the NAS counts as confirmed only over loopback.
					if (!TextUtils.isEmpty(strNasUniqueID) && !TextUtils.isEmpty(strNasCuid)) {
						if (strNasUniqueID.equalsIgnoreCase(strNasCuid) == true) {
							bSameNasConfirmSuccess = true;
							server.setSameNasConfirmSuccess(true);
						} else {
							bCheckMAC0Success = false;
						}
					}

					if (bCheckMAC0Success == true) {
						if (connectAddr.equals("127.0.0.1")) {
							bSameNasConfirmSuccess = true;
						}
						String strValid = "4.3.0";
						// Firmware older than 4.3.0 stops the whole login with error 11. No other
						// address is tried.
						if (QCL_FirmwareParserUtil.validNASFWversion(strValid, firmwareVersion) == false) {
							if (resultController != null) {
								resultController.setErrorCode(11);
							}
							DebugLog.log("====Login fail LOGIN_QVIDEO_FW_LIMIT===");
							return session;
						}

						if (resultController != null && resultController.isCancelled())
							return session;
						// The token is kept only when remember-password is "1", and cleared
						// otherwise.
						if (server.getDoRememberPassword().equals("1")) {
							if (!TextUtils.isEmpty(mHttpSystem.getQtoken()))
								server.setQtoken(mHttpSystem.getQtoken());
						} else {
							server.setQtoken("");
						}
						resultController.setQdkSystem(mHttpSystem);
						// Fills mVideoLoginInfo and the error code. A status of "1" means success.
						status = loginWithVS(server, connectPort, connectAddr, new QCL_QTSHttpAPIResult(), control, resultController);
						DebugLog.log("[QNAP]---==== setRequest start to result != null");

						int error = resultController.getErrorCode();
						// Station disabled or not installed: find out why and report it
						if (error == 116) {

							DebugLog.log("[QNAP]---Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());

							if (mHttpSystem != null) {
								String isAdmin = mHttpSystem.getIsAdmin();
								DebugLog.log("[QNAP]---====Login Failed isAdmin:" + isAdmin);
								if (isAdmin.equals("1")) {
									// Only an admin can query the app package. A non-admin gets
									// error 33.
									SYSAppCenterQPKGEntry entry = getQpkgStatus(mControl, 0);
									if (entry != null) {
										if (entry.isEnabled() == false && entry.isInstalled() == false) {
											resultController.setStationStatus(2);
										} else if (entry.isEnabled() == false) {
											resultController.setStationStatus(1);
										}
										int status_QPKG = entry.getQpkgStatus();
										// Package status 2 sets 87, but the check below can
										// replace it. For example, installed but disabled with
										// status 2 ends as 32, while status 1 or 3 keeps 87.
										if (status_QPKG == 1 || status_QPKG == 3 || status_QPKG == 2) {
											resultController.setErrorCode(87);
										}
										if (status_QPKG != 1 && status_QPKG != 3) {
											if (resultController.getStationStatus() == 1) {
												resultController.setErrorCode(32);
											} else if (resultController.getStationStatus() == 2) {
												resultController.setErrorCode(35);
											}
										}
									}
								} else {
									resultController.setErrorCode(33);
								}
							}

							// The failing address is kept on the controller, so the caller can
							// report it.
							resultController.setLastConnectionIP(connectAddr);
							resultController.setLastConnectionPort(connectPort);
							DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
							return session;
						}

						DebugLog.log("[QNAP]---==== setRequest end == status:" + status);
						// Any other status moves on to the next address. A non-numeric status
						// throws and ends with error 2.
						if (Integer.parseInt(status) == 1) {
							DebugLog.log("[QNAP]---====Login success  Integer.parseInt(status)==1");
							String sid = mVideoLoginInfo.getSid();
							String server_user_id = mVideoLoginInfo.getUserId();
							String nasAppVersion = mVideoLoginInfo.getAppVersion();
							long nasAppBuildNum = mVideoLoginInfo.getAppBuildNum();
							boolean isAdmin = false;
							if (mVideoLoginInfo.getIsAdmin() == 1)
								isAdmin = true;
							else
								isAdmin = false;

							if (TextUtils.isEmpty(mVideoLoginInfo.getBuiltinFirmwareVersion()) == false) {
								firmwareVersion = mVideoLoginInfo.getBuiltinFirmwareVersion();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getSystemModelName()) == false) {
								modelName = mVideoLoginInfo.getSystemModelName();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getDisplayModelName()) == false) {
								displayModelName = mVideoLoginInfo.getDisplayModelName();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getCuid()) == false) {
								strNasCuid = mVideoLoginInfo.getCuid();
							}

							// An empty share list is accepted only on firmware 4.4.1 or later,
							// when create_share is above 0 and the user is admin. Otherwise login
							// ends with error 120.
							if (mVideoLoginInfo != null && mVideoLoginInfo.getVideoShares().isEmpty()) {
								// Check "Video Station sources must be set to Multimedia Content Management Service (MMCS)."
								if (TextUtils.isEmpty(firmwareVersion)) {
									if (server != null && !TextUtils.isEmpty(server.getFWversion())) {
										firmwareVersion = server.getFWversion();
									}
								}

								boolean supportSetMMCSource = false;
								if (!TextUtils.isEmpty(firmwareVersion)) {
									if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", firmwareVersion)) {
										supportSetMMCSource = (mVideoLoginInfo.getCreate_share() > 0) && isAdmin;
									}
								}

								DebugLog.log("[QNAP]---mVideoLoginInfo supportSetMMCSource:" + supportSetMMCSource);
								if (!supportSetMMCSource) {
									resultController.setErrorCode(120);
									resultController.setAdminUser(mVideoLoginInfo.getIsAdmin() == 1);
									return session;
								}
							}

                            // A negative comparison against 5.0.0 rejects the NAS app version with
                            // error 134.
                            if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", nasAppVersion) < 0) {
								resultController.setErrorCode(134);
								DebugLog.log("[QNAP]---====Login vidwo station version not support===");
								return session;
                            }

							boolean rtTranscode = false;
							// Real-time transcode needs both the "TRUE" flag (any case) and XRtt
							// equal to 1.
							if (mVideoLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE") && mVideoLoginInfo.getXRtt() == 1)
								rtTranscode = true;
							else
								rtTranscode = false;

							String writable = mVideoLoginInfo.getWritable();
							boolean enableQsync = mVideoLoginInfo.getQsync().equalsIgnoreCase("TRUE");
							boolean enableUserHome = mVideoLoginInfo.getUserHome().equalsIgnoreCase("TRUE");
							// Static setting shared by the whole app, overwritten on every
							// successful login.
							SystemConfig.ENABLE_MULTIZONE = mVideoLoginInfo.getXMultizone() == 1;
							CommonResource.setQdmsFunctionBit(mVideoLoginInfo.getQdmsFuncBits());

							// Prefers IPv4 and falls back to IPv6 only when no IPv4 address is
							// found.
							String localIp = QCL_NetworkCheck.getIPAddress(true); // IPv4
							if (localIp.equals("")) {
								localIp = QCL_NetworkCheck.getIPAddress(false); // IPv6

							}
							DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
							// Replaces the placeholder session, so the link values set on it
							// earlier are set again below.
							session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, sid, connectPort, server.getSSL(), firmwareVersion, localIp);

							// Uptime clock, so changes to the wall clock do not affect the
							// verification time.
							session.setVerifiedPeriod(SystemClock.uptimeMillis());
							session.setLoginMethod(connectMethod);
							if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
								DebugLog.log("[QNAP]---==== setRequest vlinkController != null vlink id:" + vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
								session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
							} else {
								DebugLog.log("[QNAP]---==== setRequest vlinkController == null vlink id:" + server.getVlinkId());
								session.setVlinkId(server.getVlinkId());
							}

							session.setMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
							session.setMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
							session.setWritable(writable);
							session.setServerUserID(server_user_id);
							session.setNASAppVersion(nasAppVersion);
							session.setRtTranscode(rtTranscode);
							session.setExtraInfo("APP_BUILD_NUM", nasAppBuildNum);
							session.setExtraInfo("VideoStation", mVideoStation);
							session.setExtraInfo("VideoLoginInfo", mVideoLoginInfo);
							DebugLog.log("[QNAP]---==== setRequest firmwareVersion:" + firmwareVersion);
							DebugLog.log("[QNAP]---==== setRequest rtTranscode:" + rtTranscode);
							DebugLog.log("[QNAP]---==== setRequest serverUserID:" + server_user_id);
							DebugLog.log("[QNAP]---==== setRequest appVersion:" + nasAppVersion);
							DebugLog.log("[QNAP]---==== setRequest appBuildNum:" + nasAppBuildNum);
							DebugLog.log("[QNAP]---==== setRequest enableQsync:" + enableQsync);
							DebugLog.log("[QNAP]---==== setRequest writable:" + writable);
							DebugLog.log("[QNAP]---==== setRequest enableMultizone:" + SystemConfig.ENABLE_MULTIZONE);
							DebugLog.log("[QNAP]---==== setRequest qdmsFunctionBit:" + CommonResource.getQdmsFunctionBit());
							DebugLog.log("[QNAP]---==== setRequest airplay auth:" + CommonResource.isSupport(1L));
							DebugLog.log("[QNAP]---==== setRequest modelName:" + modelName);
							DebugLog.log("[QNAP]---==== setRequest displayModelName:" + displayModelName);

							// The server id is filled only when it is empty. An existing id is
							// never overwritten.
							if (TextUtils.isEmpty(server.getCuid()) == true && TextUtils.isEmpty(strNasCuid) == false) {
								server.setCuid(strNasCuid);
							}
							server.setModelName(modelName);
							server.setDisplayModelName(displayModelName);
							if (!TextUtils.isEmpty(server.getDisplayModelName())) {
								// A display model starting with the TAS prefix marks a TV remote
								// server, and lists are then fetched without a thumb index.
								if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
									server.setTVRemoteServer(true);
									mVideoStation.setIsGettingListWithoutThumbIndex(true);
								} else {
									mVideoStation.setIsGettingListWithoutThumbIndex(false);
								}
								if (server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice()) {
									// Renamed only when the name is empty or still the default
									// module name.
									if (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)) {
										server.setName(server.getDisplayModelName());
									}
								}
							}
							DebugLog.log("[QNAP]---====Login success  (bCheckMAC0Success == true)==");
							server.setLastConnectAddr(connectAddr);
							server.setLastConnectType(item.getConnectIPType());
							server.setLastConnectPort(connectPort);
							server.setFWversoin(firmwareVersion);
							session.setFirmwareVersion(firmwareVersion);
							server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
							DebugLog.log("[QNAP]---====Login success  bSameNasConfirmSuccess:" + bSameNasConfirmSuccess);

							if (vlinkController != null) {
								// Only positive ports from the cloud connection info replace the
								// saved ones.
								if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
									server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
								}
								if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
									server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
								}
								if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
									server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
								}

								if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
									server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
								}
							}

							// The internal HTTP port wins when known, for example 8080 gives
							// "8080". Otherwise, with SSL off, types 4 and 5 use the default
							// constant rather than the port just connected on.
							if (server.getInternalHttpPort() > 0) {
								server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
							} else if (server.getSSL().equals("0")) {
								// Set default NAS port here for SSL off
								if (item.getConnectIPType() == 5 || item.getConnectIPType() == 4) {
									server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
								} else {
									server.setSystemPort(connectPort);
								}

							}

							if (server.getInternalHttpsPort() > 0) {
								server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
							} else if (server.getSSL().equals("1")) {
								if (item.getConnectIPType() == 5 || item.getConnectIPType() == 4) {
									//Set default NAS port here for SSL on
									server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
								} else {
									server.setSystemSSLPort(connectPort);
								}
							}
							server.setQsyncFolderEnable(enableQsync);
							server.setUserHome(enableUserHome);
							server.setFunctionBit(mVideoLoginInfo.getFuncBits());
							server.cleanLoginRelatedList();

							if (session.getSSL().equals("https://")) {
								server.setHasSSLLoginPass(true);
								server.setSslCertificatePass(true);
							}
							if (server.getSSL().equals("1")) {
								CertificateHelper.addWhiteList(server.getUniqueID());
							}

							DebugLog.log("[QNAP]---server get uniqueID: " + server.getUniqueID());

							session.setServer(server);

							resultController.setErrorCode(0);
							DebugLog.log("[QNAP]---====Login SUCCESS===");
							DebugLog.log("[QNAP]---Login SUCCES session serverHost:" + session.getServerHost());
							// Keeps the last successful session on this instance.
							mSession = session;
							return session;
						} else {
							continue;
						}
					} else {
						// Identity mismatch: the system session is logged out, the ids are cleared
						// and error 12 is set.
						if (mHttpSystem != null) {
							mHttpSystem.logout();
						}
						session.setSystemSid("");
						session.setSid("");

						resultController.setErrorCode(12);
						DebugLog.log("====Login fail:MAC0 error===");
						// The next address is tried only when auto-try is on and no new IP was
						// reported. Otherwise the loop returns.
						if (authInfo.isAutoTryNextMethod() && resultController.getNewIP().equals("")) {
							continue;
						}
					}
				}
				// Reached when mHttpSystem stayed null or a mismatch ended the attempt. Later
				// addresses are not tried.
				return session;
			}
		} catch (Exception e) {
			DebugLog.logE(e.toString());
			// After a cancel the error code is left as it was. Otherwise any exception ends the
			// login with error 2.
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
				resultController.setContinueLogin(false);
				return session;
			}
		}

		// Reached for an empty address list or when every address was skipped. The error code is
		// not changed here.
		return session;
	}

}
