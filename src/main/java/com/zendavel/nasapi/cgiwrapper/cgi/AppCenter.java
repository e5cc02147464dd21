/*
 * Wraps the NAS application-center CGI endpoints. Each public method builds one request URL from
 * hostUrl and fixed path pieces, posts it with no body through a RestTemplate from
 * createRestTemplate, and returns the parsed response object. All the methods follow the same
 * pattern. They differ only in the path, the subfunc and action text that String.format puts into
 * %s, and the URI template variables such as {sid}, which RestTemplate fills from the trailing
 * arguments in order. No state is kept between calls beyond what the base class holds.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.Context;

import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.appcenter.InstallStatusResponse;
import com.zendavel.nasapi.response.appcenter.QpkgItemResponse;
import com.zendavel.nasapi.response.appcenter.QpkgListResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResultResponse;
import com.zendavel.nasapi.response.appcenter.RssQpkgListResponse;
import com.zendavel.nasapi.response.appcenter.ServiceListResponse;

import org.springframework.web.client.RestTemplate;

public class AppCenter extends AbstractCgiWrapper {
    private static final String ApiPath = "/cgi-bin/application";
    private static final String SysApiPath = "/cgi-bin/sysinfoReq.cgi";
    /**
     * String.format replaces %s with the subfunc and action pairs below, joined with & where a
     * method needs two, e.g. subfunc=qpkg&action=reload.
     */
    private static final String ApiAppRequest = "/appRequest.cgi?%s";

    /**
     * %s takes the language code, so getAllQpkgList with lang eng asks for
     * /RSS/rssdoc/qpkgcenter_eng.xml; this path is not under ApiPath.
     */
    private static final String AppRssPath = "/RSS/rssdoc/qpkgcenter_%s.xml";

    private static final String Qpkg = "subfunc=qpkg";
    private static final String Reload = "action=reload";
    private static final String RemoveQpkg = "action=remove_qpkg";
    private static final String GetRemoteRss = "action=getRemoteRSS";

    public AppCenter(Context ctx, RequestConfig config) {
        super(ctx, config);
    }

    public QpkgListResponse getQpkgInstalledList(String sid, String lang) {
        // The braces are RestTemplate URI template variables, not format specifiers, so
        // String.format leaves them alone; the URL becomes hostUrl +
        // /cgi-bin/application/appRequest.cgi?subfunc=qpkg&action=reload&lang={lang}&sid={sid}.
        String parameter = "&lang={lang}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg + "&" + Reload);

        RestTemplate template = createRestTemplate();

        // Variables are filled by position in the order they appear in the URL, so the argument
        // order lang, sid must match the parameter string; swapping them would send the session id
        // as the language.
        QpkgListResponse response = template.postForObject(url, null, QpkgListResponse.class, lang, sid);

        // A null body becomes an empty response with status 1, and a parsed body is given status
        // 0, replacing whatever status it carried, so callers test status rather than null; every
        // method below repeats this rule.
        if (response == null) {
            response = new QpkgListResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgItemResponse getQpkgItem(String sid, String item_name) {
        String parameter = "&item_name={item_name}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg);

        RestTemplate template = createRestTemplate();

        QpkgItemResponse response = template.postForObject(url, null, QpkgItemResponse.class, item_name, sid);

        if (response == null) {
            response = new QpkgItemResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgResponse<Void> enableQpkg(String sid, String qname) {
        // apply=3 is the only difference from disableQpkg, which sends apply=4 with the same qname
        // and sid.
        String parameter = "&apply=3&qname={qname}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg);

        RestTemplate template = createRestTemplate();

        // The raw QpkgResponse.class is passed because a generic class literal cannot be written,
        // so the result is assigned to QpkgResponse<Void> unchecked.
        QpkgResponse<Void> response = template.postForObject(url, null, QpkgResponse.class, qname, sid);

        if (response == null) {
            response = new QpkgResponse<Void>();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgResponse<Void> disableQpkg(String sid, String qname) {
        String parameter = "&apply=4&qname={qname}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg);

        RestTemplate template = createRestTemplate();

        QpkgResponse<Void> response = template.postForObject(url, null, QpkgResponse.class, qname, sid);

        if (response == null) {
            response = new QpkgResponse<Void>();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgResultResponse removeQpkg(String sid, String qname) {
        String parameter = "&apply=2&qname={qname}&sid={sid}";
        // Unlike enable and disable, removal adds action=remove_qpkg after the subfunc and sends
        // apply=2.
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg + "&" + RemoveQpkg);

        RestTemplate template = createRestTemplate();

        QpkgResultResponse response = template.postForObject(url, null, QpkgResultResponse.class, qname, sid);

        if (response == null) {
            response = new QpkgResultResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgResultResponse getQpkgRss(String sid, String lang) {
        String parameter = "&apply=9&lang={lang}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg + "&" + GetRemoteRss);

        RestTemplate template = createRestTemplate();

        QpkgResultResponse response = template.postForObject(url, null, QpkgResultResponse.class, lang, sid);

        if (response == null) {
            response = new QpkgResultResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public QpkgResultResponse installQpkg(String sid, String qname, String location) {
        // Three variables appear here, so the arguments below must stay in the order location,
        // qname, sid; isZip=1 and apply=8 are always sent as fixed values.
        String parameter = "&apply=8&isZip=1&location={location}&qname={qname}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg);

        RestTemplate template = createRestTemplate();

        QpkgResultResponse response = template.postForObject(url, null, QpkgResultResponse.class, location, qname, sid);

        if (response == null) {
            response = new QpkgResultResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public InstallStatusResponse getQpkgInstallStatus(String sid) {
        // Only the session id varies; apply=1 and getstatus=1 are constant.
        String parameter = "&apply=1&getstatus=1&sid={sid}";
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + parameter, Qpkg);

        RestTemplate template = createRestTemplate();

        InstallStatusResponse response = template.postForObject(url, null, InstallStatusResponse.class, sid);

        if (response == null) {
            response = new InstallStatusResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public ServiceListResponse getSysInfoReq() {
        // String.format gets no arguments here, so the path is used as it stands; the request goes
        // to /cgi-bin/sysinfoReq.cgi with no query and no sid.
        String url = String.format(hostUrl + SysApiPath);

        RestTemplate template = createRestTemplate();

        ServiceListResponse response = template.postForObject(url, null, ServiceListResponse.class);

        if (response == null) {
            response = new ServiceListResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }

    public RssQpkgListResponse getAllQpkgList(String lang) {
        String url = String.format(hostUrl + AppRssPath, lang);

        RestTemplate template = createRestTemplate();

        // The XML document is still requested with POST and no body, and no URI variables are
        // passed because the formatted path has none.
        RssQpkgListResponse response = template.postForObject(url, null, RssQpkgListResponse.class);

        if (response == null) {
            response = new RssQpkgListResponse();
            response.status = 1;
        } else {
            response.status = 0;
        }

        return response;
    }
}
