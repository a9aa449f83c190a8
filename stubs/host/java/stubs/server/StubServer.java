/*
 * Stand-in for the app's servers (the media, message and update servers), which cannot be
 * reached from tests. Written from the app's callers: the URLs they build and the element
 * names their XML handlers read. The app reaches it through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so request lines may carry an absolute
 * URL; only the URL path picks the reply, the host and extra query parameters are ignored.
 *
 * Every reply is computed from the plain text files of the data folder (see stubs/data):
 *   version.txt     key=value: Version, Describe, APK, URL, must, hash
 *   categories.tsv  CID, ListName, picString, act
 *   videos.tsv      ID, CID, Subject, PicString, DateString, MediaTimeString, media URL
 *   live.tsv        id, ListName, picString, URL, Live_picString
 *   messages.tsv    ID, Title, Msg, From, DateTime, URL
 *   files.tsv       URL path, file (relative to the data folder), content type
 * Tab-separated, lines starting with '#' are comments. The root attribute ver of a list reply
 * is a CRC32 of the data file(s) it was computed from, so it changes when the data changes.
 * The files are read again for every request.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class StubServer {
    /** Videos per page of /Get_Video_List.aspx. */
    static final int PAGE_SIZE = 4;

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dataDir;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port, see {@link #port()}); returns at once. */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** args: PORT DATA_DIR ; runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StubServer PORT DATA_DIR");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubServer listening on 127.0.0.1:" + s.port() + " data " + args[1]);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // With a proxy request the URI is absolute; getPath() is the path either way.
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path == null ? "" : path) {
                case "/Get_Version.aspx" -> xml(ex, version());
                case "/Get_Video_Category_List.aspx" -> xml(ex, categories());
                case "/Get_Video_List.aspx" -> xml(ex, videoList(q.get("cid"), q.get("page")));
                case "/server/inc/android/Get_Video_Category_List_v2.aspx" -> xml(ex, firstVideos());
                case "/Get_Video_Live_List.aspx" -> xml(ex, live());
                case "/Get_Video_Media_URL.aspx" -> xml(ex, mediaUrl(q.get("id")));
                case "/inc/app/Get_Msg_Info.aspx" -> send(ex, 200, "text/plain; charset=utf-8",
                        msgInfo(q.get("ID")).getBytes(StandardCharsets.UTF_8));
                case "/inc/app/Get_Msg.aspx" -> xml(ex, messages());
                default -> file(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.putIfAbsent(k, v);
            }
        }
        return m;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- replies ----

    private String version() {
        Map<String, String> v = new LinkedHashMap<>();
        for (String line : lines("version.txt")) {
            int eq = line.indexOf('=');
            if (eq > 0) v.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        String[] names = {"Version", "Describe", "APK", "URL", "must", "hash"};
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) values[i] = v.getOrDefault(names[i], "");
        return root(ver("version.txt"), "", List.of(table(names, values)));
    }

    private String categories() {
        List<String> tables = new ArrayList<>();
        for (String[] c : rows("categories.tsv", 4)) {
            tables.add(table(new String[] {"CID", "ListName", "picString", "act"}, c));
        }
        return root(ver("categories.tsv"), "", tables);
    }

    private static final String[] VIDEO = {"ID", "Subject", "PicString", "DateString", "MediaTimeString", "CID"};

    /** A videos.tsv row in the order of VIDEO. */
    private static String videoTable(String[] v) {
        return table(VIDEO, new String[] {v[0], v[2], v[3], v[4], v[5], v[1]});
    }

    private String videoList(String cid, String page) {
        int p = Math.max(1, toInt(page == null ? "1" : page, 1));
        List<String[]> all = new ArrayList<>();
        for (String[] v : rows("videos.tsv", 7)) {
            if (v[1].equals(cid == null ? "" : cid.trim())) all.add(v);
        }
        List<String> tables = new ArrayList<>();
        int from = (p - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) tables.add(videoTable(all.get(i)));
        boolean more = all.size() > from + PAGE_SIZE;
        return root(ver("videos.tsv"), " isPage=\"" + (more ? 1 : 0) + "\"", tables);
    }

    /** The first video of each category, in category order. */
    private String firstVideos() {
        List<String[]> videos = rows("videos.tsv", 7);
        List<String> tables = new ArrayList<>();
        for (String[] c : rows("categories.tsv", 4)) {
            for (String[] v : videos) {
                if (v[1].equals(c[0])) {
                    tables.add(videoTable(v));
                    break;
                }
            }
        }
        return root(ver("categories.tsv", "videos.tsv"), "", tables);
    }

    private String live() {
        List<String> tables = new ArrayList<>();
        for (String[] c : rows("live.tsv", 5)) {
            tables.add(table(new String[] {"id", "ListName", "picString", "URL", "Live_picString"}, c));
        }
        return root(ver("live.tsv"), "", tables);
    }

    private String mediaUrl(String id) {
        List<String> tables = new ArrayList<>();
        for (String[] v : rows("videos.tsv", 7)) {
            if (id != null && v[0].equals(id.trim())) {
                tables.add(table(new String[] {"URL"}, new String[] {v[6]}));
                break;
            }
        }
        return root(ver("videos.tsv"), "", tables);
    }

    /** id#title#text of the message with the smallest id above n, or -1## when none is left. */
    private String msgInfo(String after) {
        int n = toInt(after == null ? "0" : after, 0);
        String[] best = null;
        for (String[] m : rows("messages.tsv", 6)) {
            int id = toInt(m[0], -1);
            if (id > n && (best == null || id < toInt(best[0], -1))) best = m;
        }
        return best == null ? "-1##" : best[0] + "#" + best[1] + "#" + best[2];
    }

    private String messages() {
        List<String> tables = new ArrayList<>();
        for (String[] m : rows("messages.tsv", 6)) {
            tables.add(table(new String[] {"ID", "Title", "Msg", "From", "DateTime", "URL"}, m));
        }
        return root(ver("messages.tsv"), "", tables);
    }

    private void file(HttpExchange ex, String path) throws IOException {
        for (String[] f : rows("files.tsv", 3)) {
            if (f[0].equals(path)) {
                File file = new File(dataDir, f[1]);
                if (file.isFile()) {
                    send(ex, 200, f[2], Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    // ---- XML ----

    private static String root(int ver, String attrs, List<String> tables) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root ver=\"")
                .append(ver).append('"').append(attrs).append('>');
        tables.forEach(sb::append);
        return sb.append("</root>").toString();
    }

    private static String table(String[] names, String[] values) {
        StringBuilder sb = new StringBuilder("<Table>");
        for (int i = 0; i < names.length; i++) el(sb, names[i], values[i]);
        return sb.append("</Table>").toString();
    }

    private static void el(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---- data files ----

    private byte[] read(String name) {
        try {
            return Files.readAllBytes(new File(dataDir, name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    /** Non-empty, non-comment lines of a data file. */
    private List<String> lines(String name) {
        List<String> out = new ArrayList<>();
        for (String line : new String(read(name), StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.isBlank() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    /** Tab-separated rows, padded with empty fields up to n columns. */
    private List<String[]> rows(String name, int n) {
        List<String[]> out = new ArrayList<>();
        for (String line : lines(name)) {
            String[] f = line.split("\t", -1);
            String[] row = new String[n];
            for (int i = 0; i < n; i++) row[i] = i < f.length ? f[i].trim() : "";
            out.add(row);
        }
        return out;
    }

    /** CRC32 of the named data files, positive and non-zero. */
    private int ver(String... names) {
        CRC32 crc = new CRC32();
        for (String n : names) crc.update(read(n));
        int v = (int) (crc.getValue() & 0x7fffffffL);
        return v == 0 ? 1 : v;
    }
}
