// Stand-in for the app's backend server: the service.example, api.example and events-api.example hosts
// (one server on 127.0.0.1:8080, routed by path) and the blob storage (storage.example, 127.0.0.1:80).
// It also stands in for Google's push service: push messages are queued per registered device and
// drained with GET http://127.0.0.1:8080/gcm/messages?registrationId=ID or drainPushes(ID).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The app's backend, in memory, started from the seed file (system property backend.seed, by default
 * stubs/backend/seed.xml under the working directory). Seed accounts are listed in the seed file.
 */
public final class Backend {
    private static Backend running;

    /** The SAS query of each blob container, as handed out at login; it starts with '?'. */
    private final Map<String, String> sas = new HashMap<>();
    private final File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.xml"));
    private Model model;

    private Backend() throws IOException {
        SecureRandom random = new SecureRandom();
        for (String container : new String[] {"images", "personimages"}) {
            sas.put(container, "?sv=2012-02-12&sr=c&sp=rwdl&sig=" + Long.toHexString(random.nextLong()));
        }
        model = Model.load(seed);
        server(8080, this::serveApi);
        server(80, this::serveBlob);
    }

    /** Starts the backend once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** Goes back to the seed state: accounts, tokens, events, posts, pushes, device queues and blobs. */
    public synchronized void reset() {
        model = Model.load(seed);
    }

    /** Takes the push messages queued for a device: each is {notification type name, push message id}. */
    public synchronized List<String[]> drainPushes(String registrationId) {
        List<String[]> queued = model.devices.remove(registrationId);
        return queued == null ? new ArrayList<>() : queued;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in: API on 127.0.0.1:8080, blob storage on 127.0.0.1:80");
    }

    private static void server(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        if (uri.getPath().equals("/gcm/messages")) {
            StringBuilder lines = new StringBuilder();
            for (String[] push : drainPushes(query.get("registrationId"))) lines.append(push[0]).append('\t').append(push[1]).append('\n');
            send(ex, 200, "text/plain; charset=utf-8", lines.toString());
            return;
        }
        synchronized (this) {
            reply = new Api(model, sas).call(uri.getPath(), query, body, ex.getRequestHeaders().getFirst("NoctAccessToken"));
        }
        send(ex, reply == null ? 404 : 200, "application/xml; charset=utf-8", reply == null ? "" : reply);
    }

    /** PUT stores the body text (201), GET returns it (200, 404 if none), DELETE removes it (202, 404 if none). */
    private void serveBlob(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String container = path.length == 3 ? path[1] : "";
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!sas.containsKey(container)) {
            send(ex, 404, "text/plain", "");
            return;
        }
        // The query must match the SAS handed out at login character for character, so an added
        // parameter or a different order is refused with 403. Real blob storage checks the
        // signature instead and accepts extra parameters such as timeout.
        if (!sas.get(container).equals("?" + ex.getRequestURI().getRawQuery())) {
            send(ex, 403, "text/plain", "");
            return;
        }
        String key = container + "/" + path[2], text;
        synchronized (this) {
            switch (ex.getRequestMethod()) {
                case "PUT" -> {
                    // The body is kept as text decoded from UTF-8 and is sent back re-encoded, and
                    // every GET answers application/octet-stream. Real blob storage keeps the
                    // uploaded bytes and content type as they came.
                    model.blobs.put(key, new String(body, StandardCharsets.UTF_8));
                    text = "";
                }
                case "GET" -> text = model.blobs.get(key);
                case "DELETE" -> text = model.blobs.remove(key) == null ? null : "";
                default -> {
                    send(ex, 405, "text/plain", "");
                    return;
                }
            }
        }
        int status = text == null ? 404 : ex.getRequestMethod().equals("PUT") ? 201 : ex.getRequestMethod().equals("GET") ? 200 : 202;
        send(ex, status, "application/octet-stream", text == null ? "" : text);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
