// Stand-in for the app's outside HTTPS servers (log center, portal API): one local HTTPS server on
// port 443 of the address stubs/hosts gives their host names (127.0.0.1).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private static HttpsServer server;

    private StubServers() {}

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        Class<?> sys = systemCopy(StubServers.class);
        if (sys != null) {
            call(sys, "start");
            return;
        }
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            // SunJSSE by name: Robolectric may have put Conscrypt first among the providers
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("log-center.example"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/v3/getKey", LogCenterStub::getKey);
            s.createContext("/v3/log", LogCenterStub::log);
            s.createContext("/api/info/v1/gamehub_version", PortalStub::version);
            s.createContext("/api/qq_group.php", PortalStub::qqGroup);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    /**
     * The copy of cls loaded by the system class loader, or null if cls is that copy (or there is
     * none). Robolectric loads these classes again in its sandbox; the calls are handed to the
     * system copy so one server and one set of records serve the whole JVM.
     */
    static Class<?> systemCopy(Class<?> cls) {
        try {
            Class<?> c = Class.forName(cls.getName(), true, ClassLoader.getSystemClassLoader());
            return c == cls ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Object call(Class<?> cls, String method) {
        try {
            return cls.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
