package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.CloudUrlAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server URL setting opened from the welcome screen (request code 4). The URL chosen from the
 * list of clouds, or typed in, is kept in AppSettings through PPApp.setServerUrl.
 */
public class PPDynamicUrlSettingActivity extends Activity {

    private static final String TAG = PPDynamicUrlSettingActivity.class.getSimpleName();

    private static final String[][] CLOUDS = {
            {"Production", "production.server.example"},
            {"Default", "app.homeapp.example"},
            {"Developer", "developer.server.example"},
    };

    private EditText urlEditText = null;
    private TextView currentUrlView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_url_setting);

        currentUrlView = (TextView) findViewById(R.id.tv_current_url);
        currentUrlView.setText(PPApp.getServerUrl());

        urlEditText = (EditText) findViewById(R.id.et_server_url);
        urlEditText.setText(PPApp.getServerUrl());

        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEditText.getText().toString().trim();
                if (url.length() > 0) {
                    selectServerUrl(url);
                }
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        List<PPConnectionSettingsModel> clouds = new ArrayList<PPConnectionSettingsModel>();
        for (String[] cloud : CLOUDS) {
            PPServerInformationModel server = new PPServerInformationModel();
            server.setHost(cloud[1]);
            server.setSsl("true");
            PPConnectionSettingsModel settings = new PPConnectionSettingsModel();
            settings.setName(cloud[0]);
            settings.setServerInformation(Collections.singletonList(server));
            clouds.add(settings);
        }
        ListView cloudList = (ListView) findViewById(R.id.lv_clouds);
        cloudList.setAdapter(new CloudUrlAdapter(this, R.layout.dynamic_url_row, clouds));
    }

    /**
     * Keeps the chosen URL and returns to the welcome screen.
     */
    public void selectServerUrl(String url) {
        Logger.logDebug(TAG, "Server URL selected: " + url);
        PPApp.setServerUrl(url, this);
        currentUrlView.setText(url);
        setResult(RESULT_OK);
        finish();
    }
}
