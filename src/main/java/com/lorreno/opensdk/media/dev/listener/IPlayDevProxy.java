/*
 * Declares the controls for playing a device recording from a record parameter and an IP: stop,
 * seek, pause, resume, speed, and an is-playing query.
 */
package com.lorreno.opensdk.media.dev.listener;

import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;

public interface IPlayDevProxy {

    void playRecord(LCOpenSDK_ParamDeviceRecord paramDeviceRecord, String ip);

    void stopPlayback(boolean setStop);

    boolean isPlaying();

    void seek(long time, boolean setSeek);

    void pause(boolean setPause);

    void setPlaySpeed(int playSpeed);

    void resume(boolean setResume);
}
