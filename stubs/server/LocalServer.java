/*
 * Stands in for the app's servers on this machine (goo.gl, app-links.example, ip-api.com,
 * fcm.googleapis.com, firebaseremoteconfig.googleapis.com and the hosts of the data): serves the
 * files of a data folder by request path for every host name, over HTTPS on 127.0.0.1:443 and
 * HTTP on 127.0.0.1:80, and answers the push send (POST /fcm/send) with a new message id.
 *
 * Run: java stubs/server/LocalServer.java <dataDir> <keystore.p12> <hostsFile>
 * At start it makes a self-signed certificate for every name in the hosts file (keytool, PKCS12,
 * store password "changeit") into the keystore path; the JVM that runs the app trusts that file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

    private static final String PASSWORD = "changeit";
    private static final AtomicLong messageIds = new AtomicLong();

    public static void main(String[] args) throws Exception {
        Path dataDir = Paths.get(args[0]).toAbsolutePath().normalize();
        Path keystore = Paths.get(args[1]).toAbsolutePath();
        // bind first: a second server fails here and leaves the running one's certificate alone
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        makeCertificate(keystore, hostNames(Paths.get(args[2])));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService executor = Executors.newCachedThreadPool();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", exchange -> handle(exchange, dataDir));
            server.setExecutor(executor);
            server.start();
        }
        System.out.println("ready");
    }

    /** Every name after the address on each non-comment line of a hosts file. */
    private static Set<String> hostNames(Path hostsFile) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile)) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                names.add(fields[i]);
            }
        }
        return names;
    }

    private static void makeCertificate(Path keystore, Set<String> names) throws Exception {
        Files.createDirectories(keystore.getParent());
        Files.deleteIfExists(keystore);
        List<String> san = new ArrayList<>();
        for (String name : names) {
            san.add("dns:" + name);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + names.iterator().next(), "-ext", "SAN=" + String.join(",", san),
                "-keystore", keystore.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            exchange.getRequestBody().readAllBytes();
            int status;
            byte[] body;
            String type;
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/fcm/send")) {
                status = 200;
                body = ("{\"message_id\": " + messageIds.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                Path file = dataDir.resolve(path.substring(1)).normalize();
                if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
                    status = 200;
                    body = Files.readAllBytes(file);
                    type = contentType(file, body);
                } else {
                    status = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + path + " -> " + status);
        } finally {
            exchange.close();
        }
    }

    private static String contentType(Path file, byte[] body) {
        String name = file.getFileName().toString();
        String start = new String(body, StandardCharsets.UTF_8).trim();
        if (name.endsWith(".json") || start.startsWith("[") || start.startsWith("{")) {
            return "application/json; charset=utf-8";
        }
        return name.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
    }
}
