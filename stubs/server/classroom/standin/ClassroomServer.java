/*
 * Each request goes through handle. Leading slashes are dropped and file/download/ is mapped onto
 * files/, which is served straight from SchoolApi's store. Any other path loses its classpc/ or
 * classpcapi/ prefix, then the query and the body (multipart or URL-encoded) are read into a Req,
 * with body fields overwriting query fields of the same name. SchoolApi.call turns the Req into
 * data, sent as {code "200", message, data}; a Fail is answered with HTTP 200 carrying its own
 * code and message, an unknown path with 404 and any other runtime error with 500, while
 * vicescreen/upload alone uses the {success, message, result} envelope.
 */
package classroom.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the servers the app talks to, all on loopback in one process: the school's HTTP API
 * (served under <school>/classpc/ and <school>/classpcapi/, and for the cloud host names on port 80),
 * the classroom box's HTTP service (info, roomName), file uploads served back by URL, and the
 * classroom PC/box socket.io server that relays class events (ClassRelay). The data is the seed file
 * stubs/server/seed.json, held in memory; writes change what later reads return.
 * Ports: system property classroom.port (HTTP, default a free port) and classroom.socketPort
 * (socket.io, default a free port); the seed file: classroom.seed.
 */
public final class ClassroomServer {
    private final int port;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "classroom-http");
        t.setDaemon(true);
        return t;
    });
    final SchoolApi api;
    private final ClassRelay relay;

    private ClassroomServer(int port, int socketPort, Path seed) throws IOException {
        this.port = port;
        api = new SchoolApi(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8),
                "http://127.0.0.1:" + port + "/", "http://127.0.0.1:" + socketPort);
        relay = new ClassRelay(api, socketPort);
        servers.add(listen(port));
        try {
            servers.add(listen(80)); // the cloud host names (stubs/hosts) carry no port
        } catch (IOException e) {
            System.err.println("classroom stand-in: port 80 not available, cloud host names not served");
        }
    }

    public static ClassroomServer start() {
        try {
            int port = Integer.getInteger("classroom.port", 0);
            int socketPort = Integer.getInteger("classroom.socketPort", 0);
            String seed = System.getProperty("classroom.seed");
            return new ClassroomServer(port > 0 ? port : freePort(), socketPort > 0 ? socketPort : freePort(),
                    seed != null ? Paths.get(seed) : findSeed());
        } catch (IOException e) {
            throw new IllegalStateException("classroom stand-in cannot start", e);
        }
    }

    /** The school address the app saves by activation. */
    public String baseUrl() {
        return api.base;
    }

    /** The box's socket.io address (the app appends /socket). */
    public String socketUrl() {
        return api.socketUrl;
    }

    /** A table of the stand-in's data as JSON, as the app's writes left it (for tests to read). */
    public String table(String name) {
        return api.table(name);
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        pool.shutdown();
        relay.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        ClassroomServer s = start();
        System.out.println("classroom stand-in: " + s.baseUrl() + " socket.io " + s.socketUrl() + "/socket");
        Thread.currentThread().join();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Path findSeed() {
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.exists(p)) return p;
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dclassroom.seed");
    }

    private HttpServer listen(int p) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        s.createContext("/", this::handle);
        s.setExecutor(pool);
        s.start();
        return s;
    }

    /** One request: the body's fields and files, the query, and the token header. */
    static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        final List<SchoolApi.Upload> files = new ArrayList<>();
        String token;

        String p(String name) {
            return params.get(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            // the school's file download path serves the same stored files by key
            path = path.replaceFirst("^file/download/", "files/");
            if (path.startsWith("files/")) {
                // an OSS-style resize suffix ("@800w") is served the stored image
                SchoolApi.Upload f = api.file(path.substring("files/".length()).replaceFirst("@\\d+w$", ""));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.bytes);
                return;
            }
            Req r = new Req();
            r.path = path.replaceFirst("^classpc(api)?/", "");
            r.token = ex.getRequestHeaders().getFirst("token");
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, r);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            if (r.path.isEmpty()) {
                send(ex, 200, "text/plain", "classroom stand-in".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject out = new JsonObject();
            if (r.path.equals("vicescreen/upload")) {
                // the vice-screen uploads (OkGo) read the other envelope: {success, message, result}
                JsonElement result = api.callUpload(r);
                out.addProperty("success", true);
                out.addProperty("message", "ok");
                out.add("result", result);
            } else {
                JsonElement data;
                try {
                    data = api.call(r);
                } catch (SchoolApi.Fail f) {
                    out.addProperty("code", f.code);
                    out.addProperty("message", f.getMessage());
                    send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such API: " + r.path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                out.addProperty("code", "200");
                out.addProperty("message", "ok");
                out.add("data", data);
            }
            send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename are files, the others form fields. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                }
                r.files.add(new SchoolApi.Upload(filename, ct, content.toByteArray()));
            } else if (name != null) {
                r.params.put(name, content.toString(StandardCharsets.UTF_8).replaceAll("^\"|\"$", ""));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
