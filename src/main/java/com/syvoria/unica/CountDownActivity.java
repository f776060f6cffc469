/*
 * Shows a countdown for an on-demand alarm decision and drives it through an HTTPS endpoint named
 * in the starting intent. Each server reply carries a remaining time, a preferred action and a
 * state. A positive time starts a local timer whose end sends another query, while zero time hides
 * the buttons and lets a "wait" state poll every 2000 ms. The user can send "go" or "cancel". A
 * final state or a connection error closes the request and sends a local broadcast. While the
 * request is open, leaving the screen posts a notification, and returning removes it.
 */
package com.syvoria.unica;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDownActivity extends AppCompatActivity {

    private TextView counterLabel;
    private TextView messageLabel;
    private TextView belowCounterLabel;
    private TextView panicButton;
    private TextView cancelButton;
    private View panicDividerH;
    private View panicDividerV;

    private Handler handler;
    private CountDownTimer countDownTimer;

    private LocalBroadcastManager broadcastManager;

    /**
     * Sent as the u parameter of every command; onCreate reads it from TaskFragment.eventList at
     * the index of the source device.
     */
    private String user;
    private String eventId;
    private String ip;
    private String port;
    private String perCode;
    private String source;
    private String notificationId;
    private String body;
    private String intro;
    private String eventTime;
    private String customData;


    /**
     * Seconds left, set by the server reply or the local timer; it is also turned into an expected
     * end time in ms for MainActivity.
     */
    private int remainingSeconds;
    /**
     * Last state from the server: null before the first reply and "" when a reply lacks it.
     * onOptionsItemSelected checks it to see if the request is still open.
     */
    private String state;
    /**
     * Set once the local countdown has run out or the server returned no remaining time; only then
     * does a "wait" reply schedule another query. applyIntent resets it.
     */
    private Boolean waitingForRetry;

    /**
     * True after notifyOnDemandClosed; onStop re-posts the notification only while it is false.
     */
    private Boolean closed;


    /**
     * Maps the cloud id to a local device index and reads that device's name from its own
     * preferences file, e.g. index 3 reads device_data_3. It returns "???" for a negative index or
     * a missing name.
     */
    private String getDeviceName(String cloudDevId) {
        int idPer = MainActivity.getDeviceIdFromCloudId(this, cloudDevId);
        if (idPer >= 0) {
            SharedPreferences deviceDataSP = getSharedPreferences("device_data_" + Integer.toString(idPer), Context.MODE_PRIVATE);
            return deviceDataSP.getString(getString(R.string.keyDeviceName), "???");
        }
        return "???";
    }

    /**
     * Copies the event and server extras into fields and resets the per-request state, so a new
     * intent starts clean. It writes to messageLabel and belowCounterLabel, so it must run after
     * the views are looked up.
     */
    private void applyIntent(Intent startingIntent) {
        eventId = startingIntent.getStringExtra("eventId");
        ip = startingIntent.getStringExtra("ip");
        port = startingIntent.getStringExtra("port");
        perCode = startingIntent.getStringExtra("perCode");
        source = startingIntent.getStringExtra("source");
        body = startingIntent.getStringExtra("body");
        intro = startingIntent.getStringExtra("intro");
        eventTime = startingIntent.getStringExtra("event_time");
        customData = startingIntent.getStringExtra("custom_data");
        notificationId = startingIntent.getStringExtra("notification_id");

        messageLabel.setText(body);
        belowCounterLabel.setText("");
        remainingSeconds = 0;
        waitingForRetry = false;
        closed = false;
    }

    private void sendCommand(String command) {
        String url = "https://" + ip + ":" + port + "/mysicep/ondemand?cp=" + perCode + "&id=" + eventId + "&cmd=" + command + "&u=" + user;
        // Method 0 is Volley's GET and no body is sent; the reply is parsed as a JSON object.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(0, url, null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    // Each key is read separately, so a missing or wrongly typed key keeps its
                    // default: priority "", state "" and remaining time 0.
                    public void handleResponse(JSONObject response) {
                        String priority;
                        int rt;
                        priority = "";
                        state = "";
                        try {
                            priority = response.getString("default");
                        } catch (JSONException e) {
                            // keep the default value
                        }
                        try {
                            state = response.getString("state");
                        } catch (JSONException e) {
                            // keep the default value
                        }
                        rt = 0;
                        try {
                            rt = response.getInt("remainingtime");
                        } catch (JSONException e) {
                            // keep the default value
                        }
                        // A positive time restarts the local countdown from the server value. Zero
                        // or missing time hides the buttons and dividers and sets waitingForRetry,
                        // so a "wait" state polls again.
                        if (rt > 0) {
                            remainingSeconds = rt;
                            startCountDown();
                        } else {
                            waitingForRetry = true;
                            panicButton.setVisibility(View.INVISIBLE);
                            cancelButton.setVisibility(View.INVISIBLE);
                            panicDividerV.setVisibility(View.INVISIBLE);
                            panicDividerH.setVisibility(View.INVISIBLE);
                        }
                        // The server's preferred action picks which button shows its selected
                        // icon; any other value leaves the icons as they are.
                        if (priority.equals("go")) {
                            panicButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_send_now_sel, 0, 0);
                            cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delete, 0, 0);
                        } else if (priority.equals("cancel")) {
                            panicButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_send_now, 0, 0);
                            cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delete_sel, 0, 0);
                        }
                        switch (state) {
                            case "wait":
                                // In "wait" the request is still open; another query is posted
                                // after 2000 ms only when waitingForRetry is set.
                                if (waitingForRetry) {
                                    handler.postDelayed(queryRunnable, 2000);
                                }
                                break;
                            // Each of the three final states shows its message below the counter
                            // and as a toast, then closes the request; an unrecognised state does
                            // nothing.
                            case "cancelled":
                                belowCounterLabel.setText(R.string.alarm_ignored);
                                Toast.makeText(getApplicationContext(), getString(R.string.alarm_ignored), Toast.LENGTH_SHORT).show();
                                notifyOnDemandClosed();
                                break;
                            case "go":
                                belowCounterLabel.setText(R.string.patrol_sent);
                                Toast.makeText(getApplicationContext(), getString(R.string.patrol_sent), Toast.LENGTH_SHORT).show();
                                notifyOnDemandClosed();
                                break;
                            case "unknown":
                                belowCounterLabel.setText(R.string.alarm_unknown);
                                Toast.makeText(getApplicationContext(), getString(R.string.alarm_unknown), Toast.LENGTH_SHORT).show();
                                notifyOnDemandClosed();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            // Any request failure is treated as final: the error is shown and the request is
            // closed, so no further query is scheduled from this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display the error
                belowCounterLabel.setText(getString(R.string.connError));
                Toast.makeText(getApplicationContext(), getString(R.string.connError), Toast.LENGTH_SHORT).show();
                notifyOnDemandClosed();
            }
        });
        // Add this request to a pending list and issue the request.
        AppController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Shows seconds alone with two digits under a minute, else minutes and padded seconds: 7 gives
     * "07", 75 gives "1:15", 600 gives "10:00".
     */
    private void updateCounterText() {
        int rs = this.remainingSeconds;
        if ((rs / 60) == 0) {
            counterLabel.setText(String.format("%02d", rs % 60));
        } else {
            counterLabel.setText(String.format("%d:%02d", rs / 60, rs % 60));
        }
    }

    private void startCountDown() {
        // Only one timer may run; the previous one is cancelled so two timers cannot both reach
        // onFinish and send two queries.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The extra 200 ms makes the first tick show the full count. For 5 s the timer starts at
        // 5200 ms, so onTick shows 5, 4, 3, 2, 1, and onFinish follows about 200 ms after the last
        // tick.
        countDownTimer = new CountDownTimer(((remainingSeconds) * 1000) + 200, 1000) {
            public void onFinish() {
                // When time runs out the counter shows 00 and the server is asked again; setting
                // waitingForRetry makes a "wait" reply keep polling.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds = 0;
                        countDownTimer = null;
                        updateCounterText();
                        waitingForRetry = true;
                        sendCommand("query");
                    }
                });
            }

            public void onTick(long millisUntilFinished) {
                remainingSeconds = (int) (millisUntilFinished / 1000);
                updateCounterText();
            }

        }.start();
    }

    /**
     * Posts a notification whose tap opens MainActivity with the event extras and the touched
     * flag. notificationId is the Android notification id, requestId keys the PendingIntent, and
     * notification_id is only passed on as an extra.
     */
    public static void sendNotification(
            Context context,
            int notificationId,
            int requestId,
            String source,
            String notification_id,
            String body,
            String intro,
            String event_time,
            String custom_data,
            boolean touched) {
        new StringBuilder().append("CountDownActivity sendNotification: PROMEMORY touched=").append(touched);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("source", source);
        resultIntent.putExtra("notification_id", notification_id);
        resultIntent.putExtra("body", body);
        resultIntent.putExtra("intro", intro);
        resultIntent.putExtra("event_time", event_time);
        resultIntent.putExtra("custom_data", custom_data);
        resultIntent.putExtra("touched", touched);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // requestId; Android 12 and later also need a mutability flag, here FLAG_IMMUTABLE.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingRes = PendingIntent.getActivity(context, requestId, resultIntent, flags);
        NotificationCompat.Builder mBuilder;

        // Channels exist from Android 8 on; this one is low importance, silent and without a
        // badge, and creating it again with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel localCh = new NotificationChannel(
                    "mysicep_channel_app",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            localCh.setShowBadge(false);
            localCh.setSound(null, null);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(localCh);
            }
        }
        mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(context, "mysicep_channel_app")
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(intro)
                        .setAutoCancel(true)
                        .setContentIntent(pendingRes)
                        .setContentText(body);
        mBuilder.setPriority(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            mBuilder.setBadgeIconType(2);
        }
        // Callers in this class pass id 1, which onStart cancels, so a repost replaces the earlier
        // notification and does not add another.
        mNotificationManager.notify(notificationId, mBuilder.build());


    }

    /**
     * Ends the request locally. It stops the timer, shows 00, marks the request closed so onStop
     * no longer re-posts the notification, and sends an in-app broadcast with on_demand_closed
     * set.
     */
    public void notifyOnDemandClosed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        remainingSeconds = 0;
        updateCounterText();
        closed = true;
        Intent msg = new Intent("com.syvoria.unica.intent.action.NEW_NOTIFICATION_BROADCAST");
        msg.putExtra("on_demand_closed", true);
        broadcastManager.sendBroadcast(msg);
    }

    /**
     * Posted by the response handler with a 2000 ms delay to poll while the server answers "wait".
     */
    Runnable queryRunnable = new Runnable() {
        public void run() {
            sendCommand("query");
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity gets the expected end time: now plus the
        // remaining seconds in ms, so 30 s left adds 30000.
        super.onBackPressed();
        Intent goBackIntent = new Intent(this, MainActivity.class);
        goBackIntent.putExtra("closed_count_down", true);
        goBackIntent.putExtra("current_time_value", System.currentTimeMillis() + remainingSeconds * 1000);
        startActivity(goBackIntent);
    }

    /**
     * The local timer stops first so its onFinish cannot send a query after the cancel; the
     * server's reply then sets the final state.
     */
    public void onClickAnnulla(View button) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        sendCommand("cancel");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by notifyOnDemandClosed to tell the rest of the app that the request ended.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Block screen rotation if requested
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        handler = new Handler();
        getSharedPreferences("device_data_", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_count_down);

        counterLabel = (TextView) findViewById(R.id.labelCounter);
        messageLabel = (TextView) findViewById(R.id.labelMsg);
        belowCounterLabel = (TextView) findViewById(R.id.labelBelowCounter);
        panicButton = (TextView) findViewById(R.id.btnPanico);
        cancelButton = (TextView) findViewById(R.id.btnCancel);
        panicDividerH = findViewById(R.id.divPanicoH);
        panicDividerV = findViewById(R.id.divPanicoV);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent startingIntent = getIntent();
        // Extras are applied after the views are found, since applyIntent writes to the labels,
        // and before the user lookup, which needs source.
        applyIntent(startingIntent);
        // Determine current user of this source
        int idPer = MainActivity.getDeviceIdFromCloudId(this, source);
        // user must be set before the first sendCommand, because every URL includes it.
        user = (String) TaskFragment.eventList.get(idPer);

        // The first query fetches the remaining time and state; after that the panic button sends
        // go, and onClickAnnulla sends cancel.
        sendCommand("query");
        panicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendCommand("go");
            }
        });

    }


    /*
    SUBMENU CONTROL

     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_count_down, menu);
        if (getSupportActionBar() != null) {
            // The title is the local name of the source device, or "???" when the device is not
            // known.
            getSupportActionBar().setTitle(getDeviceName(source));
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks and onFinish from reaching an activity that is being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Buttons hidden by an earlier zero-time reply are shown again before the new extras
        // replace the old ones and a fresh query starts.
        panicButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        panicDividerV.setVisibility(View.VISIBLE);
        panicDividerH.setVisibility(View.VISIBLE);
        applyIntent(intent);
        sendCommand("query");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the device in MainActivity with its local index and expected end time, then closes
        // this screen.
        if (id == R.id.action_connect) {
            Intent goBackIntent = new Intent(this, MainActivity.class);
            goBackIntent.putExtra("idPerSharedPref", MainActivity.getDeviceIdFromCloudId(this, source));
            goBackIntent.putExtra("current_time_value", System.currentTimeMillis() + remainingSeconds * 1000);
            startActivity(goBackIntent);
            // Re-post the notification while the request has not reached a final state
            if ((state == null) ||
                    (state != null && !state.equals("go") && !state.equals("cancelled") && !state.equals("unknown"))
                    ) {
                // Re-posts while state is null, "", "wait" or any other non-final value, so the
                // open request still has a notification after this screen finishes.
                sendNotification(this, 1, 0, source, notificationId, body, intro, eventTime, customData,false);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

/*
LIFECYCLE CONTROL
 */
    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notification 1, posted by onStop or the menu action, since the screen is visible
        // again.
        notificationManager.cancel(1);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Re-post the notification while the on-demand request is still open
        if (!closed) {
            // While the request is open, leaving the screen posts notification 1, and its tap
            // opens MainActivity with the event extras.
            sendNotification(this, 1, 0, source, notificationId, body, intro, eventTime, customData, false);
        }
    }
}
