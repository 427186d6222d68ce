/*
 * Builds the settings screen, whose rows open other activities or change locally stored settings
 * such as identity lock, geofencing and help overlays. On every onStart the fragment registers one
 * ResponseHandler with four singleton managers under the tag "PPSettingFragment", rebinds all
 * views in initViews and then requests software subscriptions and firmware jobs. The replies
 * arrive by request id in onResponseSuccess or onResponseFailure, which choose the pro or free
 * header and whether the firmware jobs row is shown. Sign-out is a chain of two requests: deleting
 * the notification registration, then either an immediate local logout or a server logout, ending
 * in logoutAndRedirect. Geofencing state is a per-user flag in PPApp.appSettings, mirrored by a
 * static toggle and a static context that the static geofencing methods read, so those methods
 * work only after onStart has run at least once.
 */
package com.ixrovik.presencepro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ValidationListener;
import com.ixrovik.presencepro.dialogs.PPKeypadDialogFragment;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.geofencing.PPBotGeofencingService;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingActivity;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingService;
import com.ixrovik.presencepro.views.monitor.PPMonitorSettingActivity;
import com.ixrovik.presencepro.views.notifications.PPNotificationConfirmListActivity;
import com.ixrovik.presencepro.views.settings.PPSettingAboutActivity;
import com.ixrovik.presencepro.views.settings.PPSettingAccountInfoActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFeedbackActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFirmwareJobsActivity;
import com.ixrovik.presencepro.views.settings.PPSettingPrivacyPolicyActivity;
import com.ixrovik.presencepro.views.settings.PPSettingTermsOfUseActivity;
import com.ixrovik.presencepro.views.videos.PPVideoSettingsActivity;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.session.DataManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;

/**
 * Setting UI Fragment.
 *
 */
public class SettingsFragment extends Fragment implements ResponseListener {

    /**
     * Static so the static geofencing methods can use it; it is reassigned in every onStart to the
     * host activity, and logoutAndRedirect and the location permission request cast it to
     * Activity.
     */
    private static Context context = null;
    /**
     * Replaced with a new empty list on every onStart.
     */
    private static ArrayList<PPServicePlanModel> servicePlans = null;

    /**
     * All four managers are shared singletons; each receives the same handler and tag in onStart
     * and loses it in onStop.
     */
    private final HubHelper planManager = HubHelper.getInstance();
    private final DataManager dataManager = DataManager.getInstance();
    private final SessionManager profileManager = SessionManager.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();

    /**
     * Results for every registered manager come back through this handler to onResponseSuccess or
     * onResponseFailure.
     */
    private final ResponseHandler handler = new ResponseHandler(this);

    private LinearLayout settingLayout;

    /**
     * Hidden again in onResume and in both showProState and showFreeState, so it is never left
     * visible after a subscription reply.
     */
    private RelativeLayout settingLogoLayout = null;
    private RelativeLayout proStatusLayout = null;
    private RelativeLayout loadingTextLayout = null;
    private RelativeLayout firmwareJobsLayout = null;
    private RelativeLayout signOutLayout = null;
    private RelativeLayout accountLayout = null;
    private RelativeLayout videoSettingsLayout = null;
    private RelativeLayout notificationsLayout = null;
    private RelativeLayout monitorLayout = null;
    private RelativeLayout identityLayout = null;
    private RelativeLayout geofencingLayout = null;
    private RelativeLayout helpOverlayLayout = null;
    private RelativeLayout faqLayout = null;
    private RelativeLayout featureLayout = null;
    private RelativeLayout problemLayout = null;
    private RelativeLayout aboutLayout = null;
    private RelativeLayout termsLayout = null;
    private RelativeLayout policyLayout = null;
    private RelativeLayout facebookLayout = null;
    private RelativeLayout youtubeLayout = null;
    private RelativeLayout twitterLayout = null;

    private TextView featureText = null;
    private TextView problemText = null;
    private TextView proTypeText = null;
    private TextView proStatusText = null;

    private ImageView freeUserIcon = null;
    private ImageView proUserIcon = null;

    /**
     * Static so enableGeofencing, disableGeofencing and toggleGeofencing can keep it in step with
     * the stored flag; it stays null until initViews has run, which those methods need first.
     */
    private static ToggleButton geofencingToggle;
    private ToggleButton identityToggle;

    private TextView featureIcon = null;
    private TextView problemIcon = null;

    private Button resetButton = null;
    /**
     * Index of the chosen item in the sign-out dialog: 0 means this device and 1 means all
     * devices. It is reset to 0 whenever the dialog opens and read again when request 179
     * succeeds.
     */
    private int selectedSignOutOption = 0;

