/*
 * Lets the user view and change video notification periods and switches, the automatic delete
 * policy and local automatic replay, and delete unstarred videos. Startup runs a request chain:
 * user info, then notification subscriptions, then software subscriptions, and each success,
 * delivered through uiHandler to onResponseSuccess, starts the next step. When the chain ends,
 * VideoSettingsHandler fills the toggles and status texts and shows the setting rows. Row clicks
 * open dialogs that record the pending action in dialogAction, and dialogClickListener applies
 * that action on Save. Save replies trigger the same view refresh again.
 */
package com.ixrovik.presencepro.views.videos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPNotificationSubscriptions;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.session.SubscriptionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Screen for video notification, auto delete and auto replay settings. Server results arrive
 * through uiHandler into onResponseSuccess and onResponseFailure.
 */
public class PPVideoSettingsActivity extends Activity implements ResponseListener {


	/************************************************************************/
	/*	Constants	, Variables													*/
	/************************************************************************/

	private static final String TAG										= PPVideoSettingsActivity.class.getSimpleName();

	/**
	 * Refreshes the views on the main thread; onResponseSuccess posts message 7 (refresh) or 9
	 * (show rows) to it.
	 */
	private final VideoSettingsHandler handler							= new VideoSettingsHandler(this);
	/**
	 * The four helper singletons below all register uiHandler under TAG in registerCallbacks and
	 * are removed under the same TAG in unregisterCallbacks.
	 */
	private final SessionManager userManager							= SessionManager.getInstance();
	private final HubHelper planManager						= HubHelper.getInstance();
	private final SubscriptionHelper subscriptionManager				= SubscriptionHelper.getInstance();
	private final DeviceHelper fileManager							= DeviceHelper.getInstance();

	/**
	 * Delivers helper replies to onResponseSuccess and onResponseFailure through the
	 * ResponseListener this activity implements.
	 */
	private final ResponseHandler uiHandler							= new ResponseHandler(this);

	private RelativeLayout emailNotificationLayout 						= null;
	private RelativeLayout mobileNotificationLayout 					= null;
	private RelativeLayout autoDeleteLayout 							= null;
	private RelativeLayout autoReplayLayout 							= null;
	private RelativeLayout recoverDeletedLayout 						= null;

	private ToggleButton emailToggle 									= null;
	private ToggleButton mobileToggle 									= null;
	private ToggleButton autoDeleteToggle 								= null;
	private ToggleButton autoReplayToggle 								= null;

	private Button backButton 											= null;
	private Button deleteUnstarredButton 								= null;

	private TextView emailIcon 											= null;
	private TextView mobileIcon 										= null;
	private TextView autoDeleteIcon 									= null;
	private TextView autoReplayIcon 									= null;
	private TextView recoverIcon 										= null;
	private TextView emailStatusText 									= null;
	private TextView mobileStatusText 									= null;
	private TextView autoDeleteStatusText 								= null;
	private TextView autoReplayStatusText 								= null;
	private TextView recoverStatusText 									= null;

	private ImageView freeUserIcon 										= null;
	private ImageView proUserIcon 										= null;



	/**
	 * Identifies the dialog open at the moment: 1 email period, 2 mobile period, 3 auto delete, 4
	 * delete unstarred, 5 auto replay. dialogClickListener reads it when Save is pressed.
	 */
	private int dialogAction 											= 0;

	AlertDialog.Builder alertBuilder;

	/**
	 * Stays null until the subscriptions reply arrives, and findSubscriptionByType returns null
	 * until then.
	 */
	private ArrayList<PPNotificationSubscriptions> subscriptions 		= null;
	private ArrayList<PPServicePlanModel> servicePlans 					= null;
	/**
	 * Set from userManager when the user info reply arrives; the auto delete dialog and toggles
	 * read and write its sFileUploadPolicy.
	 */
	private PPUserInfoModel userInfo 									= null;

	private Context context 											= null;
	private Resources resources 										= null;

	/**
	 * Text of the period picked in the open list dialog, or null if none is picked. Cleared when
	 * a list dialog opens.
	 */
	private String selectedPeriodText 									= null;
	/**
	 * Loaded from R.array.notification_time. The texts serve as list items in the period dialogs
	 * and are turned into seconds by parsePeriodToSeconds.
	 */
	private String[] periodOptions 										= null;

