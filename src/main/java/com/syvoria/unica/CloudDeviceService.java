/*
 * Sends device-registration and device-association requests to the cloud as JSON over HTTPS POST,
 * and hands each reply to a listener. registerDevice starts a new random session id and sends the
 * QR payload with a language name. associateDevice reuses that session id, so it is meant to
 * follow a registerDevice call on the same instance. Each call builds a CloudRequestTask, which
 * runs postJson off the main thread. The task reports the body or the error text through
 * CloudResponseListener.onResult, tagged with the endpoint name.
 */
package com.syvoria.unica;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvoria.proto.SessionRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;

import codec.TextCodec;

public class CloudDeviceService {

    private CloudResponseListener callback;
    /**
     * Set only by registerDevice; associateDevice sends whatever value is here, which is null
     * before the first registration.
     */
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets either a body with an empty error string, or a null body with the exception message.
     * requestType is the endpoint name, such as register_device_qrcode. It is called from the
     * task's background thread, not the UI thread.
     */
    interface CloudResponseListener {
        public void onResult(String payload, String requestType, String errorDescription);
    }

    public CloudDeviceService(CloudResponseListener callback) {
        this.callback = callback;
    }

    /**
     * Registra il dispositivo sul cloud passando i dati del codice QR.
     *
     * @param qrcodePayload contenuto del codice QR
     */
    public void registerDevice(String qrcodePayload) {
        // A fresh id for each registration, so a second registerDevice call replaces the id that
        // later associateDevice calls send.
        sessionId = UUID.randomUUID().toString();
        SessionRequest request = new SessionRequest();
        request.qrcode = qrcodePayload;
        request.sessionId = sessionId;
        // Maps the default locale's language to the name the request carries: "it" becomes
        // "italian", and any language outside the five listed, such as "pt", falls back to
        // "english".
        String language = java.util.Locale.getDefault().getLanguage();
        Log.d("MAIN", "cloud1SendQR lang=" + language);
        switch (language) { // 2-letter ISO 639-1 standard language codes
            case "en":
                language = "english";
                break;
            case "it":
                language = "italian";
                break;
            case "de":
                language = "german";
                break;
            case "fr":
                language = "french";
                break;
            case "es":
                language = "spanish";
                break;
            default:
                language = "english";;
        }
        request.language = language;
        String requestString = request.toJsonText();
        // The task runs asynchronously, so this method returns before any reply; the result
        // reaches the listener given to the constructor.
        new CloudRequestTask(requestString, "register_device_qrcode", callback).execute((Void) null);

    }

    public void associateDevice(String systemId, String deviceId){
        SessionRequest request = new SessionRequest();
        request.systemId = systemId;
        request.deviceId = deviceId;
        // Links the association to the session opened by the last registerDevice call.
        request.sessionId = sessionId;
        String requestString = request.toJsonText();
        new CloudRequestTask(requestString, "device_associated_qrcode", callback).execute((Void) null);
    }

    /**
     * Handles one request per instance, since an AsyncTask can be executed only once; that is why
     * each call above creates a new task.
     */
    public class CloudRequestTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Endpoint name, appended to the base URL and passed back to onResult as the request type.
         */
        private String endpoint;
        private final String requestBody;
        private CloudResponseListener callback;
        private final String url;

        CloudRequestTask(String requestString, String endpoint, CloudResponseListener callback) {
            this.endpoint = endpoint;
            // The URL is the base address plus the endpoint name, e.g.
            // ".../register_device_qrcode". The base is the "cloud_device_url" setting; unset, the
            // cloud's own.
            this.url = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
                    .getString("cloud_device_url", "https://cloud.example:44300/") + endpoint;
            Log.d("MAIN", "NetTask sending" + " urlString=" + url + " requestString= " + requestString);
            this.requestBody = requestString;
            this.callback = callback;
        }

        /**
         * Runs on the worker thread and calls onResult there, for success and for both kinds of
         * failure. It always returns true, so the outcome is signalled only through the callback.
         * With a null callback, errors are neither reported nor logged.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String payload = "";

            try {
                payload = postJson(requestBody);
                if (callback != null) {
                    callback.onResult(payload, endpoint, "");
                }
            } catch (IOException e) {
                if (callback != null) {
                    Log.d("MAIN", "doInBackground IOException errore=" + e.getMessage());
                    callback.onResult(null, endpoint, e.getMessage());
                }
            } catch (JSONException e) {
                if (callback != null) {
                    Log.d("MAIN", "doInBackground JSONException errore=" + e.getMessage());
                    callback.onResult(null, endpoint, e.getMessage());
                }

            }

            return true;
        }

        /**
         * Posts the body and returns the whole response text. Any failure inside the exchange,
         * including an error response code, reaches the caller as an IOException with the original
         * exception as its cause.
         */
        public String postJson(String requestString) throws IOException, JSONException {

            InputStream stream = null;
            URL url = new URL(this.url);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            String content = "";

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Waits at most 25000 ms, that is 25 seconds, to establish the connection.
            conn.setConnectTimeout(25000);

            String creds = "968WVZ5uhbaOmoIbn1cN6uoSxB/2+hO613ytkA==:85x1sT0w9ObJfd7V/ri3vNLaSv7OBaQDxYcPuA==";
            String keyEncripted = TextCodec.decode(creds);
            conn.setRequestProperty("Authorization", "Basic " + keyEncripted);


            conn.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String requestedHost, SSLSession session) {
                    boolean result = false;
                    if (HttpsURLConnection.getDefaultHostnameVerifier().verify(requestedHost, session))
                        return true;
                    try {
                        Certificate[] certificates = session.getPeerCertificates();
                        if (certificates.length > 0 && certificates[0] instanceof X509Certificate) {
                            X509Certificate cert = (X509Certificate) certificates[0];
                            String firstRdn = cert.getSubjectDN().getName().split(",")[0].trim();
                            if (firstRdn.regionMatches(true, 0, "CN=", 0, 3)) {
                                String certHost = firstRdn.substring(3);
                                if (requestedHost.equalsIgnoreCase(certHost))
                                    return true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }
            });

            try {
                // The socket factory comes from the shared connection object, so this request uses
                // whatever TLS setup that object provides. It must be set before getOutputStream
                // opens the connection, or it would not apply.
                SSLSocketFactory factory = TaskFragment.connection.createSslSocketFactory();

                conn.setSSLSocketFactory(factory);

                //Send request
                OutputStream os = conn.getOutputStream();
                // Encoded with the platform default charset, which on Android is UTF-8.
                os.write(requestString.getBytes());

                // Closing the output stream finishes the request body before the response code is
                // read.
                os.close();


                int responseCode = conn.getResponseCode();
                Log.d("MAIN", "cloud1service readJsonFromUrl...getResponseCode=" + responseCode);
                // For error response codes getInputStream throws, which the catch below reports.
                stream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                content = readText(in);
            } catch (Exception exc) {
                Log.d("MAIN", "cloud1service readJsonFromUrl... exc=" + exc.getMessage());
                Log.d("MAIN", "cloud1service readJsonFromUrl... exc=" + exc.getCause());
                // Reported once, by doInBackground's catch.
                throw new IOException(exc.getMessage(), exc);
            } finally {
                // Makes sure that the InputStream is closed after the app is
                // finished using it.
                if (stream != null) stream.close();
            }

            return content;

        }

        /**
         * Reads one char at a time until read returns -1 at end of stream, so the result is the
         * whole body; an empty body gives an empty string.
         */
        private String readText(Reader rd) throws IOException {
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            return sb.toString();
        }

    }

}
