package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;

/**
 * Shows how to install the device for the goal chosen on the scenario screen (extras goalId,
 * deviceName, deviceType, goal, deviceID, isOOBE). Done returns result 3115, which the scenario
 * screen waits for.
 */
public class PPInstallationActivity extends Activity {

    public static final int RESULT_INSTALLED = 3115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);

        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("deviceName");
        String goal = intent.getStringExtra("goal");
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceName != null ? deviceName : "");
        ((TextView) findViewById(R.id.tv_scenario)).setText(goal != null ? goal : "");

        ((Button) findViewById(R.id.btnnext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_INSTALLED);
                finish();
            }
        });
    }
}
