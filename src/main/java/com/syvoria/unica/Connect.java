/*
 * Connect keeps the link to one alarm panel: it derives a 12-character phone identifier, opens the
 * socket for the chosen ConnectionMode, offers byte-level send, receive and error methods, and
 * turns incoming data into state on TaskFragment.deviceData and screen updates. User operations go
 * through sendMessageToPanel, which either calls a no-argument native method (protocol 10) or
 * builds a SystemConfig whose JSON createAndSendJson stores in ReqOrder before calling the native
 * sendJsonToPanel. Incoming data arrives as JSON text in newJSON, merged field by field by
 * mergeJson, or as numbered messages in newMessageID. Callbacks post UI work to the Handler
 * created in the constructor, and much state is shared through static TaskFragment fields.
 */
package com.syvoria.unica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.widget.ArrayAdapter;

import com.syvoria.common.DeviceUtils;
import com.syvoria.common.SnackbarToast;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvoria.proto.Auth3Response;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SensaleQuery;
import com.syvoria.proto.SystemConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Most fields are public and are written from several places: handleResponse, for example, sets
 * DeviceIndex, TokMode, User, Passwd, UserBB and PasswdBB on TaskFragment.connection just before
 * calling the native Gm8Crypt, and sendMessageToPanel stores ReqOrder and ReqValue before its
 * native calls. Code here reaches the active instance through TaskFragment.connection, which need
 * not be the object whose method is running.
 */
public class Connect {
    /**
     * Twelve-character identifier set in the constructor. Longer values are cut and shorter ones
     * are left-padded with 'F', so a source of 12AB becomes FFFFFFFF12AB. On the WiFi path it is
     * the MAC without colons and can stay null. showUsPw compares it with the identifier that
     * comes back with stored credentials.
     */
    public String Mac;
    /**
     * PIN text set by showUsPw when it is called with a negative index and the identifiers match;
     * emptied on a mismatch and at the end of the constructor.
     */
    public String Pin;
    /**
     * TCP port used together with Ip by jConnect and openMvsNetSocket.
     */
    public int port;
    /**
     * Set to 0 by handleResponse for each sensale it registers as a new tunnel device, before the
     * native Gm8Crypt call.
     */
    public int TokMode;
    /**
     * Value given to setProto. sendMessageToPanel tests it against 10: 10 routes each operation to
     * a native method and shows the progress indicator itself, any other value builds a
     * SystemConfig JSON command instead.
     */
    public int protoVersion;
    public String User;
    public String Passwd;
    public int Luser;
    public String Tok;
    /**
     * Byte-buffer forms of User and Passwd made by jstrToC; handleResponse sets both to empty
     * buffers for a newly registered tunnel device.
     */
    public ByteBuffer UserBB;
    public ByteBuffer PasswdBB;
    /**
     * Host name or address resolved by InetAddress.getByName in jConnect and openMvsNetSocket; for
     * the TLS relay it is also the name the server certificate must match.
     */
    public String Ip;
    public ByteBuffer PinBB;
    public int Code;
    /**
     * True from a successful resConnected until the initial data ends, either through an end_data
     * field in mergeJson or message 99 in newMessageID. While it is true, mergeJson shows no
     * device-added snackbars, ignores user name and password changes and does not store surv
     * codes, and setForzaIns does not open the forced-arming screen.
     */
    public boolean initPhase;
    /**
     * Set when the constructor cannot build the identifier or when showUsPw sees credentials
     * stored with another identifier; showUsPw clears it again on a match.
     */
    public boolean macError;
    /**
     * Copy of the order and value of the last arming request, written only by operation 250 in
     * sendMessageToPanel; the JSON path stores the cmd argument as the value, the native path
     * stores ReqValue.
     */
    public String pendingOrder;
    public String pendingValue;
    /**
     * Outgoing request data. createAndSendJson puts the complete JSON text into ReqOrder of
     * TaskFragment.connection right before the native sendJsonToPanel, and sendMessageToPanel
     * stores its order and value arguments here before choosing a path. resetParams clears both
     * from the main thread.
     */
    public String ReqOrder;
    public String ReqValue;
    /**
     * Image download state: set to 0 when an image ends (status end, or message 100 without data);
     * on a timeout resDisconnected shows a decode error on the photo screen when it is still above
     * 0.
     */
    public int imageState;
    /**
     * Preference slot of the sensale being registered in handleResponse, equal to the list size
     * before the new entry is appended.
     */
    public int DeviceIndex;
    /**
     * User index remembered by operations 741 and 748 so that the later pwCrypted or
     * padCodeCrypted call addresses the same user.
     */
    public int userIndex;
    /**
     * Wall-clock milliseconds of the last date or date_time update received, set in mergeJson.
     */
    public long lastSyncTime;
    /**
     * Selects the transport in jConnect: DEVICE_MVSNET uses the TLS relay with a hello exchange,
     * DEVICE_CLOUD a client-certificate TLS socket, other modes a plain socket; handleResponse
     * also reads it to decide whether a failed welcome result is shown.
     */
    public ConnectionMode connMode;
    /**
     * Target sent in the hello request of a DEVICE_MVSNET connection.
     */
    public String sensaleConnectTo;
    /**
     * Text received by newJSON that does not yet form complete JSON documents; complete documents
     * are cut from its front, and resetData empties it.
     */
    private String jsonBuffer = "";
    /**
     * Static flag set by createAndSendJson for each command it sends while connected, except the
     * bare end_data acknowledgement.
     */
    public static boolean requestSent;
    private MainActivity activity;
    private Context context;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds this object;
     * callbacks use it to move UI work and shared-list changes there, and resDisconnected drops
     * all its pending posts on a normal disconnect.
     */
    public Handler handler;
    /**
     * Maps between JSON and PanelConfig with snake_case names, so a Java field such as memAlarm
     * corresponds to the JSON key mem_alarm used in mergeJson.
     */
    ObjectMapper jsonMapper;
    /**
     * Pending-clear flags for the anomaly (40), info (41) and forced-info (42) lists in
     * newMessageID: an empty message ends a list and sets the flag, and the next non-empty entry
     * clears the old list before adding itself.
     */
    boolean infosReset, infosForceReset, anomaliesReset;
    /**
     * Status handed out by jGetError and reset to 0 by jConnect: 161 after a receive or send
     * IOException, 113 after an UnknownHostException while sending, 163 when the relay input
     * cannot be rebuilt after a good welcome.
     */
    public int errorCode;
    /**
     * Relay session id: sent as sid in hello requests and replaced by the newSid of a cookie
     * answer, which is also stored as mvsNetSid in the device_data_ preferences.
     */
    public String sessionId;
    /**
     * Set by connectTimeoutTask; setEndData then refreshes the home pager instead of switching to
     * the home screen, and clears the flag once the pager adapter exists.
     */
    public boolean pendingHome;
    /**
     * Sent as uid in the relay hello requests.
     */
    public String userId;

