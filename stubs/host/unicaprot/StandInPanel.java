/*
 * Stand-in, not the real thing: an alarm panel (protocol 11, JSON) for the app to connect to, on a
 * free loopback port, speaking the framing of Frame. It holds a panel's state (model, firmware version, system,
 * communicators, recipients, events, partitions, zones, outputs, users (an administrator and a user
 * "guest") with their passwords, history), checks the login (code, user, password), sends its state
 * as the initial data followed by {"end_data":1}, applies each command
 * document the app sends (arm/disarm a partition, forced arming, bypass a zone, disable a radio or bus device, switch an
 * output, run a scenario (executed when its duration has passed, idle again a few seconds after its end or abort), move a
 * motor, start a programmed event or a smoke generator, the settings of a partition, zone, radio or bus device (the
 * fields sent), a radio device's signal test (its level as signal() holds it) and anti-removal, a device detached, added or
 * removed (the one trigger() hands it, as if triggered by radio while the panel waits), rename a user, set, reset or
 * delete a password or pad code, a radio commander enabled, program an event or a recipient, take a camera's picture,
 * test a surveillance line, the panel code (the next login's), send the configuration again, reboot (its sessions end),
 * maintenance, history pages, system settings (a Wi-Fi pass phrase told back only as set), adding an IP camera), pushes
 * the changed state back and
 * answers {"command_res":{"cmd","result"}}, with an error code where it refuses. openZone(), power() and duration()
 * are the panel's own events (a zone opens: an alarm in an armed partition, kept in its alarm memory;
 * mains power lost: an anomaly; a scenario's duration set at its keypad), pushed to the app when it is connected.
 * startTunnel() puts it behind the MVSNet tunnel (notes A.1): TLS with a certificate made at run
 * time (LoopbackTls), hello.json ->
 * cookie.json -> welcome.json, then the panel session on the same socket (or the device list and
 * the end of the socket for a query). startCloudTunnel() puts it at the end of the alarm cloud's tunnel: TLS with a
 * certificate signed by the build's CA, asking for the app's client certificate, then the panel session.
 */
