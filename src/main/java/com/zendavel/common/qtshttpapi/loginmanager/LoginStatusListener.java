/*
 * Callback contract for the login flow. It passes status text, connection-type changes,
 * second-factor prompts and the final connection type, session and result controller to the
 * listener.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.widget.EditText;

import com.zendavel.common.qtshttpapi.CommandResultController;

public interface LoginStatusListener {
   final static String EXTRA_INFO_KEY_NAME = "login_status_listener";

   void sendInformation(String strInformation);
   void notifyConnectionTypeChange(String newConnectionType);
   void notifyTwoStepVerification(boolean isOTP, EditText _etSecurityPW);
   void loginFinished(int nConnectionType, Session currentSession,
                            CommandResultController ctx);
}
