package com.lorreno.opensdk.media;

/**
 * A PTZ command for the stream server; the caller builds it, the SDK passes it on unread.
 */
public class PTZControllerInfo {
}
