package standin;

import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.CloudResponse;
import com.syvoria.proto.SessionRequest;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the alarm cloud (a server that can't be had here): an MQTT broker (moquette) on a free loopback
 * port, and the cloud's responder on it. The app publishes a CloudRequest on "cloud/&lt;id&gt;/&lt;kind&gt;" and
 * listens on "dev/&lt;id&gt;/&lt;kind&gt;/#"; the responder answers there with a CloudResponse, from the panels it
 * knows and the registrations it keeps: register_device_start/setup/remove, status_info_report,
 * notify_token_report, notify_options_set, system_config_get/set and tunnel_open/close.
 * Its device service (HTTPS, POST JSON to &lt;base&gt;&lt;endpoint&gt;; the app's "cloud_device_url" setting points at
 * {@link #deviceServiceUrl()}) answers from the same panels: register_device_qrcode takes a panel's QR code (its
 * system id) and gives the role of the panel's user and a one-time code for register_device_setup;
 * device_associated_qrcode ends that session for the phone registered with it.
 */
public class CloudService implements MqttCallback {

    /** A panel the cloud knows: its credentials, its video configuration and where its tunnel ends. */
    public static class Panel {
        public final String user, password;
        public CloudRequest.VideoConfig config;
        public String tunnelHost;
        public int tunnelPort;
        public final Map<String, String> registeredPhones = new HashMap<>();
        /** The role of the user (admin or installer) a registration by the panel's QR code is made with. */
        public String qrRole = "installer";

        Panel(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private final Server broker = new Server();
    private final int port;
    private final MqttClient responder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Panel> panels = new HashMap<>();
    private final Map<String, String> pendingOtps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> sounds = new HashMap<>();
    private final Map<String, String> qrSessions = new HashMap<>();
    private final HttpsServer deviceService;

    public CloudService() throws IOException, MqttException, GeneralSecurityException, InterruptedException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", Integer.toString(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config));
        responder = new MqttClient(brokerUri(), "cloud-responder", new MemoryPersistence());
        responder.setCallback(this);
        responder.connect();
        // moquette marks a connection connected only once its CONNACK is written, and drops a SUBSCRIBE read before that
        for (int wait = 0; wait < 500 && broker.listConnectedClients().isEmpty(); wait++) Thread.sleep(10);
        responder.subscribe("cloud/#", 2);
        deviceService = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        deviceService.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.cloudContext()));
        deviceService.createContext("/", this::handle);
        deviceService.start();
    }

    /** The address the app's "cloud_device_url" setting points at. */
    public String deviceServiceUrl() {
        return "https://127.0.0.1:" + deviceService.getAddress().getPort() + "/";
    }

    /** The address the app's MQTT setting points at. */
    public String brokerUri() {
        return "tcp://127.0.0.1:" + port;
    }

    public synchronized Panel addPanel(String system, String user, String password) {
        Panel panel = new Panel(user, password);
        panels.put(system, panel);
        return panel;
    }

    public synchronized boolean isRegistered(String system, String phone) {
        Panel panel = panels.get(system);
        return panel != null && panel.registeredPhones.containsKey(phone);
    }

    public synchronized String tokenOf(String phone) {
        return tokens.get(phone);
    }

    public void stop() {
        try {
            responder.disconnect();
            responder.close();
        } catch (MqttException ignored) {
            // the broker goes down next anyway
        }
        broker.stopServer();
        deviceService.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        SessionRequest request = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), SessionRequest.class);
        JsonObject reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath().substring(1), request);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String endpoint, SessionRequest request) {
        JsonObject reply = new JsonObject();
        switch (endpoint) {
            case "register_device_qrcode":
                Panel scanned = request.qrcode == null ? null : panels.get(request.qrcode);
                if (scanned == null) return error(reply, "420", "unknown system");
                String otp = String.format("%06d", random.nextInt(1000000));
                pendingOtps.put(otp, request.qrcode);
                qrSessions.put(request.sessionId, request.qrcode);
                reply.addProperty("role", scanned.qrRole);
                reply.addProperty("language", request.language);
                reply.addProperty("otp", otp);
                return reply;
            case "device_associated_qrcode":
                Panel associated = request.systemId == null ? null : panels.get(request.systemId);
                if (associated == null || !request.systemId.equals(qrSessions.get(request.sessionId))) return error(reply, "420", "unknown system");
                if (!associated.registeredPhones.containsKey(request.deviceId)) return error(reply, "435", "unauthorized device");
                qrSessions.remove(request.sessionId);
                return error(reply, "200", "ok");
            default:
                return error(reply, "400", "unknown endpoint");
        }
    }

    private static JsonObject error(JsonObject reply, String code, String message) {
        reply.addProperty("error_code", code);
        reply.addProperty("error_message", message);
        return reply;
    }

    @Override
    public synchronized void messageArrived(String topic, MqttMessage message) throws MqttException {
        CloudRequest request = new com.google.gson.Gson().fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), CloudRequest.class);
        CloudResponse reply = answer(request);
        reply.command = reply.command == null ? request.command : reply.command;
        responder.publish("dev/" + topic.substring("cloud/".length()), reply.toJsonText().getBytes(StandardCharsets.UTF_8), 2, false);
    }

    private CloudResponse answer(CloudRequest request) {
        CloudResponse reply = new CloudResponse();
        Panel panel = request.system == null ? null : panels.get(request.system);
        switch (request.command) {
            case "register_device_start":
                if (panel == null) return error(reply, "420", "unknown system");
                if (!panel.user.equals(request.user_name) || !panel.password.equals(request.user_password)) return error(reply, "431", "wrong credentials");
                String otp = String.format("%06d", random.nextInt(1000000));
                pendingOtps.put(otp, request.system);
                reply.command = "register_device_otp";
                reply.otp = otp;
                reply.system = request.system;
                return reply;
            case "register_device_setup":
                String system = pendingOtps.get(request.otp);
                Panel pending = system == null ? null : panels.get(system);
                if (pending == null) return error(reply, "434", "wrong one-time code");
                if (!pending.user.equals(request.user_name) || !pending.password.equals(request.user_password)) return error(reply, "431", "wrong credentials");
                pendingOtps.remove(request.otp);
                pending.registeredPhones.put(request.device, request.device);
                reply.command = "register_device_confirm";
                reply.system = system;
                return reply;
            case "register_device_remove":
                if (panel != null) panel.registeredPhones.remove(request.device);
                return error(reply, "200", "ok");
            case "notify_token_report":
                tokens.put(request.device, request.fcm_token);
                return error(reply, "200", "ok");
            case "notify_options_set":
                sounds.put(request.device, request.sound_alarm);
                return error(reply, "200", "ok");
            case "status_info_report":
                return error(reply, "200", "ok");
            case "system_config_set":
                if (panel == null) return error(reply, "420", "unknown system");
                panel.config = request.cfg_file;
                // fall through: the new configuration is reported back
            case "system_config_get":
                if (panel == null) return error(reply, "420", "unknown system");
                if (panel.config == null) return error(reply, "423", "no configuration");
                reply.command = "system_config_report";
                reply.system = request.system;
                reply.cfg_file = panel.config;
                return reply;
            case "tunnel_open":
                Panel target = panels.get(request.target);
                if (target == null || target.tunnelHost == null) return error(reply, "420", "unknown system");
                reply.command = "tunnel_params";
                reply.source = request.source;
                reply.target = request.target;
                reply.ip_address = target.tunnelHost;
                reply.port = target.tunnelPort;
                return reply;
            case "tunnel_close":
                reply.source = request.source;
                reply.target = request.target;
                return reply;
            default:
                return error(reply, "400", "unknown command");
        }
    }

    private static CloudResponse error(CloudResponse reply, String code, String message) {
        reply.error_code = code;
        reply.error_message = message;
        return reply;
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
