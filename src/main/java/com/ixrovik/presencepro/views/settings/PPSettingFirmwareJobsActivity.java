package com.ixrovik.presencepro.views.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.FirmwareJobAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.notifications.PPGCMUpgradeActivity;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.devices.PPFirmwareJobModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the firmware jobs of the user's devices (169). A job whose update is available (status 1)
 * opens the upgrade screen, which sets its status (168).
 */
public class PPSettingFirmwareJobsActivity extends Activity implements ResponseListener {

    private static final String TAG = PPSettingFirmwareJobsActivity.class.getSimpleName();

    private ResponseHandler messageHandler = new ResponseHandler(this);
    private DeviceManager deviceManager = null;

    private final List<PPFirmwareJobModel> jobs = new ArrayList<PPFirmwareJobModel>();
    private FirmwareJobAdapter adapter = null;
    private TextView emptyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_firmware_jobs);

        emptyView = (TextView) findViewById(R.id.tv_no_firmware_jobs);
        ListView jobList = (ListView) findViewById(R.id.lv_firmware_jobs);
        adapter = new FirmwareJobAdapter(this, R.layout.settings_firmware_jobs_row, jobs);
        jobList.setAdapter(adapter);
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PPFirmwareJobModel job = jobs.get(position);
                if (job.getStatus() == 1 && job.getDevice() != null) {
                    Intent intent = new Intent(PPSettingFirmwareJobsActivity.this, PPGCMUpgradeActivity.class);
                    intent.putExtra("deviceId", job.getDevice().getId());
                    // a device with no name is named by its id
                    String name = StringUtils.isEmpty(job.getDevice().getDesc()) ? job.getDevice().getId() : job.getDevice().getDesc();
                    intent.putExtra("Message", name + ": " + job.getCurrentFirmware() + " >> " + job.getFirmware());
                    startActivity(intent);
                }
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceManager = DeviceManager.getInstance();
        deviceManager.registerHandler(messageHandler, TAG);
        DialogHelper.showProgress(this, true);
        deviceManager.requestFirmwareJobs(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        deviceManager.unregisterHandler(TAG);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 169) {
            DialogHelper.dismissProgress();
            jobs.clear();
            if (deviceManager.getFirmwareJobs() != null) {
                jobs.addAll(deviceManager.getFirmwareJobs());
            }
            Logger.logDebug(TAG, "Firmware jobs: " + jobs.size());
            emptyView.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 169) {
            DialogHelper.dismissProgress();
            DialogHelper.showMessageAlert(this, messageHandler.obtainMessage(reqid, arg1, arg2, obj));
        }
    }
}
