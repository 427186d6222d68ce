package com.ixrovik.presencepro.views.camera.upload;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The queue of recorded files to upload, oldest first. Every method holds the queue's lock, so
 * the recording screen and the upload worker may use it at once.
 */
public class FileUploadQueue implements UploadQueue {

    private final LinkedList<String> thumbPaths = new LinkedList<String>();
    private final Map<String, String> videoPaths = new HashMap<String, String>();
    private final Map<String, Integer> durations = new HashMap<String, Integer>();

    @Override
    public synchronized boolean isEmpty() {
        return thumbPaths.isEmpty();
    }

    @Override
    public synchronized void putVideoPath(String thumbPath, String videoPath) {
        if (!thumbPaths.contains(thumbPath)) {
            thumbPaths.add(thumbPath);
        }
        videoPaths.put(thumbPath, videoPath);
    }

    @Override
    public synchronized void putDuration(String videoPath, int seconds) {
        durations.put(videoPath, seconds);
    }

    @Override
    public synchronized String getVideoPath(String thumbPath) {
        return videoPaths.get(thumbPath);
    }

    @Override
    public synchronized int getDuration(String videoPath) {
        Integer seconds = durations.get(videoPath);
        return seconds == null ? 0 : seconds;
    }

    @Override
    public synchronized String peekThumbnailPath() {
        return thumbPaths.peek();
    }

    @Override
    public synchronized void removeThumbnailPath(String thumbPath) {
        thumbPaths.remove(thumbPath);
        videoPaths.remove(thumbPath);
    }

    @Override
    public synchronized void removeVideoPath(String videoPath) {
        durations.remove(videoPath);
    }
}
