/*
 * First wiring-and-mounting step of the thermostat setup. It shows a fixed instruction layout and
 * reads the "GatewayId" extra. When Next is pressed, it passes that same id to the second step.
 * Both back buttons just close this screen.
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

public class PPAddThermostat1WireAndMountActivity extends Activity {
	
	/**
	 * Set in onCreate. The click listener matches these fields by reference, so a view that is not
	 * stored here is ignored.
	 */
	private Button backButton = null;
	private Button backButton2 = null;
	private Button nextButton = null;

	private String gatewayId = null;

    private final CameraService manager = CameraService.getInstance();

    View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The two back buttons have the same behaviour: finishing returns to whichever screen
			// started this one.
			if (v == backButton
				|| v == backButton2) {
				finish();
			} else if (v == nextButton) {
				Intent i = new Intent(PPAddThermostat1WireAndMountActivity.this, PPAddThermostat2WireAndMountActivity.class);
				// The id is passed on unchanged, so each later step sees the value the flow
				// started with.
				i.putExtra("GatewayId", gatewayId);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_thermostat1_wire_and_mount);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		backButton2 = (Button)findViewById(R.id.btn_back_2);
		backButton2.setOnClickListener(clickListener);
		
		nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);

		// Read after the listeners are attached. Clicks are only handled after onCreate returns,
		// so Next already sees this value.
		gatewayId = IntentExtras.getStringExtra(getIntent(), "GatewayId");

        // initialize service manager
        manager.register(this);
	}
}
