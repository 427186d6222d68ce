/*
 * Second wiring step. It lists the thermostat terminal labels in a ListView between an inflated
 * header and footer. Next forwards the gateway id to the third step, and either back button closes
 * the screen. onCreate sets context before loadTerminals, because loadTerminals reads its string
 * resources through that field.
 */
package com.ixrovik.presencepro.views.thermostat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.TerminalAdapter;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.virtuoso.settings.CameraService;

import java.util.ArrayList;

public class PPAddThermostat2WireAndMountActivity extends Activity {

	private Button backButton = null;
	private Button backButton2 = null;
	private Button nextButton = null;
	private ListView terminalList = null;
	/**
	 * Built by loadTerminals. It holds ten labels, and the adapter displays them in insertion
	 * order.
	 */
	private ArrayList<String> terminalLabels = null;
	private Context context = null;
	private BaseAdapter adapter = null;

	private String gatewayId = null;

    private final CameraService manager = CameraService.getInstance();

    View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v == backButton
				|| v == backButton2) {
				finish();
			} else if (v == nextButton) {
				Intent i = new Intent(context, PPAddThermostat3WireAndMountActivity.class);
				i.putExtra("GatewayId", gatewayId);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_thermostat2_wire_and_mount);
		// Must be set before loadTerminals and before any click, since both use this field rather
		// than the activity reference.
		context = this;
		terminalList = (ListView)findViewById(R.id.lv_terminal);
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so layout parameters that depend on the root come from the
		// ListView when the view is added.
		View header = inflater.inflate(R.layout.thermostat_terminal_header, null);
		View footer = inflater.inflate(R.layout.thermostat_terminal_footer, null);
		
		// The count checks ensure that a list which already has a header or footer is not given a
		// second one.
		if (terminalList.getHeaderViewsCount() == 0) {
			terminalList.addHeaderView(header);
		}
		
		if (terminalList.getFooterViewsCount() == 0) {
			terminalList.addFooterView(footer);
		}
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		backButton2 = (Button) findViewById(R.id.btn_back2);
		backButton2.setOnClickListener(clickListener);
		
		nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		
		// Called before gatewayId is read; the list does not depend on the id.
		loadTerminals();

		gatewayId = IntentExtras.getStringExtra(getIntent(), "GatewayId");

        // initialize service manager
        manager.register(this);
	}

	/**
	 * Adding the header before setAdapter puts it at list position 0. The first label, Y1,
	 * therefore sits at position 1.
	 */
	private void loadTerminals() {
		terminalLabels = new ArrayList<String>();
		terminalLabels.add(context.getResources().getString(R.string.terminal_y1));
		terminalLabels.add(context.getResources().getString(R.string.terminal_g));
		terminalLabels.add(context.getResources().getString(R.string.terminal_w1));
		terminalLabels.add(context.getResources().getString(R.string.terminal_rc));
		terminalLabels.add(context.getResources().getString(R.string.terminal_rh));
		terminalLabels.add(context.getResources().getString(R.string.terminal_b));
		terminalLabels.add(context.getResources().getString(R.string.terminal_o));
		terminalLabels.add(context.getResources().getString(R.string.terminal_w2));
		terminalLabels.add(context.getResources().getString(R.string.terminal_y2));
		terminalLabels.add(context.getResources().getString(R.string.terminal_c));
		
		// The adapter keeps the same list instance, so later changes to terminalLabels would reach
		// the view only after notifyDataSetChanged.
		adapter = new TerminalAdapter(context, terminalLabels);
		terminalList.setAdapter(adapter);
	}
}
