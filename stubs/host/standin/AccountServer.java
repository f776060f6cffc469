/*
 * Keeps its accounts only in memory for as long as this server object lives, and e-mails nothing.
 * It answers each request it handles with HTTP 200 and puts success or failure only in the JSON
 * "result" field, including for unknown operations.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video account server ("keymaster", a server that can't be had here): HTTPS on a free loopback
 * port, POST JSON to /dahua/&lt;op&gt;. It keeps the accounts it knows (e-mail, id, state, rights, token) and the
 * phones registered to each: register sends a one-time code for a known e-mail, checkotp checks it and registers
 * the phone, verify tells the account's state and rights, gettoken hands a token for an hour, clientlist,
 * clientauth, unregister and maintenance/&lt;event&gt; act on the account. The app's "keymaster_url" setting points
 * at {@link #baseUrl()}.
 */
public class AccountServer {

    /** An account the server knows; result is what verify answers: OK, pending, suspended or support. */
    public static class Account {
        public final String email;
        public final String accid;
        public String result = "OK";
        public boolean addcam = true, adduser = true;
        public int listrev = 1;
        public String token;
        public long tokenExpire;
        String otp;
        long otpExpire;
        String pendingDescr;
        public final Map<String, String[]> clients = new LinkedHashMap<>();
        public final List<String> events = new ArrayList<>();
        /** An installer's work list (vig, nomevig, cli, nomecli), sent with a "support" verify. */
        public final List<Map<String, String>> worklist = new ArrayList<>();

        Account(String email, String accid) {
            this.email = email;
            this.accid = accid;
        }
    }

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Gson gson = new Gson();

    public AccountServer() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext()));
        server.createContext("/dahua/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/dahua/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String email) {
        Account account = new Account(email, "acc" + Math.abs(random.nextInt()));
        byEmail.put(email, account);
        return account;
    }

    /** The one-time code last sent to this e-mail, as the user reads it in the mail. */
    public synchronized String otpOf(String email) {
        Account account = byEmail.get(email);
        return account == null ? null : account.otp;
    }

    /** The account whose token this is, while it holds; else null. */
    public synchronized Account accountOfToken(String token) {
        for (Account account : byEmail.values()) {
            if (token != null && token.equals(account.token) && account.tokenExpire * 1000 > System.currentTimeMillis()) {
                return account;
            }
        }
        return null;
    }

    private Account byId(String accid) {
        for (Account account : byEmail.values()) {
            if (account.accid.equals(accid)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/dahua/".length());
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply;
        synchronized (this) {
            reply = answer(op, request);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject answer(String op, JsonObject request) {
        JsonObject reply = new JsonObject();
        String email = text(request, "email");
        if (op.equals("register")) {
            Account account = byEmail.get(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply.addProperty("result", "Invalid Addresses");
            } else if (account == null) {
                reply.addProperty("result", "email_not_found");
            } else {
                // Nothing is mailed: the code stays on the account, where a test reads it through
                // otpOf. It holds for ten minutes, and each new register replaces it.
                account.otp = String.format("%06d", random.nextInt(1000000));
                account.otpExpire = System.currentTimeMillis() + 10 * 60 * 1000;
                account.pendingDescr = text(request, "descr");
                reply.addProperty("result", "otpsent");
            }
            return reply;
        }
        if (op.equals("checkotp")) {
            Account account = byEmail.get(email);
            if (account == null || account.otp == null || account.otpExpire < System.currentTimeMillis()) {
                reply.addProperty("result", "otp_expired");
            } else if (!account.otp.equals(text(request, "otp"))) {
                reply.addProperty("result", "otp_invalid");
            } else {
                account.otp = null;
                account.clients.put("cl" + Math.abs(random.nextInt()), new String[]{account.pendingDescr, "allow"});
                reply.addProperty("result", "OK");
                reply.addProperty("accid", account.accid);
            }
            return reply;
        }
        Account account = byId(text(request, "accid"));
        if (account == null) {
            reply.addProperty("result", "accid_not_found");
            return reply;
        }
        reply.addProperty("result", "OK");
        if (op.equals("verify")) {
            reply.addProperty("result", account.result);
            reply.addProperty("listrev", account.listrev);
            reply.addProperty("addcam", account.addcam);
            reply.addProperty("adduser", account.adduser);
            if (account.result.equals("support")) reply.add("worklist", gson.toJsonTree(account.worklist));
        } else if (op.equals("gettoken")) {
            account.token = "tk" + Math.abs(random.nextLong());
            account.tokenExpire = System.currentTimeMillis() / 1000 + 3600;
            reply.addProperty("token", account.token);
            reply.addProperty("token_expire", account.tokenExpire);
        } else if (op.equals("clientlist")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, String[]> client : account.clients.entrySet()) {
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("id", client.getKey());
                entry.put("descr", client.getValue()[0]);
                entry.put("status", client.getValue()[1]);
                list.add(entry);
            }
            reply.add("clientlist", gson.toJsonTree(list));
        } else if (op.equals("clientauth")) {
            String[] client = account.clients.get(text(request, "clientid"));
            if (client == null) {
                reply.addProperty("result", "client_not_found");
            } else {
                client[1] = request.has("authorized") && request.get("authorized").getAsBoolean() ? "allow" : "blocked";
            }
        } else if (op.equals("unregister")) {
            account.token = null;
            account.tokenExpire = 0;
            account.clients.clear();
        } else if (op.startsWith("maintenance/")) {
            account.events.add(op.substring("maintenance/".length()) + " " + text(request, "cli_email"));
        } else {
            reply.addProperty("result", "unknown operation " + op);
        }
        return reply;
    }
}
