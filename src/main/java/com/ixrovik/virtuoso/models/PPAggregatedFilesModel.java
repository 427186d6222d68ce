package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the user's files: how many there are, the date of the oldest one and the days on
 * which there are files.
 */
public class PPAggregatedFilesModel {

    private int fileCount;
    private String startDate;
    private long startDateMs;
    private List<PPAggregatedFileSummaryModel> summaryModelList = new ArrayList<PPAggregatedFileSummaryModel>();

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public long getStartDateMs() {
        return startDateMs;
    }

    public void setStartDateMs(long startDateMs) {
        this.startDateMs = startDateMs;
    }

    public List<PPAggregatedFileSummaryModel> getSummaryModelList() {
        return summaryModelList;
    }

    public void setSummaryModelList(List<PPAggregatedFileSummaryModel> summaryModelList) {
        this.summaryModelList = summaryModelList;
    }
}
