package com.ixrovik.virtuoso.models;

/**
 * A notification sent to the user.
 */
public class PPNotificationsModel {

    /**
     * The text of the notification.
     */
    private String messageText;

    /**
     * When it was sent, in ms since the epoch.
     */
    private long sendDateMs;

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public long getSendDateMs() {
        return sendDateMs;
    }

    public void setSendDateMs(long sendDateMs) {
        this.sendDateMs = sendDateMs;
    }
}
