/*
 * Stand-in, not the real thing: the native protocol library libUnicaProt (MainActivity's
 * System.loadLibrary("UnicaProt"); no .so exists), written as a Robolectric shadow of
 * com.syvoria.unica.Connect's native methods and registered in src/test/resources/robolectric.properties.
 * It does what the library does as seen from Java: intMain runs its loop on TaskFragment's thread
 * (initLinAppOk at the start, endedThreadOk at the end); reqConn opens the session through
 * jConnect, logs in with Code/User/Passwd/Mac over jInternalSend/jInternalRecv and reports
 * setProto and resConnected; each JSON document the panel sends goes to newJSON; sendJsonToPanel
 * sends ReqOrder; reqDisconn ends the session (resDisconnected, on the main thread). Framing: see Frame.
 * Gm8Crypt/Gm8Decrypt (stored credential tokens) and PwCrypt/PadCodeCrypt keep the library's
 * inputs and outputs but only hex-encode: the real cipher can't be read. The protocol-10 natives
 * are not written: the stand-in panel speaks protocol 11 (JSON).
 * Connect is reached by reflection because it is compiled with the app, which may not hold it yet.
 */
package unicaprot;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.syvoria.unica.Connect", isInAndroidSdk = false)
public class ShadowConnect {
    // Connect's ResultCode values
    static final int RES_OK = 0, RES_ERROR = 1, RES_NO_CONNECTION = 2, RES_CANT_CONNECT = 3, RES_TIMEOUT = 7,
            RES_ACCESS_DENIED = 8;
    static final long LOGIN_TIMEOUT_MS = 10000;
    private static final ObjectMapper JSON = new ObjectMapper();

    @RealObject Object connect;

    private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean running;
    private boolean connected;

    @Implementation
    protected void intMain() {
        running = true;
        call("initLinAppOk", 0);
        while (running) {
            try {
                Runnable job = jobs.poll(20, TimeUnit.MILLISECONDS);
                if (job != null) job.run();
                if (connected) receive();
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        call("endedThreadOk", 0);
    }

    @Implementation
    protected void stopThread() {
        running = false;
    }

    @Implementation
    protected void reqConn() {
        jobs.add(this::connect);
    }

    @Implementation
    protected void reqDisconn() {
        jobs.add(() -> {
            if (connected) send("bye.json", "{}");
            end(RES_OK);
        });
    }

    @Implementation
    protected void sendJsonToPanel() {
        String json = (String) field("ReqOrder");
        jobs.add(() -> {
            if (connected) send("panel.json", json);
        });
    }

    /** Protocol 10 only: the end of the initial data is acknowledged with {"end_data":1} in protocol 11. */
    @Implementation
    protected void setIdEndData() {
    }

    @Implementation
    protected void Gm8Crypt() {
        // TokMode -1: the app's PIN (PinBB), read back by Gm8Decrypt as the user part of length userlen
        int index = (int) field("TokMode") == -1 ? -1 : (int) field("DeviceIndex");
        String plain = index == -1 ? text("PinBB") : text("UserBB") + text("PasswdBB");
        call("saveTokenString", index, hex(field("Mac") + plain));
    }

    @Implementation
    protected void Gm8Decrypt() {
        // Code holds the device index (-1 for the PIN), Luser the user's length
        String plain = unhex((String) field("Tok"));
        int mac = Math.min(12, plain.length()), user = Math.min(mac + (int) field("Luser"), plain.length());
        call("showUsPw", field("Code"), plain.substring(mac, user), plain.substring(user), plain.substring(0, mac));
    }

    @Implementation
    protected void PwCrypt() {
        call("pwCrypted", hex((String) field("Passwd")));
    }

    @Implementation
    protected void PadCodeCrypt() {
        call("padCodeCrypted", hex((String) field("Passwd")));
    }

    private void connect() {
        received.reset();
        int res = (int) call("jConnect");
        if (res != 0) {
            call("resConnected", res == 113 ? RES_CANT_CONNECT : res == 161 ? RES_NO_CONNECTION
                    : res == 162 ? RES_ACCESS_DENIED : RES_ERROR);
            return;
        }
        ObjectNode login = JSON.createObjectNode().put("code", (int) field("Code")).put("user", text("UserBB"))
                .put("password", text("PasswdBB")).put("mac", (String) field("Mac"));
        send("login.json", login.toString());
        long deadline = System.currentTimeMillis() + LOGIN_TIMEOUT_MS;
        Frame answer = null;
        while (answer == null && System.currentTimeMillis() < deadline && (int) call("jGetError") == 0) {
            pull();
            answer = next();
            if (answer == null) sleep();
        }
        int result = RES_TIMEOUT;
        if (answer != null && answer.name.equals("login.json")) {
            JsonNode reply = parse(answer.content);
            result = reply.path("result").asInt(RES_ERROR);
            if (result == RES_OK) {
                connected = true;
                call("setProto", reply.path("proto").asInt(11));
            }
        }
        if (result != RES_OK) call("jDisconnect");
        call("resConnected", result);
    }

    private void receive() {
        pull();
        for (Frame f = next(); f != null && connected; f = next()) {
            if (f.name.equals("panel.json")) call("newJSON", f.content);
            else if (f.name.equals("bye.json")) end(RES_OK);
        }
        if (connected && (int) call("jGetError") != 0) end(RES_TIMEOUT);
    }

    private void pull() {
        ByteBuffer in = (ByteBuffer) call("jInternalRecv", 4096);
        if (in != null) {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            received.write(bytes, 0, bytes.length);
        }
    }

    private Frame next() {
        try {
            return Frame.take(received);
        } catch (java.io.IOException e) {
            received.reset();
            return null;
        }
    }

    /** The end of the session is reported on the app's main thread: Connect's resDisconnected updates the screen. */
    private void end(int result) {
        connected = false;
        call("jDisconnect");
        new Handler(Looper.getMainLooper()).post(() -> call("resDisconnected", result));
    }

    private void send(String name, String json) {
        call("jInternalSend", ByteBuffer.wrap(new Frame(name, json).encode()));
    }

    private static JsonNode parse(String json) {
        try {
            return JSON.readTree(json);
        } catch (java.io.IOException e) {
            return JSON.createObjectNode();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An ISO-8859-1 C buffer (UserBB, PasswdBB ...) as text, as the library reads it. */
    private String text(String name) {
        ByteBuffer b = ((ByteBuffer) field(name)).duplicate();
        b.position(0);
        byte[] bytes = new byte[b.limit()];
        b.get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static String unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private Object field(String name) {
        try {
            return connect.getClass().getField(name).get(connect);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object call(String name, Object... args) {
        for (Method m : connect.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(connect, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("Connect has no " + name);
    }
}
