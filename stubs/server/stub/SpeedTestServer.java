// Stand-in for the speed-test service, which these machines can't reach. Over HTTP it serves the
// config document (the client's location) and the server list; over HTTPS on 127.0.0.1:8080 a GET
// streams bytes and a POST reads its body, each at the rate it is given. It logs each request.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {
    public static final long MAX_TRANSFER_MILLIS = 20000;
    public static SpeedTestServer running;

    /** The server list document, as served. */
    public volatile String serverList = "";
    public volatile String clientLat = "0";
    public volatile String clientLon = "0";
    public volatile String clientCountry = "";
    /** Bytes per second. */
    public volatile int downloadRate = 1000000;
    public volatile int uploadRate = 1000000;
    /** The status a GET is answered with; other than 200 it sends no body. */
    public volatile int downloadStatus = 200;
    /** How long the config and the server list take to answer. */
    public volatile long replyDelayMillis;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public HttpServer configServer;

    /** Starts the servers once per JVM; later calls return the running ones. */
    public static synchronized SpeedTestServer start() throws Exception {
        if (running != null) {
            return running;
        }
        SpeedTestServer server = new SpeedTestServer();
        server.configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.configServer.createContext("/config", exchange -> server.reply(exchange,
                "<settings>\n<client ip=\"127.0.0.1\" lat=\"" + server.clientLat + "\" lon=\"" + server.clientLon
                        + "\" country=\"" + server.clientCountry + "\" />\n</settings>\n"));
        server.configServer.createContext("/servers", exchange -> server.reply(exchange, server.serverList));
        server.configServer.setExecutor(Executors.newCachedThreadPool());
        server.configServer.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer speedServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        speedServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        speedServer.createContext("/", server::transfer);
        speedServer.setExecutor(Executors.newCachedThreadPool());
        speedServer.start();
        running = server;
        return server;
    }

    public String configUrl() {
        return "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config";
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + configServer.getAddress().getPort() + "/servers";
    }

    public void reply(HttpExchange exchange, String body) throws IOException {
        record(exchange);
        try {
            Thread.sleep(replyDelayMillis);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET streams bytes, POST reads the body, both paced at the given rate and bounded in time. */
    public void transfer(HttpExchange exchange) throws IOException {
        record(exchange);
        byte[] buffer = new byte[8192];
        long start = System.currentTimeMillis();
        long done = 0;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                InputStream in = exchange.getRequestBody();
                for (int n = 0; n != -1; done += Math.max(n, 0)) {
                    pace(start, done, uploadRate);
                    n = in.read(buffer, 0, (int) Math.min(buffer.length, allowance(start, done, uploadRate)));
                }
                exchange.sendResponseHeaders(200, -1);
            } else if (downloadStatus != 200) {
                exchange.sendResponseHeaders(downloadStatus, -1);
            } else {
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                while (System.currentTimeMillis() - start < MAX_TRANSFER_MILLIS) {
                    pace(start, done, downloadRate);
                    int n = (int) Math.min(buffer.length, allowance(start, done, downloadRate));
                    out.write(buffer, 0, n);
                    out.flush();
                    done += n;
                }
            }
        } catch (IOException e) {
            // the client hung up
        } finally {
            exchange.close();
        }
    }

    public void record(HttpExchange exchange) {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        log.add(line);
        System.out.println("[stub server] " + line);
    }

    /** Bytes the rate allows beyond done by now. */
    public static long allowance(long start, long done, int rate) {
        return (System.currentTimeMillis() - start) * rate / 1000 - done;
    }

    /** Waits until the rate allows at least one more byte. */
    public static void pace(long start, long done, int rate) throws IOException {
        while (allowance(start, done, rate) < 1) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }
}
