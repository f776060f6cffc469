/*
 * Adds file playback, stop, pause and resume on top of the PlayerController controls.
 */
package com.lorreno.opensdk.media.local;

import com.lorreno.opensdk.base.PlayerController;

public interface IPlayLocalProxy extends PlayerController {
    void playFile(String filePath);

    void stopFilePlay(boolean b);

    void pause(boolean b);

    void resume(boolean flag);
}
