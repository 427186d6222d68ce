package com.ixrovik.presencepro.alarms;

import com.ixrovik.presencepro.adapters.RecoverVideoListAdapter;

import java.util.ArrayList;

/**
 * The recover screen, as the list of files chosen for recovery reports to it.
 */
public interface RecoverVideoListCallback {
    /**
     * A chosen file was taken off the list; position is its place in the list of files.
     */
    void onRecoverFileSelected(int position, RecoverVideoListAdapter.SelectedItem item);

    void onRecoverFilesChanged(ArrayList<RecoverVideoListAdapter.SelectedItem> items);
}
