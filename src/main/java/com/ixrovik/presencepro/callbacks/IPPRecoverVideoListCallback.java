package com.ixrovik.presencepro.callbacks;

import com.ixrovik.presencepro.adapters.RecoverVideoListAdapter;

import java.util.ArrayList;

/**
 * The recover screen, as the list of deleted files reports to it.
 */
public interface IPPRecoverVideoListCallback {
    /**
     * The files chosen now, and the one just unchosen (null when one was chosen).
     */
    void onSelectionChanged(ArrayList<RecoverVideoListAdapter.SelectedItem> selected,
                            RecoverVideoListAdapter.SelectedItem unselected);
}
