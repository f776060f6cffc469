package com.mm.android.deviceaddmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.CommonEvent;
import com.mm.android.deviceaddmodule.mobilecommon.widget.ClearEditText;
import com.mm.android.deviceaddmodule.p_inputsn.ScanFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Stand-in (device-add module, not in the tree): the one device engine, set up for an account (its token and
 * the video cloud's address). addDevice asks for the camera's serial number, typed or read from its QR code
 * (ScanFragment), and binds it to the account on the video cloud (POST {easy4ip}/openapi/bindDevice); on success
 * it posts CommonEvent.DEVICE_ADD_SUCCESS_ACTION, on failure it shows the cloud's message.
 */
public class LCDeviceEngine {

    private static final LCDeviceEngine instance = new LCDeviceEngine();

    public String accessToken;
    private String easy4Ip;

    public static LCDeviceEngine newInstance() {
        return instance;
    }

    public void init(CommonParam param) {
        accessToken = param.token;
        easy4Ip = param.easy4Ip;
    }

    public String getEasy4IpUrl() {
        return easy4Ip;
    }

    public void addDevice(final Activity activity) {
        final ClearEditText serial = new ClearEditText(activity);
        serial.setHint("SN");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add camera");
        builder.setView(serial);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> bindDevice(activity, serial.getText().toString().trim()));
        builder.setNeutralButton("QR", (dialog, which) -> {
            Bundle args = new Bundle();
            args.putBoolean(ScanFragment.ADD_CAMERA, true);
            ScanFragment scan = ScanFragment.newInstance();
            scan.setArguments(args);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, scan, "scanFragment").addToBackStack(null).commit();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /** Binds the camera whose serial number (or QR text "SN:serial,...") is given to the account. */
    public void bindDevice(final Activity activity, String serialOrQr) {
        final String deviceId = serialOrQr.contains("SN:") ? serialOrQr.replaceAll("(?s).*SN:([^,;\\s]*).*", "$1") : serialOrQr;
        final String url = easy4Ip + "/openapi/bindDevice";
        final String token = accessToken;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error;
            try {
                JSONObject reply = new JSONObject(post(url, new JSONObject().put("token", token).put("deviceId", deviceId).toString()));
                error = "0".equals(reply.optString("code")) ? null : reply.optString("msg");
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final String message = error;
            main.post(() -> {
                if (message == null) {
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.DEVICE_ADD_SUCCESS_ACTION));
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
