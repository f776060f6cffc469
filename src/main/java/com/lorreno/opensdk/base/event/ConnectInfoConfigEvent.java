/*
 * An immutable record of one connection report: every field is set once in the constructor and
 * only read after that.
 */
package com.lorreno.opensdk.base.event;

/**
 * How the player connected: request id, address and the local and remote ports.
 */
public class ConnectInfoConfigEvent {
    private final String context;
    private final String requestId;
    private final String ip;
    private final int localPort;
    private final int remotePort;

    /**
     * The arguments are stored as given, with no checks, so a null string comes back null from its
     * getter.
     */
    public ConnectInfoConfigEvent(String context, String requestId, String ip, int localPort, int remotePort) {
        this.context = context;
        this.requestId = requestId;
        this.ip = ip;
        this.localPort = localPort;
        this.remotePort = remotePort;
    }

    public String getContext() {
        return context;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getIp() {
        return ip;
    }

    public int getLocalPort() {
        return localPort;
    }

    public int getRemotePort() {
        return remotePort;
    }
}
