/*
 * Stub server: the small replacement for every server the app calls (vendor API, config files, images,
 * billing and sign-in stand-ins). Not the vendor's server: it does the API's work from what the callers send,
 * keeps its state while it runs, and listens on port 80 (and 443 with a certificate of its own that the
 * app's JVM trusts) of the address in -Dstub.ip (default 127.0.0.1). Requests are routed by Host and path.
 * Start: mvn -q test-compile exec:java (see README); tests call StubServer.ensureStarted().
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** One route: host ("" for any), path prefix, handler. */
    public interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    private static final List<Object[]> routes = new ArrayList<>();
    private static boolean started;

    /** Adds a route; the longest matching path prefix wins. */
    public static void route(String host, String pathPrefix, Handler handler) {
        routes.add(new Object[] {host, pathPrefix, handler});
    }

    static {
        Files.register();
        IbstApi.register();
        Lessons.register();
        IptvLessons.register();
        Account.register();
        IptvApi.register();
        Billing.register();
        IbstBuyApi.register();
        // each part of the API registers its routes here
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub server on " + ip() + ":80 and :443");
        Thread.currentThread().join();
    }

    static String ip() {
        return System.getProperty("stub.ip", "127.0.0.1");
    }

    /** Starts the server unless one is already listening on the address. */
    public static synchronized void ensureStarted() throws Exception {
        if (started) return;
        InetAddress addr = InetAddress.getByAddress(toBytes(ip()));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
            http.createContext("/", StubServer::dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException alreadyRunning) {
            // a stub server started by the README command is already there
        }
        started = true;
    }

    private static byte[] toBytes(String ip) {
        String[] p = ip.split("\\.");
        return new byte[] {(byte) Integer.parseInt(p[0]), (byte) Integer.parseInt(p[1]),
                (byte) Integer.parseInt(p[2]), (byte) Integer.parseInt(p[3])};
    }

    /** The server's key pair, made once with keytool; its certificate goes into the trust store the app's JVM uses. */
    private static SSLContext sslContext() throws Exception {
        File dir = new File("target");
        dir.mkdirs();
        File keys = new File(dir, "stub-keys.jks");
        File trust = new File(dir, "stub-trust.jks");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        if (!keys.exists() || !trust.exists()) {
            StringBuilder san = new StringBuilder("SAN=ip:" + ip());
            for (String line : java.nio.file.Files.readAllLines(new File("stubs/hosts").toPath())) {
                if (!line.isBlank() && !line.startsWith("#")) san.append(",dns:").append(line.trim());
            }
            run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub", "-ext", san.toString(), "-keystore", keys.getPath(),
                    "-storepass", "stubstub", "-keypass", "stubstub");
            File cer = new File(dir, "stub.cer");
            run(keytool, "-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", "stubstub",
                    "-file", cer.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(),
                    "-keystore", trust.getPath(), "-storepass", "stubstub");
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, "stubstub".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubstub".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    private static void dispatch(HttpExchange he) {
        Exchange ex = new Exchange(he);
        try {
            Object[] best = null;
            for (Object[] r : routes) {
                String host = (String) r[0];
                String prefix = (String) r[1];
                if ((host.isEmpty() || host.equalsIgnoreCase(ex.host)) && ex.path.startsWith(prefix)
                        && (best == null || prefix.length() > ((String) best[1]).length())) {
                    best = r;
                }
            }
            if (best == null) {
                ex.notFound();
            } else {
                ((Handler) best[2]).handle(ex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ex.send(500, "text/plain", String.valueOf(t).getBytes());
        } finally {
            he.close();
        }
    }
}
