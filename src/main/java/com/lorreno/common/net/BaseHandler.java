package com.lorreno.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler for the results of the SDK's requests; authError is where a subclass hears that the
 * request's credentials were refused.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        // Without a looper, messages are handled on the main thread, so a subclass may touch views
        // there.
        super(Looper.getMainLooper());
    }

    public BaseHandler(Looper looper) {
        super(looper);
    }

    /**
     * Empty by default, so only a subclass that needs it overrides it.
     */
    public void authError(Message msg) {
    }
}
