package com.ixrovik.presencepro.alarms;

/**
 * Hears the streaming camera: the bytes of a picture it took.
 */
public interface StreamingListener {
    void saveImage(byte[] data);
}