	/**
	 * Set from the stored setting when the replay dialog opens, and staged by its toggle until
	 * that dialog is saved.
	 */
	private boolean replayDisabled 										= false;


	
	/************************************************************************/
	/*	Activity Methods														*/
	/************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_settings);
		context = this;
		// Builds the views and starts the first server request, so the layout must be set before
		// this call.
		initViews();
	}



	@Override
	public void onBackPressed() {
		// The back button sets the same result code 1 before finishing.
		setResult(1);
		finish();
	}



	/************************************************************************/
	/*	Layout Methods															*/
	/************************************************************************/

	private void initViews() {
		resources = getResources();
		periodOptions = resources.getStringArray(R.array.notification_time);
		servicePlans = new ArrayList<PPServicePlanModel>();

		String sPrevious = null;
		// When the caller passes "previous" as "settings", the back button gets the back label
		// instead of its layout text.
		sPrevious = IntentExtras.getStringExtra(getIntent(), "previous");

		// Layouts
		emailNotificationLayout = (RelativeLayout) findViewById(R.id.rl_email_notification_video);
		emailNotificationLayout.setBackgroundResource(R.drawable.list_bg_top);
		mobileNotificationLayout = (RelativeLayout) findViewById(R.id.rl_mobile_notification_video);
		mobileNotificationLayout.setBackgroundResource(R.drawable.list_bg_bottom);
		autoDeleteLayout = (RelativeLayout) findViewById(R.id.rl_auto_delete_video);
		autoDeleteLayout.setBackgroundResource(R.drawable.list_bg_top);
		autoReplayLayout = (RelativeLayout) findViewById(R.id.rl_auto_replay_video);
		autoReplayLayout.setBackgroundResource(R.drawable.list_bg_bottom);
		recoverDeletedLayout = (RelativeLayout) findViewById(R.id.rl_recover_deleted_video);
		recoverDeletedLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);
		recoverDeletedLayout.setOnClickListener(clickListener);

		// Toggle switches
		emailToggle = (ToggleButton) findViewById(R.id.tb_user_email_notification_on_off);
		mobileToggle = (ToggleButton) findViewById(R.id.tb_user_mobile_notification_on_off);
		autoDeleteToggle = (ToggleButton) findViewById(R.id.tb_user_auto_delete_on_off);
		autoReplayToggle = (ToggleButton) findViewById(R.id.tb_user_auto_replay_on_off);

		// Icons
		emailIcon = (TextView) findViewById(R.id.iv_user_email_notification);
		emailIcon.setTypeface(IconFonts.fontLoader.getTypeface("messages-alert", -1));
		emailIcon.setText(IconFonts.fontLoader.getIconCode("messages-alert", -1));
		mobileIcon = (TextView) findViewById(R.id.iv_user_mobile_notification);
		mobileIcon.setTypeface(IconFonts.fontLoader.getTypeface("phone-alert", -1));
		mobileIcon.setText(IconFonts.fontLoader.getIconCode("phone-alert", -1));
		autoDeleteIcon = (TextView) findViewById(R.id.iv_user_auto_delete_video);
		autoDeleteIcon.setTypeface(IconFonts.fontLoader.getTypeface("trash-alt", -1));
		autoDeleteIcon.setText(IconFonts.fontLoader.getIconCode("trash-alt", -1));
		autoReplayIcon = (TextView) findViewById(R.id.iv_user_auto_replay_video);
		autoReplayIcon.setTypeface(IconFonts.fontLoader.getTypeface("repeat", -1));
		autoReplayIcon.setText(IconFonts.fontLoader.getIconCode("repeat", -1));
		recoverIcon = (TextView) findViewById(R.id.iv_recover_deleted_video);
		recoverIcon.setTypeface(IconFonts.fontLoader.getTypeface("undo", -1));
		recoverIcon.setText(IconFonts.fontLoader.getIconCode("undo", -1));

		// Status Text
		emailStatusText = (TextView) findViewById(R.id.tv_user_email_notification);
		mobileStatusText = (TextView) findViewById(R.id.tv_user_mobile_notification);
		autoDeleteStatusText = (TextView) findViewById(R.id.tv_user_auto_delete_video);
		autoReplayStatusText = (TextView) findViewById(R.id.tv_user_auto_replay_video);

		// Buttons
		backButton = (Button) findViewById(R.id.btn_back);
		if ((null != sPrevious) && (sPrevious.equals("settings"))) {
			backButton.setText(getString(R.string.button_back));
		}
		deleteUnstarredButton = (Button) findViewById(R.id.btn_delete_unstarred_video);

