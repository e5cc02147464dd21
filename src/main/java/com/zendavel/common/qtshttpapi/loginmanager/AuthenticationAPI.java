/*
 * Contract for authenticating against a server. Login calls take an AuthInfo and return a Session,
 * which later calls such as verify, logout and getQsyncSid consume. Two-step variants cover the
 * security code and security answer, with helpers to fetch the question or mail a code. Every call
 * receives a CommandResultController that carries the error code and cancellation.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.qtshttpapi.CommandResultController;

public interface AuthenticationAPI {
	public boolean verify(Session session,CommandResultController controller);
	public Session login(AuthInfo authInfo,CommandResultController controller);
	public Session loginTwoStepVerificationSecurityCode(AuthInfo authInfo,CommandResultController controller);
	public Session loginTwoStepVerificationSecurityAnswer(AuthInfo authInfo,CommandResultController controller);
	public String getSecurityQuestion(Server server, CommandResultController controller);
	public int sendSecurityCodeByMail(Server server, CommandResultController controller);
	public boolean enableStation(Object targetApp, CommandResultController mCameraResult);
	public boolean enableWebServer(Object targetApp, CommandResultController mCameraResult);
	public boolean logout(Session session, CommandResultController controller);
	public int getQsyncSid(Session session, CommandResultController controller);
	public boolean validateStationStatus(Session session, CommandResultController controller);
}
