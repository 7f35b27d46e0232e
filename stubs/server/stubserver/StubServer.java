/*
 * Stand-in for the app's hosts (settings JSON, holiday data, APK, weather, news). One small HTTP
 * server that also works as an HTTP proxy: a run points http.proxyHost/http.proxyPort at it, so
 * the URLs in the app stay as they are. For HTTPS URLs (https.proxyHost/https.proxyPort) it takes
 * the proxy's CONNECT and then speaks TLS itself as the host, with the key and self-signed
 * certificate in target/stub-server.p12, which the JDK's keytool makes at the first start. Each
 * answer is computed from the request and the small data files in stubs/server/data.
 *
 * Run: javac -d target/stub-server stubs/server/stubserver/*.java
 *      java -cp target/stub-server stubserver.StubServer [port]
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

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

    /** The HTTPS hosts' key and self-signed certificate; a client trusts the server by it. */
    public static final File KEYSTORE = new File("target/stub-server.p12");
    public static final String KEYSTORE_PASSWORD = "stubserver";

    private final ServerSocket socket;
    private final SSLContext tls;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final File dataDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        tls = tlsContext();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** TLS as the server with the KEYSTORE's key, which keytool makes first if it is missing. */
    private static SSLContext tlsContext() throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", KEYSTORE.getPath(), "-storepass", KEYSTORE_PASSWORD, "-alias", "stub", "-keyalg", "RSA",
                        "-validity", "3650", "-dname", "CN=static.example",
                        "-ext", "san=dns:static.example,dns:static.holiday-data.example,dns:api.example,dns:news.example")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(KEYSTORE, KEYSTORE_PASSWORD.toCharArray()), KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Adds a route for paths starting with the prefix; the first matching route answers. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public File getDataDir() {
        return dataDir;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        workers.shutdownNow();
    }

    /** Reads a data file as lines, skipping blank lines and those starting with #. */
    public List<String> readLines(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
        return lines;
    }

    /**
     * One request a connection. The request line is read as UTF-8, since the JDK's client sends
     * the app's Chinese query text unencoded; a proxy request carries the absolute URL. A CONNECT
     * is answered as a proxy does, then the connection's one request is read over TLS.
     */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            in.readNBytes(length);
            String target = request.length > 1 ? request[1] : "/";
            if (request[0].equals("CONNECT")) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                int colon = target.lastIndexOf(':');
                SSLSocket host = (SSLSocket) tls.getSocketFactory().createSocket(c, target.substring(0, colon),
                        Integer.parseInt(target.substring(colon + 1)), true);
                host.setUseClientMode(false);
                serve(host);
                return;
            }
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            Reply reply = answer(q < 0 ? target : target.substring(0, q), parseQuery(q < 0 ? null : target.substring(q + 1)));
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Reply answer(String path, Map<String, String> query) {
        try {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    Reply r = e.getValue().answer(path, query);
                    if (r != null) {
                        return r;
                    }
                }
            }
            return Reply.notFound();
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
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
        NewsRoutes.add(server);
        UpdateRoutes.add(server);
        WeatherRoutes.add(server);
        return server;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = create(port, new File("stubs/server/data"));
        server.start();
        System.out.println("stub server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
