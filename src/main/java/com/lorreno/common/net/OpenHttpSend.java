/*
 * Each call opens one connection to the given URL and sends the parameters as a JSON body when
 * there are any. It returns the status and the whole body decoded as UTF-8, and the connection is
 * closed on every path.
 */
package com.lorreno.common.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import v5.IotResponse;

/**
 * HTTP requests to a device's IoT service: a GET without parameters, else a POST of the parameters
 * as JSON. A failed connection or a status other than 200 is a BusinessException with that status.
 */
public class OpenHttpSend {
    /**
     * timeout is in milliseconds and applies to connecting and to each read separately. With
     * params null no method is set, so HttpURLConnection's default GET is used.
     */
    public static IotResponse executeIot(HashMap<String, Object> params, String url, int timeout)
            throws BusinessException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status sends the request and waits for the answer. An I/O failure here
            // or earlier reaches the catch below and becomes a BusinessException carrying the
            // exception.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new BusinessException(code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new IotResponse(code, body.toString("UTF-8"));
        } catch (IOException e) {
            throw new BusinessException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
