package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the video cloud (a server that can't be had here): HTTPS on a free loopback port, POST JSON to
 * /openapi/&lt;method&gt; with the account's token (from the AccountServer), answering {code, msg, data}. It keeps
 * each camera, the account it is bound to and its settings, and answers from them: device list, device status
 * for the video SDK (HTTP 401 without a valid token, 404 for a camera the account does not hold), SD card and
 * storage, versions and upgrade, picture turn, LED, record plan, motion sensitivity, night vision, names of the
 * device and its channels, restart, time zone, PTZ, SD-card records, binding and unbinding. It serves the
 * streams too: a record's stream (GET /playback/&lt;recordId&gt;?deviceId=..&amp;token=.., the player stand-in's
 * stream address over HTTPS) is described by the record's begin and end. The app's "video_cloud_url" setting
 * points at {@link #baseUrl()}.
 */
public class VideoCloudServer {

    /** A camera (or recorder, catalog "NVR") and its settings. */
    public static class Camera {
        public final String deviceId;
        public String account;
        public String name, deviceModel, catalog = "IPC", version = "2.800.0000000.1", newVersion, newDescription;
        /** What the camera can do, as the cloud lists it (PT: pan and tilt, AudioTalk: talk). */
        public String ability = "PT,AudioTalk";
        /** Offline, the device-status request answers DV1007 and nothing plays. */
        public boolean online = true;
        public final List<String> channelNames = new ArrayList<>();
        public String sdStatus = "normal";
        public long usedBytes = 1L << 30, totalBytes = 32L << 30;
        public String direction = "normal";
        /** null: the camera has no LED. */
        public String led = "on";
        public List<Map<String, String>> rules = new ArrayList<>();
        public int sensitive = 60, threshold = 10;
        public String nightMode = "Intelligent";
        public List<String> nightModes = List.of("Intelligent", "FullColor", "Off");
        public String areaIndex = "", beginSunTime = "", endSunTime = "", timeZone = "";
        public int restarts;
        public String lastPtz;
        /** SD-card records per channel: {recordId, beginTime, endTime} with times "yyyy-MM-dd HH:mm:ss". */
        public final List<List<String[]>> records = new ArrayList<>();

        Camera(String deviceId, String deviceModel) {
            this.deviceId = deviceId;
            this.deviceModel = deviceModel;
            this.name = deviceId;
        }
    }

    private final HttpsServer server;
    private final AccountServer accounts;
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public VideoCloudServer(AccountServer accounts) throws IOException, GeneralSecurityException {
        this.accounts = accounts;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext()));
        server.createContext("/openapi/", this::handle);
        server.createContext("/playback/", this::stream);
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A camera that exists, not bound to an account until one binds it (or account is given). */
    public synchronized Camera addCamera(String account, String deviceId, String model, int channels) {
        Camera camera = new Camera(deviceId, model);
        camera.account = account;
        for (int i = 0; i < channels; i++) {
            camera.channelNames.add(channels == 1 ? deviceId : "Channel " + (i + 1));
            camera.records.add(new ArrayList<>());
        }
        if (channels > 1) {
            camera.catalog = "NVR";
        }
        cameras.put(deviceId, camera);
        return camera;
    }

    public synchronized Camera camera(String deviceId) {
        return cameras.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/openapi/".length());
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            Object data;
            synchronized (this) {
                data = answer(method, request);
            }
            reply.addProperty("code", "0");
            reply.addProperty("msg", "Operation is successful.");
            reply.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
        } catch (IllegalStateException e) {
            String[] codeAndMessage = e.getMessage().split(" ", 2);
            reply.addProperty("code", codeAndMessage[0]);
            reply.addProperty("msg", codeAndMessage[1]);
            if (codeAndMessage[0].matches("\\d+")) {
                status = Integer.parseInt(codeAndMessage[0]);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A record's stream: {beginTime, endTime} in seconds since the epoch; 404 for a record the account's camera lacks. */
    private void stream(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String recordId = exchange.getRequestURI().getPath().split("/")[2];
        JsonObject span = null;
        synchronized (this) {
            AccountServer.Account account = accounts.accountOfToken(query.get("token"));
            Camera c = cameras.get(query.get("deviceId"));
            List<List<String[]>> records = account != null && c != null && account.email.equals(c.account) ? c.records : List.of();
            for (List<String[]> channel : records) {
                for (String[] r : channel) {
                    if (r[0].equals(recordId)) {
                        span = new JsonObject();
                        span.addProperty("beginTime", seconds(r[1]));
                        span.addProperty("endTime", seconds(r[2]));
                    }
                }
            }
        }
        byte[] body = span == null ? new byte[0] : span.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(span == null ? 404 : 200, span == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Object answer(String method, JsonObject request) {
        AccountServer.Account account = accounts.accountOfToken(text(request, "token"));
        boolean status = method.equals("deviceInfo");
        if (account == null) {
            throw new IllegalStateException(status ? "401 Token is invalid." : "TK1002 Token is invalid.");
        }
        String deviceId = text(request, "deviceId");
        if (status) {
            Camera c = cameras.get(deviceId);
            if (c == null || !account.email.equals(c.account)) {
                throw new IllegalStateException("404 The device does not exist.");
            } else if (!c.online) {
                throw new IllegalStateException("DV1007 The device is offline.");
            }
            // platForm 3: its streams come through the cloud's servers
            return map("platForm", 3, "ability", c.ability);
        }
        if (method.equals("getDeviceList")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Camera c : cameras.values()) {
                if (account.email.equals(c.account)) {
                    List<Map<String, Object>> channels = new ArrayList<>();
                    for (int i = 0; i < c.channelNames.size(); i++) {
                        channels.add(map("channelId", String.valueOf(i), "channelName", c.channelNames.get(i), "productId", c.deviceModel, "tlsEnable", true, "ability", c.ability));
                    }
                    list.add(map("deviceId", c.deviceId, "name", c.name, "deviceModel", c.deviceModel, "catalog", c.catalog,
                            "version", c.version, "ability", c.ability, "playToken", "play-" + c.deviceId, "channels", channels));
                }
            }
            int size = request.get("pageSize").getAsInt();
            int from = Math.min(list.size(), (request.get("page").getAsInt() - 1) * size);
            return map("count", list.size(), "deviceList", list.subList(from, Math.min(list.size(), from + size)));
        }
        if (method.equals("bindDevice")) {
            Camera c = cameras.get(deviceId);
            if (c == null) {
                throw new IllegalStateException("DV1003 The device does not exist.");
            } else if (c.account != null) {
                throw new IllegalStateException("DV1004 The device is bound to another account.");
            }
            c.account = account.email;
            account.listrev++;
            return null;
        }
        if (method.equals("deviceVersionList")) {
            deviceId = text(request, "deviceIds");
        }
        Camera c = cameras.get(deviceId);
        if (c == null || !account.email.equals(c.account)) {
            throw new IllegalStateException("DV1002 The device does not belong to this account.");
        }
        switch (method) {
            case "unBindDevice":
                c.account = null;
                account.listrev++;
                return null;
            case "deviceSdStatus":
                return map("status", c.sdStatus);
            case "deviceStorage":
                if (c.sdStatus.equals("empty")) {
                    throw new IllegalStateException("DV1029 The device has no storage medium.");
                }
                return map("usedBytes", c.usedBytes, "totalBytes", c.totalBytes);
            case "formatSDCard":
                c.usedBytes = 0;
                return map("result", "success");
            case "deviceVersionList":
                Object upgrade = c.newVersion == null ? null : map("version", c.newVersion, "description", c.newDescription);
                Map<String, Object> bean = map("deviceId", c.deviceId, "version", c.version);
                bean.put("upgradeInfo", upgrade);
                return map("deviceVersionList", List.of(bean));
            case "upgradeDevice":
                if (c.newVersion == null) {
                    throw new IllegalStateException("DV1030 The device is already up to date.");
                }
                c.version = c.newVersion;
                c.newVersion = null;
                return null;
            case "frameReverseStatus":
                return map("direction", c.direction);
            case "modifyFrameReverseStatus":
                c.direction = text(request, "direction");
                return null;
            case "breathingLightStatus":
            case "modifyBreathingLightStatus":
                if (c.led == null) {
                    throw new IllegalStateException("OP1009 The device does not support the call of this function.");
                }
                if (method.startsWith("modify")) {
                    c.led = text(request, "status");
                    return null;
                }
                return map("status", c.led);
            case "localRecordPlan":
                return map("channelId", text(request, "channelId"), "rules", c.rules);
            case "setLocalRecordPlan":
                c.rules = new ArrayList<>();
                for (String day : text(request, "period").split(",\\s*")) {
                    c.rules.add(Map.of("period", day, "beginTime", text(request, "beginTime"), "endTime", text(request, "endTime")));
                }
                return null;
            case "deviceAlarmParam":
                return map("sensitive", c.sensitive, "threshold", c.threshold);
            case "setDeviceAlarmSensitivity":
                c.sensitive = request.get("sensitive").getAsInt();
                c.threshold = request.get("threshold").getAsInt();
                return null;
            case "nightVisionMode":
                return map("mode", c.nightMode, "modes", c.nightModes);
            case "setNightVisionMode":
                if (!c.nightModes.contains(text(request, "mode"))) {
                    throw new IllegalStateException("OP1010 The mode is not supported.");
                }
                c.nightMode = text(request, "mode");
                return null;
            case "modifyDeviceName":
                String channel = text(request, "channelId");
                if (channel.isEmpty()) {
                    c.name = text(request, "name");
                } else {
                    int i = Integer.parseInt(channel);
                    if (i < 0 || i >= c.channelNames.size()) {
                        throw new IllegalStateException("DV1005 The channel does not exist.");
                    }
                    c.channelNames.set(i, text(request, "name"));
                }
                account.listrev++;
                return null;
            case "restartDevice":
                c.restarts++;
                return map("result", "success");
            case "queryTimeZoneByWeek":
                return map("areaIndex", c.areaIndex, "beginSunTime", c.beginSunTime, "endSunTime", c.endSunTime);
            case "configTimeZoneByWeek":
                c.areaIndex = text(request, "areaIndex");
                c.beginSunTime = text(request, "beginSunTime");
                c.endSunTime = text(request, "endSunTime");
                c.timeZone = text(request, "timeZone");
                return null;
            case "controlMovePTZ":
                c.lastPtz = text(request, "operation") + "/" + text(request, "duration");
                return null;
            case "queryLocalRecords":
                int i = Integer.parseInt(text(request, "channelId"));
                if (i < 0 || i >= c.records.size()) {
                    throw new IllegalStateException("DV1005 The channel does not exist.");
                }
                List<Map<String, Object>> records = new ArrayList<>();
                for (String[] r : c.records.get(i)) {
                    if (r[1].compareTo(text(request, "endTime")) <= 0 && r[2].compareTo(text(request, "beginTime")) >= 0) {
                        records.add(map("recordId", r[0], "channelID", text(request, "channelId"), "beginTime", r[1], "endTime", r[2], "fileLength", 1024, "type", "All"));
                    }
                }
                return map("records", records);
            default:
                throw new IllegalStateException("OP1000 Unknown method " + method + ".");
        }
    }
}
