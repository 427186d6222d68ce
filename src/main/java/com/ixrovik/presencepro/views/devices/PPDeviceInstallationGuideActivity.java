/*
 * Guides the user through pairing one device with a gateway by showing a device-specific header,
 * image or animation, and rotating instruction subtitles while it polls for the new device.
 * onResume registers the response handler and calls scheduleTasks. That posts three runnables on
 * the handler: permit joining after 1 s (only if none was accepted in the last 60 s), a
 * device-list request after 5 s, and the next instruction step after 3 s. Responses come back
 * through onResponseSuccess and onResponseFailure, which re-arm the cycle until the device manager
 * reports new devices. cancelPairing then turns joining off and requests device goals, and that
 * answer opens either the scenarios screen or the sharing screen.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.store.PPMarketWebViewActivity;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPDeviceInstallationGuideActivity extends Activity implements ResponseListener
{
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	 * newer instance's value survives an older one's teardown; initViews and openScenarios read
	 * strings and start intents through it.
	 */
	public static Context appContext = null;
	private static final String logTag = PPDeviceInstallationGuideActivity.class.getSimpleName();

	private final DeviceManager deviceManager = DeviceManager.getInstance();
	private final CameraService serviceManager = CameraService.getInstance();
	/**
	 * Built with this activity as listener: once registered in onResume it delivers device manager
	 * responses, and it also queues the three delayed runnables.
	 */
	private final ResponseHandler handler = new ResponseHandler(this);

	/**
	 * Created once by scheduleTasks and then reused, so removeCallbacks in onPause and
	 * cancelPairing targets the same instances that were posted.
	 */
	private Runnable stopRunnable = null;
	private Runnable pairRunnable = null;
	private Runnable messageRunnable = null;

	private Button cancelButton = null;
	private Button buyButton = null;
	private TextView headerView = null;
	private TextView subtitleView = null;
	private TextView sensorNameView = null;
	private TextView deviceIconView = null;
	private ImageView deviceImageView = null;
	private ImageView animDeviceView = null;

	/**
	 * Time of the last accepted permit-joining command; 0 means none yet, so the first
	 * scheduleTasks call always posts pairRunnable.
	 */
	private long lastPairTime = 0;
	/**
	 * Instruction step counter, incremented each message tick and reset to 0 after a device's last
	 * step; for device ids without steps it only grows.
	 */
	private int messageCount = 0;

	private String gatewayId = "";
	private String deviceId = "";
	private String storeUrl = "";
	private String deviceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = this;
		// Keeps the screen awake while the user follows the pairing steps.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ppdevice_installation_guide);

		// Paired with unregister in onDestroy and with the unregister calls made just before
		// leaving on request 275.
		this.serviceManager.register(this);

		initViews();
	}

	@Override
	public void onResponseSuccess(int requestId, int arg1, int arg2, Object data, String tag)
	{
		switch (requestId)
		{
			case 150:
			case 151:
			case 159:
			case 165:
				{
					// Each success either ends pairing (a device is activated) or re-arms one more
					// 5 s poll cycle. A failed poll re-arms it as well.
					boolean scheduleTasks = true;

					if (this.deviceManager.hasNewDevices())
					{
						scheduleTasks = false;
						this.cancelPairing();
					}

					if (scheduleTasks)
						scheduleTasks();

					Logger.logDebug(logTag, "=========== SUCCESS");
				}
				break;
			// Records when the gateway accepted permit joining; scheduleTasks skips re-sending it
			// for 60 s after this time.
			case 171: // REQ_PUT_SEND_COMMAND
				this.lastPairTime = System.currentTimeMillis();
				Logger.logDebug(logTag, "REQ_PUT_SEND_COMMAND");
				break;

			// Reached only after cancelPairing. If no device is activated and there are no goals,
			// nothing is started and no further poll cycle is scheduled.
			case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
				if (!deviceManager.getDeviceGoals().isEmpty())
				{
					// Unregistering happens before leaving, on both exit paths.
					serviceManager.unregister(PPDeviceInstallationGuideActivity.this);
					openScenarios();
					finish();
				}
				else
				{
					PPDeviceInfoModel model = deviceManager.getActivatedDevice();
					if (model != null)
					{
						// The sharing screen receives the type as a string under its own key
						// names, which differ from the keys used for the scenarios screen.
						String deviceType = Integer.toString(model.nDeviceType);
						String deviceNickname = model.sDescription;
						String deviceId = model.sDeviceId;

						Intent intent = new Intent(this, PPOOBEDeviceSharingActivity.class);
						intent.putExtra("deviceName", deviceNickname);
						intent.putExtra("deviceType", deviceType);
						intent.putExtra("deviceID", deviceId);
						intent.putExtra("isOOBE", true);
						serviceManager.unregister(PPDeviceInstallationGuideActivity.this);
						startActivity(intent);
						finish();
					}
				}
				Logger.logDebug(logTag, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
				break;

		}
	}

	@Override
	public void onResponseFailure(int requestId, int arg1, int arg2, Object data, String tag)
	{
		// Failures log. A failed poll calls scheduleTasks, so polling goes on with the next cycle.
		switch (requestId)
		{
			case 150:
			case 151:
			case 159:
			case 165:
				Logger.logError(logTag, "=========== FAILURE");
				scheduleTasks();
				break;
			// A failed command leaves lastPairTime unchanged. If no command has ever succeeded,
			// each later cycle posts permit joining again.
			case 171: // REQ_PUT_SEND_COMMAND
				Logger.logError(logTag, "REQ_PUT_SEND_COMMAND FAILURE");
				break;

			case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
				Logger.logError(logTag, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
				break;
		}
	}

	/**
	 * Reads the launch extras, wires both buttons, and sets the header, sensor name line and
	 * device icon before applyDeviceLayout adds device-specific visuals.
	 */
	public void initViews()
	{
		Intent myIntent = getIntent();
		deviceId = IntentExtras.getStringExtra(myIntent, "DeviceID");
		storeUrl = IntentExtras.getStringExtra(myIntent, "StoreURL");
		deviceName = IntentExtras.getStringExtra(myIntent, "DeviceName");
		gatewayId = IntentExtras.getStringExtra(myIntent, "GatewayId");

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent marketIntent = new Intent(PPDeviceInstallationGuideActivity.this, PPMarketWebViewActivity.class);
				// The market screen is opened with a URL extra only when one was supplied.
				if (storeUrl != null)
				{
					marketIntent.putExtra("URL", storeUrl);
				}
				startActivity(marketIntent);
			}
		});

		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (storeUrl == null)
		{
			buyButton.setVisibility(View.INVISIBLE);
		}

		headerView = (TextView) findViewById(R.id.tv_header);
		subtitleView = (TextView) findViewById(R.id.tv_subtitles);
		sensorNameView = (TextView) findViewById(R.id.tv_sensor_name);
		deviceImageView = (ImageView) findViewById(R.id.iv_device);
		animDeviceView = (ImageView) findViewById(R.id.iv_anim_device);

		headerView.setText(R.string.connect_your_sensors);
		sensorNameView.setVisibility(View.VISIBLE);

		// Only lowercase leading vowels choose the "an" string: "outlet" uses sensor_name_an, but
		// "Outlet" uses sensor_name.
		if (deviceName == null)
			sensorNameView.setText(R.string.ready_add_device);
		else if (deviceName.startsWith("a") || deviceName.startsWith("e") || deviceName.startsWith("i") || deviceName.startsWith("o") || deviceName.startsWith("u"))
			sensorNameView.setText(String.format(appContext.getString(R.string.sensor_name_an), deviceName));
		else
			sensorNameView.setText(String.format(appContext.getString(R.string.sensor_name), deviceName));

		deviceIconView = (TextView) findViewById(R.id.tv_device_font_icon);

		// deviceId is parsed as an integer to pick the icon font, so it must be numeric text.
		String rawIcon = IconFonts.fontLoader.getIconNameForType(Integer.parseInt(deviceId));
		Typeface iconTypeface = IconFonts.fontLoader.getTypeface(rawIcon, Integer.parseInt(deviceId));
		deviceIconView.setTypeface(iconTypeface);

		// For 9001 and 9010 the green font icon is shown in place of the animated image.
		if (deviceId.equals("9001") || deviceId.equals("9010"))
		{
			deviceIconView.setTextColor(appContext.getResources().getColor(R.color.people_power_green));
			deviceIconView.setVisibility(View.VISIBLE);
			deviceIconView.setText(IconFonts.fontLoader.getIconCode(rawIcon, Integer.parseInt(deviceId)));
			animDeviceView.setVisibility(View.GONE);
		}

		applyDeviceLayout(deviceId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered under logTag; onPause unregisters with the same tag, so responses arrive only
		// while resumed.
		this.deviceManager.registerHandler(this.handler, logTag);

		// Starts the first poll cycle; each response then schedules the next one.
		scheduleTasks();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		this.deviceManager.unregisterHandler(logTag);

		// Clears all pending ticks so no poll, permit or message runs while paused, then tells the
		// gateway to stop accepting joins.
		this.handler.removeCallbacks(this.stopRunnable);
		this.handler.removeCallbacks(this.pairRunnable);
		this.handler.removeCallbacks(this.messageRunnable);

		sendPermitJoining(false);
	}

	@Override
	protected void onDestroy()
	{
		if (appContext == this)
			appContext = null;
		this.serviceManager.unregister(this);
		super.onDestroy();
	}

	public void cancelPairing()
	{
		// Drops only the pending device-list poll before joining is switched off.
		this.handler.removeCallbacks(this.stopRunnable);
		this.sendPermitJoining(false);

		// The answer arrives as request 275 in onResponseSuccess.
		this.deviceManager.requestDeviceGoalsByType(logTag, deviceId);
	}

	/**
	 * Starts the scenarios screen for the activated device. When none is activated nothing is
	 * started, but the caller still finishes this screen.
	 */
	private void openScenarios()
	{
		PPDeviceInfoModel model = deviceManager.getActivatedDevice();
		if (model != null)
		{
			String deviceType = Integer.toString(model.nDeviceType);
			String deviceNickname = model.sDescription;
			String deviceId = model.sDeviceId;

			Intent intent = new Intent(appContext, PPScenariosActivity.class);
			intent.putExtra("DEVICEID", deviceId);
			intent.putExtra("TITLE", deviceNickname);
			intent.putExtra("DEVICETYPE", deviceType);
			intent.putExtra("isOOBE", true);
			startActivity(intent);
		}
	}

	/**
	 * Writes the gateway's permitJoining parameter as the string "true" or "false". The same debug
	 * line is logged for both values.
	 */
	public void sendPermitJoining(boolean paring)
	{
		String permit = "false";
		if (paring)
			permit = "true";
		Logger.logDebug(logTag, "REQ_PUT_DEVICE_PARAMETER: " + "PAIRING SENT");
		this.deviceManager.setParameter(logTag, "permitJoining", permit, gatewayId);
	}

	/**
	 * Posts one cycle of ticks. Example with lastPairTime 0: permit at +1 s, instruction step at
	 * +3 s, device-list request at +5 s. The list response calls this again, so the cycle repeats
	 * until a new device appears.
	 */
	private void scheduleTasks()
	{
		if (this.stopRunnable == null)
		{
			this.stopRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					PPDeviceInstallationGuideActivity.this.deviceManager.requestDeviceList(logTag);
				}
			};
		}

		if (this.pairRunnable == null)
		{
			this.pairRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					sendPermitJoining(true);
				}
			};
		}

		if (this.messageRunnable == null)
		{
			this.messageRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					messageCount++;

					showInstructionStep(messageCount, deviceId);
				}
			};
		}

		long time = System.currentTimeMillis();
		// Example: if request 171 succeeded at t=100000, calls until t=160000 skip the permit
		// tick, and a call at t=160001 posts it again.
		if (time > this.lastPairTime + 60000L)
			this.handler.postDelayed(this.pairRunnable, 1000L);

		this.handler.postDelayed(this.stopRunnable, 5000L);

		this.handler.postDelayed(this.messageRunnable, 3000L);
	}

	/**
	 * Sets the subtitle for the given step of a device's sequence and runs the aa_fade animation
	 * on it. The step that resets messageCount makes the next tick show step 1 again. Device ids
	 * not listed here show no subtitles.
	 */
	private void showInstructionStep(int step, String deviceId)
	{
		Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.aa_fade);

		if (deviceId != null)
		{
			if (deviceId.equals("10036"))
			{
				if (step == 1)
				{
					subtitleView.setText(R.string.gateway_connected);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 2)
				{
					subtitleView.setText(R.string.ge_bulb_guide_screw);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 3)
				{
					subtitleView.setText(R.string.ge_bulb_guide_flash);
					subtitleView.startAnimation(animFadeOut);
					messageCount = 0;
				}

			}
			else if (deviceId.equals("10035"))
			{
				if (step == 1)
				{
					subtitleView.setText(R.string.gateway_connected);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 2)
				{
					subtitleView.setText(R.string.centralite_plug);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 3)
				{
					subtitleView.setText(R.string.centralite_flash);
					subtitleView.startAnimation(animFadeOut);
					messageCount = 0;
				}
			}
			else if (deviceId.equals("9001") || deviceId.equals("9010"))
			{
				// Lights and locks keep the font icon visible every tick; its colour alternates,
				// green on step 1 and dark blue on step 2.
				deviceIconView.setVisibility(View.VISIBLE);
				animDeviceView.setVisibility(View.GONE);

				if (step == 1)
				{
					subtitleView.setText(R.string.gateway_connected);
					subtitleView.startAnimation(animFadeOut);
					deviceIconView.setTextColor(appContext.getResources().getColor(R.color.people_power_green));
				}
				else if (step == 2)
				{
					subtitleView.setText(R.string.search_new_light);
					subtitleView.startAnimation(animFadeOut);
					deviceIconView.setTextColor(appContext.getResources().getColor(R.color.dark_blue));
					messageCount = 0;
				}
			}
			else if (deviceId.equals("9002"))
			{
				if (step == 1)
				{
					subtitleView.setText(R.string.gateway_connected);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 2)
				{
					subtitleView.setText(R.string.siren_power_on);
					subtitleView.startAnimation(animFadeOut);
				}
				else if (step == 3)
				{
					subtitleView.setText(R.string.siren_led_solid);
					subtitleView.startAnimation(animFadeOut);
					messageCount = 0;
				}
			}

		}
	}

	/**
	 * Sets the device-specific header and picture. Ids not matched here keep the default header
	 * set in initViews.
	 */
	private void applyDeviceLayout(String deviceId)
	{
		if (deviceId != null)
		{
			if (deviceId.equals("10036"))
			{
				headerView.setText(R.string.ge_bulb_guide);
				deviceImageView.setBackgroundResource(R.drawable.device_ge_a19_led);
				deviceImageView.setVisibility(View.VISIBLE);
				animDeviceView.setVisibility(View.GONE);
			}
			else if (deviceId.equals("10035"))
			{
				buyButton.setVisibility(View.INVISIBLE);
				headerView.setText(R.string.centralite_plug_guide);
				deviceImageView.setVisibility(View.GONE);
				animDeviceView.setVisibility(View.VISIBLE);
				animDeviceView.setBackgroundResource(R.drawable.centarlite_animation);

				// The cast needs the drawable resource to be an animation list; start runs its
				// frames in a loop behind the instructions.
				AnimationDrawable frameAnimation = (AnimationDrawable) animDeviceView.getBackground();
				frameAnimation.start();
			}
			else if (deviceId.equals("9001"))
			{
				headerView.setText(R.string.pair_new_light);
				animDeviceView.setVisibility(View.GONE);
			}
			else if (deviceId.equals("9010"))
			{
				headerView.setText(R.string.door_lock);
				animDeviceView.setVisibility(View.GONE);
			}
			else if (deviceId.equals("9002"))
			{
				headerView.setText(R.string.siren_oobe_description);
				deviceImageView.setVisibility(View.GONE);
				animDeviceView.setVisibility(View.VISIBLE);
				animDeviceView.setBackgroundResource(R.drawable.siren_animation);

				AnimationDrawable frameAnimation = (AnimationDrawable) animDeviceView.getBackground();
				frameAnimation.start();
			}
		}
	}
}
