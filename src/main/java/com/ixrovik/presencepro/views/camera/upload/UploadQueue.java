package com.ixrovik.presencepro.views.camera.upload;

/**
 * Recordings waiting to be uploaded, in the order they were recorded: each is known by its
 * thumbnail path, which leads to its video path, which leads to its length in seconds. Used from
 * the recording screen and the upload worker at once.
 */
public interface UploadQueue {
    boolean isEmpty();

    void putVideoPath(String thumbPath, String videoPath);

    void putDuration(String videoPath, int seconds);

    String getVideoPath(String thumbPath);

    int getDuration(String videoPath);

    /**
     * The thumbnail path of the oldest recording, left in the queue; null when it is empty.
     */
    String peekThumbnailPath();

    void removeThumbnailPath(String thumbPath);

    void removeVideoPath(String videoPath);
}
