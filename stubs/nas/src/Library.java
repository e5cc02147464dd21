package nasstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in's media folder and its state file ROOT/.nas-state.properties: ids given to files
 * and folders (id.N=relative/path), metadata edits (m.N.key), collections (a.N.key), trash
 * (m.N.trash), login counts and the video app's enabled flag. Top-level folders are the shares.
 */
final class Library {
    static final String STATE = ".nas-state.properties";
    static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] pairs = {"mp4", "video/mp4", "m4v", "video/x-m4v", "mov", "video/quicktime", "mkv", "video/x-matroska",
            "avi", "video/x-msvideo", "wmv", "video/x-ms-wmv", "flv", "video/x-flv", "webm", "video/webm", "mpg", "video/mpeg",
            "mpeg", "video/mpeg", "ts", "video/mp2t", "m2ts", "video/mp2t", "3gp", "video/3gpp", "vob", "video/dvd", "rmvb", "video/vnd.rn-realvideo"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    final File root;
    private final File stateFile;
    private final Properties st = new Properties();
    private final Map<String, String> idByPath = new HashMap<>();
    private final Map<String, int[]> probes = new HashMap<>();

    /** One video file with its stored metadata. */
    static final class Video {
        String id;
        String rel;
        String name;
        String dir;
        File file;
        long size;
        long mtime;
        long added;
        long trashed;
        String title;
        String comment;
        String keywords;
        int rating;
        int color;
        int vt;
        int mask;
        int duration;
        int width;
        int height;
    }

    Library(File dir) throws IOException {
        dir.mkdirs();
        root = dir.getCanonicalFile();
        stateFile = new File(root, STATE);
        if (stateFile.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(stateFile), StandardCharsets.UTF_8)) {
                st.load(in);
            }
        }
        for (String k : st.stringPropertyNames()) {
            if (k.startsWith("id.")) {
                idByPath.put(st.getProperty(k), k.substring(3));
            }
        }
        if (st.getProperty("cuid") == null) {
            st.setProperty("cuid", NasStandIn.hex(8));
            save();
        }
        if (shares().isEmpty()) {
            new File(root, "Multimedia").mkdirs();
        }
    }

    synchronized void save() {
        try {
            File tmp = new File(root, STATE + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                st.store(w, "NAS stand-in state");
            }
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String state(String key, String def) {
        return st.getProperty(key, def);
    }

    synchronized void setState(String key, String value) {
        if (value == null) {
            st.remove(key);
        } else {
            st.setProperty(key, value);
        }
    }

    boolean stationEnabled() {
        return !"0".equals(state("station.enabled", "1"));
    }

    String cuid() {
        return state("cuid", "");
    }

    // ---- paths and ids ----

    /** The file under root for a path like "Share/dir/" or "/Share/x.mp4", or null when it leaves root. */
    File resolve(String rel) {
        String r = rel == null ? "" : rel.replace('\\', '/');
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        try {
            File f = new File(root, r).getCanonicalFile();
            return f.toPath().startsWith(root.toPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    String rel(File f) {
        String r = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return f.isDirectory() && !r.isEmpty() ? r + "/" : r;
    }

    synchronized String id(File f) {
        String rel = rel(f);
        String id = idByPath.get(rel);
        if (id == null) {
            id = String.valueOf(Integer.parseInt(st.getProperty("next.id", "1")));
            st.setProperty("next.id", String.valueOf(Integer.parseInt(id) + 1));
            st.setProperty("id." + id, rel);
            st.setProperty("m." + id + ".added", String.valueOf(System.currentTimeMillis()));
            idByPath.put(rel, id);
            save();
        }
        return id;
    }

    synchronized File fileOf(String id) {
        String rel = id == null ? null : st.getProperty("id." + id);
        File f = rel == null ? null : resolve(rel);
        return f != null && f.exists() ? f : null;
    }

    synchronized String meta(String id, String key) {
        return st.getProperty("m." + id + "." + key);
    }

    synchronized void setMeta(String id, String key, String value) {
        setState("m." + id + "." + key, value);
    }

    /** Drops every trace of a deleted file: its id, metadata and collection places. */
    synchronized void forget(String id) {
        String rel = st.getProperty("id." + id);
        if (rel != null) {
            idByPath.remove(rel);
        }
        st.remove("id." + id);
        st.stringPropertyNames().stream().filter(k -> k.startsWith("m." + id + ".")).forEach(st::remove);
        for (String a : albumIds()) {
            List<String> files = albumFiles(a);
            if (files.remove(id)) {
                setAlbumFiles(a, files);
            }
        }
    }

    // ---- listing ----

    static boolean hidden(File f) {
        return f.getName().startsWith(".") && !f.getName().equals(".Qsync");
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    static boolean isVideo(File f) {
        return f.isFile() && MIME.containsKey(ext(f.getName()));
    }

    List<File> shares() {
        return folders(root);
    }

    static List<File> folders(File dir) {
        List<File> out = new ArrayList<>();
        File[] fs = dir.listFiles();
        if (fs != null) {
            Arrays.sort(fs);
            for (File f : fs) {
                if (f.isDirectory() && !hidden(f)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Every video under dir (recursively or not), trashed ones included. */
    List<Video> videos(File dir, boolean deep) {
        List<Video> out = new ArrayList<>();
        walk(dir, deep, out);
        return out;
    }

    private void walk(File dir, boolean deep, List<Video> out) {
        File[] fs = dir.listFiles();
        if (fs == null) {
            return;
        }
        Arrays.sort(fs);
        for (File f : fs) {
            if (hidden(f)) {
                continue;
            }
            if (f.isDirectory() && deep) {
                walk(f, true, out);
            } else if (isVideo(f)) {
                out.add(video(f));
            }
        }
    }

    Video video(String id) {
        File f = fileOf(id);
        return f != null && isVideo(f) ? video(f) : null;
    }

    synchronized Video video(File f) {
        Video v = new Video();
        v.id = id(f);
        v.file = f;
        v.rel = rel(f);
        v.name = f.getName();
        v.dir = v.rel.substring(0, v.rel.length() - v.name.length());
        v.size = f.length();
        v.mtime = f.lastModified();
        v.added = num(meta(v.id, "added"));
        v.trashed = num(meta(v.id, "trash"));
        String t = meta(v.id, "title");
        v.title = t != null ? t : (v.name.contains(".") ? v.name.substring(0, v.name.lastIndexOf('.')) : v.name);
        v.comment = meta(v.id, "comment") == null ? "" : meta(v.id, "comment");
        v.keywords = meta(v.id, "keywords") == null ? "" : meta(v.id, "keywords");
        v.rating = (int) num(meta(v.id, "rating"));
        v.color = (int) num(meta(v.id, "color"));
        v.vt = (int) num(meta(v.id, "vt"));
        v.mask = (int) num(meta(v.id, "mask"));
        String key = v.rel + "|" + v.size + "|" + v.mtime;
        int[] p = probes.computeIfAbsent(key, k -> probe(f));
        v.duration = p[0];
        v.width = p[1];
        v.height = p[2];
        return v;
    }

    static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Whether a video's file date lies within "yyyy/MM/dd - yyyy/MM/dd" (spaces optional), both days included. */
    static boolean within(Video v, String range) {
        String[] days = range.split("-");
        String day = date(v.mtime, "yyyy/MM/dd");
        return day.compareTo(days[0].trim()) >= 0 && day.compareTo(days[days.length - 1].trim()) <= 0;
    }

    // ---- collections ----

    synchronized List<String> albumIds() {
        List<String> out = new ArrayList<>();
        for (String k : new TreeSet<>(st.stringPropertyNames())) {
            if (k.startsWith("a.") && k.endsWith(".name")) {
                out.add(k.substring(2, k.length() - 5));
            }
        }
        return out;
    }

    synchronized String album(String id, String key) {
        return st.getProperty("a." + id + "." + key);
    }

    synchronized void setAlbum(String id, String key, String value) {
        setState("a." + id + "." + key, value);
        st.setProperty("a." + id + ".modified", String.valueOf(System.currentTimeMillis() / 1000));
    }

    synchronized String newAlbum() {
        String id = st.getProperty("next.album", "1");
        st.setProperty("next.album", String.valueOf(Integer.parseInt(id) + 1));
        st.setProperty("a." + id + ".created", String.valueOf(System.currentTimeMillis() / 1000));
        return id;
    }

    synchronized void removeAlbum(String id) {
        st.stringPropertyNames().stream().filter(k -> k.startsWith("a." + id + ".")).forEach(st::remove);
    }

    synchronized List<String> albumFiles(String id) {
        String s = album(id, "files");
        return s == null || s.isEmpty() ? new ArrayList<>() : new ArrayList<>(new LinkedHashSet<>(Arrays.asList(s.split(","))));
    }

    synchronized void setAlbumFiles(String id, List<String> files) {
        setAlbum(id, "files", String.join(",", new LinkedHashSet<>(files)));
    }

    private static final Pattern INT = Pattern.compile("\"(ColorLevel|rating|w)\"\\s*:\\s*(\\d+)");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern KEYS = Pattern.compile("\"keywords\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern RULES = Pattern.compile("\"(time|fh|dur)\"\\s*:\\s*\"([^\"]*)\"");

    /** Members of a collection: the stored list, or for a smart one the videos its JSON rules match. */
    List<Video> albumVideos(String id) {
        List<Video> out = new ArrayList<>();
        if ("smart".equals(album(id, "type"))) {
            String cfg = album(id, "config") == null ? "{}" : album(id, "config");
            int color = -1;
            int rating = 0;
            int w = -1;
            Matcher m = INT.matcher(cfg);
            while (m.find()) {
                if (m.group(1).equals("ColorLevel")) {
                    color = Integer.parseInt(m.group(2));
                } else if (m.group(1).equals("w")) {
                    w = Integer.parseInt(m.group(2));
                } else {
                    rating = Integer.parseInt(m.group(2));
                }
            }
            Matcher t = TYPE.matcher(cfg);
            String type = t.find() ? t.group(1) : null;
            Set<String> keys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            Matcher k = KEYS.matcher(cfg);
            if (k.find()) {
                Matcher s = Pattern.compile("\"([^\"]*)\"").matcher(k.group(1));
                while (s.find()) {
                    keys.add(s.group(1));
                }
            }
            Map<String, String> rule = new HashMap<>();
            Matcher r = RULES.matcher(cfg);
            while (r.find()) {
                rule.put(r.group(1), r.group(2).replace("\\/", "/"));
            }
            // date taken (the file date) within "yyyy/MM/dd-yyyy/MM/dd" (JSON may escape "/"), as the search's r
            String time = rule.getOrDefault("time", "");
            for (Video v : videos(root, true)) {
                boolean ok = (color == -1 || v.color == color) && (rating == 0 || v.rating >= rating)
                        && (type == null || type.isEmpty() || type.equals(String.valueOf(v.vt)));
                if (ok && !keys.isEmpty()) {
                    ok = Arrays.stream(v.keywords.split(";")).anyMatch(keys::contains);
                }
                ok = ok && (time.isEmpty() || within(v, time))
                        && (w == -1 || w == watched(v)) && meets(v.height, rule.get("fh")) && meets(v.duration / 60, rule.get("dur"));
                if (ok) {
                    out.add(v);
                }
            }
        } else {
            for (String f : albumFiles(id)) {
                Video v = video(f);
                if (v != null) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    /** 0 unwatched (no play progress kept), 2 watched (kept at the end, or 0 as the app saves a finished play), 1 watching. */
    private int watched(Video v) {
        String p = meta(v.id, "progress");
        return p == null ? 0 : num(p) == 0 || v.duration > 0 && num(p) >= v.duration ? 2 : 1;
    }

    /** Whether n (the height, or whole minutes) meets a rule sent as an operator and a number (">4", "=720"); "" is no rule. */
    private static boolean meets(long n, String rule) {
        if (rule == null || !rule.matches("[<=>]\\d+")) {
            return true;
        }
        long x = Long.parseLong(rule.substring(1));
        return rule.charAt(0) == '>' ? n > x : rule.charAt(0) == '<' ? n < x : n == x;
    }

    // ---- media facts made in code ----

    /** {seconds, width, height} read from the mvhd and tkhd boxes of an MP4/QuickTime file; zeros otherwise. */
    static int[] probe(File f) {
        int[] r = new int[3];
        if (Arrays.asList("mp4", "m4v", "mov", "3gp").contains(ext(f.getName()))) {
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                boxes(in, 0, in.length(), r, 0);
            } catch (IOException e) {
                // not a readable MP4: no facts
            }
        }
        return r;
    }

    private static void boxes(RandomAccessFile in, long from, long to, int[] r, int depth) throws IOException {
        long pos = from;
        while (pos + 8 <= to && depth < 4) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            in.readFully(t);
            String type = new String(t, StandardCharsets.ISO_8859_1);
            long head = 8;
            if (size == 1) {
                size = in.readLong();
                head = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < head) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                boxes(in, pos + head, pos + size, r, depth + 1);
            } else if (type.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = in.readInt() & 0xffffffffL;
                long dur = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                r[0] = scale > 0 ? (int) (dur / scale) : 0;
            } else if (type.equals("tkhd") && r[1] == 0 && size >= 92) {
                in.seek(pos + size - 8);
                r[1] = in.readInt() >>> 16;
                r[2] = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    /** A w x h PNG of one solid colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                d.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
