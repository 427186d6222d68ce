package com.ixrovik.virtuoso.models;

/**
 * A notification kept in the notification store. Messages sort by their time
 * ("yyyy-MM-dd HH:mm:ss"), oldest first.
 */
public class PPNotificationMessage implements Comparable<PPNotificationMessage> {

    private String message;

    /**
     * Date as shown, e.g. "Mon Jun 05, 2017".
     */
    private String date;

    /**
     * Time as "yyyy-MM-dd HH:mm:ss".
     */
    private String time;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int compareTo(PPNotificationMessage other) {
        return String.valueOf(time).compareTo(String.valueOf(other.time));
    }
}
