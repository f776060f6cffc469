/*
 * Turns each player callback into an event object and broadcasts it through java.util.Observable,
 * so any number of observers can follow one playback session. Every callback takes the same path:
 * an optional debug log, then setChanged, then notifyObservers with an event built from the
 * callback's arguments. Observable delivers the event synchronously on whatever thread invoked the
 * callback, so a slow observer delays that caller. Observers tell callbacks apart only by the
 * event class, and that class does not always follow the callback name: for example,
 * onPlayFinished sends a UrlEvent and onPlayBegan sends a StatusEvent.
 */
package com.lorreno.opensdk.media;

import android.os.Handler;
import android.os.Looper;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.IPlayListener;
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent;
import com.lorreno.opensdk.base.event.ErrorEvent;
import com.lorreno.opensdk.base.event.FileTimeEvent;
import com.lorreno.opensdk.base.event.IvsInfoEvent;
import com.lorreno.opensdk.base.event.NoticeEvent;
import com.lorreno.opensdk.base.event.PlayProgressEvent;
import com.lorreno.opensdk.base.event.PlayResultEvent;
import com.lorreno.opensdk.base.event.ReceiveDataEvent;
import com.lorreno.opensdk.base.event.RecordStopEvent;
import com.lorreno.opensdk.base.event.ResolutionChangeEvent;
import com.lorreno.opensdk.base.event.StatusEvent;
import com.lorreno.opensdk.base.event.StreamCallbackEvent;
import com.lorreno.opensdk.base.event.StreamLogEvent;
import com.lorreno.opensdk.base.event.TimedMessageEvent;
import com.lorreno.opensdk.base.event.TokenEvent;
import com.lorreno.opensdk.base.event.UrlEvent;

import java.util.Observable;

public class LCMediaPlayListener extends Observable implements IPlayListener {

    private static final String TAG = "LCMediaPlayListener";

    /**
     * Handler bound to the main looper at construction. It is protected so subclasses can post
     * observer work to the UI thread, since the callbacks below notify on the calling thread
     * instead.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBadFile(String context) {
        Logger.d(TAG, "onBadFile context:" + context);
        // Observable.notifyObservers does nothing unless the changed flag was set first, and it
        // clears the flag afterwards, so each callback must call setChanged immediately before
        // notifying; the same pairing repeats in every method below.
        setChanged();
        notifyObservers(new NoticeEvent(context));
    }

    @Override
    public void onConnectInfoConfig(String context, String requestId, String ip, int localPort, int remotePort) {
        Logger.d(TAG, "onConnectInfoConfig context:" + context + ",requestId:" + requestId + ",ip:" + ip + ",localPort:" + localPort + ",remotePort:" + remotePort);
        setChanged();
        notifyObservers(new ConnectInfoConfigEvent(context, requestId, ip, localPort, remotePort));
    }

    @Override
    public void onFileTime(String context, long beginTime, long endTime) {
        Logger.d(TAG, "onFileTime context:" + context + ",begineTime:"+ beginTime + ",endTime:" + endTime);
        setChanged();
        notifyObservers(new FileTimeEvent(context, beginTime, endTime));
    }

    @Override
    public void onFrameLost(String context) {
        Logger.d(TAG, "onFrameLost context:" + context );
        setChanged();
        // Frame loss is reported as a TokenEvent, so an observer watching for lost frames must
        // match on that class.
        notifyObservers(new TokenEvent(context));
    }

    @Override
    public void onIVSInfo(String context, String ivsInfo, long type, long len, long realLen) {
        Logger.d(TAG, "onIVSInfo context:" + context + ",ivsInfo:" + ivsInfo + ",type:" + type + ",len:" + len + ",realLen:" + realLen);
        setChanged();
        notifyObservers(new IvsInfoEvent(context, ivsInfo, type, len, realLen));
    }

    @Override
    public void onNetworkDisconnected(String context) {
        Logger.d(TAG, "onNetworkDisconnected context:" + context );
        setChanged();
        notifyObservers(new ErrorEvent(context));
    }

    @Override
    public void onPlayBegan(String context) {
        Logger.d(TAG, "onPlayBegan context:" + context );
        setChanged();
        notifyObservers(new StatusEvent(context));
    }

    @Override
    public void onPlayFinished(String context) {
        Logger.d(TAG, "onPlayFinished context:" + context );
        setChanged();
        notifyObservers(new UrlEvent(context));
    }

    @Override
    public void onPlayerResult(String context, String code, int resultSource) {
        Logger.d(TAG, "onPlayerResult context:" + context + ",code:" + code + ",resultSource:" + resultSource);
        setChanged();
        notifyObservers(new PlayResultEvent(context, code, resultSource));
    }

    @Override
    public void onPlayerTime(String context, long time) {
        Logger.d(TAG, "onPlayerTime context:" + context + ",time:" + time);
        setChanged();
        notifyObservers(new TimedMessageEvent(context, time));
    }

    @Override
    public void onProgressStatus(String context, String logMessage) {
        Logger.d(TAG, "onProgressStatus context:" + context + ",logMessage:" + logMessage);
        setChanged();
        notifyObservers(new PlayProgressEvent(context, logMessage));
    }

    @Override
    public void onReceiveData(String context, int size) {
        // Unlike the other callbacks, this one writes no log line before notifying.
        setChanged();
        notifyObservers(new ReceiveDataEvent(context, size));
    }

    @Override
    public void onRecordStop(String context, int error) {
        Logger.d(TAG, "onRecordStop context:" + context + ",error:" + error );
        setChanged();
        notifyObservers(new RecordStopEvent(context, error));
    }

    @Override
    public void onResolutionChanged(String context, int width, int height) {
        Logger.d(TAG, "onResolutionChanged context:" + context + ",width:" + width + ",height:" + height);
        setChanged();
        notifyObservers(new ResolutionChangeEvent(context, width, height));
    }

    @Override
    public void onStreamCallback(String context, byte[] bytes, int len) {
        // Only the context and length are logged; the byte payload reaches observers through the
        // event.
        Logger.d(TAG, "onStreamCallback context:" + context + ",len:" + len);
        setChanged();
        notifyObservers(new StreamCallbackEvent(context, bytes, len));
    }

    @Override
    public void onStreamLogInfo(String context, String logMessage) {
        Logger.d(TAG, "onStreamLogInfo context:" + context + ",logMessage:" + logMessage);
        setChanged();
        // The event is built with logMessage first and context second, the reverse of the order
        // onProgressStatus uses for PlayProgressEvent.
        notifyObservers(new StreamLogEvent(logMessage, context));
    }
}