		emailNotificationLayout.setOnClickListener(clickListener);
		mobileNotificationLayout.setOnClickListener(clickListener);
		autoDeleteLayout.setOnClickListener(clickListener);
		autoReplayLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		deleteUnstarredButton.setOnClickListener(clickListener);
		emailToggle.setOnClickListener(clickListener);
		mobileToggle.setOnClickListener(clickListener);
		autoDeleteToggle.setOnClickListener(clickListener);
		autoReplayToggle.setOnClickListener(clickListener);

		// Auto Replay
		if (PPApp.appSettings.isAutoReplayDisabled() == false) {
			autoReplayToggle.setChecked(true);
			autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_enable);
		} else {
			autoReplayToggle.setChecked(false);
			autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_disable);
		}

		// Free User and Pro User Icon
		freeUserIcon = (ImageView) findViewById(R.id.iv_free_user);
		proUserIcon = (ImageView) findViewById(R.id.iv_pro_user);

		// Register callbacks after initializing views
		registerCallbacks();

		// Starts the request chain; the user info success handler asks for subscriptions next.
		// Every reply, success or failure, dismisses the progress dialog shown here.
		userManager.requestUserInfo(TAG, null, null);
		DialogHelper.showProgress(context,true);
	}



	/**
	 * Must run before the first request in initViews so that the first reply reaches this
	 * activity.
	 */
	private void registerCallbacks() {
		userManager.registerHandler(uiHandler, TAG);
		planManager.registerHandler(uiHandler, TAG);
		subscriptionManager.registerHandler(uiHandler, TAG);
		fileManager.registerHandler(uiHandler, TAG);
	}



	private void unregisterCallbacks() {
		// Uses the same TAG as registration; onRestart registers again.
		userManager.unregisterHandler(TAG);
		planManager.unregisterHandler(TAG);
		subscriptionManager.unregisterHandler(TAG);
		fileManager.unregisterHandler(TAG);
	}



	@Override
	protected void onStop() {
		super.onStop();
		unregisterCallbacks();
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		// Registration is restored when the activity restarts after being stopped, pairing with
		// the removal in onStop.
		registerCallbacks();
	}



	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String rid) {
		// Each reply ends the progress shown either by initViews or by the click that started the
		// request.
		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch(reqid) {
		case 121 :
			// Caches user info for the auto delete dialog and the refresh handler before the next
			// request of the chain.
			userInfo = userManager.getUserInfo();
			subscriptionManager.requestSubscriptions(TAG);
			// The email toggle and the pro icon depend on the pro video service, so both update
			// here once user info is known.
			updateProStatusViews();

			Logger.logDebug(TAG, "REQ_GET_USER_INFO SUCCESS");
			break;

		case 122 :
			// A user info save refresh re-reads userInfo.sFileUploadPolicy and redraws the auto
			// delete row.
			handler.sendEmptyMessage(7);
			Logger.logDebug(TAG, "REQ_PUT_UPDATE_USER_INFO SUCCESS");
			break;

		case 176 :
			this.subscriptions = subscriptionManager.getNotificationSubscriptions();
			// A user who never set video notifications has no type 7 entry: it starts switched off.
			if (findSubscriptionByType(7) == null) {
				PPNotificationSubscriptions videoSubscription = new PPNotificationSubscriptions();
				videoSubscription.type = 7;
				this.subscriptions.add(videoSubscription);
			}
			// Last request of the startup chain; its success posts the view refresh.
			planManager.requestSoftwareSubscriptions(TAG);
			Logger.logDebug(TAG, "REQ_GET_NOTIFICATION_SUBSCRIPTIONS SUCCESS");
			break;

		case 177 :
			// A notification save refreshes the toggles and texts from the subscription entry that
			// the click or dialog changed.
			handler.sendEmptyMessage(7);
			Logger.logDebug(TAG, "REQ_PUT_NOTIFICATION_SUBSCRIPTIONS SUCCESS");
			break;

		case 216:
			Logger.logDebug(TAG, "REQ_DELETE_FILE SUCCESS");
			break;

		case 238:
			// Message 7 fills the rows and then shows them; message 9 runs only the step that
			// shows the rows.
			handler.sendEmptyMessage(7);
			handler.sendEmptyMessage(9);

			Logger.logDebug(TAG, "REQ_GET_SOFTWARE_SUBSCRIPTIONS SUCCESS");
			break;


		default:
			break;
		}
	}



	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String rid) {
		Message msg = uiHandler.obtainMessage(reqid, arg1, arg2, result);

		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch(reqid) {
		case 121 :
			// In every failure case, arg2 equal to 2 sends the user to the sign-in screen; any
			// other value is only logged.
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_GET_USER_INFO FAILURE");
			break;

		case 122 :
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_PUT_UPDATE_USER_INFO FAILURE");
			break;

		case 176 :
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_GET_NOTIFICATION_SUBSCRIPTIONS FAILURE");
			break;

		case 177:
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_PUT_NOTIFICATION_SUBSCRIPTIONS FAILURE");
			break;

		case 216:
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_DELETE_FILE FAILURE");
			break;

		case 238:
			if (arg2 == 2) {
				goToSignIn();
			}
			Logger.logError(TAG, "REQ_GET_SOFTWARE_SUBSCRIPTIONS FAILURE");
			break;

		default:
			break;
		}
		msg.recycle();
	}



	/**
	 * Hides the email toggle for users without the pro video service, so only pro users can switch
	 * email alerts from this row.
	 */
	private void updateProStatusViews() {
		// Check pro video subscription and set the views accordingly
		if (userManager.hasProVideoService()) {
			emailToggle.setVisibility(View.VISIBLE);
			freeUserIcon.setVisibility(View.GONE);
			proUserIcon.setVisibility(View.VISIBLE);
		} else {
			emailToggle.setVisibility(View.GONE);
			freeUserIcon.setVisibility(View.VISIBLE);
			proUserIcon.setVisibility(View.GONE);
		}
	}



	/**
	 * Finishes this screen so that going back from sign-in does not return to it.
	 */
	private void goToSignIn() {
		Intent intent = new Intent(context, PPRegisterOrSigninActivity.class);
		startActivity(intent);
		finish();
	}



	/************************************************************************/
	/*	ClickListener															*/
	/************************************************************************/

	View.OnClickListener clickListener = new View.OnClickListener() {

		// Found again on each click, so it always points at the current type 7 entry in
		// subscriptions.
		PPNotificationSubscriptions selectedSubscription = null;

		@Override
		public void onClick(View v) {

			int id = v.getId();

			selectedSubscription = findSubscriptionByType(7) ; // 7: Video type subscription

			// Every click shows progress. Branches that send no request (recover, main auto replay
			// toggle) dismiss it themselves, and a dialog's Cancel dismisses it; otherwise the
			// server reply does.
			if (!DialogHelper.isProgressShowing()) {
				DialogHelper.showProgress(context,true);
			}

			switch(id) {
			case R.id.btn_back :
				setResult(1);
				finish();
				Logger.logDebug(TAG, "btn_back");
				break;

			case R.id.rl_email_notification_video :
				dialogAction = 1;
				// Cleared so that Save without a new pick keeps the stored period, since
				// dialogClickListener changes the period only when a text was picked.
				selectedPeriodText = null;
			alertBuilder = new AlertDialog.Builder(context);
			// Pre-checks the option whose seconds match the stored email period; indexOfPeriod
			// gives -1 when none match, and the dialog then opens with nothing checked.
			int emailIndex = indexOfPeriod(selectedSubscription.emailPeriod);
			alertBuilder.setSingleChoiceItems(periodOptions, emailIndex, dialogClickListener);
			alertBuilder.setIcon(R.drawable.icon_pro_email);
			alertBuilder.setTitle(R.string.video_setting_email_notification_title);
			alertBuilder.setPositiveButton(R.string.button_save, dialogClickListener);
			alertBuilder.setNegativeButton(android.R.string.cancel, dialogClickListener);
			AlertDialog email = alertBuilder.create();
			email.show();
			Logger.logDebug(TAG, "rl_email_notification_video");
			break;

			case R.id.rl_mobile_notification_video :
				dialogAction = 2;
				selectedPeriodText = null;
			alertBuilder = new AlertDialog.Builder(context);
			int mobileIndex = indexOfPeriod(selectedSubscription.pushPeriod);
			alertBuilder.setSingleChoiceItems(periodOptions, mobileIndex, dialogClickListener);
			alertBuilder.setIcon(R.drawable.icon_alert_iphone);
			alertBuilder.setTitle(R.string.video_setting_mobile_notification_title);
			alertBuilder.setPositiveButton(R.string.button_save, dialogClickListener);
			alertBuilder.setNegativeButton(android.R.string.cancel, dialogClickListener);
			AlertDialog mobile = alertBuilder.create();
			mobile.show();
			Logger.logDebug(TAG, "rl_mobile_notification_video");
			break;

			case R.id.rl_auto_delete_video :
				dialogAction = 3;
			alertBuilder = new AlertDialog.Builder(context);
			LayoutInflater liDeleteVideo = LayoutInflater.from(context);
			View vwDeleteVideo = liDeleteVideo.inflate(R.layout.video_setting_auto_delete_dialog, null);
			ToggleButton tbDeleteVideo = (ToggleButton) vwDeleteVideo.findViewById(R.id.tb_user_dialog_auto_delete_on_off);

			// The dialog toggle starts on when the stored policy is "1"; its clicks only stage the
			// value in userInfo, and it is sent on Save.
			if (userInfo.sFileUploadPolicy.equals("1")) {
				tbDeleteVideo.setChecked(true);
			} else {
				tbDeleteVideo.setChecked(false);
			}

			// Routes the dialog toggle's clicks to the tb_user_dialog_auto_delete_on_off case of
			// this same listener.
			tbDeleteVideo.setOnClickListener(clickListener);
			alertBuilder.setView(vwDeleteVideo);

			alertBuilder.setIcon(R.drawable.icon_auto_delete);
			alertBuilder.setTitle(R.string.video_setting_auto_delete_dialog_title);
			alertBuilder.setPositiveButton(R.string.button_save, dialogClickListener);
			alertBuilder.setNegativeButton(android.R.string.cancel, dialogClickListener);
			AlertDialog autoDelete = alertBuilder.create();
			autoDelete.show();
			Logger.logDebug(TAG, "rl_auto_delete_video");
			break;

			case R.id.rl_auto_replay_video :
				dialogAction = 5;
			alertBuilder = new AlertDialog.Builder(context);
			LayoutInflater liReplay = LayoutInflater.from(context);
			View vwReplay = liReplay.inflate(R.layout.video_setting_auto_replay_dialog, null);
			ToggleButton tbReplay = (ToggleButton) vwReplay.findViewById(R.id.tb_user_dialog_auto_replay_on_off);

			// Snapshot of the stored setting so that Save without touching the dialog toggle keeps
			// the current value.
			replayDisabled = PPApp.appSettings.isAutoReplayDisabled();
			if (PPApp.appSettings.isAutoReplayDisabled() == false) {
				tbReplay.setChecked(true);
			} else {
				tbReplay.setChecked(false);
			}

			tbReplay.setOnClickListener(clickListener);
			alertBuilder.setView(vwReplay);
			alertBuilder.setIcon(R.drawable.icon_replay);
			alertBuilder.setTitle(R.string.video_setting_auto_replay_title);
			alertBuilder.setPositiveButton(R.string.button_save, dialogClickListener);
			alertBuilder.setNegativeButton(android.R.string.cancel, dialogClickListener);
			AlertDialog autoReplay = alertBuilder.create();
			autoReplay.show();
			Logger.logDebug(TAG, "rl_auto_replay_video");
			break;

			case R.id.rl_recover_deleted_video :
				// Opening the recover screen sends no request, so the progress shown above is
				// removed first.
				if (DialogHelper.isProgressShowing()) {
					DialogHelper.dismissProgress();
				}
			Intent intent = new Intent(context, PPRecoverVideosActivity.class);
			startActivity(intent);
			break;

			case R.id.btn_delete_unstarred_video :
				dialogAction = 4;
			alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setTitle(R.string.lint_alert_device_status_warning);
			alertBuilder.setMessage(R.string.video_setting_auto_delete_confirmation_box_text);
			alertBuilder.setPositiveButton(R.string.video_setting_delete_all, dialogClickListener);
			alertBuilder.setNegativeButton(android.R.string.cancel, dialogClickListener);
			AlertDialog autoDeleteUnstarredVideo = alertBuilder.create();
			autoDeleteUnstarredVideo.show();
			Logger.logDebug(TAG, "btn_delete_unstarred_video");
			break;

			case R.id.tb_user_email_notification_on_off :
				// The switch state is stored on the entry, but the request body takes email and
				// push from the on-screen toggles in buildNotificationJson, so both must show the
				// intended state here.
				selectedSubscription.isEmail = emailToggle.isChecked() ? true : false;
			subscriptionManager.updateNotificationSubscriptions(TAG, buildNotificationJson(
					selectedSubscription.emailPeriod,
					selectedSubscription.pushPeriod)
					);
			break;

			case R.id.tb_user_mobile_notification_on_off :
				selectedSubscription.isPush = mobileToggle.isChecked() ? true : false;
			subscriptionManager.updateNotificationSubscriptions(TAG, buildNotificationJson(
					selectedSubscription.emailPeriod,
					selectedSubscription.pushPeriod)
					);
			break;

			case R.id.tb_user_dialog_auto_delete_on_off :
				ToggleButton tb_dialog_Delete = (ToggleButton)v;
			// Only stages the value; the request is sent by Save in dialogClickListener case 3.
			if (tb_dialog_Delete.isChecked()) {
				userInfo.sFileUploadPolicy = "1";
			} else {
				userInfo.sFileUploadPolicy = "0";
			}
			break;

			case R.id.tb_user_auto_delete_on_off:
				// The main switch saves at once; the reply triggers the refresh that sets the
				// status text.
				if (autoDeleteToggle.isChecked()) {
					userInfo.sFileUploadPolicy = "1";
					updateFileUploadPolicy(userInfo.sFileUploadPolicy);
				} else {
					userInfo.sFileUploadPolicy = "0";
					updateFileUploadPolicy(userInfo.sFileUploadPolicy);
				}
			break;

			case R.id.tb_user_dialog_auto_replay_on_off :
				ToggleButton tbDialogReplay = (ToggleButton)v;
			if (tbDialogReplay.isChecked()) {
				replayDisabled = false;
			} else {
				replayDisabled = true;
			}
			break;

			case R.id.tb_user_auto_replay_on_off :
				// Auto replay is saved locally with no request, so the progress dialog from the
				// top of onClick is dismissed here.
				if (DialogHelper.isProgressShowing()) {
					DialogHelper.dismissProgress();
				}
			if (autoReplayToggle.isChecked()) {
				PPApp.appSettings.setAutoReplayDisabled(false);
				autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_enable);
			} else {
				PPApp.appSettings.setAutoReplayDisabled(true);
				autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_disable);
			}
			break;

			default:
				break;
			}
		}
	};

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Save applies the action in dialogAction; Cancel drops the picked period; any other
			// value of which comes from tapping a list item.
			if (DialogInterface.BUTTON_POSITIVE == which) {

				// Looked up at save time so the change goes into the same entry that the refresh
				// handler reads.
				PPNotificationSubscriptions m_NotificationSubscriptions = findSubscriptionByType(7);

				switch (dialogAction) {

				case 1:
					if (selectedPeriodText != null) {

						// A picked text such as "5" followed by the minutes string becomes 5 * 60
						// = 300 seconds; the other period is sent unchanged.
						m_NotificationSubscriptions.emailPeriod = parsePeriodToSeconds(selectedPeriodText);
					}
					subscriptionManager.updateNotificationSubscriptions(TAG,
							buildNotificationJson(m_NotificationSubscriptions.emailPeriod, m_NotificationSubscriptions.pushPeriod));
					break;

				case 2:
					if (selectedPeriodText != null) {

						m_NotificationSubscriptions.pushPeriod = parsePeriodToSeconds(selectedPeriodText);
					}
					subscriptionManager.updateNotificationSubscriptions(TAG, buildNotificationJson(
							m_NotificationSubscriptions.emailPeriod,
							m_NotificationSubscriptions.pushPeriod)
							);
					break;

				case 3:
					// Sends the policy that the dialog toggle staged in userInfo, or the stored
					// one if the toggle was not touched.
					updateFileUploadPolicy(userInfo.sFileUploadPolicy);
					break;

				case 4:
					fileManager.deleteFile(TAG, "");
					// The notice appears as soon as the request is sent, without waiting for the
					// delete reply.
					showMessageDialog(getString(R.string.video_setting_delete_time_notice_text));
					break;

				case 5:
					if (DialogHelper.isProgressShowing()) {
						DialogHelper.dismissProgress();
					}
				// Copies the staged choice to the main toggle, the local setting and the status
				// text together so the three agree.
				if (!replayDisabled) {
					autoReplayToggle.setChecked(true);
					PPApp.appSettings.setAutoReplayDisabled(false);
					autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_enable);
				} else {
					autoReplayToggle.setChecked(false);
					PPApp.appSettings.setAutoReplayDisabled(true);
					autoReplayStatusText.setText(R.string.video_setting_auto_replay_text_disable);
				}
				break;

				}

			} else if (DialogInterface.BUTTON_NEGATIVE == which) {

				selectedPeriodText = null;

				if (DialogHelper.isProgressShowing()) {
					DialogHelper.dismissProgress();
				}
			} else {
				ListView m_SingleChoiceList = ((AlertDialog) dialog).getListView();
				// A tap on a list item reports its position in which; the text is read from the
				// list's checked position and kept until Save or Cancel.
				selectedPeriodText = (String)m_SingleChoiceList.getAdapter().getItem(m_SingleChoiceList.getCheckedItemPosition());
			}
		}
	};



	/************************************************************************/
	/*	User Info Methods														*/
	/************************************************************************/

	private JSONObject buildNotificationJson(int emailPeriodSec, int pushPeriodSec) {
		// Both "Type" and "type" are set to 7, the video subscription type also used by
		// findSubscriptionByType.
		JSONObject notificationJsonObj = new JSONObject();

		try {
			notificationJsonObj.put("Type", 7);
			notificationJsonObj.put("type", 7);
			notificationJsonObj.put("emailPeriod", emailPeriodSec);
			// email and push come from the on-screen toggles, not from the subscription entry, so
			// callers set the toggles first.
			notificationJsonObj.put("email", emailToggle.isChecked());
			notificationJsonObj.put("push", mobileToggle.isChecked());
			notificationJsonObj.put("pushPeriod", pushPeriodSec);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notificationJsonObj;
	}



	/**
	 * Sends only the fileUploadPolicy field; the reply (user info save) posts a refresh that
	 * redraws the auto delete row from userInfo.
	 */
	private void updateFileUploadPolicy(String policyId){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fileUploadPolicy", policyId);
		userManager.saveUserInfo(TAG, null, null, jsonObj);
	}



	/************************************************************************/
	/*	Miscellaneous															*/
	/************************************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

			}
	
	
	
	/**
	 * Turns a period text into seconds by matching the localized unit strings. A text containing
	 * the seconds string gives 0, the single minute or hour text gives 60 or 3600, and a text with
	 * the plural unit is split on spaces and its first word is parsed, e.g. 2 with the hours
	 * string gives 2 * 3600 = 7200. A text matching none of these also gives 0.
	 */
	private static int parsePeriodToSeconds(String m_sNotificationText) {
		int seconds = 0;
	
		if (!m_sNotificationText.contains(PPApp.appContext.getString(R.string.time_second))) {
	
			if (m_sNotificationText.equals(PPApp.appContext.getString(R.string.time_minute))) {
	
				seconds = 60;
	
			} else if  (m_sNotificationText.contains(PPApp.appContext.getString(R.string.time_minutes))) {
	
				String[] m_split = m_sNotificationText.split(" ");
				int min = Integer.valueOf(m_split[0]);
				seconds = min * 60;
	
			} else if (m_sNotificationText.equals(PPApp.appContext.getString(R.string.time_hour))) {
	
				seconds = 3600;
	
			} else if (m_sNotificationText.contains(PPApp.appContext.getString(R.string.time_hours))) {
	
				String[] m_split = m_sNotificationText.split(" ");
				int hour = Integer.valueOf(m_split[0]);
				seconds = hour * 60 * 60;
			}
		}
		return seconds;
			}



	/**
	 * Inverse of parsePeriodToSeconds for status texts: 0 gives the seconds string, 60 the minute
	 * string, 61 to 3599 whole minutes (300 gives "5 " plus the min string), 3600 the hour string,
	 * and larger values whole hours (7200 gives "2 " plus the hours string).
	 */
	private static String formatPeriod(int second) {
		return (second == 0) ? PPApp.appContext.getString(R.string.time_second) : 
			(second == 60) ? PPApp.appContext.getString(R.string.time_minute) : 
				(second > 60 && second < 3600) ? 
						(second / 60) + " " + PPApp.appContext.getString(R.string.time_min) :
							(second == 3600) ? PPApp.appContext.getString(R.string.time_hour) :
								(second / 3600) + " " + PPApp.appContext.getString(R.string.time_hours);
								}
						
	
	
	/**
	 * Linear search that returns the first entry of the given type, or null when none matches or
	 * subscriptions are not loaded yet.
	 */
	private PPNotificationSubscriptions findSubscriptionByType(int type) {

		if (subscriptions != null) {
	
			for (PPNotificationSubscriptions subscriptionItem : subscriptions) {
	
				if (subscriptionItem.type == type) {
					
					return subscriptionItem;
				}
			}
		}
		return null;
			}
	
	
	
	/**
	 * Returns the first option whose parsed seconds equal the given value, or -1 when none does;
	 * e.g. if the option at index 2 parses to 300, 300 gives 2.
	 */
	private int indexOfPeriod(int second) {
		int index = -1;
	
		for (int i=0; i<periodOptions.length; i++) {
			if (parsePeriodToSeconds(periodOptions[i]) == second) {
				index = i;
				break;
			}
		}
		return index;
			}
	
	
	
	private void showMessageDialog(String msg){

		AlertDialog alert;

		// Cannot be cancelled by back or outside taps, so the user must press OK, which only
		// closes the dialog.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);



		alt_bld.setMessage(msg).setCancelable(false)
	     .setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {

	    	 @Override
	    	 public void onClick(DialogInterface dialog, int id) {
	    	 }
	     });



		alert = alt_bld.create();
		alert.show();
	}



	/************************************************************************/
	/*	Handler																*/
	/************************************************************************/

	private static class VideoSettingsHandler extends Handler {

		/**
		 * Weak so a queued message does not keep a finished activity alive through this handler.
		 */
		private final WeakReference<PPVideoSettingsActivity> activityRef;

		public VideoSettingsHandler(PPVideoSettingsActivity activity) {
			this.activityRef = new WeakReference<PPVideoSettingsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			PPVideoSettingsActivity wkRef = (PPVideoSettingsActivity) activityRef.get();
			String m_sNotificationText = "";

			// 7: refresh the settings views, 9: only show the layouts, others are ignored
			switch (msg.what) {

			case 7:
				PPNotificationSubscriptions m_NotificationSubscriptions = wkRef.findSubscriptionByType(7); // 7: Video type
			wkRef.emailToggle.setChecked(m_NotificationSubscriptions.isEmail);
			wkRef.mobileToggle.setChecked(m_NotificationSubscriptions.isPush);

			// For each channel: off shows the disabled text, period 0 shows the plain notification
			// text (also used for mobile), and any other period fills video_setting_text with
			// formatPeriod, e.g. 300 gives "5 " plus the min string.
			if (!wkRef.emailToggle.isChecked()) {
				wkRef.emailStatusText.setText(R.string.video_setting_disable_text);
			} else if (m_NotificationSubscriptions.emailPeriod == 0) {
				wkRef.emailStatusText.setText(R.string.video_setting_email_notification_text);
			} else {
				m_sNotificationText = String.format(wkRef.resources.getString(R.string.video_setting_text), formatPeriod(m_NotificationSubscriptions.emailPeriod));
				wkRef.emailStatusText.setText(m_sNotificationText);
			}
			if (!wkRef.mobileToggle.isChecked()) {
				wkRef.mobileStatusText.setText(R.string.video_setting_disable_text);
			} else if (m_NotificationSubscriptions.pushPeriod == 0) {
				wkRef.mobileStatusText.setText(R.string.video_setting_email_notification_text);
			} else {
				m_sNotificationText = String.format(wkRef.resources.getString(R.string.video_setting_text), formatPeriod(m_NotificationSubscriptions.pushPeriod));
				wkRef.mobileStatusText.setText(m_sNotificationText);
			}

			// The auto delete row is redrawn only once user info and its policy are known; "1"
			// means on, any other value means off.
			if (wkRef.userInfo != null) {
				if (wkRef.userInfo.sFileUploadPolicy != null) {
					if (wkRef.userInfo.sFileUploadPolicy.equals("1")) {
						wkRef.autoDeleteToggle.setChecked(true);
						wkRef.autoDeleteStatusText.setText(R.string.video_setting_auto_delete_text_enable);
					} else {
						wkRef.autoDeleteToggle.setChecked(false);
						wkRef.autoDeleteStatusText.setText(R.string.video_setting_auto_delete_text_diable);
					}
				}
			}
			break;

			case 9:
				break;

			default:
				return;
			}
			// Reached by messages 7 and 9 only, since any other message returns above; the setting
			// rows become visible here.
			wkRef.emailNotificationLayout.setVisibility(View.VISIBLE);
			wkRef.mobileNotificationLayout.setVisibility(View.VISIBLE);
			wkRef.autoDeleteLayout.setVisibility(View.VISIBLE);
			wkRef.autoReplayLayout.setVisibility(View.VISIBLE);
		}
	}
}
