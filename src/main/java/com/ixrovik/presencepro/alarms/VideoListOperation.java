package com.ixrovik.presencepro.alarms;

import android.widget.FrameLayout;

/**
 * The screen that shows the list of videos and pictures, as its rows use it: playback, list
 * state, paging and the user's and system's last action.
 */
public interface VideoListOperation {

    /**
     * 2 shows the getting-started video only, 3 a list that is not paged, else the user's files.
     */
    int getDisplayMode();

    String getIntroVideoUrl();

    String[] getIntroThumbnailUrls();

    /**
     * Plays the file at url (type 1 video, 2 picture) in the container of its row.
     */
    void playMedia(String url, int mediaType, String name, FrameLayout container);

    void stopPlayback();

    void setListEnabled(boolean enabled);

    void refreshList();

    void setUserAction(int action);

    void setSystemAction(int action);

    void setNewFileSelected(boolean selected);

    int getSelectedIndex();

    int getFetchOffset();

    int getFetchCount();

    void showLoading();

    /**
     * A file was updated on the server (e.g. marked viewed); called off the main thread.
     */
    void onFileUpdated(boolean refresh);
}
