/*
 * Shows three buttons (remote control, presence camera, add devices) and a how-to text worded for
 * either a tablet or a phone. The fragment talks to its host PresenceActivity through that
 * activity's Handler. It sends a message with what=2 when the presence camera starts, and when the
 * static pendingCameraRefresh flag is set at resume. The camera and add-device actions check first
 * for missing permissions; if any are missing, the fragment requests them through the host instead
 * of going ahead. The remote control button replaces this fragment with RemoteControlFragment in
 * frame_container.
 */
package com.ixrovik.presencepro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPCameraScanActivity;
import com.ixrovik.virtuoso.AppUtils;

/**
 * Presence fragment with the remote control, presence camera and add devices options
 */
public class PresenceFragment extends Fragment {
	private static final String TAG = PresenceFragment.class.getSimpleName();
	private View rootView = null;
	private Context context = null;
	private TextView howToText = null;
	/**
	 * Fetched in onStart by casting the host to PresenceActivity, so the fragment works only
	 * inside that activity.
	 */
	private Handler handler = null;
	/**
	 * Static, so any component can set it; onResume sends one camera refresh message for it and
	 * then clears it.
	 */
	public static boolean pendingCameraRefresh = false;
	
	Button remoteControlButton, presenceCameraButton, addDevicesButton;

	public PresenceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.presence_fragment, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// no options menu
		setHasOptionsMenu(false);

		// store the root view
		this.rootView = getView();

		// store the activity
		this.context = getActivity();

		// set the handler reference
		handler = ((PresenceActivity)context).getHandler();
		
		// create the views
		initViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// if we need to refresh the camera list, do this here
		if(pendingCameraRefresh) {
			// onResume follows onStart, so the handler is set by the time this runs.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();

			// now we no longer have a pending camera refresh
			pendingCameraRefresh = false;
		}
	}

	/**
	 * Init the views
	 */
	public void initViews() {
		remoteControlButton = (Button)rootView.findViewById(R.id.btn_remote_control);
		presenceCameraButton = (Button)rootView.findViewById(R.id.btn_presence_camera);
		addDevicesButton = (Button)rootView.findViewById(R.id.btn_add_devices);
		howToText = (TextView) rootView.findViewById(R.id.tvHow);
		
		// The tablet or phone string is inserted into the format placeholder of
		// presence_how_to_use.
		if(AppUtils.isTablet(context)) {
			howToText.setText(String.format(context.getString(R.string.presence_how_to_use), context.getString(R.string.presence_tablet)));
		} else {
			howToText.setText(String.format(context.getString(R.string.presence_how_to_use), context.getString(R.string.presence_phone)));
		}
		remoteControlButton.setOnClickListener(buttonClickListener);
		presenceCameraButton.setOnClickListener(buttonClickListener);
		addDevicesButton.setOnClickListener(buttonClickListener);
	}


	/**
	 * This is a field initializer, so the listener exists before initViews attaches it to all
	 * three buttons; it dispatches by view id.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btn_add_devices:
				// If any permission is missing, every missing permission is requested, with request code 11.
				// The presence camera path requests every missing permission, with code 2.
				final String dangerousPermissions[] = AppUtils.getMissingPermissions(context);
				if (dangerousPermissions.length > 0){
					ActivityCompat.requestPermissions((Activity)context, dangerousPermissions, 11);
				}else{
					// Presence mode is recorded only when every permission is already granted, and
					// only then does the scan activity start.
					PPApp.appSettings.setPresenceModeChosen(true);
					Intent intent = new Intent(context, PPCameraScanActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_presence_camera:
				if (AppUtils.getMissingPermissions(context).length > 0){
					ActivityCompat.requestPermissions((Activity)context, AppUtils.getMissingPermissions(context), 2);
				} else {
					PPApp.appSettings.setPresenceModeChosen(true);
					// The local camera flag is set before the message with what=2, the same
					// message onResume sends for a pending refresh.
					PPApp.appSettings.setLocalCameraActive(true);
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
				break;
			case R.id.btn_remote_control:
				// replace() removes this fragment from frame_container. The transaction is not
				// added to the back stack, so Back does not bring this fragment back.
				PPApp.appSettings.setPresenceModeChosen(true);
				Fragment fragment = new RemoteControlFragment();
				FragmentManager fm = getFragmentManager();
				fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
				break;
			}
			
		}
	};
	
}
