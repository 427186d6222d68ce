package com.ixrovik.presencepro.views.lintalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.presencepro.R;

import java.util.ArrayList;

/**
 * Lists the networks Wi-Fi step 1 found (extra "ssidList"); the user picks the Lint Alert's own
 * network, which names the device, and Wi-Fi step 3 registers it under that id.
 */
public class PPAddLintAlertWifiStep2Activity extends Activity {

    private Context context = null;
    private Button backButton = null;
    private ArrayList<String> ssidList = null;
    private final CameraService registry = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_wifi_step2);

        context = this;
        registry.register(this);

        ssidList = getIntent().getStringArrayListExtra("ssidList");
        if (ssidList == null) {
            ssidList = new ArrayList<String>();
        }

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView ssidListView = (ListView) findViewById(R.id.lv_wifis);
        ssidListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssidList));
        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PPAddLintAlertWifiStep3Activity.class);
                intent.putExtra("deviceId", ssidList.get(position));
                startActivity(intent);
            }
        });
    }
}
