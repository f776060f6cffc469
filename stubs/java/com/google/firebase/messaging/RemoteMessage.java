package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's push message (firebase-messaging is not served here): the sender, the
 * data payload, and the notification part (null for a data-only message).
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String channelId) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
        // The notification holds only a channel ID here, while the library's also carries a title
        // and body.
        this.notification = channelId == null ? null : new Notification(channelId);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String channelId;

        Notification(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
