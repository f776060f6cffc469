/*
 * Receives one window's player events, each call carrying the window's index so one implementation
 * can serve several windows. LCOpenSDK_PlayWindow's PlayerEvents drops the player's context string
 * and calls these with its index. The implementation it receives is LCOpenSDK_EventListenerProxy,
 * built around the app's listener.
 */
package com.lorreno.opensdk.media;

/**
 * The player's events for one window, the window index first.
 */
public interface IPlayerListener {
    void onBadFile(int index);

    void onConnectInfoConfig(int index, String requestId, String ip, int localPort, int remotePort);

    void onFileTime(int index, long beginTime, long endTime);

    void onFrameLost(int index);

    void onIVSInfo(int index, String ivsInfo, long type, long len, long realLen);

    void onNetworkDisconnected(int index);

    void onPlayBegan(int index);

    void onPlayFinished(int index);

    /**
     * The window's own failures reach the app's listener directly through
     * LCOpenSDK_PlayWindow.onPlayerResult, not through this method.
     */
    void onPlayerResult(int index, String code, int resultSource);

    void onPlayerTime(int index, long time);

    void onProgressStatus(int index, String status);

    void onReceiveData(int index, int size);

    void onRecordStop(int index, int error);

    void onResolutionChanged(int index, int width, int height);

    void onStreamCallback(int index, byte[] data, int len);

    void onStreamLogInfo(int index, String message);
}
