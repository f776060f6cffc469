/*
 * Gives a PlayListener in which every callback body is empty, so a playback listener subclass
 * overrides only the events it cares about and inherits no-ops for the rest.
 */
package com.lorreno.opensdk.media.cloud.listener;

import com.lorreno.opensdk.base.PlayListener;

public abstract class LCOpenSDK_PlayBackListener implements PlayListener {
    @Override
    public void onRecordStop(int idx, String mediaID, int reason) {

    }

    /**
     * Empty here, so the end of playback is ignored unless a subclass overrides this hook.
     */
    public void onPlayFinished(int idx, String mediaID) {

    }

    /**
     * Empty here, so play-time updates are dropped unless a subclass overrides this hook.
     */
    public void onPlayTime(int idx, String mediaID, long time) {

    }

    @Override
    public void onProgressStatus(int idx, String mediaID, String timeSection) {

    }

    @Override
    public void onPlayLoading(int idx) {

    }

    @Override
    public void onPlayBegin(int idx, String mediaID) {

    }

    @Override
    public void onPlayFail(int idx, String mediaID, int reason) {

    }

    @Override
    public void onConnectInfoConfig(int idx, String mediaID, String window, String startTime, int endTime, int videoSize) {

    }


    @Override
    public void onStreamLogInfo(int idx, String mediaID, String streamInfo) {

    }

    @Override
    public void onReceiveData(int idx, String mediaID, int dataSize) {

    }

    /**
     * Empty by default, so stream bytes handed in here are discarded unless a subclass overrides
     * this; bufferLen arrives as a separate value alongside the array.
     */
    @Override
    public void onStreamCallback(int idx, String mediaID, byte[] buffer, int bufferLen) {

    }

    @Override
    public void onResolutionChanged(int idx, int width, int height) {

    }
}
