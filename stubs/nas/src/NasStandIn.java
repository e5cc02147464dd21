package nasstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the NAS (home file server) that the app talks to (stubs/): not the real server.
 * It serves, on 127.0.0.1 only, the system cgi the login path calls, a small file manager cgi and
 * the video API under /video/api/, all written from the app's own request strings and parsers.
 * One account; a folder of real files (--root) listed as videos by extension, streamed with HTTP
 * Range, taken uploads into; ids, metadata edits, collections and trash kept in
 * ROOT/.nas-state.properties (a TV-show video's show and season are set there by hand:
 * m.ID.tvshow=Name, m.ID.season=2); renderers from the settings with their play state in memory; an
 * online subtitle search answered from the catalogue folder ROOT/.subtitle-catalogue/ (off with the
 * state key subtitleSearch.enabled=0); an optional UDP finder answering the LAN search on a port given
 * by a setting.
 *
 * Run: java -cp target/nas nasstandin.NasStandIn --port 0 --root DIR --user U --password P
 * [--udp-port N] [--renderers "Living room,Kitchen"] [--settings FILE] (settings are a properties
 * file with the same keys: port, root, user, password, udpPort, renderers, hostname, model,
 * displayModel, firmware, appVersion, sessionSeconds, securityQuestion, securityAnswer; command-line
 * values win).
 */
public final class NasStandIn {
    static final SecureRandom RNG = new SecureRandom();

    final Properties cfg;
    final String user;
    final String password;
    final Library lib;
    private final long sessionMillis;
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> qtokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SystemApi system;
    private final VideoApi video;
    private final Finder finder;

    public static NasStandIn start(int port, File root, String user, String password) throws IOException {
        Properties p = new Properties();
        p.setProperty("port", String.valueOf(port));
        p.setProperty("root", root.getPath());
        p.setProperty("user", user);
        p.setProperty("password", password);
        return new NasStandIn(p);
    }

    /** Same keys as the settings file; udpPort turns the finder on. */
    public static NasStandIn start(Properties settings) throws IOException {
        return new NasStandIn(settings);
    }

    private NasStandIn(Properties cfg) throws IOException {
        this.cfg = cfg;
        user = cfg.getProperty("user", "admin");
        password = cfg.getProperty("password", "");
        sessionMillis = Long.parseLong(cfg.getProperty("sessionSeconds", "3600")) * 1000;
        lib = new Library(new File(cfg.getProperty("root", "nas-root")));
        system = new SystemApi(this);
        video = new VideoApi(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(cfg.getProperty("port", "0"))), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        String udp = cfg.getProperty("udpPort");
        finder = udp == null || udp.isEmpty() ? null : new Finder(this, Integer.parseInt(udp));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** -1 when the finder is off. */
    public int udpPort() {
        return finder == null ? -1 : finder.port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (finder != null) {
            finder.stop();
        }
    }

    String setting(String key, String def) {
        return cfg.getProperty(key, def);
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/cgi-bin/authLogin.cgi")) {
                system.authLogin(r);
            } else if (path.equals("/cgi-bin/sysinfoReq.cgi")) {
                system.sysinfo(r);
            } else if (path.equals("/cgi-bin/application/appRequest.cgi")) {
                system.appRequest(r);
            } else if (path.equals("/cgi-bin/qmediacs/mcRequest.cgi")) {
                system.mediaConsole(r);
            } else if (path.equals("/cgi-bin/filemanager/utilRequest.cgi")) {
                system.fileManager(r);
            } else if (path.equals("/video/sharelink") && lib.stationEnabled()) {
                video.shareLinkPage(r);
            } else if (path.startsWith("/video/api/") && path.endsWith(".php") && lib.stationEnabled()) {
                video.handle(r, path.substring(11, path.length() - 4));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    // ---- sessions and the account ----

    String newSession() {
        String sid = hex(12);
        sessions.put(sid, System.currentTimeMillis());
        return sid;
    }

    String newQtoken() {
        String t = hex(16);
        qtokens.put(t, true);
        return t;
    }

    boolean qtokenValid(String t) {
        return t != null && qtokens.containsKey(t);
    }

    /** True for a known sid used within the session time; each use extends it. */
    boolean valid(String sid) {
        Long last = sid == null ? null : sessions.get(sid);
        long now = System.currentTimeMillis();
        if (last == null || now - last > sessionMillis) {
            if (last != null) {
                sessions.remove(sid);
            }
            return false;
        }
        sessions.put(sid, now);
        return true;
    }

    void endSession(String sid) {
        if (sid != null) {
            sessions.remove(sid);
        }
    }

    /**
     * The app sends the password base64-encoded (and some callers turn '+' into "%20", which the
     * query decoding makes a space); the plain password is taken too.
     */
    boolean passwordMatches(String given) {
        if (given == null) {
            return false;
        }
        if (given.equals(password)) {
            return true;
        }
        try {
            return new String(Base64.getDecoder().decode(given.trim().replace(' ', '+')), StandardCharsets.UTF_8).equals(password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RNG.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- answers ----

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        }
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }

    static void xml(Req r, Xml x) throws IOException {
        send(r.ex, 200, "text/xml; charset=UTF-8", x.done().getBytes(StandardCharsets.UTF_8));
    }

    static void json(Req r, String s) throws IOException {
        send(r.ex, 200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a file whole (200) or the part a Range header asks for (206, or 416 past the end). */
    static void sendFile(HttpExchange ex, File f, String type, boolean attachment) throws IOException {
        long len = f.length();
        long start = 0;
        long end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, len - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                if (start >= len || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException e) {
                start = 0;
                end = len - 1;
            }
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (attachment) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName().replace("\"", "") + "\"");
        }
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD") || count <= 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Math.max(count, 0)));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** One request: the query and a form-encoded body merged into params; a multipart body kept raw. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parse(ex.getRequestURI().getRawQuery());
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (contentType == null || !contentType.toLowerCase().startsWith("multipart/"))) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) {
            if (q == null) {
                return;
            }
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Values of k and of k[] (the app sends lists as f[]=a&f[]=b). */
        List<String> all(String k) {
            List<String> out = new ArrayList<>(params.getOrDefault(k, Collections.emptyList()));
            out.addAll(params.getOrDefault(k + "[]", Collections.emptyList()));
            return out;
        }

        String clientIp() {
            return ex.getRemoteAddress().getAddress().getHostAddress();
        }
    }

    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--settings")) {
                try (Reader in = new InputStreamReader(new FileInputStream(args[i + 1]), StandardCharsets.UTF_8)) {
                    p.load(in);
                }
            }
        }
        Map<String, String> keys = Map.of("--port", "port", "--root", "root", "--user", "user", "--password", "password",
                "--udp-port", "udpPort", "--renderers", "renderers");
        for (int i = 0; i + 1 < args.length; i += 2) {
            String key = keys.get(args[i]);
            if (key != null) {
                p.setProperty(key, args[i + 1]);
            } else if (!args[i].equals("--settings")) {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        NasStandIn nas = start(p);
        System.out.println("NAS stand-in listening on 127.0.0.1:" + nas.port());
        if (nas.udpPort() >= 0) {
            System.out.println("NAS stand-in finder on 127.0.0.1:" + nas.udpPort());
        }
        System.out.flush();
    }
}
