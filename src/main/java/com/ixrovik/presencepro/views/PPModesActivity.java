/*
 * Lets the user switch the location's mode among HOME, AWAY, STAY and TEST, and turn geofencing on
 * or off. Every tap goes through the single modeClickListener. Without the Avantguard service, a
 * mode tap repaints the icons, sends a mode-change request through SessionManager at once and
 * shows progress. With the service, the tap only records a pending flag and opens a keypad, and
 * applyPendingModeChange sends the request once the keypad validates. Replies come back through
 * the ResponseListener callbacks, which onResume registers with both managers and onPause
 * unregisters; a successful scene change ends in a sharing summary dialog or in closing the
 * screen.
 */
package com.ixrovik.presencepro.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ValidationListener;
import com.ixrovik.presencepro.dialogs.PPKeypadDialogFragment;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.geofencing.PPBotGeofencingService;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingActivity;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingService;
import com.ixrovik.presencepro.views.rules.PPEditRulesInModeActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPSceneChangeModel;
import com.ixrovik.virtuoso.models.PPSceneChangeResultModel;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResponseListener so that the ResponseHandler built with this instance can deliver
 * request outcomes to onResponseSuccess and onResponseFailure.
 */
public class PPModesActivity extends Activity implements ResponseListener{

    /**
     * Serves as the log tag, as the key for registering and unregistering the handler with both
     * managers, and as the requester tag on every subscription and mode-change request.
     */
    private static final String logTag = PPModesActivity.class.getSimpleName();

    /**
     * Set to this in onCreate before initViews runs, because initViews may open the help overlay,
     * which needs it; the dialogs and permission checks also use it.
     */
    private Context context;

	private LinearLayout homeLayout;
    private LinearLayout awayLayout;
    private LinearLayout stayLayout;
    private LinearLayout testLayout;
    private View otherModesLayout;
    private View moreLayout;
    private LinearLayout backButton;
    private Button editRulesButton;
    private ImageView moreOptionIcon;

    /**
     * Each mode has an icon and a mask drawn over it; updateModeUi gives the active mode's mask
     * one glyph and light blue, and gives the other masks a second glyph and white.
     */
    private TextView homeIcon, awayIcon, stayIcon, testIcon;
    private TextView homeIconMask, awayIconMask, stayIconMask, testIconMask;
    private TextView stayDescription, testDescription;
    private RelativeLayout geofencingLayout;
    private ToggleButton geofencingToggle;
    private TextView geofencingLabel;

    private AlertDialog messageDialog = null;
    private AlertDialog sharingDialog = null;

    private TextView modeTitle;
    private TextView homeDescription;
    private TextView awayDescription;
    private TextView vacationDescription;
    private TextView sleepDescription;

    /**
     * Written only by the software-subscriptions success reply; updateModeTitle compares it
     * against 2 to pick between two title sets.
     */
    private int subscriptionStatus =0x0;

    private final SessionManager sceneManager = SessionManager.getInstance();
    private final HubHelper subscriptionManager = HubHelper.getInstance();
    /**
     * Constructed with this activity as its listener, so requests registered under logTag report
     * back to the callbacks below.
     */
    private final ResponseHandler handler = new ResponseHandler(this);

    /**
     * Set whenever this screen requests a mode change; processSceneChange reads it to decide
     * whether to empty FriendsManager's cached friend list.
     */
    private boolean modeChanged = false;
    /**
     * Mirrors the mode last painted by updateModeUi, starting at HOME. The tap paths compare
     * against it, so tapping the mode that is already active closes the screen instead of sending
     * a request.
     */
    private String currentMode = "HOME";


