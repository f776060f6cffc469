package com.lorreno.opensdk.api.client;

/**
 * A server address as the cloud hands it out: host, port and protocol ("http" or "https").
 */
public class ServerParam {
    private String host;
    private int port;
    private String protocol;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    @Override
    public String toString() {
        return protocol + "://" + host + ":" + port;
    }
}
