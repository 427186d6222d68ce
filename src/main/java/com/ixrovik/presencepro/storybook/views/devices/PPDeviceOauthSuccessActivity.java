/*
 * Shows a one-page success screen after device authorization, then polls the device list until it
 * can move on. The story arrives by cache key and its first page is rendered as HTML. The done
 * button appears only for action type 7. Two seconds after initViews, scheduleDismiss posts a
 * device list request 5 seconds later. A 151 success navigates when new devices exist, and
 * otherwise posts again, as does a 151 failure. Both Close and a found device lead to
 * navigateAfterPairing, which opens story 2's connected screen or installation story 4 and then
 * finishes.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.R2;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.storybook.Page;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;

public class PPDeviceOauthSuccessActivity extends PPBaseCompatActivity implements ResponseListener {
	private static final String TAG = PPDeviceOauthSuccessActivity.class.getSimpleName();

	private static SoftLruCache<Story> storyRegistry = new SoftLruCache<>();

	@BindView(R2.id.wv_oobe_detail)
	WebView m_detailWV;

	@BindView(R2.id.tv_done)
	TextView m_DoneTV;

	private Story story;
	private Page page;

	/**
	 * The Runnable that requests the device list. It is created once and reposted by every
	 * scheduleDismiss call.
	 */
	private Runnable dismissTask = null;
	private CameraService listenerManager = CameraService.getInstance();

	/**
	 * Receives DeviceManager responses only between onResume and onPause, and also runs the
	 * delayed tasks.
	 */
	private final ResponseHandler handler = new ResponseHandler(this);
	private final DeviceManager deviceManager = DeviceManager.getInstance();

	public static void launch(Context context, Story story) {
		Long id = storyRegistry.addValue(story);

		Intent intent = new Intent(context, PPDeviceOauthSuccessActivity.class);
		intent.putExtra("StorybookStoryModel", id);
		context.startActivity(intent);
	}

	@Override
	protected View.OnClickListener createRightClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateAfterPairing();
			}
		};
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_storybook_device_storybook_single;
	}

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	protected String getRightButtonText() {
		return getString(R.string.button_close);
	}

	@Override
	protected void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("StorybookStoryModel")) {
			story = storyRegistry.getValue(bundle.getLong("StorybookStoryModel"));
		}
		if (story == null) {
			finish();
			return;
		}

		setTitleText(story.getTitle());

		page = story.getPages().get(0);

		String html = HtmlTemplateUtils.applyTemplate(this, "content_template.html", page.getHtmlContent());
		m_detailWV.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

		if (page.getActionType() == 7) {
			m_DoneTV.setVisibility(View.VISIBLE);
			m_DoneTV.setText(page.getActionDesc());
		} else {
			m_DoneTV.setVisibility(View.GONE);
		}

		listenerManager.register(this);

		// The first device list request goes out about 7 seconds after initViews: 2000 ms here
		// plus the 5000 ms inside scheduleDismiss.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scheduleDismiss();
			}
		}, 2000);
	}

	@OnClick(R2.id.tv_done)
	public void onDoneClicked(View view) {
		if (page.getActionType() == 7) {
			showContactOptions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		deviceManager.registerHandler(handler, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		deviceManager.unregisterHandler(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the initial delayed Runnable and any pending device list request.
		handler.removeCallbacksAndMessages(null);
		listenerManager.unregister(this);
	}

	private void showContactOptions() {
		String items[] = new String[]{"Email", "Website"};

		DialogHelper.showListDialogByTitle(this, items, getString(R.string.contact_support_message, story.getDeviceName()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String errDesc) {
		switch (reqid) {
			case 171:
				// A 171 success also starts the 5-second device list cycle.
				scheduleDismiss();

				Logger.logDebug(TAG, "REQ_PUT_SEND_COMMAND");
				break;

			case 151:
				// If new devices are available, navigate
				if (deviceManager.hasNewDevices()) {
					navigateAfterPairing();
				} else { // Otherwise, schedule a device list update
					scheduleDismiss();
				}

				Logger.logDebug(TAG, "=========== SUCCESS");
				break;

			default:
				break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String errDesc) {
		if (reqid == 151) {
			// Only a failed device list request posts another one, so polling continues after
			// errors. Failures for other ids are ignored.
			scheduleDismiss();
		}
	}

	private void navigateAfterPairing() {
		// This local story is the connected story 2. The field of the same name is reached through
		// this.story below.
		Story story = StoryManager.getInstance().getStory(2);
		if (story != null) {
			PPDeviceInfoModel device = deviceManager.getActivatedDevice();
			if (device == null) {
				// With no activated device, the connected screen still opens, with an empty device
				// id and this story's device type.
				PPDeviceConnectedActivity.start(this, story, "", this.story.getDeviceType());
			} else {
				StorybookState.selectedIndex = device.nLocationId;
				StorybookState.changed = device.bEnableMultiSpaces;
				StorybookState.locations = device.getDeviceSpaces();
				PPDeviceConnectedActivity.start(this, story, device.sDeviceId, device.nDeviceType);
			}
		} else {
			// Used only when story 2 is missing. finish() runs whichever branch is taken.
			Story installationStory = StoryManager.getInstance().getStory(4);
			if (installationStory != null) {
				installationStory.setDeviceType(this.story.getDeviceType());
				PPDeviceInstallationActivity.start(this, installationStory);
			}
		}
		finish();
	}

	/**
	 * Each call posts one request after 5000 ms. The response handlers decide whether to call this
	 * again.
	 */
	private void scheduleDismiss() {
		if (dismissTask == null) {
			dismissTask = new Runnable() {
				public void run() {
					deviceManager.requestDeviceList(TAG);
				}
			};
		}
		handler.postDelayed(dismissTask, 5000);
	}
}