    /**
     * One-shot flag taken from the "ShowFAQ" argument and cleared in initViews after the FAQ
     * activity is started.
     */
    private boolean showFaq = false;

    /**
     * Filled from getView in onStart; every findViewById in initViews and showFreeState goes
     * through it.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View _view = inflater.inflate(R.layout.settings_fragment, container, false);
        final Bundle data = getArguments();

        if (data != null) {
            // The key is removed from the arguments Bundle after it is read, so a later
            // onCreateView with the same arguments does not open the FAQ again.
            if (data.containsKey("ShowFAQ")) {
                showFaq = data.getBoolean("ShowFAQ");
                data.remove("ShowFAQ");
            }
        }
        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up here rather than in onCreateView, so listeners, icons and visibility
        // are rebound every time the fragment starts.
        rootView = this.getView();
        context = this.getActivity();
        servicePlans = new ArrayList<>();
        // The progress dialog is dismissed by whichever success or failure reply arrives first
        // while it is showing.
        DialogHelper.showProgress(context, false);

        // Handlers are registered before the requests below are issued, so no response arrives
        // unhandled. They are removed in onStop under the same tag string, and the two tags must
        // match.
        planManager.registerHandler(handler, "PPSettingFragment");
        dataManager.registerHandler(handler, "PPSettingFragment");
        profileManager.registerHandler(handler, "PPSettingFragment");
        deviceManager.registerHandler(handler, "PPSettingFragment");

        // Views must exist before the requests go out, because the replies write straight to
        // fields set by initViews.
        initViews();

        // The subscription reply comes back as request 238 (REQ_GET_SOFTWARE_SUBSCRIPTIONS); case
        // 169 in onResponseSuccess reads deviceManager.getFirmwareJobs() to decide whether that
        // row is shown.
        planManager.requestSoftwareSubscriptions("PPSettingFragment");
        deviceManager.requestFirmwareJobs("PPSettingFragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes, under the same tag used in onStart, the handler entry for each of the four
        // managers; onStart registers them again.
        planManager.unregisterHandler("PPSettingFragment");
        dataManager.unregisterHandler("PPSettingFragment");
        profileManager.unregisterHandler("PPSettingFragment");
        deviceManager.unregisterHandler("PPSettingFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the pro status row on each resume, whatever the last subscription reply was.
        proStatusLayout.setVisibility(View.GONE);

        // Syncs the toggle from the stored flag and then applies it without notifying the server.
        // If the flag is true, the toggle is checked, toggleGeofencing finds geofencing already
        // enabled and does nothing. If the flag is false, the toggle is unchecked and
        // disableGeofencing(false) stops PPGeofencingService and writes false again.
        if (PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId())) {
            geofencingToggle.setChecked(true);
            toggleGeofencing(false);
        } else {
            geofencingToggle.setChecked(false);
            toggleGeofencing(false);
        }

    }

    /**
     * Initialize view
     */
    private void initViews() {
        // Every clickable row shares clickListener, which tells rows apart by comparing view
        // references. Each icon is a TextView that gets its typeface and glyph text from IconFonts
        // by icon name.
        settingLogoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_logo);
        settingLogoLayout.setOnClickListener(clickListener);

        proStatusLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_get_pro_status);
        proStatusLayout.setOnClickListener(clickListener);

        proTypeText = (TextView) rootView.findViewById(R.id.tv_pro_type);
        proStatusText = (TextView) rootView.findViewById(R.id.tv_pro_status);
        TextView proIcon = (TextView) rootView.findViewById(R.id.iv_pro_video);
        proIcon.setTypeface(IconFonts.fontLoader.getTypeface("get-pro", -1));
        proIcon.setText(IconFonts.fontLoader.getIconCode("get-pro", -1));

        loadingTextLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_loading_text);
        // The loading text row is always hidden in this class.
        loadingTextLayout.setVisibility(View.GONE);

        firmwareJobsLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_settings_firmware_jobs);
        firmwareJobsLayout.setOnClickListener(clickListener);
        TextView firmwareJobsIcon = (TextView) firmwareJobsLayout.findViewById(R.id.icon_firmware_jobs);
        firmwareJobsIcon.setTypeface(IconFonts.fontLoader.getTypeface("test", -1));
        firmwareJobsIcon.setText(IconFonts.fontLoader.getIconCode("test", -1));
        // Starts hidden; only a successful case 169 reply with a non-empty firmware job list shows
        // it.
        firmwareJobsLayout.setVisibility(View.GONE);

        signOutLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_setting_signout);
        signOutLayout.setOnClickListener(clickListener);
        TextView signOutIcon = (TextView) signOutLayout.findViewById(R.id.icon_sign_out);
        signOutIcon.setTypeface(IconFonts.fontLoader.getTypeface("sign-out", -1));
        signOutIcon.setText(IconFonts.fontLoader.getIconCode("sign-out", -1));

        accountLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_setting_account);
        accountLayout.setOnClickListener(clickListener);
        TextView accountInfoIcon = (TextView) accountLayout.findViewById(R.id.icon_account_info);
        accountInfoIcon.setTypeface(IconFonts.fontLoader.getTypeface("address-card", -1));
        accountInfoIcon.setText(IconFonts.fontLoader.getIconCode("address-card", -1));

        videoSettingsLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_setting_video);
        videoSettingsLayout.setOnClickListener(clickListener);
        TextView videoSettingIcon = (TextView) videoSettingsLayout.findViewById(R.id.icon_video_setting);
        videoSettingIcon.setTypeface(IconFonts.fontLoader.getTypeface("video-settings", -1));
        videoSettingIcon.setText(IconFonts.fontLoader.getIconCode("video-settings", -1));

        notificationsLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_settings_notifications);
        notificationsLayout.setOnClickListener(clickListener);
        TextView notificationsIcon = (TextView) notificationsLayout.findViewById(R.id.icon_notifications);
        notificationsIcon.setTypeface(IconFonts.fontLoader.getTypeface("phone-alert", -1));
        notificationsIcon.setText(IconFonts.fontLoader.getIconCode("phone-alert", -1));

        geofencingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_geofencing);
        geofencingLayout.setOnClickListener(clickListener);

        // The toggle gets a click listener, not a checked-change listener, so the many setChecked
        // calls in this class never reach clickListener; only a user tap goes through the
        // permission check there.
        geofencingToggle = (ToggleButton) rootView.findViewById(R.id.tb_geofencing_toggle_on_off);
        geofencingToggle.setOnClickListener(clickListener);

        TextView geofencingSettingIcon = (TextView) geofencingLayout.findViewById(R.id.icon_geofencing_setting);
        geofencingSettingIcon.setTypeface(IconFonts.fontLoader.getTypeface("geofencing", -1));
        geofencingSettingIcon.setText(IconFonts.fontLoader.getIconCode("geofencing", -1));

        monitorLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_setting_monitor);
        monitorLayout.setOnClickListener(clickListener);
        TextView monitorSettingTV = (TextView) monitorLayout.findViewById(R.id.txt_monitor_setting);

        // When SessionManager.hasAvantguardService() is true, the monitor row swaps to the get-pro
        // icon and the place_professional_monitoring label.
        if (SessionManager.getInstance().hasAvantguardService()) {
            TextView monitorIcon = (TextView) monitorLayout.findViewById(R.id.icon_monitor_setting);
            monitorIcon.setTypeface(IconFonts.fontLoader.getTypeface("get-pro", -1));
            monitorIcon.setText(IconFonts.fontLoader.getIconCode("get-pro", -1));
            monitorSettingTV.setText(R.string.place_professional_monitoring);
        }

        identityLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_identity);

        // The same check shows or hides the monitor and identity rows, and the geofencing row's
        // background drawable changes to match.
        if (SessionManager.getInstance().hasAvantguardService()) {
            monitorLayout.setVisibility(View.VISIBLE);
            identityLayout.setVisibility(View.VISIBLE);
            geofencingLayout.setBackgroundResource(R.drawable.selector_rect);
        } else {
            geofencingLayout.setBackgroundResource(R.drawable.selector_bottom);
            monitorLayout.setVisibility(View.GONE);
            identityLayout.setVisibility(View.GONE);
        }
        identityLayout.setOnClickListener(clickListener);
        identityToggle = (ToggleButton) identityLayout.findViewById(R.id.tb_identity_toggle_on_off);

        // The stored value is applied before the listener is attached. From then on, every change,
        // including the flip made by a click on identityLayout, is written straight to
        // AppController's settings.
        identityToggle.setChecked(AppController.getInstance().getSettings().isIdentityEnabled());
        identityToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppController.getInstance().getSettings().setIdentityEnabled(isChecked);
                    }
                });

        TextView identitySettingIcon = (TextView) identityLayout.findViewById(R.id.icon_identity_setting);
        identitySettingIcon.setTypeface(IconFonts.fontLoader.getTypeface("lock", -1));
        identitySettingIcon.setText(IconFonts.fontLoader.getIconCode("lock", -1));

        helpOverlayLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_helpover);
        resetButton = (Button) rootView.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(clickListener);
        TextView helpIcon = (TextView) helpOverlayLayout.findViewById(R.id.icon_help_overlay);
        helpIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", -1));
        helpIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", -1));

        faqLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_faq);
        faqLayout.setOnClickListener(clickListener);
        TextView faqIcon = (TextView) faqLayout.findViewById(R.id.icon_faq);
        faqIcon.setTypeface(IconFonts.fontLoader.getTypeface("faq", -1));
        faqIcon.setText(IconFonts.fontLoader.getIconCode("faq", -1));

        featureLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_feature);
        featureLayout.setOnClickListener(clickListener);
        // Developer mode hides the feature and problem feedback rows and tints the whole settings
        // background.
        if (PPApp.appSettings.isDeveloperMode()) {
            featureLayout.setVisibility(View.GONE);
        }
        // Only the typeface is set here; the glyph text is set later by showProState or
        // showFreeState once the subscription reply arrives.
        featureIcon = (TextView) featureLayout.findViewById(R.id.icon_feature);
        featureIcon.setTypeface(IconFonts.fontLoader.getTypeface("feedback-pro", -1));

        problemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_problem);
        problemLayout.setOnClickListener(clickListener);
        if (PPApp.appSettings.isDeveloperMode()) {
            problemLayout.setVisibility(View.GONE);
        }
        // Like featureIcon, this icon gets its glyph only after the subscription reply.
        problemIcon = (TextView) problemLayout.findViewById(R.id.icon_problem);
        problemIcon.setTypeface(IconFonts.fontLoader.getTypeface("bug", -1));

        featureText = (TextView) rootView.findViewById(R.id.txt_feature);
        problemText = (TextView) rootView.findViewById(R.id.txt_problem);

        youtubeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_youtube);
        youtubeLayout.setOnClickListener(clickListener);
        TextView youtubeIcon = (TextView) youtubeLayout.findViewById(R.id.icon_youtube);
        youtubeIcon.setTypeface(IconFonts.fontLoader.getTypeface("youtube-square", -1));
        youtubeIcon.setText(IconFonts.fontLoader.getIconCode("youtube-square", -1));

        facebookLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_facebook);
        facebookLayout.setOnClickListener(clickListener);
        TextView facebookIcon = (TextView) facebookLayout.findViewById(R.id.icon_facebook);
        facebookIcon.setTypeface(IconFonts.fontLoader.getTypeface("facebook-square", -1));
        facebookIcon.setText(IconFonts.fontLoader.getIconCode("facebook-square", -1));

        twitterLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_twitter);
        twitterLayout.setOnClickListener(clickListener);
        TextView twitterIcon = (TextView) twitterLayout.findViewById(R.id.icon_twitter);
        twitterIcon.setTypeface(IconFonts.fontLoader.getTypeface("twitter-square", -1));
        twitterIcon.setText(IconFonts.fontLoader.getIconCode("twitter-square", -1));

        termsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_termsuse);
        termsLayout.setOnClickListener(clickListener);
        TextView termsIcon = (TextView) termsLayout.findViewById(R.id.icon_terms_use);
        termsIcon.setTypeface(IconFonts.fontLoader.getTypeface("file-alt", -1));
        termsIcon.setText(IconFonts.fontLoader.getIconCode("file-alt", -1));

        policyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_policy);
        policyLayout.setOnClickListener(clickListener);
        TextView policyIcon = (TextView) policyLayout.findViewById(R.id.icon_private_policy);
        policyIcon.setTypeface(IconFonts.fontLoader.getTypeface("lock", -1));
        policyIcon.setText(IconFonts.fontLoader.getIconCode("lock", -1));

        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting_about);
        aboutLayout.setOnClickListener(clickListener);
        TextView aboutIcon = (TextView) aboutLayout.findViewById(R.id.icon_about);
        aboutIcon.setTypeface(IconFonts.fontLoader.getTypeface("info-circle", -1));
        aboutIcon.setText(IconFonts.fontLoader.getIconCode("info-circle", -1));

        settingLayout = (LinearLayout) rootView.findViewById(R.id.layout_setting);
        if (PPApp.appSettings.isDeveloperMode()) {
            settingLayout.setBackgroundResource(R.color.developer_mode);
        }

        freeUserIcon = (ImageView) rootView.findViewById(R.id.iv_free_user);
        proUserIcon = (ImageView) rootView.findViewById(R.id.iv_pro_user);

        // Reflects the per-user geofencing flag without acting on it; onResume repeats this and
        // then calls toggleGeofencing.
        if (PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId())) {
            geofencingToggle.setChecked(true);
        } else {
            geofencingToggle.setChecked(false);
        }

        // The flag is cleared before starting the activity, so a later onStart does not reopen the
        // FAQ. "ShowFAQ" is passed on as true to PPSettingFaqActivity.
        if (showFaq) {
            showFaq = false;
            Intent intent = new Intent(context, PPSettingFaqActivity.class);
            intent.putExtra("ShowFAQ", true);
            startActivity(intent);
        }
    }

    /**
     * Dispatches each reply by request id after dismissing any progress dialog. Any exception from
     * a branch is caught and logged here, so it never propagates back into the response handler.
     */
    @Override
    public void onResponseSuccess(final int reqid, final int arg1,
                                final int arg2, final Object result, final String tag) {

        try {
            if(DialogHelper.isProgressShowing()) {

                DialogHelper.dismissProgress();
            }
            switch (reqid) {
                // The server logout from the "all devices" choice finishes here with the local
                // logout and redirect to sign-in.
                case 112: { // REQ_GET_LOGOUT
                    logoutAndRedirect();
                    Logger.logDebug("PPSettingFragment", "REQ_GET_LOGOUT SUCCESS");
                    }
                    break;

                // Second step of sign-out. Option 0 (this device) logs out locally at once. Option
                // 1 (all devices) first asks the server to log out, and that reply returns as
                // request 112. Any other value does nothing.
                case 179: { // REQ_DELETE_APP_NOTIFICATION_REGISTRATION
                    if (selectedSignOutOption == 0) {
                        logoutAndRedirect();
                    } else if (selectedSignOutOption == 1) {
                        profileManager.requestLogout("PPSettingFragment");
                    }
                    Logger.logDebug("PPSettingFragment", "REQ_DELETE_APP_NOTIFICATION_REGISTRATION SUCCESS");

                }
                break;
                // Shows the firmware jobs row only when deviceManager.getFirmwareJobs() holds at
                // least one job.
                case 169: {
                    firmwareJobsLayout.setVisibility(View.VISIBLE);
                    if (deviceManager.getFirmwareJobs().size() > 0) {
                        firmwareJobsLayout.setVisibility(View.VISIBLE);
                    } else {
                        firmwareJobsLayout.setVisibility(View.GONE);
                    }
                }
                break;
                // Pro or free is decided by profileManager.hasProVideoService(), not by the result
                // object passed in.
                case 238: { // REQ_GET_SOFTWARE_SUBSCRIPTIONS
                    if (profileManager.hasProVideoService()) {
                        // pro
                        showProState();
                    }
                    else {
                        // free
                        showFreeState();
                    }
                    Logger.logDebug("PPSettingFragment", "REQ_GET_SOFTWARE_SUBSCRIPTIONS SUCCESS");
                }
                break;

                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("PPSettingFragment", "ERROR DURING RESULT SUCCESS HANDLING!");
        }
    }

    /**
     * Mirrors onResponseSuccess for failures: any progress dialog is dismissed, the request id
     * picks the branch, and exceptions are caught and logged.
     */
    @Override
    public void onResponseFailure(final int reqid, final int arg1,
                               final int arg2, final Object result, final String tag) {

        try {
            Message msg = handler.obtainMessage(reqid, arg1, arg2, result);

            if(DialogHelper.isProgressShowing()) {
                DialogHelper.dismissProgress();
            }
            switch (reqid) {
                // A failed server logout still clears the local session through logoutAndRedirect.
                // With arg2 equal to 2, the message from AppUtils.getErrorMessage is also shown as
                // a toast.
                case 112: { // REQ_GET_LOGOUT
                    logoutAndRedirect();
                    if (arg2 == 2) {
                        String errorMsg = AppUtils.getErrorMessage(arg2);
                        Toast.makeText(PPApp.appContext, errorMsg, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(PPApp.appContext, PPRegisterOrSigninActivity.class);
                        this.getActivity().startActivity(intent);
                        this.getActivity().finish();
                    }
                    Logger.logError("PPSettingFragment", "REQ_GET_LOGOUT ERROR");
                }
                break;

                // Only when arg2 equals 2 does sign-out continue, to a server logout after the
                // toast. With any other failure code nothing further is requested and the user
                // stays signed in.
                case 179: { // REQ_DELETE_APP_NOTIFICATION_REGISTRATION
                    if (arg2 == 2) {
                        String errorMsg = AppUtils.getErrorMessage(arg2);
                        Toast.makeText(PPApp.appContext, errorMsg, Toast.LENGTH_LONG).show();
                        profileManager.requestLogout("PPSettingFragment");
                    }
                    Logger.logError("PPSettingFragment", "REQ_DELETE_APP_NOTIFICATION_REGISTRATION ERROR");
                }
                break;
                // A failed subscription request leaves the header as initViews left it; neither
                // showProState nor showFreeState runs.
                case 238: { // REQ_GET_SOFTWARE_SUBSCRIPTIONS
                    Logger.logError("PPSettingFragment", "REQ_GET_SOFTWARE_SUBSCRIPTIONS ERROR");
                }
                    break;
                default:
                    break;
            }

            msg.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("PPSettingFragment", "ERROR DURING RESULT FAILURE HANDLING!");
        }
    }


    /**
     * onClick listener for set selected event handling
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == settingLogoLayout || v == proStatusLayout) {

            } else if (v == signOutLayout) {
                // Show Sign Out Dialog
                showSignOutDialog();
            } else if (v == firmwareJobsLayout) {
                Intent intent = new Intent(context,
                        PPSettingFirmwareJobsActivity.class);
                startActivity(intent);
            } else if (v == accountLayout) {
                Intent intent = new Intent(context,
                        PPSettingAccountInfoActivity.class);
                startActivity(intent);
            } else if (v == videoSettingsLayout) {
                Intent intent = new Intent(context,
                        PPVideoSettingsActivity.class);
                intent.putExtra("previous", "settings");
                startActivity(intent);
            } else if (v == notificationsLayout) {
                Intent intent = new Intent(context, PPNotificationConfirmListActivity.class);
                intent.putExtra("previous", "settings");
                startActivity(intent);
            } else if (v == monitorLayout) {

                // With identity enabled, the keypad is skipped if it was entered within the last
                // 300000 ms. For example, last entry at 1,000,000 and now 1,200,000 gives 200,000,
                // which opens PPMonitorSettingActivity directly; now 1,400,000 gives 400,000,
                // which shows the keypad.
                if (AppController.getInstance().getSettings().isIdentityEnabled()) {
                    long timeLastMonitor = AppController.getInstance().getSettings().getKeypadLastEnteredTime();
                    long timeCurrent = System.currentTimeMillis();

                    // Ask for the keypad code again after five minutes
                    if(timeCurrent - timeLastMonitor > 300000L){
                        showMonitorKeypad();
                    } else {
                        Intent intent = new Intent(context, PPMonitorSettingActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, PPMonitorSettingActivity.class);
                    startActivity(intent);
                }
            } else if (v == identityLayout) {
                // Flipping the toggle fires its checked-change listener, which saves the new
                // identity setting.
                identityToggle.setChecked(!identityToggle.isChecked());
            } else if (v == resetButton) {
                showOverlayDialog();
            } else if (v == faqLayout) {
                Intent intent = new Intent(context,
                        PPSettingFaqActivity.class);
                startActivity(intent);
            } else if (v == featureLayout) {
                Intent intent = new Intent(context,
                        PPSettingFeedbackActivity.class);
                intent.putExtra("action", "feature");
                startActivity(intent);
            } else if (v == problemLayout) {
                Intent intent = new Intent(context,
                        PPSettingFeedbackActivity.class);
                intent.putExtra("action", "problem");
                startActivity(intent);
            } else if (v == aboutLayout) {
                Intent intent = new Intent(context,
                        PPSettingAboutActivity.class);
                startActivity(intent);
            } else if (v == termsLayout) {
                Intent intent = new Intent(context,
                        PPSettingTermsOfUseActivity.class);
                startActivity(intent);
            } else if (v == policyLayout) {
                Intent intent = new Intent(context,
                        PPSettingPrivacyPolicyActivity.class);
                startActivity(intent);
            } else if (v == youtubeLayout) {

                // Both branches start the same ACTION_VIEW intent for the page, so the system
                // chooses which app shows it.
                if (AppUtils.isAppInstalled(context, "com.google.android.youtube")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/user/examplevendor")));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/user/examplevendor"));

                    startActivity(intent);
                }
            } else if (v == twitterLayout) {

                // The installed branch opens the https address and the other the http address,
                // both with ACTION_VIEW.
                if (AppUtils.isAppInstalled(context, "com.twitter.android")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/examplevendor")));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://twitter.com/examplevendor"));

                    startActivity(intent);
                }
            } else if (v == facebookLayout) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fb.com/examplevendor"));
                startActivity(intent);
            } else if (v == geofencingToggle) {
                // Prompt for Location if not enabled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        AppUtils.requestPermission((Activity)context, Manifest.permission.ACCESS_FINE_LOCATION, 8);
                    } else {
                        toggleGeofencing(true);
                    }
                } else {
                    // Not Permission Manager needed
                    toggleGeofencing(true);
                }
            } else if (v == geofencingLayout) {
                // A row click can only enable geofencing, never disable it. It uses permission
                // request code 7, prompts while the "Location" option is unset, and otherwise
                // enables without notifying the server.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        AppUtils.requestPermission((Activity)context, Manifest.permission.ACCESS_FINE_LOCATION, 7);
                    } else {
                        if (!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location"))
                            geofencingPrompt();
                        else {
                            enableGeofencing(false);
                        }
                    }
                } else {
                    if (!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location"))
                        geofencingPrompt();
                    else {
                        enableGeofencing(false);
                    }
                }
            }
        }
    };

    //region MONITOR KEYPAD
    /**
     * Monitor keypad dialog fragment.
     */
    private void showMonitorKeypad() {
        // An OOBE step below 7 puts the keypad into setup mode. The current mode code from
        // SessionManager is passed in, and a successful validation opens PPMonitorSettingActivity.
        int step = AppController.getInstance().getSettings().getOobeStep();
        int mode = SessionManager.getInstance().getCurrentModeCode();
        PPKeypadDialogFragment dialogFragment = new PPKeypadDialogFragment();

        if (step < 7) {
            dialogFragment.setSetupMode();
        }
        dialogFragment.setModeCode(mode);
        dialogFragment.setValidationListener(new ValidationListener() {
            @Override
            public void onValidated() {
                Intent intent = new Intent(context, PPMonitorSettingActivity.class);
                startActivity(intent);
            }
        });

        dialogFragment.show(getFragmentManager(), "PPMonitorKeypadDialogFragment");
    }
    //endregion

    /**
     * Show Sign out dialog
     */
    private void showSignOutDialog() {
        // The item order must match selectedSignOutOption's meaning: index 0 is this device and
        // index 1 is all devices.
        String[] items = {getString(R.string.this_device),
                getString(R.string.all_device)};
        // Reset to match the preselected first item, so a choice left from an earlier dialog is
        // not reused.
        selectedSignOutOption = 0;

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(R.string.sign_out);
        ab.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedSignOutOption = whichButton;
                        Logger.logDebug("PPSettingFragment", "whichButton = " + selectedSignOutOption);
                    }
                }).setPositiveButton(R.string.alert_common_okay,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Logger.logDebug("PPSettingFragment", "ok whichButton = " + selectedSignOutOption);
                        if (selectedSignOutOption == 0
                                || selectedSignOutOption == 1) {
                            // Both choices begin by deleting the notification registration; the
                            // branch on the choice runs when request 179 succeeds.
                            dataManager.deleteNotificationRegistration("PPSettingFragment");
                        }
                    }
                }).setNegativeButton(R.string.alert_common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel
                    }
                });

        ab.show();
    }

    /**
     * Show Overlay Dialog
     */
    private void showOverlayDialog(){
        // The dialog cannot be cancelled with back or an outside tap, and its only button is Okay.
        // That button re-enables every help overlay, marks overlays as not completed, sets the
        // per-user geofencing flag to true with stored latitude and longitude 0.0, and sets the
        // three electricity keys to true. The geofencing flag is written directly, without
        // starting PPGeofencingService or changing geofencingToggle.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.oevrlay_message)
                .setTitle(R.string.overlay_title)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_common_okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                PPApp.appSettings.setShowDashboardOverlay(true);
                                PPApp.appSettings.setShowDevicesOverlay(true);
                                PPApp.appSettings.setShowModesHelpOverlay(true);
                                PPApp.appSettings.setShowCameraOverlay(true);
                                PPApp.appSettings.setShowRulesOverlay(true);
                                PPApp.appSettings.setShowHelpOverlay(true);
                                PPApp.appSettings.setOverlaysCompleted(false);
                                PPApp.appSettings.setShowSettingsOverlay(true);
                                PPApp.appSettings.setGeofencingEnabled(PPApp.appSettings.getUserId(), true);
                                PPApp.appSettings.setLatitude(PPApp.appSettings.getUserId(), 0.0);
                                PPApp.appSettings.setLongitude(PPApp.appSettings.getUserId(), 0.0);
                                PPApp.appSettings.putBoolean("electricity", true);
                                PPApp.appSettings.putBoolean("electricity_history", true);
                                PPApp.appSettings.putBoolean("electricity_option", true);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show Pro status UI
     */
    private void showProState(){
        // The pro icon becomes visible while the free icon turns INVISIBLE, keeping its layout
        // space. The feedback rows get their glyphs and the pro-specific request and report
        // labels.
        settingLogoLayout.setVisibility(View.VISIBLE);
        proUserIcon.setVisibility(View.VISIBLE);
        freeUserIcon.setVisibility(View.INVISIBLE);

        problemIcon.setText(IconFonts.fontLoader.getIconCode("bug", -1));
        featureIcon.setText(IconFonts.fontLoader.getIconCode("feedback-pro", -1));
        featureText.setText(R.string.settings_pro_request_feature);
        problemText.setText(R.string.settings_pro_report_problem);

        proStatusLayout.setVisibility(View.GONE);
    }

    /**
     * Show Free status UI
     */
    private void showFreeState(){
        // Free state: the icons swap the other way, the feedback rows get the same glyphs as in
        // pro state, and the pro type and status texts show the free-user strings.
        settingLogoLayout.setVisibility(View.VISIBLE);
        proUserIcon.setVisibility(View.INVISIBLE);
        freeUserIcon.setVisibility(View.VISIBLE);

        problemIcon.setText(IconFonts.fontLoader.getIconCode("bug", -1));
        featureIcon.setText(IconFonts.fontLoader.getIconCode("feedback-pro", -1));
        featureText = (TextView) rootView.findViewById(R.id.txt_feature);
        problemText = (TextView) rootView.findViewById(R.id.txt_problem);

        proStatusLayout.setVisibility(View.GONE);
        proTypeText.setText(getResources().getString(R.string.video_setting_pro_user_title));
        proStatusText.setText(getResources().getString(R.string.free_user));
    }

    private void logoutAndRedirect(){
        // Clears the session: logged-in state, API key, auto-login, remembered password and push
        // registration, and re-enables the help overlay for the next sign-in.
        PPApp.appSettings.setLoggedIn(false);
        PPApp.appSettings.setApiKey(null);
        PPApp.appSettings.setAutoLogin(false);
        PPApp.appSettings.setRememberPassword(false);
        PPApp.appSettings.setPushRegistered(false);
        PPApp.appSettings.setShowHelpOverlay(true);

        // Go back to sign-in
        PPApp.stopServices();
        AppUtils.clearUserData();
        Intent intent = new Intent(context, PPRegisterOrSigninActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Yes marks the "Location" option as allowed for the current user and calls
     * enableGeofencing(true), which notifies the server whatever the caller asked. No calls
     * disableGeofencing(false), which also unchecks the toggle.
     */
    public static void geofencingPrompt() {
        Dialogs.showYesNoDialog(context,
                String.format(context.getString(R.string.prompt_geofencing_title), context.getString(R.string.app_name)),
                String.format(context.getString(R.string.prompt_geofencing_message), context.getString(R.string.app_name)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PPApp.appSettings.setPermissionAllowed(PPApp.appSettings.getUserId(), "Location", true);
                        enableGeofencing(true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disableGeofencing(false);         // Don't notify the server
                    }
                });
    }

    /**
     * setChecked is called only when the state differs. The per-user flag is always written, the
     * server is told only when notifyServer is true, and PPGeofencingService is always started and
     * PPGeofencingActivity always opened, even if geofencing was already on.
     */
    public static void enableGeofencing(boolean notifyServer) {
        if (!geofencingToggle.isChecked()) {
            geofencingToggle.setChecked(true);
        }
        PPApp.appSettings.setGeofencingEnabled(PPApp.appSettings.getUserId(), true);
        if (notifyServer){
            Intent serviceIntent = new Intent(context, PPBotGeofencingService.class);
            serviceIntent.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_ENABLED);
            context.startService(serviceIntent);
        }

        context.startService(new Intent(context, PPGeofencingService.class));
        context.startActivity(new Intent(context, PPGeofencingActivity.class));
    }

    /**
     * Mirror of enableGeofencing: unchecks the toggle if needed, writes false, optionally sends
     * GEOFENCING_DISABLED, and always stops PPGeofencingService. Being private, it is reached only
     * through toggleGeofencing and the No answer of geofencingPrompt.
     */
    private static void disableGeofencing(boolean notifyServer) {
        if (geofencingToggle.isChecked()) {
            geofencingToggle.setChecked(false);
        }
        PPApp.appSettings.setGeofencingEnabled(PPApp.appSettings.getUserId(), false);
        if (notifyServer) {
            Intent serviceIntent = new Intent(context, PPBotGeofencingService.class);
            serviceIntent.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_DISABLED);
            context.startService(serviceIntent);
        }

        context.stopService(new Intent(context, PPGeofencingService.class));
    }

    /**
     * Acts on the toggle's current state, not on a passed-in value. Checked with the flag already
     * true does nothing. Checked with the flag false prompts first unless "Location" is allowed,
     * then enables. Unchecked always disables, even when the flag is already false, so stopService
     * runs again and the server may be notified again.
     */
    public static void toggleGeofencing(boolean notifyServer) {
        if (geofencingToggle.isChecked()) {  // if button is checked
            if (!PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId())) {
                if (!PPApp.appSettings.isPermissionAllowed(PPApp.appSettings.getUserId(), "Location"))
                    geofencingPrompt();
                else {
                    enableGeofencing(notifyServer);
                }
            } // end if
        } else { // button is unchecked
            disableGeofencing(notifyServer);
        } // end else
    }
}
