package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in backend: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, serving every host name the app
 * calls (the JVM option -Djdk.net.hosts.file points them here). The host does not select anything: the
 * last path segment picks the handler ("Mobile_LoginActivity.php"); a segment no area registered falls
 * back to "*.<extension>" (the images); anything else is 404.
 *
 * System properties: stub.keystore (PKCS12 with the server key, default target/stub/keystore.p12),
 * stub.keystore.password (default changeit), stub.data (data directory, default stubs/backend/data),
 * stub.log (true: one line per request on stdout; main turns it on).
 */
public final class Backend {

    /** A request handler: computes the reply from the request and the data (called holding Data.lock()). */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One area of endpoints; it registers its handlers by path segment. */
    public interface Area {
        void register(Routes routes);
    }

    /** Handlers by last path segment. */
    public static final class Routes {
        private final Map<String, Handler> handlers = new HashMap<>();

        /** Serves the segment (e.g. "Mobile_LoginActivity.php", or "*.png" for every name ending so). */
        public void add(String segment, Handler handler) {
            if (handlers.put(segment, handler) != null) {
                throw new IllegalStateException("stand-in backend: two handlers for " + segment);
            }
        }

        Handler find(String segment) {
            Handler handler = handlers.get(segment);
            int dot = segment.lastIndexOf('.');
            if (handler == null && dot >= 0) {
                handler = handlers.get("*" + segment.substring(dot));
            }
            return handler;
        }
    }

    /** The areas. Adding an area is one line here. */
    private static final Area[] AREAS = {
            new ImageEndpoints(),
            new AccountEndpoints(),
            new ArticleEndpoints(),
            new PartnerEndpoints(),
            new CalendarEndpoints(),
            new ServiceEndpoints(),
            new DocumentEndpoints(),
    };

    private static final String START_LOCK = "stubs.backend.start";

    /** While true the server is down: every request is answered 503. */
    private static volatile boolean down;

    private Backend() {
    }

    /**
     * Starts the server unless it already runs: idempotent within the JVM, across class loaders too
     * (a port already bound, by this JVM or another process, counts as running).
     */
    public static void ensureStarted() {
        start();
    }

    /** Takes the server down (every request answered 503) or brings it back up. */
    public static void down(boolean isDown) {
        down = isDown;
    }

    /** Starts the two listeners that are not bound yet; returns how many this call bound. */
    private static int start() {
        synchronized (START_LOCK) {
            if (System.getProperty(START_LOCK) != null) {
                return 0;
            }
            try {
                Data.store();
                Routes routes = new Routes();
                for (Area area : AREAS) {
                    area.register(routes);
                }
                ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "stub-backend");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress loopback = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
                int bound = 0;
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    serve(https, routes, executor);
                    bound++;
                } catch (BindException e) {
                    // already served
                }
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
                    serve(http, routes, executor);
                    bound++;
                } catch (BindException e) {
                    // already served
                }
                System.setProperty(START_LOCK, "started");
                return bound;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend: cannot start: " + e, e);
            }
        }
    }

    private static void serve(HttpServer server, Routes routes, ExecutorService executor) throws InterruptedException {
        server.createContext("/", exchange -> handle(exchange, routes));
        server.setExecutor(executor);
        // The server's dispatcher thread takes the daemon flag of the thread that starts it: start it from a
        // daemon thread so that a running server never keeps a test JVM alive.
        Thread starter = new Thread(server::start, "stub-backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        // The JDK's own providers by name: Robolectric may put another TLS provider first.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes read the EC parameters from the first security provider once, when first
        // used. Robolectric puts Conscrypt first, which fails there; so the first engine is made with the
        // providers that sit ahead of the JDK's own taken out for that moment.
        List<Provider> ahead = new ArrayList<>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals("SUN")) {
                break;
            }
            ahead.add(provider);
        }
        for (Provider provider : ahead) {
            Security.removeProvider(provider.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < ahead.size(); i++) {
                Security.insertProviderAt(ahead.get(i), i + 1);
            }
        }
        return context;
    }

    private static void handle(HttpExchange exchange, Routes routes) throws IOException {
        Reply reply;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            Request request = new Request(exchange);
            what = request.method + " " + request.host + request.path;
            Handler handler = routes.find(request.segment);
            if (down) {
                reply = Reply.text(503, "The server is down");
            } else if (handler == null) {
                reply = Reply.notFound(request.path);
            } else {
                synchronized (Data.lock()) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Stand-in backend error: " + e);
        }
        if (Boolean.getBoolean("stub.log")) {
            System.out.println("stub-backend: " + what + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The start command: serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("stub.log") == null) {
            System.setProperty("stub.log", "true");
        }
        int bound = start();
        if (bound == 0) {
            System.out.println("stub-backend: ports 443 and 80 are already served; nothing to do");
            return;
        }
        System.out.println("stub-backend: serving https://127.0.0.1:443 and http://127.0.0.1:80, data from "
                + Data.dataDir().getAbsolutePath());
        new CountDownLatch(1).await();
    }
}
