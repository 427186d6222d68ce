/*
 * Third wiring-and-mounting step. It shows a static instruction layout and reads the "GatewayId"
 * extra. Next starts the add-to-network step with the same id, and either back button simply
 * finishes.
 */
package com.ixrovik.presencepro.views.thermostat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPAddThermostat3WireAndMountActivity extends Activity {

	private Button backButton = null;
	private Button backButton2 = null;
	private Button nextButton = null;

	private String gatewayId = null;

    /**
     * Obtained when the activity object is constructed; onCreate registers this activity with it.
     */
    private final CameraService manager = CameraService.getInstance();

    View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Views are compared by identity with the stored buttons, so both back buttons lead to
			// finish.
			if (v == backButton
				|| v == backButton2) {
				finish();
			} else if (v == nextButton) {
				// The next screen is the add-to-network step, which starts the pairing poll.
				Intent i = new Intent(PPAddThermostat3WireAndMountActivity.this, PPAddThermostat4AddToNetworkActivity.class);
				i.putExtra("GatewayId", gatewayId);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_thermostat3_wire_and_mount);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		backButton2 = (Button)findViewById(R.id.btn_back_2);
		backButton2.setOnClickListener(clickListener);
		
		nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);

		// Read after the listeners are attached. Clicks are only handled after onCreate returns,
		// so Next already sees this id.
		gatewayId = IntentExtras.getStringExtra(getIntent(), "GatewayId");

        // initialize service manager
        manager.register(this);
	}
}
