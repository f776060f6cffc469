package com.syvoria.unica;

/** The answer to a channel rename (DeviceApi.modifyDeviceName), as the channel names screen takes it. */
public interface FrameReverseModifyListener {
    /**
     * DeviceApi always passes true here. Failures come only through onFailure.
     */
    void onSuccess(boolean isSuccess);

    void onFailure(Throwable e);
}
