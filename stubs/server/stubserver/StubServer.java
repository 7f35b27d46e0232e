/*
 * Stand-in for the app's hosts (settings JSON, holiday data, APK, weather, news). One small HTTP
 * server that also works as an HTTP proxy: a run points http.proxyHost/http.proxyPort at it, so
 * the URLs in the app stay as they are. Each answer is computed from the request and the small
 * data files in stubs/server/data.
 *
 * Run: javac -d target/stub-server stubs/server/stubserver/*.java
 *      java -cp target/stub-server stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** An answer: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route answers the requests whose path starts with its prefix. */
    public interface Route {
        Reply answer(String path, Map<String, String> query) throws IOException;
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    /** Adds a route for paths starting with the prefix; the first matching route answers. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public File getDataDir() {
        return dataDir;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads a data file as lines, skipping blank lines and those starting with #. */
    public List<String> readLines(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
        return lines;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        exchange.getRequestBody().readAllBytes();
        Reply reply = Reply.notFound();
        try {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    Reply r = e.getValue().answer(path, query);
                    if (r != null) {
                        reply = r;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The server with every host's routes, on the given port (0: any free one). */
    public static StubServer create(int port, File dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        // routes of the weather, news and update hosts are added here
        UpdateRoutes.register(server);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = create(port, new File("stubs/server/data"));
        server.start();
        System.out.println("stub server on 127.0.0.1:" + server.getPort());
    }
}
