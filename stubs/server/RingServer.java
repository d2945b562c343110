/*
 * Stand-in server for the app's four outside hosts, which can't be had here: the country lookup
 * (ipinfo.io), the CDN that holds the server-info file (cdn.example, https), the ringtone API
 * (*api.example) and the storage host (storage.example). It listens on 127.0.0.1 as the HTTP proxy
 * that the JVM's proxy settings point at: plain requests come with the whole URL, https comes as
 * CONNECT host:443 and is then served over TLS with the certificate in stub.p12 (made by start.sh).
 * Its answers are computed from data/ring-data.json; files below data/<host>/ are served as they
 * are. Run: java RingServer.java <port> (from this folder).
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Every accepted socket gets its own thread and carries one request. A CONNECT is acknowledged and
 * then opened as TLS with this server's own certificate, and every answer ends with Connection:
 * close. So, unlike a real HTTP proxy, it never forwards anything to the named host and never
 * keeps a connection alive. All replies are made up from data/ring-data.json, counters held in
 * memory for the run, and files under data/<host>.
 */
public class RingServer {
    private static final String API_PATH = "/minringtone/rest/";
    private static final Path DATA = Paths.get("data");

    private final Map<String, Object> data;
    private final SSLContext tls;
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();

    RingServer(Map<String, Object> data, SSLContext tls) {
        this.data = data;
        this.tls = tls;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stub.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        Map<String, Object> data = asMap(new Json(Files.readString(DATA.resolve("ring-data.json"))).value());
        RingServer server = new RingServer(data, tls);
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("RingServer listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = listener.accept();
                new Thread(() -> server.serve(socket)).start();
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            String[] head = readHead(s.getInputStream());
            if (head == null) {
                return;
            }
            String[] request = head[0].split(" ");
            if (request[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request[1].substring(0, request[1].indexOf(':'));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                String[] inner = readHead(ssl.getInputStream());
                if (inner != null) {
                    answer(ssl.getOutputStream(), s, host, inner[0].split(" ")[1]);
                }
                ssl.close();
            } else {
                String url = request[1];
                int hostStart = url.indexOf("://") + 3;
                int pathStart = url.indexOf('/', hostStart);
                String host = url.substring(hostStart, pathStart < 0 ? url.length() : pathStart);
                answer(s.getOutputStream(), s, host.replaceAll(":\\d+$", ""), pathStart < 0 ? "/" : url.substring(pathStart));
            }
        } catch (Exception e) {
            System.out.println("RingServer: " + e);
        }
    }

    /** Reads a request head byte by byte, so nothing after it is buffered. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) {
                return text.split("\r\n");
            }
        }
        return null;
    }

    private void answer(OutputStream out, Socket client, String host, String target) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = params(q < 0 ? "" : target.substring(q + 1));
        byte[] body = null;
        String type = "application/json";
        // The real ipinfo.io returns several fields about the caller's address, such as ip, city,
        // region and country. Here only country comes back, looked up by the client's socket
        // address in the countries table, with defaultCountry as the fallback, and the request
        // path and query are ignored.
        if (host.equals("ipinfo.io")) {
            String address = client.getInetAddress().getHostAddress();
            Object country = asMap(data.get("countries")).getOrDefault(address, data.get("defaultCountry"));
            body = Json.write(Map.of("country", country)).getBytes(StandardCharsets.UTF_8);
        } else if (host.endsWith("api.example") && path.startsWith(API_PATH)) {
            Object result = api(path.substring(API_PATH.length()), params);
            if (result != null) {
                body = Json.write(Map.of("data", result)).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            Path file = DATA.resolve(host).resolve(path.substring(1)).normalize();
            if (file.startsWith(DATA.resolve(host)) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png" : "application/json";
            }
        }
        String status = body == null ? "404 Not Found" : "200 OK";
        if (body == null) {
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The ringtone API's endpoints; null for an unknown one. */
    private synchronized Object api(String endpoint, Map<String, String> params) {
        List<Map<String, Object>> rings = new ArrayList<>();
        for (Object ring : asList(data.get("ringtones"))) {
            rings.add(asMap(ring));
        }
        String query = params.getOrDefault("q", "").toLowerCase();
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        switch (endpoint) {
            case "ringtones": {
                searches.merge(query, 1, Integer::sum);
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> ring : rings) {
                    if (name(ring).contains(query)) {
                        found.add(ringtone(ring, false));
                    }
                }
                return found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
            }
            case "suggestion": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> ring : rings) {
                    if (name(ring).startsWith(query)) {
                        found.add(ringtone(ring, false));
                    }
                }
                for (Map<String, Object> ring : rings) {
                    if (!name(ring).startsWith(query) && name(ring).contains(query)) {
                        found.add(ringtone(ring, false));
                    }
                }
                return found.subList(0, Math.min(limit, found.size()));
            }
            case "statistic": {
                List<String> searched = new ArrayList<>(searches.keySet());
                searched.remove("");
                searched.sort(Comparator.comparing(key -> -searches.get(key)));
                Set<String> keywords = new LinkedHashSet<>(searched);
                for (Object keyword : asList(data.get("keywords"))) {
                    keywords.add((String) keyword);
                }
                return List.of(Map.of("keyword", String.join(", ", keywords)));
            }
            case "ringtopnew":
                rings.sort(Comparator.comparing(ring -> (String) ring.get("date"), Comparator.reverseOrder()));
                return topList(rings, false);
            case "ringtopdown":
                rings.sort(Comparator.comparing(ring -> -downloadCount(ring)));
                return topList(rings, true);
            case "apps": {
                List<Object> apps = new ArrayList<>();
                for (Object app : asList(data.get("apps"))) {
                    Map<String, Object> item = new LinkedHashMap<>(asMap(app));
                    item.put("clicks", clicks.getOrDefault(String.valueOf(item.get("id")), 0));
                    apps.add(item);
                }
                return apps;
            }
            case "clickadvertis": {
                String id = params.getOrDefault("advid", "");
                return List.of(Map.of("id", id, "clicks", clicks.merge(id, 1, Integer::sum)));
            }
            case "notifies": {
                Set<String> sent = new LinkedHashSet<>(Arrays.asList(params.getOrDefault("sentid", "").split(",")));
                List<Object> found = new ArrayList<>();
                for (Object notify : asList(data.get("notifies"))) {
                    Map<String, Object> item = asMap(notify);
                    if (day((String) item.get("from")).compareTo(day(params.get("from"))) <= 0
                            && day((String) item.get("to")).compareTo(day(params.get("to"))) >= 0
                            && !sent.contains(String.valueOf(item.get("id")))) {
                        Map<String, Object> answer = new LinkedHashMap<>(item);
                        answer.remove("from");
                        answer.remove("to");
                        found.add(answer);
                    }
                }
                return found;
            }
            default:
                if (endpoint.startsWith("download/")) {
                    String id = endpoint.substring("download/".length());
                    for (Map<String, Object> ring : rings) {
                        if (id.equals(ring.get("id"))) {
                            downloads.merge(id, 1, Integer::sum);
                            return List.of(ringtone(ring, true));
                        }
                    }
                }
                return null;
        }
    }

    private List<Object> topList(List<Map<String, Object>> rings, boolean withDownloads) {
        List<Object> top = new ArrayList<>();
        for (Map<String, Object> ring : rings.subList(0, Math.min(20, rings.size()))) {
            top.add(ringtone(ring, withDownloads));
        }
        return top;
    }

    private static String name(Map<String, Object> ring) {
        return ((String) ring.get("name")).toLowerCase();
    }

    private int downloadCount(Map<String, Object> ring) {
        return ((Number) ring.get("downloads")).intValue() + downloads.getOrDefault((String) ring.get("id"), 0);
    }

    private Map<String, Object> ringtone(Map<String, Object> ring, boolean withDownloads) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", ring.get("id"));
        item.put("name", ring.get("name"));
        item.put("url", ring.get("url"));
        if (withDownloads) {
            item.put("downloads", downloadCount(ring));
        }
        return item;
    }

    /** ddMMyyyy as yyyyMMdd, so days compare as text. */
    private static String day(String ddMMyyyy) {
        return ddMMyyyy.substring(4) + ddMMyyyy.substring(2, 4) + ddMMyyyy.substring(0, 2);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return (List<Object>) value;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skip();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    pos++; // ':'
                    map.put(key, value());
                    skip();
                } while (text.charAt(pos++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skip();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (text.charAt(pos++) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while ((c = text.charAt(pos++)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(pos++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                            pos += 4;
                        } else if (c == 'n') {
                            c = '\n';
                        } else if (c == 't') {
                            c = '\t';
                        }
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
            int start = pos;
            while (pos < text.length() && ",}] \n\r\t".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.contains(".") ? (Number) Double.valueOf(word) : (Number) Long.valueOf(word);
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
            }
            return String.valueOf(value);
        }
    }
}
