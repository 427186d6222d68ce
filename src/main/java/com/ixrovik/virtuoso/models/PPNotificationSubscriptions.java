package com.ixrovik.virtuoso.models;

/**
 * How the user is told of one type of notification (type 7: videos).
 */
public class PPNotificationSubscriptions {

    /**
     * Notification type.
     */
    public int type;

    /**
     * Seconds between emails; 0 sends each at once.
     */
    public int emailPeriod;

    /**
     * Seconds between push notifications; 0 sends each at once.
     */
    public int pushPeriod;

    /**
     * True to be told by email.
     */
    public boolean isEmail;

    /**
     * True to be told by push notification.
     */
    public boolean isPush;
}
