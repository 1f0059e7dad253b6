// Stand-in for the rates API, which can't be had here: a small HTTP server (plain JDK) that
// serves the endpoints ApiService names from a data folder and records each install source that
// api/log_stats.php is given.
//   java stubs/server/ratesapi/RatesServer.java stubs/data 8080
package ratesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RatesServer {
    private final Path dataDir;
    private final HttpServer server;
    /** Every request path, in order of arrival. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The source of every api/log_stats.php request; null where none was given. */
    public final List<String> loggedSources = new CopyOnWriteArrayList<>();

    public RatesServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The base URL for ApiService (the rates.api.url property), ending with "/". */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/api/log_stats.php")) {
            loggedSources.add(queryParam(exchange.getRequestURI().getRawQuery(), "source"));
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    private static String queryParam(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/data");
        RatesServer server = new RatesServer(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("Rates API stand-in serving " + dir + " at " + server.url());
    }
}
