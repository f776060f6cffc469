package com.lorreno.opensdk.api.client;

/**
 * The log level of the SDK's HTTP requests (1 quiet .. 5 everything), read by the requests it makes.
 */
public class HttpProxyRequest {
    /**
     * 1, the quietest level, until setLogLevel changes it.
     */
    static int logLevel = 1;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
