package com.ixrovik.presencepro.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;

/**
 * Shows the frequently asked questions. With the extra PRODUCT_FAQ the title names the device
 * (extras DEVICEID, DEVICETYPE) the questions were asked from.
 */
public class PPSettingFaqActivity extends Activity {

    private static final String TAG = PPSettingFaqActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_faq);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (getIntent().getBooleanExtra("PRODUCT_FAQ", false)) {
            Object deviceType = getIntent().getExtras().get("DEVICETYPE");
            Logger.logDebug(TAG, "Product FAQ, deviceId = " + getIntent().getStringExtra("DEVICEID") + " type = " + deviceType);
            titleView.setText(getString(R.string.faq_product_title, String.valueOf(deviceType)));
        } else {
            titleView.setText(R.string.faq);
        }

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
