/*
 * Gives every callback an empty body, so a caller can subclass it and override only the events it
 * wants. PlayLocalProxy calls these with its winID as the first argument.
 */
package com.lorreno.opensdk.media.local.listener;

import com.lorreno.opensdk.base.PlayListener;

public class LCOpenSDK_PlayLocalListener implements PlayListener {
    @Override
    public void onReceiveData(int i, String str, int i2) {
    }

    @Override
    public void onResolutionChanged(int i, int i2, int i3) {
    }

    @Override
    public void onStreamCallback(int i, String str, byte[] bArr, int i2) {
    }

    /**
     * This method is not part of PlayListener, and PlayLocalProxy does not call it.
     */
    public void onIVSInfo(int i, int i2) {
    }

    @Override
    public void onConnectInfoConfig(int i, String str, String str2, String str3, int i2, int i3) {
    }

    @Override
    public void onPlayBegin(int i, String info) {
    }

    @Override
    public void onRecordStop(int i, String str, int i2) {
    }

    @Override
    public void onPlayLoading(int i) {
    }

    /**
     * When called from PlayLocalProxy's result handling, errorMsg is "-1" and errorCode is 2.
     */
    @Override
    public void onPlayFail(int i, String errorMsg, int errorCode) {

    }

    @Override
    public void onProgressStatus(int i, String current, String total) {
    }

    @Override
    public void onStreamLogInfo(int i, String str, String str2) {
    }
}
