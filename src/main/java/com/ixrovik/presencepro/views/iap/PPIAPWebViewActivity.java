package com.ixrovik.presencepro.views.iap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;

/**
 * The purchase page of a plan (extras planId, paypalPlanId), opened with request code 3116. The
 * billing host is not served here: no purchase can be made, the plan stays unpaid, and leaving the
 * page returns 3117 so that the caller reads the subscriptions again.
 */
public class PPIAPWebViewActivity extends Activity {

    private static final String TAG = PPIAPWebViewActivity.class.getSimpleName();

    public static final int RESULT_PURCHASE_PAGE_CLOSED = 3117;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_webview);

        String planId = getIntent().getStringExtra("planId");
        String paypalPlanId = getIntent().getStringExtra("paypalPlanId");
        Logger.logDebug(TAG, "planId = " + planId + " paypalPlanId = " + paypalPlanId);

        TextView planView = (TextView) findViewById(R.id.tv_iap_plan);
        planView.setText(getString(R.string.iap_plan_info, planId, paypalPlanId));

        TextView messageView = (TextView) findViewById(R.id.tv_iap_message);
        messageView.setText(R.string.iap_purchase_unavailable);

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_PURCHASE_PAGE_CLOSED);
        finish();
    }
}
