package com.ixrovik.presencepro.views.videos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.RecoverFileAdapter;
import com.ixrovik.presencepro.adapters.RecoverVideoListAdapter;
import com.ixrovik.presencepro.alarms.RecoverVideoListCallback;
import com.ixrovik.presencepro.callbacks.IPPRecoverVideoListCallback;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;
import com.ixrovik.virtuoso.session.DeviceHelper;

import java.util.ArrayList;

/**
 * Keeps chosen videos from being deleted: the user's files (211) in a horizontal list where taps
 * choose files, the chosen ones in a list below (a tap there unchooses one), and Recover, which
 * stars each chosen file (215, action 5) so that deleting the unstarred files keeps it.
 */
public class PPRecoverVideosActivity extends Activity implements ResponseListener,
        IPPRecoverVideoListCallback, RecoverVideoListCallback {
    private static final String TAG = PPRecoverVideosActivity.class.getSimpleName();

    private final ResponseHandler responseHandler = new ResponseHandler(this);
    private final DeviceHelper fileManager = DeviceHelper.getInstance();

    private RecyclerView videoList;
    private ListView chosenList;
    private TextView emptyText;
    private Button recoverButton;
    private RecoverVideoListAdapter videoAdapter;
    private ArrayList<RecoverVideoListAdapter.SelectedItem> chosen = new ArrayList<RecoverVideoListAdapter.SelectedItem>();
    private int pendingUpdates = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_videos);
        videoList = (RecyclerView) findViewById(R.id.rv_recover_videos);
        chosenList = (ListView) findViewById(R.id.lv_recover_files);
        emptyText = (TextView) findViewById(R.id.tv_recover_empty);
        recoverButton = (Button) findViewById(R.id.btn_recover);
        videoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recover();
            }
        });
        recoverButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fileManager.registerHandler(responseHandler, TAG);
        fileManager.requestFileList(TAG, null, "true", "0", null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fileManager.unregisterHandler(TAG);
    }

    private void recover() {
        pendingUpdates = chosen.size();
        for (RecoverVideoListAdapter.SelectedItem item : chosen) {
            fileManager.updateDeviceFile(TAG, true, item.file.sId, 5);
        }
        recoverButton.setEnabled(false);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        switch (reqid) {
            case 211:
                PPDeviceFileInfoModel info = fileManager.getDeviceFileInfo();
                chosen = new ArrayList<RecoverVideoListAdapter.SelectedItem>();
                chosenList.setAdapter(new RecoverFileAdapter(this, chosen, this));
                videoAdapter = new RecoverVideoListAdapter(this, info, this);
                videoList.setAdapter(videoAdapter);
                emptyText.setVisibility(info.fileList == null || info.fileList.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 215:
                if (--pendingUpdates <= 0) {
                    Toast.makeText(this, R.string.recover_videos_done, Toast.LENGTH_SHORT).show();
                    fileManager.requestFileList(TAG, null, "true", "0", null, null);
                }
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        Logger.logError(TAG, "request " + reqid + " failed: " + obj);
        Toast.makeText(this, R.string.recover_videos_failed, Toast.LENGTH_SHORT).show();
        recoverButton.setEnabled(!chosen.isEmpty());
    }

    @Override
    public void onSelectionChanged(ArrayList<RecoverVideoListAdapter.SelectedItem> selected,
                                   RecoverVideoListAdapter.SelectedItem unselected) {
        chosen = selected;
        chosenList.setAdapter(new RecoverFileAdapter(this, chosen, this));
        recoverButton.setEnabled(!chosen.isEmpty());
    }

    @Override
    public void onRecoverFileSelected(int position, RecoverVideoListAdapter.SelectedItem item) {
        // the file was unchosen in the list below: the row above shows it unchosen too
        if (videoAdapter != null) {
            videoAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onRecoverFilesChanged(ArrayList<RecoverVideoListAdapter.SelectedItem> items) {
        chosen = items;
        ((RecoverFileAdapter) chosenList.getAdapter()).notifyDataSetChanged();
        recoverButton.setEnabled(!chosen.isEmpty());
    }
}
