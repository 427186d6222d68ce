package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One file (video or picture) of the user.
 */
public class PPDeviceFileDetailsModel {

    /**
     * Id of the file (a number).
     */
    public String sId;

    /**
     * "1" for a video, "2" for a picture.
     */
    public String sType;

    /**
     * Name of the file.
     */
    public String sName;

    /**
     * Creation time, ISO 8601 ending in "Z" or a zone.
     */
    public String sCreationDate;

    public boolean isViewed;

    public boolean isFavourite;

    /**
     * True while not all of the file has been uploaded.
     */
    public boolean isIncomplete;

    /**
     * Whether the file has a thumbnail.
     */
    public boolean isThumbnail;

    /**
     * Set by the screens when the user selects the file; not sent by the server.
     */
    public boolean isSelected;

    /**
     * Size in bytes.
     */
    public long size;

    /**
     * The devices the file came from.
     */
    public List<PPDeviceInfoModel> deviceInfoList = new ArrayList<PPDeviceInfoModel>();
}
