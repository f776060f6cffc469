package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import com.syvoria.common.NetworkUtils;
import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.CloudResponse;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;

@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {

    /** The helper's host, as MainActivity is: a context that hears its errors. */
    static class Host extends ContextWrapper implements MqttHelper.MqttListener {
        Host(Application app) {
            super(app);
        }

        public void showMessage(String msg) {
        }

        public void onError() {
        }

        public InputStream openRawResource(int resId) {
            return getResources().openRawResource(resId);
        }
    }

    @Test
    public void aPanelIsRegisteredWithTheCloudByOneTimeCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host binds paho's client to its service, as Android does.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MqttService.class), service.onBind(bind));
        CloudService cloud = new CloudService();
        try {
            cloud.addPanel("sys-1", "anna", "1234");
            MqttHelper helper = new MqttHelper(new Host(app), cloud.brokerUri());
            List<CloudResponse> replies = new CopyOnWriteArrayList<>();
            helper.setCallback(new MqttCallbackExtended() {
                public void messageArrived(String topic, MqttMessage message) {
                    replies.add(CloudResponse.from(message.toString()));
                }

                public void connectionLost(Throwable cause) {
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }

                public void connectComplete(boolean reconnect, String serverURI) {
                }
            });
            String phone = NetworkUtils.getPseudoUuid(app);
            CloudRequest req = new CloudRequest();
            req.command = "register_device_start";
            req.system = "sys-1";
            req.device = phone;
            req.user_name = "anna";
            req.user_password = "1234";
            helper.connectAndSubscribeAndPublish(req.toJsonText(), phone + "/registration");
            Await.until(() -> replies.size() == 1);
            assertEquals("register_device_otp", replies.get(0).command);

            // Already connected: the second request only subscribes and publishes.
            req.command = "register_device_setup";
            req.otp = replies.get(0).otp;
            helper.connectAndSubscribeAndPublish(req.toJsonText(), phone + "/registration");
            Await.until(() -> replies.size() == 2);
            assertEquals("register_device_confirm", replies.get(1).command);
            assertTrue(cloud.isRegistered("sys-1", phone));
            helper.close();
        } finally {
            cloud.stop();
        }
    }
}
