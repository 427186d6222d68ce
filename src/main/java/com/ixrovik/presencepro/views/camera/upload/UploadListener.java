package com.ixrovik.presencepro.views.camera.upload;

/**
 * Hears how the upload of one recording ended.
 */
public interface UploadListener {
    void onUploadCompleted();

    void onUploadFailed();
}
