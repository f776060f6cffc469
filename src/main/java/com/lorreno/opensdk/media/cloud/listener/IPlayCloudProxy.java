/*
 * Declares the controls a cloud-record player proxy offers: start from a cloud record parameter
 * and a token, stop, seek, pause, resume and set speed.
 */
package com.lorreno.opensdk.media.cloud.listener;

import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord;

public interface IPlayCloudProxy {
    void playCloud(LCOpenSDK_ParamCloudRecord paramCloudRecord, String token);

    void stopCloud(boolean isStop);

    void seek(long time, boolean isStream);

    void pause(boolean isPause);

    void resume(boolean isSet);

    void setPlaySpeed(int speed);
}
