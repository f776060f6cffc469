/*
 * Keeps a process-wide list of observer and device-serial pairs under the instance's lock.
 * addObserver appends without checking duplicates, and removeObserver drops every pair holding
 * that observer, compared by identity.
 */
package com.lorreno.opensdk.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells observers about device logins and netSDK disconnects, each observer for one device.
 */
public class LoginListener {
    private static final LoginListener instance = new LoginListener();
    /**
     * Each entry is a two-element array, observer first, serial second.
     */
    private final List<Object[]> observers = new ArrayList<>();

    public interface ILoginObserver {
        void onLoginResult(int errNo, String deviceSn, int result);

        void onNetSDKDisconnect(String deviceSn);
    }

    public static LoginListener getInstance() {
        return instance;
    }

    public synchronized void addObserver(ILoginObserver observer, String deviceSn) {
        observers.add(new Object[]{observer, deviceSn});
    }

    public synchronized void removeObserver(ILoginObserver observer) {
        // Walks backward so a removal does not shift entries not yet visited.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i)[0] == observer) {
                observers.remove(i);
            }
        }
    }
}
