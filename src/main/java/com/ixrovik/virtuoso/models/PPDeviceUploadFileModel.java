package com.ixrovik.virtuoso.models;

/**
 * The reply to a file upload.
 */
public class PPDeviceUploadFileModel {

    /**
     * Id of the file the upload created or added to.
     */
    public int fileRef;
}
