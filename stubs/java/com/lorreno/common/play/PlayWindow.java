package com.lorreno.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native player library's window, which decodes and renders a stream. Here it is a
 * plain View placed in the given ViewGroup that decodes nothing: play() takes the player's JSON
 * parameters and reports to its listener that play began when they name a source (a URL, a netSDK
 * handle or an existing file), and a player result "-1" (source 0) when they name none or the file is
 * missing. It keeps the zoom and pan state, the play, audio and record states; a snapshot writes the
 * view's picture as a PNG.
 */
public class PlayWindow {
    private static final AtomicLong handles = new AtomicLong();
    private final long handle = handles.incrementAndGet();
    private final View view;
    private IPlayListener listener;
    private String context = "";
    private boolean playing;
    private boolean audio;
    private String recordPath;
    private int speed = 1;
    private long seekTime;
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
        try {
            JSONObject param = new JSONObject(paramJson);
            context = param.optString("context");
            String file = param.optString("file");
            hasSource = !param.optString("url").isEmpty() || param.optLong("handle") != 0
                    || (!file.isEmpty() && new File(file).isFile());
        } catch (JSONException e) {
            hasSource = false;
        }
        playing = hasSource;
        if (listener != null) {
            if (hasSource) {
                listener.onPlayBegan(context);
            } else {
                listener.onPlayerResult(context, "-1", 0);
            }
        }
        return hasSource ? 0 : -1;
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
    }

    public void stopAsyncEx(boolean fastClean) {
        stop();
    }

    public void pause() {
        playing = false;
    }

    public void pauseAsync() {
        pause();
    }

    public void resume() {
        playing = true;
    }

    public void resumeAsync() {
        resume();
    }

    public void seek(long time) {
        seekTime = time;
    }

    public void seekAsync(long time) {
        seek(time);
    }

    public void setPlaySpeed(int speed) {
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
