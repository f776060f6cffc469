package com.lorreno.common.play;

/**
 * Stand-in for the native player library's listener interface: the player's events, each with the
 * context string of the play attempt it belongs to.
 */
public interface IPlayListener {
    void onBadFile(String context);

    void onConnectInfoConfig(String context, String requestId, String ip, int localPort, int remotePort);

    void onFileTime(String context, long beginTime, long endTime);

    void onFrameLost(String context);

    void onIVSInfo(String context, String ivsInfo, long type, long len, long realLen);

    void onNetworkDisconnected(String context);

    void onPlayBegan(String context);

    void onPlayFinished(String context);

    void onPlayerResult(String context, String code, int resultSource);

    void onPlayerTime(String context, long time);

    void onProgressStatus(String context, String logMessage);

    void onReceiveData(String context, int size);

    void onRecordStop(String context, int error);

    void onResolutionChanged(String context, int width, int height);

    void onStreamCallback(String context, byte[] bytes, int len);

    void onStreamLogInfo(String context, String logMessage);
}
