/*
 * Declares what a local-playback window offers: listener registration, file play and stop, and
 * asynchronous pause and resume.
 */
package com.lorreno.opensdk.media.local.listener;

import com.lorreno.opensdk.base.PlayerWindow;

public interface IPlayLocalWindow extends PlayerWindow {
    void setPlayLocalListener(LCOpenSDK_PlayLocalListener playLocalListener);

    void playFile(String fileName);

    void stopFilePlay(boolean isSyncStop);

    void pauseAsync();

    void resumeAsync();
}
