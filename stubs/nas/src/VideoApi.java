package nasstandin;

import nasstandin.Library.Video;
import nasstandin.NasStandIn.Req;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The video API under /video/api/: user.php (login), list.php, video.php, thumb.php, upload.php,
 * utility.php, album.php and dmc.php. XML answers carry status 0 on success and -1 for a bad
 * parameter; a missing or expired sid gets status 98 (401 for the streams and uploads). The
 * login alone answers status 1 (passed) or 0 (rejected).
 */
final class VideoApi {
    static final int NOT_LOGGED_IN = 98;
    static final String UID = "1000";
    private static final long DAY = 24L * 3600 * 1000;

    private final NasStandIn nas;
    private final Library lib;
    private final List<Renderer> renderers = new ArrayList<>();

    /** A renderer from the settings (name|type|installed) and the play state the app sets on it. */
    static final class Renderer {
        String id;
        String name;
        String type;
        int installed;
        List<String> items = new ArrayList<>();
        String title = "";
        String state = "STOP";
        int track;
        long posMs;
        long since;
        int volume = 50;
        int repeat = 1;
        String autoSubtitle = "";
        String extSubtitle = "";

        long pos() {
            return state.equals("PLAY") ? posMs + System.currentTimeMillis() - since : posMs;
        }
    }