package unicaprot;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import standin.LoopbackTls;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class StandInPanel implements Closeable {
    static final int RES_OK = 0, RES_ACCESS_DENIED = 8, FORCE_SECONDS = 30, SCENARIO_RESET_SECONDS = 3;
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Behind the tunnel: the MVSNet account (uid), this panel's tunnel id and description; its personal code is "0-" + code. */
    public final String uid, deviceId, descr;
    public final int code;
    private final ServerSocket server;
    private final ObjectNode state = JSON.createObjectNode();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final List<Socket> sessions = new ArrayList<>();
    private final Map<Socket, DataOutputStream> logged = new HashMap<>();
    /** The signal level (0-100) the panel hears from each radio device. */
    private final Map<Integer, Integer> signal = new HashMap<>();
    private final Timer timer = new Timer("stand-in panel scenarios", true);
    /** The device triggered while the panel waits after add (desc, type) or remove (index). */
    private ObjectNode held;
    private int historyCursor;

    /** A plain TCP panel (DIRECT device) with the given code and one administrator user. */
    public static StandInPanel start(int code, String user, String password) throws IOException {
        return new StandInPanel(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()), null, null, null, code, user, password);
    }

    /** The same panel reached through the MVSNet tunnel stand-in (TLS), listed to the account uid as deviceId with descr. */
    public static StandInPanel startTunnel(String uid, String deviceId, String descr, int code, String user, String password)
            throws Exception {
        SSLContext tls = LoopbackTls.serverContext();
        LoopbackTls.trustInThisProcess();
        return new StandInPanel(tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress()),
                uid, deviceId, descr, code, user, password);
    }

    /** The same panel at the end of the alarm cloud's tunnel (TLS, the app's client certificate required). */
    public static StandInPanel startCloudTunnel(int code, String user, String password) throws Exception {
        SSLServerSocket server = (SSLServerSocket) LoopbackTls.cloudContext().getServerSocketFactory()
                .createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        return new StandInPanel(server, null, null, null, code, user, password);
    }

    private StandInPanel(ServerSocket server, String uid, String deviceId, String descr, int code, String user, String password) {
        this.server = server;
        this.uid = uid;
        this.deviceId = deviceId;
        this.descr = descr;
        this.code = code;
        state.put("model", "UN15167").put("version", "3.12");
        ObjectNode system = state.putObject("system");
        system.put("battery", 1).put("power", 1).put("mem_alarm", 0).put("maintenance", 0).put("client_conn", 1)
                .put("support_req", 0).put("disabled_dev", 0).put("exc_zones", 0);
        system.putObject("gsm").put("enabled", 1).put("level", 3).put("gsm", "online").put("gprs_lte", "ok").put("pin_state", "ok")
                .put("apn", "internet");
        system.putObject("lan").put("dhcp", 0).put("ip", "10.0.0.50").put("mask", "255.255.255.0").put("gw", "10.0.0.1")
                .put("dns1", "10.0.0.1").put("dns2", "10.0.0.2").put("host", "unica").put("lan_wifi", "ok");
        system.putObject("wifi").put("enabled", 0).put("status", "off");
        system.putObject("surv").put("code", code).put("primary_addr", "10.0.1.1").put("secondary_addr", "10.0.1.2")
                .put("tcp_port", 5000).put("udp_port", 5001).put("cid_phone", "+390002").put("sms_data_phone", "+390003")
                .put("pri_lan_test", "idle").put("sec_lan_test", "idle").put("pri_gprs_test", "idle").put("sec_gprs_test", "idle")
                .put("cid_test", "idle").put("sms_data_test", "idle");
        system.put("alarm_time", 120);
        state.putObject("test").put("maint_visible", 1).put("siren_visible", 1);
        system.putObject("date_time").put("date", "01/01/2025").put("time", "10:00").put("dst", "auto").put("time_zone", 100);
        ArrayNode partitions = state.putArray("partitions");
        partitions.addObject().put("index", 1).put("desc", "House").put("armed", "dis").put("access", 1).put("force_arm", 0)
                .putArray("mem_alarm_list");
        partitions.addObject().put("index", 2).put("desc", "Garage").put("armed", "dis").put("access", 1).put("force_arm", 0)
                .putArray("mem_alarm_list");
        ArrayNode zones = state.putArray("zones");
        zones.addObject().put("index", 1).put("desc", "Front door").put("enabled", 1).put("open", 0).put("access", 1)
                .put("bypassable", "no").putArray("partitions_list").add(1);
        zones.addObject().put("index", 2).put("desc", "Garage window").put("enabled", 1).put("open", 1).put("access", 1)
                .put("bypassable", "single").putArray("partitions_list").add(2);
        ArrayNode outputs = state.putArray("outputs");
        outputs.addObject().put("index", 1).put("desc", "Garden light").put("enabled", 1).put("status", 0);
        outputs.addObject().put("index", 2).put("desc", "Siren relay").put("enabled", 0).put("status", 0); // refused: access denied
        state.putArray("scenarios").addObject().put("index", 1).put("desc", "Night").put("icon", 0).put("status", 0).put("duration", 30);
        state.putArray("motors").addObject().put("index", 1).put("desc", "Gate");
        state.putArray("prog_events").addObject().put("index", 1).put("desc", "Watering");
        state.putArray("smoke_dev").addObject().put("index", 1).put("desc", "Fog generator");
        state.putArray("ipc");
        state.putArray("rf_dev").addObject().put("index", 1).put("desc", "Hall camera").put("type", "PIR").put("camera", 1)
                .put("enabled", 1);
        signal.put(1, 70);
        state.putArray("rs485");
        state.putArray("hs485");
        state.putArray("phone").addObject().put("index", 1).put("name", "Anna").put("num", "+390004").put("use", "sms");
        state.putArray("events").addObject().put("index", 1).put("page", 5).put("desc", "Program 1").putArray("calls").add(1);
        system.putArray("anomalies");
        system.putArray("infos_force");
        infos();
        ArrayNode users = state.putArray("users");
        users.addObject().put("index", 1).put("desc", user).put("type", "ADM").put("no_cfg", 0).put("enabled", 1).put("password", "valid")
                .put("list_pos", 1).put("padcode", "none");
        passwords.put(1, password);
        users.addObject().put("index", 2).put("desc", "guest").put("type", "USR").put("enabled", 1).put("password", "default").put("list_pos", 2)
                .put("padcode", "valid").put("armer", 0).put("tag_status", 0).put("rc_status", 0).put("rc_enabled", 1);
        passwords.put(2, "guest");
        state.putArray("history");
        new Thread(this::accept, "stand-in panel").start();
    }

    /** The address to put in the device settings (keyIP / ipco). */
    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** A copy of the panel's state. */
    public synchronized ObjectNode state() {
        return state.deepCopy();
    }

    @Override
    public synchronized void close() throws IOException {
        timer.cancel();
        server.close();
        for (Socket s : sessions) s.close();
    }

    /** A restart: logged, and every session is closed (the app sees the connection end). */
    private void reboot() {
        log("reboot");
        for (Socket s : sessions) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    sessions.add(s);
                }
                new Thread(() -> session(s), "stand-in panel session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (uid != null && !tunnelHello(in, out)) return;
            Frame login = Frame.read(in);
            if (login == null || !login.name.equals("login.json")) return;
            int user = login(JSON.readTree(login.content));
            frame(out, "login.json", JSON.createObjectNode().put("result", user < 0 ? RES_ACCESS_DENIED : RES_OK).put("proto", 11));
            if (user < 0) {
                // the app hangs up once it has read the refusal
                s.setSoTimeout(10000);
                while (in.read() >= 0) continue;
                return;
            }
            synchronized (this) {
                user(user).put("logged", 1);
                for (ObjectNode document : configuration(true)) frame(out, "panel.json", document);
                logged.put(socket, out);
            }
            for (Frame f = Frame.read(in); f != null && !f.name.equals("bye.json"); f = Frame.read(in)) {
                if (!f.name.equals("panel.json")) continue;
                JsonNode command = JSON.readTree(f.content);
                List<ObjectNode> answers;
                synchronized (this) {
                    answers = apply(user, command);
                }
                for (ObjectNode a : answers) frame(out, "panel.json", a);
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            synchronized (this) {
                sessions.remove(socket);
                logged.remove(socket);
            }
        }
    }

    /**
     * The panel's state, one document a part, then {"end_data":1}; without the live parts (partitions, zones,
     * outputs, scenarios, motors ...) when the app asks for the configuration again (send_cfg).
     */
    private synchronized List<ObjectNode> configuration(boolean live) {
        List<ObjectNode> documents = new ArrayList<>();
        for (String key : new String[] {"model", "version", "system", "users", "phone", "events", "test", "rf_dev", "rs485", "hs485",
                "partitions", "zones", "outputs", "scenarios", "motors", "prog_events", "smoke_dev"}) {
            if (live || !key.equals("partitions")) documents.add(JSON.createObjectNode().set(key, state.get(key).deepCopy()));
            else break;
        }
        documents.add(JSON.createObjectNode().put("end_data", 1));
        return documents;
    }

    /** MVSNet: hello.json -> cookie.json, welcome.json. True when the panel session follows. */
    private boolean tunnelHello(DataInputStream in, DataOutputStream out) throws IOException {
        Frame hello = Frame.read(in);
        if (hello == null || !hello.name.equals("hello.json")) return false;
        JsonNode h = JSON.readTree(hello.content);
        boolean known = uid.equals(h.path("auth3").path("uid").asText());
        ObjectNode cookie = JSON.createObjectNode();
        if (known) cookie.putObject("auth3").put("uid", uid).put("new-sid", UUID.randomUUID().toString());
        frame(out, "cookie.json", cookie);
        String target = h.path("sensale-connect-to").asText(null);
        ObjectNode welcome = JSON.createObjectNode();
        if (!known) welcome.put("result", "Unknown user");
        else if (target != null && !target.equals(deviceId)) welcome.put("result", "Unknown device");
        else welcome.put("result", "OK");
        if (known) welcome.putArray("sensale-list").addObject().put("id", deviceId).put("codper", "0-" + code)
                .put("descr", descr);
        frame(out, "welcome.json", welcome);
        return target != null && welcome.get("result").asText().equals("OK");
    }

    /** The index of the user the login names, or -1. */
    private synchronized int login(JsonNode login) {
        if (login.path("code").asInt(-1) != state.get("system").get("surv").get("code").asInt()) return -1;
        for (JsonNode u : state.get("users")) {
            int index = u.get("index").asInt();
            if (u.path("desc").asText().equals(login.path("user").asText()) && u.path("enabled").asInt() == 1
                    && login.path("password").asText().equals(passwords.get(index))) return index;
        }
        return -1;
    }

    /** Applies one command document; returns the documents to push back. */
    private List<ObjectNode> apply(int user, JsonNode command) {
        List<ObjectNode> answers = new ArrayList<>();
        command.fieldNames().forEachRemaining(key -> {
            JsonNode value = command.get(key);
            String result;
            switch (key) {
                case "end_data":
                    return;
                case "cmd": // send_cfg: the configuration again, as at the login; reboot: the sessions end
                    if (value.asText().equals("send_cfg")) answers.addAll(configuration(false));
                    if (value.asText().equals("reboot")) reboot();
                    result = value.asText().matches("send_cfg|reboot") ? null : "err_wrong_param";
                    break;
                case "partitions":
                case "zones":
                case "rf_dev":
                case "rs485":
                case "hs485":
                case "outputs":
                    result = items(key, value, answers);
                    break;
                case "scenarios":
                case "motors":
                case "prog_event":
                case "smoke_dev":
                    result = actions(key, value, answers);
                    break;
                case "users":
                    result = users(user, value, answers);
                    break;
                case "events":
                case "phone":
                    result = update(key, value, answers);
                    break;
                case "test":
                    result = test(value.path("cmd").asText(), answers);
                    break;
                case "image_req":
                    result = capture(value, answers);
                    break;
                case "history":
                    result = history(value, answers);
                    break;
                case "ipc":
                    result = ipc(value, answers);
                    break;
                case "system":
                    if (!user(user).path("type").asText().equals("USR")) {
                        ObjectNode change = value.deepCopy();
                        JsonNode lineTest = change.path("surv").path("cmd");
                        if (lineTest.isTextual()) { // a surveillance line test, answered by the station
                            ((ObjectNode) change.get("surv")).remove("cmd");
                            ((ObjectNode) change.get("surv")).put(lineTest.asText(), "rx");
                        }
                        if (change.path("wifi").path("phrase").isTextual()) { // Wi-Fi's pass phrase: told back only as set
                            ((ObjectNode) change.get("wifi")).remove("phrase");
                            ((ObjectNode) change.get("wifi")).put("phrase_set", 1);
                        }
                        merge(((ObjectNode) state.get("system")), change);
                        answers.add(JSON.createObjectNode().set("system", change));
                        result = "ok";
                    } else {
                        result = "err_access_denied";
                    }
                    break;
                default:
                    result = "err_wrong_param";
            }
            if (result != null) {
                ObjectNode res = JSON.createObjectNode();
                res.putObject("command_res").put("cmd", key).put("result", result);
                answers.add(res);
            }
        });
        return answers;
    }

    /**
     * [{index, fields}] without cmd: the settings sent, merged and told back (a zone's new func: the whole zone, which the
     * app takes in place of its own). [{index, cmd}] on partitions (arm, perim, disarm, mem_delete), zones (on/enable,
     * off/disable: bypass), radio and bus devices (enable, disable, sync: its settings sent to it, nothing changes here;
     * test: test_res, the level the panel hears; pos_rec, pos_rem: antirem; detach, or remove for a bus device: dropped,
     * cmd_res "removed") and outputs (on, off). [{cmd: add|remove}] without index: the device trigger() hands, added at the
     * next free index, enabled, or removed; with none the panel keeps waiting (nothing sent); cancel ends the wait. Arming
     * over an open zone sets the partition's force_arm (the seconds the app has to confirm) and lists the open zones of the
     * partitions it forces in infos_force; the same command sent again while force_arm is set arms it anyway. An open zone
     * that is not bypassable keeps its partition from arming (err_command_fail), and can't be bypassed either.
     */
    private String items(String key, JsonNode list, List<ObjectNode> answers) {
        ArrayNode changed = JSON.createArrayNode();
        List<Integer> forced = new ArrayList<>();
        String result = "ok";
        for (JsonNode c : list) {
            int index = c.path("index").asInt();
            String cmd = c.path("cmd").asText();
            if (cmd.equals("cancel")) continue;
            if (cmd.matches("add|remove") && !c.has("index")) {
                if (held == null || !held.has(cmd.equals("add") ? "desc" : "index")) return null;
                ObjectNode device = held;
                held = null;
                if (cmd.equals("remove")) {
                    index = device.get("index").asInt();
                } else {
                    for (index = 1; find(key, index) != null; index++) continue;
                    ((ArrayNode) state.get(key)).add(device.put("index", index).put("enabled", 1));
                    changed.add(device.deepCopy());
                    log(key + " " + index + " add");
                    continue;
                }
            }
            ObjectNode item = find(key, index);
            if (item == null) {
                result = "err_no_valid_id";
                continue;
            }
            ObjectNode change = JSON.createObjectNode().put("index", item.get("index").asInt());
            if (cmd.isEmpty()) {
                change.setAll((ObjectNode) c.deepCopy());
            } else if (key.equals("partitions")) {
                String armed = cmd.equals("arm") ? "tot" : cmd.equals("perim") ? "per" : cmd.equals("disarm") ? "dis" : null;
                if (cmd.equals("mem_delete")) {
                    change.put("alarmed_zones", 0);
                    change.putArray("mem_alarm_list");
                    ((ArrayNode) item.get("mem_alarm_list")).removeAll();
                    memAlarm(answers);
                } else if (armed == null) {
                    result = "err_wrong_param";
                    continue;
                } else if (!armed.equals("dis") && openZone(item.get("index").asInt(), "no")) {
                    result = "err_command_fail";
                    continue;
                } else if (!armed.equals("dis") && openZone(item.get("index").asInt(), null) && item.path("force_arm").asInt() == 0) {
                    forced.add(item.get("index").asInt());
                    change.put("force_arm", FORCE_SECONDS);
                } else {
                    change.put("armed", armed);
                    item.put("force_arm", 0); // not pushed: the app opens its forcing screen on every force_arm it gets
                }
            } else if (key.equals("zones") && cmd.equals("disable") && item.path("bypassable").asText().equals("no")) {
                result = "err_command_fail";
                continue;
            } else if (key.matches("zones|rf_dev|rs485|hs485") && (cmd.equals("enable") || cmd.equals("disable"))) {
                change.put("enabled", cmd.equals("enable") ? 1 : 0);
            } else if (key.equals("rf_dev") && cmd.equals("sync")) {
                // nothing changes in the panel's state
            } else if (key.equals("rf_dev") && cmd.equals("test")) {
                change.put("test_res", signal.getOrDefault(index, 0));
            } else if (key.equals("rf_dev") && cmd.matches("pos_rec|pos_rem")) {
                change.put("antirem", cmd.equals("pos_rec") ? 1 : 0);
            } else if (key.matches("rf_dev|rs485|hs485") && cmd.matches("detach|remove")) {
                ArrayNode devices = (ArrayNode) state.get(key);
                for (int i = devices.size() - 1; i >= 0; i--) if (devices.get(i) == item) devices.remove(i);
                change.put("cmd_res", "removed");
            } else if (cmd.equals("on") || cmd.equals("off")) {
                if (key.equals("outputs") && item.path("enabled").asInt() == 0) {
                    result = "err_access_denied";
                    continue;
                }
                change.put(key.equals("zones") ? "enabled" : "status", cmd.equals("on") ? 1 : 0);
            } else {
                result = "err_wrong_param";
                continue;
            }
            merge(item, change);
            changed.add(change.has("func") ? item.deepCopy() : change);
            log(key + " " + item.get("index").asInt() + " " + (cmd.isEmpty() ? "settings" : cmd));
        }
        if (!forced.isEmpty()) {
            ArrayNode open = JSON.createArrayNode();
            for (JsonNode z : state.get("zones")) {
                boolean inForced = false;
                for (JsonNode p : z.path("partitions_list")) inForced |= forced.contains(p.asInt());
                if (inForced && z.path("open").asInt() == 1 && z.path("enabled").asInt() == 1) open.add(z.get("desc").asText());
            }
            ((ObjectNode) state.get("system")).set("infos_force", open);
            answers.add(JSON.createObjectNode().set("system", JSON.createObjectNode().set("infos_force", open.deepCopy())));
        }
        if (!changed.isEmpty()) answers.add(JSON.createObjectNode().set(key, changed));
        return result;
    }

    /**
     * [{index, cmd}] on scenarios (start, abort: status 1 running with its duration, 3 aborted, with start_time; see
     * scenarioNext), motors (open, close, partial), prog_event (start) and smoke_dev (start); each action goes into the history.
     */
    private String actions(String key, JsonNode list, List<ObjectNode> answers) {
        String stateKey = key.equals("prog_event") ? "prog_events" : key;
        ArrayNode changed = JSON.createArrayNode();
        String result = "ok";
        for (JsonNode c : list) {
            ObjectNode item = find(stateKey, c.path("index").asInt());
            String cmd = c.path("cmd").asText();
            boolean known = key.equals("motors") ? cmd.matches("open|close|partial")
                    : key.equals("scenarios") ? cmd.matches("start|abort") : cmd.equals("start");
            if (item == null) {
                result = "err_no_valid_id";
                continue;
            }
            if (!known) {
                result = "err_wrong_param";
                continue;
            }
            if (key.equals("scenarios")) {
                ObjectNode change = JSON.createObjectNode().put("index", item.get("index").asInt())
                        .put("status", cmd.equals("start") ? 1 : 3).put("start_time", System.currentTimeMillis() / 1000);
                if (cmd.equals("start")) change.put("duration", item.path("duration").asInt()); // the app's countdown
                merge(item, change);
                changed.add(change);
                scenarioNext(item.get("index").asInt(), change.get("start_time").asLong(), cmd.equals("start") ? 1 : 3,
                        cmd.equals("start") ? item.path("duration").asInt() : SCENARIO_RESET_SECONDS);
            }
            log(stateKey + " " + item.get("index").asInt() + " " + cmd);
        }
        if (!changed.isEmpty()) answers.add(JSON.createObjectNode().set(stateKey, changed));
        return result;
    }

    /**
     * In the seconds given, the scenario still in that status since that start goes on, pushed: running (1) to executed
     * (2), executed or aborted (3) to idle (0) SCENARIO_RESET_SECONDS later.
     */
    private void scenarioNext(int index, long start, int status, int seconds) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInPanel.this) {
                    ObjectNode scenario = find("scenarios", index);
                    if (scenario.get("status").asInt() != status || scenario.get("start_time").asLong() != start) return;
                    scenario.put("status", status == 1 ? 2 : 0);
                    push(List.of(JSON.createObjectNode().set("scenarios", JSON.createArrayNode().add(JSON.createObjectNode()
                            .put("index", index).put("status", status == 1 ? 2 : 0)))));
                    if (status == 1) scenarioNext(index, start, 2, SCENARIO_RESET_SECONDS);
                }
            }
        }, seconds * 1000L);
    }

    /** The installer sets a scenario's duration (seconds) at the panel's keypad. */
    public synchronized void duration(int scenario, int seconds) {
        find("scenarios", scenario).put("duration", seconds);
        push(List.of(JSON.createObjectNode().set("scenarios", JSON.createArrayNode().add(JSON.createObjectNode()
                .put("index", scenario).put("duration", seconds)))));
    }

    /** The signal level (0-100) the panel hears from a radio device, told by its signal test. */
    public synchronized void signal(int device, int level) {
        signal.put(device, level);
    }

    /** A device triggered by radio while the panel waits after add: it is enrolled with its description and type. */
    public synchronized void trigger(String desc, String type) {
        held = JSON.createObjectNode().put("desc", desc).put("type", type);
    }

    /** The device at this index triggered by radio while the panel waits after remove: it is removed. */
    public synchronized void trigger(int index) {
        held = JSON.createObjectNode().put("index", index);
    }

    /**
     * The panel's input: a zone opens or closes. The open zones are listed in infos; an enabled zone opening in an
     * armed partition raises an alarm, kept in the partition's mem_alarm_list and the system's mem_alarm.
     */
    public synchronized void openZone(int index, boolean open) {
        ObjectNode zone = find("zones", index);
        zone.put("open", open ? 1 : 0);
        List<ObjectNode> changes = new ArrayList<>();
        changes.add(JSON.createObjectNode().set("zones", JSON.createArrayNode().add(JSON.createObjectNode()
                .put("index", index).put("open", open ? 1 : 0))));
        changes.add(JSON.createObjectNode().set("system", JSON.createObjectNode().set("infos", infos().deepCopy())));
        ArrayNode partitions = JSON.createArrayNode();
        for (JsonNode p : zone.get("partitions_list")) {
            ObjectNode partition = find("partitions", p.asInt());
            if (!open || zone.get("enabled").asInt() == 0 || partition.get("armed").asText().equals("dis")) continue;
            ((ArrayNode) partition.get("mem_alarm_list")).add(zone.get("desc").asText() + " alarm");
            partition.put("alarmed_zones", 1);
            partitions.addObject().put("index", p.asInt()).put("alarmed_zones", 1)
                    .set("mem_alarm_list", partition.get("mem_alarm_list").deepCopy());
            log("alarm zone " + index);
        }
        if (!partitions.isEmpty()) changes.add(JSON.createObjectNode().set("partitions", partitions));
        memAlarm(changes);
        push(changes);
    }

    /** Mains power lost or back: system power, and the anomaly it gives. */
    public synchronized void power(boolean on) {
        ObjectNode system = (ObjectNode) state.get("system");
        system.put("power", on ? 1 : 0);
        ArrayNode anomalies = system.putArray("anomalies");
        if (!on) anomalies.addObject().put("device", "Panel").put("desc", "Mains power failure");
        push(List.of(JSON.createObjectNode().set("system", JSON.createObjectNode().put("power", on ? 1 : 0)
                .set("anomalies", anomalies.deepCopy()))));
    }

    /** system.infos: the open zones. */
    private ArrayNode infos() {
        ArrayNode infos = ((ObjectNode) state.get("system")).putArray("infos");
        for (JsonNode z : state.get("zones")) if (z.get("open").asInt() == 1) infos.add(z.get("desc").asText() + " open");
        return infos;
    }

    /** system.mem_alarm follows the partitions' alarm memories. */
    private void memAlarm(List<ObjectNode> changes) {
        int memory = 0;
        for (JsonNode p : state.get("partitions")) if (p.get("mem_alarm_list").size() > 0) memory = 1;
        ((ObjectNode) state.get("system")).put("mem_alarm", memory);
        changes.add(JSON.createObjectNode().set("system", JSON.createObjectNode().put("mem_alarm", memory)));
    }

    private void push(List<ObjectNode> changes) {
        for (DataOutputStream out : logged.values()) {
            try {
                for (ObjectNode c : changes) frame(out, "panel.json", c);
            } catch (IOException e) {
                // that session is ending
            }
        }
    }

    /** An open, not bypassed zone of the partition (with the given bypassable setting, or any) keeps it from arming. */
    private boolean openZone(int partition, String bypassable) {
        for (JsonNode z : state.get("zones")) {
            if (z.path("open").asInt() == 1 && z.path("enabled").asInt() == 1
                    && (bypassable == null || bypassable.equals(z.path("bypassable").asText()))) {
                for (JsonNode p : z.path("partitions_list")) if (p.asInt() == partition) return true;
            }
        }
        return false;
    }

    /**
     * [{index, desc or a setting}], [{index, password (PwCrypt's) or padcode (PadCodeCrypt's)}],
     * [{index, cmd: set_default_pw|del_pw|set_default_padcode|del_padcode|enable|disable|set_tag|del_tag|set_rc|del_rc|
     * enable_rc|disable_rc|canc_tag|canc_rc}] (a cancel ends the wait for a tag or commander: nothing changes); only
     * administrators change others.
     */
    private String users(int user, JsonNode list, List<ObjectNode> answers) {
        ArrayNode changed = JSON.createArrayNode();
        String result = "ok";
        for (JsonNode c : list) {
            int index = c.path("index").asInt();
            ObjectNode item = find("users", index);
            if (item == null) {
                result = "err_no_valid_id";
                continue;
            }
            if (index != user && !user(user).path("type").asText().equals("ADM")) {
                result = "err_access_denied";
                continue;
            }
            ObjectNode change = JSON.createObjectNode().put("index", index);
            c.fieldNames().forEachRemaining(f -> { // desc and the user's settings (armer, otp_req ...)
                if (!f.matches("index|cmd|password|padcode")) change.set(f, c.get(f).deepCopy());
            });
            if (c.has("padcode")) change.put("padcode", "valid"); // PadCodeCrypt's code: the panel tells its state
            if (c.has("password")) {
                passwords.put(index, ShadowConnect.unhex(c.get("password").asText()));
                change.put("password", "valid");
            }
            if (c.path("cmd").asText().matches("enable|disable")) {
                change.put("enabled", c.get("cmd").asText().equals("enable") ? 1 : 0);
            } else if (c.path("cmd").asText().matches("(set|del)_(tag|rc)")) { // a tag or a radio commander learnt at once
                change.put(c.get("cmd").asText().substring(4) + "_status", c.get("cmd").asText().startsWith("set") ? 1 : 0);
            } else if (c.path("cmd").asText().equals("set_default_pw")) {
                passwords.put(index, item.path("desc").asText());
                change.put("password", "default");
            } else if (c.path("cmd").asText().equals("del_pw")) {
                passwords.remove(index);
                change.put("password", "none");
            } else if (c.path("cmd").asText().matches("(set_default|del)_padcode")) {
                change.put("padcode", c.get("cmd").asText().startsWith("del") ? "none" : "default");
            } else if (c.path("cmd").asText().matches("(enable|disable)_rc")) {
                change.put("rc_enabled", c.get("cmd").asText().startsWith("enable") ? 1 : 0);
            } else if (c.path("cmd").asText().matches("canc_(tag|rc)")) {
                continue;
            } else if (c.has("cmd")) {
                result = "err_wrong_param";
                continue;
            }
            merge(item, change);
            changed.add(change);
        }
        if (!changed.isEmpty()) answers.add(JSON.createObjectNode().set("users", changed));
        return result;
    }

    /** [{index, fields}] on events and phone (recipients): the fields given replace the item's. */
    private String update(String key, JsonNode list, List<ObjectNode> answers) {
        for (JsonNode c : list) {
            ObjectNode item = find(key, c.path("index").asInt());
            if (item == null) return "err_no_valid_id";
            merge(item, c);
        }
        answers.add(JSON.createObjectNode().set(key, list.deepCopy()));
        return "ok";
    }

    /**
     * {cmd: capture, id_sens}: the camera of that radio device takes a picture (a small PNG drawn now), sent as
     * image {id_sens, id_img, data (base64) in two chunks with their progress}, then {status: end}.
     */
    private String capture(JsonNode request, List<ObjectNode> answers) {
        ObjectNode camera = find("rf_dev", request.path("id_sens").asInt());
        if (!request.path("cmd").asText().equals("capture")) return "err_wrong_param";
        if (camera == null || camera.path("camera").asInt() != 1) return "err_no_valid_id";
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0xFF8800);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            return "err_command_fail";
        }
        String data = java.util.Base64.getEncoder().encodeToString(png.toByteArray());
        int half = data.length() / 2;
        answers.add(JSON.createObjectNode().set("image", JSON.createObjectNode().put("id_sens", camera.get("index").asInt())
                .put("id_img", 1).put("data", data.substring(0, half)).put("prog", 50)));
        answers.add(JSON.createObjectNode().set("image", JSON.createObjectNode().put("data", data.substring(half)).put("prog", 100)));
        answers.add(JSON.createObjectNode().set("image", JSON.createObjectNode().put("status", "end")));
        log("image " + camera.get("index").asInt());
        return null;
    }

    private String test(String cmd, List<ObjectNode> answers) {
        if (cmd.equals("start_siren")) {
            log("siren test");
            return "ok";
        }
        if (!cmd.equals("set_man_on") && !cmd.equals("set_man_off")) return "err_wrong_param";
        ((ObjectNode) state.get("system")).put("maintenance", cmd.equals("set_man_on") ? 1 : 0);
        ObjectNode change = JSON.createObjectNode();
        change.putObject("system").put("maintenance", state.get("system").get("maintenance").asInt());
        answers.add(change);
        return "ok";
    }

    /** {type, from: begin|current, next: N}: the next N entries, newest first; err_end_of_list past the last. */
    private String history(JsonNode request, List<ObjectNode> answers) {
        ArrayNode all = (ArrayNode) state.get("history");
        if (request.path("from").asText().equals("begin")) historyCursor = 0;
        ArrayNode page = JSON.createArrayNode();
        for (int n = Math.max(1, request.path("next").asInt(9)); n > 0 && historyCursor < all.size(); n--) {
            page.add(all.get(all.size() - 1 - historyCursor++).deepCopy());
        }
        if (page.isEmpty()) return "err_end_of_list";
        answers.add(JSON.createObjectNode().set("history", page));
        return null;
    }

    /** [{cmd:"add", desc, ip, us, pw, sn}]: each camera becomes an IP-camera zone (burglary) at the next index, up to 8. */
    private String ipc(JsonNode list, List<ObjectNode> answers) {
        ArrayNode cameras = (ArrayNode) state.get("ipc"), added = JSON.createArrayNode();
        for (JsonNode c : list) {
            if (!c.path("cmd").asText().equals("add")) return "err_wrong_param";
            if (cameras.size() == 8) return "err_full";
            ObjectNode camera = ((ObjectNode) c.deepCopy()).put("index", cameras.size() + 1).put("func", "burg").put("enabled", 1);
            camera.remove("cmd");
            cameras.add(camera);
            added.add(camera.deepCopy().without("pw"));
            log("ipc " + camera.get("index").asInt() + " add");
        }
        answers.add(JSON.createObjectNode().set("ipc", added));
        return "ok";
    }

    private void log(String event) {
        ArrayNode history = (ArrayNode) state.get("history");
        int index = history.size() + 1;
        history.addObject().put("index", index).put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date())).put("event", event);
    }

    private ObjectNode user(int index) {
        return find("users", index);
    }

    private ObjectNode find(String key, int index) {
        for (JsonNode item : state.get(key)) if (item.path("index").asInt() == index) return (ObjectNode) item;
        return null;
    }

    private static void merge(ObjectNode into, JsonNode change) {
        change.fieldNames().forEachRemaining(name -> {
            JsonNode v = change.get(name);
            if (v.isObject() && into.get(name) instanceof ObjectNode) merge((ObjectNode) into.get(name), v);
            else into.set(name, v.deepCopy());
        });
    }

    private static void frame(DataOutputStream out, String name, JsonNode json) throws IOException {
        synchronized (out) {
            new Frame(name, json.toString()).write(out);
        }
    }
}
