package com.lorreno.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native player library's window, which decodes and renders a stream. Here it is a
 * plain View placed in the given ViewGroup that decodes nothing: play() takes the player's JSON
 * parameters and reports to its listener that play began when they name a source (a URL, a netSDK
 * handle or an existing file), and a player result "-1" when they name none (source 0) or the file is
 * missing (source 2, the file's). A record's stream (playback) is opened at its stream server, which
 * tells the record's begin and end (the stand-in server answers over HTTPS at the URL's path); while it
 * plays, the window reports its play time each second (the begin, the seek and the time played at the
 * play speed) and the end of play at the record's end. It keeps the zoom and pan state, the play,
 * audio and record states; a snapshot writes the view's picture as a PNG.
 */
public class PlayWindow {
    private static final AtomicLong handles = new AtomicLong();
    private final long handle = handles.incrementAndGet();
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private IPlayListener listener;
    private String context = "";
    private boolean playing;
    private boolean audio;
    private String recordPath;
    private int speed = 1;
    /** The record played, in seconds since the epoch (0: no record). */
    private long recordBegin, recordEnd;
    /** Seconds into the record at positionAt (uptime). */
    private double position;
    private long positionAt;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    public PlayWindow(Context context, ViewGroup parent, boolean unused) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public long getHandle() {
        return handle;
    }

    public void setListener(IPlayListener listener) {
        this.listener = listener;
    }

    public int play(String paramJson) {
        boolean hasSource;
        int source = 0;
        recordEnd = 0;
        try {
            JSONObject param = new JSONObject(paramJson);
            context = param.optString("context");
            String url = param.optString("url");
            String file = param.optString("file");
            source = file.isEmpty() ? 0 : 2;
            hasSource = (!url.isEmpty() && (!param.optBoolean("playback") || openRecord(url)))
                    || param.optLong("handle") != 0 || (!file.isEmpty() && new File(file).isFile());
        } catch (JSONException e) {
            hasSource = false;
        }
        playing = hasSource;
        position = 0;
        positionAt = SystemClock.uptimeMillis();
        if (listener != null) {
            if (hasSource) {
                listener.onPlayBegan(context);
            } else {
                listener.onPlayerResult(context, "-1", source);
            }
        }
        main.removeCallbacks(tick);
        main.post(tick);
        return hasSource ? 0 : -1;
    }

    /** Opens a record's stream at its stream server, which tells the record's begin and end. */
    private boolean openRecord(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^rtsp:", "https:")).openConnection();
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                JSONObject span = new JSONObject(in.useDelimiter("\\A").next());
                recordBegin = span.getLong("beginTime");
                recordEnd = span.getLong("endTime");
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    private double position() {
        return position + (playing ? (SystemClock.uptimeMillis() - positionAt) * speed / 1000.0 : 0);
    }

    /** While a record plays: its play time now (each second after), or the end of play at its end. */
    private void tick() {
        if (!playing || recordEnd == 0 || listener == null) {
            return;
        }
        long time = recordBegin + (long) position();
        if (time >= recordEnd) {
            playing = false;
            listener.onPlayFinished(context);
        } else {
            listener.onPlayerTime(context, time);
            main.postDelayed(tick, 1000);
        }
    }

    public void playAsync(String paramJson) {
        play(paramJson);
    }

    public void stop() {
        if (recordPath != null) {
            stopRecord();
        }
        playing = false;
        audio = false;
        recordEnd = 0;
        main.removeCallbacks(tick);
    }

    public void stopAsyncEx(boolean fastClean) {
        stop();
    }

    public void pause() {
        position = position();
        playing = false;
    }

    public void pauseAsync() {
        pause();
    }

    public void resume() {
        positionAt = SystemClock.uptimeMillis();
        playing = true;
        main.removeCallbacks(tick);
        main.post(tick);
    }

    public void resumeAsync() {
        resume();
    }

    /** Plays on from time seconds into the record. */
    public void seek(long time) {
        position = time;
        positionAt = SystemClock.uptimeMillis();
    }

    public void seekAsync(long time) {
        seek(time);
    }

    public void setPlaySpeed(int speed) {
        position = position();
        positionAt = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public int playAudio() {
        audio = playing;
        return playing ? 0 : -1;
    }

    public int stopAudio() {
        audio = false;
        return 0;
    }

    /** Records to recordPath (the caller adds no extension); needs a playing stream. */
    public int startRecord(String path, int type, long timeoutMillis) {
        if (!playing || recordPath != null) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    public int stopRecord() {
        if (recordPath == null) {
            return -1;
        }
        recordPath = null;
        if (listener != null) {
            listener.onRecordStop(context, 0);
        }
        return 0;
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    /** Writes the window's picture as a PNG; needs a playing stream. */
    public int snapPic(String path) {
        if (!playing) {
            return -1;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void setStreamCallback(int enable) {
    }

    public boolean setSEnhanceMode(int mode) {
        return true;
    }

    public void setCleanScreenColor(int r, int g, int b, int a, long handle) {
        view.setBackgroundColor(Color.argb(a, r, g, b));
    }

    public void showPlayRander() {
        view.setVisibility(View.VISIBLE);
    }

    public void hidePlayRander() {
        view.setVisibility(View.INVISIBLE);
    }

    public void releaseSubView() {
    }

    public void uninit() {
        stop();
        view.post(() -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        view.setOnTouchListener(touchListener);
    }

    public float getScale() {
        return scale;
    }

    public void setIdentity() {
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
    }

    public void onEZoomBegin() {
    }

    public void onEZooming(float factor) {
        scale *= factor;
    }

    public void onEZoomEnd() {
    }

    public boolean onTranslateBegin() {
        return scale > 1f;
    }

    public void onTranslating(float dx, float dy) {
        translateX += dx;
        translateY += dy;
    }

    public boolean onTranslateEnd() {
        return true;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public int getSurfaceWidth() {
        return view.getWidth();
    }

    public int getSurfaceHeight() {
        return view.getHeight();
    }
}
