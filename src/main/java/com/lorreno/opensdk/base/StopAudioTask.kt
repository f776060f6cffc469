/*
 * Task that stops audio on the given play window, ignoring the value passed to run.
 */
package com.lorreno.opensdk.base

import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.media.RunnableRest

class StopAudioTask internal constructor(private val window: PlayWindow) : RunnableRest() {
    override fun run(value: Long) {
        window.stopAudio()
    }
}
