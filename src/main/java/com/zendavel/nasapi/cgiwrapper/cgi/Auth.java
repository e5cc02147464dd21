/*
 * Logs in to three NAS services with the account and password held in the RequestConfig. Each
 * method appends the credentials as URI template variables, posts with no body, and returns the
 * parsed login response. The password is always passed through PasswordEncode.ezEncode before it
 * is sent. A null body is replaced by a freshly constructed response with no status set, so a
 * completed exchange never returns null.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.AuthLoginResponse;
import com.zendavel.nasapi.response.MultimediaLoginResponse;
import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.nasapi.util.PasswordEncode;

import org.springframework.web.client.RestTemplate;

public class Auth extends AbstractCgiWrapper {
    private static final String AuthLogin = "/cgi-bin/authLogin.cgi";
    private static final String MultimediaLogin = "/musicstation/api/as_login_api.php?act=login";
    private static final String VideoStationLogin = "/video/api/user.php?a=login";

    /**
     * No Android Context is passed to the base class, so this wrapper needs only the request
     * configuration.
     */
    public Auth(RequestConfig config) {
        super(null, config);
    }

    public VideoStationLoginResponse videoStationLogin() {
        String u = config.getAccount();
        String p = config.getPassword();

        // VideoStationLogin already carries ?a=login, so the credentials are appended with &; the
        // authLogin path has no query, so its credentials start with ?.
        String url = hostUrl + VideoStationLogin + "&u={u}&p={p}";

        RestTemplate template = createRestTemplate();

        VideoStationLoginResponse response = template.postForObject(url, null, VideoStationLoginResponse.class, u, PasswordEncode.ezEncode(p));

        if (response == null) {
            response = new VideoStationLoginResponse();
        }

        return response;
    }

    public MultimediaLoginResponse multimediaLogin() {
        String id = config.getAccount();
        String password = config.getPassword();

        String url = hostUrl + MultimediaLogin + "&id={id}&password={password}";

        RestTemplate template = createRestTemplate();

        MultimediaLoginResponse response = template.postForObject(url, null, MultimediaLoginResponse.class, id, PasswordEncode.ezEncode(password));

        if (response == null) {
            response = new MultimediaLoginResponse();
        }

        return response;
    }

    public AuthLoginResponse authLogin(String service) {
        String user = config.getAccount();
        String pwd = config.getPassword();

        String url = hostUrl + AuthLogin + "?user={user}&pwd={pwd}&service={service}";

        RestTemplate template = createRestTemplate();

        // The service value is the third variable, after user and encoded pwd, and is sent as the
        // caller gives it.
        AuthLoginResponse response = template.postForObject(url, null, AuthLoginResponse.class, user, PasswordEncode.ezEncode(pwd), service);

        if (response == null) {
            response = new AuthLoginResponse();
        }

        return response;
    }
}
