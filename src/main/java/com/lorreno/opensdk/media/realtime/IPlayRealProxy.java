/*
 * Adds to PlayerController the calls that start and stop a live RTSP stream and report whether it
 * is P2P.
 */
package com.lorreno.opensdk.media.realtime;

import com.lorreno.opensdk.base.PlayerController;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;

public interface IPlayRealProxy extends PlayerController {

    void playRtspReal(LCOpenSDK_ParamReal paramReal, String proto);

    void stopRtspReal(boolean isClear);

    boolean isP2P();
}
