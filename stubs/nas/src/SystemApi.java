/*
 * Answers the system cgi calls with XML built through Xml, and the file manager calls with
 * hand-built JSON, using the account, sessions and settings held by NasStandIn and the folder and
 * state held by Library. A password login, or a login with a qtoken from an earlier remembered
 * login, yields a new sid. When the securityAnswer setting is non-empty, a password login also
 * needs the right answer, and wrong answers are counted in one counter shared by every request.
 * The package, console and file manager calls first check the sid with valid, which also extends
 * its session, and otherwise answer authPassed 0 or status 3. Enabling or disabling the video
 * package writes station.enabled to the state and saves it; file manager paths go through
 * Library.resolve, and names given for delete and download must be plain children that are not the
 * state file.
 */
package nasstandin;

import nasstandin.NasStandIn.Req;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The system cgi under /cgi-bin/: authLogin.cgi (ping, login, qtoken, logout; with the setting
 * securityAnswer, two-step: the security question and its answer), sysinfoReq.cgi,
 * application/appRequest.cgi (the video app's package: list, enable, disable; the multimedia
 * console it needs, installed), qmediacs/mcRequest.cgi (the console's status: on) and
 * filemanager/utilRequest.cgi (get_tree, get_list, createdir, delete, download).
 */
final class SystemApi {
    static final String VIDEO_QPKG = "videoStationPro";
    static final String MEDIA_CONSOLE = "MultimediaConsole";
    /** Wrong security answers taken before the NAS takes no more. */
    static final int ANSWER_TRY_LIMIT = 3;

    /** Wrong security answers since the last right one. */
    private final AtomicInteger wrongAnswers = new AtomicInteger();

    private final NasStandIn nas;
    private final Library lib;

    SystemApi(NasStandIn nas) {
        this.nas = nas;
        this.lib = nas.lib;
    }

    /** Model, firmware and names shared by the authLogin and sysinfoReq answers. */
    private void systemFacts(Xml x) {
        x.open("model")
                .el("modelName", nas.setting("model", "NAS-STANDIN"))
                .el("internalModelName", nas.setting("model", "NAS-STANDIN"))
                .el("displayModelName", nas.setting("displayModel", "NAS Stand-in"))
                .el("customModelName", "")
                .el("platform", "x86_64")
                .el("encryptfsSupported", 0)
                .el("storage_v2", 1)
                .close("model");
        x.open("firmware")
                .el("version", nas.setting("firmware", "5.1.0"))
                .el("build", nas.setting("firmwareBuild", "20240101"))
                .el("buildTime", nas.setting("firmwareBuildTime", "2024/01/01"))
                .close("firmware");
        x.el("specVersion", "1.0").el("hostname", nas.setting("hostname", "nas-standin")).el("cuid", lib.cuid());
    }

    void authLogin(Req r) throws IOException {
        Xml x = new Xml();
        String user = r.p("user");
        if ("1".equals(r.p("logout"))) {
            nas.endSession(r.p("sid"));
        }
        systemFacts(x);
        int port = nas.port();
        x.el("QWebEnabled", 1).el("QWebPort", port).el("QWebSSLEnabled", 0).el("QWebSSLPort", 0).el("forceSSL", 0)
                .el("webAccessPort", port).el("QVideosEnabled", lib.stationEnabled() ? 1 : 0).el("QVideosURL", "/video/")
                .el("ts", System.currentTimeMillis() / 1000);
        boolean ok = false;
        boolean twoStep = false;
        if (user != null) {
            if (r.p("qtoken") != null) {
                ok = user.equals(nas.user) && nas.qtokenValid(r.p("qtoken"));
            } else {
                ok = user.equals(nas.user) && nas.passwordMatches(r.p("pwd"));
                // a two-step account's password login also needs the right security answer
                twoStep = ok && !nas.setting("securityAnswer", "").isEmpty() && !answerMatches(r.p("security_answer"));
                ok = ok && !twoStep;
            }
        }
        x.el("authPassed", ok ? 1 : 0).el("need_2sv", twoStep ? 1 : 0).el("lost_phone", twoStep ? 2 : 0);
        if (twoStep) {
            x.el("emergency_try_count", wrongAnswers.get()).el("emergency_try_limit", ANSWER_TRY_LIMIT);
            if ("1".equals(r.p("get_question"))) {
                x.el("security_question_text", nas.setting("securityQuestion", ""));
            }
        }
        if (ok) {
            x.el("authSid", nas.newSession()).el("isAdmin", 1).el("username", nas.user).el("groupname", "administrators");
            if ("1".equals(r.p("remme")) || r.p("qtoken") != null) {
                x.el("qtoken", nas.newQtoken());
            }
        }
        NasStandIn.xml(r, x);
    }

    /** The security answer given, while wrong answers are under the limit; a wrong one counts. */
    private boolean answerMatches(String given) {
        if (given == null || wrongAnswers.get() >= ANSWER_TRY_LIMIT) {
            return false;
        }
        if (given.equals(nas.setting("securityAnswer", ""))) {
            wrongAnswers.set(0);
            return true;
        }
        wrongAnswers.incrementAndGet();
        return false;
    }

    void sysinfo(Req r) throws IOException {
        Xml x = new Xml();
        systemFacts(x);
        x.el("DemoSiteSuppurt", "no").el("proxy", "");
        x.open("serivceList").open("service")
                .el("id", "videoStation").el("qKey", VIDEO_QPKG).el("installed", 1).el("enabled", lib.stationEnabled() ? 1 : 0)
                .el("supported", 1).el("allowed", 1).el("upgraded", 0).el("removed", 0).el("iconShowUp", 1)
                .el("port", nas.port()).el("portEnabled", 1).el("sslPort", 0).el("sslEnabled", 0).el("url", "/video/")
                .close("service").close("serivceList");
        NasStandIn.xml(r, x);
    }

    /** subfunc=qpkg: apply=3 enables, apply=4 disables qname; otherwise lists the installed package. */
    void appRequest(Req r) throws IOException {
        Xml x = new Xml();
        if (!nas.valid(r.p("sid"))) {
            NasStandIn.xml(r, x.el("authPassed", 0));
            return;
        }
        if (!"qpkg".equals(r.p("subfunc"))) {
            NasStandIn.xml(r, x.el("result", -1));
            return;
        }
        String apply = r.p("apply", "");
        if (apply.equals("3") || apply.equals("4")) {
            if (!VIDEO_QPKG.equalsIgnoreCase(r.p("qname", ""))) {
                NasStandIn.xml(r, x.el("result", -1));
                return;
            }
            lib.setState("station.enabled", apply.equals("3") ? "1" : "0");
            lib.save();
            x.el("result", 0);
        }
        String item = r.p("item_name");
        x.el("authPassed", 1).open("func").el("name", "qpkg").open("ownContent");
        if (item == null || item.equalsIgnoreCase(VIDEO_QPKG)) {
            x.open("qItem").el("name", VIDEO_QPKG).open("attr")
                    .el("displayName", "Video Station").el("version", nas.setting("appVersion", "5.1.0"))
                    .el("enable", lib.stationEnabled() ? "TRUE" : "FALSE").el("installed", 1).el("status", "complete")
                    .el("webUI", "/video/").el("webPort", nas.port()).el("webSSLPort", 0).el("servPort", nas.port())
                    .el("sysApp", 0).el("desktop", 1)
                    .close("attr").close("qItem");
        }
        if (MEDIA_CONSOLE.equalsIgnoreCase(item)) {
            x.open("qItem").el("name", MEDIA_CONSOLE).open("attr").el("enable", "TRUE").el("installed", 1)
                    .el("status", "complete").close("attr").close("qItem");
        }
        x.close("ownContent").close("func");
        NasStandIn.xml(r, x);
    }

    /** func=getStatus: the multimedia console is on (hf_enable 1). */
    void mediaConsole(Req r) throws IOException {
        NasStandIn.xml(r, nas.valid(r.p("sid")) ? new Xml().el("hf_enable", 1) : new Xml().el("authPassed", 0));
    }

    // ---- file manager (JSON) ----

    void fileManager(Req r) throws IOException {
        if (!nas.valid(r.p("sid"))) {
            NasStandIn.json(r, "{\"status\":3,\"success\":false}");
            return;
        }
        String func = r.p("func", "");
        switch (func) {
            case "get_tree": tree(r); break;
            case "get_list": list(r); break;
            case "createdir": {
                File parent = lib.resolve(r.p("dest_path", ""));
                String name = r.p("dest_folder", "");
                File dir = parent == null || name.isEmpty() || name.contains("/") ? null : new File(parent, name);
                boolean ok = dir != null && parent.isDirectory() && !dir.exists() && dir.mkdir();
                NasStandIn.json(r, ok ? "{\"status\":1,\"success\":true}" : "{\"status\":0,\"success\":false}");
                break;
            }
            case "delete": {
                File f = child(r.p("path", ""), r.p("file_name", ""));
                boolean ok = f != null && f.exists() && delete(f);
                NasStandIn.json(r, ok ? "{\"status\":1,\"success\":true}" : "{\"status\":0,\"success\":false}");
                break;
            }
            case "download": {
                File f = child(r.p("source_path", ""), r.p("source_file", ""));
                if (f == null || !f.isFile()) {
                    NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
                } else {
                    NasStandIn.sendFile(r.ex, f, Library.MIME.getOrDefault(Library.ext(f.getName()), "application/octet-stream"), true);
                }
                break;
            }
            default:
                NasStandIn.json(r, "{\"status\":0,\"success\":false}");
        }
    }

    /** The entry name inside folder path; null for names that are not a plain child, or the state file. */
    private File child(String path, String name) {
        File dir = lib.resolve(path);
        boolean plain = !name.isEmpty() && !name.contains("/") && !name.equals(".") && !name.equals("..") && !name.startsWith(Library.STATE);
        return dir == null || !dir.isDirectory() || !plain ? null : new File(dir, name);
    }

    private boolean delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k);
            }
        }
        return f.delete();
    }

    /** node=share_root lists the shares; recycle_root is empty; a path lists its subfolders. */
    private void tree(Req r) throws IOException {
        String node = r.p("node", "share_root");
        List<File> dirs = new ArrayList<>();
        if (node.equals("share_root")) {
            dirs = lib.shares();
        } else if (!node.equals("recycle_root")) {
            File d = lib.resolve(node);
            if (d != null && d.isDirectory()) {
                dirs = Library.folders(d);
            }
        }
        StringBuilder sb = new StringBuilder("[");
        for (File d : dirs) {
            String path = "/" + lib.rel(d);
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(Xml.js(path.substring(0, path.length() - 1)))
                    .append(",\"text\":").append(Xml.js(d.getName())).append("}");
        }
        NasStandIn.json(r, sb.append("]").toString());
    }

    /** Entries of path, sorted by sort (filename, filesize, filetype, mt) and dir, paged by start and limit. */
    private void list(Req r) throws IOException {
        File d = lib.resolve(r.p("path", ""));
        if (d == null || !d.isDirectory()) {
            NasStandIn.json(r, "{\"status\":0,\"success\":false,\"total\":0}");
            return;
        }
        List<File> files = new ArrayList<>();
        File[] fs = d.listFiles();
        if (fs != null) {
            for (File f : fs) {
                boolean hiddenOk = r.i("hidden_file", 0) == 1 && !f.getName().equals(Library.STATE);
                if ((hiddenOk || !Library.hidden(f)) && (r.i("type", 0) != 2 || f.isDirectory() || Library.isVideo(f))
                        && (r.p("filename") == null || f.getName().contains(r.p("filename")))) {
                    files.add(f);
                }
            }
        }
        String sort = r.p("sort", "filename");
        Comparator<File> c = Comparator.comparing((File f) -> !f.isDirectory());
        c = c.thenComparing(sort.equals("filesize") ? Comparator.comparingLong(File::length)
                : sort.equals("mt") ? Comparator.comparingLong(File::lastModified)
                : sort.equals("filetype") ? Comparator.comparing((File f) -> Library.ext(f.getName()))
                : Comparator.comparing((File f) -> f.getName().toLowerCase()));
        files.sort(c);
        if ("DESC".equalsIgnoreCase(r.p("dir"))) {
            java.util.Collections.reverse(files);
        }
        int start = Math.max(0, r.i("start", 0));
        int limit = r.i("limit", files.size());
        StringBuilder sb = new StringBuilder("{\"status\":1,\"success\":true,\"total\":" + files.size() + ",\"datas\":[");
        for (int i = start; i < Math.min(files.size(), start + Math.max(0, limit)); i++) {
            File f = files.get(i);
            sb.append(i > start ? "," : "").append("{\"filename\":").append(Xml.js(f.getName()))
                    .append(",\"isfolder\":").append(f.isDirectory() ? 1 : 0)
                    .append(",\"filesize\":").append(f.isDirectory() ? 0 : f.length())
                    .append(",\"filetype\":").append(Xml.js(f.isDirectory() ? "folder" : Library.ext(f.getName())))
                    .append(",\"mt\":").append(Xml.js(Library.date(f.lastModified(), "yyyy/MM/dd HH:mm:ss"))).append("}");
        }
        NasStandIn.json(r, sb.append("]}").toString());
    }
}
