/*
 * Runs the two logins as tasks on the manager's executor and hands back their Futures. A
 * successful video station login stores its sid in the communication manager as msid. It also
 * files the whole answer in VideoStationLoginResponse's map under that sid. A successful auth
 * login stores its authSid as sid. Only authLogin reports to a callback, and it calls it on the
 * executor thread inside the task, so before the returned Future completes.
 */
package com.zendavel.nasapi.api;

import com.zendavel.nasapi.cgiwrapper.cgi.Auth;
import com.zendavel.nasapi.response.AuthLoginResponse;
import com.zendavel.nasapi.response.VideoStationLoginResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Logins. A failed request comes back as a response carrying the exception in e. A good login
 * stores its session id in the communication manager for the other managers' requests.
 */
public class AuthApiManager extends AbstractApiManager {
    private Auth auth;

    public AuthApiManager(CommunicationManager commManager) {
        super(commManager);
        auth = new Auth(commManager.config);
    }

    public Future<VideoStationLoginResponse> videoStationLogin(final Object cb) {
        return executor.submit(new Callable<VideoStationLoginResponse>() {
            @Override
            public VideoStationLoginResponse call() {
                VideoStationLoginResponse response;
                try {
                    response = auth.videoStationLogin();
                    // Only status 1 updates the session; a rejected login with status 0 leaves the
                    // previous msid in place.
                    if (response.status == 1) {
                        commManager.setMsid(response.sid);
                        VideoStationLoginResponse.remember(response);
                    }
                } catch (Exception e) {
                    // A fresh answer keeps status at its default of 0, so a caller that checks
                    // only status also sees this as a failed login.
                    response = new VideoStationLoginResponse();
                    response.e = e;
                }
                return response;
            }
        });
    }

    public Future<AuthLoginResponse> authLogin(final String service, final AuthLoginResponse.AuthLoginResponseCallback cb) {
        return executor.submit(new Callable<AuthLoginResponse>() {
            @Override
            public AuthLoginResponse call() {
                AuthLoginResponse response;
                try {
                    response = auth.authLogin(service);
                    // Any authPassed other than 1 keeps the previous sid untouched.
                    if (response.authPassed == 1) {
                        commManager.setSid(response.authSid);
                    }
                } catch (Exception e) {
                    response = new AuthLoginResponse();
                    response.e = e;
                }
                if (cb != null) {
                    // An answer that arrives without an exception but with authPassed 0 still goes
                    // to fail, with e null.
                    if (response.e == null && response.authPassed == 1) {
                        cb.success(AuthApiManager.this, response);
                    } else {
                        cb.fail(AuthApiManager.this, response, response.e);
                    }
                }
                return response;
            }
        });
    }
}
