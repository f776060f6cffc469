/*
 * Wraps one Paho MqttAndroidClient so the host can send a JSON message with a single call.
 * connectAndSubscribeAndPublish connects if needed, subscribes to dev/<topic>/# and publishes to
 * cloud/<topic> only after that subscription succeeds. Each step runs in the previous step's
 * asynchronous onSuccess. The constructor's context must implement MqttListener, and most
 * failures, connection loss, disconnect and close are reported through its onError. The client
 * field is shared by all methods and is null after close.
 */
package com.syvoria.unica;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syvoria.common.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;


import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttHelper {
    /**
     * Replaced by any non-empty constructor argument; connectMqtt looks for "ssl" in it to decide
     * on TLS.
     */
    private String serverUri = "ssl://mqtt.example:8883";

    private String clientId;
    /**
     * Set to null by close, after which connectAndSubscribeAndPublish and disconnect do nothing.
     */
    private MqttAndroidClient mqttAndroidClient;

    private MqttListener listener;
    private Context context;


    /**
     * Publishes with QoS 2; topic abc goes to cloud/abc. The JSONObject parse only checks the text
     * and feeds the indented log, so anything that is not a JSON object raises JSONException and
     * nothing is sent. The payload is the original string's UTF-8 bytes, not the reformatted JSON.
     */
    private void publishToTopic2(final String righttopic, String jsonMsg) {
        try {

            JSONObject json = new JSONObject(jsonMsg);
            Log.i("MyDebugging", "Mqtt publishToTopic() on topic:cloud/"+righttopic+" json= "+json.toString(4));

            byte[] encodedPayload = jsonMsg.getBytes("UTF-8");
            MqttMessage message = new MqttMessage(encodedPayload);
            message.setQos(2);
            mqttAndroidClient.publish("cloud/" + righttopic, message);

        } catch (UnsupportedEncodingException | MqttException e) {
            listener.onError();

            Log.e("MyDebugging", "Exception3 publishToTopic to cloud/"+righttopic+" ERROR=" + e.getMessage());
        } catch (IllegalArgumentException e){
            Log.e("MyDebugging", "Exception33 publishToTopic to cloud/"+righttopic+" ERROR=" + e.getMessage());
            listener.onError();
        } catch (JSONException e) {
            listener.onError();

            Log.e("MyDebugging", "Exception333 publishToTopic to cloud/"+righttopic+" ERROR=" + e.getMessage());
        }
    }

    /**
     * Topic abc subscribes to dev/abc and every level below it. A null topic returns without
     * onError. A rejected subscription calls onError and nothing is published.
     */
    private void subscribeToTopic(final String righttopic, String jsonMsg) {
        if (righttopic == null)return;

        final String mQtttopic = "dev/" + righttopic + "/#";
        try {
            Log.i("MyDebugging", "Mqtt subscribeToTopic to="+mQtttopic);
             this.mqttAndroidClient.subscribe(mQtttopic, 2, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                     Log.i("MyDebugging", "Mqtt, Subscribed success to "+mQtttopic);
                     publishToTopic2(righttopic, jsonMsg);
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("MyDebugging", "Mqtt, Subscribed fail to "+mQtttopic);
                    listener.onError();
                }
            });
        } catch (MqttException e) {
            Log.e("MyDebugging", "Exceptionst subscribingto to "+mQtttopic+ "ERROR=" + e.getMessage());
            listener.onError();
        }  catch (IllegalArgumentException e){
            Log.e("MyDebugging", "Exception22 subscribingto to "+mQtttopic+ "ERROR=" + e.getMessage());
            listener.onError();
        }
    }

    /**
     * The disconnect is asynchronous, and onError fires when it ends, whether it succeeded or
     * failed. A null client means no callback at all.
     */
    public void disconnect() {
        try {
            if (mqttAndroidClient != null) {
                Log.i("MyDebugging", "Mqtt mqttAndroidClient != null and client id="+  mqttAndroidClient.getClientId());
                mqttAndroidClient.disconnect().setActionCallback(new IMqttActionListener() {
                    public void onSuccess(IMqttToken token) {
                        // we are now successfully disconnected
                        listener.onError();
                    }
                    public void onFailure(IMqttToken token, Throwable exception) {
                        // something went wrong, but probably we are disconnected anyway
                        listener.onError();
                    }
                });
            }
        }  catch (MqttException e){
            listener.onError();
            Log.e("MyDebugging", "Exception6 disconnectERROR="+e.getMessage());
        } catch (IllegalArgumentException e){
            listener.onError();
            Log.e("MyDebugging", "Exception5 disconnectERROR="+e.getMessage());
        } catch (Exception e){
            listener.onError();
            Log.e("MyDebugging", "Exception7 disconnectERROR="+e.getMessage());
        }
    }

    /**
     * openRawResource supplies the certificate streams for TLS, and showMessage receives
     * user-facing text after a failed connect.
     */
    public interface MqttListener{
        void showMessage(String msg);
        void onError();

        InputStream openRawResource(int resId);
    }

    /**
     * Constructor, initialize mqttAndroidClient
     * @param context app context
     * @param serverUri serverUri
     */
    public MqttHelper(Context context, String serverUri) {

        clientId = Utils.getClientId(context);
        this.context = context;

        // A null argument would throw here; an empty one keeps the default address.
        if(serverUri.length()>0)
            this.serverUri = serverUri;
        try{
            // A context that is not an MqttListener fails construction with a ClassCastException
            // that names it.
            listener = (MqttListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement MqttListener");
        }


        Log.i("MyDebugging", "MqttHelper costructor mqttAndroidClient new serverUri="+this.serverUri);
        mqttAndroidClient = new MqttAndroidClient(context, this.serverUri, clientId);
        mqttAndroidClient.setTraceEnabled(true);
        mqttAndroidClient.setTraceCallback(new MqttTraceHandler() {
            @Override
            public void traceException(String tag, String message, Exception e) {
                Log.i("MyDebugging", "mqttAndroidClient traceException=" +tag+"  "+message);

            }

            @Override
            public void traceDebug(String tag, String message) {
                Log.i("MyDebugging", "mqttAndroidClient traceDebug=" +tag+"  "+message);

            }

            @Override
            public void traceError(String tag, String message) {
                Log.i("MyDebugging", "mqttAndroidClient traceError=" +tag+"  "+message);
            }
        });

        // Default callback: only connectionLost reaches the listener, and arriving messages are
        // just logged.
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectionLost(Throwable cause) {
                listener.onError();
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) {
                Log.i("MyDebugging", "mqtt messageArrived "+message.toString());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.i("MyDebugging", "mqtt connectComplete"+serverURI);
            }
        });
    }

    /**
     * The client holds a single callback, so this replaces the default one, including its
     * connectionLost reporting.
     */
    public void setCallback(MqttCallbackExtended callback){

        try {
            mqttAndroidClient.setCallback(callback);
        }  catch (IllegalArgumentException e){
            listener.onError();
            Log.e("MyDebugging", "Mqtthelper setCallback to ERROR=" + e.getMessage());
        }
    }


    /**
     * Frees the client's service bindings before closing and drops the reference. onError is
     * called even when the client was already null.
     */
    public void close() {

        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.close();
                mqttAndroidClient = null;
            }
        }  catch (IllegalArgumentException e){
            mqttAndroidClient=null;
        }
        listener.onError();
    }
    /**
     * Takes the message first and the topic second, while connectMqtt and subscribeToTopic take
     * the topic first.
     */
    public void connectAndSubscribeAndPublish(String jsonMsg, final String righttopic) {
        Log.i("MyDebugging", "connectAndSubscribeAndPublish start jsonMsg="+jsonMsg+" righttopic="+righttopic );
        try {
            if (mqttAndroidClient == null)return;

            if(!mqttAndroidClient.isConnected()) {
                connectMqtt(righttopic, jsonMsg);
            }else{ // mqtt è connesso
                subscribeToTopic(righttopic, jsonMsg);
            }
        }  catch (IllegalArgumentException e){
            listener.onError();
            Log.e("MyDebugging", "connectAndSubscribeAndPublish Exception22 subscribing to ERROR=" + e.getMessage());
        }
    }

    /**
     * On success it subscribes only when both topic and message are non-null, so passing nulls
     * just opens the connection. With no network it shows a Toast and returns without calling
     * onError.
     */
    public void connectMqtt(final String righttopic, final String jsonMsg) {
        if(!Utils.isNetworkAvailable(this.context)){
            Toast.makeText(this.context, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Set up the connection options
            MqttConnectOptions options = new MqttConnectOptions();
            // With no automatic reconnect, a dropped connection stays down until the next
            // connectMqtt call. The clean session means the broker keeps no earlier subscriptions.
            options.setAutomaticReconnect(false);
            options.setCleanSession(true);
            options.setUserName("MQTT_USERNAME");
            options.setConnectionTimeout(15);
            options.setKeepAliveInterval(60);

            if(serverUri.indexOf("ssl")>-1){
                ClientSslSocketFactory.Builder cfg = new ClientSslSocketFactory.Builder();
                try {
                    cfg.setCaCertificate(listener.openRawResource(R.raw.cubitca2069));
                    cfg.setClientCertificate(listener.openRawResource(R.raw.mysicep));
                    cfg.setPassword("KEYSTORE_PASSWORD");
                    options.setHttpsHostnameVerificationEnabled(true);
                    options.setSocketFactory(new ClientSslSocketFactory(cfg));
                    options.setConnectionTimeout(10);
                } catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException | KeyManagementException | UnrecoverableKeyException e) {
                    Log.e("MyDebugging", "connectMqtt33 ERROR=" + e.getMessage());
                    listener.onError();
                }
            }
            mqttAndroidClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    if(jsonMsg !=null && righttopic != null)
                        subscribeToTopic(righttopic, jsonMsg);
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("MyDebugging", " connectMqtt66 mqttAndroidClient.connect onFailure Failed to connect to: " + serverUri + exception.toString());
                    listener.onError();
                    disconnect();
                    listener.onError();
                    listener.showMessage(context.getString(R.string.comWebFailed));
                }
            });


        } catch (Exception e) {
            listener.onError();
            Log.e("MyDebugging", "connectMqtt 77 connect() EXCEPTION ERROR="+e.getMessage());
        }
    }

}
