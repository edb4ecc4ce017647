/*
 * Replacement for the theme and statistics servers (not part of the app). It answers by path,
 * whatever host a request names, so a run points the JVM's HTTP proxy at it.
 * Start: java stubs/server/ThemeServer.java PORT (from the project's root).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ThemeServer {
    /** the app's statistics key */
    static final String KEY = "YOUR_AES_KEY_16B";
    static final Path DIR = Paths.get("stubs", "server");

    private final HttpServer server;
    /** the statistics JSON documents accepted so far */
    public final List<String> statistics = new CopyOnWriteArrayList<>();

    private ThemeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/inputapi/theme/list", this::themeList);
        server.createContext("/img/", this::image);
        server.createContext("/logcollect/behavior/pvuvs/theme", this::statistics);
    }

    public static ThemeServer start(int port) throws IOException {
        ThemeServer themeServer = new ThemeServer(port);
        themeServer.server.start();
        return themeServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void themeList(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || form.get("width") == null) {
            reply(exchange, 400, "text/plain", "POST the screen width".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/json", Files.readAllBytes(DIR.resolve("themes.json")));
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private void statistics(HttpExchange exchange) throws IOException {
        String json;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = Base64.getMimeDecoder().decode(form(exchange).get("STATISTICS_OBJECT"));
            json = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", ("does not decrypt: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!json.startsWith("{") || !json.endsWith("}") || !json.contains("\"themeId\":")
                || !json.matches(".*\"statDate\":\"\\d{4}-\\d\\d-\\d\\d\".*") || !json.contains("\"pvs\":[")) {
            reply(exchange, 400, "text/plain", "not a statistics document".getBytes(StandardCharsets.UTF_8));
            return;
        }
        statistics.add(json);
        System.out.println("statistics: " + json);
        Files.write(DIR.resolve("statistics.log"), (json + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ThemeServer themeServer = start(Integer.parseInt(args[0]));
        System.out.println("theme server on 127.0.0.1:" + themeServer.port());
    }
}
