package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;

/**
 * Shows a gateway's name, id, type and connection (extras deviceId, deviceType, title, connection).
 */
public class PPPresenceGatewayInformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_information);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String deviceId = intent.getStringExtra("deviceId");
        String deviceType = intent.getStringExtra("deviceType");
        boolean connected = intent.getBooleanExtra("connection", false);

        ((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : "");
        ((TextView) findViewById(R.id.tv_deviceid_value)).setText(deviceId != null ? deviceId : "");
        ((TextView) findViewById(R.id.tv_model_value)).setText(deviceType != null ? deviceType : "");
        ((TextView) findViewById(R.id.tv_status)).setText(connected ? R.string.connected : R.string.disconnected);

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
