package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPAggregatedFilesModel;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.HashMap;

/**
 * The user's files (videos and pictures): the file list (211), the newest files (229), the
 * summary by day (217), marking a file (215) and deleting files (216).
 */
public class DeviceHelper extends BaseManager {

    private static DeviceHelper instance = null;

    private PPDeviceFileInfoModel deviceFileInfo;
    private PPDeviceFileInfoModel fileInfo;
    private PPAggregatedFilesModel fileSummary;

    private DeviceHelper() {
        requestManager = new RequestManager(new ResponseHandler(this));
        requestParams = new HashMap(2);
        deviceFileInfo = new PPDeviceFileInfoModel();
        fileInfo = new PPDeviceFileInfoModel();
        fileSummary = new PPAggregatedFilesModel();
    }

    public static DeviceHelper getInstance() {
        synchronized (DeviceHelper.class) {
            if (instance == null) {
                instance = new DeviceHelper();
            }
        }
        return instance;
    }

    /**
     * Pending requests are dropped; the next getInstance call starts with no files.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.requestManager.release();
            instance = null;
        }
    }

    /**
     * The files from offset on, optionally only those created between startDate and endDate
     * (ISO 8601; null for no limit).
     */
    public void requestFileList(String tag, String version, String thumbnail, String offset,
                                String startDate, String endDate) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("version", version);
        jsonObj.put("thumbnail", thumbnail);
        jsonObj.put("offset", offset);
        jsonObj.put("startDate", startDate);
        jsonObj.put("endDate", endDate);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(211, jsonObj, deviceFileInfo);
    }

    /**
     * The days with files up to endDate, at most rowCount of them, newest first. The device,
     * type, favourite and viewed filters are left out when null.
     */
    public void requestAggregatedFiles(String tag, String rowCount, String endDate, String deviceId,
                                       String type, String favourite, String viewed,
                                       boolean includeIncomplete) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("rowCount", rowCount);
        jsonObj.put("endDate", endDate);
        jsonObj.put("deviceId", deviceId);
        jsonObj.put("type", type);
        jsonObj.put("favourite", favourite);
        jsonObj.put("viewed", viewed);
        jsonObj.put("incomplete", includeIncomplete);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(217, jsonObj, fileSummary);
    }

    /**
     * count files from offset on, of the given kind, sorted by sortBy in the given order
     * ("asc" or "desc").
     */
    public void requestLastFiles(String tag, int count, int offset, String kind, String sortBy,
                                 String order) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("count", count);
        jsonObj.put("offset", offset);
        jsonObj.put("kind", kind);
        jsonObj.put("sortBy", sortBy);
        jsonObj.put("order", order);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(229, jsonObj, fileInfo);
    }

    /**
     * Sets a mark of a file: action 5 the favourite mark, action 6 the viewed mark.
     */
    public void updateDeviceFile(String tag, boolean value, String fileId, int action) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("fileId", fileId);
        jsonObj.put("action", action);
        jsonObj.put("value", value);
        jsonObj.put("TAG", tag);
        requestManager.sendPut(215, jsonObj);
    }

    /**
     * Deletes a file; an empty id deletes all of the user's files that are not starred
     * (favourite).
     */
    public void deleteFile(String tag, String fileId) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("fileId", fileId);
        jsonObj.put("TAG", tag);
        requestManager.sendDelete(216, jsonObj);
    }

    /**
     * The files of the last file list (211).
     */
    public PPDeviceFileInfoModel getDeviceFileInfo() {
        return deviceFileInfo;
    }

    /**
     * The newest files (229).
     */
    public PPDeviceFileInfoModel getFileInfo() {
        return fileInfo;
    }

    public PPAggregatedFilesModel getFileSummary() {
        return fileSummary;
    }

    /**
     * How many of the user's own files the video slots show: the number of newest files.
     */
    public int getVideoLayout() {
        return fileInfo.fileList == null ? 0 : fileInfo.fileList.size();
    }
}
