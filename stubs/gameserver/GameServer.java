/*
 * Stands in for the game's server on the internet: a small HTTP server on this machine's loopback,
 * on a free port, for the runs and tests that need it. start() also points the app at it through
 * the system property GameApplication reads (hexchest.services_url).
 * It answers:
 *   GET /services  the services list; its HXC entry (field hxc, changeable by tests) names the
 *                  save and profile URLs of this same server, the ads settings and the app version.
 * Further answers are added as one createContext line in start() and one handler method each.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    private final HttpServer http;
    /** Address of this server, e.g. http://127.0.0.1:40123 */
    public final String base;
    /** The services list's HXC entry. */
    public final JSONObject hxc = new JSONObject();

    private GameServer(HttpServer http) throws JSONException {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        hxc.put("id", "HXC");
        hxc.put("savegame_URL", base + "/savegame");
        hxc.put("profile_URL", base + "/profile");
        hxc.put("ad_open_priority", "open,open_backup");
        hxc.put("ad_promo_priority", "promo");
        hxc.put("ad_minigames_priority", "minigames,minigames_backup");
        hxc.put("ad_resume_priority", "resume,resume_backup");
        hxc.put("ad_opencount", 5);
        hxc.put("ad_minigamecount", 3);
        hxc.put("ad_resumecount", 3);
        hxc.put("ad_promo_enabled", true);
        hxc.put("ad_promo_time", 10);
        hxc.put("app_version", 1);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GameServer server;
        try {
            server = new GameServer(http);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/services", server::services);
        http.start();
        System.setProperty("hexchest.services_url", server.base + "/services");
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("hexchest.services_url");
    }

    private void services(HttpExchange exchange) throws IOException {
        String body;
        synchronized (hxc) {
            body = "{\"services\":" + new JSONArray().put(hxc) + "}";
        }
        send(exchange, 200, body);
    }

    /** The query parameters of a request, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The whole request body. */
    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
