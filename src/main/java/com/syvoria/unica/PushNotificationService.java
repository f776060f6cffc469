/*
 * Handles Firebase push messages. For each message it posts a system notification built from the
 * data fields; a tap on that notification opens MainActivity with those fields as extras. It then
 * broadcasts the same fields locally so running components can react. onNewToken only sets a flag
 * in the device_data_ preferences; it does not store the token itself. broadcaster is obtained in
 * onCreate, which the service lifecycle runs before any message arrives.
 */
package com.syvoria.unica;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class PushNotificationService extends FirebaseMessagingService {
    /**
     * Set in onCreate; onMessageReceived uses it for the in-app broadcast.
     */
    private LocalBroadcastManager broadcaster;

    private void sendNotification(RemoteMessage remoteMessage) {
        Logger.log("PushNotificationService sendNotification CREATE notification: event_time="+remoteMessage.getData().get("event_time"));

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("source",remoteMessage.getData().get("source"));
        intent.putExtra("notification_id",remoteMessage.getData().get("notification_id"));
        intent.putExtra("body", remoteMessage.getData().get("body"));
        intent.putExtra("intro",remoteMessage.getData().get("intro"));
        intent.putExtra("event_time",remoteMessage.getData().get("event_time"));
        intent.putExtra("custom_data",remoteMessage.getData().get("custom_data"));

        // send back to main activity
        intent.putExtra("new_arrive",1);

        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so only the
        // latest notification's extras stay live. From Android 12 a mutability flag is required,
        // hence FLAG_IMMUTABLE.
        int flags= PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent= PendingIntent.getActivity(this,0,intent,flags);

        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // data-only messages carry no notification part
        String channel_id = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getChannelId() : null;

        if(channel_id!=null){Logger.log("PushNotificationService sendNotification FOUND CHANNELID="+channel_id);}
        else{
            // Uses the built-in default channel when the message names none, which includes every
            // data-only message.
            channel_id="mysicep_channel_app";
        }
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this,channel_id)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(remoteMessage.getData().get("intro"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText(remoteMessage.getData().get("body"));
        // 2 is the highest priority NotificationCompat defines; below Android 8 priority decides
        // how prominently the notification appears.
        notificationBuilder.setPriority(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 the channel controls sound, so only the expanded text style and badge
            // are set here.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")));
            notificationBuilder.setBadgeIconType(2);

        }
        else{
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Below Android 8, a message that names its own channel plays the bundled raw sound,
            // and every other message plays the default sound.
            if(!channel_id.equals("mysicep_channel_app")){
                // inserted from firebase console
                defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sirena);
            }
            notificationBuilder.setSound(defaultSoundUri);
        }

        // The fixed id 0 means each new notification replaces the previous one in the tray.
        notificationManager.notify(0,notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.log("From: "+remoteMessage.getFrom());
        Logger.log("Pushnotification Message data payload: "+remoteMessage.getData());
        // Construct the JSONObject from the data in the bundle.
        Map bundle = remoteMessage.getData();

        // The JSON form is built only for logging the payload.
        JSONObject jsonPayload=new JSONObject(bundle);
        Logger.log("payload data="+jsonPayload.toString());

        // The system notification is posted first, then the local broadcast carries the same six
        // fields.
        sendNotification(remoteMessage);

        // Intent completo e notifica l'utente
        Intent intent = new Intent("com.syvoria.unica.intent.action.NEW_NOTIFICATION_BROADCAST");
        intent.putExtra("source",remoteMessage.getData().get("source"));
        intent.putExtra("notification_id",remoteMessage.getData().get("notification_id"));
        intent.putExtra("body", remoteMessage.getData().get("body"));
        intent.putExtra("intro",remoteMessage.getData().get("intro"));
        intent.putExtra("event_time",remoteMessage.getData().get("event_time"));
        intent.putExtra("custom_data",remoteMessage.getData().get("custom_data"));
        Logger.log("PushNotificationService onMessageReceived sendBroadcast!! event_time="+remoteMessage.getData().get("event_time"));
        // Only receivers registered with LocalBroadcastManager in this app get this intent.
        broadcaster.sendBroadcast(intent);

    }

    @Override
    public void onNewToken(String new_token) {
        super.onNewToken(new_token);
        SharedPreferences device_data = getApplicationContext().getSharedPreferences("device_data_", 0);
        SharedPreferences.Editor editor = device_data.edit();
        // Only a flag is saved; commit writes synchronously before the method returns.
        editor.putBoolean("new_app_fcm_token",true);
        editor.commit();

    }
    @Override
    public void onCreate (){
        // super.onCreate is not called here; the broadcaster must exist before onMessageReceived
        // runs.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
}
