/*
 * Inflates the video in-app purchase layout and has no other behavior.
 */
package com.ixrovik.presencepro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovik.presencepro.R;

/**
 * Fragment showing the video in-app purchase layout
 */
@SuppressLint("ValidFragment")
public class IapVideoFragment extends Fragment {
    private Context context = null;

    public IapVideoFragment(Context context) {
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.iap_video_fragment, container, false);
    }
}
