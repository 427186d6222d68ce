package com.ixrovik.presencepro.fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.VideoPicsAdapter;
import com.ixrovik.presencepro.alarms.VideoListOperation;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.media.VideoPlayerStatus;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;
import com.ixrovik.virtuoso.session.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's videos and pictures (drawer item 3): the files the cameras uploaded, newest first,
 * in a horizontal list whose rows play a video in place, show a picture, star, save or delete a
 * file. Opened from a media link, a notification or the home screen with the "mediaID" extra on
 * the activity's intent, it plays that file once the list has come.
 */
public class PresenceNavigation extends Fragment implements VideoListOperation, ResponseListener {
    private static final String TAG = PresenceNavigation.class.getSimpleName();

    /** Set before the activity opens this screen for the file in its "mediaID" extra. */
    public static boolean openedFromVideoLink = false;

    private static final int PAGE_SIZE = 50;

    private final ResponseHandler responseHandler = new ResponseHandler(this);
    private final DeviceHelper fileManager = DeviceHelper.getInstance();
    private final List<PPDeviceFileDetailsModel> files = new ArrayList<PPDeviceFileDetailsModel>();

    private RecyclerView listView;
    private TextView emptyText;
    private ProgressBar loadingBar;
    private VideoPicsAdapter adapter;
    private VideoView videoView;
    private ImageView pictureView;

    private String tempKey = "";
    private String mediaId;
    private int userAction = 0;
    private int systemAction = 0;
    private int fetchOffset = 0;
    private int selectedIndex = -1;
    private boolean listEnabled = true;
    private boolean newFileSelected = false;
    private boolean morePages = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presence_navigation, container, false);
        listView = (RecyclerView) view.findViewById(R.id.rv_videos);
        emptyText = (TextView) view.findViewById(R.id.tv_videos_empty);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_videos_loading);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        listView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // the row the user touches is the selected file, the one its options act on
                View row = e.getAction() == MotionEvent.ACTION_DOWN ? rv.findChildViewUnder(e.getX(), e.getY()) : null;
                if (row != null) {
                    selectedIndex = rv.getChildAdapterPosition(row);
                }
                return false;
            }
        });

        if (openedFromVideoLink && getActivity().getIntent() != null) {
            mediaId = getActivity().getIntent().getStringExtra("mediaID");
        }
        openedFromVideoLink = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fileManager.registerHandler(responseHandler, TAG);
        requestFiles(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
        fileManager.unregisterHandler(TAG);
    }

    private void requestFiles(int offset) {
        fetchOffset = offset;
        showLoading();
        fileManager.requestFileList(TAG, null, "true", String.valueOf(offset), null, null);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        switch (reqid) {
            case 211:
                loadingBar.setVisibility(View.GONE);
                PPDeviceFileInfoModel info = fileManager.getDeviceFileInfo();
                if (fetchOffset == 0) {
                    files.clear();
                }
                if (info.fileList != null) {
                    files.addAll(info.fileList);
                }
                morePages = info.fileList != null && info.fileList.size() >= PAGE_SIZE;
                tempKey = info.sTempKey == null ? "" : info.sTempKey;
                showFiles();
                playRequestedMedia();
                break;
            case 216:
                requestFiles(0);
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        Logger.logError(TAG, "request " + reqid + " failed: " + obj);
        loadingBar.setVisibility(View.GONE);
        if (reqid == 211) {
            showFiles();
        }
    }

    private void showFiles() {
        emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new VideoPicsAdapter(getActivity(), files, tempKey, userAction, systemAction, this, fileManager, TAG);
        listView.setAdapter(adapter);
    }

    /** The file of the "mediaID" extra, when the list holds it, is shown at once. */
    private void playRequestedMedia() {
        if (mediaId == null) {
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            if (mediaId.equals(files.get(i).sId)) {
                selectedIndex = i;
                listView.scrollToPosition(i);
                break;
            }
        }
        mediaId = null;
    }

    // ----- VideoListOperation -----

    @Override
    public int getDisplayMode() {
        return 1;
    }

    @Override
    public String getIntroVideoUrl() {
        return null;
    }

    @Override
    public String[] getIntroThumbnailUrls() {
        return null;
    }

    @Override
    public void playMedia(String url, int mediaType, String name, FrameLayout container) {
        if (container == null || url == null) {
            return;
        }
        stopPlayback();
        if (mediaType == 2) {
            // a picture: shown whole over its row's thumbnail
            pictureView = new ImageView(getActivity());
            pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(pictureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(url, pictureView);
            return;
        }
        videoView = new VideoView(getActivity());
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        VideoPlayerStatus.currentState = VideoPlayerStatus.STATE_PREPARING;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoPlayerStatus.currentState = VideoPlayerStatus.STATE_PLAYING;
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                VideoPlayerStatus.currentState = VideoPlayerStatus.STATE_COMPLETED;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayback();
                VideoPlayerStatus.currentState = VideoPlayerStatus.STATE_ERROR;
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void stopPlayback() {
        if (pictureView != null) {
            ViewGroup parent = (ViewGroup) pictureView.getParent();
            if (parent != null) {
                parent.removeView(pictureView);
            }
            pictureView = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
                View play = parent.findViewById(R.id.iv_video_play);
                if (play instanceof ImageView) {
                    play.setVisibility(View.VISIBLE);
                }
            }
            videoView = null;
        }
        VideoPlayerStatus.currentState = VideoPlayerStatus.STATE_IDLE;
    }

    @Override
    public void setListEnabled(boolean enabled) {
        listEnabled = enabled;
        listView.setEnabled(enabled);
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserAction(int action) {
        userAction = action;
    }

    @Override
    public void setSystemAction(int action) {
        systemAction = action;
        if (action == 3 && morePages) {
            morePages = false;
            // the rows asked for the next page
            requestFiles(files.size());
        }
    }

    @Override
    public void setNewFileSelected(boolean selected) {
        newFileSelected = selected;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getFetchOffset() {
        return fetchOffset;
    }

    @Override
    public int getFetchCount() {
        return PAGE_SIZE;
    }

    @Override
    public void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileUpdated(boolean refresh) {
        // marked viewed on the worker thread: refresh the list on the main thread
        responseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    requestFiles(0);
                }
            }
        });
    }
}
