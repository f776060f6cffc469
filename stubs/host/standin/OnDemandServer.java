package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the on-demand server (a server that can't be had here): HTTPS on a free loopback port, path
 * /mysicep/ondemand?cp=&amp;id=&amp;cmd=query|go|cancel&amp;u=. Each alarm event runs a real countdown; until it ends
 * the user may send the patrol ("go") or ignore the alarm ("cancel"); when it ends the event's default choice holds.
 * Each reply says the default, the state (wait, go, cancelled, unknown) and the seconds remaining.
 */
public class OnDemandServer {

    private static class Event {
        final String defaultChoice;
        final long deadline;
        String state = "wait";
        String decidedBy;

        Event(String defaultChoice, long deadline) {
            this.defaultChoice = defaultChoice;
            this.deadline = deadline;
        }
    }

    private final HttpsServer server;
    private final Map<String, Event> events = new HashMap<>();

    public OnDemandServer() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext()));
        server.createContext("/mysicep/ondemand", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** An alarm event that waits for the user's choice; defaultChoice ("go" or "cancel") holds when time runs out. */
    public synchronized void addEvent(String id, int seconds, String defaultChoice) {
        events.put(id, new Event(defaultChoice, System.currentTimeMillis() + seconds * 1000L));
    }

    /** The event's state: wait, go, cancelled, or unknown for an event this server does not hold. */
    public synchronized String stateOf(String id) {
        Event event = events.get(id);
        return event == null ? "unknown" : settle(event);
    }

    /** Who decided the event: the user name the app sent, or null. */
    public synchronized String decidedBy(String id) {
        Event event = events.get(id);
        return event == null ? null : event.decidedBy;
    }

    public void stop() {
        server.stop(0);
    }

    private String settle(Event event) {
        if (event.state.equals("wait") && System.currentTimeMillis() >= event.deadline) {
            event.state = event.defaultChoice.equals("go") ? "go" : "cancelled";
        }
        return event.state;
    }

    private synchronized JSONObject answer(Map<String, String> query) throws JSONException {
        JSONObject reply = new JSONObject();
        Event event = events.get(query.get("id"));
        if (event == null) {
            return reply.put("state", "unknown").put("remainingtime", 0);
        }
        if (settle(event).equals("wait")) {
            if ("go".equals(query.get("cmd"))) {
                event.state = "go";
                event.decidedBy = query.get("u");
            } else if ("cancel".equals(query.get("cmd"))) {
                event.state = "cancelled";
                event.decidedBy = query.get("u");
            }
        }
        long remaining = event.state.equals("wait") ? (event.deadline - System.currentTimeMillis() + 999) / 1000 : 0;
        return reply.put("default", event.defaultChoice).put("state", event.state).put("remainingtime", remaining);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] body;
        try {
            body = answer(query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