    VideoApi(NasStandIn nas) {
        this.nas = nas;
        this.lib = nas.lib;
        String list = nas.setting("renderers", "");
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                Renderer rd = new Renderer();
                String[] nt = s.trim().split("\\|");
                rd.id = "renderer-" + (renderers.size() + 1);
                rd.name = nt[0];
                rd.type = nt.length > 1 ? nt[1] : "DLNA";
                rd.installed = nt.length > 2 ? Integer.parseInt(nt[2]) : 1;
                renderers.add(rd);
            }
        }
    }

    void handle(Req r, String name) throws IOException {
        String a = r.p("a", "");
        if (name.equals("user") && a.equals("login")) {
            login(r);
            return;
        }
        if (!nas.valid(r.p("sid"))) {
            Xml x = new Xml().el("status", NOT_LOGGED_IN);
            boolean raw = name.equals("thumb") || name.equals("upload")
                    || (name.equals("video") && (a.equals("display") || a.equals("download") || a.equals("caption")));
            if (raw) {
                NasStandIn.send(r.ex, 401, "text/xml; charset=UTF-8", x.done().getBytes(StandardCharsets.UTF_8));
            } else {
                NasStandIn.xml(r, x);
            }
            return;
        }
        switch (name) {
            case "list": list(r); break;
            case "video": video(r, a); break;
            case "thumb": thumb(r); break;
            case "upload": upload(r); break;
            case "utility": utility(r, a); break;
            case "album": album(r, a); break;
            case "dmc": dmc(r, a); break;
            default: NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void status(Req r, int status) throws IOException {
        NasStandIn.xml(r, new Xml().el("status", status));
    }

    // ---- user.php ----

    /** u with p (the encoded password) or qtoken, or ssid (a system sid from authLogin.cgi). */
    private void login(Req r) throws IOException {
        boolean ok;
        if (r.p("ssid") != null) {
            ok = nas.valid(r.p("ssid"));
        } else if (r.p("qtoken") != null) {
            ok = nas.user.equals(r.p("u")) && nas.qtokenValid(r.p("qtoken"));
        } else {
            ok = nas.user.equals(r.p("u")) && nas.passwordMatches(r.p("p"));
        }
        Xml x = new Xml();
        if (!ok) {
            NasStandIn.xml(r, x.el("status", 0));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String last = lib.state("login.last", String.valueOf(now));
        int count = Integer.parseInt(lib.state("login.count", "0")) + 1;
        lib.setState("login.last", String.valueOf(now));
        lib.setState("login.count", String.valueOf(count));
        lib.save();
        List<String> shares = new ArrayList<>();
        for (File f : lib.shares()) {
            shares.add(f.getName());
        }
        String home = "homes/" + nas.user;
        File homeDir = lib.resolve(home);
        boolean hasHome = homeDir != null && homeDir.isDirectory();
        boolean qsync = hasHome && new File(homeDir, ".Qsync").isDirectory();
        String sid = nas.newSession();
        x.el("status", 1).el("sid", sid).el("is_admin", 1).el("usr_id", UID).el("usr_name", nas.user)
                .el("usr_ip", r.clientIp()).el("usr_email", "").el("usr_home", hasHome ? "TRUE" : "FALSE").el("usr_recycle", 1)
                .el("rt_transcode", "FALSE").el("qsync", qsync ? "TRUE" : "FALSE").el("transcodeServer", 0).el("notification", 0)
                .el("last_login", last).el("login_count", count).el("writable", String.join(",", shares)).el("readonly", "")
                .el("deny", "").el("photoShares", "").el("videoShares", String.join(",", shares))
                .el("multimedia", shares.isEmpty() ? "" : shares.get(0)).el("doubleConfirm", 0).el("quickGuide", 0)
                .el("x_search", 1).el("x_download", 1).el("x_transcode", 0).el("x_rtt", 0)
                .el("x_multizone", renderers.isEmpty() ? 0 : 1).el("is_mobile", 1).el("s_start_time", now).el("s_last_visit", now)
                .el("defaultLat", 0).el("defaultLon", 0).el("auth_by", "local").el("credential", "").el("auth", 1)
                .el("builtinFirmwareVersion", nas.setting("firmware", "5.1.0"))
                .el("appVersion", nas.setting("appVersion", "5.1.0")).el("appBuildNum", nas.setting("appBuildNum", "20240101"))
                .el("cuid", lib.cuid()).el("systemModelName", nas.setting("model", "NAS-STANDIN"))
                .el("displayModelName", nas.setting("displayModel", "NAS Stand-in"))
                .el("sharedVideosDefaultUpload", shares.isEmpty() ? "" : shares.get(0)).el("userHomePath", home)
                .el("create_share", 1).el("qdmsFuncBits", 0).el("funcBits", Library.num(nas.setting("funcBits", "0"))).el("MSP_license", 0);
        NasStandIn.xml(r, x);
    }

    // ---- list.php ----

    private void list(Req r) throws IOException {
        String t = r.p("t", "videos");
        switch (t) {
            case "videos":
            case "folderItems":
            case "trash": videos(r, t); break;
            case "folders": folders(r); break;
            case "albums": albums(r, "default"); break;
            case "smartAlbums": albums(r, "smart"); break;
            case "timeline-v": timeline(r, false); break;
            case "timeline-import-v": timeline(r, true); break;
            case "classifications": classifications(r); break;
            case "tvshows": tvshows(r); break;
            case "filters": filters(r); break;
            default: status(r, -1);
        }
    }

    /** The station's built-in classifications (a video's type vt is one of their ids), each with its video count. */
    private static final String[] CLASSIFICATIONS = {"Uncategorized", "Movies", "TV Shows", "Music Videos", "Home Videos", "KTV"};

    private void classifications(Req r) throws IOException {
        Xml x = new Xml().el("status", 0);
        List<Video> vs = lib.videos(lib.root, true);
        for (int id = 0; id < CLASSIFICATIONS.length; id++) {
            final int vt = id;
            x.open("classification").el("id", id).el("name", CLASSIFICATIONS[id]).el("internalSubType", id == 1 || id == 2 ? id : 0)
                    .el("isHidden", 0).el("count", vs.stream().filter(v -> v.trashed == 0 && v.vt == vt).count()).close("classification");
        }
        NasStandIn.xml(r, x);
    }

    /** A video's TV show (m.N.tvshow, the show's id too) and season (m.N.season): without them its own title, season 1. */
    private String show(Video v) {
        String name = lib.meta(v.id, "tvshow");
        return name == null || name.isEmpty() ? v.title : name;
    }

    private int season(Video v) {
        return Math.max(1, (int) Library.num(lib.meta(v.id, "season")));
    }

    /** A TV-show video's place in its season (by name, from 1): its FileItem's episodeOrder and, for the show's video played last, recentlyPlaySeasonOrder. */
    private int episode(Video v) {
        List<Video> vs = lib.videos(lib.root, true);
        vs.removeIf(o -> o.trashed > 0 || o.vt != v.vt || !show(o).equalsIgnoreCase(show(v)) || season(o) != season(v));
        sort(vs, "name", "ASC");
        return vs.stream().map(o -> o.rel).toList().indexOf(v.rel) + 1;
    }

    /**
     * The videos of classification cid (not trashed, narrowed as a video list's: the search's keyword, the grid's filters) grouped into shows
     * by name, each with its seasons, count, first episode and poster; the shows by title or (s=dbtime) their videos' newest date added, in direction sd.
     */
    private void tvshows(Req r) throws IOException {
        List<Video> vs = select(r, "tvshows", false);
        vs.removeIf(v -> v.vt != r.i("cid", 2));
        sort(vs, "name", "ASC");
        Map<String, Long> added = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        vs.forEach(v -> added.merge(show(v), r.p("s", "").equals("dbtime") ? v.added : 0, Math::max));
        Comparator<String> c = Comparator.comparing(added::get);
        c = c.thenComparing(String.CASE_INSENSITIVE_ORDER);
        Map<String, TreeMap<Integer, List<Video>>> shows = new TreeMap<>("DESC".equalsIgnoreCase(r.p("sd")) ? c.reversed() : c);
        vs.forEach(v -> shows.computeIfAbsent(show(v), k -> new TreeMap<>()).computeIfAbsent(season(v), k -> new ArrayList<>()).add(v));
        Xml x = new Xml().el("status", 0).el("tvShowCount", shows.size()).open("DataList");
        for (Map.Entry<String, TreeMap<Integer, List<Video>>> show : page(new ArrayList<>(shows.entrySet()), r)) {
            Video first = show.getValue().firstEntry().getValue().get(0);
            // the show's video played last (the latest play progress reported for it): its season and place in the season
            Video last = show.getValue().values().stream().flatMap(List::stream).filter(v -> lib.meta(v.id, "played") != null)
                    .max(Comparator.comparingLong(v -> Library.num(lib.meta(v.id, "played")))).orElse(null);
            x.open("TVshow").el("tvName", show.getKey()).el("tvId", show.getKey()).open("seasonList");
            show.getValue().keySet().forEach(s -> x.el("season", s));
            x.close("seasonList").el("maxSeason", show.getValue().lastKey())
                    .el("videoCount", show.getValue().values().stream().mapToInt(List::size).sum())
                    .el("firstVideoMediaId", first.id).el("posterPath", first.id).el("recentlyPlaySeason", last == null ? 0 : season(last))
                    .el("recentlyPlaySeasonOrder", last == null ? 0 : episode(last)).close("TVshow");
        }
        NasStandIn.xml(r, x.close("DataList"));
    }

    /**
     * The videos a request is about: a collection (a=id), one folder (t=folderItems, dir), the
     * trash (t=trash) or all; then narrowed by home (h), day (d), the filter keys the app sends
     * (mt title, for t=tvshows the show's name, r dates "yyyy/MM/dd - yyyy/MM/dd" both included, k keyword, m rating, l colour) and the grid's filters (vt, tv show, season, genre, year, director, actor).
     */
    private List<Video> select(Req r, String t, boolean importDates) {
        List<Video> vs;
        String a = r.p("a", "");
        if (t.equals("folderItems")) {
            File d = lib.resolve(r.p("dir", ""));
            vs = d == null || !d.isDirectory() ? new ArrayList<>() : lib.videos(d, false);
        } else if (lib.album(a, "name") != null) {
            vs = lib.albumVideos(a);
        } else {
            vs = lib.videos(lib.root, true);
        }
        boolean trash = t.equals("trash");
        vs.removeIf(v -> (v.trashed > 0) != trash);
        int h = r.i("h", -1);
        String home = "homes/" + nas.user + "/";
        vs.removeIf(v -> h == 0 && v.rel.startsWith("homes/")
                || h == 1 && (!v.rel.startsWith(home) || v.rel.startsWith(home + ".Qsync/"))
                || h == 2 && !v.rel.startsWith(home + ".Qsync/"));
        String d = r.p("d", "");
        vs.removeIf(v -> !Library.date(importDates ? v.added : v.mtime, "yyyy-MM-dd").startsWith(d));
        String mt = r.p("mt");
        if (mt != null) {
            vs.removeIf(v -> t.equals("tvshows") ? !show(v).toLowerCase().contains(mt.toLowerCase())
                    : !v.title.toLowerCase().contains(mt.toLowerCase()) && !v.name.toLowerCase().contains(mt.toLowerCase()));
        }
        String day = r.p("r");
        if (day != null) {
            vs.removeIf(v -> !Library.within(v, day));
        }
        String k = r.p("k");
        if (k != null) {
            vs.removeIf(v -> Arrays.stream(v.keywords.split(";")).noneMatch(x -> x.equalsIgnoreCase(k)));
        }
        if (r.p("m") != null) {
            vs.removeIf(v -> v.rating != r.i("m", -1));
        }
        if (r.p("l") != null) {
            vs.removeIf(v -> v.color != r.i("l", -1));
        }
        vs.removeIf(v -> !filtered(v, r));
        return vs;
    }

    /** The filter lists' kinds: a video's year is its file date's, the others its metadata (";"-separated names). */
    private static final String[] FILTERS = {"genre", "year", "director", "actor"};

    private List<String> filterValues(Video v, String kind) {
        String names = kind.equals("year") ? Library.date(v.mtime, "yyyy") : lib.meta(v.id, kind);
        return names == null ? List.of() : Arrays.asList(names.split(";"));
    }

    /** A video passes the grid's filters when its classification is vt, its show tv, its season season and, for each kind sent (";"-joined ids), it has one of them. */
    private boolean filtered(Video v, Req r) {
        if (r.p("vt") != null && v.vt != r.i("vt", -1) || r.p("tv") != null && !show(v).equals(r.p("tv"))
                || r.p("season") != null && season(v) != r.i("season", -1)) {
            return false;
        }
        for (String kind : FILTERS) {
            if (r.p(kind) != null && Collections.disjoint(Arrays.asList(r.p(kind).split(";")), filterValues(v, kind))) {
                return false;
            }
        }
        return true;
    }

    /** The values each filter kind offers over the library's videos (not trashed), each its own id. */
    private void filters(Req r) throws IOException {
        Xml x = new Xml().el("status", 0);
        List<Video> vs = lib.videos(lib.root, true);
        vs.removeIf(v -> v.trashed > 0);
        for (String kind : FILTERS) {
            Set<String> values = new TreeSet<>();
            vs.forEach(v -> values.addAll(filterValues(v, kind)));
            values.remove("");
            x.open(kind + "List");
            for (String value : values) {
                x.open("entry").el("id", value).el("name", value).close("entry");
            }
            x.close(kind + "List");
        }
        NasStandIn.xml(r, x);
    }

    private static void sort(List<Video> vs, String s, String sd) {
        Comparator<Video> c;
        switch (s) {
            case "dbtime": c = Comparator.comparingLong(v -> v.added); break;
            case "create":
            case "modify":
            case "time": c = Comparator.comparingLong(v -> v.mtime); break;
            case "timeline": c = Comparator.comparingLong(v -> v.trashed > 0 ? v.trashed : v.mtime); break; // the trash by when each went there
            case "color": c = Comparator.comparingInt(v -> v.color); break;
            case "rating": c = Comparator.comparingInt(v -> v.rating); break;
            case "mime": c = Comparator.comparing(VideoApi::mime); break;
            case "filesize": c = Comparator.comparingLong(v -> v.size); break;
            case "random": Collections.shuffle(vs); return;
            default: c = Comparator.comparing(v -> v.title.toLowerCase());
        }
        c = c.thenComparing(v -> v.rel);
        vs.sort("DESC".equalsIgnoreCase(sd) ? c.reversed() : c);
    }

    /** Page p (from 1) of c items; everything when c is absent. */
    private static <T> List<T> page(List<T> all, Req r) {
        int c = r.i("c", 0);
        if (c <= 0) {
            return all;
        }
        int from = Math.min(all.size(), (Math.max(1, r.i("p", 1)) - 1) * c);
        return all.subList(from, Math.min(all.size(), from + c));
    }

    static String mime(Video v) {
        return Library.MIME.getOrDefault(Library.ext(v.name), "video/" + Library.ext(v.name));
    }

    private static String dt(long millis) {
        return Library.date(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** One video as the app's entries read it; its mask is the video's classification (its type vt). */
    private void item(Xml x, Video v, String tag) {
        x.open(tag).el("id", v.id).el("cFilename", v.name).el("cPictureTitle", v.title).el("prefix", v.dir).el("uid", UID)
                .el("MediaType", "video").el("mime", mime(v)).el("iFileSize", v.size).el("iWidth", v.width)
                .el("iHeight", v.height).el("Duration", v.duration).el("Orientation", 0)
                .el("DateCreated", dt(v.mtime)).el("DateModified", dt(v.mtime)).el("dateTime", dt(v.mtime))
                .el("AddToDbTime", dt(v.added)).el("YearMonth", Library.date(v.mtime, "yyyy-MM"))
                .el("YearMonthDay", Library.date(v.mtime, "yyyy-MM-dd")).el("ImportYearMonthDay", Library.date(v.added, "yyyy-MM-dd"))
                .el("status", v.trashed > 0 ? 1 : 0).el("TranscodeStatus", 0).el("mask", v.vt).el("ColorLevel", v.color)
                .el("rating", v.rating).el("comment", v.comment).el("keywords", v.keywords)
                .el("new", System.currentTimeMillis() - v.added < 7 * DAY ? 1 : 0)
                .el("V240P", copy(v, "240p") != null ? 1 : 0).el("V360P", copy(v, "360p") != null ? 1 : 0)
                .el("V480P", copy(v, "480p") != null ? 1 : 0).el("V720P", copy(v, "720p") != null ? 1 : 0)
                .el("V1080P", copy(v, "1080p") != null ? 1 : 0).el("episodeOrder", v.vt == 2 ? episode(v) : 0);
        if (tag.equals("info")) {
            x.el("AttrFlag", 0).el("InvalidFlag", 0).el("ProtectionStatus", 0);
        }
        x.close(tag);
    }

    private void videos(Req r, String t) throws IOException {
        List<Video> vs = select(r, t, "-2".equals(r.p("a")));
        sort(vs, r.p("s", "name"), r.p("sd", "ASC"));
        Xml x = new Xml().el("status", 0).el("videoCount", vs.size());
        if (t.equals("folderItems")) {
            File d = lib.resolve(r.p("dir", ""));
            x.el("folderCount", d == null || !d.isDirectory() ? 0 : subfolders(d).size());
        }
        x.open("DataList");
        for (Video v : page(vs, r)) {
            item(x, v, "FileItem");
        }
        x.close("DataList").open("KeywordList");
        Set<String> keys = new TreeSet<>();
        for (Video v : vs) {
            keys.addAll(Arrays.asList(v.keywords.split(";")));
        }
        keys.remove("");
        for (String k : keys) {
            x.el("Keyword", k);
        }
        NasStandIn.xml(r, x.close("KeywordList"));
    }

    /** A folder's subfolders as the video API lists them: hidden ones left out, the home's .Qsync too (the app shows Qsync as a root of its own). */
    private static List<File> subfolders(File d) {
        List<File> fs = Library.folders(d);
        fs.removeIf(f -> f.getName().equals(".Qsync"));
        return fs;
    }

    private void folders(Req r) throws IOException {
        File d = lib.resolve(r.p("dir", ""));
        List<File> fs = d == null || !d.isDirectory() ? new ArrayList<>() : subfolders(d);
        String s = r.p("s", "name");
        Comparator<File> c = s.equals("name") ? Comparator.comparing((File f) -> f.getName().toLowerCase())
                : Comparator.comparingLong(File::lastModified);
        fs.sort("DESC".equalsIgnoreCase(r.p("sd")) ? c.reversed() : c);
        Xml x = new Xml().el("status", 0).el("folderCount", fs.size()).open("DataList");
        for (File f : page(fs, r)) {
            x.open("FileItem").el("id", lib.id(f)).el("cPictureTitle", f.getName()).el("prefix", lib.rel(f)).el("uid", UID)
                    .el("MediaType", "folder").el("DateCreated", dt(f.lastModified())).el("DateModified", dt(f.lastModified()))
                    .close("FileItem");
        }
        NasStandIn.xml(r, x.close("DataList"));
    }

    private void albums(Req r, String type) throws IOException {
        List<String> ids = lib.albumIds();
        String mt = r.p("mt");
        ids.removeIf(id -> !type.equals(lib.album(id, "type") == null ? "default" : lib.album(id, "type"))
                || mt != null && !lib.album(id, "name").toLowerCase().contains(mt.toLowerCase()));
        String s = r.p("s", "time");
        Comparator<String> c = s.equals("name") ? Comparator.comparing((String id) -> lib.album(id, "name").toLowerCase())
                : Comparator.comparingLong((String id) -> Library.num(lib.album(id, s.equals("modify") ? "modified" : "created")));
        if (s.equals("random")) {
            Collections.shuffle(ids);
        } else {
            ids.sort("DESC".equalsIgnoreCase(r.p("sd")) ? c.reversed() : c);
        }
        Xml x = new Xml().el("status", 0).el("albumCount", ids.size()).open("DataList");
        long now = System.currentTimeMillis() / 1000;
        for (String id : page(ids, r)) {
            List<Video> vs = lib.albumVideos(id);
            vs.removeIf(v -> v.trashed > 0);
            long expire = expire(lib.album(id, "expire"));
            Video cover = vs.isEmpty() ? null : vs.get(0);
            x.open("FileItem").el("iVideoAlbumId", id).el("cAlbumTitle", lib.album(id, "name")).el("albumType", type)
                    .el("DateCreated", Library.num(lib.album(id, "created"))).el("DateModified", Library.num(lib.album(id, "modified")))
                    .el("Config", lib.album(id, "config")).el("VideoCount", vs.size())
                    .el("public", "1".equals(lib.album(id, "opened"))).el("shared", "1".equals(lib.album(id, "shared")))
                    .el("qts", false).el("expiration", expire).el("isExpired", expire > 0 && expire < now ? 1 : 0)
                    .el("editbyo", Library.num(lib.album(id, "editbyo"))).el("ProtectionStatus", 0).el("ProtectionStatus2", 0)
                    .el("InvalidFlag", 0).el("owner", UID).el("iAlbumCover", cover == null ? "" : cover.id)
                    .el("coverType", cover == null ? "" : "video").el("coverWidth", cover == null ? 0 : cover.width)
                    .el("coverHeight", cover == null ? 0 : cover.height).el("coverCode", "")
                    .close("FileItem");
        }
        NasStandIn.xml(r, x.close("DataList"));
    }

    /** A collection's validity as sent (yyyy/MM/dd HH:mm, or seconds; 0 or empty for ever) in seconds since the epoch. */
    private static long expire(String sent) {
        try {
            return new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").parse(sent).getTime() / 1000;
        } catch (Exception e) {
            return Library.num(sent);
        }
    }

    /** Month groups (TimeLine) with per-day counts (date: d, c), by taken date or, for the import pool, by import date. */
    private void timeline(Req r, boolean importDates) throws IOException {
        boolean imp = importDates || "-2".equals(r.p("a"));
        List<Video> vs = select(r, "videos", imp);
        boolean desc = !"ASC".equalsIgnoreCase(r.p("sd", "DESC"));
        Comparator<String> order = desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
        Map<String, TreeMap<String, Integer>> months = new TreeMap<>(order);
        for (Video v : vs) {
            long when = imp ? v.added : v.mtime;
            months.computeIfAbsent(Library.date(when, "yyyy-MM"), k -> new TreeMap<>(order))
                    .merge(Library.date(when, "yyyy-MM-dd"), 1, Integer::sum);
        }
        Xml x = new Xml().el("status", 0).open("DataList");
        for (Map.Entry<String, TreeMap<String, Integer>> m : months.entrySet()) {
            x.open("TimeLine").el("YearMonth", m.getKey()).el("Year", m.getKey().substring(0, 4)).el("Month", m.getKey().substring(5))
                    .el("Count", m.getValue().values().stream().mapToInt(Integer::intValue).sum());
            for (Map.Entry<String, Integer> day : m.getValue().entrySet()) {
                x.open("date").el("d", day.getKey()).el("c", day.getValue()).close("date");
            }
            x.close("TimeLine");
        }
        NasStandIn.xml(r, x.close("DataList"));
    }

    // ---- video.php ----

    /** The videos named by f / f[]; null when none is named or one is unknown. */
    private List<Video> pick(Req r) {
        List<String> ids = r.all("f");
        List<Video> out = new ArrayList<>();
        for (String id : ids) {
            Video v = lib.video(id);
            if (v == null) {
                return null;
            }
            out.add(v);
        }
        return out.isEmpty() ? null : out;
    }

    private void video(Req r, String a) throws IOException {
        if (a.equals("createShareLink")) {
            shareLink(r);
            return;
        }
        if (a.equals("getSearchSubtitleSetting")) {
            NasStandIn.xml(r, new Xml().el("status", 0).el("searchEnable", lib.state("subtitleSearch.enabled", "1")));
            return;
        }
        List<Video> vs = a.equals("cleanAll") ? new ArrayList<>() : pick(r);
        if (vs == null) {
            if (a.equals("display") || a.equals("download") || a.equals("caption")) {
                NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
            } else {
                status(r, -1);
            }
            return;
        }
        Video v = vs.isEmpty() ? null : vs.get(0);
        switch (a) {
            case "display":
            case "download": {
                // vt names a quality (240p … 1080p): its transcoded copy; default or none: the file itself
                String vt = r.p("vt", "default").toLowerCase();
                File f = QUALITIES.contains(vt) ? copy(v, vt) : v.file;
                if (f == null) {
                    NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
                } else {
                    NasStandIn.sendFile(r.ex, f, f == v.file ? mime(v) : "video/mp4", a.equals("download"));
                }
                return;
            }
            case "caption": {
                // name "download": the subtitle downloadSearchSubtitle put beside the video
                String name = "download".equals(r.p("name")) ? meta(v, "searchSubtitle", "") : r.p("name");
                File sub = name == null ? subtitle(v, r.p("vt", "srt")) : subtitles(v).stream()
                        .filter(f -> f.getName().equals(name)).findFirst().orElse(null);
                String e = r.p("e");
                if (sub == null) {
                    NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
                } else if (e != null && !"dl".equals(r.p("mode")) && Charset.isSupported(e)) {
                    // for the player: the file read in the character set e the user picked, sent as UTF-8
                    NasStandIn.send(r.ex, 200, "text/plain; charset=UTF-8",
                            new String(Files.readAllBytes(sub.toPath()), e).getBytes(StandardCharsets.UTF_8));
                } else {
                    NasStandIn.sendFile(r.ex, sub, "text/plain; charset=UTF-8", "dl".equals(r.p("mode")));
                }
                return;
            }
            case "subtitleList": {
                Xml x = new Xml().el("status", 0);
                for (File f : subtitles(v)) {
                    x.open("subtitle").el("fileName", f.getName()).el("type", f.getName().equals(meta(v, "searchSubtitle", "")) ? 1 : 0)
                            .el("subtitleStatus", "").close("subtitle");
                }
                NasStandIn.xml(r, x);
                return;
            }
            case "searchSubtitle": {
                Xml x = new Xml().el("status", 0);
                for (File f : catalogue(v)) {
                    String stem = f.getName().substring(0, f.getName().length() - 4);
                    x.open("subtitle").el("fileName", f.getName()).el("language", stem.contains(".") ? stem.substring(stem.lastIndexOf('.') + 1) : "")
                            .el("sites", "catalogue").el("url", f.getName()).close("subtitle");
                }
                NasStandIn.xml(r, x);
                return;
            }
            case "downloadSearchSubtitle": {
                // the catalogue file named by url, copied beside the video (named after it) as its downloaded subtitle
                File from = catalogue(v).stream().filter(f -> f.getName().equals(r.p("url"))).findFirst().orElse(null);
                if (from == null) {
                    status(r, -1);
                    return;
                }
                String base = base(v) + ".";
                String to = from.getName().toLowerCase().startsWith(base.toLowerCase()) ? from.getName() : base + from.getName();
                Files.copy(from.toPath(), new File(v.file.getParentFile(), to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                lib.setMeta(v.id, "searchSubtitle", to);
                break;
            }
            case "getPlayProgress":
                NasStandIn.xml(r, new Xml().el("status", 0).el("progress", meta(v, "progress", "0"))
                        .el("subtitle", meta(v, "subtitle", "")).el("encoding", meta(v, "encoding", "")));
                return;
            case "setPlayProgress":
                lib.setMeta(v.id, "progress", String.valueOf(Math.max(0, (long) Double.parseDouble(r.p("progress", "0")))));
                lib.setMeta(v.id, "subtitle", r.p("subtitle", ""));
                lib.setMeta(v.id, "encoding", r.p("encoding", ""));
                lib.setMeta(v.id, "played", String.valueOf(System.currentTimeMillis()));
                break;
            case "captionexist":
                status(r, subtitle(v, r.p("vt", "srt")) != null ? 0 : -1);
                return;
            case "get_start_second": {
                String ss = r.p("ss", "0");
                long sec = 0;
                try {
                    for (String part : ss.split(":")) {
                        sec = sec * 60 + (long) Double.parseDouble(part.isEmpty() ? "0" : part);
                    }
                } catch (NumberFormatException e) {
                    status(r, -1);
                    return;
                }
                if (v.duration > 0) {
                    sec = Math.min(sec, v.duration);
                }
                NasStandIn.xml(r, new Xml().el("status", 0).el("second", sec));
                return;
            }
            case "getIMDBInfo": // no IMDb here, so no imdbId: the intro fields the NAS keeps for the video
                NasStandIn.xml(r, new Xml().el("status", 0).open("info").el("imdbId", "").el("genre", meta(v, "genre", ""))
                        .el("year", Library.date(v.mtime, "yyyy")).el("creators", meta(v, "director", "")).el("actors", meta(v, "actor", ""))
                        .el("outline", v.comment).close("info"));
                return;
            case "getInfo": {
                Xml x = new Xml().el("status", 0);
                item(x, v, "info");
                NasStandIn.xml(r, x);
                return;
            }
            case "trash":
            case "recover":
                for (Video each : vs) {
                    lib.setMeta(each.id, "trash", a.equals("trash") ? String.valueOf(System.currentTimeMillis()) : null);
                }
                break;
            case "cleanAll":
                vs = lib.videos(lib.root, true);
                // fall through
            case "cleanFile":
                for (Video each : vs) {
                    if (each.trashed > 0 && each.file.delete()) {
                        lib.forget(each.id);
                    }
                }
                break;
            case "setTitle":
                lib.setMeta(v.id, "title", r.p("title", "").isEmpty() ? null : r.p("title"));
                break;
            case "setRatings":
                lib.setMeta(v.id, "rating", String.valueOf(r.i("rating", 0)));
                break;
            case "setColorLabel":
                lib.setMeta(v.id, "color", String.valueOf(r.i("color", 0)));
                break;
            case "setComment":
                lib.setMeta(v.id, "comment", r.p("comment", ""));
                break;
            case "setvideotype":
                lib.setMeta(v.id, "vt", String.valueOf(r.i("vt", 0)));
                break;
            case "transcode": {
                int mask = 0;
                List<String> labels = Arrays.asList("240P", "360P", "480P", "720P", "1080P");
                for (String l : r.p("mask", "").split("\\|")) {
                    mask |= labels.contains(l.toUpperCase()) ? 1 << labels.indexOf(l.toUpperCase()) : 0;
                }
                lib.setMeta(v.id, "mask", String.valueOf(mask));
                lib.setMeta(v.id, "degree", String.valueOf(r.i("degree", -1)));
                break;
            }
            case "setKeyword": {
                Set<String> keys = new LinkedHashSet<>();
                if ("1".equals(r.p("append"))) {
                    keys.addAll(Arrays.asList(v.keywords.split(";")));
                }
                keys.addAll(Arrays.asList(r.p("keyword", "").split("[;,]")));
                keys.removeIf(k -> k.trim().isEmpty());
                String joined = String.join(";", keys);
                lib.setMeta(v.id, "keywords", joined.isEmpty() ? null : joined);
                lib.save();
                NasStandIn.xml(r, new Xml().el("status", 0).el("keywords", joined));
                return;
            }
            case "addToAlbum":
            case "removeFromAlbum": {
                String album = r.p("album", "");
                if (lib.album(album, "name") == null || "smart".equals(lib.album(album, "type"))) {
                    status(r, -1);
                    return;
                }
                List<String> files = lib.albumFiles(album);
                for (Video each : vs) {
                    if (a.equals("addToAlbum")) {
                        files.add(each.id);
                    } else {
                        files.remove(each.id);
                    }
                }
                lib.setAlbumFiles(album, files);
                break;
            }
            default:
                status(r, -1);
                return;
        }
        lib.save();
        status(r, 0);
    }

    /** A share link for the videos f[], valid until expire ("yyyy/MM/dd HH:mm", empty for ever); answers its linkId. */
    private void shareLink(Req r) throws IOException {
        List<Video> vs = pick(r);
        String expire = r.p("expire", "");
        if (vs == null || !expire.isEmpty() && !expire.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")) {
            status(r, -1);
            return;
        }
        String id = NasStandIn.hex(8);
        List<String> ids = new ArrayList<>();
        for (Video v : vs) {
            ids.add(v.id);
        }
        lib.setState("share." + id + ".files", String.join(",", ids));
        lib.setState("share." + id + ".expire", expire);
        lib.save();
        NasStandIn.xml(r, new Xml().el("status", 0).el("linkId", id));
    }

    /** /video/sharelink?aid=: the titles of a live link's videos, one a line; 404 for an unknown or expired link. */
    void shareLinkPage(Req r) throws IOException {
        String aid = r.p("aid", "");
        String files = lib.state("share." + aid + ".files", null);
        String expire = lib.state("share." + aid + ".expire", "");
        if (files == null || !expire.isEmpty() && expire.compareTo(Library.date(System.currentTimeMillis(), "yyyy/MM/dd HH:mm")) < 0) {
            NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder out = new StringBuilder();
        for (String id : files.split(",")) {
            Video v = lib.video(id);
            if (v != null && v.trashed == 0) {
                out.append(v.title).append('\n');
            }
        }
        NasStandIn.send(r.ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The qualities a video can have a transcoded copy of. */
    private static final List<String> QUALITIES = Arrays.asList("240p", "360p", "480p", "720p", "1080p");

    /** The transcoded copy of a video the NAS keeps beside it: FOLDER/.transcode/NAME.QUALITY.mp4 ("holiday.mp4.720p.mp4"); null when none. */
    private static File copy(Video v, String quality) {
        File f = new File(v.file.getParentFile(), ".transcode/" + v.name + "." + quality + ".mp4");
        return f.isFile() ? f : null;
    }

    private String meta(Video v, String key, String def) {
        String value = lib.meta(v.id, key);
        return value == null ? def : value;
    }

    /** A video's file name without its extension. */
    private static String base(Video v) {
        return v.name.contains(".") ? v.name.substring(0, v.name.lastIndexOf('.')) : v.name;
    }

    /** The .srt files in folder whose names start, in any letter case, with one of the prefixes, by name. */
    private static List<File> srts(File folder, String... prefixes) {
        File[] fs = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".srt")
                && Arrays.stream(prefixes).anyMatch(p -> n.toLowerCase().startsWith(p.toLowerCase())));
        List<File> out = new ArrayList<>(fs == null ? Collections.emptyList() : Arrays.asList(fs));
        out.sort(Comparator.comparing(File::getName));
        return out;
    }

    /** The .srt files beside a video whose names start with its base name and a dot ("movie.en.srt"), by name. */
    private static List<File> subtitles(Video v) {
        return srts(v.file.getParentFile(), base(v) + ".");
    }

    /** The catalogue's .srt files (ROOT/.subtitle-catalogue/, the stand-in's online search) named after the video's title or base name and a dot, by name. */
    private List<File> catalogue(Video v) {
        return srts(new File(lib.root, ".subtitle-catalogue"), base(v) + ".", v.title + ".");
    }

    /** The subtitle beside a video: same base name, extension vt (srt), any letter case. */
    private static File subtitle(Video v, String vt) {
        String base = base(v);
        File[] fs = v.file.getParentFile().listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (f.isFile() && f.getName().equalsIgnoreCase(base + "." + vt)) {
                    return f;
                }
            }
        }
        return null;
    }

    // ---- thumb.php ----

    /** A solid-colour PNG: poster/tv 240x360, s=1 640x360, s=2 320x180, otherwise 480x270. */
    private void thumb(Req r) throws IOException {
        String t = r.p("t", "video");
        String f = r.p("f", "");
        if (t.equals("video") && lib.fileOf(f) == null) {
            NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean poster = t.equals("poster") || t.equals("tv");
        String s = r.p("s", "");
        int w = poster ? 240 : s.equals("1") ? 640 : s.equals("2") ? 320 : 480;
        int h = poster ? 360 : w * 9 / 16;
        int rgb = (f.hashCode() & 0x9f9f9f) | 0x202020;
        if ("download".equals(r.p("m"))) {
            r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + t + "-" + f.replaceAll("[^\\w.-]", "_") + ".png\"");
        }
        NasStandIn.send(r.ex, 200, "image/png", Library.png(w, h, rgb));
    }

    // ---- upload.php ----

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Multipart files (files[] or files) into d, or the home (h=1) / Qsync (h=2) folder, or the
     * first share; r is rename (default), skip or replace; album adds them to a collection; mtime
     * "@seconds" sets the file time. Answer: {"status":0,"files":[{"status":"0","fullPath":"/share/..."}]}.
     */
    private void upload(Req r) throws IOException {
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        String dirParam = r.p("d");
        int h = r.i("h", -1);
        String rel = dirParam != null && !dirParam.isEmpty() ? dirParam
                : h == 1 ? "homes/" + nas.user : h == 2 ? "homes/" + nas.user + "/.Qsync"
                : lib.shares().isEmpty() ? "" : lib.shares().get(0).getName();
        File dir = lib.resolve(rel.startsWith("/share/") ? rel.substring(7) : rel);
        String album = r.p("album");
        if (b < 0 || dir == null || album != null && !album.isEmpty() && lib.album(album, "name") == null) {
            NasStandIn.send(r.ex, 400, "application/json", "{\"status\":-1,\"files\":[]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        dir.mkdirs();
        String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
        StringBuilder out = new StringBuilder("{\"status\":0,\"files\":[");
        String policy = r.p("r", "rename");
        List<String> added = new ArrayList<>();
        for (byte[][] part : multipart(r.body, boundary)) {
            Matcher m = FILENAME.matcher(new String(part[0], StandardCharsets.UTF_8));
            if (!m.find()) {
                continue;
            }
            String name = new File(m.group(1).replace('\\', '/')).getName();
            File target = new File(dir, name);
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",");
            if (name.isEmpty() || name.startsWith(".")) {
                out.append("{\"status\":\"-1\",\"name\":").append(Xml.js(name)).append(",\"error\":\"name\"}");
                continue;
            }
            if (target.exists() && policy.equals("skip")) {
                out.append("{\"status\":\"1\",\"name\":").append(Xml.js(name)).append(",\"error\":\"skip\"}");
                continue;
            }
            for (int n = 1; target.exists() && !policy.equals("replace"); n++) {
                int dot = name.lastIndexOf('.');
                target = new File(dir, dot < 0 ? name + "(" + n + ")" : name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
            }
            try (OutputStream o = new FileOutputStream(target)) {
                o.write(part[1]);
            }
            String mtime = r.p("mtime", "");
            if (mtime.startsWith("@")) {
                target.setLastModified(Library.num(mtime.substring(1)) * 1000);
            }
            String id = lib.id(target);
            added.add(id);
            out.append("{\"status\":\"0\",\"name\":").append(Xml.js(target.getName())).append(",\"id\":").append(Xml.js(id))
                    .append(",\"fullPath\":").append(Xml.js("/share/" + lib.rel(target))).append("}");
        }
        if (album != null && !album.isEmpty() && !"smart".equals(lib.album(album, "type"))) {
            List<String> files = lib.albumFiles(album);
            files.addAll(added);
            lib.setAlbumFiles(album, files);
            lib.save();
        }
        NasStandIn.json(r, out.append("]}").toString());
    }

    /** Parts of a multipart body as {head, content}. */
    static List<byte[][]> multipart(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            parts.add(new byte[][] {Arrays.copyOfRange(body, start, headEnd), Arrays.copyOfRange(body, headEnd + 4, end)});
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- utility.php ----

    private void utility(Req r, String a) throws IOException {
        if (a.equals("getUserQuota")) {
            userQuota(r);
            return;
        }
        if (!a.equals("getAccessList")) {
            status(r, -1);
            return;
        }
        String port = String.valueOf(nas.port());
        // Both LAN address fields are fixed at the loopback address, and the external, DDNS and
        // SSL fields are left empty, whatever network the host is on; a real station reports its
        // own addresses and ports here.
        NasStandIn.xml(r, new Xml().el("status", 0).el("LANIP_LIST", "127.0.0.1").el("LANIP", "127.0.0.1").el("MyCloudNAS", "")
                .el("EXTIP", "").el("DDNS_LIST", "").el("DDNS", "").el("INNERPORT", port).el("INNERPORT_SSL", "")
                .el("EXTPORT", "").el("EXTPORT_SSL", ""));
    }

    /** utility.php?a=getUserQuota&u=share: the account has no quota (quotaLimit 0); quotaUsed is the share's files in MB. */
    private void userQuota(Req r) throws IOException {
        File share = lib.resolve(r.p("u", ""));
        long used = 0;
        if (share != null && share.isDirectory()) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(share.toPath())) {
                used = files.mapToLong(f -> f.toFile().isFile() ? f.toFile().length() : 0).sum();
            }
        }
        NasStandIn.xml(r, new Xml().el("status", 0).el("quotaLimit", 0).el("quotaUsed", used / (1024 * 1024)));
    }

    // ---- album.php ----

    private void album(Req r, String a) throws IOException {
        String f = r.p("f", "");
        boolean known = lib.album(f, "name") != null;
        String output = null;
        switch (a) {
            case "createAlbum": {
                String name = r.p("name", "");
                if (name.isEmpty()) {
                    status(r, -1);
                    return;
                }
                String id = lib.newAlbum();
                lib.setAlbum(id, "name", name);
                lib.setAlbum(id, "type", "smart".equals(r.p("type")) ? "smart" : "default");
                settings(r, id);
                output = id;
                break;
            }
            case "removeAlbum":
                if (known) {
                    lib.removeAlbum(f);
                }
                break;
            case "setAlbumName":
                if (known && !r.p("name", "").isEmpty()) {
                    lib.setAlbum(f, "name", r.p("name"));
                } else {
                    known = false;
                }
                break;
            case "setAlbumType":
                if (known) {
                    lib.setAlbum(f, "type", "smart".equals(r.p("type")) ? "smart" : "default");
                    settings(r, f);
                }
                break;
            case "setExpiration":
                if (known) {
                    lib.setAlbum(f, "expire", r.p("expire", "0"));
                }
                break;
            case "setAlbumConfig":
                if (known) {
                    lib.setAlbum(f, "config", r.p("config", "{}"));
                }
                break;
            default:
                known = false;
        }
        if (!known && !a.equals("createAlbum")) {
            status(r, -1);
            return;
        }
        lib.save();
        Xml x = new Xml().el("status", 0);
        NasStandIn.xml(r, output == null ? x : x.el("output", output));
    }

    private void settings(Req r, String id) {
        for (String k : new String[] {"shared", "opened", "expire", "editbyo", "config"}) {
            if (r.p(k) != null) {
                lib.setAlbum(id, k, r.p(k));
            }
        }
    }

    // ---- dmc.php ----

    private Renderer renderer(String id) {
        for (Renderer rd : renderers) {
            if (rd.id.equals(id)) {
                return rd;
            }
        }
        return null;
    }

    private static String hms(long sec) {
        return String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /** Moves a playing renderer past the ends of its tracks (by their known durations), honouring the repeat mode. */
    private void tick(Renderer rd) {
        while (rd.state.equals("PLAY") && !rd.items.isEmpty()) {
            Video v = lib.video(rd.items.get(rd.track));
            long dur = v == null ? 0 : v.duration * 1000L;
            long pos = rd.pos();
            if (dur <= 0 || pos < dur) {
                return;
            }
            rd.posMs = pos - dur;
            rd.since = System.currentTimeMillis();
            if (rd.repeat == 3) {
                continue;
            }
            if (rd.track + 1 < rd.items.size()) {
                rd.track++;
            } else if (rd.repeat == 2) {
                rd.track = 0;
            } else {
                rd.state = "STOP";
                rd.posMs = 0;
            }
        }
    }

    private void playerStatus(Xml x, Renderer rd) {
        // The renderer's position and track are worked out from the local clock and the stored
        // video durations, not reported by any device, so a renderer in PLAY keeps advancing even
        // though nothing is actually playing.
        tick(rd);
        Video v = rd.items.isEmpty() ? null : lib.video(rd.items.get(rd.track));
        x.el("deviceName", rd.name).el("playerType", rd.type).el("playerState", rd.state).el("playMode", rd.repeat)
                .el("playlistTitle", rd.title).el("appType", rd.items.isEmpty() ? "" : "VideoStation")
                .el("trackType", "video").el("trackContentType", v == null ? "" : mime(v))
                .el("trackContent", v == null ? "" : v.id).el("currTrack", rd.items.isEmpty() ? 0 : rd.track + 1)
                .el("totalTracks", rd.items.size()).el("currTime", hms(rd.pos() / 1000))
                .el("totalTime", hms(v == null ? 0 : v.duration)).el("volume", rd.volume).el("mute", 0)
                .el("currentAutoSubtitle", rd.autoSubtitle).el("currentExtSubtitle", rd.extSubtitle);
    }

    /** addPlaylistItems (f[]) appends, removePlaylistItem takes out the item at o, reorderPlaylistItem moves from to to; the current track follows its item. */
    private boolean edit(Renderer rd, String a, Req r) {
        if (a.equals("addPlaylistItems")) {
            List<String> ids = new ArrayList<>();
            for (String item : r.all("f")) {
                ids.add(item.substring(item.indexOf('|') + 1));
            }
            return !ids.isEmpty() && ids.stream().allMatch(id -> lib.video(id) != null) && rd.items.addAll(ids);
        }
        int from = r.i(a.equals("removePlaylistItem") ? "o" : "from", -1), to = r.i("to", -1), n = rd.items.size();
        if (from < 0 || from >= n || a.equals("reorderPlaylistItem") && (to < 0 || to >= n)) {
            return false;
        }
        String id = rd.items.remove(from);
        if (a.equals("reorderPlaylistItem")) {
            rd.items.add(to, id);
            int rest = rd.track - (from < rd.track ? 1 : 0);
            rd.track = rd.track == from ? to : rest + (to <= rest ? 1 : 0);
        } else if (from < rd.track) {
            rd.track--;
        } else if (from == rd.track) {
            // the renderer goes on to the item now in its place (the first after the last), or stops when none is left
            rd.track = rd.track < n - 1 ? rd.track : 0;
            rd.posMs = 0;
            rd.since = System.currentTimeMillis();
            rd.state = n > 1 ? rd.state : "STOP";
        }
        return true;
    }

    private void dmc(Req r, String a) throws IOException {
        Xml x = new Xml();
        if (a.equals("listRenderers")) {
            x.el("status", 0).el("deviceCount", renderers.size()).open("devices");
            for (int i = 0; i < renderers.size(); i++) {
                Renderer rd = renderers.get(i);
                synchronized (rd) {
                    // The device list comes from the renderers setting read in the constructor,
                    // not from devices found on the network, and each gets the loopback IP, a
                    // made-up MAC address and active 1, so every listed renderer appears to be
                    // online.
                    x.open("device").el("deviceId", rd.id).el("deviceName", rd.name).el("type", rd.type).el("ip", "127.0.0.1")
                            .el("mac", String.format("02:00:00:00:00:%02x", i + 1)).el("model", "Stand-in renderer")
                            .el("protovers", 1).el("deviceType", rd.type).el("active", 1).el("installed", rd.installed).el("maxVolume", 100).open("playerStatus");
                    playerStatus(x, rd);
                    x.close("playerStatus").close("device");
                }
            }
            NasStandIn.xml(r, x.close("devices"));
            return;
        }
        boolean edit = a.equals("addPlaylistItems") || a.equals("removePlaylistItem") || a.equals("reorderPlaylistItem");
        if (a.equals("list_contents_detail") || a.equals("removePlaylist") || edit) {
            List<Video> vs = new ArrayList<>();
            for (Renderer rd : renderers) {
                synchronized (rd) {
                    if (!rd.title.isEmpty() && rd.title.equals(r.p("t"))) {
                        tick(rd);
                        if (edit && !edit(rd, a, r)) {
                            status(r, -1);
                            return;
                        }
                        if (a.equals("removePlaylist")) {
                            rd.items.clear();
                            rd.title = "";
                            rd.state = "STOP";
                            rd.track = 0;
                            rd.posMs = 0;
                        }
                        for (String id : rd.items) {
                            Video v = lib.video(id);
                            if (v != null) {
                                vs.add(v);
                            }
                        }
                    }
                }
            }
            x.el("status", 0);
            if (a.equals("list_contents_detail")) {
                x.el("videoCount", vs.size()).open("DataList");
                for (Video v : page(vs, r)) {
                    item(x, v, "FileItem");
                }
                x.close("DataList");
            }
            NasStandIn.xml(r, x);
            return;
        }
        Renderer rd = renderer(r.p("d", ""));
        if (rd == null) {
            status(r, -1);
            return;
        }
        synchronized (rd) {
            tick(rd);
            long now = System.currentTimeMillis();
            switch (a) {
                case "getPlayerStatus":
                    x.el("status", 0);
                    playerStatus(x, rd);
                    NasStandIn.xml(r, x);
                    return;
                case "playItems": {
                    List<String> ids = new ArrayList<>();
                    for (String item : r.all("f")) {
                        String id = item.substring(item.indexOf('|') + 1);
                        if (lib.video(id) == null) {
                            status(r, -1);
                            return;
                        }
                        ids.add(id);
                    }
                    if (ids.isEmpty()) {
                        status(r, -1);
                        return;
                    }
                    rd.items = ids;
                    rd.title = "VideoStation_" + rd.id;
                    rd.track = 0;
                    rd.posMs = 0;
                    rd.state = "PLAY";
                    rd.since = now;
                    break;
                }
                case "play":
                    // resumes the renderer's playlist where it was paused, or from the current track's start
                    if (rd.items.isEmpty()) {
                        status(r, -1);
                        return;
                    }
                    if (!rd.state.equals("PLAY")) {
                        rd.state = "PLAY";
                        rd.since = now;
                    }
                    break;
                case "stop":
                    rd.state = "STOP";
                    rd.posMs = 0;
                    break;
                case "pause":
                    if (rd.state.equals("PLAY")) {
                        rd.posMs = rd.pos();
                        rd.state = "PAUSE";
                    } else if (rd.state.equals("PAUSE")) {
                        rd.state = "PLAY";
                        rd.since = now;
                    }
                    break;
                case "next":
                case "prev":
                case "jump": {
                    int to = a.equals("next") ? rd.track + 1 : a.equals("prev") ? rd.track - 1 : r.i("o", -1);
                    if (to < 0 || to >= rd.items.size()) {
                        status(r, -1);
                        return;
                    }
                    rd.track = to;
                    rd.posMs = 0;
                    rd.state = "PLAY";
                    rd.since = now;
                    break;
                }
                case "seek": {
                    Video v = rd.items.isEmpty() ? null : lib.video(rd.items.get(rd.track));
                    long max = v == null || v.duration <= 0 ? Long.MAX_VALUE / 1000 : v.duration;
                    rd.posMs = Math.min(max, Math.max(0, Library.num(r.p("s")))) * 1000;
                    rd.since = now;
                    break;
                }
                case "setRepeatMode":
                    rd.repeat = r.i("r", 1);
                    break;
                case "setVolume":
                    rd.volume = Math.max(0, Math.min(100, r.i("v", rd.volume)));
                    break;
                case "setAutoSubtitle":
                case "setSubtitle":
                    // the device's own subtitle setting on or off (enable), or a NAS subtitle file (name)
                    rd.autoSubtitle = a.equals("setAutoSubtitle") && r.i("enable", 0) == 1 ? "auto" : "";
                    rd.extSubtitle = a.equals("setSubtitle") ? r.p("name", "") : "";
                    if (r.p("type") != null) { // the time (s) the device goes on from with the new subtitles, as the app sends it
                        rd.posMs = Math.max(0, Library.num(r.p("type"))) * 1000;
                        rd.since = now;
                    }
                    break;
                default:
                    status(r, -1);
                    return;
            }
        }
        status(r, 0);
    }
}
