/*
 * Stand-in for the desktop app's pairing server, which can't be had here; not part of the app.
 * Listens on port 8790 of loopback: GET /api/info answers {"app":"MobiCast"}; POST /api/pair answers
 * {"token": a fresh random token} when the JSON body's "code" equals the PIN it was started with,
 * else 403. Run: java stubs/desktop/PairServer.java <pin>
 */
package desktop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PairServer {
    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");

    private PairServer() {}

    /** Starts serving on loopback port 8790 with the given PIN; stop it with stop(0). */
    public static HttpServer start(String pin) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8790), 0);
        server.createContext("/api/info", ex -> answer(ex, 200, "{\"app\":\"MobiCast\"}"));
        server.createContext("/api/pair", ex -> {
            Matcher m = CODE.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("POST".equals(ex.getRequestMethod()) && m.find() && m.group(1).equals(pin)) {
                answer(ex, 200, "{\"token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
            } else {
                answer(ex, 403, "{}");
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
        System.out.println("Pairing server on http://127.0.0.1:8790, PIN " + args[0]);
    }
}
