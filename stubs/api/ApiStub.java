package api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the motorbike maker's web API (a sign-in service, not rebuilt here). It listens on
 * loopback only and answers the app's three form posts, each with a "json" field, with the JSON
 * the app's requestJSON reads: {"Not":1,"Error":0} on success, {"Not":0,"Error":code} otherwise.
 * - /movi/user.php records a new user; an e-mail already recorded is refused (Error 1).
 * - /movi/acces.php accepts a recorded e-mail sent with the same passwd text (the app encrypts
 *   with one key and a fixed IV, so the same password gives the same text); else Error 2.
 * - /movi/stats.php keeps the last stats received and accepts them.
 * A body that is not such a form gets Error 3. Users live in memory for the run.
 * The app reaches it through the JVM's proxy settings: http.proxyHost=127.0.0.1, http.proxyPort.
 * Standalone: mvn -q test-compile exec:java -Dexec.mainClass=api.ApiStub -Dexec.classpathScope=test -Dexec.args=PORT
 */
public class ApiStub {

    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public volatile Map<String, String> lastStats;
    private final HttpServer server;

    public ApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (!path.equals("/movi/user.php") && !path.equals("/movi/acces.php") && !path.equals("/movi/stats.php")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> json = readJson(exchange.getRequestBody());
        if (json == null || json.get("email") == null) {
            answer = refuse(3);
        } else if (path.equals("/movi/user.php")) {
            answer = users.putIfAbsent(json.get("email"), json) == null ? accept() : refuse(1);
        } else if (path.equals("/movi/acces.php")) {
            Map<String, String> user = users.get(json.get("email"));
            answer = user != null && user.get("passwd").equals(json.get("passwd")) ? accept() : refuse(2);
        } else {
            lastStats = json;
            answer = accept();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a form body "json=<url-encoded JSON object>"; null when it is not one. */
    private static Map<String, String> readJson(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        String form = bytes.toString("UTF-8");
        if (!form.startsWith("json=")) return null;
        try {
            return new Gson().fromJson(URLDecoder.decode(form.substring(5), "UTF-8"),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (JsonSyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String accept() {
        return "{\"Not\":1,\"Error\":0}";
    }

    private static String refuse(int code) {
        return "{\"Not\":0,\"Error\":" + code + "}";
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on 127.0.0.1:" + stub.port());
    }
}
