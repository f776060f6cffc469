package com.lorreno.opensdk.listener;

/**
 * What the app hears from a talk (two-way audio) session. onTalkResult gives the talk's state: code
 * "4" from source 0 when the talk is open, else a failure (source 99 for one found before the
 * audio started). Every body is empty, so the app overrides only what it uses.
 */
public class LCOpenSDK_TalkerListener {
    public void onAudioReceive(byte[] data, int length, int audioFormat, int sampleRate, int bitsPerSample) {
    }

    public void onAudioRecord(byte[] data, int length, int audioFormat, int sampleRate, int bitsPerSample) {
    }

    public void onDataLength(int length) {
    }

    public void onTalkPlayReady() {
    }

    /**
     * code is text: test it with equals against "4", not as a number.
     */
    public void onTalkResult(String code, int resultSource) {
    }
}