    /**
     * Builds the JSON mapper and Handler, then derives Mac. The order of the tests matters: an
     * emulator fingerprint wins, then the mode_crypt_instance_id key, then the absence of
     * mode_crypt_unique_id selects the WiFi MAC, and otherwise DeviceUtils supplies the id. Any
     * exception in this block sets macError, shows the noWiFi text with a 0 suffix and finishes
     * the activity; the early returns skip the resets of Pin, imageState and pendingHome at the
     * end.
     */
    Connect(Context context, MainActivity activity) {
        jsonMapper = new ObjectMapper();
        jsonMapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        handler = new Handler();
        this.context = context;
        this.activity = activity;
        macError = false;
        ReqValue = "";
        ReqOrder = "";
        infosReset = false;
        infosForceReset = false;
        anomaliesReset = false;
        try {
            // This is the unnumbered device_data_ file; per-device data lives in device_data_0,
            // device_data_1 and so on, so the keys read here are kept apart from every device
            // slot.
            SharedPreferences prefs = context.getSharedPreferences("device_data_", 0);
            if (prefs == null) {
                SnackbarToast.makeSnackbar(this.activity, "Connect Error: Cannot get Shared Preferences", 1).show();
                return;
            }
            if (Build.FINGERPRINT.contains("generic")) {
                // fixed identifier on emulators
                Mac = "020000AB12CD";
            } else if (prefs.contains("mode_crypt_instance_id")) {
                // Assigns and tests in one step: the id is cut to its first 12 characters, so a
                // 16-character id keeps characters 0 to 11.
                if ((Mac = v3.a_2.b(context).a()).length() > 12) {
                    Mac = Mac.substring(0, 12);
                }
                // Left-pads short ids to 12 characters and turns the padding into 'F'; a
                // 10-character id gets two leading F characters.
                Mac = String.format("%12s", Mac).replace(' ', 'F');
            } else if (!prefs.contains("mode_crypt_unique_id")) {
                // The WiFi service is taken from the application context; when the manager or the
                // connection info is null, Mac keeps its previous value, which is null for a new
                // object.
                WifiManager wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService("wifi");
                if (wifiManager != null) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        // The colon-separated MAC of six pairs becomes 12 hex characters once the
                        // colons are removed; a null address leaves Mac null.
                        String macAddress = connectionInfo.getMacAddress();
                        Mac = macAddress;
                        if (macAddress != null) {
                            Mac = macAddress.replace(":", "");
                        }
                    }
                }
            } else {
                if ((Mac = DeviceUtils.getUniqueId(this.context)).length() > 12) {
                    Mac = Mac.substring(0, 12);
                }
                Mac = String.format("%12s", Mac).replace(' ', 'F');
            }
        } catch (Exception e) {
            // Marks the identifier as unusable, reports it and finishes the activity instead of
            // continuing without a Mac.
            macError = true;
            String message = activity.getString(R.string.noWiFi);
            SnackbarToast.makeSnackbar(this.activity, message + " 0", 1).show();
            activity.finish();
            return;
        }
        Pin = "";
        imageState = 0;
        pendingHome = false;
    }

    /**
     * Retry step for a connection that has not completed: each run increments retryCount, sets
     * pendingHome so setEndData will refresh rather than switch screens, and asks the connection
     * manager to connect again. resConnected with RES_OK and setEndData remove it from the
     * handler, so a queued retry does not fire once the link is up or the initial data is
     * complete.
     */
    final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            pendingHome = true;
            activity.connectionManager.connectDevice(false);
        }
    };

    /**
     * Connection attempts made through connectTimeoutTask; resConnected shows the connected
     * message only when this is above 0 and resets it to 0 on success.
     */
    public int retryCount;

    /**
     * Writes one request frame on output: a two-byte command, the file name bytes with no length
     * or terminator, a four-byte big-endian length and the JSON. writeBytes sends the low byte of
     * each char, so the length in chars equals the bytes written for text in the 0-255 range; a
     * 25-character JSON gives a frame of 2 + 10 + 4 + 25 = 41 bytes. The flush matters because the
     * caller blocks reading the answer right after.
     */
    private void sendHello(String jsonStr) throws IOException {
        // Command 10, file name, file length and content
        output.write(0); // hi-byte
        output.write(10); // low-byte

        output.writeBytes("hello.json"); // file name

        output.writeInt(jsonStr.length()); // file length
        output.writeBytes(jsonStr); // actual json string

        output.flush();
    }

    /**
     * Total image length from message 101; message 100 divides the received length by it to get a
     * percentage, so it has to arrive before the data chunks.
     */
    int imageSize;

    /**
     * Connection objects replaced by jConnect, openMvsNetSocket and, for the relay,
     * handleResponse; jDisconnect and the QueryThread finally block close them.
     */
    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;

    /**
     * Handles one answer frame read by readFileName and readFileContent. Returns 2 when a cookie
     * answer has no auth3 block or a welcome answer's result is not OK, and 1 otherwise, including
     * for names it does not handle. jConnect and QueryThread read a second frame after a 1, so a
     * cookie followed by a welcome takes two calls, and a rejected cookie stops the exchange
     * before the welcome is read.
     */
    private int handleResponse(final String method, byte[] utf) {
        int ris = 1;

        if (method.equals("cookie.json")) {
            // answer for cookie.json
            final Auth3Response auth = Auth3Response.from(new ByteArrayInputStream(utf));
            // A cookie without auth3 counts as a rejected session; sessionId keeps its old value.
            if (auth.auth3 == null) {
                ris = 2;
            } else {
                // commit writes synchronously, so the new sid is stored before the next frame is
                // read.
                SharedPreferences.Editor e = context.getSharedPreferences("device_data_", 0).edit();
                e.putString("mvsNetSid", auth.auth3.newSid);
                e.commit();
                sessionId = auth.auth3.newSid;
            }
        }

        if (method.equals("welcome.json")) {
            // answer for welcome.json
            final Auth3Response auth = Auth3Response.from(new ByteArrayInputStream(utf));

            // The server's result text is shown on the main thread and only in the two relay
            // modes; other modes just return 2.
            if (!auth.result.equals("OK")) {
                ris = 2;
                if (connMode == ConnectionMode.QUERY_MVSNET || connMode == ConnectionMode.DEVICE_MVSNET) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarToast.makeSnackbar(activity, auth.result, 1).show();
                    }
                });
            } else {
                // For a device connection the read timeout becomes 30 s and input is rebuilt over
                // a PrefetchInputStream, as on the plain socket path of jConnect; output is kept.
                // A failure leaves the return value at 1 and records 163 in errorCode for
                // jGetError.
                if (connMode == ConnectionMode.DEVICE_MVSNET) {
                    try {
                        errorCode = 0;
                        socket.setSoTimeout(30000);
                        input = new DataInputStream(new PrefetchInputStream(socket.getInputStream()));
                    } catch (IOException e) {
                        errorCode = 163;
                    }
                }
            }

            // The list is handled on the main thread because it changes TaskFragment.eventList,
            // TaskFragment.logList and the device preference files.
            if (auth.sensaleList != null) {
                // the shared device list is updated on the main thread
                handler.post(new Runnable() {
                @Override
                public void run() {
                // Register every listed sensale that is not yet among the stored devices
                for (int v = 0; v < auth.sensaleList.length; v++) {
                    boolean found = false;
                    for (int pp = 0; pp < TaskFragment.eventList.size(); pp++) {
                        SharedPreferences prefs = context.getSharedPreferences("device_data_" + pp, 0);

                        String codper = prefs.getString(context.getString(R.string.keyCode), "");
                        String id = prefs.getString("device_id", "");
                        if (auth.sensaleList[v].codper.equals(codper) && auth.sensaleList[v].id.equals(id)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Slots are numbered 0 to 999; once 1000 are in use, registration stops
                        // and the remaining list entries are skipped.
                        if (TaskFragment.eventList.size() == 1000) break;

                        // A new device takes the slot equal to the current list size, which keeps
                        // the slots contiguous; its model is Unknown, description and code come
                        // from the list, communication is Tunnel and no user name length is
                        // stored.
                        SharedPreferences.Editor editPrefs = context
                                .getSharedPreferences("device_data_" + TaskFragment.eventList.size(), 0)
                                .edit();
                        editPrefs.putString(context.getString(R.string.keyModel), "Unknown");
                        editPrefs.putString(context.getString(R.string.keyLocation), auth.sensaleList[v].descr);
                        editPrefs.putString(context.getString(R.string.keyCode), auth.sensaleList[v].codper);
                        editPrefs.putString("device_id", auth.sensaleList[v].id);
                        editPrefs.putString(context.getString(R.string.keyCommunication), "Tunnel");
                        editPrefs.putInt("userlen", 0);
                        editPrefs.commit();

                        // Empty credentials are put on the shared connection, with DeviceIndex
                        // pointing at the new slot, before Gm8Crypt is called; the placeholders
                        // appended to eventList and logList afterwards make the next new entry
                        // take the next slot.
                        TaskFragment.connection.DeviceIndex = TaskFragment.eventList.size();
                        Connect connect = TaskFragment.connection;
                        connect.TokMode = 0;
                        connect.User = "";
                        connect.Passwd = "";
                        connect.UserBB = connect.jstrToC("");
                        connect.PasswdBB = connect.jstrToC("");

                        TaskFragment.connection.Gm8Crypt();
                        TaskFragment.eventList.add("");
                        TaskFragment.logList.add("");
                    }
                }

                // Keep the devices that are not tunnels and the tunnels whose sensale is still listed
                List<SharedPreferences> keep = new ArrayList<>();
                // This pass runs after the additions, so sensales registered above are kept too; a
                // tunnel is kept when a list entry matches both its code and its device_id, and
                // every other communication type is kept unconditionally.
                for (int uu = 0; uu < TaskFragment.eventList.size(); uu++) {
                    SharedPreferences prefs = context.getSharedPreferences("device_data_" + uu, 0);

                    String codper = prefs.getString(context.getString(R.string.keyCode), "");
                    String id = prefs.getString("device_id", "");
                    String comm = prefs.getString(context.getString(R.string.keyCommunication), "");

                    if (comm.equals("Tunnel")) {
                        for (int cnt = 0; cnt < auth.sensaleList.length; cnt++) {
                            if (auth.sensaleList[cnt].codper.equals(codper)) {
                                if (auth.sensaleList[cnt].id.equals(id)) {
                                    keep.add(prefs);
                                }
                            }
                        }
                    }
                    else {
                        keep.add(prefs);
                    }
                }

                // Kept preferences are copied down into slots 0 to keep.size() - 1 in their old
                // order. Example: slot 0 (not a tunnel), slot 1 (tunnel no longer listed), slot 2
                // (not a tunnel) give keep = [0, 2]; slot 1 receives slot 2's data and slots 2 to
                // 999 are then cleared.
                for (int u = 0; u < keep.size(); u++) {
                    SharedPreferences dest = context.getSharedPreferences("device_data_" + u, 0);
                    DeviceListFragment.replacePreferences(keep.get(u), dest);
                }

                // Every slot above the kept ones, up to the same 1000 limit as the first pass, is
                // emptied.
                for (int g = keep.size(); g < 1000; g++) {
                    SharedPreferences dest = context.getSharedPreferences("device_data_" + g, 0);
                    dest.edit().clear().commit();
                }

                keep.clear();
                }
                });
            }
        }

        return ris;
    }

    /**
     * Sends a SystemConfig command when the activity reports a connection and does nothing
     * otherwise. The exact text {"end_data":1} is the acknowledgement mergeJson sends after
     * end_data, so it neither shows progress nor sets requestSent. The JSON travels through
     * TaskFragment.connection.ReqOrder, so it has to be stored there before sendJsonToPanel is
     * called.
     */
    public static void createAndSendJson(SystemConfig command, MainActivity activity, boolean showProgress) {
        if (activity.isConnected()) {
            String json = command.toJsonText();
            if (!json.equals("{\"end_data\":1}")) {
                if (showProgress) {
                    activity.showProgress();
                }
                requestSent = true;
            }
            TaskFragment.connection.ReqOrder = json;
            new StringBuilder().append("createAndSendJson sendJsonToPanel:\n ").append(json);
            TaskFragment.connection.sendJsonToPanel();
        }
    }

    /**
     * Opens the relay link: a TLS socket from a context initialised with null managers, which
     * means the platform default keys and trust, with a 10 s connect timeout, a 30 s read timeout
     * and an explicit handshake. The session is then checked against Ip with the default hostname
     * verifier; a mismatch closes the socket and throws SSLPeerUnverifiedException, an IOException
     * subclass, so callers handle it as an I/O failure. The streams are left unwrapped here;
     * handleResponse wraps input later for device connections.
     */
    private void openMvsNetSocket() throws IOException, KeyManagementException, NoSuchAlgorithmException {
        InetAddress address = InetAddress.getByName(Ip);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        socket = sslContext.getSocketFactory().createSocket();
        socket.setSoTimeout(30000);
        socket.connect(new InetSocketAddress(address, port), 10000);
        ((SSLSocket) socket).startHandshake();
        SSLSession session = ((SSLSocket) socket).getSession();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(Ip, session)) {
            socket.close();
            throw new SSLPeerUnverifiedException("Host name not verified: " + Ip);
        }
        input = new DataInputStream(socket.getInputStream());
        output = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Turns a panel model code into its display name for the keyModel preference; IC488 gives
     * Icon488, while null or an unknown code gives an empty name.
     */
    public static String modelName(String code) {
        if (code != null) {
            switch (code) {
                case "DG432":
                    return "Dogma";
                case "IC464":
                    return "Icon";
                case "IC488":
                    return "Icon488";
                case "UN15167":
                    return "Unica";
                default:
                    break;
            }
        }
        return "";
    }

    // Reads a length-prefixed file content
    private byte[] readFileContent() throws IOException {
        // readFully blocks until all bytes have arrived or throws EOFException if the stream ends
        // first, so one call consumes exactly one frame body; a length prefix of 00 00 01 00 reads
        // 256 content bytes.
        byte[] lengthBytes = new byte[4];
        input.readFully(lengthBytes, 0, 4);
        int length = ByteBuffer.wrap(lengthBytes).getInt();
        byte[] content = new byte[length];
        input.readFully(content, 0, length);
        return content;
    }

    // Reads a file name preceded by a zero byte and its length
    private String readFileName() throws IOException {
        // A non-zero first byte returns null after consuming only that byte.
        if (input.readByte() != 0) {
            return null;
        }
        // The length is a signed byte, so only names of 0 to 127 bytes give a valid array size; 11
        // reads cookie.json and 12 reads welcome.json.
        byte length = input.readByte();
        byte[] name = new byte[length];
        input.readFully(name, 0, length);
        return new String(name, StandardCharsets.UTF_8);
    }

    /**
     * Common end of a failed connection: marks it not connected, shows the message, and posts the
     * timer shutdown and, on tablets, the return to the first drawer item and the empty screen so
     * that these fragment changes run on the main thread.
     */
    private void showConnectionError(int messageId) {
        new StringBuilder().append("setErrorRes 11 idmess=").append(messageId).append("setConnectionStatus isNotConnected");
        activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
        activity.showStatusMessage(activity.getString(messageId));
        // resConnected runs on the library's thread: the lists are refreshed on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.stopTimers();
            }
        });
        if (TaskFragment.isTablet) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.navigationDrawer.selectItem(0);
                    activity.showScreen(Screen.EMPTY, null);
                }
            });
        }
    }

    /**
     * Used for timeouts, refused connections and missing routes: with autoReconnect set the device
     * is opened again on the main thread and no error is shown; without it the usual error path of
     * showConnectionError runs.
     */
    private void handleConnectionFailure(int messageId) {
        activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
        if (TaskFragment.autoReconnect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onDeviceOpen(TaskFragment.connectedDeviceId);
                }
            });
        } else {
            showConnectionError(messageId);
        }
    }

    /**
     * Replaces any users list on the command with a single entry carrying index and cmd, so one
     * command addresses one user.
     */
    public void addUserCommand(SystemConfig command, int index, String cmd) {
        SystemConfig.UserConfig user = new SystemConfig.UserConfig();
        user.index = index;
        user.cmd = cmd;
        command.users = new ArrayList<>();
        command.users.add(user);
    }

    /**
     * Opens the event history once its data is in. During an upgrade the current history view is
     * refreshed instead, and while logging in nothing happens. mergeJson calls it after history
     * and err_end_of_list, newMessageID after message 801 without data.
     */
    public void showHistory() {
        if (!TaskFragment.upgradeFlag) {
            if (TaskFragment.loginFlag) {
                return;
            }
            activity.hideProgress();
            activity.showScreen(Screen.HIS_EVENT, null);
        } else {
            activity.refreshEventsIfHistory();
        }
    }

    /**
     * Sets the mode on TaskFragment.connection, not necessarily on this object, then starts
     * QueryThread, which uses this object's socket and streams off the main thread.
     */
    public void queryMvsNet() {
        TaskFragment.connection.connMode = ConnectionMode.QUERY_MVSNET;
        new QueryThread().start();
    }

    /**
     * On the device list only a status message appears. Elsewhere a dialog offers exit (positive
     * button, which = -1) and reconnect (negative, which = -2); both call scheduleReturn with a
     * different second flag and then pop the whole back stack, because a null name with flag 1
     * (POP_BACK_STACK_INCLUSIVE) removes every entry. Other button values do nothing.
     */
    public void showConnectionLostDialog(MainActivity owner, int titleId) {
        if (!TaskFragment.currentScreen.equals(Screen.DEVICE_LIST)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which != -2) {
                        if (which != -1) {
                            return;
                        }
                        activity.scheduleReturn(true, false);
                    } else {
                        activity.scheduleReturn(true, true);
                    }
                    activity.getSupportFragmentManager().popBackStack(null, 1);
                }
            };
            new AlertDialog.Builder(owner).setTitle(titleId)
                    .setPositiveButton(owner.getString(R.string.device_manager_exit), listener)
                    .setNegativeButton(owner.getString(R.string.titReconnect), listener).show();
        } else {
            activity.showStatusMessage(activity.getString(titleId));
        }
    }

    /**
     * Builds the client-certificate TLS factory used by jConnect for DEVICE_CLOUD from two raw
     * resources, a CA certificate and a client certificate, unlocked with a fixed password.
     * Resource and key-store problems surface as the declared checked exceptions, which jConnect
     * turns into 113.
     */
    public ClientSslSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        ClientSslSocketFactory.Builder builder = new ClientSslSocketFactory.Builder();
        builder.setCaCertificate(context.getResources().openRawResource(R.raw.cubitca2069));
        builder.setClientCertificate(context.getResources().openRawResource(R.raw.mysicep));
        builder.setPassword("default");
        return new ClientSslSocketFactory(builder);
    }

    // Returns true when the text is a complete JSON document
    public boolean isCompleteJson(String text) {
        // The parser is driven over every token; text that ends inside an object or array, or is
        // malformed, throws and leaves the result false. Example: {"a":1 returns false and {"a":1}
        // returns true, which is how newJSON decides whether a piece is ready to merge.
        boolean complete = false;
        try {
            if (false) {
                throw (IOException) null;
            }
            JsonParser parser = new ObjectMapper().getFactory().createParser(text);
            while (parser.nextToken() != null) {}
            new StringBuilder().append("La centrale risponde:\n ").append(text);
            complete = true;
        } catch (RuntimeException | IOException e) {}
        return complete;
    }

    /**
     * Merges updateNode into mainNode in place and returns mainNode. level names the parent field:
     * base_level at the top, then the array or object name as the recursion descends, so the
     * fields of a partition element are merged with level partitions. Arrays are replaced, merged
     * by index or extended; image data is appended; objects recurse; anything else, including keys
     * absent from mainNode, is overwritten. Screen updates are posted 400 ms later (500 ms for
     * added devices), after newJSON has converted the merged tree back into
     * TaskFragment.deviceData, which handlers such as the user and LAN ones read.
     */
    public JsonNode mergeJson(JsonNode mainNode, JsonNode updateNode, String level) {
        new StringBuilder().append("JsonNode1 START merging level=").append(level);
        Iterator fieldNames = updateNode.fieldNames();
        while (fieldNames.hasNext()) {
            String fieldName = (String) fieldNames.next();
            JsonNode mainField = mainNode.get(fieldName);
            JsonNode updateField = updateNode.get(fieldName);
            // Array branch. mainField has to exist; an array that is new to mainNode takes the
            // final branch and is stored as given.
            if (mainField != null && mainField.getNodeType().equals(JsonNodeType.ARRAY)) {
                new StringBuilder().append("merging Array found in main the fieldName=").append(fieldName);
                // A new array is built and set on mainNode at the end, so the old array node is
                // replaced rather than edited, while the elements copied from it remain the same
                // node objects.
                ArrayNode mergedArray = new ObjectMapper().createArrayNode();
                // these arrays are replaced by the update as a whole
                if (fieldName.equals("infos") || fieldName.equals("sirens") || fieldName.equals("anomalies")
                        || fieldName.equals("visible_partitions") || fieldName.equals("main_partitions")
                        || fieldName.equals("aux_partitions") || fieldName.equals("status") || fieldName.equals("notif")
                        || fieldName.equals("calls") || fieldName.equals("mem_alarm_list") || fieldName.equals("rc_partitions")
                        || fieldName.equals("rep_dev_list") || fieldName.equals("partitions_list")) {
                    new StringBuilder().append("overwrite Array fieldNameUpdate=").append(fieldName);
                    Iterator updateElements = updateField.elements();
                    while (updateElements.hasNext()) {
                        mergedArray.add((JsonNode) updateElements.next());
                    }
                }
                boolean zonesAdded;
                // these arrays are merged element by element through their "index" field
                if (!fieldName.equals("users") && !fieldName.equals("partitions") && !fieldName.equals("history") && !fieldName.equals("zones")
                        && !fieldName.equals("ipc") && !fieldName.equals("rf_dev") && !fieldName.equals("hs485") && !fieldName.equals("rs485")
                        && !fieldName.equals("outputs") && !fieldName.equals("motors") && !fieldName.equals("events") && !fieldName.equals("phone")
                        && !fieldName.equals("prog_events") && !fieldName.equals("scenarios") && !fieldName.equals("smoke_dev")) {
                    // For the whole-replacement names the first block has already filled
                    // mergedArray, so the isEmpty test prevents a second copy; the remaining names
                    // are filled here. Example: infos [a, b] updated with [c] becomes [c].
                    zonesAdded = false;
                    // any other array (e.g. infos_force) is replaced by the update as a whole too
                    if (mergedArray.isEmpty()) updateField.elements().forEachRemaining(mergedArray::add);
                } else {
                    // Index merge: the current elements are copied first, then each update element
                    // is matched against them by its index field, which every update element of
                    // these arrays must carry.
                    Iterator mainElements = mainField.elements();
                    while (mainElements.hasNext()) {
                        mergedArray.add((JsonNode) mainElements.next());
                    }
                    Iterator updateElements = updateField.elements();
                    zonesAdded = false;
                    while (updateElements.hasNext()) {
                        JsonNode updateElement = (JsonNode) updateElements.next();
                        JsonNode indexNode = updateElement.get("index");
                        JsonNode funcNode;
                        // Only zones and ipc elements are checked for func.
                        if (!fieldName.equals("zones") && !fieldName.equals("ipc")) {
                            funcNode = null;
                        } else {
                            funcNode = updateElement.get("func");
                        }
                        int updateIndex = indexNode.intValue();
                        boolean merged = false;
                        // History entries are never matched: each update element is appended, so
                        // successive pages accumulate. Example: history [1, 2] plus update [3]
                        // gives [1, 2, 3].
                        if (!fieldName.equals("history")) {
                            Iterator mergedElements = mergedArray.elements();
                            while (mergedElements.hasNext()) {
                                JsonNode existing = (JsonNode) mergedElements.next();
                                // On an index match without func the existing element is merged
                                // recursively, with the array name as level, and keeps its place;
                                // with func it is removed and merged stays false, so the update
                                // element is appended at the end. Example: zones [index 1, index
                                // 2] plus an update for index 1 carrying func give [index 2, new
                                // index 1].
                                if (updateIndex == existing.get("index").intValue()) {
                                    if (funcNode == null) {
                                        mergeJson(existing, updateElement, fieldName);
                                        new StringBuilder()
                                                .append("JsonNode1 jsonNodeUpdate merged found element updateIndex=")
                                                .append(updateIndex);
                                        merged = true;
                                    } else {
                                        // elements carrying "func" are replaced instead of merged
                                        mergedElements.remove();
                                    }
                                    // Only the first element with this index is handled.
                                    break;
                                }
                            }
                        }
                        // Unmatched update elements are new items and are appended. Outside the
                        // initial phase and a running configuration download, a new rf_dev, rs485
                        // or hs485 element with desc shows a success snackbar and selects the item
                        // in its list after 500 ms, and a new ipc element with desc registers the
                        // camera and uploads the cloud configuration.
                        if (!merged) {
                            mergedArray.add(updateElement);
                            JsonNode descNode = updateElement.get("desc");
                            if (!initPhase && fieldName.equals("rf_dev") && descNode != null && activity.configDownloadState != RequestState.REQUESTING) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideProgress();
                                        SnackbarToast.makeSnackbar(activity,
                                                context.getString(R.string.toast_device_success_add) + " "
                                                + descNode.asText(), 1).show();
                                        if (activity.rfListFragment != null) {
                                            activity.rfListFragment.selectDevice(indexNode.intValue());
                                        }
                                    }
                                }, 500L);
                            }
                            if (!initPhase && fieldName.equals("rs485") && descNode != null && activity.configDownloadState != RequestState.REQUESTING) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideProgress();
                                        SnackbarToast.makeSnackbar(activity,
                                                context.getString(R.string.toast_device_success_add) + " "
                                                + descNode.asText(), 1).show();
                                        if (activity.accountHelper != null) {
                                            activity.accountHelper.selectDevice(indexNode.intValue());
                                        }
                                    }
                                }, 500L);
                            }
                            if (!initPhase && fieldName.equals("hs485") && descNode != null && activity.configDownloadState != RequestState.REQUESTING) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideProgress();
                                        SnackbarToast.makeSnackbar(activity,
                                                context.getString(R.string.toast_device_success_add) + " "
                                                + descNode.asText(), 1).show();
                                        if (activity.hs485ListFragment != null) {
                                            activity.hs485ListFragment.selectDevice(indexNode.intValue());
                                        }
                                    }
                                }, 500L);
                            }
                            if (!initPhase && fieldName.equals("ipc") && descNode != null && activity.configDownloadState != RequestState.REQUESTING) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The camera is registered from the update element's own
                                        // index and sn fields.
                                        JsonNode ipcIndex = updateElement.get("index");
                                        JsonNode serial = updateElement.get("sn");
                                        new StringBuilder().append("JsonNode1 jsonNodeUpdate added ipc element index=")
                                                .append(ipcIndex.intValue()).append(" sn=").append(serial.asText());
                                        CameraRegistry.setCamera(true, ipcIndex.intValue(), "ipc", serial.asText(), "0");
                                        activity.uploadCloudConfig(TaskFragment.connectedDeviceId);
                                    }
                                }, 500L);
                            }
                            // Remembers that a zone was added after the initial phase, for the
                            // refresh in the delayed block below.
                            if (!initPhase && fieldName.equals("zones")) {
                                zonesAdded = true;
                            }
                        }
                    }
                }
                new StringBuilder().append("JsonNode1 create new array in mainJson size=").append(mergedArray.size());
                ((ObjectNode) mainNode).set(fieldName, mergedArray);
                // Copied into an effectively final local so the delayed runnable can read it.
                boolean zonesChanged = zonesAdded;
                // After 400 ms the screens tied to this array are refreshed; the runnable is
                // posted for every array field, whichever merge rule was used. For mem_alarm_list
                // mainNode is the partition element, so its index selects the partition to redraw.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder().append("merge update delayed 1 level=").append(level)
                                .append("  fieldNameUpdate=").append(fieldName);
                        if (fieldName.equals("history")) {
                            showHistory();
                        }
                        if (fieldName.equals("mem_alarm_list")) {
                            activity.hideProgress();
                            int partition = mainNode.get("index").asInt();
                            if (activity.pagerFragment != null) {
                                activity.pagerFragment.updateAreaButtons(null, partition);
                            }
                            if (activity.memAlarmAreaFragment != null) {
                                activity.memAlarmAreaFragment.updatePartition(partition);
                            }
                        }
                        if (fieldName.equals("zones") && zonesChanged && activity.zonesFragment != null) {
                            activity.zonesFragment.refreshList();
                        }
                        if (fieldName.equals("zones")) {
                            if (activity.zonesFragment != null) {
                                activity.zonesFragment.refreshList();
                            }
                            if (activity.selectedDevice != null) {
                                activity.selectedDevice.update(null, "zone", -1);
                            }
                        }
                        if (fieldName.equals("ipc")) {
                            if (activity.selectedDevice != null) {
                                activity.selectedDevice.update(null, "ipc", -1);
                            }
                            if (activity.tiocAddFragment != null) {
                                activity.tiocAddFragment.bindViews(null);
                            }
                            if (activity.ipCameraListFragment != null) {
                                activity.ipCameraListFragment.loadZones();
                            }
                        }
                        if (fieldName.equals("rf_dev") && activity.rfListFragment != null) {
                            activity.rfListFragment.refreshList();
                        }
                        if (fieldName.equals("rs485") && activity.accountHelper != null) {
                            activity.accountHelper.refreshList();
                        }
                        if (fieldName.equals("hs485") && activity.hs485ListFragment != null) {
                            activity.hs485ListFragment.refreshList();
                        }
                        if (fieldName.equals("outputs") && activity.outputListFragment != null) {
                            activity.outputListFragment.refreshList();
                        }
                    }
                }, 400L);
            } else if (fieldName.equals("data") && level.equals("image")) {
                // image data arrives in chunks that are appended
                String data = mainField.asText() + updateField.asText();
                ((ObjectNode) mainNode).put(fieldName, data);
            } else if (mainField != null && mainField.isObject()) {
                mergeJson(mainField, updateNode.get(fieldName), fieldName);
            } else {
                new StringBuilder().append("JsonNode1 Overwrite fields in fieldNameUpdate =").append(fieldName)
                        .append(" level=").append(level).append(" updateNode.size()=").append(updateNode.size());
                // Plain values overwrite or add the field; a mainNode that is not an object, such
                // as a bare value inside an array, is left unchanged and posts nothing.
                if (mainNode instanceof ObjectNode) {
                    JsonNode newValue = updateNode.get(fieldName);
                    ((ObjectNode) mainNode).set(fieldName, newValue);
                    // One runnable is posted per overwritten field, 400 ms later, and it
                    // dispatches on level and fieldName; an update with five fields for one zone
                    // therefore runs the zones handler five times.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder().append("merge update delayed 2 level=").append(level)
                                    .append("  fieldNameUpdate=").append(fieldName);
                            if (level.equals("image")) {
                                // status end closes the transfer and shows the photo; prog moves
                                // the progress bar of the photo screen.
                                if (fieldName.equals("status") && updateField.asText().equals("end")) {
                                    imageState = 0;
                                    activity.showScreen(Screen.PHOTO, null);
                                }
                                if (fieldName.equals("prog")) {
                                    new StringBuilder().append("JsonNode1 image download prog=").append(updateField.asInt());
                                    if (activity.photoFragment != null) {
                                        activity.photoFragment.updateDownloadProgress(updateField.asInt());
                                    }
                                }
                            }
                            // The index field only identifies the partition, so it triggers no
                            // refresh.
                            if (level.equals("partitions") && !fieldName.equals("index")) {
                                if (activity.partitionDetailFragment != null) {
                                    activity.partitionDetailFragment.refresh(null);
                                }
                                // force_arm carries the forced-arming timeout for this partition
                                // and opens that screen through setForzaIns.
                                if (fieldName.equals("force_arm")) {
                                    int partition = mainNode.get("index").asInt();
                                    int value = newValue.asInt();
                                    setForzaIns(partition, value);
                                }
                                // armed changes are reported through onPartitionArmed, which
                                // reacts only for the partition held in TaskFragment.lastStatus.
                                if (fieldName.equals("armed")) {
                                    int partition = mainNode.get("index").asInt();
                                    String armed = newValue.asText();
                                    onPartitionArmed(partition, armed);
                                }
                                int partition = mainNode.get("index").asInt();
                                if (activity.pagerFragment != null) {
                                    activity.pagerFragment.updateAreaButtons(null, partition);
                                }
                            }
                            if (level.equals("users")) {
                                if (fieldName.equals("desc")) {
                                    if (!initPhase && activity.configDownloadState != RequestState.REQUESTING) {
                                        int userIndex = mainNode.get("index").asInt();
                                        String desc = mainNode.get("desc").asText();
                                        // Only a rename of the user this app is logged in as
                                        // changes the stored name of the connected device.
                                        if (userIndex == TaskFragment.deviceData.getCurrentUser().index.intValue()) {
                                            TaskFragment.eventList.set(TaskFragment.connectedDeviceId, desc);
                                            activity.loadDeviceCredentials(TaskFragment.connectedDeviceId);
                                        }
                                    }
                                }
                                if (fieldName.equals("password")) {
                                    if (!initPhase && activity.configDownloadState != RequestState.REQUESTING) {
                                        int userIndex = mainNode.get("index").asInt();
                                        String password = mainNode.get("password").asText();
                                        // valid stores the password held in
                                        // TaskFragment.connection.Passwd as the device's saved
                                        // password; default stores the current user's user value
                                        // instead.
                                        if (password.equals("valid") && userIndex == TaskFragment.deviceData.getCurrentUser().index.intValue()) {
                                            TaskFragment.logList.set(TaskFragment.connectedDeviceId, TaskFragment.connection.Passwd);
                                            activity.loadDeviceCredentials(TaskFragment.connectedDeviceId);
                                        }
                                        if (password.equals("default") && userIndex == TaskFragment.deviceData.getCurrentUser().index.intValue()) {
                                            TaskFragment.logList.set(TaskFragment.connectedDeviceId, TaskFragment.deviceData.getCurrentUser().user);
                                            activity.loadDeviceCredentials(TaskFragment.connectedDeviceId);
                                        }
                                    }
                                }
                                if (activity.panelUsersFragment != null) {
                                    activity.panelUsersFragment.refreshUsers();
                                }
                                if (activity.userDetailFragment != null) {
                                    activity.userDetailFragment.bindViews(null);
                                }
                            }
                            if (level.equals("phone")) {
                                if (activity.deviceActionFragment != null) {
                                    activity.deviceActionFragment.bindViews(null);
                                }
                                if (activity.locationHelper != null) {
                                    activity.locationHelper.updateRecipients();
                                }
                            }
                            // end_data marks the end of a download. During a configuration
                            // download the system screen opens and the state moves to REQUESTED;
                            // in both branches the panel gets the end_data acknowledgement, and
                            // during the initial phase setEndData completes the connection setup.
                            if (fieldName.equals("end_data")) {
                                if (activity.configDownloadState == RequestState.REQUESTING) {
                                    activity.hideProgress();
                                    activity.showScreen(Screen.SYSTEM, null);
                                    activity.configDownloadState = RequestState.REQUESTED;
                                    activity.supportInvalidateOptionsMenu();
                                    SystemConfig command = new SystemConfig();
                                    command.endData = 1;
                                    createAndSendJson(command, activity, true);
                                } else {
                                    SystemConfig command = new SystemConfig();
                                    command.endData = 1;
                                    createAndSendJson(command, activity, true);
                                    if (initPhase) {
                                        setEndData();
                                        initPhase = false;
                                        activity.stopTimers();
                                        activity.hideProgress();
                                    }
                                }
                            }
                            // The top-level model code is stored as its display name in the
                            // connected device's preferences.
                            if (level.equals("base_level") && fieldName.equals("model")) {
                                String prefsName = "device_data_" + TaskFragment.connectedDeviceId;
                                SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, 0).edit();
                                editor.putString(activity.getString(R.string.keyModel), modelName(newValue.asText()));
                                editor.commit();
                            }
                            // For a command_res block the result code becomes a status message,
                            // with the failing cmd appended for some codes; err_end_of_list also
                            // ends history paging by resetting TaskFragment.pendingCount.
                            if (fieldName.equals("result") && level.equals("command_res")) {
                                String cmd = mainNode.get("cmd").asText();
                                String result = newValue.asText();
                                new StringBuilder().append("JsonNode1 command_res result cmd=").append(cmd)
                                        .append(" res= ").append(result);
                                if (result.equals("err_wrong_param")) {
                                    activity.showStatusMessage(activity.getString(R.string.util_command_wrong) + " (" + cmd
                                            + ")");
                                }
                                if (result.equals("err_full")) {
                                    activity.showStatusMessage(activity.getString(R.string.err_full) + " (" + cmd + ")");
                                }
                                if (result.equals("err_already_assigned")) {
                                    activity.showStatusMessage(activity.getString(R.string.err_already_assigned));
                                }
                                if (result.equals("err_not_resp")) {
                                    activity.showStatusMessage(activity.getString(R.string.errorNoResp));
                                }
                                if (result.equals("err_no_valid_id")) {
                                    activity.showStatusMessage(activity.getString(R.string.err_no_valid_id) + " (" + cmd
                                            + ")");
                                }
                                if (result.equals("err_command_fail")) {
                                    // A failed partitions command gets its own message without the
                                    // cmd; a failed rf_dev:pos_rec also refreshes the open RF
                                    // device view.
                                    if (cmd.equals("partitions")) {
                                        activity.showStatusMessage(activity.getString(R.string.commandFail));
                                    } else {
                                        activity.showStatusMessage(activity.getString(R.string.util_command_fail) + " ("
                                                + cmd + ")");
                                        if (cmd.equals("rf_dev:pos_rec") && activity.selectedDevice != null) {
                                            activity.selectedDevice.update(null, "rfdev", -1);
                                        }
                                    }
                                    if (activity.panelUsersFragment != null) {
                                        activity.panelUsersFragment.refreshUsers();
                                    }
                                }
                                if (result.equals("err_timeout")) {
                                    activity.showStatusMessage(activity.getString(R.string.command_timeout));
                                }
                                if (result.equals("err_access_denied")) {
                                    activity.showStatusMessage(activity.getString(R.string.comAccessDenied));
                                    if (activity.panelUsersFragment != null) {
                                        activity.panelUsersFragment.refreshUsers();
                                    }
                                }
                                if (result.equals("err_output_busy")) {
                                    SnackbarToast.makeSnackbar(activity,
                                            activity.getString(R.string.errAssignedEvent), 1).show();
                                }
                                if (result.equals("ok")) {
                                    activity.showStatusMessage("");
                                }
                                if (result.equals("err_end_of_list")) {
                                    TaskFragment.pendingCount = 0;
                                    if (activity.historyListFragment != null) {
                                        activity.historyListFragment.removePlaceholder();
                                    }
                                    // The history screen is opened only when it is not already
                                    // showing.
                                    if (TaskFragment.currentScreen != Screen.HIS_EVENT) {
                                        showHistory();
                                    }
                                }
                            }
                            if (level.equals("zones")) {
                                int zone = mainNode.get("index").asInt();
                                if (activity.zonesFragment != null) {
                                    activity.zonesFragment.updateZone(zone);
                                }
                                if (activity.selectedDevice != null) {
                                    activity.selectedDevice.update(null, "zone", zone);
                                }
                            }
                            if (level.equals("ipc")) {
                                new StringBuilder()
                                        .append("JsonNode2 status ipc update detail and list mainNode.size()=")
                                        .append(mainNode.size());
                                int camera = mainNode.get("index").asInt();
                                // An update holding only index and status (size 2) redraws just
                                // the list row while the camera list exists; larger updates also
                                // refresh an open camera detail.
                                if (updateNode.get("status") != null && updateNode.size() == 2 && activity.ipCameraListFragment != null) {
                                    activity.ipCameraListFragment.updateZone(camera);
                                } else {
                                    if (activity.ipCameraListFragment != null) {
                                        activity.ipCameraListFragment.updateZone(camera);
                                    }
                                    if (activity.selectedDevice != null) {
                                        activity.selectedDevice.update(null, "ipc", camera);
                                    }
                                }
                            }
                            if (level.equals("rf_dev")) {
                                int device = mainNode.get("index").asInt();
                                if (activity.rfListFragment != null) {
                                    activity.rfListFragment.refreshList();
                                }
                                if (activity.selectedDevice != null) {
                                    activity.selectedDevice.update(null, "rfdev", device);
                                }
                            }
                            if (level.equals("rs485")) {
                                int device = mainNode.get("index").asInt();
                                if (activity.selectedDevice != null) {
                                    activity.selectedDevice.update(null, level, device);
                                }
                                if (activity.accountHelper != null) {
                                    activity.accountHelper.refreshList();
                                }
                            }
                            if (level.equals("hs485")) {
                                int device = mainNode.get("index").asInt();
                                if (activity.selectedDevice != null) {
                                    activity.selectedDevice.update(null, level, device);
                                }
                                if (activity.hs485ListFragment != null) {
                                    activity.hs485ListFragment.refreshList();
                                }
                            }
                            if (level.equals("events") && activity.eventDetailFragment != null) {
                                activity.eventDetailFragment.bindEventDetails(null);
                            }
                            // For these device arrays a cmd_res of removed deletes the item from
                            // deviceData by index and type; for ipc the camera is also
                            // unregistered and the cloud configuration uploaded again.
                            if (level.equals("outputs") || level.equals("zones") || level.equals("ipc") || level.equals("rf_dev")
                                    || level.equals("rs485") || level.equals("hs485")) {
                                JsonNode indexField = mainNode.get("index");
                                JsonNode cmdResField = mainNode.get("cmd_res");
                                if (indexField != null && cmdResField != null) {
                                    new StringBuilder().append("JsonNode2 cmdResNode ").append(cmdResField.asText());
                                    int device = indexField.asInt();
                                    if (cmdResField.asText().equals("removed")) {
                                        new StringBuilder().append("JsonNode1 remove device ").append(level);
                                        TaskFragment.deviceData.removeDeviceByIndex(context, device, level);
                                        if (level.equals("zones")) {
                                            if (activity.zonesFragment != null) {
                                                activity.zonesFragment.removeZone(device);
                                            }
                                        } else if (level.equals("ipc")) {
                                            if (activity.ipCameraListFragment != null) {
                                                activity.ipCameraListFragment.removeZone(device);
                                            }
                                            if (activity.selectedDevice != null) {
                                                activity.selectedDevice.close();
                                            }
                                            CameraRegistry.setCamera(false, device, "ipc", "", "");
                                            activity.uploadCloudConfig(TaskFragment.connectedDeviceId);
                                        } else if (level.equals("outputs")) {
                                            if (activity.outputListFragment != null) {
                                                activity.outputListFragment.refreshList();
                                            }
                                        } else if (activity.selectedDevice != null) {
                                            activity.selectedDevice.close();
                                        }
                                    }
                                }
                            }
                            // A test result ends the running RF test on the open device view.
                            if (fieldName.equals("test_res") && level.equals("rf_dev") && activity.selectedDevice != null) {
                                int device = mainNode.get("index").asInt();
                                activity.selectedDevice.testRunning = false;
                                activity.selectedDevice.update(null, "rfdev", device);
                            }
                            // A duration change is also written into deviceData through
                            // setScenarioDurata before the scenario row is redrawn.
                            if (level.equals("scenarios") && !fieldName.equals("index")) {
                                int scenario = mainNode.get("index").asInt();
                                if (fieldName.equals("duration")) {
                                    int duration = newValue.asInt();
                                    TaskFragment.deviceData.setScenarioDurata(scenario, duration);
                                    if (activity.scenariosFragment != null) {
                                        activity.scenariosFragment.updateDuration(scenario);
                                    }
                                }
                                if (fieldName.equals("status") && activity.scenariosFragment != null) {
                                    activity.scenariosFragment.updateStatus(scenario);
                                }
                            }
                            // Outside the initial phase a changed surveillance code is stored as
                            // the device's keyCode preference, the same key handleResponse matches
                            // sensales on.
                            if (level.equals("surv")) {
                                if (fieldName.equals("code") && !initPhase) {
                                    int code = mainNode.get("code").asInt();
                                    String prefsName = "device_data_" + TaskFragment.connectedDeviceId;
                                    SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, 0).edit();
                                    editor.putString(activity.getString(R.string.keyCode), String.valueOf(code));
                                    editor.commit();
                                }
                                if (activity.commSurvStatusFragment != null) {
                                    activity.commSurvStatusFragment.bindStatusViews(null);
                                }
                                if (activity.commSurveillanceFragment != null) {
                                    activity.commSurveillanceFragment.bindFields(null);
                                }
                            }
                            if (level.equals("gsm") && activity.gsmFragment != null) {
                                activity.gsmFragment.bindViews(null);
                            }
                            if (level.equals("wifi") && activity.commWifiFragment != null) {
                                activity.commWifiFragment.refresh(null);
                            }
                            if (level.equals("lan") && activity.lanSettingsFragment != null) {
                                activity.lanSettingsFragment.updateViews(null, TaskFragment.deviceData.system.lan.dhcp);
                            }
                            if (level.equals("cloud") && activity.commCloudFragment != null) {
                                activity.commCloudFragment.refreshCloudStatus(null);
                            }
                            // System status fields map one to one onto the home pager indicators;
                            // need_reboot also flags the activity.
                            if (level.equals("system")) {
                                if (fieldName.equals("need_reboot")) {
                                    activity.needReboot = true;
                                    activity.showRebootRequired();
                                }
                                if (fieldName.equals("mem_alarm") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateMemAlarmStatus(null);
                                }
                                if (fieldName.equals("battery") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateBatteryStatus(null);
                                }
                                if (fieldName.equals("power") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updatePowerStatus(null);
                                }
                                if (fieldName.equals("client_conn") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateConnectionStatus(null);
                                }
                                if (fieldName.equals("maintenance") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateMaintenanceStatus(null);
                                }
                                if (fieldName.equals("support_req") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateAssistanceStatus(null);
                                }
                                if (fieldName.equals("disabled_dev") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateDisabledZonesStatus(null);
                                }
                                if (fieldName.equals("exc_zones") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateExcludedZonesStatus(null);
                                }
                                if (fieldName.equals("alarm_time") && activity.panelGeneralFragment != null) {
                                    activity.panelGeneralFragment.bindPanelOptions(null);
                                }
                                if (fieldName.equals("date_time")) {
                                    TaskFragment.connection.lastSyncTime = System.currentTimeMillis();
                                }
                            }
                            // A date update records the sync time and reloads the time settings
                            // screen if it is open.
                            if (fieldName.equals("date") && level.equals("date_time")) {
                                TaskFragment.connection.lastSyncTime = System.currentTimeMillis();
                                if (activity.timeSettingsAlarmFragment != null) {
                                    activity.timeSettingsAlarmFragment.initData();
                                    activity.timeSettingsAlarmFragment.populateViews(null);
                                }
                                if (activity.timeSettingsAlarmFragment != null) {
                                    activity.hideProgress();
                                }
                            }
                            if (level.equals("gsm")) {
                                if (fieldName.equals("level") && activity.pagerFragment != null) {
                                    activity.pagerFragment.updateGsmStatus(null);
                                }
                                if (activity.gsmFragment != null) {
                                    activity.gsmFragment.bindViews(null);
                                }
                                if (activity.gsmFragment != null) {
                                    activity.gsmFragment.bindViews(null);
                                }
                            }
                        }
                    }, 400L);
                }
            }
        }
        return mainNode;
    }

    /**
     * Empties the JSON buffer and starts a fresh PanelConfig with its arrays created, so the next
     * downloads merge into an empty model.
     */
    public void resetData() {
        jsonBuffer = "";
        (TaskFragment.deviceData = new PanelConfig()).initArrays(activity);
    }

    /**
     * Sends one user operation to the panel, or shows a status message when the manager is not
     * connected. Operations 110, 111, 115, 745, 786 and 811 run without the progress indicator.
     * With protocol 10 progress is shown here and a no-argument native method is called; otherwise
     * a SystemConfig with one element is built and sent through createAndSendJson, which shows
     * progress when asked.
     */
    public void sendMessageToPanel(int operation, String order, String value, int index, String cmd) {
        new StringBuilder().append("sendMessageToPanel operation= ").append(operation);
        if (activity.connectionManager.getConnectionStatus() != ConnectionState.isConnected) {
            activity.showStatusMessage(activity.getString(R.string.comConnAbsent));
            return;
        }
        ReqOrder = order;
        ReqValue = value;
        new StringBuilder().append("sendMessageToPanel operation= ").append(operation);
        boolean showProgress;
        // Example: operation 250 with protocol 10 shows progress at once and passes false; with
        // another protocol it passes true and createAndSendJson shows it.
        if (operation != 110 && operation != 811 && operation != 115 && operation != 111 && operation != 745 && operation != 786) {
            if (protoVersion != 10) {
                showProgress = true;
            } else {
                activity.showProgress();
                showProgress = false;
            }
        } else {
            showProgress = false;
        }
        if (protoVersion == 10) {
            // protocol 10 sends the commands through the native library
            switch (operation) {
                // The native methods take no arguments; the request data set beforehand is
                // ReqOrder and ReqValue, plus pendingOrder and pendingValue for 250 and
                // TaskFragment.deviceLabel for 810.
                case 110:
                    TaskFragment.connection.requestImmImage2();
                    break;
                case 111:
                    TaskFragment.connection.historyRequestImage();
                    break;
                case 114:
                    TaskFragment.connection.reqAnnulla();
                    break;
                case 115:
                    TaskFragment.connection.historyRequestImageIndex();
                    break;
                case 250:
                    pendingOrder = ReqOrder;
                    pendingValue = ReqValue;
                    TaskFragment.connection.armArea();
                    break;
                case 251:
                    TaskFragment.connection.cancMemArea();
                    break;
                case 350:
                    TaskFragment.connection.enableInput();
                    break;
                case 450:
                    TaskFragment.connection.enableInputRf();
                    break;
                case 650:
                    TaskFragment.connection.changeOutput();
                    break;
                case 661:
                    TaskFragment.connection.changeMotore();
                    break;
                case 671:
                    TaskFragment.connection.changeEvProg();
                    break;
                case 678:
                    TaskFragment.connection.changeScenari();
                    break;
                case 684:
                    TaskFragment.connection.changeSmoke();
                    break;
                case 1050:
                    TaskFragment.connection.setTestManut();
                    break;
                case 1052:
                    TaskFragment.connection.setTestSiren();
                    break;
                case 810:
                    TaskFragment.deviceLabel = order;
                    TaskFragment.connection.historyRequest();
                    break;
                case 811:
                    TaskFragment.connection.historyRequestNext();
                    break;
                case 740:
                    TaskFragment.connection.setUserNameInDevice();
                    break;
                case 741:
                    TaskFragment.connection.setUserPwInDevice();
                    break;
                case 742:
                    TaskFragment.connection.setLocUsrTastDefault();
                    break;
                case 743:
                    TaskFragment.connection.setLocUsrTastDelete();
                    break;
                case 744:
                    TaskFragment.connection.setLocUsrRadiocomSet();
                    break;
                case 745:
                    TaskFragment.connection.setLocUsrTagSet();
                    break;
                case 746:
                    TaskFragment.connection.setTagCancel();
                    break;
                case 747:
                    TaskFragment.connection.setLocUsrOnDemandSet();
                    break;
                case 780:
                    TaskFragment.connection.usrAbilSet();
                    break;
                case 781:
                    TaskFragment.connection.setUsrTastDefault();
                    break;
                case 782:
                    TaskFragment.connection.setUsrTastDelete();
                    break;
                case 783:
                    TaskFragment.connection.setUsrRemAccDefault();
                    break;
                case 784:
                    TaskFragment.connection.setUsrRemAccDelete();
                    break;
                case 785:
                    TaskFragment.connection.setUsrRadiocomSet();
                    break;
                case 786:
                    TaskFragment.connection.setUsrTag();
                    break;
                case 787:
                    TaskFragment.connection.setUsrTagCanc();
                    break;
                default:
                    break;
            }
        } else {
            // Each case fills one part of the command, usually a one-element list carrying the
            // index and cmd arguments.
            SystemConfig command = new SystemConfig();
            switch (operation) {
                case 110: {
                    command.imageReq = new SystemConfig.ImageRequest();
                    command.imageReq.idSens = index;
                    command.imageReq.cmd = cmd;
                    break;
                }
                // 114 aborts the image transfer for history entry index.
                case 114: {
                    SystemConfig.ImageRequest imageReq = new SystemConfig.ImageRequest();
                    command.imageReq = imageReq;
                    imageReq.cmd = "abort";
                    imageReq.idHis = index;
                    break;
                }
                // 111 and 115 take the image and history ids from TaskFragment.imageFlag and
                // imageIndex and do not use index or cmd.
                case 111:
                case 115: {
                    SystemConfig.ImageRequest imageReq = new SystemConfig.ImageRequest();
                    command.imageReq = imageReq;
                    imageReq.cmd = "history";
                    imageReq.idImg = TaskFragment.imageFlag;
                    command.imageReq.idHis = TaskFragment.imageIndex;
                    break;
                }
                case 250: {
                    // Unlike the native path, pendingValue gets the cmd argument here.
                    pendingOrder = ReqOrder;
                    pendingValue = cmd;
                    SystemConfig.PartitionConfig partition = new SystemConfig.PartitionConfig();
                    partition.index = index;
                    partition.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.partitions = list;
                    list.add(partition);
                    break;
                }
                case 251: {
                    SystemConfig.PartitionConfig partition = new SystemConfig.PartitionConfig();
                    partition.index = index;
                    partition.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.partitions = list;
                    list.add(partition);
                    break;
                }
                case 350: {
                    SystemConfig.ZoneConfig zone = new SystemConfig.ZoneConfig();
                    zone.index = index;
                    zone.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.zones = list;
                    list.add(zone);
                    break;
                }
                case 450: {
                    SystemConfig.RfDevice rfDev = new SystemConfig.RfDevice();
                    rfDev.index = index;
                    rfDev.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.rfDev = list;
                    list.add(rfDev);
                    break;
                }
                case 650: {
                    SystemConfig.OutputConfig output = new SystemConfig.OutputConfig();
                    output.index = index;
                    output.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.outputs = list;
                    list.add(output);
                    break;
                }
                case 661: {
                    SystemConfig.MotorConfig motor = new SystemConfig.MotorConfig();
                    motor.index = index;
                    motor.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.motors = list;
                    list.add(motor);
                    break;
                }
                case 671: {
                    SystemConfig.ProgEventItem progEvent = new SystemConfig.ProgEventItem();
                    progEvent.index = index;
                    progEvent.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.progEvent = list;
                    list.add(progEvent);
                    break;
                }
                case 678: {
                    SystemConfig.ScenarioConfig scenario = new SystemConfig.ScenarioConfig();
                    scenario.index = index;
                    scenario.cmd = cmd;
                    ArrayList list = new ArrayList<>();
                    command.scenarios = list;
                    list.add(scenario);
                    break;
                }
                // Smoke devices get the fixed command start and 1052 the fixed start_siren; cmd is
                // not used for them.
                case 684: {
                    SystemConfig.SmokeDevice smokeDev = new SystemConfig.SmokeDevice();
                    smokeDev.index = index;
                    smokeDev.cmd = "start";
                    ArrayList list = new ArrayList<>();
                    command.smokeDev = list;
                    list.add(smokeDev);
                    break;
                }
                case 1050:
                    (command.test = new SystemConfig.TestRequest()).cmd = cmd;
                    break;
                case 1052:
                    (command.test = new SystemConfig.TestRequest()).cmd = "start_siren";
                    break;
                // 810 starts a history listing from the beginning and saves its type in
                // TaskFragment.deviceLabel; 811 continues from the current position with that
                // saved type, so 810 has to come first. index is sent as next in both.
                case 810: {
                    TaskFragment.deviceLabel = cmd;
                    SystemConfig.HistoryConfig history = new SystemConfig.HistoryConfig();
                    command.history = history;
                    history.type = cmd;
                    history.next = index;
                    command.history.from = "begin";
                    break;
                }
                case 811: {
                    SystemConfig.HistoryConfig history = new SystemConfig.HistoryConfig();
                    command.history = history;
                    history.type = TaskFragment.deviceLabel;
                    history.from = "current";
                    history.next = index;
                    break;
                }
                case 740: {
                    SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                    user.index = index;
                    user.desc = cmd;
                    ArrayList list = new ArrayList<>();
                    command.users = list;
                    list.add(user);
                    break;
                }
                case 741: {
                    // the password is sent once encrypted, see pwCrypted
                    userIndex = index;
                    Connect connect = TaskFragment.connection;
                    connect.Passwd = cmd;
                    connect.PwCrypt();
                    return;
                }
                // Several operation codes share one user command; 744, 745, 780, 785 and 786 pass
                // cmd through unchanged.
                case 742:
                case 781:
                    addUserCommand(command, index, "set_default_padcode");
                    break;
                case 743:
                case 782:
                    addUserCommand(command, index, "del_padcode");
                    break;
                case 744:
                case 745:
                case 780:
                case 785:
                case 786:
                    addUserCommand(command, index, cmd);
                    break;
                case 746:
                case 787:
                    addUserCommand(command, index, "canc_tag");
                    break;
                case 747: {
                    SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                    user.index = index;
                    user.ondemand = cmd;
                    ArrayList list = new ArrayList<>();
                    command.users = list;
                    list.add(user);
                    break;
                }
                case 748: {
                    // the pad code is sent once encrypted, see padCodeCrypted
                    userIndex = index;
                    Connect connect = TaskFragment.connection;
                    connect.Passwd = cmd;
                    connect.PadCodeCrypt();
                    return;
                }
                case 783:
                    addUserCommand(command, index, "set_default_pw");
                    break;
                case 784:
                    addUserCommand(command, index, "del_pw");
                    break;
                // Unknown operations fall through with an empty command, which is still passed to
                // createAndSendJson.
                default:
                    break;
            }
            createAndSendJson(command, activity, showProgress);
        }
    }

    /**
     * Posts the outcome of an arming change for partition. The area buttons are refreshed each
     * time, but the snackbar, leaving the forced-arming screen and the reset of
     * TaskFragment.lastStatus to -1 happen only when lastStatus equals partition. dis is reported
     * with the command-failed text; other states show the armed text only on the forced-arming
     * screen.
     */
    public void onPartitionArmed(int partition, String armed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
                if (activity.pagerFragment != null) {
                    activity.pagerFragment.updateAreaButtons(null, partition);
                }
                if (TaskFragment.lastStatus == partition) {
                    if (armed.equals("dis")) {
                        SnackbarToast.makeSnackbar(activity,
                                TaskFragment.deviceData.getPartitionFromIndex(partition).desc + " - "
                                + activity.getString(R.string.commandFail), 1).show();
                    } else if (TaskFragment.currentScreen == Screen.FORCE_INS) {
                        SnackbarToast.makeSnackbar(activity,
                                TaskFragment.deviceData.getPartitionFromIndex(partition).desc + " - "
                                + activity.getString(R.string.homeAreaArmed), 1).show();
                    }
                    if (TaskFragment.currentScreen == Screen.FORCE_INS && activity != null) {
                        activity.onBackPressed();
                    }
                    TaskFragment.lastStatus = -1;
                }
            }
        });
    }

    /**
     * Ends the connection setup: stops the retry task, turns off autoReconnect, clears the status
     * line and resets notification_mark for the connected device. Without pendingHome the home
     * screen opens; with it the pager adapter is refreshed and pendingHome is cleared, but only
     * when the pager and its adapter exist.
     */
    public void setEndData() {
        new StringBuilder().append("SetEndData actual initPhase=").append(initPhase ? "TRUE" : "FALSE");
        // Removing the retry here keeps a queued connectTimeoutTask from reconnecting after the
        // data is complete.
        handler.removeCallbacks(connectTimeoutTask);
        // With autoReconnect off, later timeouts reach showConnectionError instead of reopening
        // the device through handleConnectionFailure.
        TaskFragment.autoReconnect = false;
        activity.showStatusMessage("");
        String prefsName = "device_data_" + TaskFragment.connectedDeviceId;
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, 0).edit();
        // notification_mark is cleared in the connected device's own slot file.
        editor.putBoolean("notification_mark", false);
        editor.commit();
        if (!pendingHome) {
            activity.showScreen(Screen.HOME, null);
        } else {
            HomeFragment homeFragment = activity.pagerFragment;
            if (homeFragment != null && homeFragment.getPagerAdapter() != null) {
                activity.pagerFragment.getPagerAdapter().notifyDataSetChanged();
                pendingHome = false;
            }
        }
    }

    public native void Gm8Crypt();

    public native void Gm8Decrypt();

    public native void PadCodeCrypt();

    public native void PwCrypt();

    public native void armArea();

    public native void cancMemArea();

    public native void changeEvProg();

    public native void changeMotore();

    public native void changeOutput();

    public native void changeScenari();

    public native void changeSmoke();

    public native void enableInput();

    public native void enableInputRf();

    /**
     * The result code is not examined; the manager is marked as not running.
     */
    public void endedThreadOk(int result) {
        activity.connectionManager.setRunning(false);
    }

    public native void historyRequest();

    public native void historyRequestImage();

    public native void historyRequestImageIndex();

    public native void historyRequestNext();

    /**
     * Marks the connection manager's thread as ready when the activity has a manager.
     */
    public void initLinAppOk(int result) {
        TaskFragment connectionManager = activity.connectionManager;
        if (connectionManager != null) {
            connectionManager.setThreadReady(true);
        }
    }

    public native void intMain();

    /**
     * Decodes the buffer's bytes as ISO-8859-1, one char per byte, into a Java String. The copy is
     * sized by limit and filled from the current position, and put advances the source buffer to
     * its limit. An empty buffer gives an empty result; the fallback text is returned only when
     * the charset is unavailable.
     */
    public String iso8859_1toUTF8(ByteBuffer buffer) {
        try {
            if (buffer.limit() == 0) {
                return "";
            }
            ByteBuffer copy = ByteBuffer.allocate(buffer.limit());
            copy.put(buffer);
            ((Buffer) copy).position(0);
            return new String(copy.array(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "???";
        }
    }

    /**
     * Opens the connection for the connMode of TaskFragment.connection and returns 0 on success,
     * 113 when the socket cannot be set up, 161 when the relay exchange fails with an IOException,
     * and 162 when TLS setup fails or an answer is rejected. errorCode is reset first so jGetError
     * reports only later failures.
     */
    public int jConnect() {
        int res = 0;
        errorCode = 0;
        if (TaskFragment.connection.connMode == ConnectionMode.DEVICE_MVSNET) {
            try {
                openMvsNetSocket();
                try {
                    SensaleQuery request = new SensaleQuery();
                    SensaleQuery.SensaleAuth auth = new SensaleQuery.SensaleAuth();
                    request.auth3 = auth;
                    auth.uid = userId;
                    auth.sid = sessionId;
                    request.sensaleConnectTo = sensaleConnectTo;
                    // The hello carries uid, sid and the sensale to reach; the answer is one or
                    // two frames handled by handleResponse.
                    sendHello(request.toJsonText());
                    // a cookie answer is followed by the welcome answer
                    int result = handleResponse(readFileName(), readFileContent());
                    if (result == 1) {
                        result = handleResponse(readFileName(), readFileContent());
                    }
                    // A rejected answer is reported as 162, the same code as a TLS setup failure.
                    if (result == 2) {
                        res = 162;
                    }
                } catch (IOException e) {
                    res = 161;
                }
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                res = 162;
            } catch (IOException e) {
                res = 113;
            }
        } else {
            try {
                InetAddress address = InetAddress.getByName(Ip);
                // DEVICE_CLOUD uses the client-certificate factory and other modes a plain socket.
                // The connect timeout is 500 ms during automatic reconnection and 30 s otherwise,
                // reads time out after 32 s, and keep-alive is on.
                socket = TaskFragment.connection.connMode == ConnectionMode.DEVICE_CLOUD ? createSslSocketFactory().createSocket() : new Socket();
                socket.setSoTimeout(32000);
                socket.setKeepAlive(true);
                int timeout;
                if (TaskFragment.autoReconnect) {
                    timeout = 500;
                } else {
                    timeout = 30000;
                }
                new StringBuilder().append("jConnect()... connect timeout=").append(timeout);
                socket.connect(new InetSocketAddress(address, port), timeout);
                // input is wrapped in PrefetchInputStream on this path, as on the relay path after
                // a good welcome.
                input = new DataInputStream(new PrefetchInputStream(socket.getInputStream()));
                output = new DataOutputStream(socket.getOutputStream());
            } catch (UnknownHostException e) {
                new StringBuilder().append("jConnect error1").append(e.getLocalizedMessage());
                res = 113;
            } catch (SocketException e) {
                new StringBuilder().append("jConnect error2").append(e.getLocalizedMessage());
                res = 113;
            } catch (IOException e) {
                new StringBuilder().append("jConnect error3").append(e.getLocalizedMessage());
                res = 113;
            } catch (KeyStoreException e) {
                new StringBuilder().append("jConnect error4").append(e.getLocalizedMessage());
                res = 113;
            } catch (NoSuchAlgorithmException e) {
                new StringBuilder().append("jConnect error5").append(e.getLocalizedMessage());
                res = 113;
            } catch (CertificateException e) {
                new StringBuilder().append("jConnect error6").append(e.getLocalizedMessage());
                res = 113;
            } catch (KeyManagementException e) {
                new StringBuilder().append("jConnect error7").append(e.getLocalizedMessage());
                res = 113;
            } catch (UnrecoverableKeyException e) {
                new StringBuilder().append("jConnect error8").append(e.getLocalizedMessage());
                res = 113;
            } catch (Exception e) {
                new StringBuilder().append("jConnect error9").append(e.getLocalizedMessage());
                res = 113;
            }
        }
        new StringBuilder().append("jConnect exc res").append(res);
        return res;
    }

    /**
     * Closes the socket, then flushes and closes output, then closes input; an IOException or
     * NetworkOnMainThreadException ends the sequence and is swallowed, so callers see no error.
     */
    public void jDisconnect() {
        try {
            Socket currentSocket = socket;
            if (currentSocket != null) {
                currentSocket.close();
            }
            DataOutputStream currentOutput = output;
            if (currentOutput != null) {
                currentOutput.flush();
                output.close();
            }
            InputStream currentInput = input;
            if (currentInput != null) {
                currentInput.close();
            }
        } catch (IOException e) {
            new StringBuilder().append("jDisconnect IOException").append(e.getLocalizedMessage());
        } catch (NetworkOnMainThreadException e) {
            new StringBuilder().append("jDisconnect NetworkOnMainThreadException").append(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the last error stored by the receive, send or welcome steps; 0 means none since the
     * last jConnect.
     */
    public int jGetError() {
        return errorCode;
    }

    /**
     * Non-blocking receive: returns null when input reports no available bytes, at end of stream,
     * or after an IOException (errorCode 161). Otherwise it reads up to size bytes and returns a
     * direct buffer holding exactly the bytes read, positioned at 0. Example: size 1024 with 300
     * bytes waiting gives a buffer of capacity 300 when the read takes them all.
     */
    public ByteBuffer jInternalRecv(int size) {
        ByteBuffer buffer = null;
        try {
            if (input.available() > 0) {
                byte[] bytes = new byte[size];
                int read = input.read(bytes, 0, size);
                if (read != -1) {
                    buffer = ByteBuffer.allocateDirect(read);
                    buffer.put(bytes, 0, read);
                    ((Buffer) buffer).position(0);
                }
            }
        } catch (IOException e) {
            new StringBuilder().append("jInternalRecv IOException ").append(e.getMessage()).append(" ")
                    .append(e.toString()).append(" ").append(e.getLocalizedMessage());
            e.printStackTrace();
            errorCode = 161;
        }
        return buffer;
    }

    /**
     * Writes the remaining bytes of buffer to output, advancing its position; a zero limit sends
     * nothing. UnknownHostException is caught before its superclass IOException, so it gives 113
     * while other write failures give 161.
     */
    public void jInternalSend(ByteBuffer buffer) {
        if (buffer.limit() == 0) {
            return;
        }
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try {
            output.write(bytes);
        } catch (UnknownHostException e) {
            new StringBuilder().append("jInternalSend catch 1 ").append(e.getLocalizedMessage());
            errorCode = 113;
        } catch (IOException e) {
            new StringBuilder().append("jInternalSend catch 2").append(e.getLocalizedMessage());
            errorCode = 161;
        }
    }

    /**
     * Encodes text as ISO-8859-1 into a direct buffer of text.length() bytes; the charset has one
     * byte per char, so the sizes agree, and chars outside it become '?'. The position is reset to
     * 0 so the whole text can be read from the start.
     */
    public ByteBuffer jstrToC(String text) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(text.length());
        try {
            buffer.put(text.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {}
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Appends text to jsonBuffer, splits the result where one document ends and the next begins,
     * and merges each complete part into TaskFragment.deviceData. Example: a buffer of {"a":1}{"b"
     * gives the parts {"a":1} and {"b"; the first is merged and cut from the buffer, the second
     * waits for more text.
     */
    public void newJSON(String text) {
        String buffered = jsonBuffer = jsonBuffer + text;
        // the panel may send several JSON documents in a row
        for (String part : buffered.replace("}{", "}@_@{").split("@_@")) {
            if (isCompleteJson(part)) {
                // The complete part is cut from the front of the buffer before parsing, so a part
                // that then fails to map is dropped rather than retried.
                jsonBuffer = jsonBuffer.substring(part.length());
                try {
                    JsonNode update = jsonMapper.readTree(part);
                    // Each part is merged into a fresh tree of the current model and converted
                    // back at once, so a later part in the same call merges into the result of the
                    // previous one.
                    JsonNode merged = mergeJson(jsonMapper.valueToTree(TaskFragment.deviceData), update, "base_level");
                    TaskFragment.deviceData = jsonMapper.treeToValue(merged, PanelConfig.class);
                    part.equals("{\"end_data\":1}");
                } catch (JsonProcessingException e) {}
            }
        }
    }

    /**
     * Handles a numbered message on the main thread. body is an id, optionally followed by a space
     * and a parameter; 302 5 Hall gives id 302, index 5 and param Hall, while 1 80 gives id 1 and
     * paramInt 80. The first switch decides how the parameter is split, the second applies it to
     * TaskFragment.deviceData and refreshes the matching screen.
     */
    public void newMessageID(String body) {
        new StringBuilder().append("Connect newMessageID body= ").append(body);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int space = body.indexOf(" ");
                int id;
                String param;
                // An empty id before the space, as in a body that starts with a space, drops the
                // message.
                if (space != -1) {
                    String idText = body.substring(0, space);
                    if (idText.isEmpty()) {
                        return;
                    }
                    id = Integer.parseInt(idText);
                    param = body.substring(space + 1);
                } else {
                    id = Integer.parseInt(body);
                    param = "";
                }
                // depending on the message the parameter is a single number or an index followed by a value
                int paramInt = 0;
                // index stays -100 when an indexed message has no parameter; case 205 tests for
                // that value.
                int index = -100;
                switch (id) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 98:
                    case 701:
                    case 702:
                    case 703:
                    case 704:
                    case 705:
                    case 706:
                    case 707:
                    case 905:
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                        // Single-value ids parse the whole parameter as a number; an empty
                        // parameter leaves paramInt at 0.
                        if (!param.isEmpty()) {
                            paramInt = Integer.parseInt(param);
                        }
                        break;
                    case 100:
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 205:
                    case 206:
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                    case 306:
                    case 400:
                    case 401:
                    case 402:
                    case 403:
                    case 404:
                    case 405:
                    case 600:
                    case 601:
                    case 602:
                    case 660:
                    case 670:
                    case 675:
                    case 676:
                    case 677:
                    case 683:
                    case 760:
                    case 761:
                    case 762:
                    case 763:
                    case 764:
                    case 765:
                    case 766:
                    case 800:
                    case 801: {
                        // Indexed ids take the first word as index and keep the rest as param; a
                        // lone number becomes the index with an empty param.
                        int indexSpace = param.indexOf(" ");
                        if (indexSpace != -1) {
                            String indexText = param.substring(0, indexSpace);
                            if (indexText.isEmpty()) {
                                return;
                            }
                            index = Integer.parseInt(indexText);
                            param = param.substring(indexSpace + 1);
                        } else if (!param.isEmpty()) {
                            index = Integer.parseInt(param);
                            param = "";
                        }
                        break;
                    }
                    default:
                        break;
                }
                switch (id) {
                    // Ids 1 to 9 update the system status fields behind the home pager indicators,
                    // each with its own refresh call.
                    case 1:
                        new StringBuilder().append("newMessageID ID_LIVELLO_BATTERIA:  param_int=").append(paramInt);
                        TaskFragment.deviceData.system.battery = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateBatteryStatus(null);
                        }
                        return;
                    case 2:
                        TaskFragment.deviceData.system.power = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updatePowerStatus(null);
                        }
                        return;
                    case 3: {
                        PanelConfig.GsmStatus gsm = TaskFragment.deviceData.system.gsm;
                        // 0 turns GSM off and clears the level; other values mean on with level
                        // paramInt - 1, so 4 gives level 3.
                        if (paramInt == 0) {
                            gsm.enabled = 0;
                            TaskFragment.deviceData.system.gsm.level = null;
                        } else {
                            gsm.enabled = 1;
                            TaskFragment.deviceData.system.gsm.level = paramInt - 1;
                        }
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateGsmStatus(null);
                        }
                        return;
                    }
                    case 4:
                        TaskFragment.deviceData.system.clientConn = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateConnectionStatus(null);
                        }
                        return;
                    case 5:
                        TaskFragment.deviceData.system.maintenance = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateMaintenanceStatus(null);
                        }
                        return;
                    case 6:
                        TaskFragment.deviceData.system.memAlarm = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateMemAlarmStatus(null);
                        }
                        return;
                    case 7:
                        TaskFragment.deviceData.system.supportReq = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateAssistanceStatus(null);
                        }
                        return;
                    case 8:
                        TaskFragment.deviceData.system.disabledDev = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateDisabledZonesStatus(null);
                        }
                        return;
                    case 9:
                        TaskFragment.deviceData.system.excZones = paramInt;
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateExcludedZonesStatus(null);
                        }
                        return;
                    // 20 and 21 are not split by the first switch, so the whole parameter text is
                    // stored as GSM credit or days.
                    case 20:
                        TaskFragment.deviceData.system.gsm.credit = param;
                        return;
                    case 21:
                        new StringBuilder().append("ID_GSM_GIORNI_SCADENZA param=").append(param);
                        TaskFragment.deviceData.system.gsm.days = param;
                        return;
                    case 40: {
                        // List protocol: entries arrive one per message and an empty message ends
                        // the list. Example: 40 A, 40 B, 40 appends A and B and sets
                        // anomaliesReset; a later 40 C clears A and B first, leaving C.
                        if (param.isEmpty()) {
                            anomaliesReset = true;
                            if (activity.anomaliesFragment != null) {
                                activity.anomaliesFragment.reload();
                            }
                            if (activity.pagerFragment != null) {
                                activity.pagerFragment.updateAreaButtons(null, -1);
                            }
                            return;
                        }
                        if (anomaliesReset) {
                            anomaliesReset = false;
                            TaskFragment.deviceData.system.anomalies.clear();
                        }
                        PanelConfig.Anomaly anomaly = new PanelConfig.Anomaly();
                        anomaly.desc = param;
                        TaskFragment.deviceData.system.anomalies.add(anomaly);
                        return;
                    }
                    case 41:
                        if (param.isEmpty()) {
                            infosReset = true;
                            if (activity.pagerFragment != null) {
                                activity.pagerFragment.updateAreaButtons(null, -1);
                            }
                            if (activity.infoAlarmedZoneFragment != null) {
                                ((ArrayAdapter) activity.infoAlarmedZoneFragment.getListAdapter()).notifyDataSetChanged();
                            }
                            if (activity.forceInsFragment != null) {
                                ((ArrayAdapter) activity.forceInsFragment.getListAdapter()).notifyDataSetChanged();
                            }
                            return;
                        }
                        // Same protocol as 40 for the info list, with infosReset.
                        if (infosReset) {
                            infosReset = false;
                            TaskFragment.deviceData.system.infos.clear();
                        }
                        TaskFragment.deviceData.system.infos.add(param);
                        return;
                    case 42:
                        new StringBuilder().append("ID_LISTA_INFO_FORCE param_str=").append(param);
                        if (param.isEmpty()) {
                            infosForceReset = true;
                            if (activity.forceInsFragment != null) {
                                activity.forceInsFragment.refreshList();
                            }
                            return;
                        }
                        // Same protocol for the forced-info list, with infosForceReset.
                        if (infosForceReset) {
                            infosForceReset = false;
                            TaskFragment.deviceData.system.infosForce.clear();
                        }
                        TaskFragment.deviceData.system.infosForce.add(param);
                        return;
                    case 98:
                        // Success of operation 678 is not announced.
                        if (paramInt == 678) {
                            return;
                        }
                        activity.showStatusMessage(activity.getString(R.string.util_command_success));
                        return;
                    case 99:
                        // setIdEndData runs for each end message; the access filtering and
                        // setEndData run only during the initial phase.
                        setIdEndData();
                        if (initPhase) {
                            // drop the items the user has no access to
                            Iterator<PanelConfig.Zone> zones = TaskFragment.deviceData.zones.iterator();
                            while (zones.hasNext()) {
                                Integer access = zones.next().access;
                                // A null access keeps the item; only an explicit 0 removes it.
                                if (access != null && access.intValue() == 0) {
                                    zones.remove();
                                }
                            }
                            Iterator<PanelConfig.RfDevice> rfDevices = TaskFragment.deviceData.rfDev.iterator();
                            while (rfDevices.hasNext()) {
                                Integer access = rfDevices.next().access;
                                if (access != null && access.intValue() == 0) {
                                    rfDevices.remove();
                                }
                            }
                            initPhase = false;
                            setEndData();
                        }
                        return;
                    case 100: {
                        new StringBuilder().append("newMessageID ID_IMM_DATI param_int2=").append(index)
                                .append(" param_str=").append(param);
                        // An empty chunk ends the image and shows the photo screen. Otherwise the
                        // chunk is appended and the percentage is received length × 100 /
                        // imageSize: 2500 characters of 10000 announced by message 101 give 25.
                        if (param.isEmpty()) {
                            imageState = 0;
                            activity.showScreen(Screen.PHOTO, null);
                            return;
                        }
                        TaskFragment.deviceData.image.idImg = TaskFragment.imageFlag;
                        TaskFragment.deviceData.image.idSens = index;
                        PanelConfig.Image image = TaskFragment.deviceData.image;
                        image.data = image.data + param;
                        int progress = TaskFragment.deviceData.image.data.length() * 100 / imageSize;
                        if (activity.photoFragment != null) {
                            activity.photoFragment.updateDownloadProgress(progress);
                        }
                        return;
                    }
                    case 101:
                        if (!param.isEmpty()) {
                            imageSize = Integer.parseInt(param);
                        }
                        return;
                    // Indexed ids store param into the item with that index through the
                    // FromIndexCreate getters; numeric fields are parsed with Integer.parseInt.
                    case 200:
                        TaskFragment.deviceData.getPartitionFromIndexCreate(index).access = Integer.parseInt(param);
                        return;
                    case 201:
                        TaskFragment.deviceData.getPartitionFromIndexCreate(index).desc = param;
                        return;
                    case 202: {
                        PanelConfig.Partition partition = TaskFragment.deviceData.getPartitionFromIndexCreate(index);
                        // 0, 1 and 2 map to dis, per and tot; other values keep the previous
                        // state, which is still reported to onPartitionArmed.
                        switch (param) {
                            case "0":
                                partition.armed = "dis";
                                break;
                            case "1":
                                partition.armed = "per";
                                break;
                            case "2":
                                partition.armed = "tot";
                                break;
                            default:
                                break;
                        }
                        onPartitionArmed(index, partition.armed);
                        return;
                    }
                    case 203:
                        TaskFragment.deviceData.getPartitionFromIndexCreate(index).alarmedZones = Integer.parseInt(param);
                        if (activity.pagerFragment != null) {
                            activity.pagerFragment.updateAreaButtons(null, index);
                        }
                        return;
                    case 205:
                        // Without an index the message cannot address a partition and is ignored.
                        if (index == -100) {
                            return;
                        }
                        if (param.isEmpty()) {
                            // memAlarmListLoaded tells whether the last list was closed. Example:
                            // 205 1 A, 205 1 B, 205 1 builds [A, B] and sets the flag; a following
                            // 205 1 C clears the list and the flag before adding C. An empty
                            // message while the flag is set clears the list, so a second end in a
                            // row leaves it empty.
                            if (!TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmListLoaded) {
                                TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmListLoaded = true;
                            } else {
                                TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmList.clear();
                            }
                            if (activity.pagerFragment != null) {
                                activity.pagerFragment.updateAreaButtons(null, -1);
                            }
                            if (activity.memAlarmAreaFragment != null) {
                                activity.memAlarmAreaFragment.updatePartition(index);
                            }
                            return;
                        }
                        if (TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmListLoaded) {
                            TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmList.clear();
                            TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmListLoaded = false;
                        }
                        TaskFragment.deviceData.getPartitionFromIndexCreate(index).memAlarmList.add(param);
                        return;
                    case 206:
                        setForzaIns(index, Integer.parseInt(param));
                        return;
                    case 300:
                        TaskFragment.deviceData.getZoneFromIndexCreate(index).access = Integer.parseInt(param);
                        if (activity.zonesFragment != null) {
                            activity.zonesFragment.updateZone(index);
                        }
                        return;
                    case 301:
                        TaskFragment.deviceData.getZoneFromIndexCreate(index).enabled = Integer.parseInt(param);
                        if (activity.selectedDevice != null) {
                            activity.selectedDevice.update(null, "zone", index);
                        }
                        return;
                    case 302:
                        TaskFragment.deviceData.getZoneFromIndexCreate(index).desc = param;
                        if (activity.zonesFragment != null) {
                            activity.zonesFragment.updateZone(index);
                        }
                        return;
                    case 303:
                        TaskFragment.deviceData.getZoneFromIndexCreate(index).open = Integer.parseInt(param);
                        if (activity.zonesFragment != null) {
                            activity.zonesFragment.updateZone(index);
                        }
                        return;
                    case 305:
                        TaskFragment.deviceData.getZoneFromIndexCreate(index).active = Integer.parseInt(param);
                        if (activity.zonesFragment == null) {
                            return;
                        }
                        activity.zonesFragment.updateZone(index);
                        return;
                    // 306 sets the active flag of an RF device, not a zone, and refreshes no
                    // screen.
                    case 306:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).active = Integer.parseInt(param);
                        return;
                    case 400:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).access = Integer.parseInt(param);
                        return;
                    case 401:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).enabled = Integer.parseInt(param);
                        if (activity.rfListFragment != null) {
                            activity.rfListFragment.refreshList();
                        }
                        if (activity.selectedDevice != null) {
                            activity.selectedDevice.update(null, "rfdev", index);
                        }
                        return;
                    case 402:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).desc = param;
                        return;
                    case 403:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).open = Integer.parseInt(param);
                        return;
                    case 405:
                        TaskFragment.deviceData.getRfDevFromIndexCreate(index).camera = Integer.parseInt(param);
                        return;
                    case 600:
                        TaskFragment.deviceData.getOutputFromIndexCreate(index).enabled = Integer.parseInt(param);
                        if (activity.outputListFragment != null) {
                            activity.outputListFragment.refreshList();
                        }
                        return;
                    case 601:
                        TaskFragment.deviceData.getOutputFromIndexCreate(index).desc = param;
                        if (activity.outputListFragment != null) {
                            activity.outputListFragment.refreshList();
                        }
                        return;
                    case 602:
                        TaskFragment.deviceData.getOutputFromIndexCreate(index).status = Integer.parseInt(param);
                        if (activity.outputListFragment != null) {
                            activity.outputListFragment.refreshList();
                        }
                        return;
                    case 660:
                        TaskFragment.deviceData.getMotorFromIndexCreate(index).desc = param;
                        return;
                    case 670:
                        TaskFragment.deviceData.getProgEventFromIndexCreate(index).desc = param;
                        return;
                    case 675:
                        TaskFragment.deviceData.getScenaryFromIndexCreate(index).desc = param;
                        return;
                    case 676:
                        TaskFragment.deviceData.getScenaryFromIndexCreate(index).status = Integer.parseInt(param);
                        if (activity.scenariosFragment != null) {
                            activity.scenariosFragment.updateStatus(index);
                        }
                        return;
                    case 677:
                        TaskFragment.deviceData.setScenarioDurata(index, Integer.parseInt(param));
                        if (activity.scenariosFragment != null) {
                            activity.scenariosFragment.updateDuration(index);
                        }
                        return;
                    case 683:
                        TaskFragment.deviceData.getSmokeDevFromIndexCreate(index).desc = param;
                        return;
                    // 700 shows the set-user result text followed by the raw parameter.
                    case 700:
                        SnackbarToast.makeSnackbar(activity,
                                activity.getString(R.string.util_res_set_user) + param, 1).show();
                        return;
                    case 701: {
                        PanelConfig.User currentUser = TaskFragment.deviceData.getCurrentUserCreate();
                        currentUser.desc = "";
                        // The password field becomes 1 when paramInt is 1 and null otherwise; desc
                        // is reset to empty.
                        currentUser.password = paramInt == 1 ? "1" : null;
                        return;
                    }
                    case 702:
                        TaskFragment.deviceData.getCurrentUserCreate().padcode = paramInt == 1 ? "?" : null;
                        return;
                    // 703 and 764 hide the progress and redraw the users only when the users list
                    // fragment exists.
                    case 703:
                        new StringBuilder().append("ID_LOC_USR_TAG_STATUS--2 param_int=").append(paramInt);
                        TaskFragment.deviceData.getCurrentUserCreate().tagStatus = paramInt;
                        if (activity.panelUsersFragment != null) {
                            activity.hideProgress();
                            activity.panelUsersFragment.refreshUsers();
                        }
                        return;
                    case 704: {
                        PanelConfig.User currentUser = TaskFragment.deviceData.getCurrentUserCreate();
                        currentUser.rcStatus = 1;
                        currentUser.rcEnabled = paramInt;
                        if (activity.panelUsersFragment != null) {
                            activity.panelUsersFragment.refreshUsers();
                        }
                        return;
                    }
                    case 705: {
                        PanelConfig.User currentUser = TaskFragment.deviceData.getCurrentUserCreate();
                        currentUser.ondemandStatus = paramInt;
                        new StringBuilder().append("ID_LOC_USR_ONDEMAND_STATUS name=").append(currentUser.desc)
                                .append("  param_int=").append(paramInt);
                        if (activity.panelUsersFragment != null) {
                            activity.panelUsersFragment.refreshUsers();
                        }
                        return;
                    }
                    case 706: {
                        PanelConfig.User currentUser = TaskFragment.deviceData.getCurrentUserCreate();
                        currentUser.armer = 0;
                        currentUser.noCfg = 0;
                        // 2, 3 and 4 map to USR, INST and ADM; 5 is a USR with armer set to 1;
                        // other values leave the type empty. armer and noCfg are reset before the
                        // switch.
                        switch (paramInt) {
                            case 2:
                                currentUser.type = "USR";
                                break;
                            case 3:
                                currentUser.type = "INST";
                                break;
                            case 4:
                                currentUser.type = "ADM";
                                break;
                            case 5:
                                currentUser.type = "USR";
                                currentUser.armer = 1;
                                break;
                            default:
                                currentUser.type = "";
                                break;
                        }
                        return;
                    }
                    case 707:
                        TaskFragment.deviceData.getCurrentUserCreate().cmdEnabled = paramInt;
                        return;
                    case 760:
                        TaskFragment.deviceData.getUserFromIndexCreate(index).desc = param;
                        return;
                    case 761: {
                        PanelConfig.User user = TaskFragment.deviceData.getUserFromIndexCreate(index);
                        new StringBuilder().append("ID_USR_ABIL_STATUS name=").append(user.desc)
                                .append("  param_int2=").append(index).append(" param=").append(param);
                        user.enabled = Integer.parseInt(param);
                        if (activity.panelUsersFragment != null) {
                            activity.panelUsersFragment.refreshUsers();
                        }
                        return;
                    }
                    case 762:
                        // Stored as the text 1 or 0 depending on whether the parameter equals 1.
                        TaskFragment.deviceData.getUserFromIndexCreate(index).padcode = Integer.parseInt(param) == 1 ? "1" : "0";
                        return;
                    case 763:
                        TaskFragment.deviceData.getUserFromIndexCreate(index).password = Integer.parseInt(param) == 1 ? "1" : "0";
                        return;
                    case 764:
                        TaskFragment.deviceData.getUserFromIndexCreate(index).tagStatus = Integer.parseInt(param);
                        if (activity.panelUsersFragment != null) {
                            activity.hideProgress();
                            activity.panelUsersFragment.refreshUsers();
                        }
                        return;
                    case 765: {
                        PanelConfig.User user = TaskFragment.deviceData.getUserFromIndexCreate(index);
                        // Unlike 704 for the logged-in user, this sets rcEnabled to 1 and takes
                        // the status from the parameter.
                        user.rcEnabled = 1;
                        user.rcStatus = Integer.parseInt(param);
                        return;
                    }
                    case 766:
                        TaskFragment.deviceData.getUserFromIndexCreate(index).listPos = Integer.parseInt(param);
                        return;
                    case 800: {
                        new StringBuilder().append("ID_STORICO_LINEA param=").append(param);
                        if (param.isEmpty()) {
                            return;
                        }
                        // Fields are filled in the order date, event, par1, par2; missing tokens
                        // leave the later fields unset. Each line also counts toward
                        // TaskFragment.pendingCount, which err_end_of_list resets.
                        PanelConfig.HistoryEntry entry = new PanelConfig.HistoryEntry();
                        entry.index = index;
                        entry.attachment = new PanelConfig.Attachment();
                        // date, event and parameters are separated by tabs
                        StringTokenizer tokenizer = new StringTokenizer(param, "\t");
                        if (tokenizer.hasMoreTokens()) {
                            entry.date = tokenizer.nextToken();
                        }
                        if (tokenizer.hasMoreTokens()) {
                            entry.event = tokenizer.nextToken();
                        }
                        if (tokenizer.hasMoreTokens()) {
                            entry.par1 = tokenizer.nextToken();
                        }
                        if (tokenizer.hasMoreTokens()) {
                            entry.par2 = tokenizer.nextToken();
                        }
                        TaskFragment.deviceData.history.add(entry);
                        TaskFragment.pendingCount++;
                        return;
                    }
                    case 801: {
                        new StringBuilder().append("ID_STORICO_IMMAGINI param=").append(param);
                        // An empty parameter opens the history through showHistory; otherwise the
                        // image count is stored on the entry with this index when such an entry
                        // exists.
                        if (param.isEmpty()) {
                            showHistory();
                            return;
                        }
                        int imageCount = Integer.parseInt(param);
                        PanelConfig.HistoryEntry entry = TaskFragment.deviceData.getHistoryFromIndex(index);
                        if (entry != null) {
                            entry.attachment.imageCount = imageCount;
                        }
                        return;
                    }
                    // 900 to 904 only show a fixed error snackbar; their parameter is not read.
                    case 900:
                        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errGeneric), 1).show();
                        return;
                    case 901:
                        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errAccessDenied), 1).show();
                        return;
                    case 902:
                        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errAssignedEvent), 1).show();
                        return;
                    case 903:
                        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errIllegalOperation), 1).show();
                        return;
                    case 904:
                        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errOutOfRange), 1).show();
                        return;
                    case 905:
                        if (activity != null) {
                            activity.hideProgress();
                        }
                        // 905 shows the failure code carried in the parameter, so 905 7 gives the
                        // command-failed text followed by (7).
                        activity.showStatusMessage(activity.getString(R.string.util_command_fail) + " (" + paramInt + ")");
                        return;
                    // 1000 and 1004 set the maintVisible and sirenVisible test flags; 1001 is the
                    // maintenance state and refreshes the general panel options.
                    case 1000:
                        TaskFragment.deviceData.test.maintVisible = paramInt;
                        return;
                    case 1001:
                        TaskFragment.deviceData.system.maintenance = paramInt;
                        if (activity.panelGeneralFragment != null) {
                            activity.panelGeneralFragment.bindPanelOptions(null);
                        }
                        return;
                    case 1004:
                        TaskFragment.deviceData.test.sirenVisible = paramInt;
                        return;
                    default:
                        new StringBuilder().append("newMessageID Second switch index=").append(id);
                        return;
                }
            }
        });
    }

    /**
     * Sends the pad code passed in for the user saved in userIndex by operation 748, as a users
     * command built on the main thread with progress shown.
     */
    public void padCodeCrypted(String padCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("padCodeCrypted name=").append(padCode);
                SystemConfig command = new SystemConfig();
                SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                user.index = userIndex;
                user.padcode = padCode;
                (command.users = new ArrayList<>()).add(user);
                createAndSendJson(command, activity, true);
            }
        });
    }

    /**
     * Same as padCodeCrypted, but for the password of the user saved by operation 741.
     */
    public void pwCrypted(String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("pwCrypted name=").append(password);
                SystemConfig command = new SystemConfig();
                SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                user.index = userIndex;
                user.password = password;
                (command.users = new ArrayList<>()).add(user);
                createAndSendJson(command, activity, true);
            }
        });
    }

    public native void reqAnnulla();

    public native void reqConn();

    public native void reqDisconn();

    public native void requestImmImage2();

    /**
     * Maps the result code; unknown codes give null and are ignored. RES_OK cancels the retry
     * task, resets retryCount, marks the link connected and starts the initial phase. Timeouts,
     * refused connections and missing routes go through handleConnectionFailure, which may
     * reconnect; RES_ERR_NO_MSG only clears the status; other failures pick a message for
     * showConnectionError, which also marks the link not connected.
     */
    public void resConnected(int value) {
        ResultCode result = ResultCode.fromCode(value);
        if (result != null) {
            int messageId;
            switch (result) {
                case RES_OK:
                    if (retryCount > 0) {
                        activity.showStatusMessage(activity.getString(R.string.comConnected));
                    }
                    handler.removeCallbacks(connectTimeoutTask);
                    retryCount = 0;
                    activity.connectionManager.setConnectionStatus(ConnectionState.isConnected);
                    initPhase = true;
                    return;
                case RES_INTERFACE_UNK:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comUnkInterface;
                    break;
                case RES_ALREADY_CONNECTED:
                case RES_ALREADY_DISCONNECTED:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comAlreadyConnected;
                    break;
                case RES_TIMEOUT:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    handleConnectionFailure(R.string.comTimeOut);
                    return;
                case RES_CANT_CONNECT:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    handleConnectionFailure(R.string.comConnImpossible);
                    return;
                case RES_ACCESS_DENIED:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comAccessDenied;
                    break;
                case RES_NETWORK_UNREACHABLE:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comNetworkUnreachable;
                    break;
                case RES_NO_ROUTE_TO_HOST:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    handleConnectionFailure(R.string.comRouteToHost);
                    return;
                case RES_NO_CONNECTION:
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comConnAbsent;
                    break;
                case RES_ERROR:
                    activity.showStatusMessage("");
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    messageId = R.string.comUnkResult;
                    break;
                case RES_ERR_NO_MSG:
                    activity.showStatusMessage("");
                    activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                    return;
                // The status is left for showConnectionError to set, and the progress is hidden
                // first.
                case RES_ERR_NOT_COMPATIBLE:
                    activity.hideProgress();
                    messageId = R.string.comNotCompatible;
                    break;
                default:
                    return;
            }
            showConnectionError(messageId);
        }
    }

    /**
     * Marks the link not connected and the configuration download as NONE before looking at the
     * code. A normal disconnect also drops every pending Handler post, including mergeJson's
     * delayed refreshes and the retry task; a timeout shows the lost-connection dialog and ends a
     * running image transfer with a decode error.
     */
    public void resDisconnected(int value) {
        new StringBuilder().append("ResDisconnected() val=").append(value).append(" ConnectionStatus=")
                .append(activity.connectionManager.getConnectionStatus());
        activity.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
        activity.configDownloadState = RequestState.NONE;
        ResultCode result = ResultCode.fromCode(value);
        if (result != null) {
            switch (result) {
                case RES_OK:
                    activity.supportInvalidateOptionsMenu();
                    activity.stopTimers();
                    handler.removeCallbacksAndMessages(null);
                    break;
                case RES_ALREADY_DISCONNECTED:
                    activity.supportInvalidateOptionsMenu();
                    activity.stopTimers();
                    break;
                case RES_TIMEOUT:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.supportInvalidateOptionsMenu();
                            showConnectionLostDialog(activity, R.string.comConnTimeout);
                            activity.stopTimers();
                            Screen screen = TaskFragment.currentScreen;
                            // Paging on the photo screen is turned off once the link is lost.
                            if (screen == Screen.PHOTO) {
                                activity.photoFragment.getViewPager().setPagingEnabled(false);
                            }
                            if (imageState > 0) {
                                imageState = 0;
                                if (TaskFragment.currentScreen == Screen.PHOTO) {
                                    activity.photoFragment.showDecodeError(null);
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    public void resEventSubmit(int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {}
        });
    }

    /**
     * Clears ReqValue and ReqOrder on TaskFragment.connection from the main thread.
     */
    public void resetParams() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Connect connect = TaskFragment.connection;
                connect.ReqValue = "";
                connect.ReqOrder = "";
            }
        });
    }

    /**
     * Hands the token for device slot index to the activity on the main thread; showUsPw calls it
     * with empty tokens for slots 0 to 999.
     */
    public void saveTokenString(int index, String token) {
        new StringBuilder().append("SaveToken index=").append(index).append(" tok=").append(token);
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.saveDeviceToken(index, token);
            }
        });
    }

    public native void sendJsonToPanel();

    public void setAreaMemAllarmi(int partition, int value) {}

    /**
     * Stores the forced-arming timeout, clears TaskFragment.lastStatus and, after the initial
     * phase, opens the forced-arming screen for the partition.
     */
    public void setForzaIns(int partition, int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskFragment.lastStatus = -1;
                TaskFragment.forceInsTimeout = value;
                if (!initPhase) {
                    activity.hideProgress();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", partition);
                    activity.showScreen(Screen.FORCE_INS, bundle);
                }
            }
        });
    }

    public native void setIdEndData();

    public native void setLocUsrOnDemandSet();

    public native void setLocUsrRadiocomSet();

    public native void setLocUsrTagSet();

    public native void setLocUsrTastDefault();

    public native void setLocUsrTastDelete();

    /**
     * Stores the protocol number that sendMessageToPanel compares with 10.
     */
    public void setProto(int version) {
        new StringBuilder().append("connect setProto =").append(version);
        protoVersion = version;
    }

    public native void setTagCancel();

    public native void setTestManut();

    public native void setTestSiren();

    public native void setUserNameInDevice();

    public native void setUserPwInDevice();

    public native void setUsrRadiocomSet();

    public native void setUsrRemAccDefault();

    public native void setUsrRemAccDelete();

    public native void setUsrTag();

    public native void setUsrTagCanc();

    public native void setUsrTastDefault();

    public native void setUsrTastDelete();

    /**
     * Checks the identifier that came with stored credentials against Mac. On a match, an index of
     * 0 or more fills that slot's name and password and a negative index sets Pin. On a mismatch
     * the slot or Pin is emptied with a message (slot index 2 is shown as iddev=3) and empty
     * tokens are saved for all 1000 slots.
     */
    public void showUsPw(int index, String user, String password, String mac) {
        new StringBuilder().append("ShowUsPw chimata da Gm8Decrypt index=").append(index).append(" us=").append(user)
                .append(" pw=").append(password).append(" mac=").append(mac);
        boolean sameMac = mac.equals(Mac);
        int token = 0;
        if (sameMac) {
            if (index >= 0) {
                TaskFragment.eventList.set(index, user);
                TaskFragment.logList.set(index, password);
            } else {
                Pin = user;
            }
            macError = false;
        } else {
            // data saved on another device: discard it together with the tokens
            macError = true;
            if (index >= 0) {
                SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errDataUser) + " (iddev=" + (index + 1) + ")", 1).show();
                TaskFragment.eventList.set(index, "");
                TaskFragment.logList.set(index, "");
            } else {
                SnackbarToast.makeSnackbar(activity, activity.getString(R.string.errDataPin), 1).show();
                Pin = "";
            }
            for (; token < 1000; token++) {
                saveTokenString(token, "");
            }
        }
    }

    public native void stopThread();

    public native void usrAbilSet();

    /**
     * Runs the relay list query off the main thread: it opens the TLS link, sends a hello with
     * uid, sid, hardware name and a list query, and handles one or two answer frames, the welcome
     * one carrying the sensale list that handleResponse stores. Errors become snackbars on the
     * main thread, and the finally block closes the streams and socket and shows the home
     * fragment.
     */
    public class QueryThread extends Thread {
        @Override
        public void run() {
            try {
                openMvsNetSocket();
                SensaleQuery request = new SensaleQuery();
                SensaleQuery.SensaleAuth auth = new SensaleQuery.SensaleAuth();
                request.auth3 = auth;
                auth.uid = userId;
                auth.sid = sessionId;
                auth.hwname = DeviceUtils.getHardwareName();
                request.sensaleQuery = "list";
                String json = request.toJsonText();
                sendHello(json);
                String name = readFileName();
                byte[] content = readFileContent();
                // A first answer of 1 leads to the second frame; a rejected first answer shows the
                // generic connection error, after handleResponse may already have shown the
                // server's text.
                if (handleResponse(name, content) == 1) {
                    String nextName = readFileName();
                    byte[] nextContent = readFileContent();
                    handleResponse(nextName, nextContent);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SnackbarToast.makeSnackbar(activity,
                                    activity.getString(R.string.connError), 1).show();
                        }
                    });
                }
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarToast.makeSnackbar(activity,
                                activity.getString(R.string.connError) + e.getLocalizedMessage(), 1).show();
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarToast.makeSnackbar(activity,
                                activity.getString(R.string.connError) + e.getLocalizedMessage(), 1).show();
                    }
                });
            } catch (KeyManagementException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarToast.makeSnackbar(activity,
                                activity.getString(R.string.connError) + e.getLocalizedMessage(), 1).show();
                    }
                });
            } finally {
                // Close errors are ignored so that the home fragment is still shown after a failed
                // close.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showHomeFragment();
                    }
                });
            }
        }
    }

}
