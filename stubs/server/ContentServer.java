// Stand-in for the app's content server: API, downloads, vortex PDFs, artwork. Run: java stubs/server/ContentServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves a small JSON API, file downloads, artwork, PDFs and plain HTML store pages on the
 * loopback address, built from tab-separated tables under data/ and files under media/ beside the
 * source file. main loads seven tables once, and route then tries each path pattern in turn. Login
 * matches the email case-insensitively and the password exactly, then maps a random token to the
 * customer id in memory. The releases, download and files routes need that token in the query
 * string: they answer 403 without it and 404 when file finds no owned download. Release and bonus
 * folders are zipped on first use and cached for the life of the process, and that cached zip also
 * gives the filesize listed for each release. send returns a 206 tail for an open-ended "bytes=N-"
 * Range and only headers for HEAD. Any exception becomes a 500 carrying its text, and every
 * request is logged with its status.
 */
public class ContentServer {
    static Path dir = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/server/ContentServer.java")).toAbsolutePath().getParent();
    static List<Map<String, String>> accounts, purchases, releases, bonuses, ranges, collections, vortexes;
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> customer id
    static final Map<Path, byte[]> zips = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        accounts = tsv("accounts"); purchases = tsv("purchases"); releases = tsv("releases"); bonuses = tsv("bonuses");
        ranges = tsv("ranges"); collections = tsv("collections"); vortexes = tsv("vortexes");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Content server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + dir);
    }

    static List<Map<String, String>> tsv(String name) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve("data/" + name + ".tsv"));
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] v = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], v[i]);
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        return rows.stream().filter(r -> r.get(key).equals(value)).findFirst().orElse(null);
    }

    static void handle(HttpExchange x) throws IOException {
        int code;
        try {
            code = route(x);
        } catch (Exception e) {
            e.printStackTrace();
            code = send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
        x.close();
    }

    static int route(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath(), host = "http://" + x.getRequestHeaders().getFirst("Host");
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        String customer = tokens.get(q.getOrDefault("token", ""));
        Matcher m;
        if (p.equals("/apiv3/login.json") && x.getRequestMethod().equals("POST")) {
            Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> a = accounts.stream().filter(r -> r.get("email").equalsIgnoreCase(f.getOrDefault("data[Customer][email_address]", ""))
                    && r.get("password").equals(f.get("data[Customer][password]"))).findFirst().orElse(null);
            if (a == null) return json(x, 200, "{\"login_failed\":true}");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a.get("id"));
            return json(x, 200, "{\"Customer\":{\"token\":" + s(token) + ",\"id\":" + s(a.get("id")) + "},\"login_failed\":false}");
        }
        if (p.equals("/apiv3/ranges.json"))
            return json(x, 200, ranges.stream().map(r -> s(r.get("id")) + ":" + s(r.get("name"))).collect(Collectors.joining(",", "{", "}")));
        if (p.equals("/apiv3/collections.json"))
            return json(x, 200, collections.stream().map(c -> "{\"id\":" + c.get("id") + ",\"name\":" + s(c.get("name")) + ",\"welcome_text_short\":" + s(c.get("welcome_text_short"))
                    + ",\"image_url\":" + s(host + "/img/collection/" + c.get("image")) + ",\"group_name\":" + s(c.get("group_name")) + ",\"sort_alpha\":" + s(c.get("sort_alpha")) + "}").collect(list()));
        if (p.equals("/apiv3/vortexes.json"))
            return json(x, 200, vortexes.stream().map(v -> "{\"id\":" + v.get("id") + ",\"name\":" + s(v.get("name")) + ",\"vortex_date\":" + s(v.get("vortex_date")) + ",\"blurb\":" + s(v.get("blurb"))
                    + ",\"image_url\":" + s(host + "/img/vortex/" + v.get("image")) + ",\"pdf_url\":" + s(host + "/vortex/" + v.get("pdf")) + "}").collect(list()));
        if (p.equals("/apiv3/whatsNew.json")) // the three newest releases
            return json(x, 200, releases.stream().sorted(Comparator.comparing((Map<String, String> r) -> r.get("release_date")).reversed()).limit(3)
                    .map(r -> "{\"Release\":" + release(r, true) + ",\"RangeInformation\":" + rangeInfo(r) + ",\"Contributors\":" + contributors(r) + "}").collect(list()));
        if ((m = match("/apiv3/releases(?:/(\\d{4}-\\d\\d-\\d\\d))?\\.json", p)) != null) {
            if (customer == null) return send(x, 403, "text/plain", "Unknown token".getBytes());
            String since = Objects.toString(m.group(1), "");
            return json(x, 200, purchases.stream().filter(b -> b.get("customer_id").equals(customer) && b.get("granted").compareTo(since) >= 0)
                    .map(b -> releaseEntry(find(releases, "id", b.get("release_id")), b.get("granted"))).collect(list()));
        }
        if ((m = match("/apiv3/(download|downloadab|downloadsm)/(\\w+)\\.json", p)) != null) {
            if (customer == null) return send(x, 403, "text/plain", "Unknown token".getBytes());
            String[] file = file(customer, m.group(1), m.group(2));
            if (file == null) return send(x, 404, "text/plain", "Not owned".getBytes());
            return json(x, 200, "{\"download_info\":{\"filename\":" + s(file[0]) + ",\"extension\":" + s(file[0].substring(file[0].lastIndexOf('.') + 1))
                    + ",\"download_url\":" + s("/apiv3/files/" + m.group(1) + "/" + m.group(2) + "/" + file[0]) + "}}");
        }
        if ((m = match("/apiv3/files/(download|downloadab|downloadsm)/(\\w+)/(.+)", p)) != null) {
            if (customer == null) return send(x, 403, "text/plain", "Unknown token".getBytes());
            String[] file = file(customer, m.group(1), m.group(2));
            if (file == null || !file[0].equals(m.group(3))) return send(x, 404, "text/plain", "Not owned".getBytes());
            Path path = dir.resolve("media/" + file[1]);
            return send(x, 200, file[0].endsWith(".zip") ? "application/zip" : "audio/mpeg", file[0].endsWith(".zip") ? zip(path) : Files.readAllBytes(path));
        }
        if (p.matches("/(img/(release|collection|vortex)|vortex)/[\\w.-]+") && Files.isRegularFile(dir.resolve("media" + p)))
            return send(x, 200, p.endsWith(".pdf") ? "application/pdf" : "image/jpeg", Files.readAllBytes(dir.resolve("media" + p)));
        if ((m = match("/releases/v/([\\w-]+)", p)) != null && find(releases, "label", m.group(1)) != null) { // store page
            Map<String, String> r = find(releases, "label", m.group(1));
            return send(x, 200, "text/html; charset=utf-8", ("<html><body><h1>" + r.get("name") + "</h1><img src=\"/img/release/" + r.get("id")
                    + "-large.jpg\">" + r.get("blurb") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/")) // store front page
            return send(x, 200, "text/html; charset=utf-8", releases.stream().map(r -> "<p><a href=\"/releases/v/" + r.get("label") + "\">" + r.get("name") + "</a></p>")
                    .collect(Collectors.joining("", "<html><body>", "</body></html>")).getBytes(StandardCharsets.UTF_8));
        return send(x, 404, "text/plain", "Not found".getBytes());
    }

    /** The file name and media path of a release, audiobook or bonus download that the customer owns, else null. */
    static String[] file(String customer, String kind, String id) {
        if (kind.equals("downloadsm")) {
            Map<String, String> b = find(bonuses, "id", id);
            return b != null && owns(customer, b.get("release_id")) ? new String[]{"bonus-" + id + ".zip", "bonus/" + id} : null;
        }
        Map<String, String> r = find(releases, "download_id", id);
        if (r == null || !owns(customer, r.get("id"))) return null;
        if (kind.equals("download")) return new String[]{r.get("label") + ".zip", "release/" + r.get("id")};
        return r.get("audiobook").equals("-") ? null : new String[]{r.get("audiobook"), "audiobook/" + r.get("audiobook")};
    }

    static boolean owns(String customer, String release) {
        return purchases.stream().anyMatch(b -> b.get("customer_id").equals(customer) && b.get("release_id").equals(release));
    }

    static String releaseEntry(Map<String, String> r, String granted) {
        String bonus = bonuses.stream().filter(b -> b.get("release_id").equals(r.get("id"))).map(b -> "{\"id\":" + b.get("id") + ",\"name\":" + s(b.get("name"))
                + ",\"releases_id\":" + r.get("id") + ",\"description\":" + s(b.get("description")) + "}").collect(list());
        String audiobook = r.get("audiobook").equals("-") ? "null" : s(r.get("audiobook"));
        return "{\"Release\":" + release(r, false) + ",\"RangeInformation\":" + rangeInfo(r) + ",\"ReleaseDownload\":{\"id\":" + s(r.get("download_id"))
                + ",\"filesize\":" + zip(dir.resolve("media/release/" + r.get("id"))).length + ",\"audiobook_file\":" + audiobook + "},\"CustomerReleaseDownloadAccess\":{\"granted\":"
                + s(granted) + "},\"ReleaseSupplementaryMedia\":" + bonus + ",\"Collections\":[" + r.get("collections") + "],\"Contributors\":" + contributors(r) + "}";
    }

    static String release(Map<String, String> r, boolean latest) {
        return "{\"id\":" + r.get("id") + ",\"name\":" + s(r.get("name")) + ",\"label\":" + s(r.get("label")) + ",\"release_date\":" + s(r.get("release_date"))
                + (latest ? ",\"blurb_short\":" + s(r.get("blurb")) + ",\"sort_alpha\":" + s(r.get("sort_alpha")) : ",\"blurb\":" + s(r.get("blurb")))
                + ",\"starring\":" + s(r.get("starring")) + ",\"cast\":" + s(r.get("cast")) + ",\"writer\":" + s(r.get("writer")) + ",\"director\":" + s(r.get("director"))
                + ",\"cover_medium\":" + s(r.get("id") + "-medium.jpg") + ",\"cover_large\":" + s(r.get("id") + "-large.jpg") + "}";
    }

    static String rangeInfo(Map<String, String> r) {
        return Stream.of(r.get("ranges").split(",")).map(id -> "{\"id\":" + id + ",\"name\":" + s(find(ranges, "id", id).get("name")) + "}").collect(list());
    }

    static String contributors(Map<String, String> r) {
        return "[{\"Label\":\"Written by\",\"Values\":" + Stream.of(r.get("writer").split(", ")).map(ContentServer::s).collect(list())
                + "},{\"Label\":\"Directed by\",\"Values\":" + Stream.of(r.get("director").split(", ")).map(ContentServer::s).collect(list()) + "}]";
    }

    /** A zip of every file under folder, entry names relative to it. */
    static byte[] zip(Path folder) {
        return zips.computeIfAbsent(folder, f -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(f)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    zip.putNextEntry(new ZipEntry(f.relativize(file).toString().replace('\\', '/')));
                    zip.write(Files.readAllBytes(file));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return bytes.toByteArray();
        });
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static Collector<CharSequence, ?, String> list() {
        return Collectors.joining(",", "[", "]");
    }

    static String s(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static int json(HttpExchange x, int code, String body) throws IOException {
        return send(x, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends body, or its tail for a "Range: bytes=N-" request, as a download manager resumes; HEAD gets the headers only. */
    static int send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (code == 200 && from > 0 && from < body.length) {
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = Arrays.copyOfRange(body, from, body.length);
            code = 206;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            x.sendResponseHeaders(code, -1);
        } else {
            x.sendResponseHeaders(code, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
        return code;
    }
}
