/*
 * Declares what a record-playback window adds to PlayerWindow: starting a stream from an
 * LCOpenSDK_ParamRecord, stopping it, changing speed, pausing, resuming, seeking to a time and
 * registering a playback listener.
 */
package com.lorreno.opensdk.media.playback.listener;

import com.lorreno.opensdk.base.PlayerWindow;
import com.lorreno.opensdk.media.LCOpenSDK_ParamRecord;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;

public interface IPlayBackWindow extends PlayerWindow {

    void playRecordStream(LCOpenSDK_ParamRecord req);

    void stopRecordStream(boolean isClear);

    void setPlaySpeed(int plamSpeed);

    void pauseAsync();

    void resumeAsync();

    boolean isP2P();

    void setPlayBackListener(LCOpenSDK_PlayBackListener listener);

    void seek(long time);
}
