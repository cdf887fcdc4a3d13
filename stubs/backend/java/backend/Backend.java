// Backend stand-in: one small HTTP (80) and HTTPS (443) server answering for every host the app
// names. It keeps its data (data.json beside this folder) and its state in memory while it runs and
// answers from them. The JVM running the app reaches it through -Djdk.net.hosts.file and trusts it
// through -Djavax.net.ssl.trustStore (both made by build/test-tls.sh).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static Backend running;

    private final HttpsServer https;
    private final HttpServer http;
    /** The data file as loaded, changed by what the app sends. */
    public JSONObject data;
    /** While true, every request gets 503, as from a server that is down. */
    public volatile boolean down;
    /** Pictures the app uploaded, by the name the stand-in gave them. */
    public final Map<String, byte[]> images = new HashMap<>();

    /** Starts the stand-in once per JVM, or returns it with its data loaded afresh. */
    public static synchronized Backend start() throws Exception {
        if (running == null) running = new Backend();
        running.reset();
        return running;
    }

    private Backend() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Robolectric puts Conscrypt first among the security providers; the JDK's own TLS server
        // then fails its first handshake, so the server's TLS comes from Conscrypt too.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data"))), StandardCharsets.UTF_8));
        images.clear();
        down = false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange);
            Object answer;
            synchronized (this) {
                answer = request.params.containsKey("Action")
                        ? Sns.handle(this, request, exchange.getRequestHeaders().getFirst("Authorization"))
                        : route(request);
            }
            if (answer instanceof Object[]) {
                Object[] xml = (Object[]) answer;
                send(exchange, (Integer) xml[0], "text/xml", xml[1].toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof JSONObject) {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer for a request: JSON, a page, image bytes, or null for an unknown path. */
    private Object route(Request request) throws Exception {
        switch (request.path) {
            case "/service/system":
                return systemInfo();
            case "/login/login-smtown":
                return SignIn.page(this, request);
            case "/member/auth":
            case "/login/auth":
                return Members.auth(this, request);
            case "/member/logout":
                return Members.logout(this, request, false);
            case "/member/delete":
                return Members.logout(this, request, true);
            case "/member/upload-profile":
                return Members.uploadProfile(this, request);
            case "/store/apps/details":
                return "<html><body><div itemprop=\"softwareVersion\"> " + data.getJSONObject("store").getString(request.param("id"))
                        + " </div></body></html>";
            case "/member/profile":
                return Members.profile(this, request);
            case "/login/auth-smtown":
                return Members.authSmtown(this, request);
            case "/service/left-banner":
                return ok(data.getJSONObject("left_banner"));
            case "/member/login":
                return Members.login(this, request);
            case "/member/duplicate-nickname":
                return Members.duplicateNickname(this, request);
            case "/member/update":
                return Members.update(this, request);
            case "/my_artist/list":
                return Artists.myList(this, request);
            case "/my_artist/update":
                return Artists.update(this, request);
            case "/artist/list":
                return Artists.homeList(this, request);
            case "/member/push-list":
                return Artists.pushList(this, request);
            case "/concert/main":
                return Schedules.now(this, request);
            case "/schedule/list":
                return Schedules.list(this, request);
            case "/seat/get-range":
                return Schedules.range(this, request);
            case "/seat/get-info":
                return Schedules.seatInfo(this, request);
            case "/info/terms":
            case "/info/privacy":
                return infoPage(request.path.substring("/info/".length()), request.param("lang"));
            case "/seat/get-info-by-manual":
                return Schedules.ticketSeat(this, request, false);
            case "/seat/get-info-by-barcode":
                return Schedules.ticketSeat(this, request, true);
            case "/seat/update-match":
                return Sticks.updateMatch(this, request);
            case "/service/stick_error_log":
                return Sticks.log(this, request, "stick_errors");
            case "/stick/add-log-firmware-update":
                return Sticks.log(this, request, "firmware_logs");
            case "/service/get-image":
                return images.get(request.param("name"));
            default:
                if (request.path.startsWith("/firmware/")) return Sticks.firmware(this, request);
                return request.path.startsWith("/gift/") ? Schedules.giftPage(this, request) : null;
        }
    }

    private JSONObject systemInfo() throws JSONException {
        JSONObject system = data.getJSONObject("system");
        JSONObject out = new JSONObject(system.toString());
        if (data.has("emergency")) out.put("emergency", data.getJSONObject("emergency"));
        return ok(out);
    }

    /** The terms or privacy page in the asked language, English when the data file lacks it. */
    private String infoPage(String name, String lang) throws JSONException {
        JSONObject texts = data.getJSONObject("info").getJSONObject(name);
        return "<html><body><p>" + texts.optString(lang, texts.getString("en")) + "</p></body></html>";
    }

    static JSONObject ok(Object payload) throws JSONException {
        return reply(1, "success", payload);
    }

    static JSONObject reply(int code, String message, Object payload) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("code", code);
        out.put("message", message);
        out.put("data", payload == null ? new JSONObject() : payload);
        return out;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