    private Dialog helpOverlay = null;
    /**
     * Set just before the keypad opens; the keypad's validation callback applies the pending
     * change only while this is true.
     */
    private boolean needsValidation = false;
    /**
     * Pending flags record which mode the keypad should apply. clearPendingModes runs before any
     * one of them is set, so at most one is true at a time.
     */
    private boolean pendingHome = false;
    private boolean pendingAway = false;
    private boolean pendingVacation = false;
    private boolean pendingSleep = false;
    private boolean pendingStay = false;
    private boolean pendingTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws because content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.modes_activity);
        context = this;
		initViews();
	}

	/**
	 * Binds every view, paints the current mode, shows the TEST row only when the service exists,
	 * routes all clicks to one listener, loads the icon fonts and may show the help overlay.
	 */
	public void initViews(){

		homeIcon = (TextView)findViewById(R.id.iv_home);
		homeIconMask = (TextView)findViewById(R.id.iv_home_mask);
		awayIcon = (TextView)findViewById(R.id.iv_away);
		awayIconMask = (TextView)findViewById(R.id.iv_away_mask);
		stayIcon = (TextView)findViewById(R.id.iv_stay);
		stayIconMask = (TextView)findViewById(R.id.iv_stay_mask);
        testIcon = (TextView)findViewById(R.id.iv_test);
        testIconMask = (TextView)findViewById(R.id.iv_test_mask);
		moreOptionIcon = (ImageView)findViewById(R.id.iv_more_option);
		homeLayout = (LinearLayout)findViewById(R.id.rl_home);
		homeLayout = (LinearLayout)findViewById(R.id.rl_home);
		awayLayout = (LinearLayout)findViewById(R.id.rl_away);
        stayLayout = (LinearLayout)findViewById(R.id.rl_stay);
        testLayout = (LinearLayout)findViewById(R.id.rl_test);
		otherModesLayout = findViewById(R.id.rl_other_modes);
		moreLayout = findViewById(R.id.rl_more);
		backButton = (LinearLayout)findViewById(R.id.btn_back);
		editRulesButton = (Button)findViewById(R.id.btn_edit_rules);
		geofencingLayout = (RelativeLayout)findViewById(R.id.rl_geofencing);
		geofencingToggle = (ToggleButton)findViewById(R.id.tb_geofencing_toggle_on_off);
		geofencingLabel = (TextView)findViewById(R.id.tv_geofencing_label);
		modeTitle = (TextView)findViewById(R.id.tv_mode_title);
		homeDescription = (TextView)findViewById(R.id.tv_home_sub);
		awayDescription = (TextView)findViewById(R.id.tv_away_sub);
		vacationDescription = (TextView)findViewById(R.id.tv_vacation_sub);
		stayDescription = (TextView)findViewById(R.id.tv_stay_sub);
		sleepDescription = (TextView)findViewById(R.id.tv_sleep_sub);
        testDescription = (TextView)findViewById(R.id.tv_test_sub);

        // Reads the mode from SessionManager so the screen opens showing the real mode;
        // updateModeUi also sets currentMode from it.
        String state = sceneManager.getCurrentMode();
        updateModeUi(state);

        if(sceneManager.hasAvantguardService()){
            testLayout.setVisibility(View.VISIBLE);
        }else{
            testLayout.setVisibility(View.GONE);
        }

		// All clickable views share one listener, which dispatches on the view ID.
		homeLayout.setOnClickListener(modeClickListener);
		awayLayout.setOnClickListener(modeClickListener);
		stayLayout.setOnClickListener(modeClickListener);
        testLayout.setOnClickListener(modeClickListener);
		moreLayout.setOnClickListener(modeClickListener);
		backButton.setOnClickListener(modeClickListener);
		editRulesButton.setOnClickListener(modeClickListener);
		geofencingLayout.setOnClickListener(modeClickListener);
		geofencingToggle.setOnClickListener(modeClickListener);

        // Each mode icon gets its typeface and glyph from IconFonts by name. Each mask gets the
        // type-0 typeface, so the glyphs updateModeUi writes into it render in that font.
        homeIcon.setTypeface(IconFonts.fontLoader.getTypeface("home", -1));
        homeIcon.setText(IconFonts.fontLoader.getIconCode("home", -1));
        homeIconMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        awayIcon.setTypeface(IconFonts.fontLoader.getTypeface("away", -1));
        awayIcon.setText(IconFonts.fontLoader.getIconCode("away", -1));
        awayIconMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        stayIcon.setTypeface(IconFonts.fontLoader.getTypeface("stay", -1));
        stayIcon.setText(IconFonts.fontLoader.getIconCode("stay", -1));
        stayIconMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        testIcon.setTypeface(IconFonts.fontLoader.getTypeface("test", -1));
        testIcon.setText(IconFonts.fontLoader.getIconCode("test", -1));
        testIconMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        // The header icon gets a fixed glyph in the type-0 icon font.
        TextView tv = (TextView) findViewById(R.id.tv_icon);
        tv.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));
        tv.setText("\uea2e");



        // The overlay appears until the user dismisses it once, because dismissal clears this
        // setting.
        if (PPApp.appSettings.shouldShowModesHelpOverlay()) {
            showHelpOverlay();
        }
    }


    /**
     * Shows a full-screen translucent dialog with the app name formatted into the help text. Both
     * its background and its okay button route to modeClickListener, whose matching case dismisses
     * it.
     */
    private void showHelpOverlay() {
        helpOverlay = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        helpOverlay.setContentView(R.layout.help_overlay_modes);
        RelativeLayout layout=(RelativeLayout)helpOverlay.findViewById(R.id.rl_modes_overlayLayout);

        TextView tvHelpOverLay=(TextView)helpOverlay.findViewById(R.id.tv_modes_help_text);
        tvHelpOverLay.setText(String.format(context.getString(R.string.mode_helpoverlay), context.getString(R.string.app_name)));
        Button btnOkay = (Button) helpOverlay.findViewById(R.id.btn_okay);

        layout.setOnClickListener(modeClickListener);
        btnOkay.setOnClickListener(modeClickListener);
        helpOverlay.show();
    }




	/**
	 * Handles every tap on the screen and on the help overlay by view ID. Unknown IDs fall through
	 * to default and do nothing.
	 */
	View.OnClickListener modeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;

				case R.id.btn_edit_rules:
					Intent it = new Intent(PPModesActivity.this, PPEditRulesInModeActivity.class);
					startActivity(it);
					break;

				// Example without the service: currentMode is HOME, so AWAY becomes current, the
				// icons repaint, the request is sent and progress shows until case 127 answers.
				// With the service, the tap only sets pendingAway and waits for the keypad.
				case R.id.rl_away:
					if(sceneManager.hasAvantguardService()){
						needsValidation = true;
						clearPendingModes();
						pendingAway = true;
						showMonitorKeypad();
					}else{
						if (!currentMode.equals("AWAY")) {
							currentMode = "AWAY";
							modeChanged = true;

							// The screen repaints before the server answers. On failure,
							// onResponseFailure shows an error dialog, and its button closes the
							// activity.
							updateModeUi("AWAY");

                            SessionManager sceneManager = SessionManager.getInstance();
                            sceneManager.requestModeChange(logTag, "AWAY");
							// The progress dialog stays up until either response callback
							// dismisses it.
							DialogHelper.showProgress(context, false);
						} else {
							// Tapping the mode that is already active just leaves the screen.
							finish();
						}
					}

					break;

				// TEST follows the same two paths as AWAY: the keypad when the service exists,
				// otherwise a direct request.
				case R.id.rl_test:
					if(sceneManager.hasAvantguardService()){
						needsValidation = true;
						clearPendingModes();
						pendingTest = true;
						showMonitorKeypad();
					}else{
						if (!currentMode.equals("TEST")) {
							currentMode = "TEST";
							modeChanged = true;

							updateModeUi("TEST");

                            SessionManager sceneManager = SessionManager.getInstance();
                            sceneManager.requestModeChange(logTag, "TEST");
							DialogHelper.showProgress(context, false);
						} else {
							finish();
						}
					}

					break;

				case R.id.rl_geofencing:
                    // From Android M on, the runtime location permission is checked first. If it
                    // is missing, a request is made with code 6, and onRequestPermissionsResult
                    // continues the flow. On older versions the permission is granted at install,
                    // so the flow goes straight to the in-app consent check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            AppUtils.requestPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION, 6 );
                        }else{
                            //Permission already granted
                            if(!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location")){
                                // The per-user "Location" consent in app settings is separate from
                                // the OS permission; without it the user is asked first.
                                promptGeofencingPermission();
                            }else{
                                // The row tap passes false, so the bot geofencing service is not
                                // told of this change.
                                enableGeofencing( false);
                            }
                        }
                    }else{
                        if(!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location")){
                            promptGeofencingPermission();
                        }else{
                            enableGeofencing( false);
                        }
                    }
					break;

                // ToggleButton flips its checked state before the click listener runs, so
                // handleGeofencingToggle sees the new state. It passes true so the bot service
                // learns of the user's change.
                case R.id.tb_geofencing_toggle_on_off:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            AppUtils.requestPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION, 6 );
                        }else{
                            //Permission already granted
                            handleGeofencingToggle(true);
                        }
                    }else{
                        handleGeofencingToggle(true);
                    }

					break;

				case R.id.rl_home:
					if(sceneManager.hasAvantguardService()){
						needsValidation = true;
						clearPendingModes();
						pendingHome = true;
						showMonitorKeypad();
					}else{
						if (!currentMode.equals("HOME")) {
							currentMode = "HOME";
							modeChanged = true;

							updateModeUi("HOME");

                            SessionManager sceneManager = SessionManager.getInstance();
                            sceneManager.requestModeChange(logTag, "HOME");
							DialogHelper.showProgress(context, false);
						} else {
							finish();
						}
					}

					break;

				// Expands or collapses the extra-modes section and swaps the arrow image.
				// Expanding also reveals the STAY and TEST descriptions.
				case R.id.rl_more:
					if(otherModesLayout.getVisibility() == View.VISIBLE){
						otherModesLayout.setVisibility(View.GONE);
						moreOptionIcon.setImageResource(R.drawable.more_options_down);
					}else{
						otherModesLayout.setVisibility(View.VISIBLE);
						moreOptionIcon.setImageResource(R.drawable.more_options_up);
					    stayDescription.setVisibility(View.VISIBLE);
						testDescription.setVisibility(View.VISIBLE);
					}
					break;

				case R.id.rl_stay:
					if(sceneManager.hasAvantguardService()){
						needsValidation = true;
						clearPendingModes();
						pendingStay = true;
						showMonitorKeypad();
					}else{
						if (!currentMode.equals("STAY")) {
							currentMode = "STAY";
							modeChanged = true;

							updateModeUi("STAY");

                            SessionManager sceneManager = SessionManager.getInstance();
                            sceneManager.requestModeChange(logTag, "STAY");
							DialogHelper.showProgress(context, false);
						} else {
							finish();
						}
					}

					break;

				// The okay button and a tap anywhere on the overlay both close it and store that
				// it should not be shown again.
				case R.id.btn_okay:
				case R.id.rl_modes_overlayLayout:
					helpOverlay.dismiss();
					PPApp.appSettings.setShowModesHelpOverlay(false);
					break;


				default:
					break;

			}
		}
	};

	/**
	 * Handlers are registered before the subscriptions request below, so its reply reaches this
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        subscriptionManager.registerHandler(handler, logTag);
        sceneManager.registerHandler(handler, logTag);

		// Syncs the toggle and label with the stored per-user flag, then re-applies it without
		// notifying the server. Stored enabled: the toggle is checked, handleGeofencingToggle sees
		// the flag already set and does nothing. Stored disabled: the toggle is unchecked, and
		// disableGeofencing(false) stops the geofencing service and writes false again.
		if (PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId())){
			geofencingToggle.setChecked(true);
			geofencingLabel.setText(String.format(context.getString(R.string.label_geofencing_enabled)));

            handleGeofencingToggle(false);
		} else {
			geofencingToggle.setChecked(false);
			geofencingLabel.setText(String.format(context.getString(R.string.label_geofencing_disabled)));

            handleGeofencingToggle(false);
		}

		// Asked again on every resume; case 238 in onResponseSuccess then refreshes the title, the
		// mode icons and the descriptions.
		subscriptionManager.requestSoftwareSubscriptions(logTag);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregisters under the same logTag key that onResume used to register.
		subscriptionManager.unregisterHandler(logTag);
        sceneManager.unregisterHandler(logTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing, so no dialog window outlives the activity, and drops
		// the references.
		if (sharingDialog != null) {
			sharingDialog.dismiss();
			sharingDialog = null;
		}

		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    /* Start Response Handlers */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result,
                                  String tag) {
        // Dispatches on the request ID; other IDs are ignored.
        switch (reqid) {
            case 238: // REQ_GET_SOFTWARE_SUBSCRIPTIONS
                // Reads the subscription status first, because updateModeTitle depends on it, then
                // repaints from the session's current mode.
                subscriptionStatus = subscriptionManager.getSubscriptionStatus();
                String state = sceneManager.getCurrentMode();
                updateModeTitle(state);
                updateModeUi(state);
                showSubscriptionFields();
                Logger.logDebug(logTag, "REQ_GET_SOFTWARE_SUBSCRIPTIONS SUCCESS");
                break;
            case 127: // REQ_POST_CHANGE_SCENE_AT_LOCATION
                // After the progress dialog is dismissed, processSceneChange either shows the
                // sharing dialog or finishes the activity.
                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }
                processSceneChange();
                Logger.logDebug(logTag, "REQ_POST_CHANGE_SCENE_AT_LOCATION SUCCESS");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2,
                                  Object result, String tag) {
        // The progress dialog is dismissed for every failed request, whatever its ID.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        Message msg = handler.obtainMessage(reqid, arg1, arg2, result);
        switch (reqid) {
            case 238: // REQ_GET_SOFTWARE_SUBSCRIPTIONS
                Logger.logError(logTag, "REQ_GET_SOFTWARE_SUBSCRIPTIONS FAILURE");
                break;
            case 127: // REQ_POST_CHANGE_SCENE_AT_LOCATION
                // The error dialog cannot be cancelled; its dismiss button finishes the activity.
                showErrorDialog(context.getString(R.string.modes_unable_to_update_try_again));
                Logger.logError(logTag, "REQ_POST_CHANGE_SCENE_AT_LOCATION FAILURE");
                break;
            default:
                break;
        }

        msg.recycle();
    }
    /* End Response Handlers */

    private void handleGeofencingToggle(boolean needNotifyServer) {
        // Checked and not yet enabled: asks for in-app consent or enables. Checked and already
        // enabled: does nothing. Unchecked: disables. needNotifyServer is passed through so the
        // bot service hears only about changes the caller asks to report.
        if (geofencingToggle.isChecked()) {
            if (!PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId())) {
                if (!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location")) {
                    promptGeofencingPermission();
                } else {
                    enableGeofencing(needNotifyServer);
                }
            }
        } else {
            disableGeofencing(needNotifyServer);
        }
    }

    /**
     * Reads the scene-change result held by SessionManager and collects the friends affected
     * across all devices now shared and all devices no longer shared.
     */
    private void processSceneChange() {
        SessionManager sceneMgr = SessionManager.getInstance();
        PPSceneChangeResultModel scr = sceneMgr.getSceneChangeResult();

        List<PPFriendsInfoModel> shareFriends = new ArrayList<PPFriendsInfoModel>();
        List<PPSceneChangeModel> shareDevices = scr.getSharedDevices();
        for (PPSceneChangeModel shareModel : shareDevices) {
            shareFriends.addAll(shareModel.getFriends());
        }

        // Drop friends listed more than once (same user ID)
        for(int i=0; i<shareFriends.size(); i++)
        {
            // j walks down from the end to i+1, so removing index j never shifts an index the loop
            // has yet to visit, and the first occurrence is the one kept. With user IDs [5,7,5,5],
            // i=0 removes indexes 3 and 2, leaving [5,7].
            for(int j=shareFriends.size()-1;j>i;j--)
            {
                if(shareFriends.get(i).getUserID() == shareFriends.get(j).getUserID())
                {
                    shareFriends.remove(j);
                }
            }
        }

        List<PPFriendsInfoModel> stopFriends = new ArrayList<PPFriendsInfoModel>();
        List<PPSceneChangeModel> stopDevices = scr.getStopSharingDevices();
        for (PPSceneChangeModel stopModel : stopDevices) {
            stopFriends.addAll(stopModel.getFriends());
        }

        // The same removal of repeated user IDs, applied to the friends who stopped sharing.
        for(int i=0; i<stopFriends.size(); i++)
        {
            for(int j=stopFriends.size()-1;j>i;j--)
            {
                if(stopFriends.get(i).getUserID() == stopFriends.get(j).getUserID())
                {
                    stopFriends.remove(j);
                }
            }
        }

        if (modeChanged) {
            // FriendsManager's cached list is emptied only when this screen requested a mode
            // change.
            FriendsManager.getInstance().getFriends().clear();
        }

        // With nobody gained or lost, the screen closes at once; otherwise the dialog's button
        // closes it.
        if (shareFriends.size() > 0 || stopFriends.size() > 0) {
            showSharingDialog(shareFriends, stopFriends);
        } else {
            finish();
        }
    }


    /**
     * With status 2, HOME, AWAY and STAY take the disarmed, full-armed and part-armed titles.
     * Otherwise they take the mode titles, and STAY reuses the home title. Any other state, TEST
     * included, leaves the title unchanged.
     */
    private void updateModeTitle(String state) {
        // subscription status 2 means the monitoring service is active
        if ("HOME".equals(state)) {
            if (subscriptionStatus == 2) {
                modeTitle.setText(getString(R.string.modes_disarmed_title));
            } else {
                modeTitle.setText(getString(R.string.home_mode_title));
            }
        } else if ("AWAY".equals(state)) {
            if (subscriptionStatus == 2) {
                modeTitle.setText(getString(R.string.modes_fullarmed_title));
            } else {
                modeTitle.setText(getString(R.string.away_mode_title));
            }
        } else if ("STAY".equals(state)) {
            if (subscriptionStatus == 2) {
                modeTitle.setText(getString(R.string.modes_partarmed_title));
            } else {
                modeTitle.setText(getString(R.string.home_mode_title));
            }
        }

    }


    private void updateModeUi(String state) {
        // The first SessionManager predicate that accepts the state wins. A state none of the four
        // accept changes nothing, currentMode included.
        if (SessionManager.getInstance().isHomeMode(state)) {
            currentMode = "HOME";
            homeIconMask.setText("\uea88");
            homeIcon.setTextColor(getResources().getColor(R.color.light_blue));
            awayIconMask.setText("\uea89");
            awayIcon.setTextColor(getResources().getColor(R.color.white));
            stayIconMask.setText("\uea89");
            stayIcon.setTextColor(getResources().getColor(R.color.white));
            testIconMask.setText("\uea89");
            testIcon.setTextColor(getResources().getColor(R.color.white));

            homeLayout.setBackgroundResource(R.drawable.bg_round_light_rect_top);
            awayLayout.setBackgroundResource(R.drawable.list_modes_bg);
            // For HOME and AWAY the extra-modes section collapses behind the More row.
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            moreOptionIcon.setImageResource(R.drawable.more_options_down);
            otherModesLayout.setVisibility(View.GONE);
        } else if (SessionManager.getInstance().isAwayMode(state)) {
            currentMode = "AWAY";
            homeIconMask.setText("\uea89");
            homeIcon.setTextColor(getResources().getColor(R.color.white));
            awayIconMask.setText("\uea88");
            awayIcon.setTextColor(getResources().getColor(R.color.light_blue));
            stayIconMask.setText("\uea89");
            stayIcon.setTextColor(getResources().getColor(R.color.white));
            testIconMask.setText("\uea89");
            testIcon.setTextColor(getResources().getColor(R.color.white));

            homeLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            awayLayout.setBackgroundResource(R.drawable.list_bg);
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            moreOptionIcon.setImageResource(R.drawable.more_options_down);
            otherModesLayout.setVisibility(View.GONE);
        } else if (SessionManager.getInstance().isStayMode(state)) {
            currentMode = "STAY";
            homeIconMask.setText("\uea89");
            homeIcon.setTextColor(getResources().getColor(R.color.white));
            awayIconMask.setText("\uea89");
            awayIcon.setTextColor(getResources().getColor(R.color.white));
            stayIconMask.setText("\uea88");
            stayIcon.setTextColor(getResources().getColor(R.color.light_blue));
            testIconMask.setText("\uea89");
            testIcon.setTextColor(getResources().getColor(R.color.white));

            homeLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            awayLayout.setBackgroundResource(R.drawable.list_modes_bg);
            stayLayout.setBackgroundResource(R.drawable.list_bg);
            testLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            // For STAY and TEST the extra-modes section stays open and the More row hides, so the
            // active mode remains visible.
            moreLayout.setVisibility(View.GONE);
            otherModesLayout.setVisibility(View.VISIBLE);

        } else if (SessionManager.getInstance().isTestMode(state)) {
            currentMode = "TEST";
            homeIconMask.setText("\uea89");
            homeIcon.setTextColor(getResources().getColor(R.color.white));
            awayIconMask.setText("\uea89");
            awayIcon.setTextColor(getResources().getColor(R.color.white));
            stayIconMask.setText("\uea89");
            stayIcon.setTextColor(getResources().getColor(R.color.white));
            testIconMask.setText("\uea88");
            testIcon.setTextColor(getResources().getColor(R.color.light_blue));

            homeLayout.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            awayLayout.setBackgroundResource(R.drawable.list_modes_bg);
            stayLayout.setBackgroundResource(R.drawable.list_modes_bg);
            testLayout.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
            moreLayout.setVisibility(View.GONE);
            otherModesLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Shows five descriptions regardless of subscriptionStatus; the TEST description is revealed
     * only by expanding the More row.
     */
    private void showSubscriptionFields() {
        {
            homeDescription.setVisibility(View.VISIBLE);
            awayDescription.setVisibility(View.VISIBLE);
            vacationDescription.setVisibility(View.VISIBLE);
            sleepDescription.setVisibility(View.VISIBLE);
            stayDescription.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Kept in messageDialog so onDestroy can dismiss it; pressing its button finishes the
     * activity.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(msg);
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        messageDialog = alt_bld.create();
        messageDialog.show();
    }

	/**
	 * Yes stores the per-user "Location" consent and enables geofencing with server notification.
	 * No calls disableGeofencing(false), which also unchecks the toggle.
	 */
	private void promptGeofencingPermission() {
        Dialogs.showYesNoDialog(context, String.format(context.getString(R.string.prompt_geofencing_title), context.getString(R.string.app_name))
				, String.format(context.getString(R.string.prompt_geofencing_message), context.getString(R.string.app_name))
				, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PPApp.appSettings.setPermissionAllowed(PPApp.appSettings.getUserId(), "Location", true);
				enableGeofencing(true);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disableGeofencing(false);
			}
		});
	}

	private void enableGeofencing(boolean needNotifyServer) {
		// The toggle is not touched here; after the user returns from PPGeofencingActivity,
		// onResume re-syncs it from this stored flag.
		PPApp.appSettings.setGeofencingEnabled(PPApp.appSettings.getUserId(), true);

		geofencingLabel.setText(String.format(getString(R.string.label_geofencing_enabled)));

        // The bot service is told through an intent extra carrying the enabled state.
        if (needNotifyServer) {
            // tell the bot geofencing service that geofencing was enabled
            Intent botGeofencingIntent = new Intent(this, PPBotGeofencingService.class);
            botGeofencingIntent.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_ENABLED);
            startService(botGeofencingIntent);
        }

		// Starts the geofencing service, then opens the geofencing screen.
		startService(new Intent(this, PPGeofencingService.class));
		startActivity(new Intent(this, PPGeofencingActivity.class));
	}

	private void disableGeofencing(boolean needNotifyServer) {
        // The bot service is notified before the stored flag is cleared and the service stopped.
        if (needNotifyServer) {
            // tell the bot geofencing service that geofencing was disabled
            Intent botGeofencingIntent = new Intent(this, PPBotGeofencingService.class);
            botGeofencingIntent.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_DISABLED);
            startService(botGeofencingIntent);
        }

		PPApp.appSettings.setGeofencingEnabled(PPApp.appSettings.getUserId(), false);
		stopService(new Intent(this, PPGeofencingService.class));
		geofencingLabel.setText(String.format(getString(R.string.label_geofencing_disabled)));
		// Unchecks the toggle so it matches the disabled state, including after a declined consent
		// prompt.
		geofencingToggle.setChecked(false);
	}


	/**
	 * Builds one message from both lists. Example: one friend gained and three lost gives the
	 * sharing text with "1" and the singular label, then the not-sharing text with "3" and the
	 * plural label. A single lost friend is named instead of counted.
	 */
	public void showSharingDialog(final List<PPFriendsInfoModel> sharedList, List<PPFriendsInfoModel> stoppedList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PPModesActivity.this);
		StringBuilder sb = new StringBuilder();


        if (stoppedList != null && sharedList != null) {
            // Anyone equal to an entry in sharedList is dropped from stoppedList before counting,
            // so one friend is not reported as both gained and lost.
            stoppedList.removeAll(sharedList);
        }

        int shareCount = sharedList.size();
		if (shareCount > 0) {
			sb.append(getString(R.string.msg_now_sharing_device_alert));
			sb.append(shareCount);
			if (shareCount == 1) {
				sb.append(" ").append(getString(R.string.label_person));
			} else {
				sb.append(" ").append(getString(R.string.label_people));
			}
		}

        int stopCount = stoppedList.size();
        if (stopCount > 0) {
            sb.append(getString(R.string.msg_not_sharing_device_alert));
            if (stopCount == 1) {
                PPFriendsInfoModel friend = stoppedList.get(0);
                if (friend != null) {
                    sb.append(" ").append(friend.getFullName()).append('\n').append('\n');
                }
            } else {
                sb.append(stopCount);
                sb.append(" ").append(getString(R.string.label_people));
            }
        }

        // The friends-tab hint is always appended, even when a section above is empty.
        sb.append(getString(R.string.msg_tab_into_friends));

		// The dialog can be cancelled with back, which leaves the activity open; only the dismiss
		// button finishes it.
		builder.setMessage(sb.toString())
				.setCancelable(true)
				.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		sharingDialog = builder.create();
		sharingDialog.show();
	}

    /**
     * Shows the keypad fragment. Its listener applies the pending mode only after validation
     * succeeds; closing the keypad without success sends nothing.
     */
    private void showMonitorKeypad() {

        PPKeypadDialogFragment dialogFragment= new PPKeypadDialogFragment();
        dialogFragment.setValidationListener(new ValidationListener() {
            @Override
            public void onValidated() {
                Logger.logDebug(logTag, "Validation Success, Skip monitor setting for mode change");

                if (needsValidation) {
                    applyPendingModeChange();
                }

            }
        });
        dialogFragment.show(getFragmentManager(), "PPMonitorKeypadDialogFragment");

    }


    /**
     * A keypad left without success leaves its flag set; the next choice drops it.
     */
    private void clearPendingModes() {
        pendingHome = pendingAway = pendingVacation = pendingSleep = pendingStay = pendingTest = false;
    }

    /**
     * Applies whichever pending flag is set, in the order HOME, AWAY, VACATION, SLEEP, STAY, TEST.
     * Each branch mirrors the direct tap path: a different mode repaints and is requested, while
     * the already-active mode finishes the screen.
     */
    private void applyPendingModeChange() {
        if (pendingHome) {
            if (!currentMode.equals("HOME")) {
                currentMode = "HOME";
                modeChanged = true;

                updateModeUi("HOME");

                sceneManager.requestModeChange(logTag, "HOME");
            } else {
                finish();
            }
        } else if (pendingAway) {
            if (!currentMode.equals("AWAY")) {
                currentMode = "AWAY";
                modeChanged = true;
                updateModeUi("AWAY");
                sceneManager.requestModeChange(logTag, "AWAY");
            } else {
                finish();
            }
        } else if (pendingVacation) {
            if (!currentMode.equals("VACATION")) {
                currentMode = "VACATION";
                modeChanged = true;
                updateModeUi("VACATION");

                sceneManager.requestModeChange(logTag, "VACATION");
            } else {
                finish();
            }
        } else if (pendingSleep) {
            if (!currentMode.equals("SLEEP")) {
                currentMode = "SLEEP";
                updateModeUi("SLEEP");

                sceneManager.requestModeChange(logTag, "SLEEP");
            } else {
                finish();
            }
        } else if (pendingStay) {
            if (!currentMode.equals("STAY")) {
                currentMode = "STAY";
                modeChanged = true;

                updateModeUi("STAY");

                sceneManager.requestModeChange(logTag, "STAY");
            } else {
                finish();
            }
        } else if (pendingTest) {
            if (!currentMode.equals("TEST")) {
                currentMode = "TEST";
                modeChanged = true;

                updateModeUi("TEST");

                sceneManager.requestModeChange(logTag, "TEST");
            } else {
                finish();
            }
        }

        // Progress is shown after the branch, and the scene-change callbacks dismiss it.
        DialogHelper.showProgress(context, false);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 6, the location request made by the geofencing taps, is handled.
        switch (requestCode) {
            case 6: {
                // The permission is checked again rather than by reading grantResults. On a grant
                // the flow continues to the consent check; a denial does nothing.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //Permission granted
                    if (!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location")) {
                        promptGeofencingPermission();
                    } else {
                        enableGeofencing(false);
                    }
                }
                return;
            }
        }
    }


}
