// Stand-in for the school's backend: the HTTP side (start/stop, reading requests, writing answers, files).
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** The school server on localhost; data from stubs/server/data (relative to the working directory). */
public class SchoolServer {
    static final Path DATA = Paths.get("stubs/server/data");
    private final HttpServer http;
    private final SchoolApi api;

    private SchoolServer(int port) throws IOException {
        api = new SchoolApi(JsonParser.parseString(Files.readString(DATA.resolve("school.json"))).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port, 0 for a free one. */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The in-memory store, for tests to look at what the app sent. */
    public JsonObject store() { return api.store; }

    public static void main(String[] args) {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server on http://localhost:" + s.port() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        Res r;
        try {
            r = api.answer(new Req(x));
        } catch (Fail f) {
            r = f.res;
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Res.text(500, "308");
        }
        if (r.err != null) x.getResponseHeaders().set(r.err[0], r.err[1]);
        if (r.type != null) x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(r.body);
        }
    }

    /** A file of data/files: object name "<folder>/<prefix>*<name>" is data/files/<folder>/<name>. */
    static Res file(String object) throws IOException {
        Path root = DATA.resolve("files").toAbsolutePath().normalize();
        int slash = object.indexOf('/');
        if (slash < 0) throw new Fail(404, "No such file");
        String name = object.substring(Math.max(slash, object.lastIndexOf('*')) + 1);
        Path f = root.resolve(object.substring(0, slash)).resolve(name).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) throw new Fail(404, "No such file");
        return new Res(200, mime(name), Files.readAllBytes(f), null);
    }

    static String mime(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }

    /** One request: method, decoded path segments, form fields (query, url-encoded or multipart body), JSON body, files. */
    static final class Req {
        final String method, base, auth;
        final String[] seg;
        final Map<String, List<String>> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonElement json;

        Req(HttpExchange x) throws IOException {
            method = x.getRequestMethod();
            String host = x.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + x.getLocalAddress().getPort()) + "/";
            auth = x.getRequestHeaders().getFirst("Authorization");
            seg = Arrays.stream(x.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty()).map(s -> dec(s.replace("+", "%2B"))).toArray(String[]::new);
            form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (ct.contains("multipart/")) multipart(body, x.getRequestHeaders().getFirst("Content-Type"));
            else if (ct.contains("x-www-form-urlencoded")) form(new String(body, UTF_8));
            else if (body.length > 0 && (ct.contains("json") || body[0] == '{' || body[0] == '[')) json = JsonParser.parseString(new String(body, UTF_8));
        }

        /** A form field, or else the field of a JSON body. */
        String param(String k) {
            List<String> v = params.get(k);
            if (v != null) return v.get(0);
            JsonElement e = json != null && json.isJsonObject() ? json.getAsJsonObject().get(k) : null;
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        private void add(String k, String v) { params.computeIfAbsent(k, n -> new ArrayList<>()).add(v); }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                add(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private void multipart(byte[] body, String ct) {
            String all = new String(body, ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), v = part.substring(h + 4);
                byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
                String name = grab(head, "[; ]name=\"([^\"]*)\""), file = grab(head, "filename=\"([^\"]*)\""), type = grab(head, "(?i)content-type:\\s*([^\\s;]+)");
                if (file == null) add(name, new String(bytes, UTF_8));
                else files.add(new Part(name, file, type != null ? type : mime(file), bytes));
            }
        }

        private static String grab(String s, String re) {
            Matcher m = Pattern.compile(re).matcher(s);
            return m.find() ? m.group(1) : null;
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    record Part(String field, String fileName, String type, byte[] bytes) {}

    /** An answer; err is an extra header {name, value}. */
    record Res(int code, String type, byte[] body, String[] err) {
        static Res text(int code, String s) { return new Res(code, "text/plain; charset=utf-8", s.getBytes(UTF_8), null); }
    }

    /** Thrown to answer an error: text body, and optionally the same text in a header. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final Res res;

        Fail(int code, String msg) { this(code, msg, null); }

        Fail(int code, String msg, String header) {
            super(msg);
            Res t = Res.text(code, msg);
            res = header == null ? t : new Res(code, t.type, t.body, new String[]{header, msg});
        }
    }
}
