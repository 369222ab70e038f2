// Stand-in for com.google.firebase.messaging.RemoteMessage: a pushed message, built by whatever
// plays the push service from its data, notification, message id and sent time.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    /** data may be null for none; notification is null for a data-only message. */
    public RemoteMessage(String messageId, long sentTime, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.sentTime = sentTime;
        this.data = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, String>());
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Milliseconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The part of a message shown to the user. */
    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
