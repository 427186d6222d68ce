package com.ixrovik.presencepro.views.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;

/**
 * Offers a product for sale (extras StoreURL, GwStoreURL, iconGwUrl, deviceType, deviceName). The
 * store and billing are not part of this build: a purchase always answers unpaid, so the screen
 * only tells so, and the store pages open in the market web view.
 */
public class PPPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        final Intent intent = getIntent();
        String deviceName = intent.getStringExtra("deviceName");
        ((TextView) findViewById(R.id.tv_title)).setText(deviceName != null ? deviceName : "");

        ((Button) findViewById(R.id.btn_buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid: nothing is bought.
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.purchase_not_available);
                setResult(RESULT_CANCELED);
            }
        });
        ((Button) findViewById(R.id.btn_faq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = intent.getStringExtra("StoreURL");
                if (url == null) {
                    url = intent.getStringExtra("GwStoreURL");
                }
                if (url != null) {
                    Intent market = new Intent(PPPurchaseActivity.this, PPMarketWebViewActivity.class);
                    market.putExtra("URL", url);
                    startActivity(market);
                }
            }
        });
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
