// Stand-in for the app's backend, for tests and tries: a small HTTP server on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's calls under /app/ (form posts in, JSON out), the three article pages and
 * placeholder photos. The app reaches it as its HTTP and HTTPS proxy, so any Host is accepted and
 * requests are routed by path alone. An https call's tunnel (CONNECT) ends at a TLS server whose key,
 * for api.service.example, is made once with the JDK's keytool in KEYSTORE; the app trusts it
 * through javax.net.ssl.trustStore.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern ARTICLE = Pattern.compile("/app/Account/ShowArticle/(\\d+)");
    private static final String[][] ARTICLES = {
        {"常见问题", "<p>问：洗车需要多长时间？<br>答：标准洗车约30分钟，洗车工会上门服务。</p>"},
        {"服务车型", "<p>我们为轿车、SUV和MPV提供上门洗车服务。</p>"},
        {"关于我们", "<p>我们提供便捷的预约上门洗车服务。</p><p>客服电话：400-000-0000</p>"}};

    public static final String KEYSTORE = "target/stub-tls.p12", PASSWORD = "stand-in";

    private final Store store = new Store();
    /** The port the proxy settings point at: a CONNECT goes on to https, anything else to http. */
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(pool);
            server.createContext("/", this::handle);
            server.start();
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        File file = new File(KEYSTORE);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=api.service.example", "-ext",
                    "SAN=dns:api.service.example", "-validity", "3650", "-storetype", "PKCS12", "-keystore",
                    KEYSTORE, "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return front.getLocalPort(); }
    public Store store() { return store; }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in backend listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                pool.execute(() -> forward(client));
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** Reads the request's head, then joins the app to the server that the head asks for. */
    private void forward(Socket client) {
        try (Socket app = client) {
            InputStream in = app.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket server = new Socket("127.0.0.1", (connect ? https : http).getAddress().getPort())) {
                OutputStream out = app.getOutputStream();
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                pool.execute(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                    } catch (IOException ignored) {
                    }
                });
                // Each reply closes its connection, which ends the tunnel.
                server.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply = path.startsWith("/app/") ? store.call(path.substring(5), form) : null;
            Matcher article = ARTICLE.matcher(path);
            if (reply != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (article.matches() && article.group(1).matches("[123]")) {
                String[] a = ARTICLES[Integer.parseInt(article.group(1)) - 1];
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[0] + "</title></head><body><h3>"
                    + a[0] + "</h3>" + a[1] + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.toLowerCase().matches(".*\\.(jpg|png)")) {
                send(ex, 200, "image/png", placeholder(path.hashCode()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: each call goes where the proxy setting points at that moment.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A 64x64 PNG of one colour, picked from the path so different photos look different. */
    private static byte[] placeholder(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
