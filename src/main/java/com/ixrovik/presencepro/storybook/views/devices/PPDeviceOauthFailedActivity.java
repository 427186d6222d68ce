/*
 * Shows a one-page screen after a device authorization failure. launch fetches story 3, writes the
 * device type and name onto it and passes it by cache key. initViews renders the story's first
 * page as HTML. The done button appears only for action type 7, where it opens a contact dialog
 * naming the device. The right title button, labelled Close, moves on through proceedToSuccess.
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
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.models.storybook.Page;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;

public class PPDeviceOauthFailedActivity extends PPBaseCompatActivity {
	@SuppressWarnings("unused")
	private static final String TAG = PPDeviceOauthFailedActivity.class.getSimpleName();

	/**
	 * A separate static cache from those of the other screens, so a key from this class's launch
	 * only resolves here.
	 */
	private static SoftLruCache<Story> storyRegistry = new SoftLruCache<>();

	@BindView(R2.id.wv_oobe_detail)
	WebView m_detailWV;

	@BindView(R2.id.tv_done)
	TextView m_DoneTV;

	private Story story;
	private Page page;

	private CameraService listenerManager = CameraService.getInstance();

	/**
	 * Opened when a device's authorization page reports a failure: shows the model's
	 * connection-failed story (3) with the device type and name, which Close hands on to story 20.
	 */
	public static void launch(Context context, int deviceType, String deviceName) {
		Story failedStory = StoryManager.getInstance().getStory(3);
		if (failedStory == null) {
			return;
		}
		// These setters change the Story object that StoryManager returned, not a copy made here.
		failedStory.setDeviceType(deviceType);
		failedStory.setDeviceName(deviceName);
		Long id = storyRegistry.addValue(failedStory);

		Intent intent = new Intent(context, PPDeviceOauthFailedActivity.class);
		intent.putExtra("StorybookStoryModel", id);
		context.startActivity(intent);
	}

	@Override
	protected View.OnClickListener createRightClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proceedToSuccess();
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

		// Only the first page is shown, so the story must have at least one page.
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listenerManager.unregister(this);
	}

	@OnClick(R2.id.tv_done)
	public void onDoneClicked(View view) {
		// Re-checks type 7 although the view is hidden for other types, so a click can only open
		// the dialog for a type 7 page.
		if (page.getActionType() == 7) {
			showContactOptions();
		}
	}

	/**
	 * The dialog lists Email and Website under a message with the device name. Any choice only
	 * dismisses the dialog, because the index is not used.
	 */
	private void showContactOptions() {
		String items[] = new String[]{"Email", "Website"};

		DialogHelper.showListDialogByTitle(this, items, getString(R.string.contact_support_message, story.getDeviceName()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Story 20 is shared and gets this story's device type and name written onto it before launch.
	 */
	private void proceedToSuccess() {
		Story successStory = StoryManager.getInstance().getStory(20);
		if (successStory != null) {
			successStory.setDeviceType(story.getDeviceType());
			successStory.setDeviceName(story.getDeviceName());
			PPDeviceOauthSuccessActivity.launch(this, successStory);
		} else {
			// With no story 20 available, Close just closes this screen.
			finish();
		}
	}
}
