/*
 * Combines gesture callbacks declared here with player callbacks that override IPlayerListener,
 * each taking the window index first. The class is abstract although none of its methods is, so it
 * can only be used through a subclass.
 */
package com.lorreno.opensdk.listener;

import com.lorreno.opensdk.media.IPlayerListener;

/**
 * What the app hears from an LCOpenSDK_PlayWindow: the player's events and the touch gestures on the
 * window, each with the window's index. Every body is empty, so the app overrides only what it uses.
 */
public abstract class LCOpenSDK_EventListener implements IPlayerListener {

    /**
     * Direction gives the way a long press or a slide goes; ZoomType below tells which way a zoom
     * ended.
     */
    public enum Direction { Left, Right, Up, Down }

    public enum ZoomType { ZoomIn, ZoomOut }

    public void onControlClick(int index, float x, float y) {
    }

    public void onWindowDBClick(int index, float x, float y) {
    }

    public void onWindowLongPressBegin(int index, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    public void onZooming(int index, float scale) {
    }

    public void onZoomEnd(int index, ZoomType type) {
    }

    /**
     * The only callback here with a result; by default it answers false for every slide.
     */
    public boolean onSlipBegin(int index, Direction direction, float x, float y) {
        return false;
    }

    public void onSlipping(int index, Direction direction, float x, float y, float dx, float dy) {
    }

    public void onSlipEnd(int index, Direction direction, float x, float y) {
    }

    /**
     * From here on the methods implement IPlayerListener rather than the gestures.
     */
    @Override
    public void onBadFile(int index) {
    }

    @Override
    public void onConnectInfoConfig(int index, String requestId, String ip, int localPort, int remotePort) {
    }

    @Override
    public void onFileTime(int index, long beginTime, long endTime) {
    }

    @Override
    public void onFrameLost(int index) {
    }

    @Override
    public void onIVSInfo(int index, String ivsInfo, long type, long len, long realLen) {
    }

    @Override
    public void onNetworkDisconnected(int index) {
    }

    @Override
    public void onPlayBegan(int index) {
    }

    @Override
    public void onPlayFinished(int index) {
    }

    @Override
    public void onPlayerResult(int index, String code, int resultSource) {
    }

    @Override
    public void onPlayerTime(int index, long time) {
    }

    @Override
    public void onProgressStatus(int index, String status) {
    }

    @Override
    public void onReceiveData(int index, int size) {
    }

    @Override
    public void onRecordStop(int index, int error) {
    }

    @Override
    public void onResolutionChanged(int index, int width, int height) {
    }

    /**
     * By default the bytes are ignored; an override receives the array together with its length
     * len.
     */
    @Override
    public void onStreamCallback(int index, byte[] data, int len) {
    }

    @Override
    public void onStreamLogInfo(int index, String message) {
    }
}
