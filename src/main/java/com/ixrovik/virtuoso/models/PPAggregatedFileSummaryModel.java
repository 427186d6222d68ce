package com.ixrovik.virtuoso.models;

/**
 * One day on which the user has files.
 */
public class PPAggregatedFileSummaryModel {

    private String date;
    private long dateMs;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateMs() {
        return dateMs;
    }

    public void setDateMs(long dateMs) {
        this.dateMs = dateMs;
    }
}
