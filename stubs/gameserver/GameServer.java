/*
 * Stands in for the game's server on the internet: a small HTTP server on this machine's loopback,
 * on a free port, for the runs and tests that need it. start() also points the app at it through
 * the system property GameApplication reads (hexchest.services_url).
 * It answers:
 *   GET /services  the services list; its HXC entry (field hxc, changeable by tests) names the
 *                  save and profile URLs of this same server, the ads settings and the app version.
 *   GET /cdn/img/champion/splash/<key>_<n>.jpg  a wallpaper: a JPEG in one colour drawn from its
 *                  name (404 for other names); start() points the wallpaper links at this server
 *                  through the system property hexchest.wallpaper_host.
 *   POST /profile  (multipart form, field action) register_name: keeps the name of player_id if it
 *                  is 1-20 letters or digits (else 400 "-1") and no other player has it (else 409
 *                  "-2"); update_profile: keeps the other fields of a registered player.
 *   /savegame?action=save  (multipart form: playerId, gold, rank, file savedgame) keeps the
 *                  player's save; ?action=list&playerId= answers "gold|rank|date" or "-1";
 *                  ?action=load&playerId= answers the kept save (404 "-1" when there is none).
 * Further answers are added as one createContext line in start() and one handler method each.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

public class GameServer {
    private final HttpServer http;
    /** Address of this server, e.g. http://127.0.0.1:40123 */
    public final String base;
    /** The services list's HXC entry. */
    public final JSONObject hxc = new JSONObject();
    /** Profiles by player id (field name to value), the name under "name"; changeable by tests. */
    public final Map<String, Map<String, String>> profiles = new HashMap<>();
    /** Cloud saves by player id: the save's bytes, gold, rank and date; changeable by tests. */
    public final Map<String, Object[]> saves = new HashMap<>();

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
        http.createContext("/profile", server::profile);
        http.createContext("/savegame", server::savegame);
        http.createContext("/cdn/img/champion/splash/", server::wallpaper);
        http.start();
        System.setProperty("hexchest.services_url", server.base + "/services");
        System.setProperty("hexchest.wallpaper_host", server.base);
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("hexchest.services_url");
        System.clearProperty("hexchest.wallpaper_host");
    }

    private void services(HttpExchange exchange) throws IOException {
        String body;
        synchronized (hxc) {
            body = "{\"services\":" + new JSONArray().put(hxc) + "}";
        }
        send(exchange, 200, body);
    }

    private void wallpaper(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/cdn/img/champion/splash/".length());
        if (!name.matches("\\w+_\\d+\\.jpg")) {
            send(exchange, 404, "");
            return;
        }
        BufferedImage picture = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) picture.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        send(exchange, 200, out.toByteArray());
    }

    private void profile(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = form(exchange);
        String action = text(form, "action"), player = text(form, "player_id"), name = text(form, "name");
        synchronized (profiles) {
            if ("register_name".equals(action) && player != null) {
                if (name == null || !name.matches("[\\p{L}\\p{N}]{1,20}")) {
                    send(exchange, 400, "-1");
                    return;
                }
                for (Map.Entry<String, Map<String, String>> other : profiles.entrySet()) {
                    if (!other.getKey().equals(player) && name.equalsIgnoreCase(other.getValue().get("name"))) {
                        send(exchange, 409, "-2");
                        return;
                    }
                }
                profiles.computeIfAbsent(player, id -> new HashMap<>()).put("name", name);
                send(exchange, 200, "1");
            } else if ("update_profile".equals(action) && profiles.containsKey(player)) {
                for (String field : form.keySet()) {
                    if (!field.equals("action") && !field.equals("name")) profiles.get(player).put(field, text(form, field));
                }
                send(exchange, 200, "1");
            } else {
                send(exchange, 400, "-1");
            }
        }
    }

    private void savegame(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String action = query.get("action");
        synchronized (saves) {
            if ("save".equals(action)) {
                Map<String, byte[]> form = form(exchange);
                if (text(form, "playerId") == null || form.get("savedgame") == null) {
                    send(exchange, 400, "-1");
                    return;
                }
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ENGLISH).format(new java.util.Date());
                saves.put(text(form, "playerId"), new Object[]{form.get("savedgame"), text(form, "gold"), text(form, "rank"), date});
                send(exchange, 200, "1");
            } else if ("list".equals(action)) {
                Object[] save = saves.get(query.get("playerId"));
                send(exchange, 200, save == null ? "-1" : save[1] + "|" + save[2] + "|" + save[3]);
            } else if ("load".equals(action) && saves.containsKey(query.get("playerId"))) {
                send(exchange, 200, (byte[]) saves.get(query.get("playerId"))[0]);
            } else {
                send(exchange, 404, "-1");
            }
        }
    }

    /** The parts of a multipart/form-data request body, by field name. */
    static Map<String, byte[]> form(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        // The body starts with "--boundary"; with a CRLF in front every delimiter looks alike.
        byte[] delimiter = ("\r\n--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write('\r');
        all.write('\n');
        all.write(body(exchange));
        byte[] data = all.toByteArray();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < data.length && data[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) break;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(";\\s*name=\"([^\"]*)\"")
                    .matcher(new String(data, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), java.util.Arrays.copyOfRange(data, headersEnd + 4, next));
            at = next;
        }
        return parts;
    }

    static String text(Map<String, byte[]> form, String field) {
        return form.containsKey(field) ? new String(form.get(field), StandardCharsets.UTF_8) : null;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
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
            return in.readAllBytes();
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
