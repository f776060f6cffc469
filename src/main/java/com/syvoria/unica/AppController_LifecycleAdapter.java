/*
 * Forwards lifecycle events to AppController's created, started, resumed, paused and stopped
 * methods, one method per event. The lifecycle library calls callMethods for each event. When a
 * MethodCallsLogger is passed, each call is first cleared with it, so one method is not run twice
 * for the same event.
 */
package com.syvoria.unica;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * ADAPTER used to call the observer methods
 */
public class AppController_LifecycleAdapter implements GeneratedAdapter {

    final AppController appController;

    AppController_LifecycleAdapter(AppController receiver) {
        this.appController = receiver;
    }

    /**
     * Dispatches on the event with early returns, so at most one AppController method runs per
     * call.
     */
    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls made for ON_ANY observers do nothing here; only the specific events below are
        // dispatched.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // Without a logger every call goes through; with one, approveCall decides whether the
            // method runs.
            if (!hasLogger || logger.approveCall("created", 1)) {
                appController.created();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("started", 1)) {
                appController.started();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resumed", 1)) {
                appController.resumed();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("paused", 1)) {
                appController.paused();
            }
            return;
        }
        // ON_STOP is the last event handled; ON_DESTROY matches no branch and calls nothing.
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stopped", 1)) {
                appController.stopped();
            }
            return;
        }
    }
}
