/*
 * Stand-in for the app's servers, which cannot be had here: one small HTTPS server on
 * 127.0.0.1:443 that answers for www.match-api.example, mirror-api.example and www.service.example
 * (the build's hosts file points those names at this machine, and its trust store holds this
 * server's self-signed certificate).
 *   GET  /api/Maclar[?brans=N]  {"maclar":[...]}: the data file's matches, or those whose brans is N
 *   GET  /api/Bitenler          the matches whose durum is not "baslamadi"
 *   GET  /img/NAME              a placeholder image from stubs/stubserver
 *   POST /api/VIPKontrol        the purchase check: it always refuses
 * Settings (system properties): stub.matches, the JSON data file, read anew for every request;
 * stub.keystore, the server's PKCS12 key store (password stub.password, "stubpass" by default).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Each request as "METHOD host path?query [body]", oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stub.password", "stubpass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", StubServer::handle);
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.equals("/api/Maclar")) {
                String brans = query != null && query.startsWith("brans=") ? query.substring(6) : null;
                sendMatches(exchange, brans, false);
            } else if (path.equals("/api/Bitenler")) {
                sendMatches(exchange, null, true);
            } else if (path.equals("/api/VIPKontrol") && exchange.getRequestMethod().equals("POST")) {
                JSONObject request = new JSONObject(body);
                JSONObject answer = new JSONObject();
                answer.put("status", "Refused");
                answer.put("product", request.optString("product"));
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                Path image = Paths.get("stubs", "stubserver", Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(image)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendMatches(HttpExchange exchange, String brans, boolean endedOnly) throws IOException, JSONException {
        byte[] data = Files.readAllBytes(Paths.get(System.getProperty("stub.matches")));
        JSONArray all = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("maclar");
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject match = all.getJSONObject(i);
            if (brans != null && !brans.equals(match.optString("brans"))) {
                continue;
            }
            if (endedOnly && match.optString("durum").equals("baslamadi")) {
                continue;
            }
            chosen.put(match);
        }
        JSONObject answer = new JSONObject();
        answer.put("maclar", chosen);
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
