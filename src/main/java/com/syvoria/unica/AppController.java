/*
 * Holds the process-wide application object: a static instance, a lazily created Volley request
 * queue, and startup work run in onCreate. onCreate registers the object as a process lifecycle
 * observer, sets up media and device helpers, creates two notification channels on Android 8.0 and
 * later, and sets a few static flags. When the app as a whole enters or leaves the foreground, the
 * lifecycle callbacks send a broadcast with a boolean "start" extra.
 */
package com.syvoria.unica;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import mediafile.MediaFileUtil;

public class AppController  extends Application  implements LifecycleObserver{
	

    /**
     * Every request sent through addToRequestQueue gets this tag, so those requests share one tag
     * inside the Volley queue.
     */
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Stays null until the first call to getRequestQueue.
     */
    private RequestQueue requestQueue;

    /**
     * Assigned near the end of onCreate, so getInstance returns null before that point.
     */
    private static AppController instance;

    
    private static void trustAllCertificates() {
        /**
         * Trust manager that accepts every client and server certificate
         **/
        X509TrustManager tm = new X509TrustManager() {
        	public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
            }

        	public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
            }

        	public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            	return null;
        	}
        };
        /**
         * Hostname verifier that accepts every host
         **/
        HostnameVerifier hv = new HostnameVerifier() {
        	public boolean verify(String s, SSLSession sslSession){
        		return true;
        	}
        };

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{tm}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        } catch (KeyManagementException e) {
        	e.printStackTrace();
        }
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Going through getRequestQueue rather than the field means the first request also creates the
     * queue.
     */
    public void addToRequestQueue(Request<?> req) {
    	req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Builds the queue only once, from the application context so it is not tied to an activity,
     * and returns that same queue on every later call.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
        	trustAllCertificates();
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * The process lifecycle sends ON_CREATE once per process, and this hook does nothing with it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void created(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering first lets the ON_START broadcast go out as soon as the first activity
        // becomes visible.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MediaFileUtil.init(getApplicationContext());

        DeviceApi.getInstance().init(this);
        // Notification channels exist only from API 26, so older devices skip this block and use
        // no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            // The main channel plays the default notification sound, while its audio attributes
            // mark that sound as alarm usage.
            NotificationChannel localCh = new NotificationChannel("mysicep_channel_app", this.getString(R.string.notif_main_channel), NotificationManager.IMPORTANCE_HIGH);
            localCh.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            if (notifManager != null)
                notifManager.createNotificationChannel(localCh);
            NotificationChannel alarmCh = new NotificationChannel("mysicep_channel_app_alarm", this.getString(R.string.notif_alarm_channel), NotificationManager.IMPORTANCE_HIGH);
            alarmCh.enableVibration(true);
            // This android.resource URI points at the raw sirena file in this package. Android
            // keeps a channel's sound once that channel exists, so a changed sound here does not
            // reach installs that already have this channel ID.
            alarmCh.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.sirena), audioAttributes);
            alarmCh.enableVibration(true);
            if (notifManager != null)
                notifManager.createNotificationChannel(alarmCh);

        }
        instance = this;

        // Only debuggable builds get this policy, which logs a leaked SQLite object and then kills
        // the process.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        }
        // Turns off log output from that SDK.
        LCOpenSDK_Utils.enableLogPrint(false);

        // Reading TaskFragment forces its static initialization.
        int appState = TaskFragment.lastStatus;
        // Set again on every process start, before any activity runs.
        VideoAccountManager.installerFlag = true;
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Empty hook for the app-wide pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void paused(){
    }

    /**
     * Empty hook for the app-wide resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed(){
    }

    /**
     * ON_START and ON_STOP share one action, so a receiver must read the "start" extra to tell
     * foreground from background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started(){
        // Tell the receiver that the app came to the foreground.
        Intent msg = new Intent("com.syvoria.unica.intent.action.NOTIFICATION_APP_BACKGROUND");
        msg.putExtra("start", true);
        sendBroadcast(msg);
    }

    /**
     * The process lifecycle sends ON_STOP only after the last visible activity stops, after a
     * short delay, so switching between activities does not trigger it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopped(){
        // Tell the receiver that the app went to the background.
        Intent msg = new Intent("com.syvoria.unica.intent.action.NOTIFICATION_APP_BACKGROUND");
        msg.putExtra("start", false);
        sendBroadcast(msg);
    }




}
