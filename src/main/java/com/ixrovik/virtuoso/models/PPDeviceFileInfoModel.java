package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the user's files (videos and pictures) with the key that opens them.
 */
public class PPDeviceFileInfoModel {

    /**
     * Key to put into the file URLs.
     */
    public String sTempKey;

    /**
     * The files.
     */
    public List<PPDeviceFileDetailsModel> fileList = new ArrayList<PPDeviceFileDetailsModel>();
}
